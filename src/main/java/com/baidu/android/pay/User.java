package com.baidu.android.pay;

/**
 * The logged-in user as the host app hands it over: how the token is given (userType, 0 BDUSS or
 * 1 access token, as Account's token type) and the token itself.
 */
public class User {

    /**
     * A new User has 0, the BDUSS type.
     */
    public int userType;

    public String tokenValue;
}
