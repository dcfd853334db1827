/*
 * Wraps an already inflated title-bar view. The constructor finds two title texts, two image
 * buttons and the bar layout by resource name through ResourceUtils. The setters then change their
 * text, images, visibility and click handling. The view passed in must contain every one of these
 * ids, because each setter uses its field without a null check.
 */
package com.fentenix.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.ui.resource.ResourceUtils;

public class TitleBarManage {
	private TextView masterTitle;
	private TextView subTitle;

	private ImageView leftImage;
	private ImageView rightImage;

	private RelativeLayout titleBar;

	private Context context;

	public TitleBarManage(Context context, View v) {
		this.context = context;
		masterTitle = (TextView) v.findViewById(ResourceUtils.getId(context, "tv_left_title_master"));
		subTitle = (TextView) v.findViewById(ResourceUtils.getId(context, "tv_left_title_sub"));
		leftImage = (ImageView) v.findViewById(ResourceUtils.getId(context, "iv_left_button_back"));
		rightImage = (ImageView) v.findViewById(ResourceUtils.getId(context, "iv_right_button_aipay"));
		titleBar = (RelativeLayout) v.findViewById(ResourceUtils.getId(context, "title_bar_layout_back"));
		// An empty click listener makes the bar clickable, so taps on it are consumed there and do
		// not reach views behind it.
		titleBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	public void setMasterTitle(int strId) {
		masterTitle.setText(strId);
	}

	public void setSubTitle(int strId) {
		subTitle.setText(strId);
	}

	public void setMasterTitle(String title) {
		masterTitle.setText(title);
	}

	public void setSubTitle(String title) {
		subTitle.setText(title);
	}

	/**
	 * Visibility is always applied, but the background changes only for View.VISIBLE; with GONE or
	 * INVISIBLE, resourceId is ignored.
	 */
	public void setLeftImageView(int resourceId, int visiable) {
		leftImage.setVisibility(visiable);
		if (visiable == View.VISIBLE)
			leftImage.setBackgroundResource(resourceId);
	}

	/**
	 * Also shows the left image, so a single call turns it into a working back button.
	 */
	public void setLeftToBack(View.OnClickListener lis) {
		leftImage.setOnClickListener(lis);
		leftImage.setVisibility(View.VISIBLE);
	}

	public void setRightImageView(int resourceId, int visiable) {
		rightImage.setVisibility(visiable);
		if (visiable == View.VISIBLE)
			rightImage.setBackgroundResource(resourceId);
	}

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(android.view.View arg0) {
			return false;
		}
	};
}
