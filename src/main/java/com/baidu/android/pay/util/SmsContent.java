/*
 * Fills an SMS verification code into a text field. Each time the observed content changes,
 * onChange reads the body of the newest inbox message. It takes the first run of exactly six
 * digits from that body and sets it into the field on the activity's UI thread.
 */
package com.baidu.android.pay.util;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS inbox while the SMS code is awaited and fills the newest message's 6-digit code
 * into the code field. Without permission to read messages it does nothing.
 */
public class SmsContent extends ContentObserver {

    /**
     * The lookarounds keep a match from being part of a longer number: "code 1234567" gives no
     * match, while "code 123456." gives 123456.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{6})(?!\\d)");

    private final Activity activity;

    private final EditText codeText;

    public SmsContent(Activity activity, Handler handler, EditText codeText) {
        super(handler);
        this.activity = activity;
        this.codeText = codeText;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[] {"body"},
                    null, null, "date desc");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            // String.valueOf turns a null body into the text "null", so the matcher never gets
            // null.
            Matcher m = CODE.matcher(String.valueOf(cursor.getString(0)));
            if (m.find()) {
                final String code = m.group(1);
                // onChange runs on the handler's thread, so the field is changed through
                // runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        codeText.setText(code);
                        codeText.setSelection(code.length());
                    }
                });
            }
        } catch (RuntimeException e) {
            LogUtil.w("SmsContent", "cannot read the inbox: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
