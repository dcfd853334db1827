package com.fentenix.interfaces.callback;

import com.fentenix.interfaces.network.framwork.Response;

/**
 * What an account (ID) SDK reports: status 0 done, 1 failed, 2 cancelled, with the server's
 * answer.
 */
public interface IAuthCallback {

    public void onCallBack(int status, Response result);

    public void onDismiss();
}
