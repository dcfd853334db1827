package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * A user who logged in on this device, kept by FileStore; timesap is the time of the login
 * (milliseconds), newest first.
 */
public class HistroyUser implements Serializable {

    /**
     * Kept fixed so users stored by FileStore still read back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public long timesap;
}
