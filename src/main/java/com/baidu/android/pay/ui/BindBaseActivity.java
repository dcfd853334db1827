/*
 * Base activity for the card-binding form, with rows for card, expiry date, cvv2, holder name, id
 * number, phone, SMS code and protocol, each grouped in area views that can be hidden. initView
 * builds the form and titles it by bind source, and initEvent makes this activity the text watcher
 * and focus listener for the fields. Every edit and focus gain runs checkNext, which formats the
 * date, shows clear icons and enables Next only when every visible required field is filled.
 * getMessageCode gathers values from mBindInfo and hands them to the superclass, which calls back
 * through the sendSms methods. The back receiver registered in initData is unregistered in
 * onDestroy.
 */
package com.baidu.android.pay.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.model.DirectPayPay;
import com.baidu.android.pay.model.GetCardInfo;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PayStatisticsUtil;
import com.baidu.android.pay.util.StatServiceEvent;
import com.baidu.android.pay.view.CommonDialog2;
import com.baidu.android.pay.view.DivisionEditText;
import com.baidu.android.pay.view.MessageDialog2;
import com.baidu.android.pay.view.SafeEditText;

/**
 * 银行卡绑定基类
 */
public class BindBaseActivity extends AbstractPayActivity implements
        TextWatcher, View.OnFocusChangeListener {
    /**
     * Views found by resource name in initView. Each area or row view's visibility decides whether
     * checkNext requires the fields inside it, so hiding a row is how a subclass drops a
     * requirement.
     */
    protected TextView mSubTitle;
    protected TextView mTipTopLeft;
    protected View mCardsArea;
    protected View mCardNameArea;
    protected TextView mCardName;
    protected View mCardAreaLine;
    protected View mCardArea;
    protected DivisionEditText mCardNo;
    protected View mCardClear;
    protected View mBankAreaLine;
    protected View mBankArea;
    protected TextView mBankTip;
    protected TextView mBankName;
    protected View mDateAreaLine;
    protected View mDateArea;
    protected EditText mDate;
    protected View mCvvAreaLine;
    protected View mCvvArea;
    protected SafeEditText mCvv2;
    protected View mUserArea;
    protected View mNameArea;
    protected EditText mTrueName;
    protected View mNameClear;
    protected View mIdAreaLine;
    protected View mIdArea;
    protected EditText mIdCard;
    protected View mIdCardClear;
    protected View mContactArea;
    protected View mPhoneArea;
    protected DivisionEditText mMobilePhone;
    protected View mSmsCodeLine;
    protected View mSmsCodeArea;
    protected TextView mGetVcode;
    protected EditText mMessageNcode;
    protected View mProtocolArea;
    protected CheckBox mProtocol;
    protected TextView mPortocolText;
    protected TextView mTipCenterLeft;
    protected Button mNext;
    protected TextView mTipBottomRight;
    protected TextView mErrorTip;

    /**
     * Holds the last formatted expiry text. checkNext compares it with the field to tell a user
     * edit from its own setText, which fires afterTextChanged again; without it the reformatting
     * would call itself over and over.
     */
    private StringBuilder dateBuffer = new StringBuilder();

    boolean hasStoredName = false;
    boolean hasStoredId = false;

    String cardNoText = "";
    String dateText = "";
    /** The holder name and id number on record, sent when their areas are hidden. */
    String nameText = "";
    String idText = "";

    /**
     * Set by onTipClick just before the image tip dialog is shown and read in onPrepareDialog.
     */
    private int dialogType = 0;// 0是cvv2提示，1是date提示

    /*
     * (non-Javadoc)
     *
     * @see
     * com.baidu.android.pay.ui.AbstractPayActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkNext reads every form view, so it runs only when mValid is true; Next then starts
        // disabled unless the visible required fields already hold values.
        if (mValid) {
            checkNext();
        }
    }

    /**
     * 解析入参参数
     *
     * @param savedInstanceState
     * @see com.baidu.android.pay.ui.AbstractPayActivity#initData(android.os.Bundle)
     */
    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // 注册返回广播接收者
        IntentFilter filter = new IntentFilter("com.baidu.android.pay.BACK");
        // The receiver is registered before the null checks below, so it is registered even when
        // this returns false; onDestroy unregisters it whenever mBackReceiver is non-null.
        registerReceiver(mBackReceiver, filter);
        // The superclass result is not used; the outcome depends only on mBindInfo and mUser both
        // being non-null after it runs.
        super.initData(savedInstanceState);
        if (mBindInfo == null) {
            return false;
        }
        if (mUser == null) {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.baidu.android.pay.ui.AbstractPayActivity#initView(java.lang.String)
     */
    @Override
    protected void initView(String layoutName) {
        // The layoutName argument is not passed on: the superclass always gets an empty name, the
        // pay button is hidden, and the bind layout is added as content.
        super.initView("");
        mPayBtn.setVisibility(View.GONE);
        addContentView(ResourceHelper.getLayout(this, "ebpay_layout_bind"));
        mSubTitle = (TextView) findViewById(ResourceHelper.getId(this,
                "sub_title"));

        mTipTopLeft = (TextView) findViewById(ResourceHelper.getId(this,
                "tip_top_left"));
        mCardsArea = findViewById(ResourceHelper.getId(this, "cards_area"));
        mCardNameArea = findViewById(ResourceHelper.getId(this,
                "card_name_area"));
        mCardName = (TextView) findViewById(ResourceHelper.getId(this,
                "card_name"));
        mCardAreaLine = findViewById(ResourceHelper.getId(this,
                "card_area_line"));
        mCardArea = findViewById(ResourceHelper.getId(this, "card_area"));
        mCardNo = (DivisionEditText) findViewById(ResourceHelper.getId(this,
                "ebpay_card_no_id"));
        mCardClear = findViewById(ResourceHelper.getId(this, "card_clear"));
        mBankAreaLine = findViewById(ResourceHelper.getId(this,
                "ebpay_bank_area_line"));
        mBankArea = findViewById(ResourceHelper.getId(this,
                "ebpay_bank_area"));
        mBankTip = (TextView) findViewById(ResourceHelper.getId(this,
                "ebpay_bank_tip"));
        mBankName = (TextView) findViewById(ResourceHelper.getId(this,
                "ebpay_bank_name"));

        mDateAreaLine = findViewById(ResourceHelper.getId(this,
                "data_area_line"));
        mDateArea = findViewById(ResourceHelper.getId(this, "valid_date_area"));
        mDate = (EditText) findViewById(ResourceHelper.getId(this, "valid_data"));
        mCvvAreaLine = findViewById(ResourceHelper.getId(this, "cvv2_area_line"));
        mCvvArea = findViewById(ResourceHelper.getId(this, "cvv2_area"));
        mCvv2 = (SafeEditText) findViewById(ResourceHelper.getId(this,
                "ebpay_cvv2_id"));

        mUserArea = findViewById(ResourceHelper.getId(this, "user_area"));
        mNameArea = findViewById(ResourceHelper.getId(this, "true_name_area"));
        mTrueName = (EditText) findViewById(ResourceHelper.getId(this,
                "ebpay_true_name_id"));
        mNameClear = findViewById(ResourceHelper.getId(this, "name_clear"));
        mIdAreaLine = findViewById(ResourceHelper.getId(this, "id_card_line"));
        mIdArea = findViewById(ResourceHelper.getId(this, "id_card_area"));
        mIdCard = (EditText) findViewById(ResourceHelper.getId(this, "id_card"));
        mIdCardClear = findViewById(ResourceHelper.getId(this, "id_card_clear"));

        mContactArea = findViewById(ResourceHelper.getId(this, "contact_area"));
        mPhoneArea = findViewById(ResourceHelper.getId(this,
                "mobile_phone_area"));
        mMobilePhone = (DivisionEditText) findViewById(ResourceHelper.getId(this, "ebpay_mobile_phone_id"));
        // The phone field uses the phone view type, and checkNext reads it with getRealText rather
        // than getText.
        mMobilePhone.setViewType(DivisionEditText.VIEW_TYPE_PHONE);
        mSmsCodeLine = findViewById(ResourceHelper.getId(this, "sms_code_line"));
        mSmsCodeArea = findViewById(ResourceHelper.getId(this,
                "message_vcode_area"));
        mGetVcode = (TextView) findViewById(ResourceHelper.getId(this,
                "ebpay_get_vcode_id"));
        mMessageNcode = (EditText) findViewById(ResourceHelper.getId(this, "ebpay_message_vcode_id"));
        mErrorTip = (TextView) findViewById(ResourceHelper.getId(this, "error_tip"));

        mProtocolArea = findViewById(ResourceHelper.getId(this, "protocol_area"));
        mProtocol = (CheckBox) findViewById(ResourceHelper.getId(this,
                "ebpay_protocol"));
        mPortocolText = (TextView) findViewById(ResourceHelper.getId(this,
                "ebpay_protocol_text"));
        mTipCenterLeft = (TextView) findViewById(ResourceHelper.getId(this,
                "tip_center_left"));
        mNext = (Button) findViewById(ResourceHelper.getId(this, "next_btn"));
        mTipBottomRight = (TextView) findViewById(ResourceHelper.getId(this,
                "tip_bottom_right"));

        if (mBindInfo != null) {
            // Sources 0 and 1 use the add-card title, 2 and 5 the complete-info title, 3 the
            // find-password title. Any other value cancels back to the client and returns, so the
            // protocol text below is never set up.
            switch (mBindInfo.getmBindFrom()) {
                case 0:
                case 1:
                    setTitleText("ebpay_add_bankcard");
                    break;
                case 2:
                case 5:
                    setTitleText("ebpay_title_complete_info");
                    break;
                case 3:
                    setTitleText("ebpay_title_find_pwd");
                    break;
                default:
                    // 没来源，设置为取消
                    callBackClientCancel();
                    return;
            }
        }

        // The first seven characters are shown in gray and the last eight become a
        // WebViewLinkSpan. The string needs at least eight characters or setSpan throws
        // IndexOutOfBoundsException.
        SpannableString span = new SpannableString(
                ResourceHelper.getString(this, "ebpay_protocol"));
        span.setSpan(new ForegroundColorSpan(ResourceHelper.getColor(this,
                        "ebpay_fp_text_gray")), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new WebViewLinkSpan(this), span.length() - 8,
                span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mPortocolText.setEnabled(true);
        // LinkMovementMethod is needed for taps on the link span to reach it.
        mPortocolText.setMovementMethod(LinkMovementMethod.getInstance());
        mPortocolText.setText(span);
    }

    @Override
    protected void initEvent() {
        // Each input field gets this activity as both TextWatcher and focus listener, so any edit
        // or focus gain leads to checkNext.
        super.initEvent();
        // 删除事件
        mCardClear.setOnClickListener(new ClearCardNoListener(this));
        mNameClear.setOnClickListener(new ClearTrueNameListener(this));
        mIdCardClear.setOnClickListener(new ClearIdCardListener(this));
        mCardNo.addTextChangedListener(this);
        mCardNo.setOnFocusChangeListener(this);
        mDate.addTextChangedListener(this);
        mDate.setOnFocusChangeListener(this);
        mCvv2.addTextChangedListener(this);
        mCvv2.setOnFocusChangeListener(this);
        mTrueName.addTextChangedListener(this);
        mTrueName.setOnFocusChangeListener(this);
        mIdCard.addTextChangedListener(this);
        mIdCard.setOnFocusChangeListener(this);
        mMobilePhone.addTextChangedListener(this);
        mMobilePhone.setOnFocusChangeListener(this);
        mMessageNcode.addTextChangedListener(this);
        mMobilePhone.setOnFocusChangeListener(this);
        mGetVcode.setOnClickListener(new GetMessageCodeListener(this));
        mProtocol.setOnCheckedChangeListener(new NextCheckListener(this));
        mTipCenterLeft.setOnClickListener(new TipCenterLeftClickListener(this));
        mTipBottomRight.setOnClickListener(new TipBottomRightClickListener(
                this));
        mNext.setOnClickListener(new BindBaseSubmitListener(this));
    }

    /**
     * 检查下一步是否可用
     */
    protected void checkNext() {
        // Next starts disabled and all three clear icons hidden. Only the success path below turns
        // Next back on, and only the focused field with text gets its icon back.
        mNext.setEnabled(false);
        mCardClear.setVisibility(View.GONE);
        mNameClear.setVisibility(View.GONE);
        mIdCardClear.setVisibility(View.GONE);
        boolean valid = true;
        View view = getWindow().getCurrentFocus();
        String cardNo = mCardNo.getText().toString();
        String date = mDate.getText().toString();
        // 日期格式化
        if (!dateBuffer.toString().equals(date)) {
            dateBuffer.delete(0, dateBuffer.length());
            String date1 = date.replace("/", "");
            dateBuffer.append(date1);
            if (dateBuffer.length() > 2) {
                dateBuffer.insert(2, "/");
            }
            mDate.setText(dateBuffer);
            // Moves the cursor to the end, because setText would otherwise leave it at the start.
            mDate.setSelection(dateBuffer.length());
        }
        String cvv2 = mCvv2.getText().toString();
        String name = mTrueName.getText().toString();
        String id = mIdCard.getText().toString();
        String phone = mMobilePhone.getRealText().toString();
        String ncode = mMessageNcode.getText().toString();
        // A clear icon appears only for the focused, enabled card, name or id field when it holds
        // text; focus on date, cvv2 or phone shows none.
        if (view != null) {
            int focusedId = view.getId();
            if (focusedId == mCardNo.getId() && mCardNo.isEnabled()) {
                if (!TextUtils.isEmpty(cardNo)) {
                    mCardClear.setVisibility(View.VISIBLE);
                }
            } else if ((focusedId == mDate.getId() && mDate.isEnabled())
                    || (focusedId == mCvv2.getId() && mCvv2.isEnabled())) {
            } else if (focusedId == mTrueName.getId() && mTrueName.isEnabled()) {
                if (!TextUtils.isEmpty(name)) {
                    mNameClear.setVisibility(View.VISIBLE);
                }
            } else if (focusedId == mIdCard.getId() && mIdCard.isEnabled()) {
                if (!TextUtils.isEmpty(id)) {
                    mIdCardClear.setVisibility(View.VISIBLE);
                }
            } else if (focusedId == mMobilePhone.getId() && mMobilePhone.isEnabled()) {

            }
        }
        // A field is required only when its section, its row and the field itself are all visible.
        // The card number has spaces removed, is trimmed, and must then have at least 10
        // characters: "6222 0212 3" becomes "622202123", 9 characters, so it fails.
        if (mCardsArea.getVisibility() == View.VISIBLE) {
            if ((mCardArea.getVisibility() == View.VISIBLE)
                    && (mCardNo.getVisibility() == View.VISIBLE)
                    && (TextUtils.isEmpty(cardNo.replace(" ", "").trim()) || cardNo
                    .replace(" ", "").trim().length() < 10)) {
                valid = false;
            }
            // Date, cvv2, name, id, phone and SMS code only need to be non-empty; no format or
            // length is checked here.
            if ((mDateArea.getVisibility() == View.VISIBLE)
                    && (mDate.getVisibility() == View.VISIBLE)
                    && TextUtils.isEmpty(date)) {
                valid = false;
            }
            if ((mCvvArea.getVisibility() == View.VISIBLE)
                    && (mCvv2.getVisibility() == View.VISIBLE)
                    && TextUtils.isEmpty(cvv2)) {
                valid = false;
            }
        }
        if (mUserArea.getVisibility() == View.VISIBLE) {
            if ((mNameArea.getVisibility() == View.VISIBLE)
                    && (mTrueName.getVisibility() == View.VISIBLE)
                    && TextUtils.isEmpty(name)) {
                valid = false;
            }
            if ((mIdArea.getVisibility() == View.VISIBLE)
                    && (mIdCard.getVisibility() == View.VISIBLE)
                    && TextUtils.isEmpty(id)) {
                valid = false;
            }
        }

        if (mContactArea.getVisibility() == View.VISIBLE) {
            if ((mPhoneArea.getVisibility() == View.VISIBLE)
                    && (mMobilePhone.getVisibility() == View.VISIBLE)
                    && TextUtils.isEmpty(phone)) {
                valid = false;
            }
            if ((mSmsCodeArea.getVisibility() == View.VISIBLE)
                    && (mMessageNcode.getVisibility() == View.VISIBLE)
                    && TextUtils.isEmpty(ncode)) {
                valid = false;
            }
        }
        // A visible protocol checkbox must be ticked.
        if (mProtocolArea.getVisibility() == View.VISIBLE) {
            if ((mProtocol.getVisibility() == View.VISIBLE)
                    && !mProtocol.isChecked()) {
                valid = false;
            }
        }

        // When invalid, Next stays disabled and any error tip already shown is kept; when valid
        // the tip is hidden.
        if (valid) {
            setErrorTip("");
            mNext.setEnabled(true);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs each time a managed dialog is shown, so it reads the latest mDialogMsg. For the
        // image tip, dialogType 0 gives the cvv2 title and help, and any other value gives the
        // date ones.
        switch (id) {
            case DIALOG_IMAGE_TIP:
                MessageDialog2 info = (MessageDialog2) dialog;
                info.setMessage(mDialogMsg);
                if (dialogType == 0) {
                    info.setTitleMessage(ResourceHelper.getString(this, "ebpay_cvv2_tip_title"));
                    info.setHelpText(ResourceHelper.getRawText(this, "ebpay_help_cvv"));
                } else {
                    info.setTitleMessage(ResourceHelper.getString(this, "ebpay_date_tip_title"));
                    info.setHelpText(ResourceHelper.getRawText(this, "ebpay_help_date"));
                }
                break;
            // Dialog 13 is the phone-number help; onTipClick sets its text in mDialogMsg.
            case DIALOG_TIP_MOBILE:
                ((CommonDialog2) dialog).setMessage(mDialogMsg);
                break;
            default:
                super.onPrepareDialog(id, dialog);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires for every watched field, including the date text that checkNext itself sets, so
        // each keystroke re-runs validation.
        checkNext();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Validation runs only when a field gains focus, so that the clear icon moves to the newly
        // focused field. A SafeEditText gaining focus gets the safe keyboard.
        if (hasFocus) {
            checkNext();
            if (v instanceof SafeEditText) {
                mCustomKeyboard.showKeyboard((SafeEditText) v);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * This and the other set-tip methods share one rule: a null or empty text hides the view, and
     * anything else shows it with that text.
     */
    protected void setSubTitle(String tips) {
        if (TextUtils.isEmpty(tips)) {
            mSubTitle.setVisibility(View.GONE);
        } else {
            mSubTitle.setVisibility(View.VISIBLE);
            mSubTitle.setText(tips);
        }
    }

    protected void setTipTopLeft(String tips) {
        if (TextUtils.isEmpty(tips)) {
            mTipTopLeft.setVisibility(View.GONE);
        } else {
            mTipTopLeft.setVisibility(View.VISIBLE);
            mTipTopLeft.setText(tips);
        }
    }

    protected void setTipCenterLeft(String tips) {
        if (TextUtils.isEmpty(tips)) {
            mTipCenterLeft.setVisibility(View.GONE);
        } else {
            mTipCenterLeft.setVisibility(View.VISIBLE);
            mTipCenterLeft.setText(tips);
        }
    }

    protected void setTipBottomRight(String tips) {
        if (TextUtils.isEmpty(tips)) {
            mTipBottomRight.setVisibility(View.GONE);
        } else {
            mTipBottomRight.setVisibility(View.VISIBLE);
            mTipBottomRight.setText(tips);
        }
    }

    protected void setNextBotton(String tips) {
        // Only the label changes; whether Next is enabled stays with checkNext.
        mNext.setText(tips);
    }

    protected void hideCardNameArea() {
        mCardNameArea.setVisibility(View.GONE);
    }

    protected void setCardName(String tips) {
        if (TextUtils.isEmpty(tips)) {
            mCardName.setVisibility(View.GONE);
        } else {
            mCardName.setVisibility(View.VISIBLE);
            mCardName.setText(tips);
        }
    }

    /**
     * Hiding a section makes checkNext skip every field inside it. Next is not re-evaluated here
     * and only changes at the next checkNext run.
     */
    protected void hideCardsArea() {
        mCardsArea.setVisibility(View.GONE);
    }

    protected void hideCardArea() {
        mCardArea.setVisibility(View.GONE);
    }

    protected void hideBankArea() {
        mBankArea.setVisibility(View.GONE);
    }

    protected void hideDateArea() {
        mDateArea.setVisibility(View.GONE);
    }

    protected void hideCvvArea() {
        mCvvArea.setVisibility(View.GONE);
    }

    protected void hideUserArea() {
        mUserArea.setVisibility(View.GONE);
    }

    protected void hideContactArea() {
        mContactArea.setVisibility(View.GONE);
    }

    protected void hideProtocolArea() {
        mProtocolArea.setVisibility(View.GONE);
    }

    protected void hideLineCardArea() {
        // The line hiders only remove separators and have no effect on validation.
        mCardAreaLine.setVisibility(View.GONE);
    }

    protected void hideLineBankArea() {
        mBankAreaLine.setVisibility(View.GONE);
    }

    protected void hideLineDateArea() {
        mDateAreaLine.setVisibility(View.GONE);
    }

    protected void hideLineCvvArea() {
        mCvvAreaLine.setVisibility(View.GONE);
    }

    protected void hideLineIdArea() {
        mIdAreaLine.setVisibility(View.GONE);
    }

    protected void hideLineSmsCodeIdArea() {
        mSmsCodeLine.setVisibility(View.GONE);
    }

    protected void hideNameArea() {
        mNameArea.setVisibility(View.GONE);
    }

    protected void hideIdArea() {
        mIdArea.setVisibility(View.GONE);
    }

    protected void hidePhoneAreaArea() {
        mPhoneArea.setVisibility(View.GONE);
    }

    protected void hideSmsCodeArea() {
        mSmsCodeArea.setVisibility(View.GONE);
    }

    /**
     * checkNext passes an empty string here on success, which hides the tip.
     */
    protected void setErrorTip(String tips) {
        if (TextUtils.isEmpty(tips)) {
            mErrorTip.setVisibility(View.GONE);
        } else {
            mErrorTip.setVisibility(View.VISIBLE);
            mErrorTip.setText(tips);
        }
    }

    protected void getMessageCode() {
        // Returns without sending when canSend is false. All values come from mBindInfo, not from
        // the form views.
        if (!canSend()) {
            return;
        }
        String bank = "";
        String phone = mBindInfo.getmPhone();
        // A value the bind info lacks is taken from the bound card, when there is one.
        if (TextUtils.isEmpty(phone) && mBindInfo.getmHasBindedCard() != null) {
            phone = mBindInfo.getmHasBindedCard().mobile;
        }
        String card = mBindInfo.getmBankCard();
        if (TextUtils.isEmpty(card) && mBindInfo.getmHasBindedCard() != null) {
            card = mBindInfo.getmHasBindedCard().account_no;
        }
        String name = mBindInfo.getmName();
        if (TextUtils.isEmpty(name) && mBindInfo.getmHasBindedCard() != null) {
            name = mBindInfo.getmHasBindedCard().true_name;
        }
        String id = mBindInfo.getmIdCard();
        if (TextUtils.isEmpty(id) && mBindInfo.getmHasBindedCard() != null) {
            id = mBindInfo.getmHasBindedCard().certificate_code;
        }
        // The bank type goes to the superclass as a string, so 1 is sent as "1".
        int type = mBindInfo.getBankType();
        GetCardInfo info = mBindInfo.getmBankInfo();
        if (info != null && info.channel_info != null) {
            // The bank channel is sent only when card info and its channel are present; otherwise
            // an empty string is sent.
            bank = info.channel_info.channel_no;
        }
        String bindFlag = mBindInfo.getBindFlag();
        String agreeNoPay = mBindInfo.getWithoutPay();
        String orderNo = "";
        String spNo = "";
        String amount = "";
        String depositAmount = "";
        // Order number, sp number and price are sent only for bind sources 0 and 2; every other
        // source sends empty strings for them and for the deposit amount.
        if (mBindInfo.getmBindFrom() == 0
                || mBindInfo.getmBindFrom() == 2) {
            orderNo = mOrderNo;
            spNo = mSpNo;
            amount = mPrice;
            // The deposit amount is read only when balance pay is on and every link of the nested
            // response is present; otherwise it stays empty.
            if (mEnabledBalancePay) {
                DirectPayPay directPayPay = PayDataManager.getInstance()
                        .getDirectPayPay();

                if ((directPayPay != null) && (directPayPay.easypay != null)
                        && (directPayPay.easypay.post_info != null)) {
                    depositAmount = directPayPay.easypay.post_info.deposit_amount;
                }
            }
        }
        // The superclass call takes fourteen arguments in a fixed order; cvv2 and valid date come
        // straight from mBindInfo with no fallback.
        super.getMessageCode(card, type + "", mBindInfo.getmCvv(),
                mBindInfo.getmValidDate(), name, phone, id, bank, agreeNoPay,
                bindFlag, orderNo, spNo, amount, depositAmount);
    }

    @Override
    public void sendSmsStart() {
        LogUtil.logd("sendSmsStart");
        // Disabling the button blocks another request until sendSmsEnd turns it back on. Focus
        // then moves to the code field, and the SMS timing event starts.
        mGetVcode.setEnabled(false);
        mMessageNcode.requestFocus();
        PayStatisticsUtil.onEvent(this, StatServiceEvent.GET_SMS_CODE, "");
        PayStatisticsUtil.onEventStart(this, StatServiceEvent.TIME_SMS);
    }

    @Override
    public void changeSmsText(String text) {
        // Between sendSmsStart and sendSmsEnd the superclass can put any text on the button
        // through this method.
        mGetVcode.setText(text);
    }

    @Override
    public void sendSmsEnd(boolean valid, boolean hasError) {
        LogUtil.logd("sendSmsEnd");
        // Both outcomes restore the button in the same way; the valid and hasError flags are not
        // read.
        mGetVcode.setText(ResourceHelper.getString(this, "ebpay_get_sms_code"));
        mGetVcode.setEnabled(true);
    }

    @Override
    protected void verifySmsError(String msg) {
        // Clearing the code fires checkNext, which leaves Next disabled while the code row is
        // visible. The tip is set last, so that checkNext cannot hide it.
        mMessageNcode.setText("");
        mMessageNcode.requestFocus();
        setErrorTip(msg);
    }

    /**
     * 点击事件
     */
    protected void onTipCenterLeftClick() {

    }

    /**
     * 右下角点击事件
     */
    protected void onTipBottomRightClick() {
        // Shows the SMS help dialog with an empty message argument.
        GlobalUtil.safeShowDialog(this, DIALOG_ITP_SMS, "");
    }

    /**
     * 帮助按钮点击事件
     *
     * @param view
     */
    public void onTipClick(View view) {
        // dialogType and mDialogMsg must be set before the dialog is shown, because
        // onPrepareDialog reads them. The phone tip leaves dialogType unchanged, and ids other
        // than the three tip images are ignored.
        int id = view.getId();
        if (id == ResourceHelper.getId(this, "date_tip_img")) {
            dialogType = 1;
            mDialogMsg = ResourceHelper.getString(this, "ebpay_date_tip");
            GlobalUtil.safeShowDialog(this, DIALOG_IMAGE_TIP, "");
        } else if (id == ResourceHelper.getId(this, "cvv_tip_img")) {
            dialogType = 0;
            mDialogMsg = ResourceHelper.getString(this, "ebpay_cvv2_tip");
            GlobalUtil.safeShowDialog(this, DIALOG_IMAGE_TIP, "");
        } else if (id == ResourceHelper.getId(this, "phone_tip_img")) {
            mDialogMsg = ResourceHelper.getString(this, "ebpay_mobile_tip");
            GlobalUtil.safeShowDialog(this, DIALOG_TIP_MOBILE, "");
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration done in initData.
        if (mBackReceiver != null) {
            unregisterReceiver(mBackReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logd("onActivityResult requestCode=" + requestCode
                + "#resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 统计方法
     *
     * @param action
     */
    protected void tongji(String action) {
        // Sends no event when mBindInfo is null. Otherwise the bind source picks the label, for
        // example 5 gives "only_completion", and an unknown source cancels the client, as initView
        // does.
        if (mBindInfo == null) {
            return;
        }
        switch (mBindInfo.getmBindFrom()) {
            case 0:
                PayStatisticsUtil.onEvent(this, action, "pay");
                break;
            case 1:
                PayStatisticsUtil.onEvent(this, action, "bind");
                break;
            case 2:
                PayStatisticsUtil.onEvent(this, action, "completion");
                break;
            case 3:
                PayStatisticsUtil.onEvent(this, action, "foggetPwd");
                break;
            case 5:
                PayStatisticsUtil.onEvent(this, action, "only_completion");
                break;
            default: // 没来源，设置为取消
                callBackClientCancel();
                break;
        }
    }
}
