package com.fentenix.interfaces.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The prepaid cards a card channel takes, from the server's ClientCfg (MobiCfg for phone cards,
 * GameCfg for game cards): cards separated by ';', each "name:face values in yuan separated by
 * '-'", e.g. "移动充值卡:10-20-30-50-100;联通充值卡:20-30-50". An entry without a name or with no
 * readable value is left out.
 */
public class MobileCardConfig implements Serializable {

    /** One kind of card and the face values (yuan) it comes in. */
    public static class Card implements Serializable {
        public String name;
        public List<Integer> values = new ArrayList<Integer>();
    }

    private List<Card> cards = new ArrayList<Card>();

    public void init(String cfg) {
        // Each call replaces the earlier cards; a null or empty cfg leaves none.
        cards = new ArrayList<Card>();
        if (TextUtils.isEmpty(cfg)) {
            return;
        }
        for (String entry : cfg.split(";")) {
            int colon = entry.indexOf(':');
            // Skips entries without a colon or with nothing before it, e.g. the empty entry
            // between ";;".
            if (colon <= 0) {
                continue;
            }
            Card card = new Card();
            card.name = entry.substring(0, colon).trim();
            for (String value : entry.substring(colon + 1).split("-")) {
                try {
                    // An unreadable value is dropped on its own: "20-x-50" keeps 20 and 50.
                    card.values.add(Integer.parseInt(value.trim()));
                } catch (NumberFormatException e) {
                }
            }
            if (!card.values.isEmpty()) {
                cards.add(card);
            }
        }
    }

    /**
     * The list itself, not a copy; a later init builds a new list and leaves one already handed
     * out unchanged.
     */
    public List getAllCardList() {
        return cards;
    }

    /** The largest face value of all cards, in fen; 0 without cards. */
    public int getAllCardMaxFee() {
        int max = 0;
        for (Card card : cards) {
            for (Integer value : card.values) {
                // Yuan to fen: a 100 yuan card gives 10000. Since max starts at 0, negative values
                // never count.
                max = Math.max(max, value * 100);
            }
        }
        return max;
    }
}
