package com.fentenix.openid.channel.ipay.auth;

/**
 * <p>
 * 保存登录Entity
 * </p>
 */
public final class AuthState {
    /**
     * The token starts null, while the other strings start empty.
     */
    private String token;
    private String userId = "";
    private boolean verified = false;
    private boolean locked = false;
    private String nickname = "";

    public final void markVerified() {
        verified = true;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final boolean isLocked() {
        return locked;
    }

    public final String getNickname() {
        return nickname;
    }

    /**
     * No method here sets locked to true, so it stays false unless changed elsewhere.
     */
    public final void unlock() {
        locked = false;
    }

}
