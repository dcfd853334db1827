/*
 * Static UI helpers for activities: showing and removing managed dialogs without letting
 * exceptions escape, toasts built from a custom layout, handling failed network requests and
 * hiding the soft keyboard. safeShowDialog and safeDismissDialog share the static showStr, which
 * holds the text of the most recently shown dialog until that dialog is removed.
 */
package com.baidu.android.pay.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.resource.ResourceHelper;

import java.io.IOException;

public final class GlobalUtil {

    /**
     * Shared by every activity; set by safeShowDialog and reset to "" by safeDismissDialog.
     */
    public static String showStr = "";
    /**
     * Created from the first context passed to toast and reused for every later toast.
     */
    private static LayoutInflater inflater;

    private GlobalUtil() {

    }

    public static void safeShowDialog(final Activity activity, final int id, final String str) {
        try {
            // Set before showDialog so the text is already in place while the dialog is built; any
            // exception from showing is only logged.
            showStr = str;
            LogUtil.logd("showStr=" + showStr);
            activity.showDialog(id);
        } catch (final Exception e) {
            LogUtil.e("Pay", "dialog Exception", e);
        }
    }

    public static void safeDismissDialog(final Activity activity, final int id) {
        try {
            showStr = "";
            // removeDialog discards the managed dialog, so the next show builds it again with the
            // current showStr.
            activity.removeDialog(id);
        } catch (final Exception e) {
            LogUtil.e("Pay", "dialog Exception", e);
        }
    }

    public static void toast(final Context context, final CharSequence text) {
        // An icon id of -1 means no icon.
        toast(context, text, -1, Toast.LENGTH_SHORT);
    }

    public static void toast(final Context context, final CharSequence text, final int duration) {
        toast(context, text, -1, duration);
    }

    public static void toast(final Context context, final CharSequence text, final int iconResId, final int duration) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        final View layout = inflater.inflate(ResourceHelper.getLayoutId(context, "ebpay_toast"), null);
        final TextView message = (TextView) layout.findViewById(android.R.id.message);
        message.setText(text);
        // Only a positive resource id is applied; otherwise the icon view keeps whatever the
        // ebpay_toast layout gives it.
        if (iconResId > 0) {
            final ImageView image = (ImageView) layout.findViewById(android.R.id.icon);
            image.setImageResource(iconResId);
            image.setVisibility(View.VISIBLE);
        }
        // A new Toast is built on each call around the inflated layout.
        final Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    /**
     * A request failed on the network: without a connection the no-network dialog (11) opens,
     * otherwise a toast says the connection failed.
     */
    public static void networkExcuptionHandle(final Activity activity, final IOException e) {
        LogUtil.e("Pay", "network exception", e);
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            safeShowDialog(activity, Constants.DIALOG_NO_NETWORK, "");
        } else {
            toast(activity, ResourceHelper.getString(activity, "fp_no_network"));
        }
    }

    public static void hideKeyboard(final Activity activity) {
        final InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns quietly when there is no input method manager or no focused view, since there is
        // then no window token to hide the keyboard from.
        if (inputMethodManager == null) {
            return;
        }
        final View currentFocus = activity.getCurrentFocus();
        if (currentFocus == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static String getVersion() {
        // Fixed string, not read from the package at runtime.
        return "BaiduWallet-1.0.2.9-Android-common";
    }

}
