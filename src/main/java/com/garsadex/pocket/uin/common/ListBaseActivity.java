/*
 * A template activity for pull-list screens. onCreate sets a fixed layout, then runs handleIntent,
 * initTitleBar and initViews in that order. So a handleIntent override runs before any view field
 * is assigned. Pull-up loading is off and scroll-to-bottom loading is on. Subclasses supply rows
 * through setAdapter with a BaseItemAdapter and end a load with completeRefresh.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.List;

/**
 * Base for pull-to-refresh list screens: subclasses override handleIntent, onPullDownRefresh, onLoadMore
 * and the click hooks.
 */
public class ListBaseActivity extends BaseImageCacheActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    protected TitleBar titleBar;
    private PullListView listView;
    private ListView refreshableList;
    private TextView emptyText;
    private TextView nullFreshText;
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, which finds its views in this layout.
        setContentView(R.layout.new_activity_list_base);
        handleIntent(getIntent());
        initTitleBar();
        initViews();
        // Pull-down calls onPullDownRefresh to reload; pull-up and scroll-to-bottom call onLoadMore.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                onPullDownRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                onLoadMore();
            }
        });
        listView.setScrollLoadEnabled(true);
        listView.setPullLoadEnabled(false);
    }

    public void setScrollLoadEnabled(boolean isEnable) {
        this.listView.setScrollLoadEnabled(isEnable);
    }

    public void onLoadMore() {

    }

    public void onPullDownRefresh() {

    }

    /**
     * Posts to the UI thread, so a loader may call it from a background callback. It ends both the
     * pull-up and the pull-down indicators.
     */
    public void completeRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.onPullUpRefreshComplete();
                listView.onPullDownRefreshComplete();
            }
        });
    }

    /**
     * The value is used directly as a packed color, so resolve a color resource before passing it.
     */
    public void setListBackgroundColor(int resID) {
        this.refreshableList.setBackgroundColor(resID);
    }

    /**
     * Runs before the title bar and views exist, so overrides should only read the intent here.
     */
    public void handleIntent(Intent mIntent) {

    }

    public void setAdapter(BaseItemAdapter adapter) {
        this.refreshableList.setAdapter(adapter);
    }

    public void setEmptyTextVisibility(int visibility) {
        this.emptyText.setVisibility(visibility);
    }

    public void setEmptyText(String text) {
        this.emptyText.setText(text);
    }

    public void setEmptyTextRes(int resID) {
        this.setEmptyText(getString(resID));
    }

    public void setNullFreshVisibility(int visibility) {
        this.nullFreshText.setVisibility(visibility);
    }

    /**
     * Only attaches the listener to the null-refresh text; it displays nothing itself.
     */
    public void showConfirmDialog(View.OnClickListener listener) {
        nullFreshText.setOnClickListener(listener);
    }

    /**
     * This activity fills every host and listener role of its own title bar.
     */
    public void initTitleBar() {
        titleBar = TitleBar.create(this, this, this, this, R.string.null_str, this);
    }

    /**
     * Item clicks go to this activity's onItemClick. Positions there count any header views of the
     * list.
     */
    private void initViews() {
        emptyText = (TextView) findViewById(R.id.txt_no_data);
        nullFreshText = (TextView) findViewById(R.id.txt_null_fresh);
        listView = (PullListView) findViewById(R.id.pull);
        refreshableList = listView.getRefreshableView();
        refreshableList.setOnItemClickListener(this);
        container = (FrameLayout) findViewById(R.id.frame_container);
    }

    /**
     * As with setListBackgroundColor, the argument must be a color value, not a resource id.
     */
    protected void setContainerBackgroundColor(int resID) {
        this.container.setBackgroundColor(resID);
    }

    protected void setPullListBackgroundColor(int resID) {
        this.listView.setBackgroundColor(resID);
    }

    /**
     * An inner, non-static adapter, so each instance is tied to an activity instance. getView
     * checks the position first and passes only valid rows to createItemView.
     */
    public abstract class BaseItemAdapter<T> extends BaseAdapter {

        private LayoutInflater inflater;
        protected Context context;
        protected List<T> items;

        protected BaseItemAdapter(Context context, List<T> items) {
            super();
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // For a position outside items, convertView is returned unchanged. That may be null
            // when no view was recycled.
            if (CollectionUtils.isValidIndex(items, position)) {
                return createItemView(position, items.get(position), convertView, parent, inflater);
            } else {
                return convertView;
            }
        }

        public abstract View createItemView(int position, T t, View convertView, ViewGroup parent, LayoutInflater inflater);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Ignored until initViews has set listView. The same guard applies to setFooterColor.
     */
    public void setHeaderColor(int resID) {
        if (this.listView != null) {
            this.listView.setHeaderColor(resID);
        }
    }

    public void setFooterColor(int resID) {
        if (this.listView != null) {
            this.listView.setFooterColor(resID);
        }
    }
}
