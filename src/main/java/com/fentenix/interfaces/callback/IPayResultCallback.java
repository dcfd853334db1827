package com.fentenix.interfaces.callback;

/**
 * The app's pay result: resultCode 0 paid, 2 cancelled, 3 error, 8888 SMS sent, or a server code;
 * signValue is the server's signed result (empty when there is none).
 */
public interface IPayResultCallback {

    public void onPayResult(int resultCode, String signValue, String resultInfo);

}
