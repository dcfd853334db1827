/*
 * Controls a title bar that already exists inside a given view. The constructor finds its two
 * title texts, two image buttons and the bar layout by resource name, and the setters then change
 * their text, visibility and background.
 */
package com.fentenix.fastpay.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.ui.resource.ResourceUtils;

public class TitleBarManageOneClick {
	private Context context;
	private RelativeLayout titleBarLayout;
	private TextView masterTitleView, subTitleView;
	private ImageView leftImageView, rightImageView;

	public TitleBarManageOneClick(Context context, View view) {
		this.context = context;
		masterTitleView = (TextView) view.findViewById(ResourceUtils.getId(context, "tv_left_title_master"));
		subTitleView = (TextView) view.findViewById(ResourceUtils.getId(context, "tv_left_title_sub"));
		leftImageView = (ImageView) view.findViewById(ResourceUtils.getId(context, "iv_left_button_back"));
		rightImageView = (ImageView) view.findViewById(ResourceUtils.getId(context, "iv_right_button_aipay"));
		titleBarLayout = (RelativeLayout) view.findViewById(ResourceUtils.getId(context, "title_bar_layout_back"));
		// Attaching a listener makes the bar clickable, so taps on it are consumed here and do
		// nothing.
		titleBarLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
	}

	/**
	 * res is a string resource id, unlike the String overloads below.
	 */
	public void setMasterTitle(int res) {
		masterTitleView.setText(res);
	}

	public void setSubTitle(int res) {
		subTitleView.setText(res);
	}

	public void setMasterTitle(String text) {
		masterTitleView.setText(text);
	}

	public void setSubTitle(String text) {
		subTitleView.setText(text);
	}

	/**
	 * isOpen is a View visibility constant applied as is; the drawable is set only when it is
	 * VISIBLE, so INVISIBLE or GONE keep the old background.
	 */
	public void setLeftImageView(int res, int isOpen) {
		leftImageView.setVisibility(isOpen);
		if (isOpen == View.VISIBLE) {
			leftImageView.setBackgroundResource(res);
		}
	}

	public void setRightImageView(int res, int isOpen) {
		rightImageView.setVisibility(isOpen);
		if (isOpen == View.VISIBLE) {
			rightImageView.setBackgroundResource(res);
		}
	}
}
