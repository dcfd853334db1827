/*
 * Builds one form from a single layout and decides once, in the constructor, from entity.isLogin()
 * whether its two rows, submit button and link serve login or registration. Each action first
 * writes the typed values into public fields of the AccountManager singleton and then calls it;
 * the outcome comes back in a callback. A failure leaves the form as it is. A success either posts
 * to OpenIdSession and closes the screens, or starts RegSetPwdActivity. The resend countdown is
 * the one piece of state that sendSmsCode and verifySmsCode share.
 */
package com.fentenix.openid.channel.ipay;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.LoginEntity;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.openid.channel.ipay.account.AccountManager;
import com.fentenix.openid.channel.ipay.auth.AuthState;
import com.fentenix.openid.channel.ipay.ui.RegSetPwdActivity;
import com.fentenix.openid.channel.ipay.ui.RegistActivity;
import com.fentenix.openid.channel.ipay.view.CollectView;
import com.fentenix.openid.channel.ipay.view.TitleBarManageOpenID;
import com.fentenix.ui.resource.ResourceUtils;

import java.util.List;

/**
 * The account form that RegistActivity and LoginActivity show, by LoginEntity.isLogin():
 * <ul>
 * <li>register: phone number and the SMS code the server sends to it (/c/regcode, checked with
 * /c/ckregcode), then RegSetPwdActivity (request 100) sets the password;</li>
 * <li>login: name and password (/c/login), or a saved account with its DC (/c/rlogin).</li>
 * </ul>
 * A login posts arg1 1000, arg2 0 and the answer to OpenIdSession's handler and closes the account
 * screens; a wrong name, password or code leaves the form open with the server's message shown.
 */
public class LoginFormView extends LinearLayout {

    private final Activity activity;
    private final LoginEntity entity;
    /** login: the account name; register: the phone number. */
    private CollectView nameRow;
    /** login: the password; register: the SMS code. */
    private CollectView secretRow;
    /**
     * The running resend countdown. It is kept so that a new code request, or a code that passes
     * the check, cancels the old timer first; two live timers would both write the button's text.
     */
    private CountDownTimer countDown;

    /**
     * portrait only affects the side padding. The handlers set here depend on entity and are never
     * replaced afterwards.
     */
    public LoginFormView(Activity activity, boolean portrait, LoginEntity entity) {
        super(activity);
        this.activity = activity;
        this.entity = entity;
        setOrientation(VERTICAL);
        LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "ipay_openid_login_form"), this);
        if (!portrait) {
            // 横版: the form keeps to the middle of the wide screen
            int side = getResources().getDisplayMetrics().widthPixels / 5;
            // For example, a screen 1920 pixels wide gives 384 pixels of padding on each side,
            // which leaves 1152 pixels for the form.
            findViewById(id("ll_openid_form")).setPadding(side, 0, side, 0);
        }

        TitleBarManageOpenID titleBar = new TitleBarManageOpenID(activity, this);
        titleBar.setMasterTitle(ResourceUtils.getStringId(activity,
                entity.isLogin() ? "ipay_openid_login_title" : "ipay_openid_regist_title"));
        // The back arrow goes through the activity's onBackPressed, so the host activity's own
        // rules decide whether the screen may close.
        findViewById(id("title_bar_layout_back")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginFormView.this.activity.onBackPressed();
            }
        });

        LinearLayout rows = (LinearLayout) findViewById(id("ll_openid_rows"));
        nameRow = row(entity.isLogin() ? "ipay_openid_name" : "ipay_openid_phone",
                entity.isLogin() ? "ipay_openid_name_hint" : "ipay_openid_phone_hint");
        secretRow = row(entity.isLogin() ? "ipay_openid_password" : "ipay_openid_sms_code",
                entity.isLogin() ? "ipay_openid_password_hint" : "ipay_openid_sms_code_hint");
        rows.addView(nameRow);
        rows.addView(secretRow);

        Button submit = (Button) findViewById(id("btn_openid_submit"));
        TextView gotoOther = (TextView) findViewById(id("tv_goto_regist"));
        if (entity.isLogin()) {
            // Only in login mode does the second row hide what is typed. In register mode it takes
            // digits for the SMS code.
            secretRow.getEditTextInput().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            submit.setText(ResourceUtils.getStringId(activity, "ipay_openid_login"));
            submit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    login(1, text(nameRow), text(secretRow), false);
                }
            });
            showSavedAccounts();
            gotoOther.setText(ResourceUtils.getStringId(activity, "ipay_openid_goto_regist"));
            // The link to register is shown only when entity.isShowReg() is set. Its click is
            // handled by LoginActivity, not by this view.
            gotoOther.setVisibility(entity.isShowReg() ? View.VISIBLE : View.GONE);
        } else {
            nameRow.getEditTextInput().setInputType(InputType.TYPE_CLASS_PHONE);
            // Pre-fills the phone row with the entity's user name, if one was given.
            nameRow.getEditTextInput().setText(entity.getUserName());
            secretRow.getEditTextInput().setInputType(InputType.TYPE_CLASS_NUMBER);
            final Button sendCode = nameRow.getVerifyButton();
            sendCode.setVisibility(View.VISIBLE);
            sendCode.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSmsCode(sendCode);
                }
            });
            submit.setText(ResourceUtils.getStringId(activity, "ipay_openid_next"));
            submit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifySmsCode();
                }
            });
            gotoOther.setText(ResourceUtils.getStringId(activity, "ipay_openid_goto_login"));
        }
    }

    /** Posts that the user left the form without an account. */
    public void cancel() {
        // arg1 says which form was left (1000 login, 2000 register), arg2 2 marks a cancel, and no
        // answer is passed. LoginActivity calls this from onBackPressed before it closes.
        OpenIdSession.getInstance().post(entity.isLogin() ? 1000 : 2000, 2, null);
    }

    private int id(String name) {
        return ResourceUtils.getId(activity, name);
    }

    /**
     * Trimming means a field holding only spaces is sent as an empty string.
     */
    private static String text(CollectView row) {
        return row.getEditTextInput().getText().toString().trim();
    }

    /**
     * The one-element array lets the anonymous watcher reach the CollectView, which is only
     * assigned after the watcher has been built. The null check covers text events that fire while
     * the CollectView constructor is still running.
     */
    private CollectView row(String title, String hint) {
        AuthState state = new AuthState();
        state.setTitle(ResourceUtils.getString(activity, title));
        state.setHint(ResourceUtils.getString(activity, hint));
        final CollectView[] row = new CollectView[1];
        row[0] = new CollectView(activity, state, new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (row[0] != null && row[0].getImageViewClear() != null) {
                    // INVISIBLE rather than GONE keeps the clear icon's space, so the row does not
                    // shift while the user types.
                    row[0].getImageViewClear().setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
        row[0].setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row[0];
    }

    /** One row per saved account that still holds its DC; a tap logs in with it. */
    private void showSavedAccounts() {
        LinearLayout list = (LinearLayout) findViewById(id("ll_openid_saved_accounts"));
        List<?> accounts = AccountCacheHelper.getInstance().getAcccountList(activity);
        for (Object it : accounts) {
            final String name = ((AccountBean) it).getLoginName();
            // Accounts without a name or without a saved voucher get no row, so they cannot be
            // tapped.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(((AccountBean) it).getVoucher())) {
                continue;
            }
            TextView item = (TextView) LayoutInflater.from(activity).inflate(
                    ResourceUtils.getLayoutId(activity, "ipay_openid_saved_account_item"), list, false);
            item.setText(name);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The DC is looked up when the row is tapped, not when it was built. A DC
                    // saved in the meantime is therefore the one that gets sent.
                    login(2, name, AccountCacheHelper.getInstance().getUserDcByUserName(activity, name), true);
                }
            });
            list.addView(item);
        }
        // The saved-accounts title shows only when at least one row ended up in the list.
        findViewById(id("tv_openid_saved_title")).setVisibility(list.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /** requestType 1 with the password, 2 with the saved DC (sent as a re-login, /c/rlogin). */
    private void login(int requestType, String name, String secret, boolean relogin) {
        // The request travels in the singleton's fields, so they must be set before manager.login.
        // A type-2 request sets only userDc and leaves password holding whatever it held before.
        AccountManager manager = AccountManager.getInstance();
        manager.requestType = requestType;
        manager.userName = name;
        if (requestType == 2) {
            manager.userDc = secret;
        } else {
            manager.password = secret;
        }
        manager.login(activity, new AccountManager.ResultCallback() {
            @Override
            public void onResult(int resultCode, String userName, String userDC, String token, Response resp) {
                // On failure nothing else happens here, and the form stays open for another try.
                if (resultCode != 0) {
                    return; // AccountManager showed the server's message
                }
                // the DC now saved for the account in use (a re-login may bring a new one), so
                // that clearUserDC drops it
                AccountManager.getInstance().userDc =
                        AccountCacheHelper.getInstance().getUserDcByUserName(activity, userName);
                // The success is posted before the screens finish, so the session handler receives
                // it even as the activities close.
                OpenIdSession.getInstance().post(1000, 0, resp);
                // Closes the register screen if it is still open underneath, so both account
                // screens go away together.
                if (RegistActivity.instance != null) {
                    RegistActivity.instance.finish();
                }
                activity.finish();
            }
        }, relogin);
    }

    private void sendSmsCode(final Button sendCode) {
        // The phone number reaches sendSmsCode through the shared userName field.
        AccountManager.getInstance().userName = text(nameRow);
        AccountManager.getInstance().sendSmsCode(activity, new AccountManager.MessageCallback() {
            @Override
            public void onResult(int resultCode, String msg) {
                if (resultCode != 0) {
                    toast(msg);
                    return;
                }
                // On success msg carries the wait in seconds. A value that cannot be parsed,
                // including null, makes Integer.parseInt throw and keeps the default of 60.
                int wait = 60;
                try {
                    wait = Integer.parseInt(msg);
                } catch (NumberFormatException e) {
                    // no wait given
                }
                // The button stays disabled until the countdown finishes, which blocks a second
                // request during the wait.
                sendCode.setEnabled(false);
                if (countDown != null) {
                    countDown.cancel();
                }
                // Multiplying by 1000L keeps the product in a long, so a large wait from the
                // server cannot overflow an int.
                countDown = new CountDownTimer(wait * 1000L, 1000) {
                    @Override
                    public void onTick(long left) {
                        // For example, with a wait of 90 the first tick shows about "90s" or
                        // "89s". It then counts down once per second until onFinish restores the
                        // button.
                        sendCode.setText((left / 1000) + "s");
                    }

                    @Override
                    public void onFinish() {
                        sendCode.setEnabled(true);
                        sendCode.setText(ResourceUtils.getStringId(activity, "ipay_openid_get_code"));
                    }
                }.start();
            }
        });
    }

    private void verifySmsCode() {
        // phone and code are captured here, so the intent carries exactly the values that were
        // checked, even if the fields are edited while the request runs.
        final String phone = text(nameRow);
        final String code = text(secretRow);
        AccountManager.getInstance().userName = phone;
        AccountManager.getInstance().smsCode = code;
        AccountManager.getInstance().verifySmsCode(activity, new AccountManager.MessageCallback() {
            @Override
            public void onResult(int resultCode, String msg) {
                if (resultCode != 0) {
                    toast(msg);
                    return;
                }
                // Once the code has passed, the resend countdown is stopped.
                if (countDown != null) {
                    countDown.cancel();
                }
                Intent intent = new Intent(activity, RegSetPwdActivity.class);
                intent.putExtra("REQUEST_STRING_USERNAME", phone);
                intent.putExtra("REQUEST_STRING_SMSCODE", code);
                intent.putExtra("REQUEST_STRING_ISPHONE_OCCUPID", entity.isPhoneOccupied());
                // Request 100. RegSetPwdActivity answers with RESULT_OK after registering or
                // RESULT_CANCELED on back, and the host activity receives that result.
                activity.startActivityForResult(intent, 100);
            }
        });
    }

    private void toast(String msg) {
        // Server and error messages appear in the middle of the screen.
        Toast t = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }
}
