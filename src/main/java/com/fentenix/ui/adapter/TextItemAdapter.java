/*
 * ArrayAdapter that shows each item as text in an inflated ipay_ui_text_item row. It reuses
 * recycled rows by caching each row's TextView in the view tag.
 */
package com.fentenix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.ui.resource.ResourceUtils;

import java.util.List;

public class TextItemAdapter extends ArrayAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = TextItemAdapter.class.getSimpleName();
	private Context context;
	/**
	 * TextView of the row being bound right now; reassigned on every getView call.
	 */
	private TextView textView;

	public TextItemAdapter(Context context, List data) {
		super(context, 0, data);
		this.context = context;
	}

    @SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layout;

		if (null == convertView) {
			layout = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "ipay_ui_text_item"), parent, false);

			textView = (TextView) layout.findViewById(ResourceUtils.getId(context, "textView_item"));

			convertView = layout;
			// Storing the TextView as the tag lets recycled rows skip findViewById.
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}

        // Items must be CharSequences, because other types fail this cast.
        textView.setText((CharSequence) getItem(position));

		return convertView;
	}

}
