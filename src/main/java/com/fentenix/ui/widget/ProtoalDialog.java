/*
 * Builds and shows a modal dialog whose layout, style and view ids are looked up by name through
 * ResourceUtils. Callers chain Builder setters to store a title, button texts and listeners, a
 * message, a list adapter or a custom view, and optional check-box text, then call show(). show()
 * inflates the layout, fills or hides each part, and displays the dialog. Only one body is used,
 * picked in the order message, then list, then custom view. The check box that show() finds stays
 * in the Builder, so getCheckStat() reads its state after the dialog is up.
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

public class ProtoalDialog extends Dialog {

    /**
     * Uses the caller's theme resource exactly as given.
     */
    public ProtoalDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Resolves the theme by looking up a style named "dialog" through ResourceUtils; this is the
     * constructor that show() uses.
     */
    public ProtoalDialog(Context context) {
        super(context, ResourceUtils.getStyle(context, "dialog"));
    }

    /**
     * The setters only store values and touch no views, so a setter called after show() does not
     * change a dialog that is already on screen.
     */
    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener neutralListener;
        private DialogInterface.OnClickListener adapterListener;
        private CharSequence positiveButtonText;
        private CharSequence negativeButtonText;
        private CharSequence neutralButtonText;
        private CharSequence title;
        private CharSequence message;
        private CharSequence checkMessageTips;
        private ListAdapter adapter;
        /**
         * Starts as true, so the back key cancels the dialog unless setCancelable(false) is called
         * before show().
         */
        private boolean cancelable = true;
        private View contentView;
        /**
         * Assigned only inside show(), and only when checkMessageTips is non-empty; otherwise it
         * stays null.
         */
        private CheckedTextView checkBox;
        
        /**
         * Reports whether the tips check box is ticked. This needs show() to have run with
         * non-empty check tips, because checkBox is null until then.
         */
        public boolean getCheckStat(){
        	return checkBox.isChecked();
        }
        
        public Builder setCancelable(boolean b) {
            cancelable = b;
            return this;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * The int overloads here and below treat the argument as a string resource id and resolve
         * it at once with context.getText, so the id must exist in that context's resources.
         */
        public Builder setMessage(int message) {
            this.message = context.getText(message);
            return this;
        }
        
       /**
        * show() sets up and reveals the check box only when these tips pass TextUtils.isEmpty as
        * non-empty, so null or "" leaves it untouched.
        */
       public Builder setCheckMesssageTips(CharSequence message) {
            this.checkMessageTips = message;
            return this;
        }

        public Builder setCheckMesssageTips(int message) {
            this.checkMessageTips = context.getText(message);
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

        /**
         * Used as the body only when neither a message nor an adapter has been set.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = context
                    .getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = context
                    .getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(int neutralButtonText,
                DialogInterface.OnClickListener listener) {
            this.neutralButtonText = context
                    .getText(neutralButtonText);
            this.neutralListener = listener;
            return this;
        }

        public Builder setNeutralButton(String neutralButtonText,
                DialogInterface.OnClickListener listener) {
            this.neutralButtonText = neutralButtonText;
            this.neutralListener = listener;
            return this;
        }

        /**
         * The listener receives the clicked item's position as its "which" argument, and the
         * dialog dismisses itself after every item click.
         */
        public Builder setAdapter(ListAdapter adapter,
                DialogInterface.OnClickListener listener) {
            this.adapter = adapter;
            this.adapterListener = listener;
            return this;
        }

        /**
         * Inflates the layout with no parent, then fills it in a fixed order: title, the three
         * buttons, one body, then the check box. Only after that is the layout set as content,
         * made cancelable or not, and shown. The shown dialog is returned so the caller can
         * dismiss it later.
         */
        public ProtoalDialog show() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Declared final so the click listeners below can pass this same instance to the
            // caller's listeners.
            final ProtoalDialog dialog = new ProtoalDialog(context);
            // 设置内容
            View layout = inflater.inflate(
                    ResourceUtils.getLayout(context, "aipay_protocal_dialog"),
                    null);
            // 设置标题
            ((TextView) layout.findViewById(ResourceUtils.getId(context,
                    "tv_title"))).setText(title);
            // 设置确定按钮
            if (positiveButtonText != null) {
                Button positiveButton = (Button) layout
                        .findViewById(ResourceUtils.getId(context,
                                "b_positive_button"));
                positiveButton.setText(positiveButtonText);
                // A click does not close the dialog; the caller's listener must call dismiss()
                // itself, and a null listener leaves the button doing nothing.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveListener != null)
                            positiveListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                    }
                });
            } else {
                // A button with no text is set to GONE, so it takes no space in the layout; the
                // negative and neutral buttons follow the same rule.
                layout.findViewById(ResourceUtils.getId(context,
                        "b_positive_button"))
                        .setVisibility(View.GONE);
            }
            // 设置取消按钮
            if (negativeButtonText != null) {
                Button negativeButton = (Button) layout
                        .findViewById(ResourceUtils.getId(context,
                                "b_negative_button"));
                negativeButton.setText(negativeButtonText);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeListener != null)
                            negativeListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            } else {
                layout.findViewById(ResourceUtils.getId(context,
                        "b_negative_button"))
                        .setVisibility(View.GONE);
            }
            // 设置更多按钮
            if (neutralButtonText != null) {
                Button neutralButton = (Button) layout
                        .findViewById(ResourceUtils.getId(context,
                                "b_neutral_button"));
                neutralButton.setText(neutralButtonText);
                neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (neutralListener != null)
                            neutralListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEUTRAL);
                    }
                });
            } else {
                layout.findViewById(ResourceUtils.getId(context,
                        "b_neutral_button"))
                        .setVisibility(View.GONE);
            }
            // 设置文字内容
            if (message != null) {
                // A non-null message wins, so any adapter or custom view that was also set is
                // ignored.
                TextView messageView = ((TextView) layout
                        .findViewById(ResourceUtils.getId(context,
                                "tv_message")));
                messageView.setText(message);
                // Lets long text scroll inside the TextView instead of being cut off at its
                // bounds.
                messageView.setMovementMethod(ScrollingMovementMethod
                        .getInstance());
            }
            // 设置列表内容
            else if (adapter != null) {
                // Hides the message area so that only the list is shown.
                layout.findViewById(ResourceUtils.getId(context,
                        "ll_message"))
                        .setVisibility(View.GONE);
                ListView view = ((ListView) layout.findViewById(ResourceUtils
                        .getId(context, "lv_list")));
                view.setAdapter(adapter);
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int arg2, long arg3) {
                        // arg2 is the clicked position. The dialog is dismissed whether or not a
                        // listener is set.
                        if (adapterListener != null)
                            adapterListener.onClick(dialog, arg2);
                        dialog.dismiss();
                    }

                });
            }
            // 设置自定义view
            else if (contentView != null) {
                FrameLayout content = (FrameLayout) layout
                        .findViewById(ResourceUtils.getId(context,
                                "fl_content"));
                // Clears whatever the layout placed in fl_content so only the caller's view
                // remains; that view must not already have a parent, or addView throws.
                content.removeAllViews();
                content.addView(contentView);
            }
            
            //设置checkbox tips
            if(!TextUtils.isEmpty(checkMessageTips)){
            	// Stored in the Builder field so getCheckStat() can read it after show() returns.
            	checkBox = ((CheckedTextView) layout.findViewById(ResourceUtils.getId(context,"ctv_checkbox")));
            	checkBox.setText(checkMessageTips);
            	checkBox.setVisibility(View.VISIBLE);
            	// CheckedTextView does not flip its own checked state when clicked, so this
            	// listener toggles it on each tap.
            	checkBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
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
