/*
 * Click handler for the pay button of the fee confirmation dialog: it closes the dialog and passes
 * the pay type it was built with to PayTypeListView.openPayHub.
 */
package com.fentenix.ui.activity.normalpay;

import android.content.DialogInterface;

import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;

final class PayDialogListener implements android.content.DialogInterface.OnClickListener{
    private final PayTypeListView listView;
    private final Paytype_Schema payType;

    PayDialogListener(PayTypeListView plv, Paytype_Schema s)
    {
      this.listView = plv;
      this.payType = s;
    }

    public final void onClick(DialogInterface dialog, int arg1) {
      dialog.dismiss();
      dialog.cancel();
      this.listView.openPayHub(this.payType);
    }
  }
