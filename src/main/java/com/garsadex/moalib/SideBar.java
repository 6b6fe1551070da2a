package com.garsadex.moalib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 字母索引条: the letters stand down the right side of a list; touching or sliding over a letter
 * moves the list to the first row of that section. The list's adapter is the SectionIndexer, and
 * a section is the letter itself (getPositionForSection('A')). With setHead(true) the bar starts
 * with an extra entry that goes back to the top of the list, where its header views are.
 */
public class SideBar extends View {
    private static final char HEAD_CHAR = '\u2191';
    private static final char[] DEFAULT_CHARS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
            'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#'};

    private char[] indexChars = DEFAULT_CHARS;
    private boolean head;
    private ListView listView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int touchedIndex = -1;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /** The letters to show, in order; null or empty keeps A to Z and '#'. */
    public void setIndexChar(char[] chars) {
        indexChars = (chars == null || chars.length == 0) ? DEFAULT_CHARS : chars;
        invalidate();
    }

    /** Whether the bar starts with the entry that goes back to the list's header. */
    public void setHead(boolean head) {
        if (this.head != head) {
            this.head = head;
            invalidate();
        }
    }

    /** Redraws the bar after its letters or head changed. */
    public void refresh() {
        touchedIndex = -1;
        invalidate();
    }

    private int getEntryCount() {
        return indexChars.length + (head ? 1 : 0);
    }

    private char getEntry(int index) {
        if (head) {
            return index == 0 ? HEAD_CHAR : indexChars[index - 1];
        }
        return indexChars[index];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getEntryCount();
        if (count == 0) {
            return;
        }
        float entryHeight = (float) getHeight() / count;
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baselineOffset = (entryHeight - fm.ascent - fm.descent) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == touchedIndex ? Color.parseColor("#3C8DE6") : Color.parseColor("#666666"));
            canvas.drawText(String.valueOf(getEntry(i)), x, i * entryHeight + baselineOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getEntryCount();
        if (count == 0 || getHeight() == 0) {
            return false;
        }
        int index = (int) (event.getY() / getHeight() * count);
        index = Math.max(0, Math.min(index, count - 1));

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            setBackgroundColor(Color.parseColor("#22000000"));
            if (index != touchedIndex) {
                touchedIndex = index;
                moveListTo(index);
                invalidate();
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            setBackgroundColor(Color.TRANSPARENT);
            touchedIndex = -1;
            invalidate();
            return true;
        default:
            return true;
        }
    }

    private void moveListTo(int index) {
        if (listView == null) {
            return;
        }
        if (head && index == 0) {
            listView.setSelection(0);
            return;
        }
        SectionIndexer indexer = getSectionIndexer();
        if (indexer == null) {
            return;
        }
        int position = indexer.getPositionForSection(getEntry(index));
        if (position >= 0) {
            // The indexer counts adapter rows; the list's header views come before them.
            listView.setSelection(position + listView.getHeaderViewsCount());
        }
    }

    private SectionIndexer getSectionIndexer() {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }
}
