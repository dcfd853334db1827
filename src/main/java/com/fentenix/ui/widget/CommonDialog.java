package com.fentenix.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.ui.resource.ResourceUtils;

/**
 * Dialog themed with the "dialog" style, built through Builder, with up to three buttons and a
 * message, a list or a custom view.
 */
public class CommonDialog extends Dialog {

	public CommonDialog(Context context, int theme) {
		super(context, theme);
	}

	public CommonDialog(Context context) {
		this(context, ResourceUtils.getStyleId(context, "dialog"));
	}

	public static class Builder {

		private Context context;
		private CharSequence title, message, checkMessageTips, positiveText,
				negativeText, neutralText;
		private ListAdapter adapter;
		private OnClickListener positiveListener, negativeListener,
				neutralListener, adapterClickListener;
		private boolean cancelable = true, messageCenter = false;
		private CheckedTextView checkBox;

		private Button positiveButton, negativeButton, neutralButton;
		private CharSequence[] entries;
		private int checkedItem;
		private AdapterView.OnItemClickListener itemClickListener;
		private View negativeNeutralSplitter;
		private View neutralPositiveSplitter;
		private View contentView;

		/**
		 * Set a list of items to be displayed by {@link #showSingleDialog()}.
		 * 
		 * @param entries
		 *            the items to be displayed to select
		 * @param checkedItem
		 *            specifies which item is checked.
		 */
		public Builder setSingleChoiceItems(CharSequence[] entries,
				int checkedItem,
				android.widget.AdapterView.OnItemClickListener itemClickListener) {
			this.entries = entries;
			this.checkedItem = checkedItem;
			this.itemClickListener = itemClickListener;
			return this;
		}

		public Builder(Context context) {
			this.context = context;
			// Builder dialogs start non-cancelable, unlike the field's initial true; callers must
			// opt in with setCancelable(true).
			setCancelable(false);
		}

		/**
		 * checkBox is assigned only in show() when check tips are non-empty; calling this earlier
		 * or without tips throws a NullPointerException.
		 */
		public boolean getCheckStat() {
			return checkBox.isChecked();
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			// Full-width characters are folded to half-width before storage. A null message throws
			// here through toString().
			this.message = ToDBC(message.toString());
			return this;
		}

		public Builder setMessageCenter(boolean on) {
			this.messageCenter = on;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getText(message);
			this.message = ToDBC(this.message.toString());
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
		 * Set a listener to be invoked when the positive button of the dialog
		 * is pressed.
		 * 
		 * @param positiveButtonText
		 *            The resource id of the text to display in the positive
		 *            button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
			this.positiveText = context.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the positive button of the dialog
		 * is pressed.
		 * 
		 * @param positiveButtonText
		 *            The text to display in the positive button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the negative button of the dialog
		 * is pressed.
		 * 
		 * @param negativeButtonText
		 *            The resource id of the text to display in the negative
		 *            button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
			this.negativeText = context.getText(negativeButtonText);
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.negativeListener = listener;
			return this;
		}

		public Builder setNeutralButton(int neutralButtonText, OnClickListener listener) {
			this.neutralText = context.getText(neutralButtonText);
			this.neutralListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the neutral button of the dialog
		 * is pressed.
		 * 
		 * @param neutralButtonText
		 *            The text to display in the neutral button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setNeutralButton(String neutralButtonText,
				OnClickListener listener) {
			this.neutralText = neutralButtonText;
			this.neutralListener = listener;
			return this;
		}

		/**
		 * Set the {@link ListAdapter} to use as the content of the Dialog. Will
		 * NOT work if a previous call is made to either
		 * {@link #setMessage(int)} of {@link #setMessage(CharSequence)}
		 * 
		 * <p>
		 * Called whenever an item in your list has been selected.
		 * </p>
		 * 
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} that will be
		 *            called when the ListView item is clicked
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setAdapter(ListAdapter adapter, OnClickListener listener) {

			this.adapter = adapter;
			this.adapterClickListener = listener;

			return this;
		}
		
		/**
		 * These button background setters only take effect after show(), because the button fields
		 * are assigned there.
		 */
		public void setPositiveButton_bg(Context activity, String position_resource_name){
			if(positiveButton != null && !TextUtils.isEmpty(position_resource_name))
			   positiveButton.setBackgroundResource(ResourceUtils.getDrawableId(activity, position_resource_name));
		}
		
		public void setNeutralButton_bg(Context activity, String neutral_resource_name){
			if(neutralButton != null && !TextUtils.isEmpty(neutral_resource_name))
			   neutralButton.setBackgroundResource(ResourceUtils.getDrawableId(activity, neutral_resource_name));
		}
		
		public void setNegativeButton_bg(Context activity, String negative_resource_name){
			if(negativeButton != null && !TextUtils.isEmpty(negative_resource_name))
			   negativeButton.setBackgroundResource(ResourceUtils.getDrawableId(activity, negative_resource_name));
		}

		/**
		 * Inflates the alert layout, wires the buttons that have text, hides the rest, and shows
		 * the dialog. Content precedence is message, then adapter, then custom view; only the
		 * first one set is used.
		 */
		public CommonDialog show() {

			Builder builder = this;
			//获得一个 LayoutInflater 实例
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CommonDialog dialog = new CommonDialog(builder.context);

			boolean hasList = (adapter != null);

			// set content
			View layout = inflater.inflate(
					ResourceUtils.getLayoutId(builder.context, "ipay_layout_common_alert_dialog"), null);
			((TextView) layout.findViewById(ResourceUtils.getId(builder.context, "tv_title"))).setText(title);
			// add the positive button to the alert.
			if (builder.positiveText != null) {
			   positiveButton = (Button) layout.findViewById(ResourceUtils.getId(builder.context, "b_positive_button"));
			   positiveButton.setText( builder.positiveText );
			   // Button clicks never dismiss the dialog on their own; the listener has to call
			   // dismiss.
			   positiveButton.setOnClickListener(new View.OnClickListener() {
				  public void onClick(View v) {
					if (builder.positiveListener != null) {
						builder.positiveListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				  }
			   });
			} else{
				layout.findViewById(ResourceUtils.getId(builder.context, "b_positive_button")).setVisibility(View.GONE);
			}

			// add the negative button to the alert.
			if (builder.negativeText != null) {
					negativeButton = (Button) layout.findViewById(ResourceUtils.getId(builder.context, "b_negative_button"));
					negativeButton.setText( builder.negativeText );
					 negativeButton.setOnClickListener(new View.OnClickListener() {
						   public void onClick(View v) {
							 if (builder.negativeListener != null) {
								   builder.negativeListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
							 }
						   }
					 });
					// Both splitters are always hidden whether or not the neighbouring buttons are
					// visible.
					negativeNeutralSplitter = layout.findViewById(ResourceUtils.getId(builder.context, "btn_splitor_between_neg_and_neu"));
					negativeNeutralSplitter.setVisibility(View.GONE);
			} else{
				layout.findViewById(ResourceUtils.getId(builder.context,"b_negative_button")).setVisibility(View.GONE);
				negativeNeutralSplitter = layout.findViewById(ResourceUtils.getId(builder.context,"btn_splitor_between_neg_and_neu"));
				negativeNeutralSplitter.setVisibility(View.GONE);
			}

			// add the neutral button to the alert.
			if (builder.neutralText != null) {
					neutralButton = (Button) layout.findViewById(ResourceUtils.getId(builder.context, "b_neutral_button"));
					neutralButton.setText( builder.neutralText );
					neutralButton.setOnClickListener(new View.OnClickListener() {
					  public void onClick(View v) {
						 if (builder.neutralListener != null) {
							builder.neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						 }
					   }
					});
					neutralPositiveSplitter = layout.findViewById(ResourceUtils.getId(builder.context, "btn_splitor_between_neu_and_pos"));
					neutralPositiveSplitter.setVisibility(View.GONE);

			} else{
				layout.findViewById(ResourceUtils.getId(builder.context, "b_neutral_button")).setVisibility(View.GONE);
				neutralPositiveSplitter = layout.findViewById(ResourceUtils.getId(builder.context, "btn_splitor_between_neu_and_pos"));
				neutralPositiveSplitter.setVisibility(View.GONE);
			}

			if (message != null) {
				TextView tv_message = (TextView) layout.findViewById(ResourceUtils.getId(builder.context, "tv_message"));
				tv_message.setText(message);
				if (messageCenter) {
					tv_message.setGravity(Gravity.CENTER_HORIZONTAL);
				}
				// Scrolling lets a long message fit in a fixed-height area.
				tv_message.setMovementMethod(ScrollingMovementMethod.getInstance());

			} else if (hasList) {
				// create the listview, set the adapter and the listener.
				layout.findViewById(ResourceUtils.getId(builder.context, "ll_message")).setVisibility(View.GONE);
				ListView list = (ListView) layout.findViewById(
						ResourceUtils.getId(builder.context, "lv_list"));
				list.setAdapter(adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(final AdapterView parent,
							final View view, final int position, final long id) {
						if (adapterClickListener != null) {
							adapterClickListener.onClick(dialog, position);
						}

						// A list item click always dismisses the dialog after the listener runs,
						// even when no listener was set.
						dialog.dismiss();
					}
				});
			} else if (contentView != null) {
				FrameLayout f = (FrameLayout) layout
						.findViewById(ResourceUtils.getId(builder.context, "fl_content"));
				// Any placeholder children are removed so only the caller's view is shown; a view
				// that already has a parent makes addView throw.
				f.removeAllViews();
				f.addView(builder.contentView);
			}

			if (!TextUtils.isEmpty(checkMessageTips)) {
				checkBox = (CheckedTextView) layout.findViewById(ResourceUtils.getId(builder.context, "ctv_checkbox"));
				checkBox.setText(checkMessageTips);
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkBox.toggle();
					}
				});
			}
			dialog.setContentView(layout);
			dialog.setCancelable(cancelable);
			dialog.show();
			return dialog;
		}

		/**
		 * Single-choice list dialog. It needs setSingleChoiceItems first and has no buttons; item
		 * clicks go straight to the given listener and do not dismiss.
		 */
		public CommonDialog showSingleDialog() {

			Builder builder = this;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// instantiate the dialog with the custom Theme
			final CommonDialog dialog = new CommonDialog(builder.context);

			// set content
			View layout = inflater.inflate(ResourceUtils.getLayoutId(builder.context, 
					"ipay_layout_common_single_dialog"), null);
			((TextView) layout.findViewById(ResourceUtils.getId(
					builder.context, "tv_title"))).setText(title);

			// The check runs after inflation, so a missing entries array still throws, but only
			// once the layout has been inflated.
			if (entries == null) {
				throw new RuntimeException("Entries should not be empty");
			}

			ListView list = (ListView) layout.findViewById(
					ResourceUtils.getId(builder.context, "list"));
			list.setAdapter(new ArrayAdapter(builder.context,  ResourceUtils.getLayoutId(context, "ipay_layout_common_single_dialog_item"),
					ResourceUtils.getId(context, "checked_tv"), entries));
			list.setOnItemClickListener(itemClickListener);
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// checkedItem must be a valid index into entries; its default of 0 checks the first
			// item.
			list.setItemChecked(checkedItem, true);
			list.setSelection(checkedItem);
			dialog.setContentView(layout);
			dialog.setCancelable(cancelable);
			dialog.show();
			return dialog;
		}

		/**
		 * 
		 * 全角转换为半角
		 * 
		 * @param input
		 * 
		 * @return
		 */

		public static String ToDBC(String input) {
			// Null and empty input both return "" rather than null.
			if (TextUtils.isEmpty(input)) {
				return "";
			}
			char[] c = input.toCharArray();
			for (int i = 0; i < c.length; i++) {
				// Maps the ideographic space U+3000 to an ASCII space, and full-width U+FF01 to
				// U+FF5E to ASCII by subtracting 0xFEE0; for example U+FF21 becomes 'A'.
				if (c[i] == 12288) {
					c[i] = (char) 32;
				} else if (c[i] > 65280 && c[i] < 65375) {
					c[i] = (char) (c[i] - 65248);
				}
			}
			return new String(c);
		}

		/**
		 * 半角转换为全角
		 * 
		 * @param input
		 * @return
		 */
		public String ToSBC(String input) {
			// This is the inverse of ToDBC: a space becomes U+3000 and printable ASCII from '!' to
			// '~' is shifted up by 0xFEE0. Null and empty input both return "".
			if (TextUtils.isEmpty(input)) {
				return "";
			}
			char c[] = input.toCharArray();
			for (int i = 0; i < c.length; i++) {
				if (c[i] == ' ') {
					c[i] = '\u3000';
				} else if (c[i] < '\177' && c[i] > ' ') {
					c[i] = (char) (c[i] + 65248);

				}
			}
			return new String(c);
		}
	}
}
