package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * The frame of every wallet server answer: ret (0 when the call succeeded, else the server's error
 * code) and msg, its text. The answers that carry data add a "content" field.
 */
public class BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An int is 0 when nothing sets it, which is the success value.
     */
    public int ret;

    public String msg;
}
