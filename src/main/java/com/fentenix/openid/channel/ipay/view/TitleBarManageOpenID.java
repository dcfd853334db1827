/*
 * Wraps the title-bar views found inside a given view, looked up by resource name through the
 * context, and exposes setters for the two titles and the two side images. The back area gets an
 * empty click listener. Setting a listener makes the view clickable, so taps are consumed without
 * doing anything. The image setters always apply the visibility, but they change the background
 * only when the image is VISIBLE.
 */
package com.fentenix.openid.channel.ipay.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.ui.resource.ResourceUtils;

public class TitleBarManageOpenID {
	private TextView masterTitleView;
	private TextView subTitleView;
	private ImageView leftImageView;
	private ImageView rightImageView;
    private RelativeLayout backLayout;

	public TitleBarManageOpenID(Context context, View view) {
		// Each lookup is scoped to view. A name missing from that layout yields null here, and the
		// matching setter then throws. A missing back layout throws immediately below.
		masterTitleView = (TextView) view.findViewById(ResourceUtils.getId(context, "tv_left_title_master"));
        subTitleView = (TextView) view.findViewById(ResourceUtils.getId(context, "tv_left_title_sub"));
        leftImageView = (ImageView) view.findViewById(ResourceUtils.getId(context, "iv_left_button_back"));
        rightImageView = (ImageView) view.findViewById(ResourceUtils.getId(context, "iv_right_button_aipay"));
        backLayout = (RelativeLayout) view.findViewById(ResourceUtils.getId(context, "title_bar_layout_back"));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
	}


	/**
	 * 设置主标题的文字
	 * 
	 * @param id
	 */
	public void setMasterTitle(int id) {
		// The int overloads treat the argument as a string resource id, not as text.
		masterTitleView.setText(id);
	}

	/**
	 * 设置副标题的文字
	 * 
	 * @param id
	 */
	public void setSubTitle(int id) {
		subTitleView.setText(id);
	}

	/**
	 * 设置副标题的文字
	 * 
	 * @param text
	 */
	public void setSubTitle(String text) {
		subTitleView.setText(text);
	}


	/**
	 * 设置左按钮的图片
	 * 
	 * @param backgroundResID
	 * @param visibility
	 */
	public void setLeftImageView(int backgroundResID, int visibility) {
		leftImageView.setVisibility(visibility);
		// Passing GONE or INVISIBLE hides the image and leaves its previous background in place.
		if (visibility == View.VISIBLE)
			leftImageView.setBackgroundResource(backgroundResID);

	}

	/**
	 * 设置右按钮的图片
	 * 
	 * @param backgroundResID
	 * @param visibility
	 */
	public void setRightImageView(int backgroundResID, int visibility) {
		rightImageView.setVisibility(visibility);
		if (visibility == View.VISIBLE)
			rightImageView.setBackgroundResource(backgroundResID);
	}
}
