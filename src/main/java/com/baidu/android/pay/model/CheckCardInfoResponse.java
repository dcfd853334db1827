package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * Answer of the card check (which also sends the SMS code): whether the code came from the
 * wallet server, so that it is checked there before the card is used (send_sms_by_bfb), and the
 * bank channel that sent it.
 */
public class CheckCardInfoResponse extends BaseResponse {

    private static final long serialVersionUID = 1L;

    public Content content;

    public static class Content implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * False unless the answer sets it, so a missing flag reads as a code not sent by the
         * wallet server.
         */
        public boolean send_sms_by_bfb;

        public String channel_no;
    }
}
