package com.syvavo.livewallpaper.configuration;

/**
 * A parsed layer entry: a ConfigurationLayer or a ConfigurationCompositeLayer.
 */
public interface IConfigurationLayer {
}
