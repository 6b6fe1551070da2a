/*
 * Shows one moment with its reply list: the moment passed in the launching intent is bound at once
 * into a header view placed above the replies in a RecyclerView, and a local loader and then a
 * network loader replace it with fresher data. The replies list is shared by reference with
 * MomentDetailAdapter, so every change to it is made in place and followed by
 * notifyDataSetChanged. The network loader is first created with a null request and only gets the
 * moment id when the local load finishes and restarts it. A single-thread executor checks the
 * moment-management privilege off the UI thread, then rebinds the header on the UI thread with the
 * result.
 */
package com.garsadex.pocket.moment.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.pojo.ManagePrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.moment.activity.adapter.MomentAdapter.MomentActionListener;
import com.garsadex.pocket.moment.activity.adapter.MomentAdapter.MomentViewHolder;
import com.garsadex.pocket.moment.activity.adapter.MomentDetailAdapter;
import com.garsadex.pocket.moment.activity.loaders.MomentSingleLoader;
import com.garsadex.pocket.moment.activity.loaders.MomentSingleLocalLoader;
import com.garsadex.pocket.moment.activity.loaders.MomentSingleNetLoader;
import com.garsadex.pocket.moment.vo.MomentLineVo;
import com.garsadex.pocket.moment.vo.MomentSingleRequest;
import com.garsadex.pocket.moment.vo.MomentSingleResult;
import com.garsadex.pocket.moment.wedgit.MomentCommentView;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.callback2.ReplyService;
import com.garsadex.pocket.reply.vo.ReplyLineVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 动态详情页
 * 
 */
public class MomentDetailActivity extends BaseCommentActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener, MomentActionListener {
    /**
     * These ids are also what onCreateLoader and handleLoadResult switch on to tell the two
     * loaders apart.
     */
    private static final int LOADER_ID_LOCAL = 1;// 本地loader，加载本地缓存
    private static final int LOADER_ID_NET = 2;// 网络loader，加载网络数据
    /** 是否有动态管理权限 */
    private boolean manager;
    /** 该动态的id */
    private long momentId;
    /** 动态数据 */
    private MomentLineVo momentLine;
    /** 该动态的评论 */
    private List<ReplyLineVo> replies;
    /** recylerview item的数据适配器 */
    private MomentDetailAdapter lineAdapter;
    /** 头部view */
    private View headerView;
    /** 头部view的holder */
    private MomentViewHolder headerHolder;
    /** 用于讨论和回复的人的姓名集合，并带有点赞对象的姓名 */
    private Map<Long, CharSequence> nameMap;
    /**
     * Single worker thread used only for the privilege lookup started in onCreate; onDestroy shuts
     * it down.
     */
    private ExecutorService executor;
    /**
     * 标题栏
     */
    private TitleBar titleBar;
    /** 加载图片，用于显示动态的图片 */
    private ImageWorker picLoader;
    /** 加载图片， 用于显示 缩略图 */
    private ImageWorker thumbLoader;
    /**
     * 动态详情的RecylerView
     */
    private RecyclerView recyclerView;
    /**
     * 无数据显示的控件
     */
    private FrameLayout noDataFrame;
    /**
     * 无数据显示时的文字提示
     */
    private TextView noDataText;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cast relies on both loaders built in onCreateLoader producing MomentSingleResult.
        handleLoadResult(loader, (MomentSingleResult) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_detail);
        readIntentExtras();
        // Order matters here: replies must exist before initRecyclerView hands it to the adapter,
        // picLoader must be set by initImageLoaders before the adapter receives it, and headerView
        // is inflated inside initRecyclerView, so initHeaderHolder has to come after it.
        replies = new ArrayList<ReplyLineVo>();
        executor = Executors.newSingleThreadExecutor();
        initTitleBar();
        initImageLoaders();
        initRecyclerView();
        initHeaderHolder();
        // This first bind uses the intent's shortcut moment, so content shows before any loader
        // returns; if the intent carried none, momentLine is null and the call does nothing.
        bindDetail();
        Bundle bundle = new Bundle();
        MomentSingleRequest request = new MomentSingleRequest();
        request.momentId = momentId;
        bundle.putParcelable("params", request);
        // Only the local loader gets the moment id here; the network loader starts with null args
        // and is restarted with the id by handleLoadResult once the local load finishes.
        getSupportLoaderManager().initLoader(LOADER_ID_LOCAL, bundle, this);
        getSupportLoaderManager().initLoader(LOADER_ID_NET, null, this);

        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    // 判断是否有动态管理权限
                    final boolean isManager = PrivilegeChecker.hasPrivilege(ManagePrivilegeType.PRVLG_MNG_MONMENT);
                    AppLogger.info("MomentDetailActivity", "查询是否显示管理员:" + isManager + "  类型：ManagePrivilegeType.PRVLG_MNG_MONMENT");
                    // manager is written on the worker thread, and bindDetail is then posted to
                    // the UI thread so the header is rebound with the new flag.
                    manager = isManager;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            bindDetail();
                        }
                    });
                }
            });
        }
    }

    public void readIntentExtras() {
        Intent intent = getIntent();
        // A missing "sid" extra leaves momentId at -1, and that value is still sent in the load
        // requests.
        momentId = intent.getLongExtra("sid", -1);
        // Without a "shortcut" extra momentLine stays null until a loader delivers a moment.
        momentLine = intent.getParcelableExtra("shortcut");
    }

    public void initTitleBar() {
        // This activity is passed as the click listener, so the left back button reaches onClick,
        // which finishes the page.
        titleBar = TitleBar.create(this, this, this, this, R.string.detail, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
    }

    /**
     * 动态领导标记 成功
     * 
     * @param manager
     *            领导标记
     */
    @Override
    public void onRefreshChanged(boolean manager) {
        // Same rebind path as the privilege check in onCreate, so the header's management controls
        // follow the newest flag.
        this.manager = manager;
        bindDetail();
    }

    public void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        noDataFrame = (FrameLayout) this.findViewById(R.id.frame_no_data);
        noDataFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 拦截点击，不传递到下层
            }

        });
        noDataText = (TextView) this.findViewById(R.id.txt_no_data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds the same replies list that handleLoadResult, onReplyAdded and
        // onReplyDeleted modify.
        lineAdapter = new MomentDetailAdapter(MomentDetailActivity.this, replies);
        lineAdapter.setImageLoader(picLoader);
        lineAdapter.setListener(MomentDetailActivity.this);
        lineAdapter.setLoading(false);
        // initHeaderView needs lineAdapter to exist already, since it registers the header with
        // it.
        initHeaderView();
        recyclerView.setAdapter(lineAdapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetCommentState();
                // Returning false leaves the touch unconsumed, so the RecyclerView still scrolls
                // normally.
                return false;
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideCommentLayout();
                return false;
            }
        });
        initCommentLayout();

    }

    /**
     * 初始化加载图片
     */
    public void initImageLoaders() {
        // Both loaders show nothing while loading and use no default images; picLoader serves the
        // moment's pictures and thumbLoader, built with the extra false argument, serves
        // thumbnails.
        ImageWorker2 iw = new ImageWorker2(this);
        picLoader = iw.imageFetcher;
        picLoader.setLoadingBitmap((Bitmap) null);
        picLoader.setUseDefaultImages(false);

        ImageWorker2 iw1 = new ImageWorker2(this, false);
        thumbLoader = iw1.imageFetcher;
        thumbLoader.setLoadingBitmap((Bitmap) null);
        thumbLoader.setUseDefaultImages(false);
    }

    /**
     * 初始化头部布局
     */
    public void initHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.view_moment_detail, null, false);
        MomentCommentView commentView = (MomentCommentView) headerView.findViewById(R.id.comment_view);
        commentView.setViewStyle(1);
        // Registered as the adapter's header, so it scrolls together with the reply rows.
        lineAdapter.addHeaderView(headerView);
    }

    /**
     * 初始化头部view的holder
     */
    public void initHeaderHolder() {
        // The holder wraps the already inflated header, so every later bind call updates those
        // same views.
        headerHolder = new MomentViewHolder(headerView, picLoader);
    }

    /**
     * 绑定数据，更新界面
     */
    public void bindDetail() {
        // Called again after each load, privilege change and added reply; each call rebinds the
        // header and sets its click listeners anew, and since setOnClickListener replaces the old
        // listener they never stack.
        if (momentLine != null) {

            headerHolder.bind(momentLine, picLoader, this, 1, manager, thumbLoader, null);
            nameMap = momentLine.replyNames;
            lineAdapter.setReplyTexts(nameMap);
            // Rebinding also collapses the comment box and clears the adapter's loading flag.
            resetCommentState();

            headerHolder.commentIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (headerHolder.commentBox.getVisibility() == View.GONE) {
                        headerHolder.commentBox.setVisibility(View.VISIBLE);
                    } else {
                        headerHolder.commentBox.setVisibility(View.GONE);
                    }
                }
            });

            // The label reads cancel when the current user has already praised the moment, praise
            // otherwise.
            headerHolder.zanText.setText(momentLine.praised ? R.string.cancel : R.string.praise);
            headerHolder.zanContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    int zanCount = R.string.praise;
                    Resources r = MoaApplication.getInstance2().getResources();
                    if (momentLine != null) {
                        // zaned is true when the label still reads praise, meaning the user is
                        // praising now; e.g. label "praise" gives zaned true, the label flips to
                        // cancel, and togglePraise is sent with true. The flag comes from the
                        // label text, not from momentLine.praised.
                        boolean zaned = headerHolder.zanText.getText().toString().equals(r.getString(R.string.praise));
                        headerHolder.zanText.setText(zaned ? R.string.cancel : zanCount);
                        Contact contact = MoaApplication.getInstance2().getCurrentContact();
                        // The local praise list is changed and the header rebound before the
                        // server answers, so the change shows at once.
                        if (momentLine.praiseContacts.contains(contact)) {
                            momentLine.praiseContacts.remove(contact);
                            momentLine.praised = false;
                        } else {
                            momentLine.praiseContacts.add(contact);
                            momentLine.praised = true;
                        }
                        headerHolder.bind(momentLine, picLoader, MomentDetailActivity.this, 1, manager, thumbLoader,
                                null);
                        ReplyService.togglePraise(Reply.ReplyModule.MOMENT, momentLine.serverId, momentLine.creatorId, zaned, new RequestSingleCallbackImpl() {
                            @Override
                            public void onResult(CallbackInfo<?> callbackInfo) {
                                // The praise row is refreshed from momentLine.praiseContacts only
                                // on success with a signed-in contact.
                                if (!callbackInfo.error && MoaApplication.getInstance2().getCurrentContact() != null) {
                                    resetCommentState();
                                    headerHolder.commentView.setZanData(momentLine.praiseContacts);
                                }
                            }
                        });
                    }
                }
            });
            headerHolder.commentArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the comment input for the moment itself with no reply target, marks
                    // the adapter as loading, and after 500 ms scrolls to the last position.
                    onCommentContainerClick(null, momentLine);
                    lineAdapter.setLoading(true);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // getItemCount() - 1 is the last position; e.g. with 5 items the list
                            // scrolls to position 4.
                            recyclerView.scrollToPosition(lineAdapter.getItemCount() - 1);

                        }
                    }, 500);
                }
            });

        }
    }

    /**
     * 重置评论状态
     */
    @Override
    public void resetCommentState() {
        // Called on each rebind, on list touches and after a successful praise.
        headerHolder.commentBox.setVisibility(View.GONE);
        lineAdapter.setLoading(false);
    }

    /**
     * 重新定义界面偏移
     */
    @Override
    public void onLayoutOffset(int x, int y) {
        Log.i("MomentDetailActivity", "scrollBy: x-->" + x + " y-->" + y);
        // scrollBy moves relative to the current position; e.g. y = 120 scrolls the list a further
        // 120 pixels.
        recyclerView.scrollBy(x, y);
    }

    /**
     * 评论成功，增加行，添加评论，UI界面显示该评论
     *
     * @param reply
     */
    @Override
    public void onReplyAdded(ReplyLineVo reply) {
        // The new reply gets the local current time because it is shown before any reload from the
        // loaders.
        reply.createdTime = ApplicationUtils.getCurrentTime();
        // Appending to the shared list is enough for the adapter; bindDetail refreshes the header
        // as well.
        replies.add(reply);
        bindDetail();
        lineAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCommentClick(View view, MomentLineVo vo, ReplyLineVo reply) {
        // Three cases: a reply by someone else makes that contact the reply target, a reply by the
        // current user opens the self-comment options and stops here, and no reply, or a reply
        // without a contact, gives the plain hint. Sameness is decided by Contact.equals.
        if (reply != null && reply.getContact() != null) {
            if (!reply.getContact().equals(MoaApplication.getInstance2().getCurrentContact())) {
                replyTo = reply.getContact();
                commentEdit.setHint(getString(R.string.reply) + reply.getContact().name + ":");
            } else {
                showSelfCommentOptions(vo, reply);
                return;
            }
        } else {
            commentEdit.setHint(R.string.notice_reply_hint);
        }
        lineAdapter.setLoading(true);
        commentLayout.setVisibility(View.VISIBLE);
        commentEdit.requestFocus();
        KeyboardUtils2.showKeyboard(this, commentEdit);

        // The clicked view and its window position are kept in the inherited fields clickedView
        // and clickedViewLocation.
        clickedView = view;
        clickedView.getLocationInWindow(clickedViewLocation);

        // The target is always this page's momentLine, not the vo argument.
        currentMoment = momentLine;
    }

    /**
     * 删除我的评论成功,UI界面上删除该评论
     *
     * @param reply
     */
    @Override
    public void onReplyDeleted(MomentLineVo moment, ReplyLineVo reply) {

        // replies is shared with the adapter, so the notifyDataSetChanged in onReplySent redraws
        // without the removed row.
        replies.remove(reply);
        onReplySent();
        // When the last reply is gone, the header's comment view is hidden.
        if (!CollectionUtils.isNotEmpty(replies)) {
            headerHolder.commentView.setVisibility(View.GONE);
        }

    }

    /**
     * 删除该动态，关闭该界面
     *
     * @param moment
     */
    @Override
    public void onDeleteMoment(MomentLineVo moment) {
        // With the moment deleted there is nothing left to show, so the page closes.
        finish();
    }

    /**
     * 发送评论后，更新界面
     */
    @Override
    public void onReplySent() {
        lineAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Only the title bar's left button is handled.
        switch (view.getId()) {
        case R.id.view_title_left:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * 本地加载器和网络加载器两种，本地加载器应该在网络先加载结束
     *
     * @param id
     * 
     * @return 本地加载器、网络加载器
     */
    @Override
    public Loader<MomentSingleResult> onCreateLoader(final int id, final Bundle args) {
        // Returns null for an unknown id, or for the local id when "params" is not a
        // MomentSingleRequest; the local case also needs non-null args.
        MomentSingleLoader loader = null;
        switch (id) {
        case LOADER_ID_LOCAL: {
            Parcelable parcelable = args.getParcelable("params");
            MomentSingleRequest request;
            if (parcelable instanceof MomentSingleRequest) {
                request = (MomentSingleRequest) parcelable;
            } else {
                break;
            }
            loader = new MomentSingleLocalLoader(this, request);
            break;
        }
        case LOADER_ID_NET: {
            MomentSingleRequest request;
            // The network loader accepts a null request: onCreate creates it with null args, and
            // handleLoadResult later restarts it with the moment id.
            if (args == null) {
                request = null;
            } else {
                Parcelable parcelable = args.getParcelable("params");
                if (parcelable instanceof MomentSingleRequest) {
                    request = (MomentSingleRequest) parcelable;
                } else {
                    request = null;
                }
            }
            loader = new MomentSingleNetLoader(this, request);
            break;
        }

        }
        return loader;
    }

    /**
     * 加载完后根据加载器的id，处理加载结果
     *
     * @param loader
     * @param data
     */
    public void handleLoadResult(final Loader<MomentSingleResult> loader, final MomentSingleResult data) {
        switch (loader.getId()) {
        case LOADER_ID_LOCAL: {
            if (data != null) {
                noDataFrame.setVisibility(View.GONE);
                // expanded is UI state, so it is carried over from the moment being replaced; the
                // freshly loaded moment would otherwise drop it.
                boolean expanded = false;
                if (momentLine != null) {
                    expanded = momentLine.expanded;
                }
                momentLine = data.moment;
                momentLine.expanded = expanded;
                bindDetail();
                // Null replies become an empty list so the copy below works; replies is cleared
                // and refilled rather than replaced because the adapter holds that list.
                if (momentLine.replies == null) {
                    momentLine.replies = new ArrayList<>();
                }
                replies.clear();
                replies.addAll(momentLine.replies);
                lineAdapter.notifyDataSetChanged();
            }
            // 启动网络请求
            Bundle args = new Bundle();
            MomentSingleRequest request = new MomentSingleRequest();
            request.momentId = momentId;
            args.putParcelable("params", request);
            getSupportLoaderManager().restartLoader(LOADER_ID_NET, args, this);
            break;
        }
        case LOADER_ID_NET: {
            if (data != null) {
                if (data.error) {
                    int errorCode = data.errorCode;
                    switch (errorCode) {
                    // A moment that does not exist covers the page with the no-data frame and its
                    // text, even if cached content is bound.
                    case ErrorCodes.CONTENT_NOT_EXIST: { // 要看的这篇原文不存在
                        noDataFrame.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.VISIBLE);
                        showCenterToast(new ErrorMessages().getErrorMessage(this, errorCode));
                        break;
                    }
                    default:
                        // Other errors are shown only when nothing is bound yet; if intent or
                        // local content is present, the error is silent and that content stays.
                        if (momentLine == null) {
                            noDataFrame.setVisibility(View.VISIBLE);
                            showCenterToast(new ErrorMessages().getErrorMessage(this, errorCode));
                        }
                        break;
                    }

                } else {
                    // Successful network data goes through the same steps as the local case,
                    // replacing the cached moment and replies.
                    noDataFrame.setVisibility(View.GONE);
                    boolean expanded = false;
                    if (momentLine != null) {
                        expanded = momentLine.expanded;
                    }
                    momentLine = data.moment;
                    momentLine.expanded = expanded;
                    bindDetail();
                    if (momentLine.replies == null) {
                        momentLine.replies = new ArrayList<>();
                    }
                    replies.clear();
                    replies.addAll(momentLine.replies);
                    lineAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    protected void onDestroy() {
        if (executor != null) {
            // shutdownNow interrupts a privilege check still running and drops one not yet
            // started.
            executor.shutdownNow();
        }
        super.onDestroy();
    }

}
