/*
 * initLayout builds a vertical LinearLayout and, for each card in list order, inflates one row,
 * fills in the bank icon, the name with the card type, and the last number in brackets, then adds
 * the row. The click handler of each row writes that row's index into the SDK's current pay type
 * and finishes the hosting Activity with RESULT_OK.
 */
package com.fentenix.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.sdk.main.FenteNix;
import com.fentenix.ui.bankcard.BankCardItem;
import com.fentenix.ui.bankcard.BankIconHelper;
import com.fentenix.ui.resource.ResourceUtils;

import java.util.List;

/**
 * The bound cards, one row each. A tap makes that card the one the quick pay uses (the current
 * pay type's fastPayIndex) and closes the card screen, so the pay screen under it shows the card.
 */
public class BankCardListView {
	private Context context;
	private List<BankCardItem> cards;

	public BankCardListView(Context context, List<BankCardItem> cards) {
		this.context = context;
		this.cards = cards;
	}

	public View initLayout() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < cards.size(); i++) {
			BankCardItem card = cards.get(i);
			// Inflating against the parent with attachToRoot false gives the row the
			// LinearLayout's layout params without adding it yet; addView adds it once it is
			// filled.
			View row = inflater.inflate(ResourceUtils.getLayoutId(context, "ipay_ui_bank_card_item"), layout, false);
			((ImageView) row.findViewById(ResourceUtils.getId(context, "iv_bank_icon")))
					.setImageResource(BankIconHelper.getBankIcon(context, card.getBankName()));
			((TextView) row.findViewById(ResourceUtils.getId(context, "tv_bank_name")))
					.setText(card.getBankName() + " " + card.getCardType());
			((TextView) row.findViewById(ResourceUtils.getId(context, "tv_bank_num")))
					.setText("(" + card.getLastNo() + ")");
			// The anonymous listener can only capture a final copy of the loop index. Tapping the
			// third row sets fastPayIndex to 2, its index in cards.
			final int position = i;
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FenteNix.mSDKMain.getmCurrPayType().fastPayIndex = position;
					// The view must have been built with an Activity as its context for this cast
					// to hold.
					Activity activity = (Activity) context;
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				}
			});
			layout.addView(row);
		}
		return layout;
	}
}
