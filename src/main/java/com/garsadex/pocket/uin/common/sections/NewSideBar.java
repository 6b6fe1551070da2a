/*
 * Splits its padded height into equal slots, one per entry, with an optional head entry before the
 * indexer's sections, and draws each label centred in its slot. Touches map a y coordinate to a
 * slot the same way, so drawing and hit-testing agree; the touched entry is drawn bold until the
 * finger lifts. Scrolling needs both setListView and setSectionIndexer, except for the head entry,
 * which needs only the list.
 */
package com.garsadex.pocket.uin.common.sections;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Vertical index bar beside a sectioned list: draws the section labels of the SectionIndexer top
 * to bottom, and touching or dragging over a label scrolls the list to the first row of that
 * section. With setHead(true) a "#" entry on top scrolls to the list's very top (its headers).
 */
public class NewSideBar extends View {

    private static final String HEAD_LABEL = "#";

    private SectionIndexer sectionIndexer;
    private ListView listView;
    private boolean head;
    /**
     * Never null: setSectionIndexer swaps a missing indexer or section array for an empty one, so
     * entryCount and labelAt need no null checks.
     */
    private Object[] sections = new Object[0];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no entry is touched; otherwise the entry index, head included.
     */
    private int touchedIndex = -1;

    public NewSideBar(Context context) {
        super(context);
        init();
    }

    public NewSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    /** Whether a "#" entry leading to the list top is drawn first. */
    public void setHead(boolean head) {
        this.head = head;
        invalidate();
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setSectionIndexer(SectionIndexer indexer) {
        this.sectionIndexer = indexer;
        Object[] s = indexer != null ? indexer.getSections() : null;
        this.sections = s != null ? s : new Object[0];
        invalidate();
    }

    private int entryCount() {
        return sections.length + (head ? 1 : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = entryCount();
        if (count == 0) {
            return;
        }
        // Example: 270 px of height inside the padding and 27 entries give 10 px slots.
        float slot = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / count;
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the text box in the slot: ascent is negative, so subtracting it turns the box
        // top into the baseline offset drawText expects.
        float textOffset = (slot - (fm.descent - fm.ascent)) / 2 - fm.ascent;
        for (int i = 0; i < count; i++) {
            String label = labelAt(i);
            paint.setFakeBoldText(i == touchedIndex);
            canvas.drawText(label, x, getPaddingTop() + slot * i + textOffset, paint);
        }
    }

    private String labelAt(int entry) {
        if (head) {
            if (entry == 0) {
                return HEAD_LABEL;
            }
            // With a head, entry 1 is section 0, so the index is shifted down by one.
            entry--;
        }
        return String.valueOf(sections[entry]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = entryCount();
        if (count == 0) {
            // With no entries the touch is left to View's default handling.
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float slot = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / count;
                int entry = (int) ((event.getY() - getPaddingTop()) / slot);
                // Clamped so touches in the padding or dragged past either end select the first or
                // last entry; e.g. y = 95 with no top padding and 10 px slots gives entry 9.
                entry = Math.max(0, Math.min(count - 1, entry));
                // Only a change of entry scrolls, so a drag within one slot does not call
                // setSelection on every move.
                if (entry != touchedIndex) {
                    touchedIndex = entry;
                    scrollToEntry(entry);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollToEntry(int entry) {
        if (listView == null) {
            return;
        }
        if (head) {
            if (entry == 0) {
                listView.setSelection(0);
                return;
            }
            entry--;
        }
        if (sectionIndexer == null) {
            return;
        }
        int position = sectionIndexer.getPositionForSection(entry);
        if (position >= 0) {
            // Section positions are taken as adapter rows; adding the header count turns them into
            // ListView positions. A negative position is skipped.
            listView.setSelection(position + listView.getHeaderViewsCount());
        }
    }
}
