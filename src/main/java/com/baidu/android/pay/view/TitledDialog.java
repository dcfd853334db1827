package com.baidu.android.pay.view;

import android.content.Context;
import android.view.View;

import com.baidu.android.pay.resource.ResourceHelper;

/**
 * A themed dialog with a title text over a content layout that the subclass builds.
 */
public class TitledDialog extends ThemedDialog {

	public TitledDialog(Context context) {
		// This is the same prompt style MessageDialog and LoadingDialog use.
		super(context, ResourceHelper.getStyle(context, "EbpayPromptDialog"));
	}

	public void setContentLayout(View layout) {
		addContentView(layout);
	}

	/**
	 * An empty or null title hides the title view.
	 */
	public void setTitleText(String title) {
		setTitleMessage(title);
	}

	/**
	 * Called by a subclass once its content layout is set, to fill it. Nothing to fill here.
	 */
	protected void initViews() {
	}
}
