/*
 * Defines the integer codes the SDK attaches to its messages: outcomes of account switching,
 * login, session, pay, query, 注销, charge, account-info and password checks, plus requests to show
 * a view. Every value in the class is distinct, so a single switch over a received code can tell
 * them apart. A new code must not reuse any of these numbers.
 */
package com.fentenix.interfaces.bean;

/**
 * Sdk 消息通讯类型
 */
public class MessageConstants {
    
    /**
     * 9999 sits below the 10080 block of operation results, apart from every other positive code
     * here.
     */
    public static final int MSG_INIT_ERROR = 9999;
    
    public final static int MSG_ACCOUNT_CHANGE_ERROR = 10080; // 切换账号后退出原来的账号

    public final static int MSG_ACCOUNT_CHANGE_SUCCESSED = 10081; // 切换账号后登录新的账号操作成功

    public final static int MSG_ACCOUNT_CHANGE_FAILED = 10082; // 切换账号后登录新的账号操作失败

    public final static int MSG_LOGIN_SUCCESSED = 10084; // assist登录操作成功

    public final static int MSG_LOGIN_FAILED = 10085; // assist登录操作失败

    public final static int MSG_BEGSESSION_SUCCESSED = 10087; // 获取交易流水号操作成功

    public final static int MSG_BEGSESSION_FAILED = 10088; // 获取交易流水号操作失败

    public final static int MSG_BEGSESSION_CANCEL = 10089; // 获取交易流水号操作取消
    
    public final static int MSG_PAY_SUCCESSED = 10090; // 支付操作成功
    
    public final static int MSG_PAY_FAILED = 10091; // 支付操作失败
    
    public final static int MSG_PAY_CANCEL = 10092; // 支付取消

    public final static int MSG_PAY_PREVORDER_UNKNOW = 10093; //系统错误
    
    public final static int MSG_QUERY_SUCCESED = 10094; // 查询成功

    public final static int MSG_QUERY_FAILED = 10095; // 查询失败
    
    /**
     * 20094 shares its last four digits with MSG_QUERY_SUCCESED (10094) but is a separate code, so
     * matching must use the full value.
     */
    public final static int MSG_SMS_ONORDER_SUCCESED = 20094; // 短信下单成功

    public final static int MSG_REGIST_SUCCESSD = 10096; // 注销成功之后

    public final static int MSG_REGIST_FAILED = 10097; // 注销失败之后

    public final static int MSG_REGIST_CANCEL = 10098; // 注销用户执行了取消操作

    public final static int MSG_REGIST_ERROR = 10099; // 注销动作出现异常错误

    public final static int MSG_ORDER_FAILED = 10101; //下单失败

    /**
     * 充值成功
     */
    public static final int MSG_CHARGE_SUCCESSED = 10103;
    /**
     * 充值失败
     */
    public static final int MSG_CHARGE_FAILED = 10104;
    /**
     * 充值取消
     */
    public static final int MSG_CHARGE_CANCEL = 10105;
    /**
     * 充值系统错误
     */
    public static final int MSG_CHARGE_PREVORDER_UNKNOW = 10106;

    public final static int MSG_SET_PAY_PASSWORD = 10107;
    
    public final static int MSG_PAY_UNSUPPORTWALLET = 11000; //不支持钱包币支付的支付方式

    public final static int MSG_SET_ACCOUNT_INFO_SUCCESSED = 11001; // 设置用户信息操作成功

    public final static int MSG_SET_ACCOUNT_INFO_FAILED = 11002; // 设置用户信息操作失败

    public final static int MSG_CHECK_PASSWORD_SUCCESSED = 11003; // 验证密码操作成功

    public final static int MSG_CHECK_PASSWORD_FAILED = 11004; // 验证密码操作失败

    public final static int MSG_REFRESH = 12000;
    
    public final static int MSG_RELEASE_BACK = 13000;

    public final static int MSG_PAY_FAIL_PLUS_INIT_ERROR = 20001;

    public final static int MSG_ACCOUNT_CLEAR_USERINFO = 20080; // 执行logout操作

    /**
     * Both WeChat launch codes are negative, so they never collide with the positive codes here;
     * the pay and recharge variants differ by one.
     */
    public final static int MSG_WEXIN_START_FAILED_PAY = -987123; // 微信启动错误

    public final static int MSG_WEXIN_START_FAILED_RECHARGE = -987124; // 微信启动错误
    
    /**
     * The SHOW_ codes ask for a view rather than report a result; the service-center and about
     * codes append a digit to 2014002 instead of continuing after it.
     */
    public final static int SHOW_MAIN_VIEW = 2014001;/*显示主界面*/
    public final static int SHOW_ACCOUNT_VIEW = 2014002;/*显示账号界面*/
    public final static int SHOW_SERVICE_CENTER = 20140021;/*显示服务中心*/
    public final static int SHOW_ABOUNT_VIEW = 20140022;/*关于*/
    
}
