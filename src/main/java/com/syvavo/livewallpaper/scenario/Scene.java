package com.syvavo.livewallpaper.scenario;

/**
 * The scene an engine draws into. Engines keep a reference to it; it holds nothing yet.
 */
public class Scene {
}
