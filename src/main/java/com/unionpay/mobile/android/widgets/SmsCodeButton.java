/*
 * A form row for typing a six-digit numeric SMS code, with a button beside it that reports taps to
 * an optional listener and can run a countdown. startCountdown disables the button, creates a
 * Handler that calls back into this view, and starts a CountdownThread. handleMessage then shows
 * each tick's remaining seconds and, on the finish message, restores the button and clears the
 * handler.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mobile.android.global.DisplayConfig;
import com.unionpay.mobile.android.languages.LanguageStrings;
import com.unionpay.mobile.android.resource.DrawableCache;

import org.json.JSONObject;

public final class SmsCodeButton extends BaseItemView implements Handler.Callback {
  private OnSmsClickListener listener = null;
  private TextView button = null;
  Handler handler = null;
  private int secondsLeft = 0;

  public SmsCodeButton(Context context, int style, JSONObject styles, byte trivial) {
    super(context, style, styles, 1022);
    initViews();
  }

  public SmsCodeButton(Context context, int style, JSONObject styles) {
    super(context, style, styles, 1022);
    initViews();
    listener = null;
  }

  public final void setListener(OnSmsClickListener listener) {
    this.listener = listener;
  }

  private void initViews() {
    RelativeLayout.LayoutParams params;

    // Integer division runs before the multiply: with viewWidth 330 and padding 30 this gives 300
    // / 3 * 2 = 200, and the button gets the remaining 130.
    final int fieldWidth = (viewWidth - DisplayConfig.padding) / 3 * 2;

    // Six characters is the same length that isInputValid requires.
    editText.addFilter(new InputFilter.LengthFilter(6));
    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    params = new RelativeLayout.LayoutParams(fieldWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    editText.setLayoutParams(params);

    button = new TextView(getContext());
    button.setBackgroundDrawable(DrawableCache.getInstance(getContext()).getDrawable(2008));
    button.setGravity(Gravity.CENTER);
    button.setText(LanguageStrings.current.smsButtonText);
    button.setTextColor(Color.WHITE);
    button.setTextSize(16f);
    button.setShadowLayer(1f, 0f, -2f, 0x66000000);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // The listener is null until setListener is called, so taps before then do nothing.
        if (null != listener) {
          listener.onSmsClick(SmsCodeButton.this);
        }
      }
    });

    params = new RelativeLayout.LayoutParams((viewWidth - fieldWidth), DisplayConfig.itemHeight);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    layout.addView(button, params);
  }

  @Override
  public final boolean isInputValid() {
    // When complete is set, the check passes whatever was typed; otherwise the value must be
    // exactly six characters long.
    return complete ? true : (6 == getValue().length());
  }

  private void updateButton(boolean enable, String text) {
    if (enable) {
      button.setTextColor(Color.WHITE);
    } else {
      button.setTextColor(0xff999999);
    }
    button.setText(text);
    button.setEnabled(enable);
  }

  public final void startCountdown() {
    // The Handler binds to the calling thread's Looper, so handleMessage's view updates run on the
    // thread that started the countdown.
    handler = new Handler(this);
    Thread t = new CountdownThread(this);
    // The button is disabled and shows the starting count before the thread runs, which blocks
    // further taps during the countdown.
    updateButton(false, String.format(LanguageStrings.current.smsCountdownFormat, Integer.valueOf(CountdownThread.SECONDS)));
    t.start();
  }

  public interface OnSmsClickListener {
    void onSmsClick(FormItem view);
  }

  // what 0: countdown tick with the remaining seconds in arg1; what 1: countdown finished
  @Override
  public final boolean handleMessage(Message msg) {
    switch (msg.what) {
      case 0:
        secondsLeft = msg.arg1;
        updateButton(false, String.format(LanguageStrings.current.smsCountdownFormat, Integer.valueOf(msg.arg1)));
        break;
      case 1:
        updateButton(true, LanguageStrings.current.smsButtonText);
        // Clearing the handler marks that no countdown is running.
        handler = null;
        break;
      default:
        return false;
    }
    return true;
  }
}
