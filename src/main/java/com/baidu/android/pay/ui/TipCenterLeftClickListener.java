/*
 * Forwards each click to onTipCenterLeftClick without closing a dialog first, unlike
 * BindFirstTipLeftListener.
 */
package com.baidu.android.pay.ui;

import android.view.View;

class TipCenterLeftClickListener implements View.OnClickListener {

    final BindBaseActivity activity;

    TipCenterLeftClickListener(BindBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onTipCenterLeftClick();
    }
}
