/*
 * Holds the payment SDK's shared constants as fields of an interface, so every value is implicitly
 * public, static and final even where a declaration leaves those words out. The values fall into
 * separate sets: logging and debug switches, server environment codes, relative API paths, network
 * request ids, activity request codes, preference and intent keys, payment status codes, dialog
 * ids, handler message ids and screen-origin markers. A number is unique only within its own set,
 * so compare a value only with constants of the same kind. The API paths are relative and start
 * with a slash. Three of them, the two bank lists and the upgrade check, already carry a query
 * string, so any further parameter must follow an '&'.
 */
package com.baidu.android.pay;

/**
 * The interface declares no methods, only constant variables. Classes that read these constants
 * take in their values when they are built, so changing one means rebuilding every class that
 * reads it.
 */
public interface Constants {
    /** logcat tag */
    public static final String TAG = "commonsdk";

    /** logcat verbose */
    public static final boolean LOGV = false;
    /** logcat debug */
    public static final boolean LOGD = false;
    /** logcat info */
    public static final boolean LOGI = false;
    /** logcat warn */
    public static final boolean LOGW = false;
    /** logcat error */
    public static final boolean LOGE = false;
    /** Debug state, Release version as false */
    public static final boolean DEBUG = false;
    /** Monkey state, Release version as false */
    public static final boolean MONKEY = false;
    /** Safe keyboard flag, Release version as false */
    public static final boolean ENABLE_SAFE_KEYBOARD = false;

    /** 线上环境，*/
    public static final int ONLINE = 3;
    /** 预发布线上环境 */
    public static final int PRE_ONLINE = 4;
    /** QA环境 */
    public static final int QA = 2;
    /** 联调环境 */
    public static final int RD = 1;
    /**
     * Codes 5, 6 and 7 extend the environment numbering above (RD 1, QA 2, ONLINE 3, PRE_ONLINE
     * 4), so all seven environment codes are distinct.
     */
    public static final int RD_Liu_Kai = 5;
    public static final int RD_Hai_Liang = 6;
    public static final int CD = 7;

    /**
     * The package name as a string. The two broadcast actions and EXTRA_CURR_PAY_MODE below use
     * the same dotted prefix, which keeps those names apart from plain keys and from other apps'
     * actions.
     */
    public final static String PACKAGE_NAME = "com.baidu.android.pay";
    /**
     * 获取订单接口
     */
    final static String API_GET_PAY_ORDER = "/api/0/pay/0/wireless/0/direct/0";
    /**
     * 充值当面付接口
     */
    final static String API_GET_PAY_ORDER_CHARGE = "/api/0/pay/0/wireless/0/reservable/0";
    /**
     * 转账当面付接口
     */
    final static String API_GET_PAY_ORDER_TRANSFER = "/api/0/pay/0/wireless/0/transfer2card/0";
    /**
     * 获取充值订单接口
     */
    final static String API_GET_BALANCE_CHARGE_ORDER_URL = "/api/0/pay/0/wireless/0/charge_request/0";
    /**
     * 获取卡信息接口
     */
    final static String API_GET_CARD_INFO = "/_u/wireless/card_info/";
    /**
     * 补填资料查询卡信息接口
     */
    final static String API_CHECK_CARD_INFO = "/_u/wireless/card_check/";
    /**
     * 获取收银台信息接口（登录状态）
     */
    final static String API_CASHDESK_LOGINED = "/android/0/cashdesk/0";
    /**
     * 获取收银台信息接口
     */
    final static String API_CASHDESK = "/android/0/cashdesk";
    /**
     * 获取用户绑卡信息接口
     */
    final static String API_USER_INFO = "/android/0/userinfo/0";
    /**
     * 获取短信验证码
     */
    final static String API_SEND_SMS = "/easypay/0/android_sendsms/0";
    /**
     * 支付接口
     */
    final static String API_DO_PAY = "/_u/cashdesk/wireless_pay";
    /**
     * 查询快捷支付交易结果接口
     */
    final static String API_QUERY_TRANS_EASY = "/mc/0/wireless_interface/0";
    /**
     * 查询非快捷支付交易结果接口
     */
    final static String API_QUERY_TRANS_NOEASY = "/phone_card/0/loading_pay_info_android";
    /**
     * 查询字典表，获取支持银行列表
     */
    final static String API_QUERY_BANKS = "/android/0/bank/0?query_name=query_bank_list&source_flag=3";
    /**
     * 快捷支付补完卡资料
     */
    final static String API_REPAIR = "/_u/easypay/repair_android";
    /**
     * 查询借记卡使用的银行列表
     */
    final static String API_QUERY_DEBIT_BANKS = "/android/0/debitbank/0?query_name=query_bank_list&source_flag=3";
    /**
     * 内网进行验卡
     */
    final static String API_QUERY_PWD = "/_u/easypay/query_repair_android";
    /**
     * 查询银行
     */
    final static String API_QUERY_BANK = "/android/0/bankCode/0";
    /**
     * 获取令牌接口
     */
    final static String API_QUERY_ACCESS_TOKEN = "/android/0/bduss/0";
    /**
     * 版本更新
     */
    final static String API_CHECK_UPGRADE = "/android/0/update/0?app_no=baifubao";
    /**
     * 验证手机充值密码接口
     */
    final static String API_VERIFY_MOBILE_PWD = "/_u/wireless/mobile_password_verify";
    /**
     * 检测手机密码是否有效接口
     */
    final static String API_CHECK_MOBILE_PWD = "/_u/wireless/mobile_password_check";
    /**
     * 修改手机充值密码接口
     */
    final static String API_MODIFY_MOBILE_PWD = "/_u/wireless/mobile_password_modify";
    /**
     * 绑定信用卡/新借记卡
     */
    final static String API_MODIFY_BIND_CARD = "/_u/wireless/card_bind";
    /**
     * 补完该银行卡资料接口
     */
    final static String API_MODIFY_COMPLETE_CARD = "/_u/wireless/card_repair";
    /**
     * 验证短信验证码
     */
    final static String API_MODIFY_VERIFY_SMS = "/_u/wireless/verify_sms";
    /**
     * 修改/找回密码
     */
    final static String API_MODIFY_FIND_PASSWD = "/_u/wireless/reset_pass";

    /**
     * 提现申请接口
     */
    final static String WITHDRAW_URL = "/_u/wireless/balance/withdraw_application";

    /**
     * 提现额度查询接口
     */
    final static String WITHDRAW_LIMIT_URL = "/_u/wireless/withdraw_quota";


    /**
     * Ids for network requests. The 25 values in this group, from REQUEST_ID_GET_PAY_ORDER through
     * REQUEST_COMPLETED_CARD, are all distinct, and a new id must avoid every value already taken.
     * The order and card-info ids sit at 0xa101 to 0xa103, apart from the 0xa003 to 0xa032 block.
     */
    final static int REQUEST_ID_GET_PAY_ORDER = 0xa101;
    final static int REQUEST_ID_GET_CARD_INFO = 0xa102;
    final static int REQUEST_ID_CHECK_CARD_INFO = 0xa103;
    final static int REQUEST_ID_DIRECT_PAY = 0xa003;
    final static int REQUEST_ID_USER_PAY_INFO = 0xa004;
    /**
     * 0xa006 is also the value of REQUEST_CODE_CONFIRM_PASS, as 0xa009 below is of
     * REQUEST_CODE_PWD_ACTIVITY. A request id must therefore be matched only against other request
     * ids, never against activity request codes.
     */
    final static int REQUEST_ID_SEND_SMS = 0xa006;
    final static int REQUEST_ID_QUERY_TRANS_EASY = 0xa009;
    /**
     * Hex digits here read like decimals but are not. 0xa011 comes right after 0xa009 in this
     * group, while 0xa009 is 40969 and 0xa011 is 40977, so the eight values from 0xa00a to 0xa010
     * go unused by request ids.
     */
    final static int REQUEST_ID_QUERY_BANK = 0xa011;
    final static int REQUEST_ID_QUERY_BANKS = 0xa012;
    final static int REQUEST_ID_REPAIR = 0xa013;
    final static int REQUEST_ID_QUERY_TRANS_NOEASY = 0xa015;
    final static int REQUEST_ID_GET_ACCESS_TOKEN = 0xa019;
    final static int REQUEST_ID_PAY = 0xa020;
    // 验证手机充值密码
    final static int REQUEST_ID_VERIFY_MOBILE_PWD = 0xa021;
    // 检测手机密码是否有效
    final static int REQUEST_ID_CHECK_MOBILE_PWD = 0xa022;
    // 修改手机充值密码
    final static int REQUEST_ID_MODIFY_MOBILE_PWD = 0xa023;
    // 获取用户绑定卡信息
    final static int REQUEST_USER_INFO = 0xa024;
    // 获取用户绑定卡信息--取消绑卡后的--老请求失败--不弹状态框
    final static int REQUEST_USER_INFO_FAILED = 0xa032;
    // 取消绑定
    final static int REQUEST_UNBIND_CRAD = 0xa025;
    // 获取验证码
    final static int REQUEST_GET_BFB_SMS_CODE = 0xa026;
    // 绑定卡
    final static int REQUEST_BIND_CARD = 0xa027;
    // 验证短信验证码
    final static int REQUEST_VERIFY_SMS = 0xa028;
    // 找回密码
    final static int REQUEST_FIND_PASSWD = 0xa029;
    // 取消绑定后，取用户信息
    final static int REQUEST_USER_INFO_AFTER_UNBINDING = 0xa030;
    // 补卡资料----可能在绑卡之后补卡资料
    final static int REQUEST_COMPLETED_CARD = 0xa031;

    /**
     * 4 * 5 evaluates to 20 (0x14). This is a result code, and it shares that number with
     * DIALOG_CLOSE_TRANS, a constant of a different set.
     */
    final static int RESULT_CODE_SELECT_PAYTYPE = 4 * 5;
    /**
     * Activity request codes. Each value is distinct within this block, which uses 0xa002, 0xa005
     * to 0xa009, 0xa00a to 0xa00d and 0xa010.
     */
    final static int REQUEST_CODE_LOGIN_SUCCESS = 0xa002;
    final static int REQUEST_CODE_REPAIR = 0xa005;
    final static int REQUEST_CODE_CONFIRM_PASS = 0xa006;
    final static int REQUEST_CODE_TRANS_DETAIL = 0xa007;
    final static int REQUEST_CODE_PAY_ACTIVITY = 0xa008;
    final static int REQUEST_CODE_PWD_ACTIVITY = 0xa009;

    /**
     * 0xa010 is 40976, seven above REQUEST_CODE_PWD_ACTIVITY's 40969. The withdrawal codes below
     * take 0xa00a to 0xa00d, which are 40970 to 40973, the values in between.
     */
    final static int REQUEST_CODE_GET_BALANCE_CHARGE_ORDER = 0xa010;

    /**
     * The four withdrawal codes are consecutive. A new code placed after them must skip 0xa010,
     * which is already REQUEST_CODE_GET_BALANCE_CHARGE_ORDER.
     */
    final static int REQUEST_CODE_WITHDRAW = 0xa00a;
    final static int REQUEST_CODE_WITHDRAW_SUCCESS = 0xa00b;
    final static int REQUEST_CODE_WITHDRAW_LIMIT = 0xa00c;
    final static int REQUEST_CODE_WITHDRAW_LIMIT_FAILED = 0xa00d;

    /**
     * 收银台保存数据
     */
    final static String PREFERENCES_NAME = "_pay.preferences";

    /** 保存登录BDUSS **/
    final static String KEY_TOKEN = "token";

    /**
     * Storage key strings. The string, not the field name, identifies a saved value, so a field
     * can be renamed freely, but changing its text loses access to anything saved under the old
     * key.
     */
    final static String KEY_LOGIN_TYPE = "login_type";

    final static String KEY_TOKEN_TYPE = "token_type";

    /**
     * Holds "token_value". Like "login_type" and "token_type" above, it is distinct from
     * KEY_TOKEN's "token", so all four values can sit in one store without overwriting each other.
     */
    final static String KEY_TOEKN_VALUE = "token_value";

    /**
     * The paired keys "reg" and "login". They are written public like the DELIVER_ and EXTRA_
     * keys, though every interface field is public either way.
     */
    public final static String KEY_PASSPORT_REG = "reg";

    public final static String KEY_PASSPORT_LOGIN = "login";

    /**
     * DELIVER_ keys. Each string differs from the others in this group, so values stored together
     * under them stay separate. Reader and writer must use the same constant.
     */
    public final static String DELIVER_PAY_INFO = "deliver_pay_info";

    public final static String DELIVER_BIND_INFO = "deliver_bind_info";

    /** Key for PayResultActivity判断是否有非其它银行卡，决定是否露出余额支付 */
    public final static String DELIVER_ENABLE_BALANCE_PAY = "deliver_enable_balance_pay";

    /**
     * User and SP info keys follow the same rule: distinct strings, shared by the code that stores
     * and the code that reads.
     */
    public final static String DELIVER_USER_INFO = "deliver_user_info";

    public final static String DELIVER_SP_INFO = "deliver_sp_info";

    /** Key for 已绑定的银行卡信息 */
    public final static String DELIVER_BINDED_CARDS_INFO = "deliver_bind_cards_info";

    /** Key for CustomPayTypes */
    /** 如果需要用到非本SDK中规定的支付类型，需要在基础产品上传递此值 */
    public final static String EXTRA_CUSTOM_PAY_TYPE = "custom_pay_type";
    /** 用于储存返回结果 **/
    public final static String EXTRA_REQUEST_RESULT = "extra_pay_result";

    /** 用于储存支付类型 **/
    public final static String EXTRA_PAY_TYPE = "extra_pay_type";

    /**
     * Unlike the other EXTRA_ keys, this one carries the package prefix, so it cannot clash with a
     * plain key such as "extra_from_where".
     */
    public final static String EXTRA_CURR_PAY_MODE = "com.baidu.android.pay.extra_from_where";
    /** 用于储存绑定卡 */
    public final static String EXTRA_BOND_CARD = "extra_bond_card";
    /** 用于储存支付密码 **/
    public final static String EXTRA_PAY_PASS = "extra_pay_pass";

    /**
     * Result keys for a response token, a transaction record, a withdrawal result and limit, and a
     * discount. Each string is unique among the EXTRA_ keys defined here.
     */
    public final static String EXTRA_RESPONSE_TOKEN = "extra_response_token";

    public final static String EXTRA_TRANS_RECORD = "extra_trans_record";

    public final static String EXTRA_WITHDRAW_RESULT = "extra_withdraw_result";

    public final static String EXTRA_WITHDRAW_LIMIT = "extra_withdraw_limit";

    /**
     * "extra_discount" completes the EXTRA_ set. Any new extra needs a string unlike all those
     * above.
     */
    public final static String EXTRA_DISCOUNT = "extra_discount";

    /** 成功 */
    public final static int PAY_STATUS_SUCCESS = 0x0;
    /** 正在支付 */
    public final static int PAY_STATUS_PAYING = 0x1;
    /** 取消支付 */
    public final static int PAY_STATUS_CANCEL = 0x2;
    /** 不支持的卡 */
    public final static int PAY_STATUS_NOSUPPORT = 0x3;
    /** Access token无效 */
    final static int PAY_STATUS_TOKEN_INVALID = 0x4;
    /** 登录失败 */
    final static int PAY_STATUS_LOGIN_ERROR = 0x5;
    /** 支付错误 */
    final static int PAY_STATUS_ERROR = 0x6;


    /** 退出的广播动作 */
    public static final String ACTION_EXIT = "com.baidu.android.pay.EXIT";

    /** action for back,broadcast */
    public static final String ACTION_BACK = "com.baidu.android.pay.BACK";

    /** dialog WAIT */
    public final static int DIALOG_WAIT = 0x1;
    /** dialog IMAGE TIP */
    public final static int DIALOG_IMAGE_TIP = 0x2;
    /** dialog PROMPT */
    public final static int DIALOG_PROMPT = 0x3;
    /** dialog EXIT CLIENT */
    final static int DIALOG_EXIT_CLIENT = 0x4;
    /** dialog ERROR EXIT */
    final static int DIALOG_ERROR_EXIT = 0x7;
    /** dialog CONFIM IMPROVE */
    final static int DIALOG_CONFIM = 0x8;
    /** dialog LOGOUT */
    final static int DIALOG_LOGOUT = 0x9;
    /** progress dialog */
    final static int DIALOG_PROGRESS = 0xa;
    /** no network dialog */
    final static int DIALOG_NO_NETWORK = 0xb;
    /** tip close dialog */
    final static int DIALOG_TIP_CLOSE = 0xc;
    /** dialog TIP MOBILE */
    final static int DIALOG_TIP_MOBILE = 0xd;
    /** dialog TIP COMPLETE */
    final static int DIALOG_TIP_COMPLETE = 0xf;
    /** dialog SELECT CONTACTS */
    final static int DIALOG_SELECT_CONTACTS = 0x10;
    /** dialog ACCOUNT LOCKED（账户也冻结） */
    final static int DIALOG_ACCOUNT_LOCKED = 0x11;
    /** dialog PWDPAY CONFIM */
    final static int DIALOG_PWDPAY_CONFIM = 0x12;
    /** dialog TRANSFER TIP AUTH */
    final static int DIALOG_TRANSFER_TIP_AUTH = 0x13;
    /** dialog CLOSE_TRANSFER */
    final static int DIALOG_CLOSE_TRANS = 0x14;
    /** dialog UNBIND */
    final static int DIALOG_UNBIND = 0x15;
    /** dialog QUERY ERROR */
    final static int DIALOG_QUERY_ERROR = 0x16;
    /** dialog TIP SMS */
    final static int DIALOG_ITP_SMS = 0x17;
    /** dialog TIP VIRTUAL AMOUNT */
    final static int DIALOG_TIP_VIRTUAL_AMOUNT = 0x18;
    /** dialog GROUP PAY */
    final static int DIALOG_GROUP_PAY = 0x19;
    /** dialog withdraw limit*/
    final static int DIALOG_WITHDRAW_QUOTA_INFO = 0x20;


    /** MESSAGE 基类消息定义 */
    /** message MSG BASE SHOW TOAST */
    final static int MSG_BASE_SHOW_TOAST = 0x4;
    /** message 查询快捷支付结果 */
    final static int MSG_PAY_RESULT_QUERY_TRANS_EASY = 0x60;
    /** message 查询非快捷支付结果 */
    final static int MSG_PAY_RESULT_QUERY_TRANS_NOEASY = 0x61;
    /** message 查询支付结果失败 */
    final static int MSG_PAY_RESULT_FAIL = 0x62;
    /** message MSG BASE DISMISS DIALOG */
    final static int MSG_BASE_DISMISS_DIALOG = 0x3;
    /** message WELCOME STATUS NOSUPPORT */
    final static int MSG_WEL_PAY_STATUS_NOSUPPORT = 0x82;

    /** 标记未调用结果返回界面 */
    public final static int CLASS_BLANK = 0;
    /** 标记调用结果返回界面 */
    public final static int CLASS_BOND_CARD = 0x2;
    /** 绑定第三方记录来源标志 */
    public final static int CLASS_BIND_THIRD = 0x5;
    /** 标记全额支付密码填写界面 */
    public final static int CLASS_FILL_PWD = 0x7;
    /** 支付结果直接隐藏页面 **/
    public final static int CLASS_PAY_RESULT = 0x8;
    /** 一键支付 **/
    public static final int CLASS_ONE_KEY_PAY = 0x9;

    /** 启动绑卡时需要获取是否是绑定借记卡pay模块的信息 */
    public static final String INTENT_FROM = "intent_from";
    /**
     * This is the value paired with the INTENT_FROM key. At 1000 it lies outside the 0 to 9 range
     * of the CLASS_ markers above, so it cannot equal any of them.
     */
    public static final int FROM_BINDCARD = 1000;

    /** bind_base_from of the bind screens when they set a new payment password (the old one is forgotten). */
    public static final int PAGE_SET_PWD_PAY_OLD_PWD = 3;

    /** error_code of a password check the server passed. */
    final static int SUCCESS_SMS = 0;

    /** 登录--最小密码长度限制 */
    final static int MIN_PASS_LENGTH = 5;


    /**
     * 跳转的网页地址
     */
    final static String JUMP_URL = "jump_url";
    /**
     * 网页显示的标题
     */
    final static String WEBVIEW_TITLE = "webview_title";
    /**
     * 查看全部支持银行列表
     */
    final static String SHOW_ALL_SUPPORT_PAY_URL = "https://www.wallet.example/content/mywallet/h5/bank_list.html";
    /**
     * 查看全部支持银行列表--只显示借记卡
     */
    final static String SHOW_ALL_SUPPORT_ZHUAN_URL = "https://www.wallet.example/content/mywallet/h5/bank_list.html?debit_only=1";
    /**
     * 查看全部支持卡列表
     */
    final static String SHOW_ALL_SUPPORT_BIND_URL = "https://www.wallet.example/content/mywallet/h5/sign_list.html";
    /**
     * 卡类型
     */
    final static String BANK_TYPE = "bank_type";
    /**
     * 信用卡
     */
    final static String BANK_CREDIT = "credit";
    /**
     * 借记卡
     */
    final static String BANK_DEBIT = "debit";
}
