/*
 * Gives the SDK's Context as stored in com.fentenix.device.AppContext.
 */
package com.fentenix.core;

import android.content.Context;

import com.fentenix.device.AppContext;

public final class ContextHolder {
	public static Context getContext() {
		return AppContext.getContext();
	}
}
