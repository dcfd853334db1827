package com.fentenix.sms.util;

import android.content.Context;

/**
 * Looks the SMS pay resources up by name in the host app's package.
 */
public final class Res {

	public static int style(Context context, String name) {
		return get(context, name, "style");
	}

	public static int layout(Context context, String name) {
		return get(context, name, "layout");
	}

	public static int id(Context context, String name) {
		return get(context, name, "id");
	}

	private static int get(Context context, String name, String type) {
		// getIdentifier returns 0 when the host package has no resource of that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
