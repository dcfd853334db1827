package com.baidu.android.pay.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.resource.ResourceHelper;

/**
 * Choice of the bound card to pay with when none can pay as it is: the chosen card goes to the
 * bind screens (with the extras, "bind_base_from" 2), which complete its details and pay. A
 * transfer or balance top-up lists only the debit cards.
 */
public class SelectBindCardActivity extends BasePayActivity {

    boolean filterEnabled;

    int filteredCount;

    int[] filteredIndexes;

    BondCard[] cards;

    int selectedIndex = -1;

    BondCardAdapter cardAdapter;

    private Button confirmButton;

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Without the order there is nothing to pay, and the cards are not read.
        if (mPayinfo == null) {
            return false;
        }
        cards = PayDataManager.getInstance().getPayBondCards();
        filterEnabled = isZhuanZhang() || isBalanceCharge();
        // This array is sized for every card, but only the first filteredCount entries are used.
        // They hold the positions of the type-2 cards in list order, e.g. types [1, 2, 2] give
        // positions 1 and 2 with a count of 2.
        filteredIndexes = new int[cards.length];
        for (int i = 0; i < cards.length; i++) {
            if (cards[i].card_type == 2) {
                filteredIndexes[filteredCount++] = i;
            }
        }
        return true;
    }

    @Override
    protected void initView(String layoutName) {
        super.initView("ebpay_activity_select_bind_card");
        setTitleText("ebpay_title_complete_info");
        ListView list = (ListView) findViewById(ResourceHelper.getId(this, "bond_card_list"));
        cardAdapter = new BondCardAdapter(this, this);
        list.setAdapter(cardAdapter);
        list.setOnItemClickListener(new SelectBindCardItemClickListener(this));
        confirmButton = (Button) findViewById(ResourceHelper.getId(this, "select_card_confirm"));
        confirmButton.setOnClickListener(new SelectBindCardButtonClickListener(this));
    }

    /** The card at the list position is the one chosen; it can be confirmed. */
    final void selectCard(int position) {
        // Confirm is enabled only when the position holds a card.
        confirmButton.setEnabled(cardAdapter.getBondCard(position) != null);
    }

    /** Goes on with the chosen card to the bind screens. */
    final void confirm() {
        // selectedIndex starts at -1 (nothing chosen); then confirm does nothing.
        BondCard card = selectedIndex < 0 ? null : cardAdapter.getBondCard(selectedIndex);
        if (card == null) {
            return;
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The value 2 tells the bind screens where they were opened from, and the chosen card goes
        // with it as "has_binded_card".
        bundle.putInt("bind_base_from", 2);
        bundle.putSerializable("has_binded_card", card);
        startActivityWithExtras(bundle, BindFirstActivity.class);
        // This screen closes, so backing out of the bind screens does not return to it.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back asks whether to leave instead of returning to the previous screen.
        confimExitClient();
    }
}
