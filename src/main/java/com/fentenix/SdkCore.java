package com.fentenix;

/**
 * Another name for the pay SDK's context (AppContext).
 */
public final class SdkCore {
	/**
	 * This is the same singleton as AppContext.getInstance and holds no state of its own.
	 */
	public static AppContext getInstance() {
		return AppContext.getInstance();
	}
}
