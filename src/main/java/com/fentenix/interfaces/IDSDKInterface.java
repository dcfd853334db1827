package com.fentenix.interfaces;

import android.app.Activity;

import com.fentenix.interfaces.bean.LoginEntity;
import com.fentenix.interfaces.callback.IAuthCallback;

/**
 * An account (ID) SDK: register, log in, and forget the saved login credentials.
 */
public interface IDSDKInterface {

    /**
     * Results come back only through callback, not as return values.
     */
    public void userRegister(Activity activity, LoginEntity entity, IAuthCallback callback);

    public void userAuth(Activity activity, LoginEntity entity, IAuthCallback callback);

    public void clearUserDC(Activity activity);
}
