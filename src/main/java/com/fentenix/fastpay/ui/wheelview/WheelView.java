/*
 * Draws a vertical picker whose current item sits between two lines, and moves it on drags, flings
 * and taps. Drags go from the gesture detector straight to doScroll; flings and taps start the
 * Scroller, and the scrollStep runnable feeds its progress into doScroll frame by frame, then
 * calls justify to bring the offset back to zero. currentItem and scrollingOffset together give
 * the absolute position currentItem * itemHeight + scrollingOffset, which doScroll, onFling and
 * onDraw all work from. changeItem reports every change of currentItem to the listeners.
 */
package com.fentenix.fastpay.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of items, one of which, the current item, stands in the middle between two lines.
 * The items are dragged, flung or tapped to bring another one to the middle; each change of the
 * current item is reported to the changing listeners.
 */
public class WheelView extends View {

    /**
     * Text size in sp and row padding in dp; the constructor turns both into pixels, and together
     * they fix itemHeight.
     */
    private static final int TEXT_SIZE_SP = 18;
    private static final int ITEM_PADDING_DP = 8;
    /**
     * Colors of the other items, of the middle item and of the two lines; onDraw gives
     * COLOR_CURRENT only to the row drawn at position 0.
     */
    private static final int COLOR_ITEM = 0xFF999999;
    private static final int COLOR_CURRENT = 0xFF222222;
    private static final int COLOR_LINE = 0xFFCCCCCC;
    /** Time between two steps of a fling or of the move to the nearest item, in ms. */
    private static final int FRAME_DELAY = 16;
    /**
     * Duration in ms of every move started by scrollBy, so of taps and of the snap back to the
     * middle.
     */
    private static final int JUSTIFY_DURATION = 300;

    private ArrayWheelAdapter adapter;
    private int currentItem = 0;
    /**
     * Rows that onMeasure asks height for; onDraw also draws one more row above and below them.
     */
    private int visibleItems = 5;
    private boolean cyclic = false;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final TextPaint itemPaint;
    private final Paint linePaint;
    private final int itemPadding;
    private final int itemHeight;

    /** How far the items are moved up (positive) or down from the current item standing in the middle. */
    private int scrollingOffset;
    /**
     * The Scroller's Y at the previous step; scrollStep applies only the difference, so a fling
     * that starts at an absolute position and a scrollBy that starts at 0 both work.
     */
    private int lastScrollY;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    /**
     * One animation frame: moves the items by what the Scroller advanced and reposts itself while
     * it runs. Once it stops, justify may start one more short move, which ends with a zero
     * offset, so the next justify does nothing and the chain stops.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (!scroller.isFinished()) {
                postDelayed(this, FRAME_DELAY);
            } else {
                justify();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
        itemPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_PADDING_DP,
                context.getResources().getDisplayMetrics());
        // At least 1 px, so the divisions by itemHeight in doScroll and onSingleTapUp never divide
        // by zero.
        itemHeight = Math.max(1, Math.round(textSize) + 2 * itemPadding);

        itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        linePaint = new Paint();
        linePaint.setColor(COLOR_LINE);

        scroller = new Scroller(context, new DecelerateInterpolator());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the old position minus the new one, so moving the finger up gives a
                // positive delta and moves the items up.
                doScroll((int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int count = itemsCount();
                // The fling starts from the absolute position so min and max can bound it;
                // velocity is negated because a downward fling must move the items down.
                lastScrollY = currentItem * itemHeight + scrollingOffset;
                // A cyclic wheel has no ends, so it gets half the int range on either side; a flat
                // wheel stops between row 0 and the last row.
                int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                int max = cyclic ? Integer.MAX_VALUE / 2 : Math.max(0, count - 1) * itemHeight;
                scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, min, max);
                startScrolling();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Rows between the tap and the middle, e.g. with itemHeight 40 a tap 85 px below
                // the centre gives round(2.125) = 2, and the move of 80 - scrollingOffset brings
                // that row to the middle.
                int rows = Math.round((e.getY() - centerY()) / itemHeight);
                scrollBy(rows * itemHeight - scrollingOffset);
                return true;
            }
        });
    }

    /**
     * Stops any animation and clears the offset; requestLayout is needed because the measured
     * width depends on the widest item.
     */
    public void setAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
        stopScrolling();
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    /**
     * Makes index the current item; an index out of range wraps on a cyclic wheel and is ignored on
     * another one.
     */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Wraps into range, e.g. with 5 items -1 becomes 4 and 7 becomes 2.
            index = Math.floorMod(index, count);
        }
        // A running animation would otherwise keep moving away from the new item on its next step.
        stopScrolling();
        scrollingOffset = 0;
        changeItem(index);
        invalidate();
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void changeItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        // Iterates a copy, so a listener that adds a listener during onChanged does not break the
        // loop.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    /**
     * Moves the items up by delta pixels (down when negative); the item nearest the middle becomes the
     * current one. A wheel that is not cyclic stops at its first and last items.
     */
    private void doScroll(int delta) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        // Example with itemHeight 40, currentItem 2, offset 0 and delta 25: total 105, item
        // floorDiv(125, 40) = 3, offset 105 - 120 = -15, so item 3 becomes current, drawn 15 px
        // below the middle.
        int total = currentItem * itemHeight + scrollingOffset + delta;
        if (!cyclic) {
            // Keeps the position between the first row and the last; on a cyclic wheel total may
            // leave that range and floorMod below wraps the item.
            total = Math.max(0, Math.min(total, (count - 1) * itemHeight));
        }
        int item = Math.floorDiv(total + itemHeight / 2, itemHeight);
        // The offset stays between -itemHeight/2 and itemHeight - itemHeight/2, so the current
        // item is always the one nearest the middle.
        scrollingOffset = total - item * itemHeight;
        changeItem(Math.floorMod(item, count));
        invalidate();
    }

    /** Animates a move of the items by distance pixels. */
    private void scrollBy(int distance) {
        stopScrolling();
        if (distance == 0) {
            return;
        }
        // startScroll below begins at 0, so lastScrollY must too for the first step's delta to be
        // right.
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
        startScrolling();
    }

    /** Brings the current item back to the middle. */
    private void justify() {
        if (scrollingOffset != 0) {
            // Moving by -scrollingOffset lands exactly on currentItem * itemHeight, so the current
            // item stays the same.
            scrollBy(-scrollingOffset);
        }
    }

    private void startScrolling() {
        // Removes a pending step first, so only one chain of steps runs at a time.
        removeCallbacks(scrollStep);
        postDelayed(scrollStep, FRAME_DELAY);
    }

    private void stopScrolling() {
        removeCallbacks(scrollStep);
        // forceFinished makes isFinished true, which onTouchEvent checks on release.
        scroller.forceFinished(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The finger takes over from any animation, and the parent is kept from taking the
            // vertical drag for its own scrolling.
            stopScrolling();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        gestureDetector.onTouchEvent(event);
        // A fling or a tap has started the Scroller, whose last step will justify; after a plain
        // drag the snap happens here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        // Claims every event while enabled and not empty, so the whole gesture comes to this view.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        // The width fits the widest item's text plus itemPadding on each side.
        for (int i = 0; i < itemsCount(); i++) {
            String item = adapter.getItem(i);
            if (item != null) {
                textWidth = Math.max(textWidth, itemPaint.measureText(item));
            }
        }
        int width = (int) Math.ceil(textWidth) + 2 * itemPadding + getPaddingLeft() + getPaddingRight();
        int height = visibleItems * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = centerY();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, linePaint);
        canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, linePaint);

        int count = itemsCount();
        if (count == 0) {
            return;
        }
        Paint.FontMetrics metrics = itemPaint.getFontMetrics();
        // ascent is negative, so this shifts the baseline to centre the text on the row's y.
        float baseline = -(metrics.ascent + metrics.descent) / 2f;
        // One row more than half the visible ones on each side, so rows partly moved into view are
        // drawn too.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = Math.floorMod(index, count);
            } else if (index < 0 || index >= count) {
                continue;
            }
            String item = adapter.getItem(index);
            if (item == null) {
                continue;
            }
            itemPaint.setColor(i == 0 ? COLOR_CURRENT : COLOR_ITEM);
            // Each row sits i rows from the centre, moved up by scrollingOffset.
            canvas.drawText(item, centerX, centerY + i * itemHeight - scrollingOffset + baseline, itemPaint);
        }
    }
}
