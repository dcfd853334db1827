/*
 * Plain holder of nine fields with a getter and setter for each, except isAccountSw and
 * paySuccess, which have only setters here. Every field is an int, boolean or String, so default
 * serialization carries all of them in an intent.
 */
package com.fentenix.interfaces.bean;

import java.io.Serializable;

/**
 * What the cashier asks of the account screens: which register/login form (regType), the user
 * and SMS code it already knows, and how the form behaves. Travels in an intent.
 */
public class LoginEntity implements Serializable {

    /**
     * 0 until set; the booleans start false and the Strings null.
     */
    private int regType;
    private boolean phoneOccupied;
    private String userName;
    private String smsCode;
    private boolean login;
    private boolean canBack;
    private boolean isAccountSw;
    private boolean showReg;
    private boolean paySuccess;

    public int getRegType() {
        return regType;
    }

    public void setRegType(int regType) {
        this.regType = regType;
    }

    public boolean isPhoneOccupied() {
        return phoneOccupied;
    }

    public void setPhoneOccupied(boolean phoneOccupied) {
        this.phoneOccupied = phoneOccupied;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isCanBack() {
        return canBack;
    }

    public void setCanBack(boolean canBack) {
        this.canBack = canBack;
    }

    public void setIsAccountSw(boolean isAccountSw) {
        this.isAccountSw = isAccountSw;
    }

    public boolean isShowReg() {
        return showReg;
    }

    public void setShowReg(boolean showReg) {
        this.showReg = showReg;
    }

    public void setPaySuccess(boolean paySuccess) {
        this.paySuccess = paySuccess;
    }
}
