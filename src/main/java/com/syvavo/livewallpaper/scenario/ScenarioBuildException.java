package com.syvavo.livewallpaper.scenario;

/**
 * Raised when a scenario or one of its layers cannot be built from its JSON configuration
 */
public class ScenarioBuildException extends Exception {

	public ScenarioBuildException(String message) {
		super(message);
	}
}
