package com.fentenix.provider;

import android.net.Uri;

/**
 * Addresses of PayProvider's data for other apps: the authority PayProvider matches, and its account table.
 */
public final class ProviderContract {
	/**
	 * This must equal the authority PayProvider matches, or CONTENT_URI reaches no provider.
	 */
	public static final String AUTHORITY = "com.iapppapy.provider";

	private ProviderContract() {
	}

	public static final class AccountContract {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/account");

		private AccountContract() {
		}
	}
}
