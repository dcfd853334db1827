package com.unionpay.mobile.android.nocard.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.unionpay.mobile.android.widgets.LoadingIndicator;

/**
 * The pay screen's overlays: the loading indicator shown while a request is out, and the one
 * popup that asks the user to confirm.
 */
public final class PanelFooter {
	private final Context context;
	private Dialog loading = null;
	private AlertDialog popup = null;
	private View.OnClickListener confirmListener = null;
	private View.OnClickListener cancelListener = null;

	public PanelFooter(Context context) {
		this.context = context;
	}

	public void showLoading(String message) {
		// Any earlier loading dialog is dismissed first, so at most one is shown at a time.
		hideLoading();
		loading = new Dialog(context);
		loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loading.setContentView(new LoadingIndicator(context, message));
		// Back cannot dismiss it; only hideLoading does.
		loading.setCancelable(false);
		loading.show();
	}

	public void hideLoading() {
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}

	/** What the buttons of the next popup do. */
	public void setListeners(View.OnClickListener confirm, View.OnClickListener cancel) {
		confirmListener = confirm;
		cancelListener = cancel;
	}

	/**
	 * Shows the popup in place of any other; a button whose label is null is left out.
	 */
	public void setLabels(String title, String message, String confirm, String cancel) {
		dismissPopup();
		// The popup is not cancelable either, so the user must press one of its buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(false);
		if (confirm != null) {
			// forward captures the listener now, so a later setListeners does not change this
			// popup.
			builder.setPositiveButton(confirm, forward(confirmListener));
		}
		if (cancel != null) {
			builder.setNegativeButton(cancel, forward(cancelListener));
		}
		popup = builder.show();
	}

	public void dismissPopup() {
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
	}

	private static DialogInterface.OnClickListener forward(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					// The View handed on is the dialog button that was pressed.
					listener.onClick(((AlertDialog) dialog).getButton(which));
				}
			}
		};
	}
}
