package com.fentenix.interfaces.wrapper;

/**
 * 注册错误的数字替换
 */
public class RegistErrorWrapper {
}
