/*
 * Caches the bank-name and card-number views of one BondCardAdapter row in that row's tag.
 */
package com.baidu.android.pay.ui;

import android.widget.TextView;

public class BondCardViewHolder {
	TextView bankNameView;
	TextView cardNoView;
}
