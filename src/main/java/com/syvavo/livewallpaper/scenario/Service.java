package com.syvavo.livewallpaper.scenario;

/**
 * A device service a scenario listens to (sms, email, call, notification, accelerometer), with its
 * optional value
 */
public class Service {

	private String name = null;
	private String value = null;

	public Service(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}
}
