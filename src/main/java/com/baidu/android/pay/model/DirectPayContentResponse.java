package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * Answer of the order request: who pays (user), how the order can be paid (pay) and the merchant
 * (sp).
 */
public class DirectPayContentResponse extends BaseResponse {

    private static final long serialVersionUID = 1L;

    public Content content;

    public static class Content implements Serializable {

        private static final long serialVersionUID = 1L;

        public UserModel user;

        public DirectPayPay pay;

        /**
         * The same merchant type as the cashier answer, so both answers read the merchant alike.
         */
        public CashdeskResponse.SP sp;
    }
}
