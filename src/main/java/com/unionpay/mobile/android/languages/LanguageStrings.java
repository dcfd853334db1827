package com.unionpay.mobile.android.languages;

/**
 * Texts shown by the pay page. current and instance are the strings in use.
 */
public class LanguageStrings {
	public static LanguageStrings current = new LanguageStrings();
	/**
	 * instance is set to the same object only when the class loads. Assigning a new current later
	 * leaves instance on the old strings.
	 */
	public static LanguageStrings instance = current;

	public String loadingMessage = "正在处理，请稍候...";
	public String exitTitle = "提示";
	public String exitMessage = "确定要放弃本次支付吗？";
	public String confirmLabel = "确定";
	public String cancelLabel = "取消";

	public String noCardTitle = "请选择支付卡";
	public String noCardHint = "点击选择一张已使用过的卡";
	public String otherOptionsHint = "其他支付方式";
	public String panTipLabel = "支持哪些银行卡？";
	public String panTipTitle = "支持的银行卡";

	/** Formatted with the label of the row whose input is wrong. */
	public String invalidInputFormat = "请输入正确的%s";
	public String networkErrorMessage = "网络连接失败，本次支付未完成";
	public String noDataMessage = "暂无可用信息";
	public String serverErrorMessage = "交易未成功，请稍后重试";
	public String unavailableMessage = "该功能暂不可用";

	public String smsButtonText = "获取验证码";
	/** Formatted with the seconds left. */
	public String smsCountdownFormat = "%d秒后重新获取";

	/** Labels of the document type codes 01-07 and 99. */
	public String codeLabel01 = "身份证";
	public String codeLabel02 = "军官证";
	public String codeLabel03 = "护照";
	public String codeLabel04 = "回乡证";
	public String codeLabel05 = "台胞证";
	public String codeLabel06 = "警官证";
	public String codeLabel07 = "士兵证";
	public String codeLabel99 = "其它证件";
}
