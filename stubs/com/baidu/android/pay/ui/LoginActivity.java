/*
 * Stand-in for the sign-in service's login screen (the account service the wallet signs its user
 * in with), which cannot be had here. It signs in one user from its own settings (userType and
 * tokenValue, as Account stores them; the start and the tests set the wallet server stand-in's
 * user): "Sign in" stores that login in the wallet's Account, answers RESULT_OK and tells the
 * listener login() was given; back or "Cancel" answers RESULT_CANCELED and tells the listener the
 * login failed. With no user set, signing in fails the same way.
 */
package com.baidu.android.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.login.LoginListener;
import com.baidu.android.pay.util.Account;

public class LoginActivity extends Activity {

    /** The user the service signs in: token type (Account.LOGIN_TYPE_*) and token. */
    public static volatile int userType = Account.LOGIN_TYPE_BDUSS;
    public static volatile String tokenValue;

    private static LoginListener pending;

    /** Opens the login screen; the listener hears how it ended. */
    public static void login(Context context, LoginListener listener) {
        pending = listener;
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(TextUtils.isEmpty(tokenValue) ? "No account to sign in" : "Sign in to the wallet");
        root.addView(text);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishLogin(!TextUtils.isEmpty(tokenValue));
            }
        });
        root.addView(signIn);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishLogin(false);
            }
        });
        root.addView(cancel);
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        finishLogin(false);
    }

    private void finishLogin(boolean signedIn) {
        LoginListener listener = pending;
        pending = null;
        if (signedIn) {
            Account.getInstance(this).saveBdussOrToken(userType, tokenValue);
        }
        setResult(signedIn ? RESULT_OK : RESULT_CANCELED);
        finish();
        if (listener != null) {
            if (signedIn) {
                listener.onLoginSuccess(userType, tokenValue);
            } else {
                listener.onLoginFailed(-1, "login cancelled");
            }
        }
    }
}
