/*
 * Replaces the EditText's normal rendering with a six-cell PIN box. onTextChanged stores the
 * current text length and requests a redraw. onDraw then paints a grey rounded rectangle with a
 * white one inset 3 px inside it, five grey dividers, and one filled dot per character centred in
 * its cell. onDraw never calls the superclass, so the typed characters and the cursor are not
 * drawn.
 */
package com.fentenix.openid.channel.ipay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 密码输入框控件.
 */
public class PasswordEditText extends EditText {

    private int textLength;
    private int borderColor;
    private float borderWidth;
    private float cornerRadius;
    private int segmentCount;
    private float dotRadius;
    private Paint dotPaint = null;
    private Paint borderPaint = null;
    private final int inset = 3;
    private final int lineWidth = 2;

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderColor = Color.parseColor("#cdcdcd");
        borderWidth = 100;
        cornerRadius = 5f;
        segmentCount = 6;
        dotRadius = 16f;
        borderPaint.setStrokeWidth(borderWidth);
        // The dots are drawn with the radius passed to drawCircle, in Paint's default black.
        dotPaint.setStrokeWidth(dotRadius);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is delegated to super.onDraw, so this method is the only thing that appears on
        // screen.
        int w = getWidth();
        int h = getHeight();
        RectF rect = new RectF(0, 0, w, h);
        borderPaint.setColor(borderColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
        rect = new RectF(rect.left + inset, rect.top + inset, rect.right - inset, rect.bottom - inset);
        borderPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);

        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(lineWidth);
        //绘制竖线
        for (int i = 1; i < segmentCount; i++) {
            // The position is computed with int arithmetic before conversion. In a 600-wide view
            // the dividers fall at 100, 200, 300, 400 and 500.
            float x = w * i / segmentCount;
            float y0 = 0;
            float y1 = h;
            canvas.drawLine(x, y0, x, y1, borderPaint);
        }

        //绘制密码
        float y = h / 2 ;//圆圈中心的竖直坐标
        // Integer division again: a width of 600 gives 600/6/2 = 50. Dot i is therefore centred at
        // 100*i + 50, and y is h/2 rounded down.
        float inw = w / segmentCount / 2;// 圆圈的中心点land位移量
        for (int i = 0; i < textLength; i++) {
            float x = w * i /segmentCount  + inw;
            canvas.drawCircle(x, y, dotRadius, dotPaint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);
        // Only the length is kept. invalidate() schedules onDraw so the dot count follows every
        // edit.
        textLength = text.toString().length();
        invalidate();
    }

}
