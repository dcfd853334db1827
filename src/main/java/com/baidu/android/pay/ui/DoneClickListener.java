package com.baidu.android.pay.ui;

import android.view.View;

/**
 * Done button of the confirm screen: the password typed twice goes on to the flow's request.
 */
class DoneClickListener implements View.OnClickListener {
    final PwdConfirmActivity activity;

    DoneClickListener(PwdConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // doPay decides which request the flow sends; this listener only forwards the click.
        activity.doPay();
    }
}
