/*
 * A FrameLayout that draws a gray rectangle inset one pixel from its edges, with a title text at
 * its top left, starting at the left padding.
 */
package com.socket.scsfamily.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 带标题的边框布局
 */
public class TitleBorderLayout extends FrameLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mTitle = "";

    public TitleBorderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, so without this the border and title would never be
        // drawn.
        setWillNotDraw(false);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setTitle(String title) {
        mTitle = title == null ? "" : title;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        // The baseline sits one text size below the top, so the title's letters start just inside
        // the border.
        canvas.drawText(mTitle, getPaddingLeft(), mPaint.getTextSize(), mPaint);
    }
}
