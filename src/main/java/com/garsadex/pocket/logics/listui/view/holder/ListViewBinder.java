package com.garsadex.pocket.logics.listui.view.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.uin.common.FloatingFreeListView;
import com.garsadex.pocket.uin.common.FloatingFreePullListView;
import com.garsadex.procuratorate.R;

import java.util.Map;

/**
 * Finds the views of a pull-to-refresh list screen under a root view, for the list controllers: the pull
 * list and its inner list, the empty hint, the retry hint and the loading indicator. The ids come from a
 * map of view kind (VIEW_*) to id; a null map or a missing kind uses the standard id. The context is not
 * needed to find the views.
 */
public class ListViewBinder {

    public static final int VIEW_LIST = 1;
    public static final int VIEW_EMPTY = 2;
    public static final int VIEW_RETRY = 3;
    public static final int VIEW_LOADING = 4;

    public FloatingFreePullListView pullListView;
    /** The same pull list, as the controllers name it. */
    public FloatingFreePullListView refreshView;
    public FloatingFreeListView listView;
    public TextView emptyView;
    public TextView retryView;
    /** Null when the layout has no loading indicator. */
    public View loadingView;
    /** The hint laid over the list (the empty hint), padded to start below the list header. */
    public View overlayView;
    /** A bar below the list; none in the standard layouts, so null. */
    public View bottomView;

    /** The screen or dialog the list belongs to. */
    public final LogicListener owner;

    private final View root;
    private final Map<Integer, Integer> viewIds;

    public ListViewBinder(Context context, LogicListener owner, View root, Map<Integer, Integer> viewIds) {
        this.owner = owner;
        this.root = root;
        this.viewIds = viewIds;
    }

    public ListViewBinder init() {
        pullListView = (FloatingFreePullListView) root.findViewById(idOf(VIEW_LIST, R.id.list_view));
        refreshView = pullListView;
        listView = pullListView.getRefreshableView();
        emptyView = (TextView) root.findViewById(idOf(VIEW_EMPTY, R.id.tv_empty_view_for_list));
        retryView = (TextView) root.findViewById(idOf(VIEW_RETRY, R.id.tv_touch_to_retry_for_list));
        loadingView = root.findViewById(idOf(VIEW_LOADING, R.id.progressBar));
        overlayView = emptyView;
        return this;
    }

    private int idOf(int kind, int standardId) {
        Integer id = viewIds != null ? viewIds.get(kind) : null;
        return id != null ? id : standardId;
    }
}
