package com.baidu.android.pay.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How an order can be paid, from the order answer: the order itself (order_info), card pay with
 * the bound cards (easypay), the wallet balance (balance, in fen; present when balance pay is
 * offered) and a discount. Each pay mode carries the post_info its pay request sends back.
 */
public class DirectPayPay implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Pay mode (pay_type of the pay request) of a balance payment. */
    public static final int PAY_MODE_BALANCE = 1;

    /** Pay mode of a payment with a bound card. */
    public static final int PAY_MODE_BINDING = 2;

    public OrderInfo order_info;

    public Easypay easypay;

    public Balance balance;

    public Discount discount;

    public static class OrderInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public String order_no;

        public String sp_no;

        public String goods_name;

        /** In fen. */
        public String total_amount;
    }

    public static class Easypay implements Serializable {

        private static final long serialVersionUID = 1L;

        public DirectPayPostInfo post_info;

        public BondCard[] bind_card_arr;

        /** "1" when the user may pay by credit card in interest-free instalments. */
        public String zero_interest;

        /**
         * Decrypts each bound card in place. A null array and null entries are skipped, so this
         * never throws on a partial answer.
         */
        public void decrypt() {
            if (bind_card_arr != null) {
                for (BondCard card : bind_card_arr) {
                    if (card != null) {
                        card.decrypt();
                    }
                }
            }
        }
    }

    public static class Balance implements Serializable {

        private static final long serialVersionUID = 1L;

        /** The wallet balance, in fen. */
        public String balance_amount;

        public DirectPayPostInfo post_info;
    }

    public static class Discount implements Serializable {

        private static final long serialVersionUID = 1L;

        public DiscountInfo discount_info;

        /**
         * False when discount_info is missing or carries no amount, so a discount object alone
         * does not count.
         */
        public boolean hasDiscount() {
            return discount_info != null && !TextUtils.isEmpty(discount_info.amount_user_pay);
        }
    }

    public static class DiscountInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        /** What the user pays after the discount, in fen. */
        public String amount_user_pay;
    }

    /**
     * The state of an answer to a pay request: error_code is the server's code (0 done; -2 when
     * the answer is no JSON object), error_desc its text and content the whole answer.
     */
    public static class Response implements Serializable {

        private static final long serialVersionUID = 1L;

        public int error_code;

        public String error_desc;

        /** The answer text as it came. */
        public String content;

        /**
         * Never returns null. Text that is no JSON object gives -2 instead of an exception.
         */
        public static Response createResponse(String content) {
            Response response = new Response();
            response.read(content);
            return response;
        }

        protected void read(String content) {
            // Stored first, so the raw text is kept even when it does not parse.
            this.content = content;
            try {
                // Text that parses as an array or a bare value also throws here and lands in the
                // catch.
                JSONObject json = new JSONObject(content);
                // A missing ret reads as -2, the same as an unreadable body. optInt also accepts a
                // numeric string such as "0".
                error_code = json.optInt("ret", -2);
                // Empty, never null, when the body parses.
                error_desc = json.optString("msg", "");
            } catch (JSONException e) {
                error_code = -2;
                error_desc = "";
            }
        }
    }
}
