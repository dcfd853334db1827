package com.fentenix.openid.channel.ipay.auth;

/**
 * <p>
 * 保存登录Entity
 * </p>
 */
public final class AuthState {
    /**
     * The title starts null, while the other strings start empty.
     */
    private String title;
    private String hint = "";
    private boolean verified = false;
    private boolean tipShown = false;
    private String tip = "";

    public final void markVerified() {
        verified = true;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getHint() {
        return hint;
    }

    public final void setHint(String hint) {
        this.hint = hint;
    }

    public final boolean isTipShown() {
        return tipShown;
    }

    public final String getTip() {
        return tip;
    }

    /**
     * No method here sets tipShown to true, so it stays false unless changed elsewhere.
     */
    public final void hideTip() {
        tipShown = false;
    }

}
