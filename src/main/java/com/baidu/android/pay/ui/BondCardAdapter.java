/*
 * List adapter over the bound cards of a SelectBindCardActivity. It reads the activity's cards,
 * filterEnabled, filteredCount and filteredIndexes fields on every call instead of keeping its own
 * copy. When filtering is on and the balance card is available, a position is mapped through
 * filteredIndexes into cards; otherwise positions index cards directly. Each row shows the bank
 * name with a debit or credit suffix and a masked card number, and rows reuse views through
 * BondCardViewHolder tags.
 */
package com.baidu.android.pay.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.model.BondCard;

public class BondCardAdapter extends BaseAdapter {

    final SelectBindCardActivity activity;

    public BondCardAdapter(SelectBindCardActivity activity, Context context) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        // The filtered count is used only while filtering is on and the balance card is available.
        // A null cards array yields zero rows.
        if (activity.filterEnabled && PayDataManager.getInstance().isBalanceCardAvailable()) {
            return activity.filteredCount;
        } else if (activity.cards != null) {
        	return activity.cards.length;
        } else {
        	return 0;
        }
    }
    
    public BondCard getBondCard(int position) {
        int index = position;

        if (activity.filterEnabled) {
            // 开启过滤但余额卡不可用时返回null
            if (PayDataManager.getInstance().isBalanceCardAvailable()) {
                // filteredIndexes maps a visible position to its index in cards. For example,
                // filteredIndexes = {0, 2} makes position 1 show cards[2].
                index = activity.filteredIndexes[index];
                return activity.cards[index];
            }
        } else if (activity.cards != null && index < activity.cards.length) {
        	return activity.cards[index];
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        return getBondCard(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BondCard card = getBondCard(position);
        if (card != null) {
            BondCardViewHolder holder;
            if (convertView == null) {
                holder = new BondCardViewHolder();
                // Layout and view ids are looked up by name through ResourceHelper, so these
                // resource names must exist in the package.
                convertView = inflater.inflate(ResourceHelper.getLayoutId(activity, LAYOUT_LIST_ITEM_BOND_CARD_SELECT), null);
                holder.bankNameView = (TextView) convertView.findViewById(ResourceHelper.getId(activity, ID_TV_BANK_NAME));
                holder.cardNoView = (TextView) convertView.findViewById(ResourceHelper.getId(activity, ID_TV_CARD_NO));
                convertView.setTag(holder);
            } else {
                holder = (BondCardViewHolder) convertView.getTag();
            }

            // Only card types 2 and 1 get a suffix; any other type leaves the bank-name view as it
            // was.
            if (card.card_type == 2) {
                holder.bankNameView.setText(card.bank_name + ResourceHelper.getString(activity, "ebpay_pay_mode_debit"));
            } else if (card.card_type == 1) {
                holder.bankNameView.setText(card.bank_name + ResourceHelper.getString(activity, "ebpay_pay_mode_credit"));
            }
            
            // Only numbers longer than four characters are shown, masked to their last four, e.g.
            // "6222001234" becomes "   ****1234".
            if (!TextUtils.isEmpty(card.account_no) && card.account_no.length() > 4) {
                holder.cardNoView.setText("   " + "****" + card.account_no.substring(card.account_no.length() - 4));
            }
        } else {
            // A missing card still yields an empty view, because a list adapter must not return
            // null from getView.
            return new TextView(activity);
        }

        return convertView;
    }

    /**
     * Created once from the constructor's context and reused for every row.
     */
    private LayoutInflater inflater;
    private final static String LAYOUT_LIST_ITEM_BOND_CARD_SELECT = "ebpay_list_item_bond_card_select";
    private final static String ID_TV_BANK_NAME = "tv_bank_name";
    private final static String ID_TV_CARD_NO = "tv_card_no";
}
