package com.fentenix.openid.channel.ipay;

import android.os.Handler;
import android.os.Message;

/**
 * The account screens' session: the handler IpayOpenidApi binds on each userAuth/userRegister,
 * to which the screens post their outcome (arg1 1000 login / 2000 register, arg2 0 ok / 1 fail /
 * 2 cancel, obj the server's answer), and the back-key modes of the screens.
 */
public class OpenIdSession {

    /** 1: back leaves the account screens; 2: back allowed (set by IpayOpenidApi). */
    public static int repeatLinkMode = 0;

    /** 0x01: RegistActivity ignores back unless opened with regType 4. */
    public static int loginMode = 0;

    /**
     * Created lazily under the class lock, and shared by every account screen.
     */
    private static OpenIdSession instance;

    /**
     * Replaced on each bind. Outcomes posted while no handler is set are dropped.
     */
    private Handler handler;

    private OpenIdSession() {
    }

    public static synchronized OpenIdSession getInstance() {
        if (instance == null) {
            instance = new OpenIdSession();
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    /** Posts an outcome to the bound handler, if any. */
    public void post(int type, int status, Object response) {
        if (handler == null) {
            return;
        }
        // The message comes from the handler's pool and is delivered on the handler's thread, not
        // the poster's.
        Message msg = handler.obtainMessage();
        msg.arg1 = type;
        msg.arg2 = status;
        msg.obj = response;
        handler.sendMessage(msg);
    }
}
