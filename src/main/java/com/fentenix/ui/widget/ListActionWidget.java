/*
 * Shows a list popup built on ActionWidget. initData fills the list from an item list, installs
 * the click listener and sizes the list to its widest row. Both show methods then display the
 * popup and refresh the adapter. initData must run with non-null arguments before either show
 * method, because the adapter is created only there.
 */
package com.fentenix.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fentenix.ui.adapter.ListWidgetAdapter;
import com.fentenix.ui.resource.ResourceUtils;

import java.util.List;

/**
 * 基于#ActionWidget#的列表弹出窗口
 */

public class ListActionWidget extends ActionWidget {
    private Context context;
    private ListView listView;
    private BaseAdapter adapter;

    public ListActionWidget(Context context) {
        super(context, ResourceUtils.getLayoutId(context, "ipay_ui_list_widget"));
        this.context = context;
        listView = (ListView) getContentView().findViewById(ResourceUtils.getId(context, "lv_list_aipay"));
    }

    /**
     * 展示的元素，和对应的each action
     */
    public void initData(List itemList, AdapterView.OnItemClickListener listener) {
        // If either argument is null, nothing is set up and the adapter stays unset.
        if(itemList != null && listener != null){
            adapter = new ListWidgetAdapter(context,itemList);
            listView.setOnItemClickListener(listener);
            listView.setAdapter(adapter);
            // calculate each list element's width and size the list to the widest one
            int maxWidth = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View item = adapter.getView(i, null, listView);
                // Zero measure specs are UNSPECIFIED, which lets each row report its natural
                // width.
                item.measure(0, 0);
                int measuredWidth = item.getMeasuredWidth();
                if (measuredWidth > maxWidth) {
                    maxWidth = measuredWidth;
                }
            }
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.width = maxWidth;
            listView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void show(View anchor, int x) {
        super.show(anchor, x);
        adapter.notifyDataSetChanged();
    }

    /**
     * Places the popup under the anchor at x 0, without the above-or-below choice or the animation
     * selection that show() makes.
     */
    public void showAtBottom(View anchor) {
        int[] locationBuffer = new int[2];
        anchor.getLocationOnScreen(locationBuffer);
        // Gravity.TOP makes y an offset down from the screen top, and it is derived from the
        // anchor's bottom edge.
        showAtLocation(anchor, Gravity.TOP, 0,
                locationBuffer[1] + anchor.getHeight());
        adapter.notifyDataSetChanged();
    }
}
