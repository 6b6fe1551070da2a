/*
 * A generic list screen helper built over an activity's existing layout. The constructor creates
 * the adapter, the title bar and the pull list at once. The inner adapter reads rows from items
 * and gets each row's view from getItemView. Subclasses override getItemView, the click hooks,
 * onRefresh and onLoadMore. setItems swaps the data, notifyDataChanged shows it, and
 * completeRefresh ends both pull indicators. Tapping the title bar's left item finishes the
 * activity.
 */
package com.garsadex.pocket.uin.common;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class ListBaseController<T> implements View.OnClickListener, ViewProvider, WindowHost {

    /**
     * The adapter reads this field on every call. Replacing or changing it shows on screen only
     * after notifyDataChanged. It starts as an empty list.
     */
    private List<T> items;
    private Activity activity;
    private ControllerItemAdapter adapter;

    private TitleBar titleBar;
    private FloatingFreePullListView listView;
    private TextView emptyText;
    private TextView nullFreshText;

    /**
     * The activity's layout must already be set, because views are looked up during construction.
     */
    public ListBaseController(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<T>();
        initViews();
    }

    public TextView getNullFreshText() {
        return nullFreshText;
    }

    public void initViews() {
        adapter = new ControllerItemAdapter();
        titleBar = TitleBar.create(activity, this, activity instanceof TitleBar.StatusBarHost ? (TitleBar.StatusBarHost) activity : null,
              this, R.string.null_str, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
              ImageButton.class, R.drawable.im_person_chat);
        listView = (FloatingFreePullListView) activity.findViewById(R.id.pull);
        ListView refreshablelistView = listView.getRefreshableView();
        refreshablelistView.setAdapter(adapter);
        refreshablelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with one header view, list position 3 maps to items index 2. Tapping
                // the header gives -1 and fails the index check. The raw position, not pos, is
                // passed on.
                int pos = position - ((ListView) parent).getHeaderViewsCount();
                if (CollectionUtils.isValidIndex(items, pos)) {
                    onListItemClick(parent, view, position, id, items.get(pos));
                }
            }
        });
        refreshablelistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Like the click handler, long presses on headers or footers fail the index check
                // and are not handled.
                int pos = position - ((ListView) parent).getHeaderViewsCount();
                if (!CollectionUtils.isValidIndex(items, pos)) {
                    return false;
                }
                // Returns the subclass's answer. Returning true consumes the long press, so no
                // ordinary click follows.
                return onListItemLongClick(parent, view, position, id, items.get(pos));
            }
        });
        refreshablelistView.setBackgroundColor(Color.parseColor("#efeff4"));
        emptyText = (TextView) activity.findViewById(R.id.txt_no_data);
        nullFreshText = (TextView) activity.findViewById(R.id.txt_null_fresh);

        // Pull-down calls onRefresh and pull-up calls onLoadMore.
        listView.setPullLoadEnabled(true);
        listView.setPullRefreshEnabled(true);
        listView.setBackgroundColor(Color.parseColor("#efeff4"));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                onRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                onLoadMore();
            }
        });
    }

    public void onListItemClick(AdapterView<?> parent, View view, int position, long id, T t) {

    }

    /**
     * Returns false by default, so long presses are not consumed.
     */
    public boolean onListItemLongClick(AdapterView<?> parent, View view, int position, long id, T t) {
        return false;
    }

    public void completeRefresh() {
        listView.onPullDownRefreshComplete();
        listView.onPullUpRefreshComplete();
    }

    public void setPullLoadEnabled(boolean on) {
        listView.setPullLoadEnabled(on);
    }

    /**
     * Stores the caller's list without copying it. Later changes to that list show after
     * notifyDataChanged.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Other ids are ignored. An override should call super to keep the back and right-item
     * handling.
     */
    @Override
    public void onClick(View v) {
        // sub class override
        switch (v.getId()) {
            case R.id.view_title_left:
                activity.finish();
                break;
            case R.id.view_title_right:
                onTitleRightClick();
                break;
        }
    }

    public void onTitleRightClick() {
        // sub class override
    }

    public void setEmptyText(String text) {
        emptyText.setText(text);
    }

    public void setEmptyTextVisibility(int visibility) {
        emptyText.setVisibility(visibility);
    }

    public void setTitle(String title) {
        titleBar.setCenterTextValue(title);
    }

    public void setTitleRes(int resID) {
        this.setTitle(activity.getString(resID));
    }

    /**
     * getView indexes items without a bounds check and takes its view from getItemView. The
     * default getItemView returns null, so subclasses must override it before any rows exist.
     */
    private class ControllerItemAdapter extends BaseAdapter {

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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent, items.get(position));
        }

    }

    public View getItemView(int position, View convertView, ViewGroup parent, T t) {
        return null;
    }

    public void onRefresh() {
        // sub class override
    }

    public void onLoadMore() {
        // sub class override
    }

    /**
     * Delegates to the adapter, which calls items.get with no bounds check.
     */
    public Object getAdapterItem(int position) {
        return this.adapter != null ? adapter.getItem(position) : null;
    }

    /**
     * Both provider interfaces are served by delegating to the activity.
     */
    @Override
    public View getView2(int resId) {
        return activity.findViewById(resId);
    }

    @Override
    public Window getWindow2() {
        return activity.getWindow();
    }

    @Override
    public WindowManager getWindowManager2() {
        return activity.getWindowManager();
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }
}
