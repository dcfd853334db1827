/*
 * Titled dialog whose content is a vertical LinearLayout and which handles clicks itself. A click
 * dismisses the dialog, then forwards the clicked view's tag to the item listener as the position.
 */
package com.baidu.android.pay.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

public class PhoneChooserDialog extends TitledDialog implements View.OnClickListener{
	
	private LinearLayout layout;
	
	private AdapterView.OnItemClickListener itemClickListener;

	public PhoneChooserDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentLayout(layout);
		initViews();
		setTitleText("选择手机号");
	}
	
	
	@Override
	public void onClick(View v) {
		dismiss();
		if (itemClickListener != null) {
            // Views without a tag only dismiss the dialog. A tag must be an Integer, or the cast
            // throws. The parent is passed as null and the id as 0.
            if (v.getTag() != null) {
            	itemClickListener.onItemClick(null, v, (Integer) v.getTag(), 0);
            }
        }
	}

}
