/*
 * Base screen for overtime attendance detail lists. Subclasses supply the title, the refresh and
 * load-more queries, the row layout and the way each row is filled, while this class owns the
 * pull-to-refresh list, paging and navigation. onCreate runs in a fixed order: the image loader
 * and intent extras are set up before the views, because the title uses wrkNum and rows use
 * imageLoader, and the first page is then fetched through loadMoreData. Both loads send the server
 * id, date, group ids and deleted flag to loadExtraStatDetails and handle the reply on the UI
 * thread, where refresh replaces the adapter rows and load-more appends them. A tap on a row
 * reaches onItemAction, which opens the reason screen, and a tap on an avatar opens the person's
 * details.
 */
package com.garsadex.pocket.workattendance.activity.overtime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.notify.activity.ItemActionListener;
import com.garsadex.pocket.notify.activity.NoLineClickSpan;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceReasonActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceRecordActivity;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.net.GetExtraStatDetailRsp;
import com.garsadex.pocket.workattendance.pojo.WaPosition;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.ExtraStatQuery;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public abstract class WorkAttendanceOverTimeBaseActivity extends BaseFragmentActivity implements View.OnClickListener, ItemActionListener {

    public abstract int getTitleStringId();

    public abstract ExtraStatQuery getLoadMoreParams();

    public abstract ExtraStatQuery getRefreshParams();

    public abstract int getItemLayoutId();

    /**
     * Called only when a row view is first inflated. It must fill avatarView, nameView and
     * infoView, because bindContactView and getView use them without null checks.
     */
    public abstract void initItemView(ViewHolder holder, View view);

    /**
     * Called for every row after the contact views are bound, so it can override what
     * bindContactView wrote.
     */
    public abstract void bindItem(ViewHolder holder, GetExtraStatDetailRsp obj);

    private TitleBar titleBar;
    private PullListView pullListView;
    private CusListView listView;
    private View titleContainer;
    private TextView tryLoadView;

    /**
     * Count from wrk_num, passed as the format argument of the subclass title string.
     */
    private int wrkNum;
    private long serverId;
    private long date;
    private String originalAddress;
    /**
     * Read from is_extra and used only as an extra for the reason screen.
     */
    private boolean isExtra;

    protected ImageWorker imageLoader;
    protected OvertimeAdapter adapter;

    /**
     * Set when a refresh is sent and cleared only inside the UI-thread reply handler, so
     * pull-downs during a pending refresh are ignored.
     */
    private boolean isRefreshing = false;
    /**
     * Same guard for load-more, cleared after both success and error.
     */
    private boolean isLoadingMore = false;

    /**
     * Group ids sent with every query; it holds one id when the gid extra is positive and stays
     * empty otherwise.
     */
    private List<Long> gidList = new ArrayList<Long>();

    /**
     * Read from the deleted-record extra; it is sent to every loadExtraStatDetails call and to the
     * reason screen.
     */
    protected boolean isWorkExtra = false;

    // 传给详情页面的参数
    private ArrayList<WaPosition> moreAddressList = new ArrayList<WaPosition>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_attendance_overtime_sign);

        // Created first because rows and onResume call imageLoader without a null check.
        initImageLoader();

        // Extras are read before initViews because the title is formatted with wrkNum.
        readExtras();

        initViews();
        initListeners();

        showLoading(R.string.load_now);
        loadMoreData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Image loading is unpaused each time the screen comes back to the foreground.
        imageLoader.setPaused(false);
    }

    protected void readExtras() {
        wrkNum = getIntent().getIntExtra("wrk_num", 0);
        serverId = getIntent().getLongExtra("serverid", -1);
        date = getIntent().getLongExtra("date", -1);
        originalAddress = getIntent().getStringExtra("original_address");
        isExtra = getIntent().getBooleanExtra("is_extra", false);
        moreAddressList = getIntent().getParcelableArrayListExtra("more_address_list");
        long gId = getIntent().getLongExtra("gid", -1);
        if (gId > 0) {
            gidList.add(gId);
        }
        isWorkExtra = getIntent().getBooleanExtra(WorkAttendanceRecordActivity.extraDeleted, false);
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        titleBar = TitleBar.create(this, this, this, this, R.string.manager, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        pullListView = (PullListView) findViewById(R.id.pull);
        listView = (CusListView) pullListView.getRefreshableView();

        titleContainer = findViewById(R.id.title_container);
        tryLoadView = (TextView) findViewById(R.id.try_load);

        // The title string takes the count as its format argument; for example, wrk_num 5 puts 5
        // into the subclass's title text.
        titleBar.setCenterTextValue(getString(getTitleStringId(), wrkNum));

        adapter = new OvertimeAdapter(this);

        titleContainer.setBackgroundColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));

        listView.setAdapter(adapter);
    }

    private void initListeners() {
        // Pull-up loads the next page and pull-down refreshes. Scroll loading stays off, so paging
        // happens only on an explicit pull.
        pullListView.setPullLoadEnabled(true);
        pullListView.setPullRefreshEnabled(true);
        pullListView.setScrollLoadEnabled(false);
        pullListView.setLastUpdatedNow();
        tryLoadView.setOnClickListener(this);

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreData();
            }
        });
    }


    protected void initImageLoader() {
        imageLoader = new ImageWorker2(this).getImageFetcher();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.try_load:
                showLoading(R.string.load_now);
                // Retry after a failed first load; a successful reply hides this view and shows
                // the list again.
                loadMoreData();
                break;
            default:
                break;
        }
    }

    public void refreshData() {
        if (!isRefreshing) {
            isRefreshing = true;
            ExtraStatQuery request = getRefreshParams();
            AttendanceDataLoader.loadExtraStatDetails(serverId, date, gidList, request.signKey, request.notSignKey, isWorkExtra, new Callback() {

                @Override
                public <T> void deliver(final CallbackInfo<T> result) {
                    // Replies that arrive after the screen starts finishing are dropped, so
                    // isRefreshing stays set while the screen closes.
                    if (WorkAttendanceOverTimeBaseActivity.this == null || WorkAttendanceOverTimeBaseActivity.this.isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            pullListView.setLastUpdatedNow();
                            pullListView.setPullRefreshEnabled(true);
                            if (result.error) {
                                Toast.makeText(WorkAttendanceOverTimeBaseActivity.this, R.string.data_error, Toast.LENGTH_SHORT).show();
                            } else {
                                ArrayList<GetExtraStatDetailRsp> items = (ArrayList<GetExtraStatDetailRsp>) result.dataList;
                                // Replaces all rows; a null dataList leaves the adapter empty
                                // because setItems clears first.
                                adapter.setItems(items);
                                adapter.notifyDataSetChanged();
                            }
                            pullListView.onPullDownRefreshComplete();
                            isRefreshing = false;
                        }
                    });
                }

            });
        }
    }

    public void loadMoreData() {
        if (!isLoadingMore) {
            isLoadingMore = true;
            ExtraStatQuery request = getLoadMoreParams();
            AttendanceDataLoader.loadExtraStatDetails(serverId, date, gidList, request.signKey, request.notSignKey, isWorkExtra, new Callback() {

                @Override
                public <T> void deliver(final CallbackInfo<T> result) {
                    // Replies are ignored once the screen is finishing or destroyed.
                    if (isFinishing() || isActivityDestroyed()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            onRefresh();

                            pullListView.onPullUpRefreshComplete();

                            if (result.error) {
                                // The retry view replaces the list only when no rows are shown;
                                // with rows already on screen the error is only toasted.
                                if (adapter.getCount() == 0) {
                                    tryLoadView.setVisibility(View.VISIBLE);
                                    tryLoadView.setText(R.string.touch_the_screen_to_retry);
                                    tryLoadView.setEnabled(true);
                                    pullListView.setVisibility(View.GONE);
                                }
                                Toast.makeText(WorkAttendanceOverTimeBaseActivity.this, R.string.data_error, Toast.LENGTH_SHORT).show();
                            } else {
                                ArrayList<GetExtraStatDetailRsp> items = (ArrayList<GetExtraStatDetailRsp>) result.dataList;
                                // A successful reply undoes any retry state left by an earlier
                                // failure.
                                tryLoadView.setEnabled(false);
                                pullListView.setVisibility(View.VISIBLE);
                                tryLoadView.setVisibility(View.GONE);
                                adapter.addItems(items);
                                adapter.notifyDataSetChanged();
                                // The page threshold here is 30. For example, a reply of 12 rows
                                // turns pull-up and scroll loading off, and nothing in this class
                                // turns them back on.
                                if (items.size() < 30) {
                                    pullListView.setPullLoadEnabled(false);
                                    pullListView.setScrollLoadEnabled(false);
                                }
                            }
                            isLoadingMore = false;
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onItemAction(View v, String action, Object data) {
        Object temp = v.getTag();
        // The call needs both a GetExtraStatDetailRsp and an Integer tag on the tapped view; any
        // other call returns without action.
        if (data == null || !(data instanceof GetExtraStatDetailRsp) || temp == null || !(temp instanceof Integer)) {
            return;
        }
        GetExtraStatDetailRsp overtime = (GetExtraStatDetailRsp) data;
        // Writes the server id into the passed object's updateTime before the object is sent whole
        // as wrk_extra_data.
        overtime.updateTime = serverId;

        Intent intent = new Intent(this, WorkAttendanceReasonActivity.class);
        intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, isWorkExtra);
        intent.putExtra("serverid", serverId);
        intent.putExtra("pid", overtime.statId);
        // Tag 0 selects minValue and endTime. Any other tag selects maxValue and extraTime, and
        // the tag itself is sent as worktype.
        if ((Integer) temp == 0) {
            intent.putExtra("bound_type", overtime.minValue);
        } else {
            intent.putExtra("bound_type", overtime.maxValue);
        }
        intent.putExtra("date", ((Integer) temp == 0) ? overtime.endTime : overtime.extraTime);
        intent.putExtra("contact", overtime.contact);
        intent.putExtra("original_address", originalAddress);
        intent.putExtra("wrk_extra", true);
        intent.putExtra("worktype", (Integer) temp);
        intent.putExtra("is_extra", isExtra);
        // 设置一个wa_extra_stat_get_detail 所有数据
        intent.putExtra("wrk_extra_data", overtime);
        intent.putParcelableArrayListExtra("more_address_list", moreAddressList);
        startActivity(intent);
    }

    public SpannableString createLinkSpan(final String des, final GetExtraStatDetailRsp bean) {
        SpannableString s = new SpannableString(des);
        int linkstart = 0;
        // The span covers the whole text, from 0 to its length, so an empty string yields an empty
        // span.
        int linkend = des.length();
        // The row bean and the link color are handed to NoLineClickSpan together.
        s.setSpan(new NoLineClickSpan(this, des, bean, this.getResources().getColor(R.color.public_link_text_color)),
                linkstart, linkend, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return s;
    }

    public SpannableString createColorSpan(final String des, int color) {
        SpannableString s = new SpannableString(des);

        int linkstart = 0;
        int linkend = des.length();
        // Same whole-text span as createLinkSpan but with no bean; the caller picks the color
        // resource.
        s.setSpan(new NoLineClickSpan(this, des, null, this.getResources().getColor(color)),
                linkstart, linkend, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return s;
    }

    public void bindContactView(ViewHolder holder, Contact contact) {
        // Returns without action for a null holder; with a holder, every view it uses must already
        // be set by initItemView.
        if (holder == null) {
            return;
        }
        if (contact != null) {
            PictureInfo info = PictureInfo.newContactSmall(contact.getThumbLabel());
            imageLoader.displayImage(info, contact.name, holder.avatarView);
            // getView replaces this server-id tag with the Contact object, which is what the
            // avatar click listener reads.
            holder.avatarView.setTag(contact.getServerId());
            holder.nameView.setText(contact.name);

            holder.infoView.setText(AttendanceUtils.getDeptPost(contact));
        } else {
            // Without a contact the default avatar is drawn with rounded corners and both texts
            // are cleared, so a recycled row keeps nothing from its previous contact.
            Bitmap bitmap = BitmapUtils.decodeResource(getResources(), R.drawable.ic_user_default);
            holder.avatarView.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap));
            holder.infoView.setText("");
            holder.nameView.setText("");
        }
    }

    /**
     * Row view cache created once per inflated row and stored as the view's tag. initItemView
     * fills it, and bindContactView and bindItem read it.
     */
    public static class ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView infoView;
        public TextView timeView;
        public TextView statusView;
        public TextView reasonView;
    }

    /**
     * Keeps rows in one list created in the constructor; addItems appends and skips null, and
     * setItems clears the list before adding.
     */
    public class OvertimeAdapter extends BaseAdapter {
        private List<GetExtraStatDetailRsp> items;
        private LayoutInflater inflater;

        public OvertimeAdapter(Context context) {
            items = new ArrayList<GetExtraStatDetailRsp>();
            inflater = LayoutInflater.from(context);
        }

        public void addItems(List<GetExtraStatDetailRsp> items) {
            if (items != null) {
                this.items.addAll(items);
            }
        }

        public void setItems(List<GetExtraStatDetailRsp> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Both getters return the live list rather than a copy; getView reads each row's contact
         * through this one.
         */
        public List<GetExtraStatDetailRsp> getFieldWithPic() {
            return items;
        }

        public List<GetExtraStatDetailRsp> getDataList() {
            return items;
        }

        @Override
        public Object getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The position doubles as the item id, so ids are not stable across refreshes.
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A view is inflated only when no recycled view is given; a recycled view brings its
            // holder back from the tag, so initItemView runs once per view.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated with no parent, so layout parameters on the XML root are not applied.
                convertView = inflater.inflate(getItemLayoutId(), null);
                initItemView(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Contact contact = items.get(position).contact;
            bindContactView(viewHolder, contact);

            bindItem(viewHolder, items.get(position));

            // Tags the avatar with the row's Contact so the listener below can open that person; a
            // row without a contact leaves a null tag.
            viewHolder.avatarView.setTag(adapter.getFieldWithPic().get(position).contact);
            viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Contact contact = null;
                    Object mTag = v.getTag();
                    if (mTag != null && mTag instanceof Contact) {
                        contact = (Contact) mTag;
                    }
                    if (contact != null) {
                        RosterNavigator.openPersonDetail(WorkAttendanceOverTimeBaseActivity.this, contact.getServerId());
                    } else {
                        // -1 is passed as the server id when the row has no contact.
                        RosterNavigator.openPersonDetail(WorkAttendanceOverTimeBaseActivity.this, -1);
                    }
                }
            });
            return convertView;
        }

    }
}
