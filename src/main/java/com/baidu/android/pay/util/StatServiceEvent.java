/*
 * Holds the event-name strings that the payment and account flows report to statistics, one field
 * per tracked action, such as a pay start, an SMS verification result or a click on a main-screen
 * entry. Callers pass the fields, and the string values are the names that get recorded. The
 * fields from PAY_START to GET_SMS_CODE are public static but not final, so they are read at run
 * time and any code can reassign them. The remaining fields are final compile-time constants that
 * the compiler copies into each caller, so changing one of those values requires recompiling its
 * callers.
 */
package com.baidu.android.pay.util;

/**
 * 统计事件名
 */
public final class StatServiceEvent {
    /** 支付开始 */
    public static String PAY_START = "paystart";
    /** 登陆开始 */
    public static String LOGIN_START = "login_start";
    /** 登陆成功 */
    public static String LOGIN_SUCCESS = "login_success";
    /** sdk初始化 */
    public static String INIT = "init";
    /** 创建订单 */
    public static String CREATE_ORDER = "createOrder";
    /** 一键支付点击支付 */
    public static String ONE_KEY_CLICK_PAY = "onekeyClickpay";
    /** 银行&邮政点击支付 */
    public static String BIND_CLICK_PAY = "bindclickPay";
    /** 一键支付受理成功 */
    public static String ONE_KEY_PAY_ACCEPT_SUCCESS = "onekeyPayAcceptSuccess";
    /** 银行&邮政支付受理成功 */
    public static String BIND_PAY_ACCEPT_SUCCESS = "bindPayAcceptSuccess";
    /** 一键支付受理失败 */
    public static String ONE_KEY_PAY_ACCEPT_FAIL = "onekeyPayAcceptFail";
    /** 银行&邮政支付受理失败 */
    public static String BIND_PAY_ACCEPT_FAIL = "bindPayAcceptFail";
    /** 一键支付成功 */
    public static String ONE_KEY_PAY_SUCCESS = "onekeyPaySuccess";
    /** 银行&邮政支付成功 */
    public static String BIND_PAY_SUCCESS = "bindPaySuccess";
    /** 一键支付失败 */
    public static String ONE_KEY_PAY_FAIL = "onekeyPayFail";
    /** 银行&邮政支付失败 */
    public static String BIND_PAY_FAIL = "bindPayFail";
    /** 支付耗时 */
    public static String TIME_PAY = "timePay";
    /** 忘记密码 */
    public static String FORGET_PWD = "forgetPWD";
    /** 找回密码 */
    public static String FIND_PWD = "findPWD";
    /** 总耗时 */
    public static String TIME_ALL_PAY = "timeAllPay";
    /** 第一次下一步 */
    public static String NEXT_FIRST = "firstNext";
    /** 第二次下一步 */
    public static String NEXT_SECOND_CREDIT1 = "secondCreditNext1";
    /** 第二次下一步 */
    public static String NEXT_SECOND_CREDIT2 = "secondCreditNext2";
    /** 第二次下一步 */
    public static String NEXT_SECOND = "secondNext2";
    /** 第三次下一步 */
    public static String NEXT_THIRD = "thirdNext";
    /** 短信耗时 */
    public static String TIME_SMS = "timeSms";
    /** 验证短信失败 */
    public static String VERFY_SMS_FAIL = "verifySmsFail";
    /** 验证短信成功 */
    public static String VERIFY_SMS_SUCCESS = "verifySmsSuccess";
    /** 识别短信 */
    public static String RECOGNIZE_SMS = "recognizeSms";
    /** 获取短信验证码 */
    public static String GET_SMS_CODE = "getSmsCode";
    /** 交易记录的个数限制 */
    public static final String TRANS_RECORD_LIMIT = "transRecordLimit";
    /** 话费充值的个数限制 */
    public static final String PHONE_CHARGE_LIMIT = "phoneChargeLimit";
    /** 交易记录中确认付款页面 */
    public static final String TRANS_RECORD_CONFIRM_PAY = "transRecordConfirmPay";
    /** 增加新银行卡入口 */
    public static final String ADD_NEW_BANK_CARD = "addNewBankCard";
    /** 解绑银行卡 */
    public static final String UNBIND_BANK_CARD = "unbindBankCard";
    /** 修改密码成功 */
    public static final String MODIFY_PWD_SUCCESSFULLY = "modifyPwdSuc";
    /** 重置支付密码成功 */
    public static final String REGET_PWD_SUCCESSFULLY = "reGetPwdSuc";
    /** 修改密码布局点击 */
    public static final String MODIFY_PWD_LAYOUT_CLICK = "modifyPwdLayoutClick";
    /** 点击我的银行卡 */
    public static final String MAIN_ENTRY_MY_BANK_CARD = "mainMyBankCard";
    /** 点击交易记录 */
    public static final String MAIN_ENTRY_TRANS_RECORD = "mainTransRecord";
    /** 点击安全中心 */
    public static final String MAIN_ENTRY_SECURITY = "mainSecurity";
    /** 点击转账汇款 */
    public static final String MAIN_ENTRY_MONEY_TRANSFER = "mainMoneyTransfer";
    /** 点击充值 */
    public static final String MAIN_ENTRY_CHARGE = "mainCharge";
    /** 点击banner内容 */
    public static final String MAIN_ENTRY_BANNER_CLICK = "mainBannerClick";
    /** 点击余额按钮 */
    public static final String MAIN_ENTRY_BALANCE = "mainBalance";
    /** 点击“到X折支付”按钮 */
    public static final String DISCOUNT_TO_PAY_CLICK = "discountToPayClick";
    
    /**
     * The private constructor stops instantiation; the class serves only as a namespace for these
     * names.
     */
    private StatServiceEvent() {
    }

}
