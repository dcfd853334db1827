/*
 * Runs a payment-password setup screen where the password is typed twice. A TextWatcher on the
 * password field reacts to each six-character entry and moves a small state machine from first
 * entry to confirmation to done. It does this by posting the target state to a Handler, which then
 * updates the field, tip text, title, back icon and submit button. The submit button sends the
 * confirmed password through the SDK when leadRegFlag is 3, with a loading dialog that
 * dismissLoadingDialog closes. The title-bar back area and the system back key both step the state
 * backwards, and isPaySuccess blocks leaving from the first entry.
 */
package com.fentenix.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.view.TitleBarManageUI;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.ui.widget.PasswordEditText;
import com.fentenix.utils.DeviceInfo;
import com.fentenix.utils.HomeKeyMonitor;
import com.fentenix.utils.Logger;

import java.util.HashMap;

public class AccountSmallAmountPasswordActivity extends BaseActivity implements View.OnClickListener, HomeKeyMonitor.LifecycleCallback {
    final String TAG = AccountSmallAmountPasswordActivity.class.getSimpleName();

    private TitleBarManageUI titleBarManageUI;

    private RelativeLayout titleBarLayout;

    private TextView passwordTipView;

    ProgressDialog loadingDialog;

    private PasswordEditText passwordEditText;

    private Button submitButton;

    /**
     * These codes serve both as the state value and as the Handler message what, so postState and
     * the switch in handleMessage share them. The state field holds the last code applied by the
     * Handler, not the last one posted.
     */
    private final int STATE_INPUT = 0;

    private final int STATE_CONFIRM = 1;
    private final int STATE_DONE = 2;
    private final int STATE_SET = 3;

    private int state = STATE_INPUT;

    private String firstPassword;
    private String secondPassword;

    public static final int CODE_SET_PAY_PWD = 100;

    /**
     * These are result codes compared in showTipDialog. There, only RetCode_2020 and RetCode_2010
     * cause the pay flow to close and a payment error to be reported.
     */
    public final int RetCode_351 = 6411;
    public final int RetCode_352 = 6400;
    public final int RetCode_2020 = 2020;
    public final int RetCode_2010 = 2010;
    public final int RetCode_other = 99999;
    public final int RetCode_0 = 0;

    private boolean isPaySuccess; // 是否从支付成功进入设置的
    /**
     * Read from the intent, defaulting to 3 when absent. With 3 the back icon is hidden unless
     * isWindControl is set, submit calls setNewPassword, and backing out of the done state returns
     * to the first entry instead of leaving.
     */
    private int leadRegFlag;
    private boolean hasUserName = false; // 是否有用户名登陆; false 没有， true 有
    private boolean isWindControl; // 是否风控 true 风控， false 非风控

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "ipay_ui_small_password_layout"));

        if (TextUtils.isEmpty(FenteNix.mSDKMain.getUserName())) {
            hasUserName = false;
            Logger.debug(" ---userName: 空");
        } else {
            hasUserName = true;
            Logger.debug(" ---userName: " + FenteNix.mSDKMain.getUserName());
        }

        isPaySuccess = getIntent().getBooleanExtra("isPaySuccess", false);
        leadRegFlag = getIntent().getIntExtra("leadRegFlag", 3);
        isWindControl = getIntent().getBooleanExtra("isWindControl", false);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private TextView masterTitleView;

    private void initView() {
        View titleBarView = findViewById(ResourceUtils.getId(this,
                "fentenix_ui_title_bar"));
        masterTitleView = (TextView) findViewById(ResourceUtils.getId(this,
                "tv_left_title_master")); // title 按状态值显示
        titleBarManageUI = new TitleBarManageUI(this, titleBarView);
        titleBarManageUI.setMasterTitle(ResourceUtils.getString(this,
                "fentenix_ui_account_small_password_title_tv_master"));
        titleBarManageUI.setSubTitle(PayConfigHelper.getInstance()
                .getPayHub_title());
        titleBarManageUI.setRightImageView(-1, View.GONE);

        titleBarLayout = (RelativeLayout) titleBarView.findViewById(ResourceUtils
                .getId(this, "title_bar_layout_back"));
        titleBarLayout.setOnClickListener(this);

        // The back icon rule, repeated in the STATE_INPUT handler, is that isWindControl wins and
        // shows the icon. Otherwise leadRegFlag 3 hides it and any other value shows it.
        if ( isWindControl ) {
        	findViewById(ResourceUtils.getId(AccountSmallAmountPasswordActivity.this, "iv_left_button_back")).setVisibility(View.VISIBLE);
        } else if (leadRegFlag == 3) {
        	findViewById(ResourceUtils.getId(AccountSmallAmountPasswordActivity.this, "iv_left_button_back")).setVisibility(View.GONE);
        } else {
        	findViewById(ResourceUtils.getId(AccountSmallAmountPasswordActivity.this, "iv_left_button_back")).setVisibility(View.VISIBLE);
        }

        passwordTipView = (TextView) this.findViewById(ResourceUtils.getId(this,
                "tv_password_tip"));
        passwordTipView.setText("请设置示例支付密码，建议勿与银行卡取款密码相同");

        passwordEditText = (PasswordEditText) this.findViewById(ResourceUtils
                .getId(this, "passwordEditText"));
        passwordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only an exact length of 6 acts. For example, typing "12345" does nothing, and
                // the sixth key stores "123456" as firstPassword and posts the confirm state.
                if (state == STATE_INPUT) {
                    if (s.length() == 6) {

                        firstPassword = s.toString();
                        postState(STATE_CONFIRM);
                    }
                } else if (state == STATE_CONFIRM) {
                    if (s.length() == 6) {
                        secondPassword = s.toString();

                        // 比较两次输入的密码
                        compairPasswords();

                    }
                } else if (state == STATE_DONE) {
                    // In the done state any edit shows the back icon. Deleting one character
                    // (length 5) drops back to confirm, whose handler clears the field and
                    // secondPassword, so the repeat must be typed again while firstPassword is
                    // kept.
                    findViewById(ResourceUtils.getId(AccountSmallAmountPasswordActivity.this, "iv_left_button_back")).setVisibility(View.VISIBLE);
                    if (s.length() < 6) {

                        postState(STATE_CONFIRM);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        submitButton = (Button) this.findViewById(ResourceUtils.getId(this,
                "btn_submit"));
        // The button stays hidden during the first entry, is shown disabled during confirmation,
        // and is enabled only in the done state.
        submitButton.setVisibility(View.GONE);
        
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                closedSoftKeyBoard();
                loadingDialog = IPayLoadingDialog.show(
                        AccountSmallAmountPasswordActivity.this, "", "请稍候...");

                // A null text becomes an empty string, so setNewPassword never receives null.
                String pwd = passwordEditText.getText() == null ? "" : passwordEditText.getText().toString();
                
                // Only flag 3 sends the password; the outcome is handled by a
                // SetAccountInfoCallback that is given this activity.
                if ( leadRegFlag == 3 ) {
                    FenteNix.mSDKMain.setNewPassword(pwd , new SetAccountInfoCallback(AccountSmallAmountPasswordActivity.this));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getId(AccountSmallAmountPasswordActivity.this,
                "title_bar_layout_back")) {

            // This mirrors onBackPressed. After a successful payment, leaving from the first entry
            // is refused with a toast. Otherwise confirm returns to the first entry, done returns
            // to it for flag 3, and any other case finishes the activity.
            if (isPaySuccess && state == STATE_INPUT) {
                Toast.makeText(this, "为了您的账户安全，请设置支付密码", Toast.LENGTH_LONG)
                        .show();
            } else {
                if ( state == STATE_INPUT ) {
					finish();
				} else if ( state == STATE_CONFIRM ) {
                    postState(STATE_INPUT);
				} else if ( state == STATE_DONE ) {
					if ( leadRegFlag == 3 ) {
					    postState(STATE_INPUT);
					} else {
                        finish();
					}
				} else {
					finish();
				}
            }
        }
    }

    @Override
    public void onBackPressed() {

        // The transitions match the title-bar handler, except that leaving from the done state or
        // an unknown state goes through super.onBackPressed instead of finish.
        if (isPaySuccess && state == STATE_INPUT) { //初始界面不能退出
            Toast.makeText(this, "为了您的账户安全，请设置支付密码",
                    Toast.LENGTH_LONG).show();
        } else {
            if ( state == STATE_INPUT ) {
                finish();
            } else if ( state == STATE_CONFIRM ) {
                postState(STATE_INPUT);
            } else if ( state == STATE_DONE ) {
                if ( leadRegFlag == 3 ) {
                    postState(STATE_INPUT);
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
		}
    }

    @Override
    public void onHomePressed() {
    }

    private void compairPasswords() {

        // Empty strings fail even when both are equal. For example, "123456" followed by "654321"
        // shows the mismatch toast and posts STATE_INPUT, which clears both passwords and the
        // field.
        if (!"".equals(firstPassword) && !"".equals(secondPassword)
                && firstPassword.equals(secondPassword)) {

            postState(STATE_DONE);

        } else { // 第二次输入密码不一致
            showToastAtCenter("两次密码输入不一致，请重新输入");
            postState(STATE_INPUT);
        }

    }

    // 关闭加载框
    void dismissLoadingDialog() {
        // dismiss and cancel run only while the dialog is showing. The field is then set to null,
        // so a second call does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    // 显示提示对话框；2020、2010 时关闭支付页并回调支付结果
    void showTipDialog(String title, final String message, final int retCode) {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(title);
        View tipLayout = LayoutInflater.from(this)
                .inflate(ResourceUtils.getLayoutId(this, "ipay_ui_common_tip_layout"), null);
        TextView tipView = (TextView) tipLayout.findViewById(ResourceUtils.getId(this, "tv_tip"));
        ((ImageView) tipLayout.findViewById(ResourceUtils.getId(this, "image_tip"))).setVisibility(View.GONE);
        tipView.setText(message);
        builder.setContentView(tipLayout);
        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For 2020 or 2010 this closes the pay screens through finishFullPyaHub and
                // reports PAY_ERROR with the dialog message to the global pay result callback.
                // Every code, these included, then dismisses the dialog.
                if (retCode == RetCode_2020 || retCode == RetCode_2010) {
                    new HashMap<String, String>().put("msg", String.valueOf(retCode));
                    finishFullPyaHub();
                    FenteNix.mPayResultCallback.onPayResult(FenteNix.PAY_ERROR, "", message);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The state change is posted rather than applied directly, so it runs on a later Handler turn
     * after the current watcher or click callback has returned. The Handler is bound to the looper
     * of the thread that builds the activity.
     */
    private void postState(int _state) {
        Message msg = new Message();
        msg.what = _state;
        handler.sendMessage(msg);
    }

    /**
     * Each case assigns state before calling setText(""), because clearing the field re-enters the
     * TextWatcher. In confirm, for example, that re-entry sees state confirm with length 0 and is
     * ignored. If the order were reversed, the old state would handle the empty text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case STATE_INPUT:
                    state = STATE_INPUT;
                    passwordEditText.setText("");
                    passwordTipView.setText("请设置示例支付密码，建议勿与银行卡取款密码相同");

                    submitButton.setVisibility(View.GONE);
                    firstPassword = "";
                    secondPassword = "";
                    masterTitleView.setText("设置密码");
                    if ( isWindControl ) {
                        findViewById(ResourceUtils.getId(AccountSmallAmountPasswordActivity.this, "iv_left_button_back")).setVisibility(View.VISIBLE);
                    } else if ( leadRegFlag == 3 ) {
                        findViewById(ResourceUtils.getId(AccountSmallAmountPasswordActivity.this, "iv_left_button_back")).setVisibility(View.GONE);
                    } else {
                        findViewById(ResourceUtils.getId(AccountSmallAmountPasswordActivity.this, "iv_left_button_back")).setVisibility(View.VISIBLE);
                    }
                    break;
                case STATE_CONFIRM:
                    // The soft keyboard is closed only when the landscape mark is 0. firstPassword
                    // survives this step, while secondPassword is reset.
                    if (DeviceInfo.getLandscapeMark(AccountSmallAmountPasswordActivity.this) == 0)
                        closedSoftKeyBoard();
                    state = STATE_CONFIRM;
                    submitButton.setVisibility(View.VISIBLE);
                    submitButton.setEnabled(false);
                    passwordEditText.setText("");
                    passwordTipView.setText("请再次输入密码");

                    secondPassword = "";
                    masterTitleView.setText("确认密码");
                    findViewById(ResourceUtils.getId(AccountSmallAmountPasswordActivity.this,
                    		"iv_left_button_back")).setVisibility(View.VISIBLE);
                    break;
                case STATE_DONE:
                    if (DeviceInfo.getLandscapeMark(AccountSmallAmountPasswordActivity.this) == 0)
                        closedSoftKeyBoard();
                    state = STATE_DONE;
                    masterTitleView.setText("确认密码");
                    submitButton.setVisibility(View.VISIBLE);
                    submitButton.setEnabled(true);

                    break;
                // This case does not assign state, so onBackPressed acts on whatever state is
                // current. From done with flag 3 it posts STATE_INPUT; otherwise it leaves through
                // super.onBackPressed.
                case STATE_SET:
                    masterTitleView.setText("确认密码");
                    Toast.makeText(AccountSmallAmountPasswordActivity.this,
                            "恭喜，密码设置成功", Toast.LENGTH_LONG).show();
                    closedSoftKeyBoard();
                    onBackPressed();
                    break;
            }
        }
    };
}
