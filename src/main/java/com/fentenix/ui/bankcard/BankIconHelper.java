package com.fentenix.ui.bankcard;

import android.content.Context;

import com.fentenix.ui.resource.ResourceUtils;

/**
 * Picks the icon of a bound card by its bank's name; a bank without its own icon gets the fast-pay
 * icon.
 */
public class BankIconHelper {
	/** Parts of bank names and their icons; the more specific names come first. */
	private static final String[][] BANK_ICONS = {
			{ "工商", "ipay_bank_icon_icbc" },
			{ "建设", "ipay_bank_icon_ccb" },
			{ "农业", "ipay_bank_icon_abc" },
			{ "招商", "ipay_bank_icon_cmb" },
			{ "交通", "ipay_bank_icon_bocom" },
			{ "中国银行", "ipay_bank_icon_boc" },
	};

	/**
	 * The first entry whose name part bankName contains wins, so the order of BANK_ICONS matters.
	 * A null name or no match gives the fast-pay icon.
	 */
	public static int getBankIcon(Context context, String bankName) {
		if (bankName != null) {
			for (String[] bankIcon : BANK_ICONS) {
				if (bankName.contains(bankIcon[0])) {
					return ResourceUtils.getDrawableId(context, bankIcon[1]);
				}
			}
		}
		return ResourceUtils.getDrawableId(context, "ipay_icon_paytype_fastpay");
	}
}
