/*
 * Screen that lists the contacts behind one statistic of a notice, chosen as a read state, an
 * answer state or a vote state, and lets the user send those people a reminder. readIntent fixes
 * the detail type and its query arguments from the launching Intent. refresh then resets all
 * paging state, and requestData asks FavoriteManager or VoteService for the matching id list. Each
 * load callback stores the ids with setContactIds, updates the title count and calls loadContacts,
 * which resolves contacts one page at a time through ContactService and appends them to the
 * adapter. The isPullingDown and isLoadingMore flags, loadOffset and the contacts cache are shared
 * by these steps, and finishLoading clears whichever flag is set and stops scroll loading once
 * every id has been paged.
 */
package com.garsadex.pocket.notify.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.notify.dao.NotificationDaoImpl;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.notify.net.VoteDetailHolder;
import com.garsadex.pocket.notify.reply.FavoriteManager;
import com.garsadex.pocket.notify.reply.VoteService;
import com.garsadex.pocket.protobuf.PB_RemindUsersReq;
import com.garsadex.pocket.protobuf.PB_VoteInfoType;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.statistics.net.OprtStatsReport;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class NotifyAnalysisDetailActivity extends BaseImageCacheActivity implements OnItemClickListener {

    /**
     * Number of ids resolved per page, read once from an integer resource when the class is
     * initialized; loadContacts uses it for both the network branch and the cached branch.
     */
    public static final int PAGE_SIZE = MoaApplication.getInstance2().getResources().getInteger(R.integer.notice_analysis_page_count);

    private static final String TAG = NotifyAnalysisDetailActivity.class.getSimpleName();

    /**
     * The resource value is in hours and is converted to milliseconds, so a value of 24 gives 24 *
     * 3,600,000 = 86,400,000 ms; performQuery passes this to notifyService as the minimum spacing
     * between reminders.
     */
    private static final long REMIND_INTERVAL_MILLIS = MoaApplication.getInstance2().getResources().
            getInteger(R.integer.notice_remind_hour) * 60 * 60 * 1000;//单位：小时

    public enum DetailType {
        VOTE, READ, QUESTION;
    }

    public enum AnswerType {
        ANSWER, UN_ANSWER, WALVE_ANSWER;
    }

    /**
     * Set only for QUESTION screens; it picks the request filter, the id list taken from the
     * report, the title label and the row layout.
     */
    private AnswerType answerType;
    private DetailType detailType;
    private FavoriteManager notifyService;
    private PullListView pullListView;
    private ListView listView;
    private ContactAdapter adapter;
    private VoteService voteService;
    /**
     * Guards loadMore against a second page request before finishLoading clears it.
     */
    private boolean isLoadingMore;
    /**
     * Guards refresh against overlapping reloads; finishLoading uses it to decide whether a
     * pull-down or a pull-up has completed.
     */
    private boolean isPullingDown;
    /**
     * In-memory cache of contacts already resolved for the current id list, in id order; reload
     * clears it and loadContacts can serve pages from it.
     */
    private List<Contact> contacts;
    /**
     * Full id list for the current statistic; its size is the count shown in the title and the end
     * point for paging.
     */
    private List<Long> contactIds;
    /**
     * Position in contactIds where the next page starts; it only grows until reload sets it back
     * to 0.
     */
    private int loadOffset = 0;

    //title bar
    private TitleBar titleBar;

    //load hint
    private TextView loadHintView;

    private TextView voteTitleView;

    //投票查询所需的参数
    private long voteId;
    private PB_VoteInfoType voteType;
    private int voteSubId;

    /**
     * 投票选项的描述
     */
    private String voteSubDesc;

    /**
     * 是否已读
     */
    private boolean isRead;

    /**
     * 查询所需的参数
     */
    private long notifyId;

    /**
     * 反馈选择后的描述
     */
    private HashMap<Long, String> answerTexts;

    /**
     * Built on first use and reused; only its message and the remindType field change between
     * showings.
     */
    private MoaAlertDialog remindDialog;
    // 通知
    private Notification notification;

    private MoaAlertDialog warningDialog;

    /**
     * 催一下的类型
     */
    private PB_RemindUsersReq.PB_RemindType remindType;

    /**
     * Pull-down starts a full reload, while pull-up and scroll loading fetch the next page of the
     * same id list.
     */
    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            refresh();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadMore();
        }
    };

    @SuppressLint("UseSparseArrays")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_analysis_detail);
        // Collections and flags are created before refresh runs, because reload clears them and
        // the load callbacks write into them.
        voteService = new VoteService();
        contactIds = new ArrayList<Long>();
        notifyService = new FavoriteManager();
        contacts = new ArrayList<Contact>();
        answerTexts = new HashMap<Long, String>();
        isPullingDown = false;
        isLoadingMore = false;
        // readIntent must run before initViews, which reads detailType, voteType, isRead,
        // answerType and notification to decide whether to show the remind item.
        readIntent();
        // initPullListView must run before initViews, because initViews sets the adapter on the listView
        // that initPullListView looks up.
        initPullListView();
        initViews();
        showError("");
        // isPullingDown is still false at this point, so this first load is accepted and is later
        // completed as a pull-down.
        refresh();
    }

    private void initPullListView() {
        pullListView = (PullListView) findViewById(R.id.pullrefresh_main);
        // Only pull-down refresh and scroll loading are enabled; finishLoading turns scroll
        // loading off when no ids remain.
        pullListView.setPullLoadEnabled(false);
        pullListView.setPullRefreshEnabled(true);
        pullListView.setScrollLoadEnabled(true);
        listView = pullListView.getRefreshableView();
        pullListView.setOnRefreshListener(refreshListener);
    }

    private void initViews() {
        voteTitleView = (TextView) findViewById(R.id.txt_vote_title);

        // 标题栏
        titleBar = TitleBar.create(this, this, this, this, 0, new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.view_title_left:
                        finish();
                        break;
                    case R.id.view_title_right:
                        onRemindClick();
                        break;

                    default:
                        break;
                }
            }
        }, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.notice_analysis_remind);

        adapter = new ContactAdapter(this);
        listView.setAdapter(adapter);

        titleBar.setCenterTextValue("");

        listView.setOnItemClickListener(this);

        loadHintView = (TextView) findViewById(R.id.txt_touch_to_load);

        // The hint is shown only after a failed id request; tapping it starts the same full reload
        // as a pull-down.
        loadHintView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showError("");
                refresh();
            }
        });

        // 判断是否显示右上角的催一下
        boolean isShowRight = false;
        // The remind item appears only for the not-yet-done category of each type (UNVOTED,
        // unread, UN_ANSWER), and only when canRemind returns false. That happens when the
        // notification was found and its deadline is either unset (0 or less) or still in the
        // future.
        switch (detailType) {
            case VOTE:
                if (voteType == PB_VoteInfoType.UNVOTED && !canRemind()) {
                    isShowRight = true;
                }
                break;

            case READ:
                if (!isRead && !canRemind()) {
                    isShowRight = true;
                }
                break;

            case QUESTION:
                if (answerType == AnswerType.UN_ANSWER && !canRemind()) {
                    isShowRight = true;
                }
                break;
            default:
                break;
        }
        if (isShowRight) {
            titleBar.showRightItem(0);
        } else {
            titleBar.hideRightItem(0);
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra must carry a DetailType; the switch then reads the extras that belong to
            // that type.
            detailType = (DetailType) intent.getSerializableExtra("EXTRA_DETAIL_TYPE");
            switch (detailType) {
                case READ:
                    readReadExtras(intent);
                    break;

                case QUESTION:
                    readQuestionExtras(intent);
                    break;

                case VOTE:
                    readVoteExtras(intent);
                    break;

                default:
                    showCenterToastById(R.string.data_error);
                    break;
            }
        }
    }

    private void readReadExtras(Intent intent) {
        isRead = intent.getBooleanExtra("EXTRA_IS_READ", false);
        // If the id is absent, -1 is used; a failed query leaves notification null, and canRemind
        // then returns true, which hides the remind item.
        notifyId = intent.getLongExtra("EXTRA_NOTIFY_ID", -1);
        try {
            notification = new NotificationDaoImpl().queryById(notifyId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void readQuestionExtras(Intent intent) {
        answerType = (AnswerType) intent.getSerializableExtra("EXTRA_QUESTION_TYPE");
        notifyId = intent.getLongExtra("EXTRA_NOTIFY_ID", -1);
        try {
            notification = new NotificationDaoImpl().queryById(notifyId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void readVoteExtras(Intent intent) {
        voteId = intent.getLongExtra("EXTRA_VOTE_ID", -1);
        String typeName = intent.getStringExtra("EXTRA_VOTE_TYPE");
        // EXTRA_VOTE_TYPE must hold the exact name of a PB_VoteInfoType constant; Enum.valueOf
        // throws for any other string.
        voteType = PB_VoteInfoType.valueOf(typeName);
        // voteSubId selects a vote option for the vote request, and voteSubDesc is its text, shown
        // above the list only for VOTED.
        voteSubId = intent.getIntExtra("EXTRA_VOTE_SUB_ID", -1);
        voteSubDesc = intent.getStringExtra("EXTRA_VOTE_SUB_DESC");
        notifyId = intent.getLongExtra("EXTRA_NOTIFY_ID", -1);
        try {
            notification = new NotificationDaoImpl().queryById(notifyId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void refresh() {
        // A reload already in flight wins; this second request is dropped rather than queued.
        if (isPullingDown) {
            return;
        }
        isPullingDown = true;
        reload();
    }

    /**
     * Resets all paging state before the request. The contacts cache field is cleared here too, so
     * the rows are loaded again for the new ids.
     */
    private void reload() {
        isLoadingMore = false;
        contacts.clear();
        // contactIds may be a list replaced by setContactIds, so it is cleared only when
        // non-empty.
        if (contactIds != null && contactIds.size() > 0) {
            contactIds.clear();
        }
        if (answerTexts != null && answerTexts.size() > 0) {
            answerTexts.clear();
        }
        loadOffset = 0;
        // The retry hint is hidden and scroll loading is re-enabled, because finishLoading may
        // have turned it off at the end of the previous list.
        loadHintView.setVisibility(View.GONE);
        adapter.clearContacts();
        pullListView.setScrollLoadEnabled(true);

        requestData();
    }

    /**
     * Pull-up and scroll events can arrive repeatedly while a page is pending; the flag lets only
     * one through until finishLoading resets it.
     */
    private void loadMore() {
        if (isLoadingMore) {
            return;
        }
        isLoadingMore = true;
        loadContacts();
    }

    private void requestData() {
        // Each type has its own service call and callback; any AnswerType other than ANSWER or
        // UN_ANSWER is sent with the OBSTAIN filter.
        switch (detailType) {
            case QUESTION:
                FavoriteManager.ReadFilter filter;
                if (answerType == AnswerType.ANSWER) {
                    filter = FavoriteManager.ReadFilter.ANSWER;
                } else if (answerType == AnswerType.UN_ANSWER) {
                    filter = FavoriteManager.ReadFilter.UN_ANSWER;
                } else {
                    filter = FavoriteManager.ReadFilter.OBSTAIN;
                }
                notifyService.loadAnswerStats(notifyId, filter, answerLoadCallback);
                break;
            case READ:
                notifyService.loadReadStats(notifyId, isRead, readLoadCallback);
                break;
            case VOTE:
                // voteId, voteType and voteSubId come from the Intent; the two -1 arguments are
                // passed as they stand.
                voteService.sendVoteInfo(voteId, voteType, voteSubId, -1, -1, voteLoadCallback);
                break;
            default:
                break;
        }
    }

    private Callback readLoadCallback = new Callback() {

        @Override
        public <T> void deliver(final CallbackInfo<T> info) {
            // The callback may arrive after the screen has closed, so it stops here without
            // touching views.
            if (isFinishing() || isActivityDestroyed()) {
                return;
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Called from the UI thread, runOnUiThread runs this inner block at once, so
                    // the retry hint shows in the same pass as finishLoading.
                    if (info.error) {
                        finishLoading();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                loadHintView.setVisibility(View.VISIBLE);
                            }
                        });
                        onRefresh();
                    } else {
                        OprtStatsReport report = (OprtStatsReport) info.data;
                        // The isRead flag from the Intent chooses which id list of the report
                        // drives the screen: readIds when true, shareIds when false.
                        if (isRead) {
                            setContactIds(report.readIds);
                        } else {
                            setContactIds(report.shareIds);
                        }
                        updateTitle();
                        loadContacts();
                    }
                }
            });
        }
    };

    private Callback answerLoadCallback = new Callback() {

        @Override
        public <T> void deliver(final CallbackInfo<T> info) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (info.error) {
                        finishLoading();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                loadHintView.setVisibility(View.VISIBLE);
                            }
                        });
                        onRefresh();
                    } else {
                        OprtStatsReport report = (OprtStatsReport) info.data;
                        // 针对回复分成回复，未回复，放弃回复三种类型
                        if (answerType == AnswerType.ANSWER) {
                            List<Long> contactIds = new ArrayList<Long>();
                            for (OprtStatsReport.ScoredEntry entry : report.rankEntries) {
                                contactIds.add(entry.entryId);
                                answerTexts.put(entry.entryId, entry.label);
                            }
                            setContactIds(contactIds);
                        } else if (answerType == AnswerType.UN_ANSWER) {
                            setContactIds(report.downloadIds);
                        } else if (answerType == AnswerType.WALVE_ANSWER) {
                            setContactIds(report.viewIds);
                        }
                        updateTitle();
                        loadContacts();
                    }
                }
            });
        }
    };

    private Callback voteLoadCallback = new Callback() {

        @Override
        public <T> void deliver(final CallbackInfo<T> info) {
            if (isFinishing() || isActivityDestroyed()) {
                return;
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (info.error) {
                        finishLoading();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                loadHintView.setVisibility(View.VISIBLE);
                            }
                        });
                        onRefresh();
                    } else {
                        VoteDetailHolder holder = (VoteDetailHolder) info.data;
                        // The vote response gives the ids directly; the title and the first page
                        // follow the same path as the other two callbacks.
                        setContactIds(holder.getPids());
                        updateTitle();
                        loadContacts();
                    }
                }
            });
        }
    };

    /**
     * Copies into a new list, so later changes to the report's list do not affect paging; a null
     * or empty input leaves an empty list, which loadContacts treats as nothing to load.
     */
    private void setContactIds(List<Long> contactIds) {
        this.contactIds = new ArrayList<Long>();
        if (CollectionUtils.isNotEmpty(contactIds)) {
            for (Long l : contactIds) {
                this.contactIds.add(l);
            }
        }
    }

    /**
     * The count in the title is the size of the whole id list, not the number of rows loaded so
     * far.
     */
    private void updateTitle() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String label = "";
                switch (detailType) {
                    case READ:
                        label = isRead ? getString(R.string.notice_analysis_has_read) : getString(R.string.notice_analysis_un_read);
                        break;

                    case QUESTION:
                        if (answerType == AnswerType.ANSWER) {
                            label = getString(R.string.notice_analysis_has_answer);
                        } else if (answerType == AnswerType.UN_ANSWER) {
                            label = getString(R.string.notice_analysis_un_answer);
                        } else {
                            label = getString(R.string.notice_analysis_walve_answer);
                        }
                        break;

                    case VOTE:
                        // The vote option text is shown only for VOTED; the other vote states hide
                        // the view, because they cover no single option.
                        if (voteType == PB_VoteInfoType.VOTED) {
                            label = getString(R.string.notice_analysis_has_vote);
                            voteTitleView.setVisibility(View.VISIBLE);
                            voteTitleView.setText(voteSubDesc);
                        } else if (voteType == PB_VoteInfoType.UNVOTED) {
                            label = getString(R.string.notice_analysis_un_vote);
                            voteTitleView.setVisibility(View.GONE);
                        } else if (voteType == PB_VoteInfoType.ABSTAIN) {
                            label = getString(R.string.notice_analysis_walve_vote);
                            voteTitleView.setVisibility(View.GONE);
                        }
                        break;

                    default:
                        label = getString(R.string.notice_analysis_center_title);
                        break;
                }

                titleBar.setCenterTextValue(getString(R.string.notice_analysis_center_title_format, // 已读（100）
                        label, contactIds == null ? 0 : contactIds.size()));
            }
        });
    }

    /**
     * If there are no ids, the loading state is still finished on the UI thread, so the pull
     * indicator stops and finishLoading turns off scroll loading (0 >= 0).
     */
    private synchronized void loadContacts() {
        if (!CollectionUtils.isNotEmpty(contactIds)) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    finishLoading();
                    onRefresh();
                }
            });
            return;
        }

        /** 本地数据不全这批查询MT */
        if (contacts.size() != contactIds.size() && contacts.size() < loadOffset + PAGE_SIZE) {
            int end = loadOffset + PAGE_SIZE > contactIds.size() ? contactIds.size() : loadOffset + PAGE_SIZE;
            // ids is a view over contactIds; the LinkedHashSet drops repeated ids and keeps the
            // request order.
            final List<Long> ids = contactIds.subList(loadOffset, end);
            ContactService.loadContacts(new LinkedHashSet<Long>(ids), new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    if (isFinishing() || isActivityDestroyed()) {
                        return;
                    }

                    // On error, the toast is shown and finishLoading is called, so the pull
                    // state and the loading flags are cleared.
                    if (info.error) {
                        new ErrorMessages().showErrorToast(NotifyAnalysisDetailActivity.this, info.errorCode);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishLoading();
                                onRefresh();
                            }
                        });
                        return;
                    }
                    List<Contact> res = (List<Contact>) info.dataList;
                    final List<Contact> contacts = new ArrayList<Contact>(res.size());
                    // Results are matched back in request order, so rows follow the order of
                    // contactIds; an id with no returned contact is left out of the page.
                    for (Long id : ids) {
                        for (Contact contact : res) {
                            if (id == contact.getServerId()) {
                                contacts.add(contact);
                                break;
                            }
                        }
                    }
                    // The cache is appended off the UI thread, while the adapter gets the same
                    // page inside runOnUiThread.
                    NotifyAnalysisDetailActivity.this.contacts.addAll(contacts);
                    // The offset grows by the number of ids requested, not the number found.
                    // If some ids have no contact, the offset still matches the id position and the
                    // next page starts after them.
                    loadOffset += ids.size();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishLoading();
                            onRefresh();
                            adapter.addContacts(contacts);
                        }
                    });
                }
            });
        } else {
            // Serves the next page from contacts already held in memory, with no network call, and
            // moves the offset by the rows actually taken.
            int end = loadOffset + PAGE_SIZE > contacts.size() ? contacts.size() : loadOffset + PAGE_SIZE;
            List<Contact> contacts = this.contacts.subList(loadOffset, end);
            loadOffset += contacts.size();
            finishLoading();
            onRefresh();
            adapter.addContacts(contacts);
        }
    }

    /**
     * Which indicator to complete is chosen from isPullingDown, so a reload ends as a pull-down
     * and any other load ends as a pull-up; only the matching flag is cleared.
     */
    private void finishLoading() {
        if (isPullingDown) {
            pullListView.onPullDownRefreshComplete();
            // Only a completed pull-down records an update time for the pull header.
            pullListView.setLastUpdateTime(System.currentTimeMillis());
            isPullingDown = false;
        } else {
            pullListView.onPullUpRefreshComplete();
            isLoadingMore = false;
        }
        // Once the offset reaches the id count, scroll loading stops; reload turns it back on.
        if (loadOffset >= contactIds.size()) {
            pullListView.setScrollLoadEnabled(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter returns each contact's server id; ids of 0 or less do not open a detail
        // page.
        long itemId = adapter.getItemId(position);
        if (itemId > 0) {
            RosterNavigator.openPersonDetail(this, itemId);
        }
    }

    private void onRemindClick() {
        // performQuery delivers its result at once on the calling thread, so the dialog opens
        // directly from the click.
        performQuery(new Callback() {

            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    showWarningDialog();
                } else {
                    showRemindDialog();
                }
            }
        });

    }

    /**
     * 当{@code notifyId}每{@code REMIND_INTERVAL_MILLIS}更新过一次，则提醒，否则不提醒
     */
    private void performQuery(Callback callback) {
        CallbackInfo<Object> info = new CallbackInfo<Object>();
        long now = System.currentTimeMillis();
        // notifyService decides from notifyId, the current time and the interval; its answer picks
        // between the warning dialog and the confirmation dialog.
        if (notifyService.isRemindAllowed(notifyId, now, REMIND_INTERVAL_MILLIS)) {
            info.error = false;
            callback.deliver(info);
        } else {
            info.error = true;
            callback.deliver(info);
        }
    }

    private void showWarningDialog() {
        if (warningDialog == null) {
            // A one-button dialog that only dismisses itself; it is built once and shown again on
            // later refusals.
            warningDialog = new MoaAlertDialog(this, MoaAlertDialog.AlertButtonStyle.ONE);
            warningDialog.setTitle(getString(R.string.notice_analysis_remind_title));
            warningDialog.setMessage(getString(R.string.notice_analysis_remind_warning));
            warningDialog.setPositiveListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    warningDialog.dismissDialog();

                }
            });
            warningDialog.setCanceledOnTouchOutside(false);
        }
        warningDialog.showDialog();
    }

    private void showRemindDialog() {
        String desc = "";
        // remindType is stored in a field because the positive listener below is created only once
        // and reads the field at click time, so each click sends the type that matches the current
        // screen.
        switch (detailType) {
            case VOTE:
                remindType = PB_RemindUsersReq.PB_RemindType.VOTE;
                desc = getString(R.string.notice_analysis_remind_content, getString(R.string.notice_analysis_un_vote));
                break;
            case READ:
                remindType = PB_RemindUsersReq.PB_RemindType.READ;
                desc = getString(R.string.notice_analysis_remind_content, getString(R.string.notice_analysis_un_read));
                break;
            case QUESTION:
                remindType = PB_RemindUsersReq.PB_RemindType.ANSWER;
                desc = getString(R.string.notice_analysis_remind_content, getString(R.string.notice_analysis_un_answer));
                break;
            default:
                break;
        }

        if (remindDialog == null) {
            remindDialog = new MoaAlertDialog(this);
            remindDialog.setNegativeText(getString(R.string.no));
            remindDialog.setNegativeListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    remindDialog.dismissDialog();
                }
            });
            remindDialog.setPositiveText(getString(R.string.yes));
            remindDialog.setPositiveListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    remindDialog.dismissDialog();
                    showProgressMessage("");
                    // A progress message is shown before the request; remindCallback handles the
                    // success or error result.
                    notifyService.remindUsers(notifyId, remindType, remindCallback);
                }
            });
        }
        remindDialog.setTitle(getString(R.string.notice_analysis_remind_title));
        remindDialog.setMessage(desc);
        remindDialog.showDialog();
    }

    private Callback remindCallback = new Callback() {

        @Override
        public <T> void deliver(CallbackInfo<T> info) {
            if (isFinishing() || isActivityDestroyed()) {
                return;
            }
            if (!info.error) {
                // On success the current time is stored against this notice through notifyService,
                // and the success toast follows.
                notifyService.saveRemindTime(notifyId, System.currentTimeMillis());
                onRefresh();
                showToastById(R.string.notice_analysis_remind_success);
            } else {
                new ErrorMessages().showError(NotifyAnalysisDetailActivity.this, info.errorCode);
            }
        }
    };

    /**
     * Holds its own list of shown rows, separate from the activity's cache; rows are only appended
     * page by page or cleared all at once.
     */
    private class ContactAdapter extends BaseAdapter {

        private List<Contact> contacts;
        private LayoutInflater inflater;
        private Context context;

        public ContactAdapter(Context c) {
            contacts = new ArrayList<Contact>();
            context = c;
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        public void addContacts(List<Contact> contacts) {
            this.contacts.addAll(contacts);
            notifyDataSetChanged();
        }

        public void clearContacts() {
            this.contacts.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return contacts.get(position).getServerId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // detailType and answerType do not change after readIntent, so a recycled convertView
            // always comes from the same layout as the branch that reuses it.
            if (detailType == DetailType.QUESTION && answerType == AnswerType.ANSWER) {
                ContactViewHolder holder;
                if (v == null) {
                    holder = new ContactViewHolder();
                    v = inflater.inflate(R.layout.item_notify_answer_detail_contact, null);
                    holder.photoView = (ImageView) v.findViewById(R.id.notify_analysis_image_photo);
                    holder.nameView = (TextView) v.findViewById(R.id.notify_analysis_name);
                    holder.departmentView = (TextView) v.findViewById(R.id.notify_analysis_department);
                    holder.answerView = (TextView) v.findViewById(R.id.notify_analysis_answer);
                    v.setTag(holder);
                } else {
                    holder = (ContactViewHolder) v.getTag();
                }

                Contact contact = contacts.get(position);
                if (contact != null) {
                    long id = contact.getServerId();
                    PictureInfo pi = PictureInfo.newContactSmall(contact.getThumbLabel());
                    imageCache.displayImage(pi, contact.name, holder.photoView);
                    holder.nameView.setText(contact.name);
                    holder.departmentView.setText(contact.getDepartment());
                    // The answer text is looked up by server id in answerTexts, which
                    // answerLoadCallback fills for the answered list.
                    holder.answerView.setText(answerTexts.get(id));
                }
            } else {
                ContactViewHolder holder;
                if (v == null) {
                    holder = new ContactViewHolder();
                    v = inflater.inflate(R.layout.item_notify_analysis_detail_contact, null);
                    holder.photoView = (ImageView) v.findViewById(R.id.notify_analysis_image_photo);
                    holder.nameView = (TextView) v.findViewById(R.id.notify_analysis_name);
                    holder.departmentView = (TextView) v.findViewById(R.id.notify_analysis_department);
                    holder.jobView = (TextView) v.findViewById(R.id.notify_analysis_job);
                    holder.inactiveView = (TextView) v.findViewById(R.id.txt_unactivite);
                    v.setTag(holder);
                } else {
                    holder = (ContactViewHolder) v.getTag();
                }

                Contact contact = contacts.get(position);
                if (contact != null) {
                    PictureInfo pi = PictureInfo.newContactSmall(contact.getThumbLabel());
                    imageCache.displayImage(pi, contact.name, holder.photoView);
                    holder.nameView.setText(contact.name);
                    holder.departmentView.setText(contact.getDepartment());
                    holder.jobView.setText(contact.post);
                    // The null check allows for a layout that has no such view. In that case the
                    // inactive marker and the dimmed styling are both skipped.
                    if (holder.inactiveView != null) {
                        if (contact.workStatus == WorkStatus.INIT) {
                            holder.inactiveView.setVisibility(View.VISIBLE);
                        } else {
                            holder.inactiveView.setVisibility(View.GONE);
                        }

                        // Both branches set alpha and all three text colours, so a recycled row
                        // never keeps the dimmed look of the contact it showed before.
                        if (contact.getWorkStatus() == WorkStatus.INIT) {
                            // View.setAlpha is only called on API levels above HONEYCOMB.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                                holder.photoView.setAlpha(0.5f); // 半透明
                            }
                            holder.nameView.setTextColor(getResources().getColor(R.color.alpha_text_color_black_info));
                            holder.jobView.setTextColor(getResources().getColor(R.color.alpha_text_color_gray_info));
                            holder.departmentView.setTextColor(getResources().getColor(R.color.alpha_text_color_gray_info));
                        } else {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                                holder.photoView.setAlpha(1F); // 原色
                            }
                            holder.nameView.setTextColor(getResources().getColor(R.color.text_color_black_info));
                            holder.jobView.setTextColor(getResources().getColor(R.color.text_color_gray_info));
                            holder.departmentView.setTextColor(getResources().getColor(R.color.text_color_gray_info));

                        }

                    }
                }
            }
            return v;
        }
    }

    public static class ViewHolderBase {

    }

    /**
     * One holder type serves both layouts; answerView is set only by the answer layout, and
     * jobView and inactiveView only by the other layout.
     */
    public static class ContactViewHolder extends ViewHolderBase {
        public ImageView photoView;
        public TextView nameView;
        public TextView departmentView;
        public TextView jobView;

        public TextView answerView;

        public TextView inactiveView;
    }

    /**
     * Returns true when no notification was loaded or the current time is past its deadline; it
     * returns false when the deadline is 0 or less or has not yet passed. initViews shows the
     * remind item only on a false result.
     */
    private boolean canRemind() {
        if (notification == null) {
            return true;
        }
        if (notification.getDeadline() <= 0) {
            return false;
        }
        Date nowDate = new Date();
        Date deatilDate = new Date(notification.getDeadline());
        return nowDate.after(deatilDate);
    }
}
