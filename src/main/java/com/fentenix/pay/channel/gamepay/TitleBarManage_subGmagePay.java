/*
 * Wraps a title bar inside an existing view tree. The constructor finds the two titles, the two
 * image buttons and the bar layout by resource name through ResourceUtils, and the setters change
 * their text, visibility and background.
 */
package com.fentenix.pay.channel.gamepay;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.ui.resource.ResourceUtils;

public class TitleBarManage_subGmagePay {
	private RelativeLayout titleBarLayout;
	private TextView masterTitle;
	private TextView subTitle;
	private ImageView leftImage;
	private ImageView rightImage;
	public TitleBarManage_subGmagePay(Context context, View rootView){
		// Each lookup expects the id to exist under rootView; if a view is missing, its field
		// stays null and the matching setter throws.
		masterTitle = (TextView) rootView.findViewById(ResourceUtils.getId(context, "tv_left_title_master"));
		subTitle  = (TextView) rootView.findViewById(ResourceUtils.getId(context, "tv_left_title_sub"));
		leftImage = (ImageView)rootView.findViewById(ResourceUtils.getId(context, "iv_left_button_back"));
		rightImage = (ImageView)rootView.findViewById(ResourceUtils.getId(context, "iv_right_button_aipay"));
		
		
		titleBarLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getId(context, "title_bar_layout_back"));
		titleBarLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// clicks on the title bar are consumed without any action
			}
		});

	}
			
	/**
	 * The int overload takes a string resource id, and the String overload takes literal text.
	 */
	public void setMasterTitle(int titleId){
		masterTitle.setText(titleId);
	}
	public void setMasterTitle(String title){
		masterTitle.setText(title);
	}
	
	public void setSubTitle(int titleId){
		subTitle.setText(titleId);
	}
	public void setSubTitle(String title){
		subTitle.setText(title);
	}
	
	/**
	 * Visibility is applied first, and the background is set only for View.VISIBLE. Calling with
	 * GONE, for example, hides the image and keeps its previous background.
	 */
	public void setLeftImageView(int resId, int visibility){
		leftImage.setVisibility(visibility);
		if(visibility == View.VISIBLE){
			leftImage.setBackgroundResource(resId);
		}
	}
	
	/**
	 * Same rule as the left image: resId is ignored unless visibility is View.VISIBLE.
	 */
	public void setRightImageView(int resId, int visibility){
		rightImage.setVisibility(visibility);
		if(visibility == View.VISIBLE){
			rightImage.setBackgroundResource(resId);
		}
	}
	
	
}
