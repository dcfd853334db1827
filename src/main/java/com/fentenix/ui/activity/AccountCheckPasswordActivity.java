/*
 * Screen that asks for the pay password and verifies it with the server before opening a follow-up
 * screen. Typing the sixth character starts the check at once, behind a loading dialog.
 * PaypwdCheckCallback closes that dialog. When RetCode is 0, it passes the entered password as
 * OLD_PAY_PWD to the screen chosen by the MODIFY_KEY extra and finishes. On any other result it
 * shows a tip dialog whose confirm button acts on the return code. Request errors go to
 * ErrorWrapper.
 */
package com.fentenix.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.net.ResponseCallback;
import com.fentenix.interfaces.Cryptor.AesKeyCryptor;
import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.interfaces.network.protocol.response.PaypwdCheckResp;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.view.TitleBarManageUI;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.ui.widget.PasswordEditText;
import com.fentenix.utils.DeviceInfo;
import com.fentenix.utils.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountCheckPasswordActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra read after a successful check: MODIFY_VALUES opens
	 * AccountSmallAmountValueActivty, while any other value, or none, opens
	 * AccountModifyPasswordActivity.
	 */
	public final static String MODIFY_KEY = "MODIFY_KEY";
	public final static String MODIFY_VALUES = "MODIFY_VALUES";
	public final static String MODIFY_PASSWORD = "MODIFY_PASSWORD";

	/**
	 * Extra key under which the entered password, as typed and before encodePwd, is passed to the
	 * next screen.
	 */
	public final static String OLD_PAY_PWD = "OLD_PAY_PWD";

	private final String className = AccountCheckPasswordActivity.class.getSimpleName();

	private TitleBarManageUI titleBar;

	private TextView tipView;
	private PasswordEditText passwordView;
	private Button submitButton;
	private RelativeLayout titleBackLayout;

	/**
	 * Last password sent for checking, kept so it can be forwarded after success.
	 */
	private String payPassword;

	/**
	 * Codes compared with the response header: 0 is success. 2020 and 2010 end the payment flow.
	 * 6411 and 99999 reopen the keyboard after the tip dialog.
	 */
	public final int RetCode_351 = 6411;
	public final int RetCode_352 = 6400;
	public final int RetCode_2020 = 2020;
	public final int RetCode_2010 = 2010;
	public final int RetCode_other = 99999;
	public final int RetCode_0 = 0;

	private IPayLoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtils.getLayoutId(this, "ipay_ui_modify_password_layout"));

		View title = findViewById(ResourceUtils.getId(this, "fentenix_ui_title_bar"));
		titleBar = new TitleBarManageUI(this, title);

		titleBar.setMasterTitle("密码安全校验");
		titleBar.setSubTitle(PayConfigHelper.getInstance().getPayHub_title());
		titleBar.setRightImageView(-1, View.GONE);

		titleBackLayout = (RelativeLayout) title
				.findViewById(ResourceUtils.getId(this, "title_bar_layout_back"));
		titleBackLayout.setOnClickListener(this);

		tipView = (TextView) this.findViewById(ResourceUtils.getId(this, "tv_tip"));
		passwordView = (PasswordEditText) this.findViewById(ResourceUtils.getId(this, "passwordEditText"));
		TextView textView = (TextView) this.findViewById(ResourceUtils.getId(this, "tv_left_title_master"));
		textView.setText("验证支付密码");

		// Opening the keyboard on click is needed when the field is made unfocusable below.
		passwordView.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                showSoftKeyBoard(passwordView);
            }
        });

		// prevent soft keyboard from display automatically.
		if (DeviceInfo.getLandscapeMark(this) == 0) {
			passwordView.setFocusable(false);
		}

		// 监听输入事件
		passwordView.addTextChangedListener(new TextWatcher() {
            @Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on each change that leaves exactly 6 characters, such as typing the sixth
                // one. A new loading dialog replaces the field each time.
                if (s.length() == 6) {
                    loadingDialog = new IPayLoadingDialog(AccountCheckPasswordActivity.this);
                    loadingDialog.setMessage("正在校验支付密码...");
                    loadingDialog.show();
                    payPassword = s.toString();
                    // The password is encoded with AesKeyCryptor.encodePwd before it is sent; the
                    // result arrives in PaypwdCheckCallback.
                    FenteNix.mSDKMain.paypwdCheck(AesKeyCryptor.encodePwd(payPassword), new PaypwdCheckCallback());
                }
            }

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		submitButton = (Button) this.findViewById(ResourceUtils.getId(this, "btn_submit"));
		// Starts empty, so a check fires only after the user has typed six characters.
		passwordView.setText("");
		tipView.setText("请输入支付密码以验证身份");
		// The button is hidden because submission happens automatically in onTextChanged.
		submitButton.setVisibility(View.GONE);
	}

	/**
	 * Handles the paypwdCheck response for this activity; onPostExeute, onError and dismissPD each
	 * close the loading dialog first if it is showing.
	 */
	final class PaypwdCheckCallback implements ResponseCallback {
        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExeute(JSONObject response) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog.cancel();
                loadingDialog = null;
            }

            Logger.debug(response.toString());
            PaypwdCheckResp resp = PaypwdCheckResp.decodeJson(
                    PaypwdCheckResp.class, response);

            // A response that fails to decode counts as failure, with retCode -1.
            if (resp != null && resp.getmHeader().RetCode == RetCode_0) {
                Intent mIntent = null;
                if ((MODIFY_VALUES).equals(getIntent().getStringExtra(MODIFY_KEY))) {
                    mIntent = new Intent(AccountCheckPasswordActivity.this,
                            AccountSmallAmountValueActivty.class);
                } else {
                    mIntent = new Intent(AccountCheckPasswordActivity.this,
                            AccountModifyPasswordActivity.class);
                }
                mIntent.putExtra(OLD_PAY_PWD, payPassword);
                startActivity(mIntent);
                // Finishing removes this screen, so Back from the next screen does not return to
                // password entry.
                AccountCheckPasswordActivity.this.finish();
            } else {
                final int retCode = resp != null ? resp.getmHeader().RetCode : -1;

                // Falls back to the pay_network_unconnent string when there is no response or its
                // ErrMsg is empty.
                final String msg = resp != null && !TextUtils.isEmpty(resp.getmHeader().ErrMsg)
                        ? resp.getmHeader().ErrMsg
                        : ResourceUtils.getString(AccountCheckPasswordActivity.this, "pay_network_unconnent");

				Logger.error(msg);

                final CommonDialog.Builder builder = new CommonDialog.Builder(AccountCheckPasswordActivity.this);

                builder.setTitle("提  示");

				// Clearing the field lets the user retry; the field then holds 0 characters, so no
				// new check fires.
				passwordView.setText("");

                View layout = LayoutInflater.from(AccountCheckPasswordActivity.this).inflate(
                        ResourceUtils.getLayoutId(AccountCheckPasswordActivity.this, "ipay_ui_common_tip_layout"), null);
                TextView tv = (TextView) layout
                        .findViewById(ResourceUtils.getId(AccountCheckPasswordActivity.this, "tv_tip"));
                ImageView img = (ImageView) layout.findViewById(ResourceUtils
                        .getId(AccountCheckPasswordActivity.this, "image_tip"));
                img.setVisibility(View.GONE);
                tv.setText(msg);

                builder.setContentView(layout);
                builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 2020 or 2010 closes the pay hub, reports PAY_ERROR with the message to
                        // the result callback, then sets that callback to null. 6411 and 99999
                        // reopen the keyboard. Any other code just closes the dialog.
                        if (retCode == RetCode_2020 || retCode == RetCode_2010) {
                            finishFullPyaHub();
                            FenteNix.mPayResultCallback.onPayResult(
                                    FenteNix.PAY_ERROR, "", msg);
                            FenteNix.mPayResultCallback = null;
                        } else if (retCode == RetCode_351) {
                            showSoftKeyBoard(passwordView);
                        } else if (retCode == RetCode_other) {
                            showSoftKeyBoard(passwordView);
						}
                        dialog.dismiss();
                    }
                });
                builder.show();

                HashMap<String, String> event = new HashMap<String, String>();
                event.put("msg", "" + retCode);
            }
        }

        @Override
        public void onError(JSONObject jsonObject) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog.cancel();
                loadingDialog = null;
            }
            // If ErrMsg is missing, getString throws before getInt runs, so retCode stays -1 and
            // the message falls back below.
            String errMsg = "";
            int retCode = -1;
            try {
                errMsg = jsonObject.getString("ErrMsg");
                retCode = jsonObject.getInt(ABSHeader.Ret_Code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(errMsg))
                errMsg = ResourceUtils
                        .getString(AccountCheckPasswordActivity.this, "pay_network_unconnent");

            HashMap<String, String> event = new HashMap<String, String>();
            event.put("msg", "" + retCode);

            // Showing the error and reacting to the code are left to ErrorWrapper.
            ErrorWrapper.init(AccountCheckPasswordActivity.this).onWrapper(
                    retCode, errMsg);
        }

        @Override
        public void dismissPD() {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog.cancel();
                loadingDialog = null;
            }
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

    @Override
    public void onClick(View v) {
        // The keyboard is closed before the screen finishes, so it does not stay open over the
        // previous screen.
        if (v.getId() == ResourceUtils.getId(this, "title_bar_layout_back")) {
            closedSoftKeyBoard();
            AccountCheckPasswordActivity.this.finish();
        }
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Home presses are ignored on this screen.
	 */
	@Override
	public void onHomePressed() {
	}
}
