/*
 * Shows one read-only title and value pair from a PayStatus, using a layout and two text views
 * looked up by resource name.
 */
package com.fentenix.fastpay.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.fastpay.state.PayStatus;
import com.fentenix.ui.resource.ResourceUtils;

public class ShowView extends LinearLayout {

	private static final String TAG = ShowView.class.getSimpleName();

	private TextView titleView = null;
	private TextView valueView = null;
	private Context context = null;

	public ShowView(Context context) {
		super(context);
	}

	/**
	 * entity must be non-null. The title comes from getTitle() and the value from getValue().
	 * The one-argument constructor inflates nothing.
	 */
	public ShowView(Context context, PayStatus entity) {
		// Fills the parent in both directions; the layout is inflated into this view itself, so
		// findViewById below searches the inflated children.
		super(context);
		this.context = context;
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);
		LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
		mLayoutInflater
				.inflate(
						ResourceUtils.getLayoutId(context,
								"oneclick_common_bank_info_show_layout"), this);

		titleView = (TextView) findViewById(ResourceUtils.getId(context,
				"tv_show_info_title"));
		titleView.setText(entity.getTitle());
		valueView = (TextView) findViewById(ResourceUtils.getId(context,
				"tv_show_info_value"));
		valueView.setText(entity.getValue());
	}
}
