package com.baidu.android.pay.util;

/**
 * Listener type Account keeps for account changes.
 */
public interface AccountListener {
}
