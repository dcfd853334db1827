/*
 * Forwards each click to the bind activity's onTipBottomRightClick; the clicked view is ignored
 * and no dialog is dismissed here.
 */
package com.baidu.android.pay.ui;

import android.view.View;

class TipBottomRightClickListener implements View.OnClickListener {

    final BindBaseActivity activity;

    TipBottomRightClickListener(BindBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onTipBottomRightClick();
    }
}
