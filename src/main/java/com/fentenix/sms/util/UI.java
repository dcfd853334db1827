/*
 * Builds and tracks the SDK's payment dialogs through static methods and two static fields: one
 * pay-confirmation dialog and one progress spinner. showDialog inflates the pay layout, fills and
 * colours it, and attaches the confirm, back and key listeners. Those listeners call back into
 * dismissDialog, showProgress and closeProgressDialog. showProgress moves to the UI thread before
 * showProgressDialog creates the spinner, and no second spinner is created until
 * closeProgressDialog clears the field.
 */
package com.fentenix.sms.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.sms.callback.OnPayListener;
import com.fentenix.sms.net.RequestManager;

public class UI {

	/**
	 * Current pay dialog, replaced on each successful showDialog call; package-visible so the
	 * click listeners can dismiss it.
	 */
	static Dialog dialog;
	/**
	 * Non-null while a spinner exists; showProgressDialog creates nothing new until
	 * closeProgressDialog sets this back to null.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * Returns the dialog without showing it, so the caller must call show(). message must not be
	 * null, because contains is called on it.
	 */
	public static Dialog showDialog(
			Context context,
			final String message,
			String payVoucherName,
			String billingIndex,
			String payVoucher,
			String price,
			String rmb,
			int dialogBackgroundColor,
			int textColor,
			final OnPayListener onPayListener) {

		// A null context returns null and leaves the previous dialog in place.
		if (context == null) {
			return null;
		}

		// The previous dialog is dismissed before the field is overwritten; otherwise its window
		// would stay open with no reference left to close it.
		dismissDialog(dialog);
		dialog = new Dialog(context, Res.style(context, "sms_dialog"));
		View layout = LayoutInflater.from(context).inflate(
				Res.layout(context, "sms_dialog_pay"), null);

		LinearLayout dialogBg = (LinearLayout) layout.findViewById(Res.id(
				context, "dialogBg"));
		LinearLayout tab1Widge = (LinearLayout) layout.findViewById(Res.id(
				context, "tab1Widget"));
		LinearLayout tab2Widge = (LinearLayout) layout.findViewById(Res.id(
				context, "tab2Widget"));
		layout.findViewById(Res.id(context, "payMoneyWidget"));

		TextView dialogBgTitle = (TextView) layout.findViewById(Res.id(context,
				"title"));
		TextView tab1TextView = (TextView) layout.findViewById(Res.id(context,
				"tab1"));
		TextView tab1ContentTextView = (TextView) layout.findViewById(Res.id(
				context, "tab1Content"));
		TextView tab2TextView = (TextView) layout.findViewById(Res.id(context,
				"tab2"));
		TextView tab2ContentTextView = (TextView) layout.findViewById(Res.id(
				context, "tab2Content"));
		TextView payMoneyTextView = (TextView) layout.findViewById(Res.id(
				context, "payMoney"));
		TextView payMoneyTabTextView = (TextView) layout.findViewById(Res.id(
				context, "payMoneyTab"));

		TextView attention = (TextView) layout.findViewById(Res.id(context,
				"attention"));
		TextView service = (TextView) layout.findViewById(Res.id(context,
				"service"));

		Log.d("dialogBackground", "dialogBackground: " + dialogBackgroundColor);

		dialogBg.setBackgroundColor(dialogBackgroundColor);
		tab1TextView.setTextColor(textColor);
		tab1ContentTextView.setTextColor(textColor);
		tab2TextView.setTextColor(textColor);
		tab2ContentTextView.setTextColor(textColor);
		payMoneyTextView.setTextColor(textColor);
		payMoneyTabTextView.setTextColor(textColor);
		dialogBgTitle.setTextColor(textColor);
		attention.setTextColor(textColor);
		service.setTextColor(textColor);

		// The voucher row shows only when both name and value are non-empty; for example, name
		// "Coupon" and value "5" display "Coupon:" and "5".
		if (payVoucherName != null && payVoucher != null
				&& payVoucherName.length() != 0 && payVoucher.length() != 0) {
			tab1Widge.setVisibility(View.VISIBLE);
			tab1TextView.setText(payVoucherName + ":");
			tab1ContentTextView.setText(payVoucher);
		} else {
			tab1Widge.setVisibility(View.GONE);
		}

		// The price row follows the same rule, keyed on billingIndex and price.
		if (billingIndex != null && price != null && billingIndex.length() != 0
				&& price.length() != 0) {
			tab2Widge.setVisibility(View.VISIBLE);
			tab2TextView.setText(billingIndex + ":");
			tab2ContentTextView.setText(price);
		} else {
			tab2Widge.setVisibility(View.GONE);
		}

		payMoneyTextView.setText(rmb + "元");

		ImageView back = (ImageView) layout.findViewById(Res.id(context,
				"back"));
		Button ok = (Button) layout.findViewById(Res.id(context, "ok"));

		final TextView simSlotTextView = (TextView) layout.findViewById(Res.id(
				context, "sim_slot"));
		simSlotTextView.setVisibility(View.GONE);
		simSlotTextView.setOnClickListener(new NoOpClickListener());

		final TextView messageTextView = (TextView) layout.findViewById(Res
				.id(context, "message"));

		final TextView tipsTextView = (TextView) layout.findViewById(Res.id(
				context, "tips"));
		messageTextView.setVisibility(View.GONE);

		// text between the two '*' markers is shown in black
		if (message.contains("*")) {
			int firstPosition = message.indexOf("*");
			int lastPosition = message.lastIndexOf("*");
			CharSequence send_tips = message.replace("*", "");
			// A single marker or adjacent markers ("**") leave no range, so no span is added.
			if ((lastPosition - 1) > firstPosition) {
				SpannableStringBuilder style = new SpannableStringBuilder(
						send_tips);
				// Indices come from the marked string: after the markers are removed, the marked
				// text starts at firstPosition and ends one place earlier. Example: "Send *ABC*
				// now" gives 5 and 9, and the span 5 to 8 in "Send ABC now" covers "ABC".
				style.setSpan(new ForegroundColorSpan(Color.BLACK),
						firstPosition, lastPosition - 1,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				send_tips = style;
			}

			tipsTextView.setText(send_tips);
		} else {
			tipsTextView.setText(message);
		}

		dialog.setContentView(layout);
		dialog.setOnKeyListener(new PayCancelKeyListener());

		ok.setOnClickListener(new ConfirmPayClickListener(onPayListener,
				context));

		back.setOnClickListener(new CancelPayClickListener());
		// Only outside touches are blocked here; Back is handled by the key listener set above.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static void showProgress(Activity activity, final String message,
			RequestManager manager) {
		if (activity == null) {
			return;
		}

		// Dialogs have to be created on the UI thread, so creation is posted with runOnUiThread.
		activity.runOnUiThread(new ProgressDialogRunnable(activity, message, manager));

	}

	/**
	 * Expects to run on the UI thread, which showProgress arranges. A null context or an existing
	 * spinner makes this a no-op, so a later call's message is not shown.
	 */
	public static void showProgressDialog(Context context, String message,
			RequestManager manager) {
		Log.d("showProgressDialog", "context: " + context + "  pDialog: "
				+ progressDialog);

		if (context == null) {
			return;
		}

		try {
			if (progressDialog != null) {
				return;
			}
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(message);
			// Not cancelable, so Back does not close the spinner; RequestCancelKeyListener cancels
			// the request instead.
			progressDialog.setCancelable(false);
			progressDialog.setOnKeyListener(new RequestCancelKeyListener(
					manager));
			if (progressDialog.getContext() != null
					&& progressDialog.getWindow() != null) {
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		} catch (Exception e) {
			Log.d("UI", "UI：004" + e.toString());
		}
	}

	public static void closeProgressDialog() {
		Log.d("UI", "closeProgressDialog");
		try {
			if (progressDialog != null) {

				progressDialog.dismiss();
				// Clearing the field lets the next showProgressDialog create a fresh spinner.
				progressDialog = null;
			}

			Log.d("closeProgressDialog", "  pDialog: " + progressDialog);
		} catch (Exception e) {
			Log.d("UI", "UI：005" + e.toString());
		}
	}

	/**
	 * The parameter shadows the static field. The dialog is dismissed only if it is showing and
	 * still has a context, so null or already-closed dialogs are ignored.
	 */
	static void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()
				&& dialog.getContext() != null) {
			dialog.dismiss();
		}
	}
}
