/*
 * Shows a progress dialog whose text is read from GlobalUtil.showStr each time the dialog starts.
 * Setting that field before show() changes the message without rebuilding the views.
 */
package com.baidu.android.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.GlobalUtil;

/**
 * The progress dialog (BaseActivity dialog 1): a spinner and the text that
 * GlobalUtil.safeShowDialog stored in GlobalUtil.showStr for this showing.
 */
public class LoadingDialog extends Dialog {

	private TextView messageText;

	public LoadingDialog(Context context) {
		super(context, ResourceHelper.getStyle(context, "EbpayPromptDialog"));
		// This is 16 dp in pixels: on a screen with density 2.0 the padding is 32 px.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		messageText = new TextView(context);
		messageText.setPadding(padding, 0, 0, 0);
		layout.addView(messageText);
		setContentView(layout);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The text is read here rather than in the constructor, so each showing picks up the
		// current text.
		messageText.setText(GlobalUtil.showStr);
	}
}
