/*
 * Collects the extra bank-card details a payment step asks for, checks them, and submits them.
 * onCreate reads a PageInfo from the "cardinfo" extra: its types list decides which CollectView
 * input rows are built, and its card infos become read-only ShowView rows. Each input row calls
 * back into checkNextButton, which enables the next button only once the requested fields pass
 * quick checks. The button runs SubmitElemnts, which checks the fields again, RSA-encrypts the two
 * password kinds and hands the entities to BankCardFlow. BankCardFlow replies through
 * ResultHandler on the main thread, which opens the verification-code screen, returns to
 * card-number entry, shows dialogs or ends the payment.
 */
package com.fentenix.fastpay.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.NumberKeyListener;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.fastpay.state.PaySession;
import com.fentenix.fastpay.state.PayStatus;
import com.fentenix.fastpay.view.CollectView;
import com.fentenix.fastpay.view.ShowView;
import com.fentenix.fastpay.view.TitleBarManageOneClick;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.pay.BankCardFlow;
import com.fentenix.protocol.element.CardEntity;
import com.fentenix.protocol.response.PageInfo;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.AnalyticsSession;
import com.fentenix.utils.RSAHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class InputBankCarMoreInfoActivity extends BaseActivity implements
		OnClickListener {

	static final String TAG = InputBankCarMoreInfoActivity.class
			.getSimpleName();
	/**
	 * Set to this activity in onCreate and used as the Context for every view and dialog built
	 * here.
	 */
	Context context;

	private LinearLayout showLayout;
	private LinearLayout collectLayout;
	private LinearLayout phoneLayout;
	private LinearLayout phoneMasterLayout;

	/**
	 * Each view exists only when its field name is in types, so any code that touches one of them
	 * must first test types or check the view for null.
	 */
	CollectView idCardView, cvvView, validDateView, ybCardPwdView, cardPwdView,
			nameView, phoneView;

	private TextView tipView;
	Button nextButton;
	private TitleBarManageOneClick titleBar;
	private RelativeLayout backLayout;
	/**
	 * Field names requested by the server, taken from PageInfo.getTypes() in onCreate; contains()
	 * on this list decides both which rows are built and which checks run.
	 */
	ArrayList types = new ArrayList();

	/**
	 * Replaced in onCreate by PageInfo.getCardInfos(); addShowViews turns each entry into a
	 * read-only row.
	 */
	private CardEntity[] cardInfos = new CardEntity[1];
	public static final String EXTRA_KEY_CARDINFO = "cardinfo";
	public static final String EXTRA_KEY_ROOT_ACTIVITY = "rootActivity";
	/**
	 * Filled only by the date dialog's callback, and read when the validity date is submitted.
	 */
	String month, year;

	private String ybCardPwd;
	/**
	 * RSA public key that SubmitElemnts passes to RSAHelper.encryptByPublicKey for both the
	 * YBCardPwd and the CardPwd values.
	 */
	private volatile String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCs9FrLDMw/acHx5RD8vPjRUp7F/gnmaKIEcq8wHQZCC01QrpDnyXmqktOxkqVYLUpPT3BZNy6mOfc53XYGuin+hwOk6a9fU9zrNVN8zXlO/V/50+oWsPU+J8EQ6bVkHUgWZlg5GPcLwNvKAd7WElC8ZTf0tQhFzI5raajcOGrBwQIDAQAB";
	/**
	 * Built on the main looper, so BankCardFlow's replies are handled on the UI thread, where it
	 * is safe to start activities and show dialogs.
	 */
	private ResultHandler resultHandler = new ResultHandler(
			Looper.getMainLooper());
	private TextView agreementView;

	/**
	 * Runs the checks in a fixed order and stops at the first failing field, which is marked
	 * selected and named in a toast. These rules are stricter than checkNextButton's (phone prefix
	 * and length), so a change to either method must be matched in the other.
	 */
	public void SubmitElemnts() {
		if (InputBankCarMoreInfoActivity.this.types
				.contains("UserName")) {
			// Spaces are stripped before checking, so "张 三" becomes "张三", which is two characters
			// long and lies entirely in CJK blocks, and passes.
			String str = InputBankCarMoreInfoActivity.this.nameView
					.getEditTextInput().getText().toString()
					.replaceAll(" ", "");
			if ((str.length() < 2) || (!isChineseName(str))) {
				InputBankCarMoreInfoActivity.this.nameView
						.getEditTextInput().setSelected(true);
				showToast("姓名不合法");
				return;
			}
		}
		if (InputBankCarMoreInfoActivity.this.types.contains("CDTNum")) {
			String str = InputBankCarMoreInfoActivity.this.idCardView
					.getEditTextInput().getText().toString().trim();
			// Accepts 15 or 18 characters: 14 or 17 digits followed by one digit or an x/X. For
			// example, 17 digits followed by "X" passes, while 16 digits do not.
			if (!str.matches("^(\\d{14}|\\d{17})(\\d|[xX])$")) {
				InputBankCarMoreInfoActivity.this.idCardView
						.getEditTextInput().setSelected(true);
				showToast("身份证不合法");
				return;
			}
		}
		if (InputBankCarMoreInfoActivity.this.types.contains("CVN2")) {
			String str = InputBankCarMoreInfoActivity.this.cvvView
					.getEditTextInput().getText().toString().trim();
			if (str.length() != 3) {
				InputBankCarMoreInfoActivity.this.cvvView
						.getEditTextInput().setSelected(true);
				showToast("CVV2不合法");
				return;
			}
		}
		if (InputBankCarMoreInfoActivity.this.types
				.contains("TimeAvailable")) {
			String str = InputBankCarMoreInfoActivity.this.validDateView
					.getEditTextInput().getText().toString().trim();
			if (TextUtils.isEmpty(str)) {
				InputBankCarMoreInfoActivity.this.validDateView
						.getEditTextInput().setSelected(true);
				showToast("有效期不合法");
				return;
			}
		}
		if (InputBankCarMoreInfoActivity.this.types
				.contains("YBCardPwd")) {
			String str = InputBankCarMoreInfoActivity.this.ybCardPwdView
					.getEditTextInput().getText().toString().trim();
			if (TextUtils.isEmpty(str)) {
				InputBankCarMoreInfoActivity.this.ybCardPwdView
						.getEditTextInput().setSelected(true);
				showToast("密码不合法");
				return;
			}
		}
		if (InputBankCarMoreInfoActivity.this.types.contains("CardPwd")) {
			String str = InputBankCarMoreInfoActivity.this.cardPwdView
					.getEditTextInput().getText().toString().trim();
			if (TextUtils.isEmpty(str)) {
				InputBankCarMoreInfoActivity.this.cardPwdView
						.getEditTextInput().setSelected(true);
				showToast("密码不合法");
				return;
			}
		}
		if (InputBankCarMoreInfoActivity.this.types.contains("PhoneNum")) {
			String str = InputBankCarMoreInfoActivity.this.phoneView
					.getEditTextInput().getText().toString().trim();
			Boolean valid = true;
			if (TextUtils.isEmpty(str)) {
				showToast("手机号码不能为空");
				InputBankCarMoreInfoActivity.this.phoneView
						.getEditTextInput().requestFocus();
				valid = false;
			} else if (!str.substring(0, 1).equalsIgnoreCase("1")) {
				showToast("请输入合法的手机号码");
				InputBankCarMoreInfoActivity.this.phoneView
						.getEditTextInput().setText("");
				InputBankCarMoreInfoActivity.this.phoneView
						.getEditTextInput().requestFocus();
				valid = false;
			} else if (str.length() != 11) {
				showToast("手机号码长度必须为11位");
				InputBankCarMoreInfoActivity.this.phoneView
						.getEditTextInput().requestFocus();
				valid = false;
			}
			if (!valid) {
				InputBankCarMoreInfoActivity.this.phoneView
						.getEditTextInput().setSelected(true);
				return;
			}
		}

		// 以上都没执行，说明都验证通过，可以提交了
		String tag = "cardinfo";
		// Entities are added in the order ID number, name, YBCardPwd, CardPwd, CVN2, validity
		// date, phone, which differs from the order of the checks above. Every view built in
		// onCreate is marked required, so each view that exists is included.
		ArrayList cards = new ArrayList();
		CardEntity info1;
		if ((InputBankCarMoreInfoActivity.this.idCardView != null)
				&& (InputBankCarMoreInfoActivity.this.idCardView
						.getCollectEntity().isRequired())) {
			CardEntity info = new CardEntity();
			info.name = InputBankCarMoreInfoActivity.this.idCardView
					.getCollectEntity().getFieldName();
			info.value = InputBankCarMoreInfoActivity.this.idCardView
					.getEditTextInput().getText().toString();
			cards.add(info);
		}
		if ((InputBankCarMoreInfoActivity.this.nameView != null)
				&& (InputBankCarMoreInfoActivity.this.nameView
						.getCollectEntity().isRequired())) {
			info1 = new CardEntity();
			info1.name = InputBankCarMoreInfoActivity.this.nameView
					.getCollectEntity().getFieldName();
			info1.value = InputBankCarMoreInfoActivity.this.nameView
					.getEditTextInput().getText().toString();
			cards.add(info1);
		}
		if ((InputBankCarMoreInfoActivity.this.ybCardPwdView != null)
				&& (InputBankCarMoreInfoActivity.this.ybCardPwdView
						.getCollectEntity().isRequired())) {
			info1 = new CardEntity();
			info1.name = InputBankCarMoreInfoActivity.this.ybCardPwdView
					.getCollectEntity().getFieldName();
			// If encryption throws, the stack trace is printed and the entity is still added
			// without the encrypted value.
			try {
				// The YBCardPwd value is the view's text, encrypted with the embedded RSA public key
				// in the same way as the card password, and kept in the ybCardPwd field.
				ybCardPwd = RSAHelper.encryptByPublicKey(
						ybCardPwdView.getEditTextInput().getText().toString(),
						publicKey);
				info1.value = ybCardPwd;
			} catch (Exception e) {
				e.printStackTrace();
			}
			cards.add(info1);
		}
		if ((InputBankCarMoreInfoActivity.this.cardPwdView != null)
				&& (InputBankCarMoreInfoActivity.this.cardPwdView
						.getCollectEntity().isRequired())) {
			info1 = new CardEntity();
			info1.name = InputBankCarMoreInfoActivity.this.cardPwdView
					.getCollectEntity().getFieldName();
			// The card password is encrypted with the same public key, and only the encrypted text
			// is put into the entity.
			String pwd = cardPwdView.getEditTextInput().getText()
					.toString();
			try {
				info1.value = RSAHelper.encryptByPublicKey(pwd,
						publicKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			cards.add(info1);
		}
		if ((InputBankCarMoreInfoActivity.this.cvvView != null)
				&& (InputBankCarMoreInfoActivity.this.cvvView
						.getCollectEntity().isRequired())) {
			info1 = new CardEntity();
			info1.name = InputBankCarMoreInfoActivity.this.cvvView
					.getCollectEntity().getFieldName();
			info1.value = InputBankCarMoreInfoActivity.this.cvvView
					.getEditTextInput().getText().toString();
			cards.add(info1);
		}
		if ((InputBankCarMoreInfoActivity.this.validDateView != null)
				&& (InputBankCarMoreInfoActivity.this.validDateView
						.getCollectEntity().isRequired())) {
			info1 = new CardEntity();
			info1.name = InputBankCarMoreInfoActivity.this.validDateView
					.getCollectEntity().getFieldName();
			// Sends the date as two-digit year followed by month. For example, picking year "2027"
			// and month "08" gives "27" + "08" = "2708". year is set whenever the date field has
			// text, because only the date dialog writes to that field.
			info1.value = year.substring(2) + month;
			cards.add(info1);
		}
		if ((InputBankCarMoreInfoActivity.this.phoneView != null)
				&& (InputBankCarMoreInfoActivity.this.phoneView
						.getCollectEntity().isRequired())) {
			info1 = new CardEntity();
			info1.name = InputBankCarMoreInfoActivity.this.phoneView
					.getCollectEntity().getFieldName();
			info1.value = InputBankCarMoreInfoActivity.this.phoneView
					.getEditTextInput().getText().toString();
			cards.add(info1);
		}

		// Copies the raw list into the typed array that BankCardFlow.submitElements takes; results
		// come back through resultHandler.
		CardEntity[] ins = new CardEntity[cards.size()];
		for (int i = 0; i < cards.size(); i++) {
			ins[i] = (CardEntity) cards.get(i);
		}
		BankCardFlow.submitElements(InputBankCarMoreInfoActivity.this,
				tag, ins, resultHandler);

		AnalyticsSession.trackEvent("010103", null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the window feature cannot be requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtils.getLayout(this,
				"fentenix_oneclickpay_layout_input_card_info"));

		this.context = this;
		View titleView = findViewById(ResourceUtils.getId(this,
				"fentenix_oneclick_title_bar"));
		titleBar = new TitleBarManageOneClick(this, titleView);
		titleBar.setMasterTitle(ResourceUtils.getString(this,
				"bank_info_master_title"));
		titleBar.setSubTitle(ResourceUtils.getString(this,
				"bank_common_sub_title"));
		titleBar.setRightImageView(-1, View.GONE);
		backLayout = (RelativeLayout) titleView.findViewById(ResourceUtils.getId(this,
				"title_bar_layout_back"));
		// When payPending is true, the back button ends the whole payment, notifies the listener's
		// onCancel and logs a "-9" event. Otherwise it only closes this screen.
		backLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				AnalyticsSession.trackEvent("010104", null);
				if (payPending) {
					finishOneKeyPay();
					BankCardFlow.listener.onCancel();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("msg", "-9");
					AnalyticsSession.trackEvent("100", map);
				} else {
					finish();
				}

			}
		});
		this.agreementView = ((TextView) findViewById(ResourceUtils.getId(
				this, "tv_User_agreement")));
		// The link span starts at index 2, so it skips the two leading characters "同意" and covers
		// only "《用户协议》". The span must be adjusted if the text changes.
		String agreementText = "同意《用户协议》";
		SpannableString spannableString = new SpannableString(agreementText);
		ClickableSpan agreementLink = new ClickableSpan() {
			public void onClick(View widget) {
				Intent intent = new Intent();
				// The agreement URL is passed under "key" to CommonWebActivity.
				intent.putExtra("key", PayConfigHelper.getInstance().getAgreeUrl());
				intent.setClass(InputBankCarMoreInfoActivity.this,
						CommonWebActivity.class);
				InputBankCarMoreInfoActivity.this.startActivity(intent);
			}
		};
		spannableString.setSpan(agreementLink, 2, agreementText.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A transparent highlight colour keeps the link from flashing a background colour when it
		// is tapped.
		this.agreementView.setHighlightColor(Color.TRANSPARENT);
		this.agreementView.append(spannableString);
		// Without LinkMovementMethod, taps on the ClickableSpan would not reach its onClick.
		this.agreementView.setMovementMethod(LinkMovementMethod.getInstance());
		this.nextButton = (Button) findViewById(ResourceUtils.getId(this,
				"nextStepButton"));
		// Starts disabled; only checkNextButton turns it on.
		this.nextButton.setEnabled(false);
		this.nextButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				SubmitElemnts();
			}
		});
		this.showLayout = (LinearLayout) findViewById(ResourceUtils.getId(this,
				"show_layout"));
		this.collectLayout = ((LinearLayout) findViewById(ResourceUtils.getId(
				this, "collect_layout")));
		this.phoneLayout = ((LinearLayout) findViewById(ResourceUtils.getId(
				this, "phone_layout")));
		this.phoneMasterLayout = ((LinearLayout) findViewById(ResourceUtils
				.getId(this, "layout_phone_master")));
		// The intent must carry a PageInfo under "cardinfo"; without it, info is null and the
		// calls below fail.
		PageInfo info = (PageInfo) getIntent().getSerializableExtra(
				"cardinfo");
		this.types = info.getTypes();
		this.cardInfos = info.getCardInfos();
		// Read from the EXTRA_KEY_ROOT_ACTIVITY extra and false by default; it decides whether
		// back and cancel paths end the whole payment or just this screen.
		this.payPending = getIntent().getBooleanExtra(
				EXTRA_KEY_ROOT_ACTIVITY, false);
		// Each block below follows the same pattern: a PaySession describes the row, a CollectView
		// is built whose callback re-runs checkNextButton, and input limits are set before the row
		// is added to collectLayout.
		if (this.types.contains("UserName")) {
			PaySession session = new PaySession();
			session.setFieldName("UserName");
			session.setRequired();
			session.setTitle("姓名");
			session.setHint("持卡人姓名");
			session.setHasTip(false);
			this.nameView = new CollectView(this.context, session,
					new CollectView.CollectAction() {
						public void action() {
							checkNextButton();
						}
					});
			// The LengthFilter caps the name at 10 characters.
			this.nameView.getEditTextInput().setFilters(
					new InputFilter[] { new InputFilter.LengthFilter(10) });
			this.collectLayout.addView(this.nameView);
		}
		if (this.types.contains("CDTNum")) {

			PaySession session = new PaySession();
			session.setFieldName("CDTNum");
			session.setRequired();
			session.setTitle("身份证");
			session.setHint("持卡人身份证号");
			session.setHasTip(false);
			this.idCardView = new CollectView(this.context, session,
					new CollectView.CollectAction() {
						public void action() {
							checkNextButton();
						}
					});
			// The key listener allows only digits and x/X, and the 18-character filter matches the
			// longest form the ID regex accepts.
			this.idCardView.getEditTextInput().setKeyListener(
					new NumberKeyListener() {
						protected char[] getAcceptedChars() {
							return new char[] { '0', '1', '2', '3', '4', '5',
									'6', '7', '8', '9', 'x', 'X' };
						}

						public int getInputType() {
							return InputType.TYPE_CLASS_TEXT;
						}
					});
			this.idCardView.getEditTextInput().setFilters(
					new InputFilter[] { new InputFilter.LengthFilter(18) });
			this.collectLayout.addView(this.idCardView);
		}
		if (this.types.contains("CVN2")) {
			PaySession session = new PaySession();
			session.setRequired();
			session.setFieldName("CVN2");
			session.setTitle("安全码");
			session.setHint("信用卡后面的三位数字");
			session.setHasTip(false);
			this.cvvView = new CollectView(this.context, session,
					new CollectView.CollectAction() {
						public void action() {
							checkNextButton();
						}
					});
			this.cvvView.getEditTextInput().setInputType(
					InputType.TYPE_CLASS_NUMBER);

			this.cvvView.getEditTextInput().setFilters(
					new InputFilter[] { new InputFilter.LengthFilter(3) });

			// The clear icon is reused as a help icon that opens OneKeyPayAlertDialog with this
			// row's session. The validity-date and phone rows use it the same way.
			this.cvvView.getImageViewClear().setVisibility(View.VISIBLE);
			this.cvvView.getImageViewClear().setImageResource(
					ResourceUtils.getDrawable(this.context,
							"fentenix_oneclick_doubt_bg"));
			this.cvvView.getImageViewClear().setOnClickListener(
					new OnClickListener() {
						public void onClick(View view) {
							new OneKeyPayAlertDialog(
									InputBankCarMoreInfoActivity.this, session)
									.show();
						}
					});
			this.collectLayout.addView(this.cvvView);
		}
		if (this.types.contains("TimeAvailable")) {
			PaySession session = new PaySession();
			session.setFieldName("TimeAvailable");
			session.setRequired();
			session.setTitle("有效期");
			session.setHint("月份/年份");
			session.setHasTip(true);
			session.setTip("身份信息安全加密，保证信息不外泄");

			this.validDateView = new CollectView(this.context, session,
					new CollectView.CollectAction() {
						public void action() {
							checkNextButton();
						}
					});
			this.validDateView.getImageViewClear().setVisibility(
					View.VISIBLE);
			this.validDateView.getImageViewClear().setImageResource(
					ResourceUtils.getDrawable(this.context,
							"fentenix_oneclick_doubt_bg"));
			this.validDateView.getImageViewClear().setOnClickListener(
					new OnClickListener() {
						public void onClick(View view) {
							new OneKeyPayAlertDialog(
									InputBankCarMoreInfoActivity.this, session)
									.show();
						}
					});
			// The field is not focusable, so it cannot be typed into; tapping it opens the date
			// picker, which writes "month/year" into it.
			this.validDateView.getEditTextInput().setFocusable(false);
			this.validDateView.getEditTextInput().setOnClickListener(
					new OnClickListener() {
						public void onClick(View view) {
							showDateDialog();
						}

					});
			this.collectLayout.addView(this.validDateView);
		}
		if (this.types.contains("YBCardPwd")) {
			PaySession session = new PaySession();
			session.setFieldName("YBCardPwd");
			session.setRequired();
			session.setTitle("密码");
			session.setHint("银行卡取款密码");
			session.setHasTip(false);
			this.ybCardPwdView = new CollectView(this.context, session,
					new CollectView.CollectAction() {
						public void action() {
							checkNextButton();
						}
					});

			// A touch on the password field hides tipView if it is showing, and returns false so
			// that normal touch handling still goes on.
			this.ybCardPwdView.getEditTextInput().setOnTouchListener(
					new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if (InputBankCarMoreInfoActivity.this.tipView
									.getVisibility() == View.VISIBLE) {
								InputBankCarMoreInfoActivity.this.tipView
										.setVisibility(View.GONE);
							}
							return false;
						}
					});
			this.ybCardPwdView.getEditTextInput().setOnFocusChangeListener(
					new View.OnFocusChangeListener() {
						// Gaining focus also runs the field's click handling, so focus reached
						// without a tap acts like a tap.
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								v.performClick();
							}
						}
					});

			// tipView is the tip text inside this row. If both YBCardPwd and CardPwd are
			// requested, the CardPwd block runs later and tipView ends up pointing at its row.
			this.tipView = ((TextView) this.ybCardPwdView
					.findViewById(ResourceUtils.getId(
							InputBankCarMoreInfoActivity.this,
							"tv_tip_value")));
			this.tipView.setVisibility(View.VISIBLE);
			this.tipView.setHint("高强度数据加密，保护用户隐私");

			this.collectLayout.addView(this.ybCardPwdView);
		}
		if (this.types.contains("CardPwd")) {
			PaySession session = new PaySession();
			session.setFieldName("CardPwd");
			session.setRequired();
			session.setTitle("密码");
			session.setHint("银行卡取款密码");
			session.setHasTip(false);
			this.cardPwdView = new CollectView(this.context, session,
					new CollectView.CollectAction() {
						public void action() {
							checkNextButton();
						}
					});
			// A numeric password input with a 6-character cap; the key listener set below
			// restricts which characters can be typed.
			this.cardPwdView.getEditTextInput().setInputType(
					InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_VARIATION_PASSWORD);

			this.cardPwdView.getEditTextInput().setFilters(
					new InputFilter[] { new InputFilter.LengthFilter(6) });
			this.cardPwdView.getEditTextInput().setKeyListener(
					new NumberKeyListener() {
						protected char[] getAcceptedChars() {
							return new char[] { '0', '1', '2', '3', '4', '5',
									'6', '7', '8', '9', 'x', 'X' };
						}

						public int getInputType() {
							return InputType.TYPE_CLASS_NUMBER
									| InputType.TYPE_NUMBER_VARIATION_PASSWORD;
						}
					});
			this.tipView = ((TextView) this.cardPwdView
					.findViewById(ResourceUtils.getId(
							InputBankCarMoreInfoActivity.this,
							"tv_tip_value")));
			this.tipView.setVisibility(View.VISIBLE);
			this.tipView.setHint("高强度数据加密，保护用户隐私");
			this.collectLayout.addView(this.cardPwdView);
		}
		if (this.types.contains("PhoneNum")) {
			PaySession session = new PaySession();
			session.setFieldName("PhoneNum");
			session.setRequired();
			session.setTitle("手机号");
			session.setHint("银行预留的手机号");
			session.setHasTip(false);
			this.phoneView = new CollectView(this.context, session,
					new CollectView.CollectAction() {
						public void action() {
							checkNextButton();
						}
					});
			this.phoneView.getEditTextInput().setInputType(
					InputType.TYPE_CLASS_NUMBER);

			this.phoneView.getEditTextInput().setFilters(
					new InputFilter[] { new InputFilter.LengthFilter(11) });

			this.phoneView.getImageViewClear().setVisibility(View.VISIBLE);
			this.phoneView.getImageViewClear().setImageResource(
					ResourceUtils.getDrawable(this.context,
							"fentenix_oneclick_doubt_bg"));
			this.phoneView.getImageViewClear().setOnClickListener(
					new OnClickListener() {
						public void onClick(View view) {
							new OneKeyPayAlertDialog(
									InputBankCarMoreInfoActivity.this, session)
									.show();
						}
					});
			// The phone row is placed in its own phoneLayout; when no phone is requested, both
			// that layout and its parent section are hidden.
			this.phoneLayout.addView(this.phoneView);
		} else {
			this.phoneLayout.setVisibility(View.GONE);
			this.phoneMasterLayout.setVisibility(View.GONE);
		}
		// Runs after the input rows are built, and adds the read-only rows to showLayout.
		addShowViews();
	}

	/**
	 * Does the same as the back listener in onCreate when the view has the back bar's id; for any
	 * other view it just finishes.
	 */
	public void onClick(View view) {
		if (view.getId() == ResourceUtils
				.getId(InputBankCarMoreInfoActivity.this,
						"title_bar_layout_back")) {

			AnalyticsSession.trackEvent("010104", null);

			if (payPending) {
				finishOneKeyPay();
				BankCardFlow.listener.onCancel();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("msg", "-9");
				AnalyticsSession.trackEvent("100", map);
			} else
				finish();
		}else{
			finish();
		}
	}

	private void addShowViews() {
		// A null cardInfos array adds no rows. Each entity becomes a finished PayStatus, with a
		// label chosen by its name; an unknown name gets an empty title but its value is still
		// shown.
		if (this.cardInfos != null) {
			int size = this.cardInfos.length;
			for (int j = 0; j < size; j++) {
				CardEntity cardInfo = this.cardInfos[j];
				PayStatus status = new PayStatus();
				status.setFinished();

				String name = cardInfo.name;
				if (name.equals("CardNum")) {
					status.setTitle("银行卡号");
				} else if (name.equals("CardType")) {
					status.setTitle("银行卡类型");
				} else if (name.equals("PhoneNum")) {
					status.setTitle("银行卡预留手机号");
				} else if (name.equals("CDTNum")) {
					status.setTitle("证件号码");
				} else if (name.equals("UserName")) {
					status.setTitle("持卡人姓名");
				} else {
					status.setTitle("");
				}

				status.setValue(cardInfo.value);
				this.showLayout.addView(new ShowView(this.context, status));
			}
		}
	}

	final class ResultHandler extends Handler {

		public ResultHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			// Dispatches on msg.arg1. For 20210, 20212 and 20410 obj is a PageInfo, while 20211,
			// 20411, 20413 and the fallback branch read obj as a String message.
			if (msg.arg1 == 20210) {
				Intent intent = new Intent();
				PageInfo info = (PageInfo) msg.obj;
				// An empty pageId means there is no further page to show, so the pay result is
				// queried and this same handler receives the reply. Otherwise the PageInfo is
				// passed under "verify" to VerificationCodeActivity.
				if (TextUtils.isEmpty(info.pageId)) {
					BankCardFlow.queryPayResult(
							InputBankCarMoreInfoActivity.this, this);
					return;
				} else {
					intent.putExtra("verify", info);
					intent.setClass(InputBankCarMoreInfoActivity.this,
							VerificationCodeActivity.class);
					startActivity(intent);
				}
			} else if (msg.arg1 == 20212) {
				PageInfo info = (PageInfo) msg.obj;
				// pageId "cardno" (any case) returns to InputBankCarNoActivity, clearing the
				// screens above it, and toasts the status message. "exit" shows a dialog whose
				// button ends the payment as cancelled. Any other pageId only toasts.
				if (!TextUtils.isEmpty(info.pageId)) {
					if (!TextUtils.isEmpty(info.pageId)
							&& info.pageId.equalsIgnoreCase("cardno")) {
						Intent intent = new Intent(
								InputBankCarMoreInfoActivity.this,
								InputBankCarNoActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						Toast.makeText(InputBankCarMoreInfoActivity.this,
								info.getStatus().message, Toast.LENGTH_LONG)
								.show();
					} else if (!TextUtils.isEmpty(info.pageId)
							&& info.pageId.equalsIgnoreCase("exit")) {
						CommonDialog.Builder builder = new CommonDialog.Builder(
								InputBankCarMoreInfoActivity.this);
						builder.setTitle("提示");
						builder.setMessage(info.getStatus().message);
						builder.setNeutralButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {

										finishOneKeyPay();
										BankCardFlow.listener.onCancel();
									}
								});
						builder.show();
						builder.setPositiveButton_bg(
								InputBankCarMoreInfoActivity.this,
								"fentenix_oneclick_confirm_disable");

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("msg", "-97");
						map.put("code", String.valueOf(info.getStatus().code));
						AnalyticsSession.trackEvent("98", map);
					} else {
						Toast.makeText(InputBankCarMoreInfoActivity.this,
								info.getStatus().message, Toast.LENGTH_LONG)
								.show();
					}
				} else if (info.getStatus().code >= 0
						&& info.getStatus().code <= 5) {
					CommonDialog.Builder builder = new CommonDialog.Builder(
							InputBankCarMoreInfoActivity.this);
					builder.setTitle("提示");
					builder.setMessage(info.getStatus().message);
					builder.setNeutralButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									finish();
								}
							});
					builder.show();
					builder.setPositiveButton_bg(
							InputBankCarMoreInfoActivity.this,
							"fentenix_oneclick_confirm_disable");
				} else {
					BankCardFlow.showAlert(
							InputBankCarMoreInfoActivity.this,
							info.getStatus().message);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("msg", "-97");
					map.put("code", String.valueOf(info.getStatus().code));
					AnalyticsSession.trackEvent("98", map);
				}
			} else if (msg.arg1 == 20410) {

				// On success, the payment screens are finished, the listener's onSuccess runs and
				// a "0" event is logged.
				finishOneKeyPay();
				BankCardFlow.listener.onSuccess();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("msg", "0");
				AnalyticsSession.trackEvent("100", map);
			} else if (msg.arg1 == 20211) {
				CommonDialog.Builder builder = new CommonDialog.Builder(
						InputBankCarMoreInfoActivity.this);
				builder.setTitle("提示");
				builder.setMessage((String) msg.obj);
				builder.setNeutralButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				builder.show();
				builder.setPositiveButton_bg(
						InputBankCarMoreInfoActivity.this,
						"fentenix_oneclick_confirm_disable");
			} else if (msg.arg1 == 20411) {
				CommonDialog.Builder builder = new CommonDialog.Builder(
						InputBankCarMoreInfoActivity.this);
				builder.setTitle("提示");
				builder.setMessage((String) msg.obj);
				builder.setNeutralButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				builder.show();
				builder.setPositiveButton_bg(
						InputBankCarMoreInfoActivity.this,
						"fentenix_oneclick_confirm_disable");

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("msg", "-97");
				map.put("code", "-1");
				AnalyticsSession.trackEvent("98", map);
			} else if (msg.arg1 == 20412) {
				CommonDialog.Builder builder = new CommonDialog.Builder(
						InputBankCarMoreInfoActivity.this);
				builder.setTitle("提示");
				builder.setMessage("未查询到支付结果，请联系示例公司400-000-0000");
				builder.setNeutralButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				builder.show();
				builder.setPositiveButton_bg(
						InputBankCarMoreInfoActivity.this,
						"fentenix_oneclick_confirm_disable");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("msg", "-97");
				map.put("code", "-9");
				AnalyticsSession.trackEvent("98", map);
			} else if (msg.arg1 == 20413) {
				CommonDialog.Builder builder = new CommonDialog.Builder(
						InputBankCarMoreInfoActivity.this);
				builder.setTitle("提示");
				builder.setMessage((String) msg.obj);
				builder.setNeutralButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								finishOneKeyPay();
								BankCardFlow.listener.onCancel();
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("msg", "-9");
								AnalyticsSession.trackEvent("100", map);
							}
						});
				builder.show();
				builder.setPositiveButton_bg(
						InputBankCarMoreInfoActivity.this,
						"fentenix_oneclick_confirm_disable");

			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("msg", "-97");
				map.put("code", "-1");
				AnalyticsSession.trackEvent("98", map);
				BankCardFlow.showAlert(InputBankCarMoreInfoActivity.this,
						(String) msg.obj);
			}
		}
	}

	/**
	 * Id 0 and every other id get a plain ProgressDialog; only onPrepareDialog sets its message.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0: {
			ProgressDialog progressdialog = new ProgressDialog(this);
			return progressdialog;
		}
		}
		return new ProgressDialog(this);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// For id 0, the dialog cannot be cancelled and shows a fixed loading message. Other ids
		// fall through to the default preparation.
		switch (id) {
		case 0: {
			ProgressDialog progressDialog = (ProgressDialog) dialog;
			progressDialog.setCancelable(false);
			progressDialog.setMessage("正在获取银行卡信息...");
			return;
		}
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onKeyBack() {
		super.onKeyBack();
	}

	@Override
	public void onKeyBackCancle() {
		super.onKeyBackCancle();
	}

	@Override
	public void onKeyBackSure() {
		super.onKeyBackSure();
	}

	/**
	 * 利用Unicode验证是否是中文
	 */
	static boolean isChineseName(String str) {
		// Every character must fall in one of six Unicode blocks: CJK ideographs, their
		// compatibility and extension-A blocks, general punctuation, CJK symbols and punctuation,
		// or half/full-width forms. This lets a middle dot such as "·" through. An empty string
		// returns true, so callers check the length first.
		char[] chars = str.toCharArray();
		for (int i = 0; i < str.length(); i++) {
			Character.UnicodeBlock ub = Character.UnicodeBlock.of(chars[i]);
			if (ub != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					&& ub != Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
					&& ub != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					&& ub != Character.UnicodeBlock.GENERAL_PUNCTUATION
					&& ub != Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
					&& ub != Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Toast提示
	 */
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	// Enables the next button only when every requested field holds a valid value
	private void checkNextButton() {
		// Applies lighter checks than SubmitElemnts: for the phone and the other text fields only
		// emptiness is checked, while the name, ID number and CVN2 use the same rules. It returns
		// at the first failing field, leaving the button disabled.
		if (this.types.contains("UserName")) {
			String name = this.nameView.getEditTextInput().getText()
					.toString().replaceAll(" ", "");
			if (name.length() < 2 || !isChineseName(name)) {
				this.nextButton.setEnabled(false);
				return;
			}
		}
		if (this.types.contains("CDTNum")
				&& !this.idCardView.getEditTextInput().getText().toString()
						.trim().matches("^(\\d{14}|\\d{17})(\\d|[xX])$")) {
			this.nextButton.setEnabled(false);
			return;
		}
		if (this.types.contains("CVN2")
				&& this.cvvView.getEditTextInput().getText().toString()
						.trim().length() != 3) {
			this.nextButton.setEnabled(false);
			return;
		}
		if (this.types.contains("TimeAvailable")
				&& TextUtils.isEmpty(this.validDateView.getEditTextInput()
						.getText().toString().trim())) {
			this.nextButton.setEnabled(false);
			return;
		}
		if (this.types.contains("YBCardPwd")
				&& TextUtils.isEmpty(this.ybCardPwdView.getEditTextInput()
						.getText().toString().trim())) {
			this.nextButton.setEnabled(false);
			return;
		}
		if (this.types.contains("CardPwd")
				&& TextUtils.isEmpty(this.cardPwdView.getEditTextInput()
						.getText().toString().trim())) {
			this.nextButton.setEnabled(false);
			return;
		}
		if (this.types.contains("PhoneNum")
				&& TextUtils.isEmpty(this.phoneView.getEditTextInput()
						.getText().toString().trim())) {
			this.nextButton.setEnabled(false);
			return;
		}
		this.nextButton.setEnabled(true);
	}

	/**
	 * Builds a dialog from a layout with a tip text and an image looked up by its resource name.
	 * An empty tip hides the text, and the single button only dismisses the dialog.
	 */
	void showTipDialog(String title, String tip, String imageName) {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle(title);
		View view = LayoutInflater.from(this.context).inflate(
				ResourceUtils.getLayout(this, "oneclick_common_tip_layout"),
				null);
		TextView tipText = (TextView) view.findViewById(ResourceUtils.getId(
				this.context, "ahead_tv_tip"));
		if (TextUtils.isEmpty(tip)) {
			tipText.setVisibility(View.GONE);
		} else {
			tipText.setVisibility(View.VISIBLE);
			tipText.setText(tip);
		}
		((ImageView) view.findViewById(ResourceUtils.getId(this.context,
				"image_tip"))).setImageResource(ResourceUtils.getDrawable(
				this.context, imageName));
		builder.setContentView(view);
		builder.setPositiveButton("我知道了",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	private void showDateDialog() {
		DisplayMetrics metrics = new DisplayMetrics();
		// Reads the display size to choose the dialog layout. For example, 1080 wide by 1920 high
		// gives landscape false, and 1920 by 1080 gives true; a square screen counts as landscape.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int widthPixels = metrics.widthPixels;
		// landscape when the screen is not taller than it is wide
		boolean landscape;
		if (metrics.heightPixels > widthPixels) {
			landscape = false;
		} else {
			landscape = true;
		}
		DateDialog dialog = new DateDialog(this.context, landscape);
		// The callback stores the picked values, shows them as "month/year" and re-checks the
		// button; SubmitElemnts later reads year and month from these fields.
		dialog.setOnDateSelectedListener(new DateDialog.OnDataSelectedListener() {
			public void onSelected(String selectedYear, String selectedMonth) {
				year = selectedYear;
				month = selectedMonth;
				validDateView.getEditTextInput().setText(
						selectedMonth + "/" + selectedYear);
				checkNextButton();
			}
		});
		// The current choice is passed in, and both values are null before the first pick.
		dialog.show(this.year, this.month);
	}

	/**
	 * Shows a fixed-message dialog whose button only dismisses it, leaving the screen open.
	 */
	void showYeepayUnsupportedDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("系统异常，不支持易宝支付方式，请联系客服");
		builder.setNeutralButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
		builder.setPositiveButton_bg(this, "fentenix_oneclick_confirm_disable");
	}
}
