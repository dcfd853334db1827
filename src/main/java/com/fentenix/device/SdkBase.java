package com.fentenix.device;

public class SdkBase implements Module {
	// creating the instance registers it with the services
	private static final SdkBase INSTANCE = new SdkBase();
	private String name = null;

	/**
	 * Every instance, including the static INSTANCE, is passed to Services.register when it is
	 * created.
	 */
	public SdkBase() {
		SdkCore.Services.register(this);
	}
}
