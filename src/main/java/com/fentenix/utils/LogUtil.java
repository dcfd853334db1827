package com.fentenix.utils;

/**
 * The cashier screens' name for the SDK's log; log(msg) comes from Logger.
 */
public class LogUtil extends Logger {
}
