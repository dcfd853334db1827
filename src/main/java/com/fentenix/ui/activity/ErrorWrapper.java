/*
 * Turns numeric payment error codes into feedback on an Android screen. A static table, built when
 * the class loads, maps each known code to an IPAY_ERROR constant that carries a code, a default
 * message and an OPTYPE. onWrapper looks the code up and prefers the caller's detail text over
 * that default. It then shows either a short centered toast or a non-cancelable dialog. Dismissing
 * the dialog closes the payment screen, reports a result code through FenteNix's static pay-result
 * callback, and then clears that callback. init must run first, because it stores the activity
 * that every toast and dialog is built on.
 */
package com.fentenix.ui.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.ui.widget.CommonDialog;

import java.util.HashMap;

/**
 * init hands out a single shared instance. The instance holds no state of its own; all state lives
 * in the static fields below.
 */
public class ErrorWrapper {

    /**
     * Created on the first init call and reused afterwards.
     */
    private static ErrorWrapper instance;

    /**
     * Context for every toast and dialog. Each init call overwrites it, so output goes to the
     * activity passed most recently, and it is null until init has run.
     */
    private static BaseActivity activity;

    /**
     * Raw map from an Integer code (autoboxed from int) to its IPAY_ERROR constant. onWrapper
     * resolves codes only through this map and never scans the enum, so a constant whose code is
     * never put here cannot be reached from onWrapper. A later put with the same key replaces an
     * earlier one.
     */
    private static HashMap errorMap;

    static {
	// Filled once when the class is loaded, before init or onWrapper can run, and nothing in this
	// class changes it afterwards.
	errorMap = new HashMap();

	// This first group writes each key as a literal that matches the constant's own code, for
	// example 502 for ILLEGAL_APP_STATE_502. onWrapper matches the map key, not getCode, so keep
	// the literal and the constant's code in step when editing.
	errorMap.put(502, IPAY_ERROR.ILLEGAL_APP_STATE_502);
	errorMap.put(504, IPAY_ERROR.ILLEGAL_GOODS_STATE_504);
	errorMap.put(506, IPAY_ERROR.ILLEGAL_PAY_CODE_STATE_506);
	errorMap.put(515, IPAY_ERROR.ILLEGAL_SELLER_ORDER_STATE_515);
	errorMap.put(500, IPAY_ERROR.ILLEGAL_SELLER_STATE_500);
	errorMap.put(503, IPAY_ERROR.INCALID_GOODS_INFO_503);
	errorMap.put(401, IPAY_ERROR.INSUFFICIENT_BALANCE_IN_ACCOUNT_401);
	errorMap.put(400, IPAY_ERROR.INVALID_SESSION_TOKEN_ERROR_400);
	errorMap.put(517, IPAY_ERROR.IS_REPAY_FOR_BUSSINESS_SELLER_ORDER_517);
	errorMap.put(109, IPAY_ERROR.NEED_CHANGE_PRIVATEKEY_109);
	errorMap.put(501, IPAY_ERROR.NO_APP_INFO_MATCHED_501);
	errorMap.put(508, IPAY_ERROR.NO_NEED_TO_PAY_508);
	errorMap.put(516, IPAY_ERROR.NO_NEED_TO_PAY_FOR_ZERO_516);
	errorMap.put(505, IPAY_ERROR.NO_PAY_CODE_MATCH_505);
	errorMap.put(518, IPAY_ERROR.NO_PAYMENT_TYPE_518);
	errorMap.put(324, IPAY_ERROR.NOT_EXISTED_ORDER_324);
	errorMap.put(510, IPAY_ERROR.ORDER_RELESHION_OVERDUE_510);
	errorMap.put(509, IPAY_ERROR.ORDER_RELESHION_PAUSED_509);
	errorMap.put(323, IPAY_ERROR.ORDER_SUC_BUT_SYSTEM_ERROR_323);
	errorMap.put(511, IPAY_ERROR.ORDERID_REPEATED_511);
	errorMap.put(402, IPAY_ERROR.OUT_OF_CHARGE_LIMITE_402);
	errorMap.put(512, IPAY_ERROR.SELLER_ORDER_IN_BUSSINESS_512);
	errorMap.put(514, IPAY_ERROR.SELLER_ORDER_NOT_EXISTED_514);
	errorMap.put(513, IPAY_ERROR.SELLER_ORDER_PAY_SUCCESSED_513);
	errorMap.put(199, IPAY_ERROR.SYSTEM_ERROR_199);
	errorMap.put(507, IPAY_ERROR.WRONG_SIGN_OF_SELLER_507);
	errorMap.put(405, IPAY_ERROR.INVALID_ACCOUNT_STATUS_405);
	errorMap.put(406, IPAY_ERROR.NOT_EXISTED_ACCOUNT_INFO_406);

	// -1 is the network-failure code; this negative key sits in the same table as the server
	// codes.
	errorMap.put(-1, IPAY_ERROR.NETWORK_ERROR);
	errorMap.put(352, IPAY_ERROR.ACCOUNT_LOCKED_352);
	// The enum also has UNKONOW_COMMID_104 and ILLEGAL_PROTOCAL_105, with codes 104 and 105. These
	// two puts make 104 and 105 resolve to OLD_CLIENT_VERSION_104 and UNSPPORTED_CHANNEL_105.
	errorMap.put(104, IPAY_ERROR.OLD_CLIENT_VERSION_104);
	errorMap.put(105, IPAY_ERROR.UNSPPORTED_CHANNEL_105);

	// From here on each key comes from getCode(), so every key equals the code stored in its
	// constant.
	errorMap.put(IPAY_ERROR.SYS_EXCEPTION_1000.getCode(), IPAY_ERROR.SYS_EXCEPTION_1000);
	errorMap.put(IPAY_ERROR.PROTOCAL_EXCEPTION_1001.getCode(), IPAY_ERROR.PROTOCAL_EXCEPTION_1001);
	errorMap.put(IPAY_ERROR.DECODE_SIGN_EXCEPTION_1002.getCode(), IPAY_ERROR.DECODE_SIGN_EXCEPTION_1002);
	errorMap.put(IPAY_ERROR.SECRER_KEY_EXCEPTION_1009.getCode(), IPAY_ERROR.SECRER_KEY_EXCEPTION_1009);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_1010.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_1010);
	errorMap.put(IPAY_ERROR.REPEAT_OP_EXCEPTION_1011.getCode(), IPAY_ERROR.REPEAT_OP_EXCEPTION_1011);
	errorMap.put(IPAY_ERROR.ILLEGAL_ACCOUNT_EXCEPTION_2000.getCode(), IPAY_ERROR.ILLEGAL_ACCOUNT_EXCEPTION_2000);
	errorMap.put(IPAY_ERROR.INVALID_ACCOUNT_EXCEPTION_2001.getCode(), IPAY_ERROR.INVALID_ACCOUNT_EXCEPTION_2001);
	errorMap.put(IPAY_ERROR.ILLEGAL_PWD_EXCEPTION_2002.getCode(), IPAY_ERROR.ILLEGAL_PWD_EXCEPTION_2002);
	errorMap.put(IPAY_ERROR.INVALID_STATUS_ACCOUNT_EXCEPTION_2003.getCode(), IPAY_ERROR.INVALID_STATUS_ACCOUNT_EXCEPTION_2003);
	errorMap.put(IPAY_ERROR.INVALID_DC_EXCEPTION_2010.getCode(), IPAY_ERROR.INVALID_DC_EXCEPTION_2010);
	errorMap.put(IPAY_ERROR.INVALID_TOKEN_EXCEPTION_2020.getCode(), IPAY_ERROR.INVALID_TOKEN_EXCEPTION_2020);
	errorMap.put(IPAY_ERROR.MAX_LOGINED_EXCEPTION_2030.getCode(), IPAY_ERROR.MAX_LOGINED_EXCEPTION_2030);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_2090.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_2090);
	errorMap.put(IPAY_ERROR.INVALID_CELLPHONE_FORMAT_EXCEPTION_2100.getCode(), IPAY_ERROR.INVALID_CELLPHONE_FORMAT_EXCEPTION_2100);
	errorMap.put(IPAY_ERROR.REGISTED_ACCOUNT_EXCEPTION_2250.getCode(), IPAY_ERROR.REGISTED_ACCOUNT_EXCEPTION_2250);
	errorMap.put(IPAY_ERROR.EXISTED_ACCOUNT_EXCEPTION_2251.getCode(), IPAY_ERROR.EXISTED_ACCOUNT_EXCEPTION_2251);
	errorMap.put(IPAY_ERROR.EXISTED_PHONE_EXCEPTION_2252.getCode(), IPAY_ERROR.EXISTED_PHONE_EXCEPTION_2252);
	errorMap.put(IPAY_ERROR.VERFY_CODE_EXCEPTION_2301.getCode(), IPAY_ERROR.VERFY_CODE_EXCEPTION_2301);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_3000.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_3000);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_3100.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_3100);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_4100.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_4100);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_4101.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_4101);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_4102.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_4102);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_4111.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_4111);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_4112.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_4112);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_4210.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_4210);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_4230.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_4230);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_4240.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_4240);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6000.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6000);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6010.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6010);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6110.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6110);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6111.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6111);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6200.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6200);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6250.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6250);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6251.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6251);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6252.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6252);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6253.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6253);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6254.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6254);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6255.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6255);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6400.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6400);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6410.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6410);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6411.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6411);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6420.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6420);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6421.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6421);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6450.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6450);
	// This constant's name carries no number; its key is 6460, taken from the enum.
	errorMap.put(IPAY_ERROR.VIRTUAL_COIN_REPEAT_PAYED_EXCEPTION.getCode(),
		              IPAY_ERROR.VIRTUAL_COIN_REPEAT_PAYED_EXCEPTION);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6700.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6700);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6701.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6701);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6702.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6702);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6703.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6703);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6704.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6704);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6705.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6705);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6706.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6706);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6707.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6707);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6708.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6708);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6800.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6800);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6900.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6900);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6901.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6901);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6902.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6902);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6903.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6903);
	errorMap.put(IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6999.getCode(), IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6999);

	// Registered under -2, which keeps it apart from NETWORK_ERROR at -1.
	errorMap.put(IPAY_ERROR.INVAIL_NETWORK_RSP.getCode(), IPAY_ERROR.INVAIL_NETWORK_RSP);
    }

    /**
     * Tells onWrapper how to present an error: DIALOG_SINGE opens the modal dialog that ends the
     * payment flow, and TOAST shows a short toast. IGNORE has no case of its own in onWrapper's
     * switch, so it reaches the default branch and is also shown as a toast.
     */
    protected enum OPTYPE {
	DIALOG_SINGE, IGNORE, TOAST
    };

    /**
     * Each constant pairs a numeric code with a default message and a presentation type. Several
     * constants share the same default text, and code values repeat within the enum (104 and 105
     * each appear twice), which is why lookups go through errorMap rather than these codes.
     */
    public static enum IPAY_ERROR {
	    INVAIL_NETWORK_RSP(-2, "系统异常，请稍后重试。", OPTYPE.TOAST),

	    OLD_CLIENT_VERSION_104(104, "支付版本过低，请联系示例支付400-000-0000", OPTYPE.DIALOG_SINGE),
	    UNSPPORTED_CHANNEL_105(105, "暂不支持该银行卡，请使用其他银行卡", OPTYPE.DIALOG_SINGE),
	    ACCOUNT_LOCKED_352(352, "支付密码输入错误次数过多，账号已被锁定，请10分钟后再试。如有疑问，请联系示例支付400-000-0000",
		                      OPTYPE.DIALOG_SINGE),
	    MSG_STRUCT_ERROR_103(103, "系统繁忙，请重试", OPTYPE.DIALOG_SINGE),
	    UNKONOW_COMMID_104(104, "系统繁忙，请重试", OPTYPE.DIALOG_SINGE),
	    ILLEGAL_PROTOCAL_105(105, "系统繁忙，请重试", OPTYPE.DIALOG_SINGE),
	    UNSPPORT_FEAUTURE_106(106, "系统繁忙，请重试", OPTYPE.DIALOG_SINGE),
	    UNSPPORT_TRADE_107(107, "系统繁忙，请重试", OPTYPE.DIALOG_SINGE),
	    ILLEGAL_IP_108(108, "系统繁忙，请重试", OPTYPE.DIALOG_SINGE),
	    NEED_CHANGE_PRIVATEKEY_109(109, "系统繁忙，请重试", OPTYPE.DIALOG_SINGE),
	    SYSTEM_ERROR_199(199, "系统繁忙，请重试", OPTYPE.DIALOG_SINGE),
	    ORDER_SUC_BUT_SYSTEM_ERROR_323(323, "支付成功，但系统存在异常，请联系客服", OPTYPE.DIALOG_SINGE),
	    NOT_EXISTED_ORDER_324(324, "未找到相应订单,请重新下单", OPTYPE.DIALOG_SINGE),
	    INVALID_SESSION_TOKEN_ERROR_400(400, "用户状态失效，请重新下单", OPTYPE.DIALOG_SINGE),
	    INSUFFICIENT_BALANCE_IN_ACCOUNT_401(401, "余额不足", OPTYPE.DIALOG_SINGE),
	    OUT_OF_CHARGE_LIMITE_402(402, "系统繁忙，请重试", OPTYPE.DIALOG_SINGE),
	    INVALID_ACCOUNT_STATUS_405(405, "账户状态无效", OPTYPE.DIALOG_SINGE),
	    NOT_EXISTED_ACCOUNT_INFO_406(406, "未查到账户信息", OPTYPE.DIALOG_SINGE),
	    ILLEGAL_SELLER_STATE_500(500, "该商户存在异常，请稍后再试", OPTYPE.DIALOG_SINGE),
	    NO_APP_INFO_MATCHED_501(501, "该应用不存在", OPTYPE.DIALOG_SINGE),
	    ILLEGAL_APP_STATE_502(502, "该应用存在异常，请稍后再试", OPTYPE.DIALOG_SINGE),
	    INCALID_GOODS_INFO_503(503, "该商品不存在，请稍后再试", OPTYPE.DIALOG_SINGE),
	    ILLEGAL_GOODS_STATE_504(504, "该商品不存在，请稍后再试", OPTYPE.DIALOG_SINGE),
	    NO_PAY_CODE_MATCH_505(505, "系统繁忙，请重试", OPTYPE.DIALOG_SINGE),
	    ILLEGAL_PAY_CODE_STATE_506(506, "系统繁忙，请重试", OPTYPE.DIALOG_SINGE),
	    WRONG_SIGN_OF_SELLER_507(507, "商户签名验证失败，请稍后重试", OPTYPE.DIALOG_SINGE),
	    NO_NEED_TO_PAY_508(508, "你已订购该商品，直接使用吧", OPTYPE.DIALOG_SINGE),
	    ORDER_RELESHION_PAUSED_509(509, "你订购的商品已不存在", OPTYPE.DIALOG_SINGE),
	    ORDER_RELESHION_OVERDUE_510(510, "该商品的订购期已过", OPTYPE.DIALOG_SINGE),
	    ORDERID_REPEATED_511(511, "系统繁忙，请重试", OPTYPE.DIALOG_SINGE),
	    SELLER_ORDER_IN_BUSSINESS_512(512, "订单在支付中，手太快了，悠着点吧", OPTYPE.DIALOG_SINGE),
	    SELLER_ORDER_PAY_SUCCESSED_513(513, "商户订单已经支付成功", OPTYPE.DIALOG_SINGE),
	    SELLER_ORDER_NOT_EXISTED_514(514, "该订单不存在，请稍后重试", OPTYPE.DIALOG_SINGE),
	    ILLEGAL_SELLER_ORDER_STATE_515(515, "该订单存在异常，不需要支付", OPTYPE.DIALOG_SINGE),
	    NO_NEED_TO_PAY_FOR_ZERO_516(516, "免费商品，直接享用吧", OPTYPE.DIALOG_SINGE),
	    /**
	     * The only constant typed IGNORE; see OPTYPE for how onWrapper ends up presenting it.
	     */
	    IS_REPAY_FOR_BUSSINESS_SELLER_ORDER_517(517, "订单正在支付，是否重新发起支付？", OPTYPE.IGNORE),
	    NO_PAYMENT_TYPE_518(518, "系统繁忙，请重试", OPTYPE.DIALOG_SINGE),
	    NETWORK_ERROR(-1, "网络连接失败，请检查网络", OPTYPE.TOAST),
	    SYS_EXCEPTION_1000(1000, "系统异常", OPTYPE.TOAST), 
	    PROTOCAL_EXCEPTION_1001(1001, "系统异常", OPTYPE.TOAST), 
	    DECODE_SIGN_EXCEPTION_1002(1002, "系统异常", OPTYPE.TOAST), 
	    SECRER_KEY_EXCEPTION_1009(1009, "系统异常", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_1010(1010, "系统异常", OPTYPE.TOAST), 
	    REPEAT_OP_EXCEPTION_1011(1011, "系统异常", OPTYPE.TOAST), 
	    ILLEGAL_ACCOUNT_EXCEPTION_2000(2000, "账号或密码错误", OPTYPE.TOAST), 
	    INVALID_ACCOUNT_EXCEPTION_2001(2001,"账号不存在", OPTYPE.TOAST),
	    ILLEGAL_PWD_EXCEPTION_2002(2002, "密码错误", OPTYPE.TOAST), 
	    INVALID_STATUS_ACCOUNT_EXCEPTION_2003(2003, "账号状态不正常", OPTYPE.TOAST), 
	    INVALID_DC_EXCEPTION_2010(2010, "凭证校验失败", OPTYPE.DIALOG_SINGE), 
	    INVALID_TOKEN_EXCEPTION_2020(2020, "登录令牌过期", OPTYPE.DIALOG_SINGE), 
	    MAX_LOGINED_EXCEPTION_2030(2030, "该账号登录终端数目达到上限,不允许登录", OPTYPE.DIALOG_SINGE), 
	    ILLEGAL_OP_EXCEPTION_2090(2090, "非法操作", OPTYPE.TOAST), 
	    INVALID_CELLPHONE_FORMAT_EXCEPTION_2100(2100, "手机号格式错误", OPTYPE.TOAST), 
	    REGISTED_ACCOUNT_EXCEPTION_2250(2250, "账号已注册", OPTYPE.TOAST), 
	    EXISTED_ACCOUNT_EXCEPTION_2251(2251, "用户名已被占用", OPTYPE.TOAST), 
	    EXISTED_PHONE_EXCEPTION_2252(2252, "手机号已被占用", OPTYPE.TOAST), 
	    VERFY_CODE_EXCEPTION_2301(2301, "验证码发送失败", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_3000(3000, "新旧账户一致,不需要切换", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_3100(3100, "旧密码错误", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_4100(4100, "商户订单签名验证失败", OPTYPE.TOAST),
	    ILLEGAL_OP_EXCEPTION_4101(4101, "商户订单不存在或数据异常", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_4102(4102, "无可用支付方式", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_4111(4111, "支付金额为零,不需要支付\t", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_4112(4112, "用户已订购该业务,不需要支付", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_4210(4210, "商家状态异常", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_4230(4230, "应用状态异常", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_4240(4240,"商品状态异常", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6000(6000, "无效支付请求", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6010(6010, "支付网关异常,请重试或选择其他支付方式\t不支持该支付方式或充值方式", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6110(6110, "商户订单已经支付成功", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6111(6111,"商户订单正在支付", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6200(6200,"请选择其他支付方式", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6250(6250, "超过支付限额", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6251(6251, "超过单次支付限额", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6252(6252, "超过 当日支付限额", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6253(6253, "超过当月支付限额", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6254(6254, "超过当日支付次数", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6255(6255, "超过当月支付次数", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6400(6400, "账户已被锁定", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6410(6410, "需要输入支付密码", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6411(6411, "支付密码验证失败", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6420(6420, "绑卡已过期或不存在,重新选择支付方式或绑卡", OPTYPE.TOAST),
	    ILLEGAL_OP_EXCEPTION_6421(6421, "不支持委托扣款,重新选择支付方式", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6450(6450, "余额不足", OPTYPE.TOAST), 
	    VIRTUAL_COIN_REPEAT_PAYED_EXCEPTION(6460, "虚拟币支付，重复支付", OPTYPE.DIALOG_SINGE), 
	    ILLEGAL_OP_EXCEPTION_6700(6700, "密码错误或充值卡无效", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6701(6701, "卡面额与卡号卡密不一致", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6702(6702, "不支持的卡类型或金额", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6703(6703, "卡过期或者已销", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6704(6704, "卡内余额不足", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6705(6705, "本张卡密您提交过于频繁,请您稍后再试", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6706(6706, "该卡在同一天连续错误提交,已被锁定", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6707(6707, "该卡已使用", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6708(6708, "该卡种正在维护", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6800(6800, "超过充值限额", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6900(6900, "支付订单正在处理", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6901(6901, "支付订单支付成功,但系统处理异常,请联系客服处理", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6902(6902, "支付订单不存在,请联系客服处理", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6903(6903, "卡内余额不足,已充值到账户", OPTYPE.TOAST), 
	    ILLEGAL_OP_EXCEPTION_6999(6999, "支付失败", OPTYPE.TOAST);

	/**
	 * Set once by the constructor and exposed only through final getters, so each constant's
	 * values stay fixed.
	 */
	private String tips;
	private int code;
	private OPTYPE op;

	IPAY_ERROR(int code, String tips, OPTYPE op) {
	    this.tips = tips;
	    this.code = code;
	    this.op = op;
	}

	public final int getCode() {
	    return code;
	}

	public final String getTips() {
	    return tips;
	}

	public final OPTYPE getOp() {
	    return op;
	}
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The instance is
     * created once, but the activity is replaced on every call, so call init with the current
     * activity before using onWrapper.
     */
    public synchronized static ErrorWrapper init(BaseActivity baseAc) {
	if (instance == null) {
	    instance = new ErrorWrapper();
	}
	activity = baseAc;
	return instance;
    }

    /**
     * Private, so init is the only way to get an instance.
     */
    private ErrorWrapper() {
    }

    /**
     * Shows feedback for a payment error code. A non-empty detailMsg replaces the constant's
     * default text, and a code missing from errorMap gets a plain toast of detailMsg. Example:
     * code 401 with empty detailMsg resolves to INSUFFICIENT_BALANCE_IN_ACCOUNT_401, which is
     * DIALOG_SINGE, so a dialog with that constant's default text appears. Code 9999 with
     * detailMsg "x" is not in the map, so "x" is toasted.
     */
    public void onWrapper(int code, final String detailMsg) {
	// -101 returns before any lookup, so it produces no toast, no dialog and no callback.
	if (code == -101) {
	    return;
	}
	try {
	    // The cast is needed because errorMap is a raw HashMap; the int is autoboxed to match the
	    // Integer keys.
	    IPAY_ERROR error = (IPAY_ERROR) errorMap.get(code);
	    if (null == error) {
		// For an unknown code, showToast falls back to its default text if detailMsg is empty or
		// null.
		showToast(detailMsg);
		return;
	    }

	    // Copied into a final local so the anonymous click listener below can capture it.
	    final int errorCode = code;
	    
	    OPTYPE op = error.getOp();
	    // TextUtils.isEmpty treats null and "" alike, so both pick the constant's default text.
	    String tips = TextUtils.isEmpty(detailMsg) ? error.getTips() : detailMsg;
	    switch (op) {
	    case DIALOG_SINGE:
		  // Final copy of the chosen text so the listener can show it and pass the same text to
		  // the callback.
		  final String text = tips;
	    	  // The dialog cannot be dismissed by back or an outside touch, so the positive button
	    	  // is the only way out, and it ends the flow. The surrounding try covers only
	    	  // building and showing the dialog; the click handler runs later, and its exceptions
	    	  // are not caught here.
	    	  new CommonDialog.Builder(activity)
		    .setMessage(text)
		    .setTitle("提  示")
		    .setCancelable(false)
  		.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
  		    public void onClick(DialogInterface dialog, int which) {
    			    // codes known to the caller are passed through, all others are reported as 3
    			    int resultCode = FenteNix.PAY_ERROR;
    			    // Scans every entry without a break, and a match sets resultCode to errorCode
    			    // itself, so one match or several give the same result. Example: errorCode 401
    			    // is reported as 401 if ERROR_TO_CP lists 401, otherwise as PAY_ERROR.
    			    for (int value : FenteNix.ERROR_TO_CP) {
    				if (value == errorCode) {
    				    resultCode = value;
    				}
    			    }
    			    // Closes the payment screen through the activity stored by the latest init
    			    // call, before the result is delivered.
    			    activity.finishFullPyaHub();
    			    // The third argument is the dialog text, which may be the caller's detailMsg;
    			    // the second argument is always empty.
    			    FenteNix.mPayResultCallback.onPayResult(resultCode, "", text);
    			    // Cleared after one delivery, so a later dialog click reaches onPayResult only
    			    // if mPayResultCallback has been assigned again.
    			    FenteNix.mPayResultCallback = null;
    		    }
  		}).show();
  	    	  break;
	    	  
	    case TOAST:
	    // IGNORE, along with any other value that has no case of its own, lands here and shows
	    // tips as a toast.
	    default:
		showToast(tips);
	    }
	} catch (Exception e) {
	    // Any failure during lookup, cast or showing is printed and swallowed, so onWrapper does
	    // not throw these to its caller.
	    e.printStackTrace();
	}
    }

    /**
     * Static so the unknown-code path can use it without the instance; it takes the activity
     * stored by init as the Toast context.
     */
    private static void showToast(String detailMsg) {

	// Null or empty text is replaced by the same text NETWORK_ERROR carries, so the toast is never
	// blank.
	if (TextUtils.isEmpty(detailMsg)) {
	    detailMsg = "网络连接失败，请检查网络";
	}
	Toast toast = Toast.makeText(activity, detailMsg, Toast.LENGTH_SHORT);
	// Centers the toast on screen with no x or y offset.
	toast.setGravity(Gravity.CENTER, 0, 0);
	toast.show();
    }
}
