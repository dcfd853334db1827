/*
 * Sorts HistroyUser objects by their timesap field in descending order, larger values first;
 * compare casts its arguments, so any other type throws ClassCastException.
 */
package com.baidu.android.pay.util;

import com.baidu.android.pay.model.HistroyUser;

import java.util.Comparator;

class UserComparator implements Comparator {

    public int compareByTimesap(HistroyUser user, HistroyUser other) {
        if (user.timesap > other.timesap) {
            return -1;
        }
        if (user.timesap < other.timesap) {
            return 1;
        }
        return 0;
    }

    @Override
    public int compare(Object first, Object second) {
        return compareByTimesap((HistroyUser) first, (HistroyUser) second);
    }
}
