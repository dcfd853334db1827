/*
 * Whenever the compound button's checked state changes, in either direction, calls checkNext on
 * the bind activity; neither the button nor its new state is passed on.
 */
package com.baidu.android.pay.ui;

import android.widget.CompoundButton;

class NextCheckListener implements CompoundButton.OnCheckedChangeListener {

    final BindBaseActivity activity;

    NextCheckListener(BindBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.checkNext();
    }
}
