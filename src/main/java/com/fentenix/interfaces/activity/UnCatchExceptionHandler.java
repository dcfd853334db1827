package com.fentenix.interfaces.activity;

class UnCatchExceptionHandler implements Thread.UncaughtExceptionHandler {
    private UnCatchExceptionHandler() {

    }

    private static UnCatchExceptionHandler instance;

    /**
     * synchronized keeps concurrent first calls from creating two instances.
     */
    public synchronized static UnCatchExceptionHandler getInstance() {
        if (instance == null){
            instance = new UnCatchExceptionHandler();
        }
        return instance;
    }

    /**
     * Finishes all activities only. The throwable is not rethrown, and no earlier handler is
     * called.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // 退出所有activity
        ActivityManager.getInstance().finishAllActivity();

        if (null != throwable) {
            throwable.fillInStackTrace();
        }

    }
}
