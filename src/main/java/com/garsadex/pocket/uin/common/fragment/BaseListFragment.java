package com.garsadex.pocket.uin.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.uin.widget.PickerViewHolder;
import com.garsadex.procuratorate.R;

/**
 * List fragment over a floating pull list with an empty hint and a tap-to-retry hint.
 * <p>
 * The layout is getLayoutResId, or when that is 0 the default floating list layout; either must
 * hold a FloatingFreePullListView with id list_view, which listHolder (a FloatingListHolder) wraps.
 * Optional views: tv_empty_view_for_list (empty hint, text from getEmptyText) and
 * tv_touch_to_retry_for_list (retry hint; a tap calls onReload). initViews runs once the view is
 * created.
 */
public abstract class BaseListFragment extends Fragment {

    protected PickerViewHolder listHolder;
    protected View rootView;
    private ListAdapter adapter;
    private TextView emptyView;
    private TextView retryView;

    /** Layout of the fragment; 0 for the default floating list layout. */
    protected int getLayoutResId() {
        return 0;
    }

    /** Text of the empty hint; null keeps the layout's text. */
    protected String getEmptyText() {
        return null;
    }

    /** Tag of the log lines written with log. */
    public String getLogTag() {
        return getClass().getSimpleName();
    }

    protected void log(String message) {
        AppLogger.info(getLogTag(), message);
    }

    /** Called once the views exist; listHolder is set. */
    protected void initViews() {
    }

    /** Called when the retry hint is tapped (the hint is hidden first). */
    protected void onReload() {
        showErrorTip(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = getLayoutResId();
        if (layout == 0) {
            layout = R.layout.view_floating_free_pull_listview_with_empty_hint_and_loading;
        }
        rootView = inflater.inflate(layout, container, false);
        listHolder = new FloatingListHolder(rootView);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty_view_for_list);
        retryView = (TextView) rootView.findViewById(R.id.tv_touch_to_retry_for_list);
        if (retryView != null) {
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReload();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /** Puts the adapter on the list. */
    protected void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (listHolder != null) {
            listHolder.bindAdapter(adapter);
        }
    }

    protected ListAdapter getAdapter() {
        return adapter;
    }

    /** Redraws the list rows. */
    public void notifyDataChanged() {
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    /** Shows or hides the empty hint (the retry hint is hidden while it shows). */
    protected void showEmptyView(boolean show) {
        if (emptyView == null) {
            return;
        }
        if (show) {
            String text = getEmptyText();
            if (!TextUtils.isEmpty(text)) {
                emptyView.setText(text);
            }
            if (retryView != null) {
                retryView.setVisibility(View.GONE);
            }
        }
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the tap-to-retry hint (the empty hint is hidden while it shows). */
    protected void showErrorTip(boolean show) {
        if (retryView == null) {
            return;
        }
        if (show && emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        retryView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
