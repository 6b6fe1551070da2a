/*
 * Shows a subject's comments in a pull list below an optional header view and pages them from the
 * server, with the local reply store as fallback and cache. The host feeds state through setters;
 * setReplyModule, setSubjectServerId, setDataReady and onActivityCreated each call maybeLoad,
 * which starts the first load only once the data is ready, the view exists and no load is running.
 * fetch sends a request and showPage applies the result on the UI thread, keeping replies,
 * oldestServerId, commentLoaded and loading in step. Pulling down hands the refresh to the host's
 * listener; pulling up asks for older comments.
 */
package com.garsadex.pocket.uin.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.garsadex.pocket.base.BaseFragment;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.comment.model.CommentData;
import com.garsadex.pocket.common.adapters.ReplyListAdapter;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.legwork.dto.ReplyRequests;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.reply.dao.ReplyDaoImpl;
import com.garsadex.pocket.reply.data.ReplyDetail;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.vo.ReplyLineVo;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表: 对象的内容 view 是列表头部, 下面是该对象的评论. 评论先从服务器取, 取不到时读本地缓存;
 * 下拉交给宿主重新加载对象, 上拉加载更早的评论.
 */
public class BaseCommentFragment extends BaseFragment {
    /**
     * Log tag for request and storage errors.
     */
    private static final String TAG = "BaseCommentFragment";
    /**
     * Page size for both the server request and the cache query; a page this size or larger means
     * more may follow.
     */
    protected static final int PAGE_SIZE = 20;

    /** 评论区的状态: 悬浮回复栏的遮盖条、评论数 */
    public interface CommentStateListener {
        void showCoverBar();

        void hideCoverBar();

        void onCommentCountChanged(int count);
    }

    /**
     * 宿主对评论区操作的响应. 下拉刷新调 onPullRefresh (宿主重新加载对象).
     */
    public interface CommentActionListener {
        /** 下拉刷新 */
        void onPullRefresh();

        /** 一次评论重新加载结束 */
        default void onReloadFinished() {
        }

        /** 上拉加载更多 */
        default void onLoadMore() {
        }

        /** 点击了空白提示 */
        default void onEmptyAction() {
        }

        /** 评论列表的数据变了, 宿主可重新绑定列表 */
        default void refreshReplyList() {
        }

        default BaseCommentActivity getCommentActivity() {
            return null;
        }
    }

    protected Context context;
    /**
     * Created by createView; null until then, so every setter that touches it checks for null
     * first.
     */
    protected FloatingFreePullListView pullListView;
    /** 列表当前的 adapter (评论或宿主给的其它列表) */
    protected BaseAdapter adapter;
    protected ReplyListAdapter commentAdapter;
    /**
     * Shared with commentAdapter, which reads it directly; newest page first, older pages appended
     * at the end.
     */
    protected final List<ReplyLineVo> replies = new ArrayList<ReplyLineVo>();
    protected FrameLayout rootView;

    protected Reply.ReplyModule replyModule;
    protected long subjectServerId;
    protected long creatorId;
    protected int commentCount;
    protected boolean commentEnabled;
    protected boolean showKeyboard;
    protected List<Long> notifyIds;
    protected ArrayList<CommentData> commentTargets;

    /**
     * Set by setDataReady; together with commentLoaded and loading it gates maybeLoad.
     */
    private boolean dataReady;
    private boolean commentLoaded;
    /**
     * True while a fetch is waiting for its result; blocks a second fetch until showPage's
     * runnable clears it.
     */
    private boolean loading;
    /**
     * Smallest positive server id among loaded comments; the next older page is requested before
     * it, and 0 means no older page can be asked for.
     */
    private long oldestServerId;
    private int sidePadding, topPadding, bottomPadding;
    /**
     * Kept here so a value set before createView is applied when the list is built.
     */
    private boolean refreshEnabled = true;

    protected CommentActionListener actionListener;
    protected CommentStateListener stateListener;

    /**
     * Builds the view at once, so the host can use the list (headers, floating view) right after
     * initFragment, before the fragment is attached.
     */
    void createView(Activity activity, ImageWorker imageWorker, View headerView) {
        context = activity;
        rootView = new FrameLayout(activity);
        pullListView = new FloatingFreePullListView(activity);
        // The pull list fills the frame root, so callers can add overlay views to the same root.
        rootView.addView(pullListView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pullListView.setPullRefreshEnabled(refreshEnabled);
        // Pull-up loading is off, while scroll loading is on, so older comments load when the list
        // reaches the end.
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(true);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                onPullDown();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                onPullUp();
            }
        });
        pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirst = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires many times per scroll; onIndexChanged is called only when the
                // first visible position really changes.
                if (firstVisibleItem != lastFirst) {
                    lastFirst = firstVisibleItem;
                    onIndexChanged(firstVisibleItem);
                }
            }
        });

        FloatingFreeListView listView = pullListView.getRefreshableView();
        if (headerView != null) {
            listView.appendHeader(headerView);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows and other adapters' items are not ReplyLineVo and are ignored here.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof ReplyLineVo) {
                    onReplyLine((ReplyLineVo) item);
                }
            }
        });
        // Applies padding set before the view existed.
        applyPadding();
        // The comment adapter is bound last, after subclasses have seen the list and root view, so
        // headers they add come before the adapter.
        commentAdapter = new ReplyListAdapter(activity, replies, imageWorker);
        onListViewReady(listView);
        onViewCreated(rootView);
        bindAdapter(commentAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hosts may build the view earlier through createView; only a fragment without one gets a
        // fresh view here, with no image worker and no header.
        if (rootView == null) {
            createView(getActivity(), null, null);
        }
        // A view can have only one parent, so the root is detached from any earlier container
        // before it is returned again.
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view exists by now, so a load that was waiting only on that can start.
        maybeLoad();
    }

    // ---------------- 子类钩子 ----------------

    protected void onViewCreated(View contentView) {
    }

    protected void onListViewReady(FloatingFreeListView listView) {
    }

    /** 点击了一条评论 */
    protected void onReplyLine(ReplyLineVo replyLine) {
    }

    /** 列表第一个可见项变了 */
    protected void onIndexChanged(int firstItemIndex) {
    }

    // ---------------- 宿主设置 ----------------

    public void setReplyModule(Reply.ReplyModule module) {
        this.replyModule = module;
        maybeLoad();
    }

    public void setSubjectServerId(long serverId) {
        // A new subject drops the old comments and paging position so the next load starts from
        // the newest page; the same id changes nothing but still tries maybeLoad.
        if (serverId != subjectServerId) {
            subjectServerId = serverId;
            commentLoaded = false;
            replies.clear();
            oldestServerId = 0;
            if (commentAdapter != null) {
                commentAdapter.notifyDataSetChanged();
            }
        }
        maybeLoad();
    }

    /** 绑定对象; load 为 true 时立即加载评论 */
    public void bindEntity(long serverId, boolean load) {
        setSubjectServerId(serverId);
        if (load) {
            loadComments();
        }
    }

    /** 对象内容已加载, 可以加载评论了, 也可以评论了 */
    public void setDataReady(boolean ready) {
        dataReady = ready;
        // The first time data is ready, commenting is turned on.
        if (ready && !commentEnabled) {
            showCommentArea();
        }
        maybeLoad();
    }

    /** isFirst 为 false 时是对象的刷新, 评论也重新加载 */
    public void setFirstLoad(boolean isFirst) {
        if (!isFirst) {
            // A refresh of the subject clears commentLoaded so that setDataReady's maybeLoad
            // fetches the comments again.
            commentLoaded = false;
        }
        setDataReady(true);
    }

    public void setCommentCount(int count) {
        commentCount = count;
        if (stateListener != null) {
            stateListener.onCommentCountChanged(count);
        }
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public void setCommentEnabled(boolean enabled) {
        commentEnabled = enabled;
        onCommentEnabledChanged(enabled);
    }

    /** CommentFragment shows or hides its input bar here. */
    protected void onCommentEnabledChanged(boolean enabled) {
    }

    public void setShowKeyboard(boolean show) {
        showKeyboard = show;
    }

    /** 评论通知的人 (对象的相关人) */
    public void setRelatedIds(List<Long> ids) {
        // The list is copied, so later changes to the caller's list do not reach this fragment.
        notifyIds = ids == null ? null : new ArrayList<Long>(ids);
    }

    /** 评论所属的对象; 还没有对象 id 时取第一个对象的 id */
    public void setCommentTargets(ArrayList<CommentData> targets) {
        commentTargets = targets;
        // Only fills in a missing subject id; an id already set is kept even if the first target
        // differs.
        if (targets != null && !targets.isEmpty() && subjectServerId <= 0) {
            setSubjectServerId(targets.get(0).targetId);
        }
    }

    public void setContentPadding(int padding) {
        sidePadding = padding;
        applyPadding();
    }

    public void setTopPadding(int padding) {
        topPadding = padding;
        applyPadding();
    }

    void setBottomPadding(int padding) {
        bottomPadding = padding;
        applyPadding();
    }

    private void applyPadding() {
        if (pullListView != null) {
            // The same side padding goes on left and right.
            pullListView.getRefreshableView().setPadding(sidePadding, topPadding, sidePadding, bottomPadding);
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        if (pullListView != null) {
            pullListView.setPullRefreshEnabled(enabled);
        }
    }

    public void setHasMore(boolean hasMore) {
        if (pullListView != null) {
            pullListView.setHasMoreData(hasMore);
        }
    }

    public void setCommentActionListener(CommentActionListener listener) {
        actionListener = listener;
    }

    public void setCommentStateListener(CommentStateListener listener) {
        stateListener = listener;
    }

    // ---------------- 列表 ----------------

    /** 把评论列表设为列表内容 */
    public void initialize() {
        bindAdapter(commentAdapter);
    }

    public void bindAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        if (pullListView != null) {
            pullListView.getRefreshableView().setAdapter(adapter);
        }
    }

    public ReplyListAdapter getCommentAdapter() {
        return commentAdapter;
    }

    public boolean isCommentLoaded() {
        return commentLoaded;
    }

    public void finishRefresh() {
        if (pullListView != null) {
            // Both directions are closed because the caller may not know which one started the
            // load.
            pullListView.onPullDownRefreshComplete();
            pullListView.onPullUpRefreshComplete();
        }
    }

    /** 对象被删除: 评论区不再显示 */
    public void onSubjectDeleted() {
        // Clearing dataReady stops maybeLoad from loading comments for the deleted subject.
        dataReady = false;
        hideCommentArea();
    }

    public void hideCommentArea() {
        setCommentEnabled(false);
        replies.clear();
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
        if (pullListView != null) {
            pullListView.setPullLoadEnabled(false);
        }
    }

    void showCommentArea() {
        setCommentEnabled(true);
    }

    /** 在 index 处加入一条新评论 (新发出的) */
    public void addReply(ReplyLineVo reply, int index) {
        // Duplicates are found with equals, so a reply already in the list, for example one also
        // returned by a fetch, is not added or counted twice.
        if (reply == null || replies.contains(reply)) {
            return;
        }
        // The index is clamped into range: with 3 replies, 50 inserts at 3 and -1 at 0.
        replies.add(Math.max(0, Math.min(index, replies.size())), reply);
        commentAdapter.notifyDataSetChanged();
        setCommentCount(commentCount + 1);
        if (actionListener != null) {
            actionListener.refreshReplyList();
        }
    }

    /** 从第 page 页重新加载; 第 1 页即全部重新加载 */
    public void refreshReplies(int page) {
        // Only two cases: page 1 or below restarts from the newest page, any higher page fetches
        // the next older one.
        if (page <= 1) {
            reloadComments();
        } else {
            loadMoreComments();
        }
    }

    public void reloadComments() {
        // Resetting the paging position makes the next fetch ask for the newest page, and showPage
        // then replaces the list.
        commentLoaded = false;
        oldestServerId = 0;
        loadComments();
    }

    public void reloadComments(long serverId) {
        // Unlike setSubjectServerId, the current list is not cleared here; the first page that
        // arrives replaces it.
        subjectServerId = serverId;
        reloadComments();
    }

    // ---------------- 输入 (CommentFragment 实现) ----------------

    public void insertExpression(String content) {
    }

    public boolean handleBackPressed() {
        return false;
    }

    public boolean hasPendingInput() {
        return false;
    }

    // ---------------- 加载 ----------------

    private void maybeLoad() {
        // All four conditions must hold; each setter that changes one of them calls this again, so
        // the load starts as soon as the last one is met.
        if (dataReady && !commentLoaded && !loading && rootView != null) {
            loadComments();
        }
    }

    private void onPullDown() {
        if (actionListener != null) {
            // With a host, the host reloads the subject and is expected to reload comments through
            // setFirstLoad or reloadComments.
            actionListener.onPullRefresh();
        } else {
            reloadComments();
        }
    }

    private void onPullUp() {
        // Comments are paged only while the comment adapter is bound; with any other adapter the
        // host handles paging in onLoadMore.
        if (adapter == commentAdapter) {
            loadMoreComments();
        }
        if (actionListener != null) {
            actionListener.onLoadMore();
        }
        if (adapter != commentAdapter) {
            // No comment fetch will close the pull-up state for another adapter, so it is closed
            // at once.
            pullListView.onPullUpRefreshComplete();
        }
    }

    /** 加载第一页评论 */
    public void loadComments() {
        fetch(0);
    }

    private void loadMoreComments() {
        // With no known oldest id there is nothing to page before, so the load indicator is just
        // closed.
        if (oldestServerId > 0) {
            fetch(oldestServerId);
        } else if (pullListView != null) {
            pullListView.onPullUpRefreshComplete();
        }
    }

    /** 取 beforeServerId 之前的一页评论 (0 为最新一页); 服务器失败时读本地缓存. */
    private void fetch(final long beforeServerId) {
        // Without a module, a positive subject id or with a load already running, the request is
        // dropped and loading stays unchanged.
        if (replyModule == null || subjectServerId <= 0 || loading) {
            return;
        }
        loading = true;
        // Module and subject id are captured now so the result is applied to what was asked, even
        // if the host changes them meanwhile.
        final Reply.ReplyModule module = replyModule;
        final long subjectId = subjectServerId;
        Callback callback = new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                List<Reply> page;
                // A good response first removes the server ids it lists from the local store, then
                // saves the page; a storage error is logged and the page is still shown.
                if (!info.error && info.data instanceof ReplyDetail) {
                    ReplyDetail detail = (ReplyDetail) info.data;
                    page = detail.replies;
                    try {
                        if (detail.ids != null && !detail.ids.isEmpty()) {
                            ReplyDaoImpl.instance.batchDeleteByServerIds(module, detail.ids);
                        }
                        ReplyDaoImpl.instance.batchSaveReplies(page);
                    } catch (SQLException e) {
                        AppLogger.error(TAG, "save replies", e);
                    }
                } else {
                    // On an error or an unexpected result type, the same page is read from the
                    // local store.
                    page = ReplyDaoImpl.instance.listReplies(module, subjectId, beforeServerId, PAGE_SIZE);
                }
                showPage(subjectId, beforeServerId, page);
            }
        };
        try {
            ReplyRequests.getReplies(module, subjectId, PAGE_SIZE, beforeServerId, null, callback);
        } catch (IOException e) {
            AppLogger.error(TAG, "get replies", e);
            // A request that cannot be sent also falls back to the local store.
            showPage(subjectId, beforeServerId, ReplyDaoImpl.instance.listReplies(module, subjectId, beforeServerId, PAGE_SIZE));
        }
    }

    private void showPage(final long subjectId, final long beforeServerId, final List<Reply> page) {
        final List<ReplyLineVo> lines = page == null ? new ArrayList<ReplyLineVo>() : ReplyLineVo.fromReplies(page);
        long oldest = 0;
        if (page != null) {
            for (Reply r : page) {
                // Ids of 0 or less are skipped; for server ids 105, 0, 98 and 120 the oldest is
                // 98.
                if (r.getServerId() > 0 && (oldest == 0 || r.getServerId() < oldest)) {
                    oldest = r.getServerId();
                }
            }
        }
        final long pageOldest = oldest;
        Activity activity = getActivity();
        Runnable apply = new Runnable() {
            @Override
            public void run() {
                loading = false;
                // If the subject changed while loading, this result is dropped and the newest page
                // of the current subject is requested.
                if (subjectId != subjectServerId) {
                    finishRefresh();
                    loadComments();
                    return;
                }
                // A first-page load replaces the list; an older page is appended after the
                // comments already shown.
                if (beforeServerId <= 0) {
                    replies.clear();
                }
                for (ReplyLineVo line : lines) {
                    if (!replies.contains(line)) {
                        replies.add(line);
                    }
                }
                // A page without positive server ids keeps the previous paging position.
                if (pageOldest > 0) {
                    oldestServerId = pageOldest;
                }
                commentLoaded = true;
                commentAdapter.notifyDataSetChanged();
                finishRefresh();
                // A full page of 20 suggests more may follow; 13 ends paging.
                setHasMore(lines.size() >= PAGE_SIZE);
                // The shown count only grows here: a server count larger than the loaded comments
                // is kept.
                if (commentCount < replies.size()) {
                    setCommentCount(replies.size());
                }
                if (actionListener != null) {
                    // onReloadFinished is reported only for first-page loads; refreshReplyList
                    // follows every applied page.
                    if (beforeServerId <= 0) {
                        actionListener.onReloadFinished();
                    }
                    actionListener.refreshReplyList();
                }
            }
        };
        if (activity != null) {
            activity.runOnUiThread(apply);
        } else if (rootView != null) {
            rootView.post(apply);
        } else {
            // With neither an activity nor a view the result cannot be shown, so only the loading
            // flag is cleared and a later load can run.
            loading = false;
        }
    }
}
