/*
 * Forwards each click unchanged to getMessageCode on the bind activity; the clicked view itself is
 * not used.
 */
package com.baidu.android.pay.ui;

import android.view.View;

class GetMessageCodeListener implements View.OnClickListener {

    final BindBaseActivity activity;

    GetMessageCodeListener(BindBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.getMessageCode();
    }
}
