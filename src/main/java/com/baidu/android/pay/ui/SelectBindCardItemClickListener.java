/*
 * List item handler that stores the clicked position as selectedIndex, asks cardAdapter to redraw
 * the list, then calls selectCard with that same index.
 */
package com.baidu.android.pay.ui;

import android.view.View;
import android.widget.AdapterView;

class SelectBindCardItemClickListener implements AdapterView.OnItemClickListener {
	final SelectBindCardActivity activity;
	SelectBindCardItemClickListener(SelectBindCardActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedIndex = position;
		activity.cardAdapter.notifyDataSetChanged();
        activity.selectCard(activity.selectedIndex);
	}
}
