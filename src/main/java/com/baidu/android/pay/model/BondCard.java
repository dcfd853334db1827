package com.baidu.android.pay.model;

import android.text.TextUtils;

import com.baidu.android.pay.SafePay;

import java.io.Serializable;

/**
 * A card bound to the user's wallet. card_type 1 is a credit card, 2 a debit card. The need_*
 * flags are "1" for each detail the bank still wants before the card can pay (a card with none is
 * complete); need_sms_code is "1" when paying with it takes an SMS code. The server sends the
 * card, mobile and identity numbers and the credit card's date and CVV encrypted with the
 * request's key; decrypt() turns them into plain text.
 */
public class BondCard implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The default 0 is neither credit nor debit, so such a card is never a transfer card.
     */
    public int card_type;

    public String bank_name;

    public String account_no;

    public String account_bank_code;

    public String mobile;

    public String true_name;

    public String certificate_code;

    public String verify_code;

    public String valid_date;

    public String need_true_name;

    public String need_identity_type;

    public String need_identity_code;

    public String need_phone_num;

    public String need_cvv2;

    public String need_valid_date;

    public String need_sms_code;

    /** Complete: the bank needs no more details to pay with this card. */
    public boolean isCompled() {
        // Only an exact "1" asks for a detail; null or any other value counts as not needed.
        return !"1".equals(need_true_name) && !"1".equals(need_identity_type)
                && !"1".equals(need_identity_code) && !"1".equals(need_phone_num)
                && !"1".equals(need_cvv2) && !"1".equals(need_valid_date);
    }

    public boolean pay_need_sms_code() {
        return "1".equals(need_sms_code);
    }

    /** The last four digits of the card number (the whole number when shorter). */
    public String getLast4Num() {
        if (account_no == null) {
            return "";
        }
        // E.g. "1234567890" gives "7890", "123" stays "123", and null gives "".
        return account_no.length() > 4 ? account_no.substring(account_no.length() - 4) : account_no;
    }

    /**
     * verify_code holds the CVV; an empty one means there is none.
     */
    public boolean hasCvv() {
        return !TextUtils.isEmpty(verify_code);
    }

    public boolean hasDate() {
        return !TextUtils.isEmpty(valid_date);
    }

    public boolean hasName() {
        return !TextUtils.isEmpty(true_name);
    }

    public boolean hasId() {
        return !TextUtils.isEmpty(certificate_code);
    }

    /**
     * Run this once on a fresh answer. Empty fields are left as they are, and a field that cannot
     * be opened becomes null.
     */
    void decrypt() {
        SafePay safePay = SafePay.getInstance();
        if (!TextUtils.isEmpty(account_no)) {
            account_no = safePay.decrypt(account_no);
        }
        if (!TextUtils.isEmpty(mobile)) {
            mobile = safePay.decrypt(mobile);
        }
        if (!TextUtils.isEmpty(certificate_code)) {
            certificate_code = safePay.decrypt(certificate_code);
        }
        if (!TextUtils.isEmpty(verify_code)) {
            verify_code = safePay.decrypt(verify_code);
        }
        if (!TextUtils.isEmpty(valid_date)) {
            valid_date = safePay.decrypt(valid_date);
        }
    }
}
