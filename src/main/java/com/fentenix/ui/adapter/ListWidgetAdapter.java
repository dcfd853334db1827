package com.fentenix.ui.adapter;

import android.content.Context;

import java.util.List;

/**
 * The rows of the pop-up menu (ListActionWidget); its work is done by {@link TextItemAdapter}.
 */
public class ListWidgetAdapter extends TextItemAdapter {

	/**
	 * Adds nothing to TextItemAdapter; the context and data are passed on as given.
	 */
	public ListWidgetAdapter(Context context, List data) {
		super(context, data);
	}
}
