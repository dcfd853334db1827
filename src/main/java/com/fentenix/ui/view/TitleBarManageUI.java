package com.fentenix.ui.view;

import android.content.Context;
import android.view.View;

import com.fentenix.ui.widget.TitleBarManage;

/**
 * The title bar of the cashier's own screens; its work is done by {@link TitleBarManage}.
 */
public class TitleBarManageUI extends TitleBarManage {

	/**
	 * Only passes the context and the title bar's view on to TitleBarManage.
	 */
	public TitleBarManageUI(Context context, View v) {
		super(context, v);
	}
}
