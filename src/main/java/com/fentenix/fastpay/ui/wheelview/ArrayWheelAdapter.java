package com.fentenix.fastpay.ui.wheelview;

/**
 * The items of a {@link WheelView}, taken from an array of strings.
 */
public class ArrayWheelAdapter {

    private final String[] items;

    public ArrayWheelAdapter(String[] items) {
        // The array itself is kept, not copied, so later changes to it show in the wheel.
        this.items = items;
    }

    /** The item at index, or null when there is none. */
    public String getItem(int index) {
        if (index >= 0 && index < items.length) {
            return items[index];
        }
        return null;
    }

    public int getItemsCount() {
        return items.length;
    }
}
