package com.baidu.android.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.android.pay.resource.ResourceHelper;

/**
 * Base of the wallet's dialogs. The theme has no window title, so the dialog shows its own title
 * above the body that a subclass adds, and an optional help text below it. The frame is built in
 * the constructor, so texts set before the dialog is first shown are kept.
 */
public class ThemedDialog extends Dialog {

	protected LayoutInflater layoutInflater;
	private TextView titleText;
	private ViewGroup body;
	private TextView helpText;

	public ThemedDialog(Context context, int theme) {
		super(context, theme);
		// Dialog.getContext is themed, so inflated views take the dialog's style.
		layoutInflater = LayoutInflater.from(getContext());
		View frame = layoutInflater.inflate(ResourceHelper.getLayoutId(getContext(),
				"ebpay_layout_dialog_frame"), null);
		titleText = (TextView) frame.findViewById(ResourceHelper.getId(getContext(), "ebpay_dialog_title"));
		body = (ViewGroup) frame.findViewById(ResourceHelper.getId(getContext(), "ebpay_dialog_body"));
		helpText = (TextView) frame.findViewById(ResourceHelper.getId(getContext(), "ebpay_dialog_help"));
		// The frame is set once here. Subclasses add through addContentView, since setContentView
		// would drop the title and help views.
		setContentView(frame);
	}

	/**
	 * Adds a view to the body, under the title.
	 */
	public void addContentView(View view) {
		body.addView(view);
	}

	public void setTitleMessage(String title) {
		showText(titleText, title);
	}

	@Override
	public void setTitle(CharSequence title) {
		// super sets the window title too, which the theme does not show.
		super.setTitle(title);
		showText(titleText, title);
	}

	public void setHelpText(CharSequence text) {
		showText(helpText, text);
	}

	private static void showText(TextView view, CharSequence text) {
		view.setText(text);
		// Null or empty text hides the view, so no blank gap is left.
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}
}
