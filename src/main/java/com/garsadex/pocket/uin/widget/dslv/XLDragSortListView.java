package com.garsadex.pocket.uin.widget.dslv;

import android.content.Context;
import android.util.AttributeSet;

/**
 * DragSortListView that asks a CheckRemoveListener before an item is removed.
 */
public class XLDragSortListView extends DragSortListView {

    public interface CheckRemoveListener {
        /** false keeps the item at position (headers excluded). */
        boolean checkRemove(int position);

        /** Told of a removal the check kept back, with the position it kept. */
        default void onRemoveChecked(int removeIndex) {
        }
    }

    private CheckRemoveListener checkRemoveListener;

    public XLDragSortListView(Context context) {
        super(context);
    }

    public XLDragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XLDragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCheckRemoveListener(CheckRemoveListener listener) {
        this.checkRemoveListener = listener;
    }

    @Override
    protected boolean canRemove(int which) {
        if (checkRemoveListener == null || checkRemoveListener.checkRemove(which)) {
            return true;
        }
        checkRemoveListener.onRemoveChecked(which);
        return false;
    }
}
