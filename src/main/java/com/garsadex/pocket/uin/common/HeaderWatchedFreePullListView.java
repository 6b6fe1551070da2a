/*
 * Pull-to-refresh wrapper whose inner list is a HeaderWatchedFreeListView inflated from a layout,
 * with its own rule for when the list counts as scrolled to the top.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;

import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.procuratorate.R;

public class HeaderWatchedFreePullListView extends PullListView {
    private HeaderWatchedFreeListView freeListView;

    public HeaderWatchedFreePullListView(Context context) {
        super(context);
    }

    public HeaderWatchedFreePullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderWatchedFreePullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected CusListView createRefreshableView(Context context, AttributeSet attrs) {
        HeaderWatchedFreeListView result = (HeaderWatchedFreeListView)
                    LayoutInflater.from(context).inflate(R.layout.common_headerwatched_free_listview, null);
        // Kept in a typed field so isFirstItemVisible can read the fake header count.
        freeListView = result;
        mListView = result;
        // On this list, setOnScrollListener only stores the wrapper as the extra listener.
        result.setOnScrollListener(this);
        return result;
    }

    /**
     * <p>
     *     重写滚动到顶的判断
     * </p>
     */
    @Override
    protected boolean isFirstItemVisible() {
        // Top is reported when there is no adapter, or when the adapter is empty and there are no
        // fake headers. Otherwise it is reported only when position 0 is first visible and its
        // child's top is not above the list edge, so a first child at top -12 gives false.
        Adapter adapter = mListView.getAdapter();
        if (adapter == null) {
            return true;
        }
        if(adapter.isEmpty() && freeListView.getHeaderViewsCountFake() <= 0) {
            return true;
        } else if (mListView.getFirstVisiblePosition() == 0) {
            final View firstVisibleChild = mListView.getChildCount() > 0 ? mListView.getChildAt(0) : null;
            return firstVisibleChild == null ? 0 >= 0 : firstVisibleChild.getTop() >= 0;
        } else {
            return false;
        }
    }


}
