package com.baidu.android.pay.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.android.pay.resource.ResourceHelper;

/**
 * The wallet's message dialog: an optional title, a message and two buttons, negative (left,
 * "cancel" by default) and positive (right, "confirm" by default). A button given a
 * DialogInterface listener closes the dialog before calling it, as AlertDialog does; a View
 * listener is called alone and closes the dialog itself where it wants to. A button with no
 * listener closes the dialog.
 */
public class MessageDialog extends ThemedDialog {

	private TextView messageText;
	private Button negativeButton;
	private Button positiveButton;

	public MessageDialog(Context context) {
		super(context, ResourceHelper.getStyle(context, "EbpayPromptDialog"));
		View view = layoutInflater.inflate(ResourceHelper.getLayoutId(getContext(),
				"ebpay_layout_message_dialog"), null);
		messageText = (TextView) view.findViewById(ResourceHelper.getId(getContext(), "ebpay_dialog_message"));
		negativeButton = (Button) view.findViewById(ResourceHelper.getId(getContext(), "ebpay_dialog_negative_btn"));
		positiveButton = (Button) view.findViewById(ResourceHelper.getId(getContext(), "ebpay_dialog_positive_btn"));
		// These defaults make both buttons close the dialog before any setter is called.
		negativeButton.setOnClickListener(dismissThen(null, BUTTON_NEGATIVE));
		positiveButton.setOnClickListener(dismissThen(null, BUTTON_POSITIVE));
		addContentView(view);
	}

	public void setMessage(CharSequence message) {
		messageText.setText(message);
	}

	/**
	 * A View listener replaces the closing. The dialog stays open unless the listener dismisses
	 * it.
	 */
	public void setPositiveButton(int textId, View.OnClickListener listener) {
		setButton(positiveButton, getContext().getText(textId), listener);
	}

	public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		setButton(positiveButton, getContext().getText(textId), dismissThen(listener, BUTTON_POSITIVE));
	}

	public void setPositiveButtonText(String text, DialogInterface.OnClickListener listener) {
		setButton(positiveButton, text, dismissThen(listener, BUTTON_POSITIVE));
	}

	/**
	 * A null text keeps the button's current text.
	 */
	public void setPositiveBtn(String text, View.OnClickListener listener) {
		setButton(positiveButton, text, listener);
	}

	public void setNegativeButton(int textId, View.OnClickListener listener) {
		setButton(negativeButton, getContext().getText(textId), listener);
	}

	public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		setButton(negativeButton, getContext().getText(textId), dismissThen(listener, BUTTON_NEGATIVE));
	}

	/**
	 * A null text keeps the button's current text.
	 */
	public void setNegativeBtn(String text, View.OnClickListener listener) {
		setButton(negativeButton, text, listener);
	}

	public void setNegativeListener(View.OnClickListener listener) {
		// The listener is set as given: no text, no visibility change and no closing. A null
		// listener leaves the button doing nothing.
		negativeButton.setOnClickListener(listener);
	}

	/**
	 * Left is the negative button and right is the positive one.
	 */
	public void setLeftButton(int textId, View.OnClickListener listener) {
		setNegativeButton(textId, listener);
	}

	public void setRightButton(int textId, View.OnClickListener listener) {
		setPositiveButton(textId, listener);
	}

	public void hideNegativeButton() {
		negativeButton.setVisibility(View.GONE);
	}

	private void setButton(Button button, CharSequence text, View.OnClickListener listener) {
		if (text != null) {
			button.setText(text);
		}
		// A null listener falls back to just closing the dialog, for the matching button.
		button.setOnClickListener(listener != null ? listener
				: dismissThen(null, button == positiveButton ? BUTTON_POSITIVE : BUTTON_NEGATIVE));
		// Setting a button shows it again, even after hideNegativeButton.
		button.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener dismissThen(final DialogInterface.OnClickListener listener, final int which) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so the listener sees it
				// already closed.
				dismiss();
				if (listener != null) {
					listener.onClick(MessageDialog.this, which);
				}
			}
		};
	}
}
