package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * The cashier's answer: the merchant (SP) the order is paid to.
 */
public class CashdeskResponse extends BaseResponse {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null unless the answer fills it, so check it and then sp before reading sp_company.
     */
    public Content content;

    public static class Content implements Serializable {

        private static final long serialVersionUID = 1L;

        public SP sp;
    }

    /** The merchant: sp_company is the name shown to the payer. */
    public static class SP implements Serializable {

        private static final long serialVersionUID = 1L;

        public String sp_company;
    }
}
