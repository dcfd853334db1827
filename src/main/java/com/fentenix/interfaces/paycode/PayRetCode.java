/*
 * Defines the integer result codes of a payment. Negative values are client-side outcomes such as
 * failure, cancel or staying on the current screen, 0 is success, and positive codes are server,
 * card and bank errors. The number in a constant's name is often not its value: PAY_ERROR_500 is
 * 4210 and OVERDUE_BINDED_CARD_320 is 6420.
 */
package com.fentenix.interfaces.paycode;

public class PayRetCode
{
	public static final int PAY_FAIL = -100;
    public static final int PAY_CANCEL = -101;
    /**
     * Negative, so it stays distinct from PAY_ERROR_110, whose value is the positive 1010.
     */
    public static final int PAY_CANCEL_QUERY = -1010;
    public static final int STAY_CURRENT_UI = -102;            // 现在页面
    public static final int STAY_CURRENT_UI1 = -112;           // 现在页面(商户请求支付 & 充值)
    public static final int USER_SHOW_CONFIRMDLG = -103;       // 用户信息迁移选择
    
    public static final int DONT_SUPPORT_PAYTYPE = -104;       // 选择支付方式是否支持
    public static final int PLUGIN_UPDATE = -105;              // 插件有升级
    
    public static final int PAY_SUCCEED = 0;                   // 支付 下单 充值 提交成功
    
    // 智付卡
    public static final int OVERDUE_BINDED_CARD_320 = 6420;                       // 绑定卡超过有效期,请更换绑定卡再去交易.
    public static final int CANT_DEDUCT_FROM_CARD_321 = 6421;                       // 超出最大扣款限额,请更换绑定卡再去交易.
    public static final int ORDER_IN_BUSSINESS_322 = 6900;                       // 该笔订单正在被交易出款处理，请勿重复发起交易。
    public static final int UNENOUGH_BALANCE_IN_CARD_317 = 6903;                       // 卡余额不足，请更换绑定卡再去交易
    public static final int OVERFLOW_LIMIT_OF_BANK_123 = 123;                       // 超出该用户所持卡的银行单日支付限额，请使用其他方式支付或更换其他卡支付。
    /**
     * OVERDUE_OF_CARD_330, ILLEAL_STATUS_OF_CARD_331 and UNSPPORT_NETWORK_PAYMENT_332 all equal
     * 6999, so a received code can't tell them apart and only one of them can serve as a case
     * label in a switch.
     */
    public static final int OVERDUE_OF_CARD_330 = 6999;                       // 尊敬的用户，您的证书已经过期，销户换卡之后能使用智付服务。谢谢配合！
    public static final int ILLEAL_STATUS_OF_CARD_331 = 6999;                       // xx银行暂时不提供该项服务，请使用其他银行卡或其他支付方式或者联系xx银行客服：电话 vvvv。
    public static final int UNSPPORT_NETWORK_PAYMENT_332 = 6999;                       // 用户信用卡不支持xx业务或没有xx业务功能，请使用其他卡或其他支付方式，或者联系xx银行客服：电话 vvvv。
    /**
     * The card limit codes come in pairs with equal values: 333 and 340 are both 6251, 334 and 341
     * are 6254, 335 and 342 are 6252, 336 and 343 are 6255, and 337 and 344 are 6253.
     */
    public static final int OVERFLOW_BINDING_CARD_LIMIT_333 = 6251;                       // 每天同一张卡支付累计已超过上限，请联系xx银行：电话 vvvvv。
    public static final int OVERFLOW_TIMES_LIMIT_OF_THIS_CARD_TODAY_334 = 6254;                       // 超出当天同一张卡交易次数上限，请使用其他卡或其他支付方式，或者联系xx银行客服：电话 vvvvv
    public static final int OVERFLOW_PAYMENT_LIMIT_OF_THIS_CARD_TODAY_335 = 6252;                       // 当天同一张卡交易金额累计超过上限，请联系xx银行：电话 vvvvv。
    public static final int OVERFLOW_TIMES_LIMIT_OF_THIS_CARD_MONTH_336 = 6255;                       // 当月同一张卡累计交易次数超过上限，请使用其他卡或其他支付方式，或者联系xx银行客服：电话 vvvvv。
    public static final int OVERFLOW_PAYMENT_LIMIT_OF_THIS_CARD_MONTH_337 = 6253;                       // 当月同一张卡累计交易金额超过上限，请使用其他卡或其他支付方式，或者联系xx银行客服：电话 vvvvv。
    /**
     * Unlike most card codes, 338 and 339 use their name's number as the value, as does
     * OVERFLOW_LIMIT_OF_BANK_123.
     */
    public static final int OVERFLOW_PAYMENT_LIMIT_OF_THIS_CARD_IN_BANK_338 = 338;                       // 在xx行的累计交易金额已达上限，请联系xx银行：电话 vvvv。
    public static final int PHONENUM_OF_BINDED_CARD_HAS_CHANGED_339 = 339;                       // 绑定手机号已停用,银行对客户绑定手机号停用则无法进行网上交易。
    public static final int OVERFLOW_PAYMENT_LIMIT_IN_ONE_PAY_340 = 6251;                       // 超出单次交易限额，请更换其他卡支付或其他支付方式。
    public static final int OVERFLOW_TIMES_LIMIT_IN_ONE_DAY_341 = 6254;                       // 超出当日交易笔数限额，请更换其他卡支付或其他支付方式。
    public static final int OVERFLOW_PAYMENT_LIMIT_IN_ONE_DAY_342 = 6252;                       // 超出当日交易金额限额，请更换其他卡支付或其他支付方式。
    public static final int OVERFLOW_TIMES_LIMIT_IN_ONE_MONTH_343 = 6255;                       // 超出当月交易笔数限额，请更换其他卡支付或其他支付方式
    public static final int OVERFLOW_PAYMENT_LIMIT_IN_ONE_MONTH_344 = 6253;                       // 超出当月交易额度限额，请更换其他卡支付或其他支付方式。
    public static final int OVERFLOW_PAYMENT_AND_AUTH_PWD_350 = 6410;                       // 持卡人信息有误，付款验证超出次数，出款失败。
    public static final int PASSWORD_AUTHED_FAILED_351 = 6411;                       // 持卡人信息有误，验证付款过期，出款失败。
    
    public static final int PAY_ERROR_110 = 1010; //网络失败
    
    public static final int PAY_ERROR_206 = 2020;//服务器填数据失败

    public static final int PAY_ERROR_500 = 4210;    //用户无效
    public static final int PAY_ERROR_501 = 4230;    //该用户不存在
    /**
     * PAY_ERROR_501 and 502 share 4230, and PAY_ERROR_503 to 506 share 4240, so code matching
     * these values can't tell which name was meant.
     */
    public static final int PAY_ERROR_502 = 4230;    //该用户不存在
    public static final int PAY_ERROR_503 = 4240;    //该用户未登录
    public static final int PAY_ERROR_504 = 4240;    //该用户未登录
    public static final int PAY_ERROR_505 = 4240;    //该用户未登录
    public static final int PAY_ERROR_506 = 4240;    //该用户未登录

    public static final int PAY_ERROR_507 = 4100;    //无效订单
    public static final int PAY_ERROR_508 = 4112;    //该订单已被支付
    /**
     * Uses 511, the same number as its name, while the order errors around it use values in the
     * 4100s.
     */
    public static final int PAY_ERROR_511 = 511;     //支付失败,系统故障
    public static final int PAY_ERROR_515 = 4101;    //商户签名验证失败
    public static final int PAY_ERROR_516 = 4111;	//该订单已处于交易中，请勿重复支付
    public static final int PAY_ERROR_518 = 4102;	//商品编号不允许

    

    /**
     * 9876 matches no other constant here, so it can't be mistaken for any of the result codes
     * above.
     */
    public static final int PAY_OR_CHARGE = 9876;              //在线支付  或  充值
}
