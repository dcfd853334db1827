package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * Answer of the payment state query: trans_state "0" when paid, with the notify text for the
 * caller.
 */
public class QueryTransResponse extends BaseResponse {

    private static final long serialVersionUID = 1L;

    public Content content;

    public static class Content implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Text, not a number: compare with "0".equals so that a null state counts as not paid.
         */
        public String trans_state;

        public String notify;
    }
}
