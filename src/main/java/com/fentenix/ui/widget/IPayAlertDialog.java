/*
 * Builds and shows a dialog with a title, at most one positive button, one body area and an
 * optional check box. The Builder setters only record values. show() inflates a fresh layout and
 * hides the button when no text was set. It fills the body from the message, else the list
 * adapter, else the custom view, and then displays the dialog. The check box view is kept on the
 * builder after show(), so getCheckStat() can read its state later.
 */
package com.fentenix.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.ui.resource.ResourceUtils;

public class IPayAlertDialog extends Dialog {

	public IPayAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Uses the style resource named dialog, which is resolved at runtime by name.
	 */
	public IPayAlertDialog(Context context) {
		this(context, ResourceUtils.getStyleId(context, "dialog"));
	}

	public static class Builder {

		private Context context;
		private CharSequence title, message, checkMessageTips, positiveText;
		private ListAdapter adapter;
		private OnClickListener positiveListener, adapterClickListener;
		/**
		 * Dialogs from this builder can be cancelled unless setCancelable(false) is called.
		 */
		private boolean cancelable = true;
		private CheckedTextView checkBox;

		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Valid only after show() has run with non-empty check tips, because checkBox is assigned
		 * there and is null until then.
		 */
		public boolean getCheckStat() {
			return checkBox.isChecked();
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * Builder.this is the same instance as this here, and the returned builder allows
		 * chaining.
		 */
		public Builder setMessage(CharSequence message) {
			Builder.this.message = message;
			return Builder.this;
		}

		public Builder setMessage(int message) {
			this.message = context.getText(message);
			return this;
		}

		public Builder setCheckMesssageTips(CharSequence checkMessageTips) {
			this.checkMessageTips = checkMessageTips;
			return this;
		}

		public Builder setCheckMesssageTips(int checkMessageTips) {
			this.checkMessageTips = context.getText(checkMessageTips);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = context.getText(title);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		/**
		 * 只限定单个按钮的处理
		 */
		public Builder setPositiveButton(int positiveButtonText, OnClickListener positiveListener) {

			Builder.this.positiveText = context.getText(positiveButtonText);
			this.positiveListener = positiveListener;
			return this;
		}

		/**
		 * 只限定单个按钮的处理
		 */
		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener positiveListener) {
			Builder.this.positiveText = positiveButtonText;
			this.positiveListener = positiveListener;
			return this;
		}

		/**
		 * Scrollable List
		 */
		public Builder setAdapter(ListAdapter adapter, OnClickListener listener) {
			this.adapter = adapter;
			this.adapterClickListener = listener;

			return Builder.this;
		}

		/**
		 * Each call inflates a new layout and creates a new dialog, so the same settings can be
		 * shown again. checkBox then points at the newest dialog's view.
		 */
		public IPayAlertDialog show() {

			Builder builder = this;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// instantiate the dialog with the custom Theme
			final IPayAlertDialog dialog = new IPayAlertDialog(builder.context);

			boolean hasList = (adapter != null);

			// set content
			View layout = inflater.inflate(ResourceUtils.getLayoutId(builder.context, "aipay_single_dialog"),
					null);
			((TextView) layout.findViewById(ResourceUtils.getId(builder.context,
					"tv_title"))).setText(title);

			if (builder.positiveText != null) {

				// add the positive button to the alert.
				Button b = (Button) layout.findViewById(ResourceUtils
						.getId(builder.context, "b_positive_button"));
				b.setText(builder.positiveText);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Pressing the button does not dismiss the dialog; the listener must call
						// dismiss itself if that is wanted.
						if (builder.positiveListener != null) {
							builder.positiveListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					}
				});

			} else {

				layout.findViewById(ResourceUtils.getId(builder.context,
						"b_positive_button")).setVisibility(View.GONE);

			}
			// Only one body is filled. A message wins over a list, and a list wins over a custom
			// view; the other areas stay as the layout defines them.
			if (builder.message != null) {
				TextView tv_message = (TextView) layout.findViewById(ResourceUtils
						.getId(builder.context, "tv_message"));
				tv_message.setText(builder.message);
				tv_message.setMovementMethod(ScrollingMovementMethod.getInstance());

			} else if (hasList) {

				// create the listview, set the adapter and the listener.
				layout.findViewById(ResourceUtils.getId(builder.context, "ll_message")).setVisibility(
						View.GONE);

				ListView list = (ListView) layout.findViewById(ResourceUtils.getId(
						builder.context, "lv_list"));
				list.setAdapter(adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(final AdapterView parent, final View view,
							final int position, final long id) {

						if (adapterClickListener != null) {
							// The item position is passed as the which argument, and the dialog
							// closes after the listener returns.
							adapterClickListener.onClick(dialog, position);
						}

						dialog.dismiss();
					}
				});
			} else if (contentView != null) {
				FrameLayout f = (FrameLayout) layout.findViewById(ResourceUtils.getId(builder.context,
						"fl_content"));

				// Clears any children already in the frame so that only the given view remains.
				f.removeAllViews();
				f.addView(builder.contentView);
			}

			// TextUtils.isEmpty treats null and empty text alike, so the check box stays as
			// inflated unless tips were set.
			if (!TextUtils.isEmpty(checkMessageTips)) {
				checkBox = (CheckedTextView) layout.findViewById(ResourceUtils
						.getId(builder.context, "ctv_checkbox"));
				checkBox.setText(checkMessageTips);
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// CheckedTextView does not toggle on click by itself, so the listener
						// flips its state.
						checkBox.toggle();
					}
				});
			}

			dialog.setContentView(layout);
			dialog.setCancelable(cancelable);
			dialog.show();
			return dialog;
		}

	}
}
