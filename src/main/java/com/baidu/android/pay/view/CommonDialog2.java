/*
 * Prompt dialog that shows two lines of text. onCreate inflates the tip layout, adds it to the
 * themed dialog and finds the main and spare text views. The setters then write into those views.
 * Any setter called before onCreate has run finds its view null and returns without effect, so
 * text must be set after the dialog is created. Setting the spare line also forces that view to
 * VISIBLE.
 */
package com.baidu.android.pay.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.LogUtil;

/**
 * 提示信息对话框，上面显示两行字
 * 
 */
public class CommonDialog2 extends ThemedDialog {

	protected View dialogView;
	protected TextView contentText;
	protected TextView spareText;
	private LayoutInflater inflater;

	public CommonDialog2(Context context) {
		// Uses the style looked up by the name "EbpayPromptDialog". The second constructor lets
		// callers pass any theme id instead.
		super(context, ResourceHelper.getStyle(context, "EbpayPromptDialog"));
	}

	public CommonDialog2(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The inflater is created on the first onCreate and reused if onCreate runs again.
		if (inflater == null) {
			inflater = LayoutInflater.from(getContext());
		}
		// Inflated with a null parent, so nothing is attached until addContentView hands the view
		// to the base dialog.
		dialogView = inflater.inflate(ResourceHelper.getLayout(getContext(),
				"ebpay_layout_dialog_tip"), null);
		addContentView(dialogView);
		contentText = (TextView) dialogView.findViewById(ResourceHelper.getId(
				getContext(), "ebpay_dialog_content"));
		spareText = (TextView) dialogView.findViewById(ResourceHelper.getId(
				getContext(), "ebpay_dialog_spare1"));
	}

	/**
	 * 设置对话框显示的内容
	 * 
	 * @param resId
	 *            对话框中字符串的resource id
	 */
	public void setMessage(int resId) {
		// Logs before the null check, so calls made on a dialog that has not been created still
		// show up in the log.
		LogUtil.d("setMessage. text view = " + contentText + ", msg id = "
				+ resId);
		if (contentText == null) {
			return;
		}
		contentText.setText(resId);
	}

	/**
	 * 设置对话框显示的内容
	 * 
	 * @param msg
	 *            对话框中的文案
	 */
	public void setMessage(String msg) {
		LogUtil.d("setMessage. text view = " + contentText + ", msg = " + msg);
		if (contentText == null) {
			return;
		}
		contentText.setText(msg);
	}

	/**
	 * 设置对话框第二行显示的内容
	 * 
	 * @param resId
	 *            对话框中字符串的resource id
	 */
	public void setSpareMessage(int resId) {
		LogUtil.d("setSpareMessage. text view = " + spareText + ", msg id = "
				+ resId);
		// The spare setters are the only place that changes the spare view's visibility, and they
		// only ever make it visible.
		if (spareText == null) {
			return;
		}
		spareText.setText(resId);
		spareText.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置对话框第二行显示的内容
	 * 
	 * @param msg
	 *            对话框中的文案
	 */
	public void setSpareMessage(String msg) {
		LogUtil.d("setSpareMessage. text view = " + spareText + ", msg = "
				+ msg);
		if (spareText == null) {
			return;
		}
		spareText.setText(msg);
		spareText.setVisibility(View.VISIBLE);
	}
}
