package com.fentenix.openid.channel.ipay.c;

/**
 * 注册应答 (/c/reg) and the login error answers: the logged-in user and the cashier as it stands for that user (see
 * LoginAnswer).
 */
public class LoginInfoAltResponse extends LoginAnswer {
}
