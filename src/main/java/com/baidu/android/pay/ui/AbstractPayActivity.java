/*
 * Base screen for a card payment flow that subclasses extend. It loads bind-card data from saved
 * state or intent extras, decides whether a real payment or a bind-only flow runs, and builds a
 * shared layout whose content slot subclasses fill. bindCardPay and completeCardPay send payment
 * requests through mDopayReq, with results going to mDopayHandler; bindCard and completeCard take
 * the bind-only path instead. An SMS countdown held in smsCountdown and driven by message 1024 on
 * smsHandler is saved across recreation and resumed through checkSmsSend. Subclasses supply
 * behaviour through the empty SMS hooks, isFormValid, doPay and bindSuccess.
 */
package com.baidu.android.pay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.request.BindCardRequest;
import com.baidu.android.pay.request.DopayRequest;
import com.baidu.android.pay.request.MessageCodeRequest;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.data.BindFastInfo;
import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.model.CashdeskResponse.Content;
import com.baidu.android.pay.model.GetCardInfo;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.view.KeyboardController;
import com.baidu.android.pay.view.MessageDialog;
import com.baidu.android.pay.view.RemoteImageView;
import com.baidu.android.pay.view.UiProvider;

import java.io.Serializable;

/**
 * Serves as its own UiProvider by handing out itself and mHandler. It holds the views, request
 * objects and bind state that the pay and bind methods below share with subclasses.
 */
public abstract class AbstractPayActivity extends BasePayActivity implements UiProvider{
    protected ViewGroup mAccountLayout;
    protected ViewGroup mContentLayout;
    protected ViewGroup mWithListContentLayout;
    protected LayoutInflater mInflater;
    protected RemoteImageView mTitleBarRightImg;
    protected Button mPayBtn;
    
    protected TextView mAssistText;
    //自定义键盘
    protected KeyboardController mCustomKeyboard;
    /**
     * Reset to false on every initData run, and nothing in this class sets it to true.
     */
    protected boolean mNoPassword = false;
    
    protected Content mCashDesk;
    
    protected DopayRequest mDopayReq;
    /**
     * Built together with the activity and passed as the result callback to every DopayRequest
     * call in bindCardPay and completeCardPay.
     */
    protected AbstractPayResultHandler mDopayHandler = new AbstractPayResultHandler(this);
    
    protected BindFastInfo mBindInfo;
    /**
     * Becomes false only in initData, for bind origins 1 and 3 with a user present; otherwise it
     * stays true.
     */
    protected boolean mRealPay = true;      //用于判定是真的进行支付，如果支付信息为绑卡显示绑卡页面，false

    /**
     * Read from "is_set_password" in saved state or the intent (default false) and written back in
     * onSaveInstanceState.
     */
    protected boolean tobeActiveSetPwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Calling this after super.onCreate lets a nonzero smsCountdown restored from saved state
        // resume its ticking. When the count is zero the call does nothing.
        checkSmsSend();
    }
    
    @Override
    protected boolean initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        
        int bindFrom;
        if (savedInstanceState!= null) {
            // Saved state takes priority over the launch extras, so a recreated screen keeps its
            // bind data and remaining countdown instead of reading the intent again.
            mBindInfo = (BindFastInfo) savedInstanceState.getSerializable("deliver_bind_info");
            smsCountdown = savedInstanceState.getInt("SAVE_DEALY");
            
            tobeActiveSetPwd = savedInstanceState.getBoolean("is_set_password");
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                Serializable result = bundle.getSerializable("deliver_bind_info");
                // A value of any other type is ignored, which leaves mBindInfo null and the flow
                // treated as a real payment.
                if (result != null && result instanceof BindFastInfo) {
                    mBindInfo = (BindFastInfo) bundle.getSerializable("deliver_bind_info");
                }
            }
            tobeActiveSetPwd = getIntent().getBooleanExtra("is_set_password", false);
        }
        
        // Bind origins 1 and 3 mean bind-only: init fails without a user, and otherwise the
        // payment checks below are skipped. For example, with bindFrom 2, mRealPay stays true and
        // mPayinfo is required.
        if ((mBindInfo != null) && ((bindFrom = mBindInfo.getmBindFrom()) == 1 || bindFrom == 3)) {
            if (mUser == null) {
                return false;
            }
            
            mRealPay = false;
        }
        
        if (mRealPay) {
            if (mPayinfo == null) {
                //说明初始化失败了，应取消，取消将由高层决策
                return false;
            }
            
            // Only a logged-in account also needs a user and a non-empty price; a guest passes
            // with just mPayinfo.
            if (Account.getInstance(this).isLogin()) {
                if (mUser == null || TextUtils.isEmpty(mPrice)) {
                    return false;
                }
            }
            
            BaiduPay.getInstance().getPayBack();
        }
        
        mNoPassword = false;
        mInflater = LayoutInflater.from(this);
        mDopayReq = new DopayRequest(this);
        
        return true;
    }
    
    //短信计时处理部分
    int smsCountdown = 0;
    /**
     * Carries the countdown tick (message 1024) and is handed to MessageCodeRequest as the
     * callback for the SMS request.
     */
    SmsCodeHandler2 smsHandler = new SmsCodeHandler2(this);

    //短信发送开始
    public void sendSmsStart() {
        
    }

    /**
     * Empty hook for subclasses. endSmsSend calls it with the default "get code" label.
     */
    public void changeSmsText(String text) {
        
    }

    //短信发送结束
    public void sendSmsEnd(boolean clear, boolean needCountdown) {
        
    }

    
    /**
     * Does nothing at zero. Removing a pending 1024 before posting keeps repeated calls from
     * queuing two ticks; the next tick fires 200 ms later, and then the sendSmsStart hook runs.
     */
    public void checkSmsSend() {
        if (smsCountdown > 0) {
            smsHandler.removeMessages(1024);
            smsHandler.sendEmptyMessageDelayed(1024, 200);
            
            sendSmsStart();
        }
    }
    
    /**
     * Acts only while counting. Zeroing the count makes canSend true again, restores the label,
     * cancels the pending tick and calls sendSmsEnd(false, false).
     */
    public void endSmsSend() {
        if (smsCountdown > 0) {
            smsCountdown = 0;
            changeSmsText(ResourceHelper.getString(this, "ebpay_get_sms_code"));
            
            smsHandler.removeMessages(1024, null);
            
            sendSmsEnd(false, false);
        }
    }
    
    @Override
    protected void initView(String layoutName){
    	// The layoutName argument is ignored; this layout name is always passed instead.
    	super.initView("ebpay_layout_abstract_pay");
        
        // The right title image starts hidden; subclasses may show it.
        mTitleBarRightImg =  (RemoteImageView)findViewById(ResourceHelper.getId(this, "title_bar_right_img"));
        mTitleBarRightImg.setVisibility(View.GONE);
        
        mAccountLayout = (ViewGroup) findViewById(ResourceHelper.getId(this, "account_layout"));
        mContentLayout = (ViewGroup) findViewById(ResourceHelper.getId(this, "content_layout"));
        mWithListContentLayout = (ViewGroup) findViewById(ResourceHelper.getId(this, "content_with_list_layout"));
        mPayBtn = (Button) findViewById(ResourceHelper.getId(this, "submit_btn"));
        
        mAssistText = (TextView)findViewById(ResourceHelper.getId(this, "assist_tv"));
        
        // The account name is filled only when pay info, a user and a non-empty display name all
        // exist; otherwise the layout keeps its default text.
        if (mPayinfo != null && mUser != null && !TextUtils.isEmpty(mUser.display_name)) {
            ((TextView)mAccountLayout.findViewById(ResourceHelper.getId(this, "account_name"))).setText(mUser.display_name);
        } 
        
        // onBackPressed checks this controller, so it must be created before any back press.
        mCustomKeyboard = new KeyboardController(this, ResourceHelper.getId(this, "keyboardview"));
        mTitleText = (TextView)findViewById(ResourceHelper.getId(this, "ebpay_title_text"));
    }

    @Override
    protected void initEvent() {
        mPayBtn.setOnClickListener(new PayButtonClickListener(this));
        
        super.initEvent();
    }
    
    /**
     * 供需要隐藏支付按钮的子类中使用
     */
    public void hidePayButton() {
        if (mPayBtn != null) {
            mPayBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones initData reads when restoring.
        outState.putInt("SAVE_DEALY", smsCountdown);
        outState.putSerializable("deliver_bind_info", mBindInfo);
        outState.putBoolean("is_set_password", tobeActiveSetPwd);
        super.onSaveInstanceState(outState);
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    protected void addContentView(int resId) {
        // Created lazily because this may run before initData has set the inflater.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(this);
        }
        // Inflating with a null parent means the layout_ attributes on the resource's root are not
        // applied.
        addContentView(mInflater.inflate(resId, null));
    }

    protected void addContentView(View newView) {
        // Switches to the plain content layout and hides the list layout; only one of the two is
        // visible at a time.
        mWithListContentLayout.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.VISIBLE);

        // Three children are fixed and index 1 holds the subclass view. The first call sees 3
        // children and only inserts; a later call sees 4, removes the old view at index 1 and
        // inserts the new one there.
        if (mContentLayout.getChildCount() > 3) {
            mContentLayout.removeViewAt(1);
        }
        mContentLayout.addView(newView, 1);
    }
    
    protected void addWithListContentView(int resId) {
        // Unlike addContentView(int), this does not create the inflater, so initData must already
        // have run.
        addWithListContentView(mInflater.inflate(resId, null));
    }
    protected void addWithListContentView(View view) {
        mContentLayout.setVisibility(View.GONE);
        mWithListContentLayout.setVisibility(View.VISIBLE);

        // Same rule for the list layout with two fixed children: the old view, appended last, is
        // dropped; the new view is appended at the end, not put in slot 1.
        if (mWithListContentLayout.getChildCount() > 2) {
            mWithListContentLayout.removeViewAt(mWithListContentLayout.getChildCount() - 1);
        }
        mWithListContentLayout.addView(view);
    }
    
    protected boolean isFormValid() {
        // By default every form counts as valid; subclasses add their own checks.
        return true;
    }
    
    protected void doPay(){
        // The base version only shows the waiting dialog; subclasses send the actual request.
        GlobalUtil.safeShowDialog(this, DIALOG_WAIT,ResourceHelper.getString(this, "ebpay_paying"));
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            // The prompt shows mDialogMsg with a single confirm button and cannot be dismissed by
            // touching outside it.
            case DIALOG_PROMPT: {
                MessageDialog messageDialog = (MessageDialog) dialog;
                messageDialog.setMessage(mDialogMsg);
                messageDialog.setCanceledOnTouchOutside(false);
                messageDialog.hideNegativeButton();
                messageDialog.setPositiveButton(ResourceHelper.getStringId(this, "ebpay_confirm"), new ConfirmDialogClickListener(this));
                break;
            }
        }

        super.onPrepareDialog(id, dialog);
    }
    
    
    /**
     * A back press while the custom keyboard is open only closes the keyboard; the next one leaves
     * the screen.
     */
    @Override
    public void onBackPressed() {
        //如果键盘控制器还开着，就先关闭键盘
        if(mCustomKeyboard.isShowing()){
            mCustomKeyboard.hide();
        }else{
            super.onBackPressed();
        }
    }

    protected void setPayBtnEnabled(boolean enabled) {
        mPayBtn.setEnabled(enabled);
    }
    
    protected void setAssistText(String text) {
        mAssistText.setVisibility(View.VISIBLE);
        mAssistText.setText(text);
    }

    @Override
    public Activity getUiActivity() {
        return this;
    }

    @Override
    public Handler getUiHandler() {
        return mHandler;
    }
    
    protected void passError(String errorMsg) {
        String toastInfo;
        // A null or empty server message falls back to the wrong-password string resource.
        if (TextUtils.isEmpty(errorMsg)) {
            toastInfo = getString(ResourceHelper.getStringId(this, "ebpya_password_wrong"));
        } else {
            toastInfo = errorMsg;
        }
        showToast(toastInfo);
    }

    protected void verifySmsError(String errorMsg) {
        String toastInfo;
        // A null or empty message falls back to the verification-error string resource.
        if (TextUtils.isEmpty(errorMsg)) {
            toastInfo = getString(ResourceHelper.getStringId(this, "ebpay_error_cer_"));
        } else {
            toastInfo = errorMsg;
        }
        showToast(toastInfo);
    }

    public void getMessageCode(String cardNo, String cardType, String cvv2,String validDate, String trueName, String phoneNumber,
            String identityCode, String channelNo, String withoutPay,String bindFlag,String orderNo,String spNo,String totalAmount,String depositAmount){
        // Starting the countdown before the request goes out makes canSend false while it is
        // pending, so the code cannot be requested twice. The request reports back through
        // smsHandler.
        startMessageCode();
        MessageCodeRequest request = new MessageCodeRequest(this);
        request.sendMessageCode(cardNo, cardType, cvv2, validDate, trueName, phoneNumber, identityCode, channelNo, withoutPay, bindFlag,
                orderNo, mSpNo, totalAmount, depositAmount, smsHandler);
    }

    public void startMessageCode() {
        // Sets the count to 60 ticks; the first tick fires 200 ms after checkSmsSend.
        smsCountdown = 60;
        checkSmsSend();
    }
    
    public boolean canSend() {
        // True only at exactly zero, that is, before any send or after endSmsSend.
        if(smsCountdown == 0) {
            return true;
        }
    	
    	return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /*
     * 绑卡部分处理
     */
    protected void bindCardPay(String pwd, String confirmPwd) {
        // Requires mBindInfo to be non-null, since it is dereferenced right away. bankCode stays
        // empty unless the card info carries channel details.
        GlobalUtil.safeShowDialog(this, DIALOG_WAIT,ResourceHelper.getString(this, "ebpay_paying"));

        String cardNo = mBindInfo.getmBankCard();
        String phoneNum = mBindInfo.getmPhone();
        String name = mBindInfo.getmName();
        String identityNo = mBindInfo.getmIdCard();
        String bankCode = "";
        
        GetCardInfo cardInfo = mBindInfo.getmBankInfo();
        if (cardInfo != null && cardInfo.channel_info != null) {
            bankCode = cardInfo.channel_info.channel_no;
        }

        String securityCode, validDate;
        // Bank type 1 takes the credit path, which also sends the valid date and CVV; every other
        // type goes as debit without them. Both calls pass the fixed flag "1" and
        // mPay.easypay.post_info.
        if (mBindInfo.getBankType() == 1) {
            validDate = mBindInfo.getmValidDate();
            securityCode = mBindInfo.getmCvv();
            mDopayReq.payWithCreditCard(mPrice, cardNo, validDate, securityCode, phoneNum,
                    "1", name, identityNo,
                    mBindInfo.mSmsVCode, pwd, confirmPwd, bankCode,mPay.easypay.post_info,
                    mDopayHandler);
        } else {
            mDopayReq.payWithDebitCard(mPrice, cardNo, identityNo, name, phoneNum,
                    mBindInfo.mSmsVCode, "1", pwd, confirmPwd, bankCode,
                    mPay.easypay.post_info, mDopayHandler);
        }
    }

    protected void completeCardPay(String pwd, String confirmPwd) {
        GlobalUtil.safeShowDialog(this, DIALOG_WAIT,ResourceHelper.getString(this, "ebpay_paying"));

        String cardNo = mBindInfo.getmBankCard();
        String phoneNum = mBindInfo.getmPhone();
        String name = mBindInfo.getmName();
        String identityNo = mBindInfo.getmIdCard();
        String bankCode = "";
        
        GetCardInfo cardInfo = mBindInfo.getmBankInfo();
        if (cardInfo != null && cardInfo.channel_info != null) {
            bankCode = cardInfo.channel_info.channel_no;
        }
        
        // With no bound card, each need_* flag is sent as an empty string rather than null.
        BondCard card = mBindInfo.getmHasBindedCard();
        String needTrueName = "";
        String needIdentityCode = "";
        String needPhoneNum = "";
        String needCVV2 = "";
        String needAvs = "";
        String needIdentityType = "";
        if (card != null) {
            needTrueName = card.need_true_name;
            needIdentityCode = card.need_identity_code;
            needPhoneNum = card.need_phone_num;
            needCVV2 = card.need_cvv2;
            needAvs = card.need_valid_date;
            needIdentityType = card.need_identity_type;
        }
        
        String guideChannel;
        // Zero-interest support sets the guide channel to "1"; otherwise it is "0". This replaces
        // the fixed "1" used in bindCardPay.
        if (PayDataManager.getInstance().isZeroInterestSupported()) {
            guideChannel = "1";
        } else {
            guideChannel = "0";
        }

        String securityCode, validDate;
        // The credit call also passes the CVV2 and valid-date flags; the debit call sends only the
        // name, identity type, identity code and phone flags.
        if (mBindInfo.getBankType() == 1) {
            validDate = mBindInfo.getmValidDate();
            securityCode = mBindInfo.getmCvv();

            mDopayReq.completeCreditCardPay(mPrice, cardNo, validDate, securityCode, phoneNum,
                    guideChannel, name, identityNo, mBindInfo.mSmsVCode, pwd, 
                    confirmPwd, bankCode, needTrueName, needIdentityType, needIdentityCode,
                    needPhoneNum, needCVV2, needAvs,
                    mPay.easypay.post_info, mDopayHandler);
        } else {
            mDopayReq.completeDebitCardPay(mPrice, cardNo, identityNo, name, phoneNum,
                    mBindInfo.mSmsVCode, guideChannel, pwd, confirmPwd, bankCode, 
                    needTrueName, needIdentityType, needIdentityCode, needPhoneNum, 
                    mPay.easypay.post_info, mDopayHandler);
        }
    }

    public void bindCard(String pwd, String confirmPwd) {
        // Shows the "safe handle" wait message instead of "paying", because no payment is made
        // here.
        GlobalUtil.safeShowDialog(this, DIALOG_WAIT,ResourceHelper.getString(this, "ebpay_safe_handle"));

        BindCardRequest bindReq = new BindCardRequest(this);
        String bankCode = "";
        
        GetCardInfo cardInfo = mBindInfo.getmBankInfo();
        if (cardInfo != null && cardInfo.channel_info != null) {
            bankCode = cardInfo.channel_info.channel_no;
        }
       // The valid date and CVV are sent whatever the bank type, and the result goes to a new
       // AbstractPayActivityHandler rather than mDopayHandler.
       bindReq.bindCard(mBindInfo.getmBankCard(), mBindInfo.getmName(), mBindInfo.getmIdCard(), 
                mBindInfo.getmPhone(), mBindInfo.mSmsVCode, pwd, confirmPwd, mBindInfo.getmValidDate(), 
                mBindInfo.getmCvv(), bankCode, new AbstractPayActivityHandler(this));
    }
    
    protected void completeCard(String pwd, String confirmPwd, Handler callBack) {
        if (mBindInfo == null) {
            if (callBack != null) {
                // handleMessage is called directly rather than sending the message, so the
                // callback runs at once on the calling thread with code -61439. A null callback is
                // simply skipped.
                callBack.handleMessage(callBack.obtainMessage(-61439));
            }
            return;
        } else {
            GetCardInfo cardInfo = mBindInfo.getmBankInfo();
            // This path checks channel_info for null, as bindCard, bindCardPay and
            // completeCardPay also do before reading channel_no.
            if (cardInfo != null && cardInfo.channel_info != null) {
                String bankCode = cardInfo.channel_info.channel_no;
                
                completeCard(mBindInfo.getmBankCard(), mBindInfo.getmName(), mBindInfo.getmIdCard(), 
                        mBindInfo.getmPhone(), mBindInfo.mSmsVCode, pwd, confirmPwd, mBindInfo.getmValidDate(), 
                        mBindInfo.getmCvv(), bankCode, callBack);
            } else {
                if (callBack != null) {
                    callBack.handleMessage(callBack.obtainMessage(-61439));
                }
            }
        }
    }
    
    /**
     * Empty hook that subclasses override to react to a finished bind.
     */
    protected void bindSuccess() {
        
    }
}
