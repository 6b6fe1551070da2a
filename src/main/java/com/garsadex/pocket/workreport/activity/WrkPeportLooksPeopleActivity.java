/*
 * Shows a paged list of contacts whose ids arrive in the intent extra looks_people_ids, 30 ids per
 * page loaded by pull-up. loadFirstPage and the pull-up listener slice the id array using
 * loadedCount and pageNo, then startLoad cancels any running LoadContactsTask and starts a new one
 * with the id set and the ordered id list. The task fetches contacts in the background, keeps them
 * in the given id order without deleted ones, and onPostExecute appends them to the contacts list
 * shared with the adapter or turns failures into an error toast or the empty view.
 */
package com.garsadex.pocket.workreport.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.workreport.adapter.LooksPeopleAdapter;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WrkPeportLooksPeopleActivity extends BaseUmengStatisActivity implements View.OnClickListener {

    private TitleBar titleBar;

    // 下拉刷新列表
    private PullListView pullList;

    // 下拉刷新组件
    private ListView listView;

    // 列表数据源适配器
    private LooksPeopleAdapter adapter;

    // 数据源默认数据
    private List<Contact> contacts;

    /**
     * The load in flight; startLoad cancels it before starting another, so a superseded load does
     * not reach onPostExecute once the cancel takes effect.
     */
    private LoadContactsTask loadTask;

    // 已经加载的分页数据数量
    private int loadedCount = 0;
    // 传入来的查看工作汇报联系人Id数组
    private long[] lookIds;
    private int loadOffset = 0;
    // 分页加载的页条数
    private int pageSize = 30;
    // 当前页
    private int pageNo = 1;
    // 查看类型
    private int lookType = 0;

    /**
     * Created with the activity on the main thread; it delays the reload after an empty-view
     * refresh tap.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views; lookIds is read before
        // loadFirstPage, which starts no load when it is null or empty.
        setContentView(R.layout.workreport_looks_people_activity);

        // 获取传入进来的需要显示的人员id列表
        lookIds = getIntent().getLongArrayExtra("looks_people_ids");

        // 获取传过来的查看类型
        lookType = getIntent().getIntExtra("looks_type", 0);

        // 获取页面需要操作的控件
        initViews();

        // 初始化监听事件
        initListeners();

        showLoading(R.string.loading);
        // 加载第一页
        loadFirstPage();
    }

    @Override
    public String getPageName() {
        return getResources().getString(R.string.report_looks_people_mainlist_title);
    }

    /**
     * 获取页面需要操作的控件
     */
    protected void initViews() {
        titleBar = TitleBar.create(this, this, this, this, R.string.report_looks_people_title, this,
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        View view = findViewById(R.id.tv_null_refresh);
        if (view != null)
            view.setOnClickListener(this);
        pullList = (PullListView) findViewById(R.id.plv_looks_list);
        pullList.setPullLoadEnabled(true);
        pullList.setPullRefreshEnabled(true);
        listView = pullList.getRefreshableView();
        listView.setSelector(new ColorDrawable(Color.parseColor("#00ffffff")));
        listView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        // Keeps focusable children inside rows from taking focus, so taps reach the list's item
        // click listener.
        listView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);

        // 初始化适配器
        contacts = new ArrayList<Contact>();
        // The adapter wraps this same list, so loaded pages are appended to contacts and announced
        // with notifyDataSetChanged instead of replacing the adapter.
        adapter = new LooksPeopleAdapter<Contact>(this, contacts);
        listView.setAdapter(adapter);
    }

    /**
     * 加载第一页
     */
    protected void loadFirstPage() {
        loadedCount = 0;
        loadOffset = 0;
        pageNo = 1;

        if (lookIds != null && lookIds.length > 0) {
            // Example: 75 ids give loadedCount 30 with pull-up left on; 12 ids give loadedCount 12
            // and pull-up off, since one page holds them all.
            if (lookIds.length > pageSize) {
                loadedCount = pageSize;
                pullList.setPullLoadEnabled(true);
            } else {
                loadedCount = lookIds.length;
                pullList.setPullLoadEnabled(false);
            }
            // 存储第一页查询的联系人Id
            Set<Long> serverIds = new HashSet<Long>();
            // The set is what the service queries, while the list keeps the intent's order for
            // sorting the results; a repeated id collapses in the set but stays in the list.
            ArrayList<Long> idOrder = new ArrayList<Long>();
            for (int i = 0; i < loadedCount; i++) {
                serverIds.add(lookIds[i]);
                idOrder.add(lookIds[i]);
            }
            startLoad(serverIds, idOrder);
        }
    }

    private void startLoad(Set<Long> serverIds, ArrayList<Long> idOrder) {
        // cancel(true) may interrupt the old task's thread, and a cancelled task gets onCancelled
        // instead of onPostExecute.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // 异步加载数据
        loadTask = new LoadContactsTask();
        loadTask.execute(serverIds, idOrder);
    }

    /**
     * 初始化监听事件
     */
    protected void initListeners() {
        // Turns pull-down off again after initViews enabled it, so only pull-up loading stays
        // active.
        pullList.setPullRefreshEnabled(false);
        pullList.setPullLoadEnabled(true);
        // 设置下拉关闭，上拉加载
        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (lookIds == null || lookIds.length <= 0) {
                    return;
                }

                // 记录上一页，加载开始
                int lastLoadedCount = loadedCount;

                // 计算当前页号和加载条数
                pageNo++;
                // Example with 75 ids: page 2 gives 60, which fits, so pull-up stays on and ids 30
                // to 59 load; page 3 gives 90, so since there is more than one page of ids
                // loadedCount is clamped to 75, pull-up turns off and ids 60 to 74 load.
                loadedCount = pageNo * pageSize;
                if (lookIds.length >= loadedCount) {
                    pullList.setPullLoadEnabled(true);
                } else if (lookIds.length > pageSize) {
                    loadedCount = lookIds.length;
                    pullList.setPullLoadEnabled(false);
                }

                // 存储将要加载的联系人Id
                Set<Long> serverIds = new HashSet<Long>();
                ArrayList<Long> idOrder = new ArrayList<Long>();

                // Only the new slice from lastLoadedCount up to loadedCount is fetched; earlier
                // pages are already in contacts.
                for (int i = lastLoadedCount; i < loadedCount; i++) {
                    serverIds.add(lookIds[i]);
                    idOrder.add(lookIds[i]);
                }
                // 加载数据
                startLoad(serverIds, idOrder);
            }
        });

        // 设置列表事件监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Header rows are subtracted so only real rows pass the range check below.
                    int index = position - listView.getHeaderViewsCount();
                    // 判断选择的是普通列表项
                    if (index >= 0 && index <= contacts.size() - 1) {
                        // 获取原始联系人数据
                        Contact contact = contacts.get(position);

                        long serverId = contact != null ? contact.serverId : 0;// 用于定位跳转的id
                        // 跳转到联系人详情界面
                        RosterNavigator.openPersonDetail((Context) WrkPeportLooksPeopleActivity.this, serverId);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        // The title bar's left view closes the screen; the empty view's refresh text reloads from
        // the first page.
        switch (v.getId()) {
            case R.id.view_title_left:
                this.finish();
                break;
            case R.id.tv_null_refresh: {
                // 防止短时间内重复点击
                if (lastClickTime == 0) {
                    // Taps within 300 ms of the last accepted tap are ignored: with taps at 1000
                    // and 1200 ms the second returns, while one at 1400 ms is 400 ms after the
                    // accepted one and goes through.
                    lastClickTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastClickTime < 300) {
                    return;
                } else {
                    lastClickTime = System.currentTimeMillis();
                }

                hideEmptyView();
                // 开启上拉加载模式
                pullList.setPullLoadEnabled(true);
                pullList.setPullRefreshEnabled(true);

                showLoading(R.string.loading);

                // 延时500毫秒后加载第一页数据
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFirstPage();
                    }
                }, 500);

            }
                break;
            default:
                break;
        }
    }

    /**
     * 加载联系人数据并更新界面列表
     */
    class LoadContactsTask extends AsyncTask<Object, Integer, Object> {

        /**
         * serverIds and idOrder are set in doInBackground, and onPostExecute reads idOrder to tell
         * a failed fetch from a request with no ids.
         */
        private Set<Long> serverIds;
        private ArrayList<Long> idOrder;
        private Callback.CallbackInfo result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() { // 异步任务被取消时---在主线程执行
            super.onCancelled();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected void onCancelled(Object o) {// 异步任务被取消时---在主线程执行
            super.onCancelled(o);
        }

        @Override
        protected Object doInBackground(Object... args) {// 在后台执行
            // startLoad passes the id set first and the ordered list second; with fewer than two
            // arguments this returns null without setting idOrder, so onPostExecute keeps errCode
            // at 0.
            if (args != null && args.length > 1) {
                serverIds = (Set<Long>) args[0];
                idOrder = (ArrayList<Long>) args[1];

                result = new Callback.CallbackInfo();
                // 加载通讯录联系人明细
                ContactService.loadContacts(serverIds, new Callback() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> t) {
                        result.dataList = t.dataList;
                        result.data = t.data;
                        result.errorCode = t.errorCode;
                        result.error = t.error;
                    }
                });

                // 读完后对加载数据重新排序
                if (result != null && result.dataList != null) {
                    // Rebuilds dataList in idOrder order, keeping the first non-deleted match for
                    // each id; e.g. idOrder [7, 3, 9] with results 9, a deleted 3 and 7 gives [7,
                    // 9].
                    Callback.CallbackInfo<Contact> ci2 = result;
                    ArrayList<Contact> validList = new ArrayList<Contact>();
                    for (Long serverId : idOrder) {
                        for (Contact c : ci2.dataList) {
                            if (c.serverId == serverId && c.isDelete() == IsDelete.NO) {
                                validList.add(c);
                                break;
                            }
                        }
                    }
                    result.dataList = validList;
                }

                return result;
            } else {
                return null;
            }

        }

        @Override
        protected void onPostExecute(Object obj) {// 在主线程执行
            super.onPostExecute(obj);
            onRefresh();

            // The pull-up state is ended on every outcome, before the result is checked.
            pullList.onPullUpRefreshComplete();
            // errCode stays 0 on success or an empty request; it becomes 2 when ids were asked for
            // but no list came back or the task returned null, and otherwise the service's
            // errorCode, replaced by 4 when the network is down.
            int errCode = 0;
            if (obj != null) {
                Callback.CallbackInfo<Contact> ci = (Callback.CallbackInfo<Contact>) obj;
                if (!ci.error) {
                    if (ci.dataList != null) {
                        // Pages are appended in load order, so later pages extend the list after
                        // earlier ones.
                        contacts.addAll(ci.dataList);
                        adapter.notifyDataSetChanged();
                    } else {
                        if (idOrder != null && idOrder.size() > 0) {
                            // 有联系人Id值，但是未获取到联系人，表示获取联系人出现错误
                            errCode = 2;
                        }
                    }
                } else {
                    errCode = ci.errorCode;
                    if (!NetChangeReciver.isNetworkAvailable()) {
                        errCode = 4;
                    }
                }
            } else {
                // 为null是异常，直接显示异常消息
                if (obj == null && idOrder != null && idOrder.size() > 0) {
                    errCode = 2;
                }
            }

            // 如果是第一页、没有数据且无网络则显示空界面
            if (pageNo == 1 && contacts.size() == 0 && !NetChangeReciver.isNetworkAvailable()) {
                showEmptyView();
            } else {
                if (errCode != 0) {
                    new ErrorMessages().showErrorToast(WrkPeportLooksPeopleActivity.this, errCode);
                }
            }
        }
    }

    /**
     * 显示无数据界面
     */
    public void showEmptyView() {
        // tv_null_refresh is both the empty view and the refresh control wired in initViews; if it
        // is absent nothing happens.
        View view = findViewById(R.id.tv_null_refresh);
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏无数据界面
     */
    public void hideEmptyView() {
        View view = findViewById(R.id.tv_null_refresh);
        if (view != null)
            view.setVisibility(View.GONE);
    }

}
