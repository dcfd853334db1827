package com.fentenix.fastpay.ui.wheelview;

/**
 * Told each time the current item of a {@link WheelView} changes.
 */
public interface OnWheelChangedListener {

    /**
     * @param wheel the wheel whose current item changed
     * @param oldValue the index of the item that was current
     * @param newValue the index of the item now current
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
