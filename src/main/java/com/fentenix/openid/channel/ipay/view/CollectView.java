/*
 * Builds an input panel by inflating "ipay_openid_common_input_layout" into itself. It fills the
 * title, the input hint and an optional tip from an AuthState, and attaches the caller's
 * TextWatcher to the edit field. The clear icon starts invisible and the verify button starts
 * gone. The clear icon's own listener empties the field and hides the icon again, and nothing here
 * makes it visible. The getters hand the input, clear icon and verify button to the owner, which
 * drives them from the watcher.
 */
package com.fentenix.openid.channel.ipay.view;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.openid.channel.ipay.auth.AuthState;
import com.fentenix.ui.resource.ResourceUtils;

public class CollectView extends LinearLayout{

    private static final String TAG = CollectView.class.getSimpleName();
    private TextView titleView;
    private TextView tipView;
    private EditText editText;
    private ImageView imageViewClear;
    private Button verifyButton;
    private LinearLayout tipLayout;

    private Context context;

    public CollectView(Context context) {
        // This constructor inflates nothing, so every view field stays null and the getters return
        // null.
        super(context);
    }

    public CollectView(Context context, AuthState authState, TextWatcher textWatcher) {
        super(context);
        this.context = context;
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Passing this as the root attaches the inflated children to this view. That is why the
        // findViewById calls below can find them.
        LayoutInflater.from(this.getContext()).inflate(ResourceUtils.getLayoutId(context, "ipay_openid_common_input_layout"), this);
        editText = (EditText)findViewById(ResourceUtils.getId(this.context, "cardNumberEditText"));
        titleView = (TextView)findViewById(ResourceUtils.getId(this.context, "tv_master_title"));
        // The title text comes from getTitle() and the input hint from getHint().
        titleView.setText(authState.getTitle());
        editText.setHint(authState.getHint());
        imageViewClear = (ImageView)findViewById(ResourceUtils.getId(this.context, "clear"));
        // INVISIBLE keeps the icon's space in the layout, while GONE on the verify button removes
        // it.
        imageViewClear.setVisibility(View.INVISIBLE);
        verifyButton = (Button)findViewById(ResourceUtils.getId(this.context, "button_verify_code"));
        verifyButton.setVisibility(View.GONE);
        tipLayout = (LinearLayout) findViewById(ResourceUtils.getId(this.context, "tip_layout"));
        // tipView is looked up only when isTipShown() is true; otherwise it stays null.
        if (authState.isTipShown()) {
            tipLayout.setVisibility(LinearLayout.VISIBLE);
            tipView = (TextView)findViewById(ResourceUtils.getId(this.context, "tv_tip_value"));
            // The tip is set as hint text, so it shows in hint styling and only while the tip view
            // has no text of its own.
            tipView.setHint(authState.getTip());
        }else {
            tipLayout.setVisibility(View.GONE);
        }

        imageViewClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the TextWatcher added below, so the owner sees the
                // empty input.
                editText.setText("");
                imageViewClear.setVisibility(View.INVISIBLE);
            }
        });
        editText.addTextChangedListener(textWatcher);
    }

    public ImageView getImageViewClear() {
        return imageViewClear;
    }

    public EditText getEditTextInput() {
        return editText;
    }

    public Button getVerifyButton() {
        return verifyButton;
    }
}
