/*
 * Runs a two-step entry of a six-character pay password and submits it to the SDK, either as a new
 * password or as a change that also sends an old password taken from the launching intent. The
 * mode and a risk-control flag come from the intent. A Handler created with the activity switches
 * the screen between first entry and confirmation, and MODIFY_STATE records which one is active. A
 * text watcher stores each entry and posts state messages. Submitting shows a loading dialog;
 * SetPasswordCallback dismisses it, updates account and cashier caches on success, and then either
 * closes the screen or shows an error dialog.
 */
package com.fentenix.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.net.ResponseCallback;
import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.network.protocol.response.SetAccountInfoResp;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.view.TitleBarManageUI;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.ui.widget.PasswordEditText;
import com.fentenix.utils.DeviceInfo;
import com.fentenix.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountModifyPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = AccountModifyPasswordActivity.class
			.getSimpleName();

	/** 传入模式参数的键 */
	public static final String PASSWORD_KEY = "MODIFY_KEY";

	/** 修改支付密码 */
	public static final String MODIFY_PASSWORD = "MODIFY_PASSWORD";

	/** 设置支付密码 */
	public static final String SET_PASSWORD = "SET_PASSWORD";

	/** 是否因风控要求设置密码的参数键 */
	public static final String KEY_RiskControl = "KEY_RiskControl";

	/**
	 * Read from the KEY_RiskControl extra in onCreate; when true, the first-entry tip gets an
	 * extra paragraph about the monthly payment limit.
	 */
	private boolean isRiskControl = false;

	/** 标题栏 */
	private TitleBarManageUI titleBar;
	private RelativeLayout backLayout;
	private TextView tipText;

	/** 设置密码状态 */
	public final int MODIFY_STATE_NEW_PASSWORD_1 = 1;
	/**
	 * These state values are also Handler message codes, so they must stay distinct from the MSG_
	 * constants below (1000, 2000, 3000, 100), because a single switch dispatches all of them.
	 */
	public final int MODIFY_STATE_NEW_PASSWORD_2 = 2;

	/**
	 * These fields must stay final with constant initialisers: that makes them constant variables,
	 * which the case labels in uiHandler and showErrorDialog require to compile.
	 */
	private final int MSG_SUBMIT_DISABLE = 1000;
	private final int MSG_SUBMIT_ENABLE = 2000;

	private final int MSG_SAVE_SUCCESS = 3000;

	private final int MSG_CLEAR_INPUT = 100;

	/**
	 * 修改密码状态 1--输入新密码 2--输入第二次密码
	 */
	public int MODIFY_STATE = 0;

	/** 提交按钮 */
	private Button submitButton;

	/** 密码输入框 */
	private PasswordEditText passwordEdit;

	// 用户资料修改错误码
	public final int RetCode_351 = 6411;
	public final int RetCode_352 = 6400;
	/**
	 * In showErrorDialog, codes 2020 and 2010 make the confirm button end the whole pay flow;
	 * 6411, 6400 and any other code only dismiss the dialog.
	 */
	public final int RetCode_2020 = 2020;
	public final int RetCode_2010 = 2010;
	public final int RetCode_other = 99999;
	public final int RetCode_0 = 0;

	/**
	 * 保存输入的第一次密码
	 */
	private String firstPassword;

	/**
	 * 保存输入的第二次密码
	 */
	private String secondPassword;

	/**
	 * A new dialog is created on each submit click. Whichever callback method dismisses it first
	 * sets this field to null, and the null and isShowing checks let the other methods run later
	 * without failing.
	 */
	private IPayLoadingDialog loadingDialog;

	/** 传入参数:SET_PASSWORD 为设置支付密码，其他为修改支付密码 */
	private String modifyMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are looked up before the intent extras are applied, because set-password mode
		// rewrites the title. The first-state message is posted last, so the handler finds
		// passwordEdit, tipText and submitButton already assigned.
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayout(this,
				"ipay_ui_modify_password_layout"));
		
		// 初始化头部标题栏
		final View titleBarView = findViewById(ResourceUtils.getId(this, "fentenix_ui_title_bar"));
		titleBar = new TitleBarManageUI(this, titleBarView);
		titleBar.setMasterTitle("修改支付密码");
		titleBar.setSubTitle(PayConfigHelper.getInstance().getPayHub_title());
		titleBar.setRightImageView(-1, View.GONE);
		backLayout = (RelativeLayout)titleBarView.findViewById(ResourceUtils.getId(this, "title_bar_layout_back"));
		backLayout.setOnClickListener(this);
		
		tipText = (TextView) findViewById(ResourceUtils.getId(this, "tv_tip"));
		passwordEdit = (PasswordEditText) findViewById(ResourceUtils
				.getId(this, "passwordEditText"));

		Intent intent = getIntent();
		// 传入参数:SET_PASSWORD 为设置支付密码，其他为修改支付密码
		modifyMode = intent.getStringExtra(PASSWORD_KEY);
		isRiskControl = intent.getBooleanExtra(KEY_RiskControl, false);
		if (SET_PASSWORD.equals(modifyMode)) {
			titleBar.setMasterTitle("设置支付密码");
		}

		passwordEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSoftKeyBoard(passwordEdit);
			}
		});

		// When getLandscapeMark returns 0 the box cannot take focus, so the keyboard opens only
		// through the click listener above. The handler closes the keyboard again in the same
		// case.
		if (DeviceInfo.getLandscapeMark(AccountModifyPasswordActivity.this) == 0) {
			passwordEdit.setFocusable(false);
		}

		passwordEdit.addTextChangedListener(new PasswordTextWatcher());

		submitButton = (Button) findViewById(ResourceUtils.getId(this,
				"btn_submit"));
		submitButton.setOnClickListener(this);

		// MODIFY_STATE starts at 0, and the watcher ignores all input until this message sets it
		// to 1.
		sendUiMessage(MODIFY_STATE_NEW_PASSWORD_1);
	}

	/**
	 * The title-bar back area and the submit button share this listener, and their ids are
	 * resolved by name on each click. Submit sends firstPassword, which by then matches
	 * secondPassword, because only a matching pair posts MSG_SUBMIT_ENABLE.
	 */
	public void onClick(View v) {
		if (v.getId() == ResourceUtils.getId(this, "title_bar_layout_back")) {
			back();
		} else if (v.getId() == ResourceUtils.getId(this, "btn_submit")) {
			final String mode = getIntent().getStringExtra(
					AccountModifyPasswordActivity.PASSWORD_KEY);

			loadingDialog = new IPayLoadingDialog(this);
			loadingDialog.setMessage("正在保存设置...");
			loadingDialog.show();
			if (SET_PASSWORD.equals(mode)) {
				FenteNix.mSDKMain.setNewPassword(firstPassword,
						new SetPasswordCallback());
			} else {
				// Modify mode requires the caller to put the current password in the OLD_PAY_PWD
				// extra.
				String pay_pwd = this.getIntent().getStringExtra("OLD_PAY_PWD");
				FenteNix.mSDKMain.setNewPasswordByModify(pay_pwd, firstPassword,
						new SetPasswordCallback());
			}
		}
	}

	/**
	 * State changes go through uiHandler, so each one runs on a later looper turn. Otherwise the
	 * setText("") calls the handler makes would fire the text watcher again while it is still
	 * inside onTextChanged.
	 */
	private void sendUiMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		uiHandler.sendMessage(msg);
	}

	private Handler uiHandler = new Handler() {
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MODIFY_STATE_NEW_PASSWORD_1:
				MODIFY_STATE = MODIFY_STATE_NEW_PASSWORD_1;
				// MODIFY_STATE is already 1 when the box is cleared, so the watcher sees length 0
				// and stores nothing.
				passwordEdit.setText("");
				if (isRiskControl == true) {
					tipText.setText("您的" + PayConfigHelper.getInstance().getUnit() + "帐号已达到本月支付上线，设置支付密码，获得更大额度\n\n请设置晨星支付密码，建议勿与银行卡取款密码相同");
				} else
				{
					tipText.setText("请设置晨星支付密码，建议勿与银行卡取款密码相同");
				}
				submitButton.setVisibility(View.GONE);
				if (SET_PASSWORD.equals(modifyMode)) {
					titleBar.setMasterTitle("设置支付密码");
				} else {
					titleBar.setMasterTitle("修改支付密码");
				}
				break;
			case MODIFY_STATE_NEW_PASSWORD_2:
				if (DeviceInfo.getLandscapeMark(AccountModifyPasswordActivity.this) == 0) {
					closedSoftKeyBoard();
				}
				MODIFY_STATE = MODIFY_STATE_NEW_PASSWORD_2;
				// MODIFY_STATE is already 2, so clearing the box makes the watcher see length 0
				// and post MSG_SUBMIT_DISABLE. The submit button that is shown next therefore
				// starts disabled.
				passwordEdit.setText("");
				tipText.setText("请再次输入新密码");
				submitButton.setVisibility(View.VISIBLE);
				titleBar.setMasterTitle("确认支付密码");
				break;
			case MSG_CLEAR_INPUT:
				passwordEdit.setText("");
				break;

			case MSG_SUBMIT_DISABLE:

				titleBar.setMasterTitle("确认支付密码");
				submitButton.setEnabled(false);
				break;

			case MSG_SUBMIT_ENABLE:
				if (DeviceInfo.getLandscapeMark(AccountModifyPasswordActivity.this) == 0) {
					closedSoftKeyBoard();
				}
				titleBar.setMasterTitle("确认支付密码");
				submitButton.setEnabled(true);
				break;

			case MSG_SAVE_SUCCESS:
				if (DeviceInfo.getLandscapeMark(AccountModifyPasswordActivity.this) == 0) {
					closedSoftKeyBoard();
				}
				titleBar.setMasterTitle("确认支付密码");

				showToastAtCenter("保存成功");
				KeyBoardCancle();

				finish();
				break;

			}
		}
	};

	/**
	 * peekDecorView returns null while the window has no decor view, and in that case hiding the
	 * keyboard is skipped.
	 */
	public void KeyBoardCancle() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onBackPressed() {

		// The hardware back key always asks for confirmation, whatever the entry state, whereas
		// the title-bar back goes through back().
		showCancleDialog("提  示", "您确定要放弃修改密码?", 1);
	}

	public void back() {

		// In state 1 this asks whether to quit; in state 2 it returns to first entry and drops the
		// unconfirmed input. In state 0, before the first message is handled, it does nothing.
		if (MODIFY_STATE == MODIFY_STATE_NEW_PASSWORD_1) {
			KeyBoardCancle();
			showCancleDialog("提  示", "您确定要放弃修改密码?",
					0);

		} else if (MODIFY_STATE == MODIFY_STATE_NEW_PASSWORD_2) {

			sendUiMessage(MODIFY_STATE_NEW_PASSWORD_1);
		}
	}

	/** 两次输入的密码均非空且相同时返回 true */
	static boolean isPwdCheck(String first, String second) {
		// Examples: "123456" and "123456" give true; "123456" and "654321" give false; two empty
		// strings give false.
		if (!"".equals(first) && !"".equals(second) && first.equals(second)) {
			return true;
		}
		return false;
	}

	private class PasswordTextWatcher implements TextWatcher {

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		/**
		 * In state 1, reaching exactly six characters saves firstPassword and moves to
		 * confirmation. In state 2, fewer than six characters disables submit, and exactly six
		 * either enables submit or shows the mismatch dialog and restarts. A length of seven
		 * matches no branch and is ignored.
		 */
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (MODIFY_STATE == MODIFY_STATE_NEW_PASSWORD_1) {
				if (s.length() == 6) {
					firstPassword = s.toString();
					sendUiMessage(MODIFY_STATE_NEW_PASSWORD_2);
				}
			} else if (MODIFY_STATE == MODIFY_STATE_NEW_PASSWORD_2) {
				if (s.length() < 6) {
					sendUiMessage(MSG_SUBMIT_DISABLE);
				} else if (s.length() == 6) {
					secondPassword = s.toString();
					if (AccountModifyPasswordActivity.isPwdCheck(
							firstPassword, secondPassword)) {
						sendUiMessage(MSG_SUBMIT_ENABLE);
					} else {
						// RetCode_other matches none of showErrorDialog's cases, so its confirm
						// button only closes the dialog.
						showErrorDialog("两次密码输入不一致，请重新输入", RetCode_other, "提  示");
						sendUiMessage(MODIFY_STATE_NEW_PASSWORD_1);
					}
				}
			}

		}

		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * The same callback serves both the set and the modify SDK calls. Every method first dismisses
	 * any loading dialog that is still showing.
	 */
	final class SetPasswordCallback implements ResponseCallback {

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExeute(JSONObject jsobj) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog.cancel();
				loadingDialog = null;
			}
			Logger.debug("设置支付密码Json：" + jsobj.toString());
			SetAccountInfoResp result = SetAccountInfoResp.decodeJson(
					SetAccountInfoResp.class, jsobj);
			// Success requires a decoded response whose header RetCode is 0. Any returned user
			// info, charge types and order data are pushed to their caches before MSG_SAVE_SUCCESS
			// finishes the screen.
			if (result != null && result.getmHeader().RetCode == 0) {
				if (result.userInfo != null) {
					AccountCacheHelper.getInstance().addOrUpdateAccount(AccountModifyPasswordActivity.this, result.userInfo);
				}
				if (result.RechrTypeList != null) {
					/** 充值方式信息 */
					Cashier.instance().nofityChargeTypeInfo(result.RechrTypeList);
				}
				if (result.order != null) {
					/** 费用信息+支付方式信息 */
					Cashier.instance().notifyFeeInfo(result.order);// 通知支付相关信息
					Cashier.instance().notifyPayTypeInfo(result.order);// 通知支付方式信息
				}
				sendUiMessage(MSG_SAVE_SUCCESS);
			} else {
				// If decoding fails, code becomes -1 and the message falls back to the
				// pay_network_unconnent string resource. Returned user info is cached even on
				// failure.
				int code = (result != null) ? result.getmHeader().RetCode : -1;
				String retMsg = (result != null && !TextUtils.isEmpty(result
						.getmHeader().ErrMsg)) ? result.getmHeader().ErrMsg
						: ResourceUtils.getString(
								AccountModifyPasswordActivity.this,
								"pay_network_unconnent");

				Logger.error(retMsg);
				if (result != null && result.userInfo != null) {
					AccountCacheHelper.getInstance().addOrUpdateAccount(AccountModifyPasswordActivity.this, result.userInfo);
				}
				showErrorDialog(retMsg, code, "提  示");
			}
		}

		@Override
		public void onError(JSONObject json) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog.cancel();
				loadingDialog = null;
			}
			// These defaults survive a JSONException. ErrMsg is read first, so if it is missing,
			// err stays empty and code stays -1; if only RetCode is missing, the message is kept
			// and code is -1.
			String err = "";
			int code = -1;
			try {
				err = json.getString("ErrMsg");
				code = json.getInt("RetCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(err)) {
				err = ResourceUtils.getString(AccountModifyPasswordActivity.this,
						"pay_network_unconnent");
			}
			// Network-level errors go to ErrorWrapper, not to the local error dialog.
			ErrorWrapper.init(AccountModifyPasswordActivity.this).onWrapper(
					code, err);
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

	private void showErrorDialog(final String retMsg, final int code,
			String title) {
		CommonDialog.Builder builder = new CommonDialog.Builder(AccountModifyPasswordActivity.this);
		builder.setTitle(title);
		View view = LayoutInflater.from(AccountModifyPasswordActivity.this).inflate(
				ResourceUtils.getLayout(AccountModifyPasswordActivity.this, "ipay_ui_common_tip_layout"), null);
		TextView tv_tip = (TextView) view.findViewById(ResourceUtils.getId(AccountModifyPasswordActivity.this, "tv_tip"));
		ImageView image_tip = (ImageView) view.findViewById(ResourceUtils.getId(AccountModifyPasswordActivity.this, "image_tip"));
		// The shared tip layout's image is hidden, so the dialog shows only text.
		image_tip.setVisibility(View.GONE);
		tv_tip.setText(retMsg);
		builder.setContentView(view);
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// For 2020 or 2010, confirming closes the pay hub, reports PAY_ERROR with retMsg
				// to the stored pay result callback, and then sets that static field to null.
				switch (code) {
				case RetCode_2020:
				case RetCode_2010:
					finishFullPyaHub();

					FenteNix.mPayResultCallback.onPayResult(FenteNix.PAY_ERROR, "", retMsg);
					FenteNix.mPayResultCallback = null;
					break;
				case RetCode_351:
					break;
				case RetCode_352:
					break;
				}

				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	public void onHomePressed() {

	}

	/**
	 * 显示确认退出对话框，确定后关闭当前页面
	 */
	public void showCancleDialog(String title, String text, final int dialogtype) {
		// A null or empty title or text falls back to a default prompt. Confirm finishes the
		// activity; cancel only closes the dialog.
		if (title == null || "".equals(title)) {
			title = "提  示";
		}
		if (text == null || "".equals(text)) {
			text = "您确定要退出？";
		}
		CommonDialog.Builder builder = new CommonDialog.Builder(AccountModifyPasswordActivity.this);
		builder.setTitle(title);
		builder.setMessage(text);
		builder.setMessageCenter(true);
		builder.setNegativeButton("取  消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("确  定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						AccountModifyPasswordActivity.this.finish();
					}
				});
		builder.show();
	}
}
