/*
 * Prompt dialog that shows an image and one line of tip text, both found in a layout inflated
 * during onCreate. Until onCreate has run, both setters return without effect, so the message and
 * image must be set after the dialog is created.
 */
package com.baidu.android.pay.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.LogUtil;

/**
 * 提示信息对话框，显示一张图片和一行提示文字
 * 
 */
public class MessageDialog2 extends ThemedDialog {
	
	private View dialogView;
	private TextView tipView;
	private ImageView imageView;

	public MessageDialog2(Context context) {
		super(context, ResourceHelper.getStyle(context, "EbpayPromptDialog"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflater is created on the first onCreate and reused afterwards.
		if (layoutInflater == null) {
			layoutInflater = LayoutInflater.from(getContext());
		}
		dialogView = layoutInflater.inflate(ResourceHelper.getLayout(getContext(),
				"ebpay_layout_dialog_image"), null);
		tipView = (TextView) dialogView.findViewById(ResourceHelper.getId(getContext(),
				"dialog_image_tip"));
		imageView = (ImageView) dialogView.findViewById(ResourceHelper.getId(getContext(),
				"dialog_image"));
		// The views are found in dialogView before it is added, so the lookups do not depend on
		// the dialog's window.
		addContentView(dialogView);		
	}

	/**
	 * 设置对话框显示的内容
	 * @param msg 提示文字
	 */
	public void setMessage(String msg) {
		LogUtil.d("setMessage. text view = " + tipView + ", msg = " + msg);
		if (tipView == null) {
			return;
		}
		tipView.setText(msg);
	}
	
	/**
	 * 设置图片
	 * @param resId 图片的resource id
	 */
	public void setImageResId(int resId) {
		// Returns quietly before onCreate has found the image view.
		if (imageView == null) {
			return;
		}
		imageView.setImageResource(resId);
	}
}
