package com.fentenix.interfaces.activity;

class UnCatchExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler;

    private UnCatchExceptionHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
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
     * Prints the throwable, finishes all activities, then passes the throwable to the handler
     * that was the default before this one was created, if any.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (null != throwable) {
            throwable.printStackTrace();
        }

        try {
            // 退出所有activity
            ActivityManager.getInstance().finishAllActivity();
        } finally {
            if (previousHandler != null && previousHandler != this) {
                previousHandler.uncaughtException(thread, throwable);
            }
        }

    }
}
