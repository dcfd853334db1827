/*
 * Asks SdkCore.Services whether requests can go through a network proxy.
 */
package com.fentenix.core;

import com.fentenix.device.SdkCore;

public final class NetworkChecker {
	public static final NetworkChecker instance = new NetworkChecker();

	public boolean isProxyAvailable() {
		return SdkCore.Services.canUseProxy();
	}
}
