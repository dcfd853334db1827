package com.baidu.android.pay.model;

/**
 * Answer of the card info request.
 */
public class GetCardInfoResponse extends BaseResponse {

    private static final long serialVersionUID = 1L;

    /**
     * Null unless the answer has content; check before reading card_info or channel_info.
     */
    public GetCardInfo content;
}
