/*
 * Shows an inflated layout as a focusable popup placed next to an anchor view. The constructor
 * reads the screen size once and installs the content. show() then measures that content, decides
 * whether to open above or below the anchor, picks an animation from the anchor's horizontal
 * position and places the window. The anchor rectangle, location buffer and offset fields are
 * reused across show() calls and overwritten each time.
 */
package com.fentenix.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.utils.Logger;

/**
 * 锚定在指定视图旁边显示的弹出窗口。
 */
public class ActionWidget extends PopupWindow {

    private Context context;
    private boolean dismissOnClick = true;
    /**
     * Reused by each show() call to receive the anchor's screen position without allocating a new
     * array.
     */
    private final int[] locationBuffer = new int[2];
    private final Rect anchorRect = new Rect();
    /**
     * The screen size is captured once in the constructor and used for every later placement.
     */
    private int screenWidth, screenHeight, yOffset;
    private boolean showAbove;

    public ActionWidget(Context context, int layout_id) {
        super(context);
        this.context = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        WindowManager wm = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        // 生成布局
        setContentView(LayoutInflater.from(context).inflate(layout_id, null));
        // A zero ARGB colour is fully transparent, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * Sets whether this popup window should be dismissed when clicked
     */
    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    /**
     * Returns whether this popup window should be dismissed when clicked
     */
    public boolean getDismissOnClick() {
        return this.dismissOnClick;
    }

    public void show(final View anchor, int x) {
        View v = getContentView();
        if (null == v) {
            throw new IllegalStateException("You need to set the content view using the setContentView method");
        }

        anchor.getLocationOnScreen(locationBuffer);
        anchorRect.set(locationBuffer[0],
                locationBuffer[1],
                locationBuffer[0] + anchor.getWidth(),
                locationBuffer[1] + anchor.getHeight());

        Logger.log("mRect:" + anchorRect.left + "-" + anchorRect.top + "-"
                + anchorRect.right + "-" + anchorRect.bottom);

        // we need to know the size of the content before we can position
        // correctly
        v.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        v.measure(View.MeasureSpec.makeMeasureSpec(screenWidth,
                View.MeasureSpec.EXACTLY), FrameLayout.LayoutParams.WRAP_CONTENT);

        int menuHeight = v.getMeasuredHeight();
        // Opens on the side with more room, and ties go below. With screenHeight 1920, top 1500,
        // bottom 1600 and a 400 px menu, 1500 > 320, so yOffset = 1500 - 400 = 1100 and the menu
        // sits above.
        if (anchorRect.top > screenHeight - anchorRect.bottom) {
            yOffset = anchorRect.top - menuHeight;
            showAbove = true;
        } else {
            yOffset = anchorRect.bottom;
            showAbove = false;
        }

        // The thresholds split the width into quarters. With 1080 px, a centerX up to 270 picks
        // the left animation, 810 or more picks the right one, and anything between picks the
        // center one.
        if (anchorRect.centerX() <= screenWidth / 4) {
            setAnimationStyle(showAbove ? ResourceUtils.getStyleId(context, "Animation_PopUp_Left") : ResourceUtils.getStyleId(context, "Animation_PopDown_Left"));

        } else if (anchorRect.centerX() >= 3 * screenWidth / 4) {
            setAnimationStyle(showAbove ? ResourceUtils.getStyleId(context, "Animation_PopUp_Right") : ResourceUtils.getStyleId(context, "Animation_PopDown_Right"));
        } else {
            setAnimationStyle(showAbove ? ResourceUtils.getStyleId(context, "Animation_PopUp_Center") : ResourceUtils.getStyleId(context, "Animation_PopDown_Center"));
        }

        int gravity = Gravity.LEFT | Gravity.TOP;
        // Anchors that start past mid-screen use right gravity, so x is measured from the right
        // edge instead of the left.
        if ((screenWidth / 2) < anchorRect.left) {
            gravity = Gravity.RIGHT | Gravity.TOP;
        }
        showAtLocation(anchor, gravity, x, yOffset);
    }
}
