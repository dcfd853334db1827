package com.fentenix.report.log;

/**
 * The provider's name for the SDK's log; error(tag, msg) comes from com.fentenix.utils.Logger.
 */
public class Logger extends com.fentenix.utils.Logger {
}
