package com.fentenix.interfaces;

/**
 * Background work of the pay channels, which hands its result on through a Callback.
 */
public abstract class AbstractAsyncTask {

    public interface Callback {
        /**
         * obj's type depends on the task, so the receiver has to cast it.
         */
        public void onCallback(Object obj);
    }
}
