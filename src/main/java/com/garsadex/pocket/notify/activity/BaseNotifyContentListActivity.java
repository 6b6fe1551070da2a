/*
 * Shows a pull-to-refresh list of notifications and leaves the paging itself to empty hook methods
 * such as onRefreshData, onNotifyEmpty and getLastNotifyId. onCreate builds the refresh throttle,
 * image loader, adapter, FavoriteManager service and push receiver, then sets the layout and wires
 * the views. The order matters because each step reads fields set by the one before. Rows change
 * through results of activities started from here (onActivityResult, onNewIntent), through
 * broadcasts handled by PushReceiver, and through FavoriteManager callbacks that switch to the UI
 * thread with runOnUiThread before touching the adapter.
 */
package com.garsadex.pocket.notify.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.mine.activity.UnModifyAdminActivity;
import com.garsadex.pocket.mine.activity.UnModifyHintActivity;
import com.garsadex.pocket.notify.dao.NotificationDaoImpl;
import com.garsadex.pocket.notify.model.NotificationLine;
import com.garsadex.pocket.notify.model.NotificationLine.NotificationLineFactory;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.notify.pojo.NotifyDraft;
import com.garsadex.pocket.notify.reply.FavoriteManager;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.FreeListView;
import com.garsadex.pocket.uin.common.FreePullListView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the click, long-click and pull-refresh listeners itself, but the title bar is routed
 * to titleClickListener rather than onClick.
 */
public class BaseNotifyContentListActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Read from resources once, when the class is initialised, so the application instance
     * returned by getInstance2 must already exist; it is the page size for both paging requests.
     */
    protected static final int PAGE_COUNT = MoaApplication.getInstance2().getResources()
            .getInteger(R.integer.notice_page_count);

    /**
     * Throttle interval for mobile connections, copied into refreshConfig.mobileThresholdMillis in
     * onCreate; the Wi-Fi value below fills wifiThresholdMillis the same way.
     */
    private static final int NO_WIFI_REFRESH_TIME = MoaApplication.getInstance2().getResources()
            .getInteger(R.integer.notice_reply_refresh_time_no_wifi);

    private static final int HAS_WIFI_REFRESH_TIME = MoaApplication.getInstance2().getResources()
            .getInteger(R.integer.notice_reply_refresh_time_has_wifi);

    /** 是否刷新列表 */
    public static boolean needReload = true;

    protected TitleBar titleBar;

    /**
     * Refreshable view inside pullListView, taken in initListView; the positions it reports
     * include the header rows added there.
     */
    protected FreeListView listView;

    /** 与列表关联的适配器 */
    protected NotifyContentAdapter adapter;

    /** 通知服务对象 */
    protected FavoriteManager notifyService;

    /** 缓存的文本 */
    protected static String cachedText = "";

    /** 图片下载器 */
    protected ImageWorker imageLoader;

    protected int pendingPosition;

    /** 最底部“点击加载”的文本框 */
    protected TextView loadMoreText;
    /** listview */
    protected FreePullListView pullListView;

    /** 头部 */
    protected View headerView = null;

    /** 是否在异步加载数据 */
    protected boolean isLoading = false;
    /** 我发送的通知 */
    protected RelativeLayout ownSendLayout;
    /** 我收到的通知 */
    protected RelativeLayout receiveLayout;

    /**
     * Dispatches by view id: back finishes, the add button goes through loadNotifyList so write
     * permission is checked before any composer opens, and the second right button opens
     * PrivilegeManageActivity.
     */
    View.OnClickListener titleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_title_left:
                    finish();
                    break;
                case R.id.view_title_right:
                    loadNotifyList();
                    break;
                case R.id.view_title_right2:
                    Intent intent = new Intent();
                    intent.setClass(BaseNotifyContentListActivity.this, PrivilegeManageActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * 得到item
     */
    public static String getItems() {
        // Returns the static cache shared by every instance of this screen and its subclasses, not
        // per-activity state.
        return cachedText;
    }

    /**
     * Asks FavoriteManager whether the user may write notices: a true result leads to
     * startNewNotify, false shows the cannot-write screen, and an error shows the message for its
     * error code.
     */
    private void loadNotifyList() {

        notifyService.fetchNotifyAll(new CompletionCallback() {

            @Override
            public void onComplete() {
                // onComplete shows the loading message; the answer itself arrives later through
                // deliver.
                showProgress(R.string.loading);
            }

            @Override
            public <T> void deliver(Callback.CallbackInfo<T> info) {
                // The reply can arrive after the user has left, so it is dropped and no dialog or
                // activity is started from a finishing screen.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }

                if (info.error) {
                    int errorCode = info.errorCode;
                    new ErrorMessages().showError(BaseNotifyContentListActivity.this, errorCode);
                    return;
                }

                // A successful payload is a Boolean; unboxing a null data value would throw.
                final boolean success = (Boolean) info.data;

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Switches to the UI thread before touching views or starting activities.
                        onRefresh();
                        if (success) {
                            startNewNotify();
                        } else {
                            showCannotWriteHint();
                        }
                    }
                });

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built first so loadNotifyItems can consult shouldRefresh; the two thresholds come from
        // the resource values read at class load.
        refreshConfig = new DataRefreshService();
        refreshConfig.mobileThresholdMillis = NO_WIFI_REFRESH_TIME;
        refreshConfig.wifiThresholdMillis = HAS_WIFI_REFRESH_TIME;

        // Must run before the adapter is built, because the adapter receives imageLoader.
        initImageLoader();
        adapter = new NotifyContentAdapter(this, imageLoader);
        notifyService = new FavoriteManager();
        pushReceiver = new PushReceiver();

        // The layout must be set before initTitleBar looks up views, and initTitleBar must run
        // before bindListeners, which uses listView and loadMoreText assigned there.
        setContentView(R.layout.activity_notify_content_list);
        initTitleBar();
        bindListeners();
        // Registered once here and unregistered in onDestroy, so pushes that arrive while another
        // screen covers the list are still handled, and each only once.
        registerPushReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        imageLoader.setPaused(false);
        // Redraws the existing rows on every return to the screen, so adapter state changed while
        // the screen was covered becomes visible.
        refreshList();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 为控件绑定监听器 <br/>
     * <p/>
     * 注：请务必在控件对象初始化之后使用
     */
    private void bindListeners() {
        // Long clicks open the favorite dialog in onItemLongClick; item clicks do nothing in this
        // class.
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        loadMoreText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The footer runs the same fallback logic that an extras-less push triggers.
                loadMore();
            }
        });
    }

    private void initTitleBar() {
        // Called first because the header it inflates supplies ownSendLayout and receiveLayout,
        // which are hidden a few lines below.
        initListView();
        titleBar = TitleBar.create(this, this, this, this, R.string.notice, titleClickListener,
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class,
                R.drawable.title_add, TextView.class, R.string.privilege);

        // Replaces the notice title passed to create with the name AppCenterService returns for
        // this id.
        titleBar.setCenterTextValue(AppCenterService.getAppName((short) 1));

        // The cast relies on this right-hand view being the TextView created with the privilege
        // label.
        TextView tv = (TextView) titleBar.getRightView(1);
        tv.setTextColor(getResources().getColor(R.color.manager_deep_red));

        ownSendLayout.setVisibility(View.GONE);
        receiveLayout.setVisibility(View.GONE);

        // Assigned here rather than in initListView, but still before bindListeners attaches its
        // click listener.
        loadMoreText = (TextView) findViewById(R.id.txt_touch_to_load);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls, such as the one in loadMore, see the newest intent.
        setIntent(intent);
        // 处理删除请求
        if (intent.getBooleanExtra("is_delete", false)) {
            // -1 marks a missing id; without one nothing is removed and the chooser path is
            // skipped as well.
            long serverId = intent.getLongExtra("serverid", -1);
            if (serverId == -1) {
                return;
            }
            adapter.removeItemById(serverId);
            // The extras are cleared because setIntent kept this intent; leaving them would make a
            // later reading of it look like another delete.
            intent.removeExtra("is_delete");
            intent.removeExtra("serverid");

            // Signals the list change through the onNotifyAdded hook, which does nothing in this
            // class.
            onNotifyAdded();
            return;
        }

        // 处理选择人员后的回调
        handleChooseIntent(intent);
    }

    /**
     * 处理人员选择器返回来的intent
     * 
     * @param intent
     */
    public void handleChooseIntent(Intent intent) {

        // Only the value 1 leads to the composer; the selections themselves come from
        // application-wide holders, not from the intent.
        if (intent.getIntExtra("has_choose_type", 0) == 1) {

            List<Contact> selContacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
            List<Group> selGroups = MoaApplication.getInstance2().getPendingGroups();

            Intent i = new Intent(BaseNotifyContentListActivity.this, NotifyNewAndEditActivity.class);
            // Both casts require the holders to return ArrayList instances; any other List type
            // throws ClassCastException.
            i.putParcelableArrayListExtra("target", (ArrayList<Group>) selGroups);
            i.putParcelableArrayListExtra("target_contact", (ArrayList<Contact>) selContacts);
            // Request code 4097 is matched in onActivityResult, where the result decides
            // needReload.
            this.startActivityForResult(i, 4097);
        }
    }

    private void startNewNotify() {

        // A draft counts only when the stored configuration JSON parses into a non-null
        // NotifyDraft; malformed JSON is printed and treated as no draft.
        PersonalConfigure conf = PersonalConfigureService.queryConfigure(ConfigureModule.NOTIFY_DRAFT, "");

        NotifyDraft draft = null;
        if (conf != null) {
            String json = conf.configureJson;
            try {
                draft = new Gson().fromJson(json, NotifyDraft.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        if (draft != null) {
            // With a draft the composer opens directly and no recipients are chosen here.
            startActivity(new Intent(BaseNotifyContentListActivity.this, NotifyNewAndEditActivity.class));
        } else {
            // Clears chooser state left from earlier selections before building new parameters:
            // mixed choice type, several picks allowed, none required, request type 12.
            ChooserParamHolder.resetAll();
            ChooserParamHolder.ChooserParamBuilder builder = new ChooserParamHolder.ChooserParamBuilder();
            builder.setChooseType(ChooserType.TYPE_CHOOSE_MIX).setSingleChoice(false).setActivity(this)
                    .setMustChoose(false).setRequestType(12)
                    .setTitle(getString(R.string.notice_receiver_chooser_title));
            Intent intent = new Intent(BaseNotifyContentListActivity.this, CommonChooseActivity.class);
            intent.putExtra("choose_param", builder.build());
            intent.putExtra("animType", true);
            startActivity(intent);

        }

    }

    /**
     * 显示提示信息
     */
    private void showCannotWriteHint() {
        Contact contact = MoaApplication.getInstance2().getCurrentContact();
        // Admins get UnModifyAdminActivity with the admin tip; everyone else, including when no
        // current contact is known, gets UnModifyHintActivity.
        if (contact != null && contact.pidType == PidType.ADMIN) {
            Intent intent = new Intent(this, UnModifyAdminActivity.class);
            intent.putExtra("msg_extra",
                    getString(R.string.admin_notice_cannot_write_tip));
            intent.putExtra("title_extra", getString(R.string.notice_cannot_write_title));
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, UnModifyHintActivity.class);
            intent.putExtra("key_title", getString(R.string.notice_cannot_write_title));
            // The tip travels as a resource id, while the title and button text are passed as
            // resolved strings.
            intent.putExtra("key_content_id", R.string.notice_cannot_write_tip);
            intent.putExtra("key_btn", getString(R.string.notice_cannot_write_btn));
            intent.putExtra("contact_action", 1);
            startActivity(intent);
        }

    }

    @SuppressLint("InflateParams")
    private void initListView() {
        pullListView = (FreePullListView) findViewById(R.id.pullrefresh_swipe_container);
        // Pull-down refresh and pull-up loading are on, while automatic loading on scroll is off.
        pullListView.setPullRefreshEnabled(true);
        pullListView.setScrollLoadEnabled(false);
        pullListView.setPullLoadEnabled(true);
        pullListView.setOnRefreshListener(this);
        listView = pullListView.getRefreshableView();

        // Inflated only once; passing the header container with attach false gives it layout
        // params without adding it yet.
        if (headerView == null) {

            headerView = getLayoutInflater().inflate(R.layout.view_refresh_notify_content_list_header,
                    listView.getHeaderContainer(), false);
        }

        ownSendLayout = (RelativeLayout) headerView.findViewById(R.id.rl_own_send);
        receiveLayout = (RelativeLayout) headerView.findViewById(R.id.rl_receive);

        // Removes an earlier copy before appending, so a repeat call still leaves a single header.
        if (listView.getHeaderViewsCountFake() > 0) {
            listView.removeHeader(headerView);
        }
        listView.appendHeader(headerView);
    }

    protected void initImageLoader() {
        imageLoader = new ImageWorker2(this).getImageFetcher();

    }

    protected void fetchNotifyPage(long lastNotifyId, Callback callback) {
        // With a null callback no request is sent and nothing is reported; the three fetch helpers
        // below keep the same rule.
        if (callback != null) {
            notifyService.fetchNotifyPage(lastNotifyId, PAGE_COUNT, callback);
        }
    }

    protected void fetchNotifyPageByType(long lastNotifyId, int type, SendingListener listener) {
        if (listener != null) {
            notifyService.fetchNotifyPageByType(lastNotifyId, type, listener);
        }
    }

    protected void fetchOlderNotifyPage(long lastNotifyId, Callback callback) {
        if (callback != null) {
            notifyService.fetchOlderNotifyPage(lastNotifyId, PAGE_COUNT, callback);
        }
    }

    protected void fetchOlderNotifyPageByType(long lastNotifyId, int type, SendingListener listener) {
        if (listener != null) {
            notifyService.fetchOlderNotifyPageByType(lastNotifyId, type, listener);
        }
    }

    protected void archiveNotify(NotificationLine line, boolean isFavorite, Callback callback) {
        // Unlike the fetch helpers, a missing callback is logged instead of passing silently.
        if (callback == null) {
            AppLogger.error("BaseNotifyContentListActivity",
                    "call back is null on execute archiveNotifyWithThread");
        } else {
            notifyService.archiveNotify(line.getServerId(), isFavorite, callback);
        }

    }

    protected void fetchNotifyIds(List<NotificationLine> lines, Callback callback) {

        try {
            // Server ids are collected in list order; a null or empty list still sends a request,
            // with an empty id list.
            List<Long> ids = new ArrayList<>(0);
            if (CollectionUtils.isNotEmpty(lines)) {
                ids = new ArrayList<>(lines.size());

                for (NotificationLine line : lines) {
                    ids.add(line.getServerId());
                }
            }

            notifyService.fetchNotifyIds(ids, callback);

        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4097 is the composer started by handleChooseIntent; only a RESULT_OK answer asks for a
        // reload through the shared static flag.
        if (4097 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                needReload = true;

            } else {
                needReload = false;
            }
        } else if (4098 == requestCode) {
            // Request 4098 carries a row's new state; cancelled results or results without data
            // leave the list untouched.
            if (resultCode != Activity.RESULT_OK || data == null)
                return;

            final long serverId = data.getLongExtra("serverid", -1L);
            final boolean isComplete = data.getBooleanExtra("is_complete", false);

            // Missing counts stay -1 and reach the adapter as they are; only a missing server id
            // skips the update.
            final int replyNum = data.getIntExtra("reply_num", -1);
            final int readNum = data.getIntExtra("read_num", -1);
            final boolean isFavortie = data.getBooleanExtra("is_favorite", false);

            if (serverId != -1L) {
                adapter.updateItemState(serverId, isComplete, replyNum, readNum, isFavortie);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        imageLoader.setPaused(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterPushReceiver();
    }

    /**
     * Acts only when there is no intent or the intent has no notify_id extra; otherwise the call
     * does nothing. The last loaded id is compared with the app start time: getLastNotifyId
     * returns 0 in this class, so a positive start time leads to onRefreshData, while an override
     * returning an id at or above that time leads to onNotifyEmpty.
     */
    protected void loadMore() {

        Intent intent = getIntent();
        if (intent == null) {
            loadMoreText.setVisibility(View.GONE);
            if (getLastNotifyId() < DataRefreshService.getAppStartTime()) {
                onRefreshData();
            } else {
                onNotifyEmpty();
            }

        } else {
            long notifyId = intent.getLongExtra("notify_id", -1);

            if (notifyId == -1) {
                loadMoreText.setVisibility(View.GONE);
                if (getLastNotifyId() < DataRefreshService.getAppStartTime()) {
                    onRefreshData();
                } else {
                    onNotifyEmpty();
                }

            }
        }
    }

    protected void loadNotifyItems(final List<NotificationLine> lines, final boolean isDirect) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Background refreshes are throttled by refreshConfig using the mobile and Wi-Fi
                // intervals; isDirect bypasses the check.
                if (!isDirect && !refreshConfig.shouldRefresh()) {
                    return;
                }
                // The id list is built on this worker thread; the reply is applied on the UI
                // thread below.
                fetchNotifyIds(lines, new Callback() {

                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {

                        // A finishing screen or an error drops the reply without a message, so
                        // rows keep their previous status.
                        if (isFinishing()) {
                            return;
                        }

                        if (info.error) {
                            return;
                        }

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // This lines is the server reply and shadows the method parameter
                                // of the same name; the adapter receives it only when it has
                                // entries.
                                List lines = (List) info.data;

                                if (lines != null && lines.size() > 0) {
                                    adapter.applyStatusUpdates(lines);
                                }

                            }

                        });

                    }
                });
            }
        }).start();

    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    protected void registerPushReceiver() {
        // Both actions share one receiver, and PushReceiver tells them apart by action string.
        if (pushReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BroadcastActions.NOTIFY_DATA_CHANGED);
            filter.addAction(BroadcastActions.NOTIFY_STATUS);
            registerReceiver(pushReceiver, filter);
        }
    }

    protected void unregisterPushReceiver() {
        if (pushReceiver != null) {
            try {
                // Android throws IllegalArgumentException when unregistering a receiver that is
                // not registered; it is caught and printed so onDestroy completes.
                unregisterReceiver(pushReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position,
            long id) {

        boolean flag = true;
        // position 需要减去顶部布局的个数
        int invalidCount = listView.getHeaderViewsCount();
        // Header rows count toward position: with one header, position 3 maps to adapter item 2,
        // and position 0 (the header) gives -1, which fails the range test below.
        final int itemPosition = position - invalidCount;

        if ((itemPosition < 0) || (itemPosition >= adapter.getCount())) {
            // 点击位置不在数据范围内
            flag = false;
        } else {
            final NotificationLine item = (NotificationLine) adapter.getItem(itemPosition);
            if (item == null) {
                flag = false;
            } else {
                String string;
                // isHidden serves as the favorite flag here: a hidden item offers cancel-favorite,
                // any other offers favorite.
                if (item.isHidden()) {
                    string = getString(R.string.cancel_favorite);
                } else {
                    string = getString(R.string.favorite);
                }
                String[] strings = new String[] { string };
                MoaSelectDialog favoriteSelectDialog = new MoaSelectDialog(BaseNotifyContentListActivity.this,
                        R.string.tip, strings, new MoaSelectDialog.OnItemSelectListener() {
                            @Override
                            public void onItemSelected(int index, String content) {
                                if (index == 0) {
                                    // The flag is flipped locally first, and archiveNotify
                                    // receives the new value.
                                    item.setHidden(!item.isHidden());
                                    archiveNotify(item, item.isHidden(), new Callback() {

                                        @Override
                                        public <T> void deliver(CallbackInfo<T> info) {
                                            if (info.error) {
                                                return;
                                            }
                                            // The tip follows only a successful favorite, never a
                                            // cancelled one.
                                            if (item.isHidden()) {
                                                showFavoriteTip();
                                            }
                                            adapter.refreshItemFlag(item);
                                        }
                                    });

                                }
                            }
                        });
                favoriteSelectDialog.setCancelable(true);
                favoriteSelectDialog.show();
            }
        }
        // false leaves the long click unconsumed when the press was on a header or outside the
        // data.
        return flag;
    }

    /**
     * 显示收藏成功提示
     */
    private void showFavoriteTip() {
        // Shown once: the key is written right after the first showing, so later favorites skip
        // the dialog.
        if (!MoaApplication.getInstance2().getKvStore().getBoolean("is_show_favorite_tip")) {
            final MoaAlertDialog dialog = new MoaAlertDialog(BaseNotifyContentListActivity.this,
                    MoaAlertDialog.ButtonStyle.ONE);
            dialog.setTitle(getString(R.string.archive_sucess));
            dialog.setMessage(getString(R.string.notice_tip_archive_success));
            dialog.setPositiveText(getString(R.string.know));
            dialog.setCancelable(false);
            dialog.setPositiveListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            MoaApplication.getInstance2().getKvStore().putBoolean("is_show_favorite_tip", true);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        // Resets paging state before reloading: clears the loading flag, re-enables pull-up, ends
        // any pull-up still running and marks that more data may exist, then hands the reload to
        // onRefreshData.
        isLoading = false;
        pullListView.setPullLoadEnabled(true);
        pullListView.onPullUpRefreshComplete();
        pullListView.setHasMoreData(true);
        onRefreshData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Called after a push adds a row or a delete intent removes one; empty in this class.
     */
    protected void onNotifyAdded() {

    }

    /**
     * Called by loadMore when nothing older is expected and by showEmptyHint; empty here.
     */
    protected void onNotifyEmpty() {

    }

    /** The name of the screen showing the list, set by the subclass before onResume. */
    protected String qCid;

    /** Nothing to show: the refresh ends and the empty state is entered (onNotifyEmpty). */
    protected void showEmptyHint(String hint) {
        // Ends the pull-down animation first, so the list does not stay in its refreshing state.
        pullListView.onPullDownRefreshComplete();
        onRefresh();
        onNotifyEmpty();
    }

    /**
     * 0 is below any positive app start time, so in this class loadMore takes the onRefreshData
     * branch.
     */
    protected long getLastNotifyId() {
        return 0;
    }

    /**
     * Called after each handled broadcast of either action; empty here.
     */
    protected void onNotifyChanged() {
    }

    /**
     * Called by pull-down refresh, by loadMore and by a DELETE push; empty in this class.
     */
    protected void onRefreshData() {

    }

    protected void onSendStatusChanged(int position) {

    }

    public void updateSendStatus(long serverId, SendStatus sendStatus){
        try {
            // Looks the notification up in the local database, stores the new status, and only
            // then updates the adapter row; an SQLException skips the adapter update.
            Notification notification = new NotificationDaoImpl().findByLocalId(serverId);
            saveSendStatus(notification,sendStatus);
            adapter.updateSendStatus(serverId, sendStatus);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }



    public void saveSendStatus(Notification notification,SendStatus sendStatus) throws SQLException {
        notification.setSendStatus(sendStatus);
        // updateRecord returns the number of rows changed; zero or less is logged, not thrown.
        long count = NotificationDaoImpl.instance.updateRecord(notification);
        if (count <= 0) {
            AppLogger.error("BaseNotifyContentListActivity", "update notification error!");
        }
    }


    /** 推送类型 */
    public enum PushType2 {
        /** 添加 */
        ADD,
        /** 修改 */
        MODIFY,
        /** 删除 */
        DELETE,
        ;
    }

    /** 配置刷新规则 */
    private DataRefreshService refreshConfig;

    /** 推送接收者 */
    private PushReceiver pushReceiver;

    /**
     * Registered without a handler, so onReceive runs on the main thread and may touch the adapter
     * directly.
     */
    private class PushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.NOTIFY_DATA_CHANGED)) {
                handlePushIntent(intent);
                onNotifyChanged();
            } else if (intent.getAction().equals(BroadcastActions.NOTIFY_STATUS)) {
                // SendStatus.valueOf needs the exact enum name: a missing extra throws
                // NullPointerException and an unknown name throws IllegalArgumentException.
                String sendName = intent.getStringExtra("send_status");
                // The adapter gets both the position from send_notify_id and the server id from
                // notify_id.
                int position = intent.getIntExtra("send_notify_id", -1);
                long serverId = intent.getLongExtra("notify_id", -1);
                adapter.updateSendStatusAndTime(position, serverId, SendStatus.valueOf(sendName));
                onNotifyChanged();
            }
        }

        private void handlePushIntent(Intent intent) {
            // 没有附加数据时转为主动刷新
            if (intent == null || (intent != null && intent.getExtras() == null)) {
                // Without extras there is no push type to act on, so the loadMore fallback runs
                // instead.
                loadMore();
                return;
            }

            // push_type must be present, since switching on a null PushType2 throws
            // NullPointerException; a push without push_id is ignored below.
            PushType2 pushType = (PushType2) intent.getSerializableExtra("push_type");
            long serverId = intent.getLongExtra("push_id", -1);

            if (serverId == -1) {
                return;
            }

            switch (pushType) {
            case ADD:
                notifyService.fetchNotify(serverId, new SendingListener() {

                    @Override
                    public <T> void deliver(SendingInfo<T> info) {

                        if (info.error) {
                            return;
                        }

                        // Only the answer from the LOCALE channel is applied; answers from other
                        // channels are ignored for this push.
                        if (info.channel == SendingListener.SendingChannel.LOCALE) {
                            final Notification notification = (Notification) info.data;
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    adapter.moveItemToTop(NotificationLineFactory.fromNotification(notification));
                                    onNotifyAdded();
                                }
                            });
                        }
                    }
                });

                break;
            case DELETE:
                // Deletes are not applied row by row; the whole list is reloaded through
                // onRefreshData.
                onRefreshData();

                break;
            case MODIFY:
                notifyService.fetchNotify(serverId, new SendingListener() {

                    @Override
                    public <T> void deliver(SendingInfo<T> info) {

                        if (info.error) {
                            return;
                        }

                        if (info.channel == SendingListener.SendingChannel.LOCALE) {
                            final Notification notification = (Notification) info.data;
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    NotificationLine line = NotificationLineFactory
                                            .fromNotification(notification);
                                    // The old row is removed before the new one goes on top, so
                                    // the notification appears once.
                                    adapter.removeItemById(line.getServerId());
                                    adapter.moveItemToTop(NotificationLineFactory.fromNotification(notification));
                                }
                            });
                        }
                    }
                });
                break;
            }
        }
    }

}
