package com.fentenix.openid.channel.ipay.c;

/**
 * 登录应答 (/c/login, /c/rlogin): the logged-in user and the cashier as it stands for that user (see LoginAnswer).
 */
public class LoginInfoResponse extends LoginAnswer {
}
