package com.socket.scsfamily.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.socket.scsfamily.linksetting.AdapterPYinItem;

/**
 * A-Z index beside a pinyin-sorted list (rows are AdapterPYinItem). Touching a letter shows it in
 * the text view, which stays visible while the finger is down and is hidden on release, and
 * scrolls the list to the first row whose pinyin starts with that letter ('#': any other start).
 * A letter that no row starts with leaves the list where it is.
 */
public class SideBar extends View {

    static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMaxTextSize;
    private ListView mListView;
    private TextView mTextView;
    /** Index into LETTERS under the finger, -1 when not touched. */
    private int mTouched = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    /** The view that shows the touched letter; hidden until a letter is touched. */
    public void setTextView(TextView textView) {
        mTextView = textView;
        if (textView != null) {
            textView.setVisibility(GONE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTouched >= 0) {
            canvas.drawColor(0x22000000);
        }
        float cell = (float) getHeight() / LETTERS.length;
        mPaint.setTextSize(Math.min(mMaxTextSize, cell * 0.8f));
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mTouched ? Color.BLUE : Color.DKGRAY);
            mPaint.setFakeBoldText(i == mTouched);
            float y = cell * i + (cell - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(String.valueOf(LETTERS[i]), x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = getHeight() > 0 ? (int) (event.getY() * LETTERS.length / getHeight()) : 0;
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                if (index != mTouched) {
                    mTouched = index;
                    showLetter(LETTERS[index]);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                mTouched = -1;
                if (mTextView != null) {
                    mTextView.setVisibility(GONE);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void showLetter(char letter) {
        if (mTextView != null) {
            mTextView.setText(String.valueOf(letter));
            mTextView.setVisibility(VISIBLE);
        }
        int position = firstPositionOf(letter);
        if (position >= 0) {
            mListView.setSelection(position);
        }
    }

    /** List position of the first row whose initial is {@code letter}, or -1. */
    int firstPositionOf(char letter) {
        ListAdapter adapter = mListView == null ? null : mListView.getAdapter();
        if (adapter == null) {
            return -1;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof AdapterPYinItem && ((AdapterPYinItem) item).getInitial() == letter) {
                return i;
            }
        }
        return -1;
    }
}
