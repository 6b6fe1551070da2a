/*
 * Shows the user's favorited notices in a pull-to-refresh list and lets them open a notice or
 * remove it from favorites. onCreate builds the manager, adapter and views. Each onResume and each
 * pull-down calls loadFavorites, whose loadCallback turns NotificationLine results into
 * NotifyTarget rows and replaces the adapter contents on the UI thread. Tapping a NOTIFY row opens
 * NotifyContentActivity with its id. A long press opens a one-option dialog that calls
 * archiveNotify, and operationCallback then removes the matching row. Both callbacks touch the
 * adapter's list and the empty view only inside runOnUiThread.
 */
package com.garsadex.pocket.notify.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.notify.model.NotificationLine;
import com.garsadex.pocket.notify.model.NotifyTarget;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.notify.reply.FavoriteManager;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;
import com.jalnenix.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告 -> 我的收藏
 */
public class MyFavoriteActivity extends BaseImageCacheActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Read once, when the class is loaded, from the favorite_page_count integer resource. It is
     * passed as the page size on every favorites query.
     */
    private static int pageCount = MoaApplication.getInstance2().getResources().getInteger(R.integer.favorite_page_count);

    private ListView listView;
    private FavoriteAdapter adapter;
    private FavoriteManager favoriteManager;
    private PullToRefreshListView refreshListView;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply no_data and pullrefresh_swipe_container, because initListView
        // looks both up by id.
        setContentView(R.layout.new_view_title_refresh_swipe_list);
        favoriteManager = new FavoriteManager();
        // The adapter is created before initUi so that initListView can attach it to the list. It
        // starts empty and is filled when onResume triggers the first load.
        adapter = new FavoriteAdapter(this);
        getItems();
        initUi();
        bindListeners();
    }

    public void getItems() {
    }

    public void initTitleBar() {
        TitleBar.create(this, this, this, this, R.string.my_favorite, this, ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER);
    }

    public void initUi() {
        initTitleBar();
        initListView();
    }

    private void initListView() {
        emptyView = findViewById(R.id.no_data);
        refreshListView = (PullListView) findViewById(R.id.pullrefresh_swipe_container);
        refreshListView.setPullRefreshEnabled(true);
        // Only pull-down refresh is enabled, so onPullUpToRefresh has no work to do.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);
        refreshListView.setOnRefreshListener(this);

        listView = refreshListView.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    public void loadFavorites() {
        // Every load asks for the first page with the fixed -1L argument and pageCount.
        // loadCallback replaces the whole list rather than appending to it.
        favoriteManager.queryFavorites(-1L, pageCount, loadCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume refreshes the list whenever the screen comes back, for example
        // after returning from a notice's detail page.
        loadFavorites();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns null for a position past the end, and the null check turns that case
        // into a no-op.
        NotifyTarget item = (NotifyTarget) adapter.getItem(position);
        if (item == null) {
            return;
        }
        long targetId = item.getId();
        // Only NOTIFY targets open anything; other types ignore the tap.
        switch (item.getType()) {
            case NOTIFY:
                openNotifyDetail(targetId);
                break;
            default:
                break;
        }
    }

    private void openNotifyDetail(long serverId) {
        Intent intent = new Intent(this, NotifyContentActivity.class);
        // The detail screen receives the target id under the "serverid" extra.
        intent.putExtra("serverid", serverId);
        startActivity(intent);
    }

    SendingListener loadCallback = new SendingListener() {
        @Override
        public <T> void deliver(final SendingInfo<T> info) {
            // Results that arrive after the activity starts finishing are dropped, so views being
            // torn down are never updated.
            if (isFinishing()) {
                return;
            }
            final List<NotifyTarget> items;
            List<T> dataList = info.dataList;
            // Each delivered element is cast to NotificationLine and converted, so a list holding
            // any other type would throw ClassCastException here. The unchecked double cast then
            // reuses the same list as a List<NotifyTarget> without copying it.
            List<Object> lineList = new ArrayList<Object>(dataList.size());
            for (T line : dataList) {
                lineList.add(NotifyTarget.fromNotificationLine((NotificationLine) line));
            }
            items = (List<NotifyTarget>) (List<?>) lineList;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems(items);
                    // A LOCALE delivery completes the pull-down only when there is no network.
                    // When the network is up, the indicator keeps running, and in that case only a
                    // NET delivery stops it and stamps the label with the current time.
                    if (info.channel == SendingChannel.LOCALE && !NetChangeReciver.isNetworkAvailable()) {
                        refreshListView.setLastUpdatedLabel(TimeUtils.formatTime(System.currentTimeMillis(), false));
                        refreshListView.onPullDownRefreshComplete();
                    } else if (info.channel == SendingChannel.NET) {
                        refreshListView.setLastUpdatedLabel(TimeUtils.formatTime(System.currentTimeMillis(), false));
                        refreshListView.onPullDownRefreshComplete();
                    }
                    // The empty view is shown exactly when the new list has no rows.
                    if (items == null || items.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    Callback operationCallback = new Callback() {
        @Override
        public <T> void deliver(final CallbackInfo<T> info) {
            // Failed operations are ignored, so the row stays in the list.
            if (info.error) {
                return;
            }
            final Notification notification = (Notification) info.data;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The row is matched by the returned notification's server id against
                    // NotifyTarget ids, and the empty view is then updated from the adapter's
                    // remaining count.
                    adapter.removeItemById(notification.getServerId());
                    if (adapter.getCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }

                }
            });
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadFavorites();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The range is checked before getItem because getItem does not guard negative positions.
        if (position < 0 || position >= adapter.getCount()) {
            return false;
        }
        final NotifyTarget target = (NotifyTarget) adapter.getItem(position);
        if (target == null) {
            return false;
        }
        // The dialog offers a single cancel-favorite option, so index 0 is the only action.
        MoaSelectDialog dialog = new MoaSelectDialog(this, R.string.tip, new String[] { getString(R.string.cancel_favorite) },
                new MoaSelectDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int which, String item) {
                        switch (which) {
                            case 0:
                                favoriteManager.archiveNotify(target.getId(), false, operationCallback);
                                break;
                            default:
                                break;
                        }
                    }
                });
        dialog.setCanceledOnTouchOutside(true);
        dialog.showDialog();
        // Returning true marks the long press as consumed, so no item click follows it.
        return true;
    }

    /**
     * Holds its own list of NotifyTarget rows, and every change to it calls notifyDataSetChanged
     * so the list view redraws.
     */
    public class FavoriteAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<NotifyTarget> items;

        public FavoriteAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            items = new ArrayList<NotifyTarget>();
        }

        /**
         * Only the first row with a matching id is removed. The loop breaks right after the
         * removal, so it does not keep iterating the list it has just changed.
         */
        public void removeItemById(long itemId) {
            for (NotifyTarget e : items) {
                if (e.getId() == itemId) {
                    items.remove(e);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        public void addItems(List<NotifyTarget> e) {
            items.addAll(e);
            notifyDataSetChanged();
        }

        /**
         * The list is cleared and the new rows are copied in, so the adapter never holds the
         * caller's list. For example, setItems with 3 rows after 5 leaves getCount at 3.
         */
        public void setItems(List<NotifyTarget> e) {
            items.clear();
            addItems(e);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items != null && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Returns -1 for a position past the end instead of throwing.
            return items != null && position < items.size() ? items.get(position).getId() : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Standard view-holder reuse: a new row is inflated and its child views are cached in
            // a ViewHolder stored as the tag, while a recycled row reads that holder back.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_myfavorite_list_swipeview_main, parent, false);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.txt_event_content);
                viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.img_type_icon);
                viewHolder.typeText = (TextView) convertView.findViewById(R.id.txt_event_type);
                viewHolder.divider = (ImageView) convertView.findViewById(R.id.img_line);
                viewHolder.sectionContainer = (FrameLayout) convertView.findViewById(R.id.sections);
                viewHolder.sectionText = (TextView) convertView.findViewById(R.id.txt_sections);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            NotifyTarget target = (NotifyTarget) getItem(position);
            // The section header is hidden on every bind, and only the NOTIFY type sets the icon.
            // Each row then shows the target's name as its content.
            viewHolder.sectionContainer.setVisibility(View.GONE);
            switch (target.getType()) {
                case NOTIFY:
                    viewHolder.typeIcon.setImageResource(R.drawable.v2__apps_ic__notify);
                    break;
                default:
                    break;
            }
            viewHolder.contentText.setText(target.getName());
            return convertView;
        }

        private class ViewHolder {
            FrameLayout sectionContainer;
            TextView sectionText;
            TextView contentText;
            TextView typeText;
            ImageView typeIcon;
            ImageView divider;
        }
    }
}
