package com.baidu.android.pay.data;

import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.model.GetCardInfo;

import java.io.Serializable;

/**
 * What the bind-card screens collect on their way, passed from one screen to the next. mBindFrom
 * is the flow: 0 bind a new card and pay, 1 bind only, 2 complete a bound card and pay, 3 find the
 * payment password, 5 complete a bound card only. BankType 1 is a credit card.
 */
public class BindFastInfo implements Serializable {

    /**
     * Handed between screens as Serializable, so every field added here, GetCardInfo included,
     * must be serializable too.
     */
    private static final long serialVersionUID = 1L;

    /** The SMS code the user typed. */
    public String mSmsVCode;

    private int mBindFrom;

    private String mBankCard;

    private String mPhone;

    private String mName;

    private String mIdCard;

    private String mValidDate;

    private String mCvv;

    private GetCardInfo mBankInfo;

    private BondCard mHasBindedCard;

    private int BankType;

    private String Pwd;

    /**
     * Stays false unless setmNeedSms sets it.
     */
    private boolean mNeedSms;

    public int getmBindFrom() {
        return mBindFrom;
    }

    public void setmBindFrom(int bindFrom) {
        mBindFrom = bindFrom;
    }

    public String getmBankCard() {
        return mBankCard;
    }

    public void setmBankCard(String bankCard) {
        mBankCard = bankCard;
    }

    public String getmPhone() {
        return mPhone;
    }

    public void setmPhone(String phone) {
        mPhone = phone;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String name) {
        mName = name;
    }

    public String getmIdCard() {
        return mIdCard;
    }

    public void setmIdCard(String idCard) {
        mIdCard = idCard;
    }

    public String getmValidDate() {
        return mValidDate;
    }

    public void setmValidDate(String validDate) {
        mValidDate = validDate;
    }

    public String getmCvv() {
        return mCvv;
    }

    public void setmCvv(String cvv) {
        mCvv = cvv;
    }

    public GetCardInfo getmBankInfo() {
        return mBankInfo;
    }

    public void setmBankInfo(GetCardInfo bankInfo) {
        mBankInfo = bankInfo;
    }

    public BondCard getmHasBindedCard() {
        return mHasBindedCard;
    }

    public void setmHasBindedCard(BondCard card) {
        mHasBindedCard = card;
    }

    public int getBankType() {
        return BankType;
    }

    public void setBankType(int bankType) {
        BankType = bankType;
    }

    public String getPwd() {
        return Pwd;
    }

    public void setPwd(String pwd) {
        Pwd = pwd;
    }

    /** Set from the card check: the SMS code came from the wallet server, which must check it. */
    public void setmNeedSms(boolean needSms) {
        mNeedSms = needSms;
    }

    public boolean isNeedCheckSms() {
        return mNeedSms;
    }

    /**
     * The flow as the server numbers it (the card info request's request_type): 2 bind and pay,
     * 1 bind only, 3 complete and pay, 4 find the password, 6 complete only.
     */
    public String getBindFlag() {
        // Flow 4, and any number outside this list, gives "".
        switch (mBindFrom) {
        case 0:
            return "2";
        case 1:
            return "1";
        case 2:
            return "3";
        case 3:
            return "4";
        case 5:
            return "6";
        default:
            return "";
        }
    }

    /** "1" for the flows that bind or complete a card without paying. */
    public String getWithoutPay() {
        // Only flows 0 and 2 pay; 1, 3, 5 and unknown flows all give "1".
        return (mBindFrom == 0 || mBindFrom == 2) ? "0" : "1";
    }

    /** The bank channel of the card, "" before the card info is known. */
    public String getChannel() {
        // A gap at any level gives "" rather than null.
        if (mBankInfo == null || mBankInfo.channel_info == null || mBankInfo.channel_info.channel_no == null) {
            return "";
        }
        return mBankInfo.channel_info.channel_no;
    }
}
