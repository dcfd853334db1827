package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * Answer of the password check before a password change: the session key the change request
 * must send back (sess_key).
 */
public class CheckMPwdResponse extends BaseResponse {

    private static final long serialVersionUID = 1L;

    public Content content;

    public static class Content implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Stays null when the answer carries none; the change request needs it, so check first.
         */
        public String sess_key;
    }
}
