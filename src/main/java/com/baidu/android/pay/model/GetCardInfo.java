package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * What the server knows of a card number: its type (1 credit, 2 debit) and bank, and the channel
 * the bank is reached through.
 */
public class GetCardInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public CardInfo card_info;

    /**
     * Null when the answer names no channel; check before reading channel_no.
     */
    public ChannelInfo channel_info;

    public static class CardInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * 0 when the answer leaves it out, which is neither credit (1) nor debit (2).
         */
        public int card_type;

        public String bank_name;
    }

    public static class ChannelInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public String channel_no;
    }
}
