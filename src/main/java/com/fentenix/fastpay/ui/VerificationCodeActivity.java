/*
 * Runs the SMS verification step of a card payment. onCreate reads a PageInfo from the
 * EXTRA_KEY_VERIFY extra to get the tip text and the countdown length, starts the resend
 * countdown, and enables the next button once four characters are typed. The next button passes
 * the code to BankCardFlow.submitElements together with handler. MessageHandler, built on that
 * handler, turns the replies and the countdown messages into UI changes. startCount runs a Timer
 * thread that posts MSG_COUNTDOWN_TICK or MSG_COUNTDOWN_END each second, so remainingSeconds is
 * written off the main thread and read on it.
 */
package com.fentenix.fastpay.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.fastpay.view.TitleBarManageOneClick;
import com.fentenix.pay.BankCardFlow;
import com.fentenix.protocol.response.PageInfo;
import com.fentenix.protocol.element.CardEntity;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.AnalyticsSession;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VerificationCodeActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = VerificationCodeActivity.class.getSimpleName();
	
	public static final String EXTRA_KEY_VERIFY = "verify";
	
	/**
	 * Replaced in onCreate by the entities of the passed PageInfo. The loop reads the entries
	 * named SmsCheckTip and GetSmsTime and ignores the rest.
	 */
	private CardEntity[] verifyInfos = new CardEntity[2];
	/**
	 * Package-private so that MessageHandler can relabel it and replace its listener.
	 */
	Button sendCodeButton;
	private EditText codeInput;
	private Button nextButton;
	private TitleBarManageOneClick titleBarManager;
	private RelativeLayout backLayout;
	private TextView tipsView;
	private TextView verificationTipView;
	/**
	 * Seconds before the code can be requested again. It is 60 unless a GetSmsTime entry overrides
	 * it, and Integer.parseInt throws NumberFormatException if that value is not a whole number.
	 */
	private int countdownSeconds = 60;
	private String smsTipTitle = "短信提示";
	public static final String EXTRA_KEY_NEWCARD_PAY = "newcardpay";
	public static final String EXTRA_KEY_ROOT_ACTIVITY = "rootActivity";
	
	
	/**
	 * MessageHandler's first switch reads these codes from msg.what; BankCardFlow results are
	 * matched on arg1 instead.
	 */
	static final int MSG_COUNTDOWN_TICK = 10001;
	static final int MSG_COUNTDOWN_END = 10002;
	
	/**
	 * Built during field initialization, so it binds to the Looper of the thread constructing the
	 * activity, the main thread, and handles its messages there, where views may be changed.
	 */
	Handler handler=new MessageHandler(this);
	
	/**
	 * Set to 60 here, before onCreate can change countdownSeconds. startCount copies the
	 * configured value again before each run.
	 */
	int remainingSeconds = countdownSeconds;
	private TimerTask countdownTask;
	private Timer timer;
    /**
     * Set to this in onCreate; MessageHandler uses it for drawable lookups.
     */
    Context context;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(ResourceUtils.getLayoutId(this, "fentenix_oneclickpay_layout_input_verificode"));
		context=this;
		PageInfo pageInfo = (PageInfo)getIntent().getSerializableExtra(EXTRA_KEY_VERIFY);
		if(pageInfo != null){
			verifyInfos = pageInfo.getCardEntities();
		}
        if(verifyInfos != null){
        	for (CardEntity info:verifyInfos){
        		// Every entry must have a non-null name, since equals is called on it.
        		if(info.name.equals("SmsCheckTip")){
        			smsTipTitle = info.value;
        		}
        		if(info.name.equals("GetSmsTime")){
        			countdownSeconds = Integer.parseInt(info.value);
        		}
        	}
        }
		
		View titleBarView = findViewById(ResourceUtils.getId(this, "fentenix_oneclick_title_bar"));
		titleBarManager = new TitleBarManageOneClick(this, titleBarView);
		titleBarManager.setMasterTitle(ResourceUtils.getStringId(VerificationCodeActivity.this, "bank_input_bank_phone_title"));
		titleBarManager.setSubTitle(ResourceUtils.getStringId(VerificationCodeActivity.this, "bank_common_sub_title"));
		titleBarManager.setRightImageView(-1, View.GONE);
		
		backLayout = (RelativeLayout) titleBarView.findViewById(ResourceUtils.getId(VerificationCodeActivity.this, "title_bar_layout_back"));
		backLayout.setOnClickListener(VerificationCodeActivity.this);
		tipsView = (TextView) findViewById(ResourceUtils.getId(this, "tv_tips"));
		tipsView.setText(smsTipTitle);
		
		codeInput = (EditText) findViewById(ResourceUtils.getId(VerificationCodeActivity.this, "edit_verification_code"));
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An emptied field leaves the button as it was, but cutting four characters down
				// to three already disables it. Inner spaces are removed before counting, so "12
				// 34" counts as 4 and enables the button.
				if(s.length() > 0){
					String code = s.toString().replace(" ", "").trim();
					if(!TextUtils.isEmpty(code) && code.length() >= 4){
						nextButton.setEnabled(true);
					}else{
						nextButton.setEnabled(false);
					}
				}
			}
		});
		
		nextButton = (Button) findViewById(ResourceUtils.getId(VerificationCodeActivity.this, "nextStepButton"));
		nextButton.setEnabled(false);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CardEntity[] list = new CardEntity[1];
				CardEntity info = new CardEntity();
				info.name = "VerifyCode";
				// Sends the text as typed, including any spaces that the length check ignored.
				info.value = codeInput.getEditableText().toString();
				list[0] = info;
				AnalyticsSession.trackEvent("010204", null);
				// The reply comes back on handler and MessageHandler handles it.
				BankCardFlow.submitElements(VerificationCodeActivity.this, "verifycode",list,handler);
			}
		});
		
		this.sendCodeButton = (Button)this.findViewById(ResourceUtils.getId(VerificationCodeActivity.this, "btn_verification_code"));
		this.sendCodeButton.setBackgroundResource(ResourceUtils.getDrawableId(context, "fentenix_oneclick_confrim_selector"));
		// Stays disabled because startCount at the end of onCreate begins a countdown. This
		// listener lasts only until the first MSG_COUNTDOWN_END replaces it.
		this.sendCodeButton.setEnabled(false);
		this.sendCodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsSession.trackEvent("010205", null);
				startCount();
			}
		});
		
		verificationTipView = (TextView) findViewById(ResourceUtils.getId(VerificationCodeActivity.this, "tv_tip_verification_code"));
		verificationTipView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String title = "收不到验证码";
				String tip = ResourceUtils.getString(context, "verification_code_tip");
				String phone = ResourceUtils.getString(context, "verification_code_tip_phoneNum");
				// Hyphens are removed so that the number is shown and dialled without them.
				if(phone.indexOf("-") != -1){
					phoneNumber = new String(phone).replace("-", "");
				}else{
					phoneNumber = phone;
				}
				CommonDialog.Builder builder = new CommonDialog.Builder(VerificationCodeActivity.this);
				builder.setTitle(title);
				LayoutInflater inflater = LayoutInflater.from(context);
				View layout = inflater.inflate(ResourceUtils.getLayoutId(VerificationCodeActivity.this, "oneclick_common_tip_layout"), null);
				ImageView tipIcon = (ImageView)layout.findViewById(ResourceUtils.getId(context, "image_tip"));
				tipIcon.setVisibility(View.GONE);
				TextView tipTv = (TextView)layout.findViewById(ResourceUtils.getId(context, "tv_tip"));
				// setPadding takes pixels, so this inset varies with screen density.
				tipTv.setPadding(34, 34, 34, 34);
				tipTv.setText(tip);
				SpannableString spanStr = new SpannableString(phoneNumber);
				ClickableSpan clickSpan = new ClickableSpan() {
					
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(ResourceUtils.getColor(context, "ipay_oneclick_33b5e5_blue"));
						ds.setUnderlineText(true);
					}
					
					@Override
					public void onClick(View widget) {
						// ACTION_DIAL opens the dialer with the number filled in; it does not
						// place the call.
						Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNumber));
						context.startActivity(intent);
					}
				};
				// The span covers the whole number, which is appended after the tip text.
				spanStr.setSpan(clickSpan, 0, phoneNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				tipTv.setHighlightColor(Color.TRANSPARENT);
				tipTv.append(spanStr);
				// The ClickableSpan receives taps only while LinkMovementMethod is set.
				tipTv.setMovementMethod(LinkMovementMethod.getInstance());
				
				builder.setContentView(layout);
				builder.setPositiveButton("我知道了", new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				
				
			}
		});
		
		// Starts the first countdown as soon as the screen opens.
		startCount();
		// Defaults to false, in which case the back area only closes this screen.
		this.payPending =getIntent().getBooleanExtra(EXTRA_KEY_ROOT_ACTIVITY, false);
		
	}
    
    public void onClick(View v) {
		if(v.getId() == ResourceUtils.getId(this, "title_bar_layout_back")){
			AnalyticsSession.trackEvent("010203", null);
			// With payPending set, back ends the whole payment: the payment screens close, the
			// listener gets onFailure and event 100 is logged with msg -9.
			if (this.payPending) {
				finishOneKeyPay();
				BankCardFlow.listener.onFailure();
				Map<String, String> extra = new HashMap<String, String>();
				extra.put("msg",  "-9");
				AnalyticsSession.trackEvent("100", extra);
			}
			else
			{
			AnalyticsSession.trackEvent("010203", null);
			finish();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 0:
				ProgressDialog dlg = new ProgressDialog(this);
				return dlg;
		}
		return new ProgressDialog(this);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case 0:
				ProgressDialog progressDialog = (ProgressDialog) dialog;
				// The back key cannot cancel the id 0 dialog.
				progressDialog.setCancelable(false);
				progressDialog.setMessage("正在获取银行卡信息...");
				break;
			default:
				super.onPrepareDialog(id, dialog);
				break;
		}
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
	 * 初始化倒计时任务
	 */
	public void startCount() {
		// With 60, ticks are posted while remainingSeconds runs from 60 down to 2, and END is
		// posted at 1, 0 and -1. At -1 the task cancels itself and leaves remainingSeconds at 0,
		// so the button is enabled again about 59 seconds after the start.
		remainingSeconds = countdownSeconds;
		
		// Cancelling the old task stops two tasks from decrementing remainingSeconds at once on a
		// restart; each call still creates a new Timer.
		if(countdownTask != null){
			countdownTask.cancel();
			countdownTask = null;
		}
		
		timer = new Timer();
		countdownTask = new TimerTask() {
			
			@Override
			public void run() {
				if(remainingSeconds > 1){
					handler.sendEmptyMessage(MSG_COUNTDOWN_TICK);
				}
				else{
					handler.sendEmptyMessage(MSG_COUNTDOWN_END);
				}
				if(remainingSeconds < 0){
					if(countdownTask != null){
						countdownTask.cancel();
					}
					countdownTask = null;
					remainingSeconds = 0;
				}else{
					remainingSeconds--;
				}
				
				
			}
		};
		
		// A countdownSeconds of 0 or less, e.g. from a GetSmsTime of "0", skips the timer and
		// enables the button at once.
		if(remainingSeconds > 0){
			 timer.schedule(countdownTask, 0, 1000);
		}
		 else{
			 handler.sendEmptyMessage(MSG_COUNTDOWN_END);
		 }
		
	}

    /**
     * A field, not a local, so that the ClickableSpan's onClick can read it. It is rewritten each
     * time the tip is opened.
     */
    String phoneNumber = "";

}
