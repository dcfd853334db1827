/*
 * Nests Services and MacIdentity so device code reaches ServiceBase and WifiAddress members.
 */
package com.fentenix.device;

public final class SdkCore extends SdkBase {

	public static final class Services extends ServiceBase {

		public static final class MacIdentity extends WifiAddress {

		}
	}

}
