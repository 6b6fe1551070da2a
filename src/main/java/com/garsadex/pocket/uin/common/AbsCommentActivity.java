/*
 * Hosts a comment fragment whose list header is a content view made by the subclass, and covers it
 * with a tappable message layer when the subject is missing or fails to load. onCreate sets the
 * layout, reads the intent through parseIntent and then readIntentExtras, and builds the fragment
 * unless the screen is already finishing. Subclasses supply hooks for the header, reply module,
 * subject id, bottom padding and analytics page name. Emoji insertion, pending input and the input
 * bar are passed on to the fragment.
 */
package com.garsadex.pocket.uin.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.procuratorate.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 评论界面的基类: 一个对象(汇报、外勤、沟通记录、任务)的内容 view 作为评论列表的头部, 下面是评论列表.
 * 子类给出内容 view (createContentView) 和对象 id; 对象不存在/出错时盖上一个提示层, 点击提示层重新加载.
 * 子类的钩子各有各的名字 (对象 id、意图解析), 这里都接着.
 */
public abstract class AbsCommentActivity extends BaseImageCacheActivity
        implements com.garsadex.pocket.IM.activity.componfragment.AllExpressionFragment.OnExpressionSelectedListener {

    /** 评论 fragment; BaseCommentActivity 和 FloatingCommentActivity 各自转成自己的类型 */
    protected BaseCommentFragment loadingHelper;

    /**
     * The content view given to the fragment as its list header; findViewById also searches it.
     */
    private View headerView;
    private TextView stateView;
    /**
     * Text for the message layer, set by setEmptyTip; when null, a default load-failure string is
     * used.
     */
    private String stateHint;
    private View.OnClickListener retryListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because initFragment puts the fragment into fl_frag_container, which comes
        // from this layout.
        setContentView(getContentLayoutId());
        handleIntent(getIntent());
        if (isFinishing()) {
            // parseIntent found nothing to show and has already closed the screen.
            return;
        }
        initFragment();
        String subtitle = getSubtitle();
        if (subtitle != null) {
            setTitle(subtitle);
        }
    }

    protected int getContentLayoutId() {
        return R.layout.activity_wrkreport_details;
    }

    /** 读取启动参数; 子类重写 handleIntent 时先调 super. */
    protected void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // parseIntent runs before readIntentExtras; with a null intent neither of them runs.
        parseIntent(intent);
        readIntentExtras(intent);
    }

    protected void parseIntent(Intent intent) {
    }

    protected void readIntentExtras(Intent intent) {
    }

    /** 建立评论 fragment, 把内容 view 放进它的列表头部, 并放入 fl_frag_container. */
    protected void initFragment() {
        loadingHelper = createFragment();
        headerView = createContentView();
        Reply.ReplyModule module = getReplyModule();
        if (module != null) {
            // The module and the subject id are passed on only when the subclass gives them;
            // otherwise the fragment keeps its own values.
            loadingHelper.setReplyModule(module);
        }
        long subjectId = getSubjectId();
        if (subjectId > 0) {
            loadingHelper.setSubjectServerId(subjectId);
        }
        loadingHelper.setBottomPadding(getBottomBlockHeight());
        // The fragment receives its module, subject id, padding and header before the transaction
        // adds it to the container.
        loadingHelper.createView(this, imageCache, headerView);
        // commitAllowingStateLoss lets the replace go through even after the activity state has
        // been saved, at the cost of the change not being saved with that state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_frag_container, loadingHelper)
                .commitAllowingStateLoss();
    }

    /** 有默认回复栏时用 CommentFragment, 否则用悬浮列表的 FloatingCommentFragment. */
    protected BaseCommentFragment createFragment() {
        return useDefaultBottomBar() ? new CommentFragment() : new FloatingCommentFragment();
    }

    /** 列表头部的内容 view */
    protected View createContentView() {
        return null;
    }

    protected boolean useDefaultBottomBar() {
        return true;
    }

    protected View createBottomView() {
        return null;
    }

    /** 底部固定块的高度, 列表底部留出这么多空白 */
    protected int getBottomBlockHeight() {
        return 0;
    }

    protected Reply.ReplyModule getReplyModule() {
        return null;
    }

    // 评论对象的服务器 id; 子类按自己的对象重写其中一个

    protected long getReportSid() {
        return 0;
    }

    protected long getLegWorkId() {
        return 0;
    }

    protected long getCommentAnchorId() {
        return 0;
    }

    protected long getEntityServerId() {
        return 0;
    }

    private long getSubjectId() {
        // Takes the first positive id in the order report, legwork, anchor, entity. For example,
        // 0, 42, 7, 0 gives 42. If every id is zero or negative the result is 0, and initFragment
        // then sets no subject id.
        long[] ids = {getReportSid(), getLegWorkId(), getCommentAnchorId(), getEntityServerId()};
        for (long id : ids) {
            if (id > 0) {
                return id;
            }
        }
        return 0;
    }

    /** 统计用的页面名 */
    public String getCommentKey() {
        return null;
    }

    public String getSubtitle() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are logged only for a non-null key, and onPause ends the same page
        // that onResume started.
        String page = getCommentKey();
        if (page != null) {
            MobclickAgent.onPageStart(page);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        String page = getCommentKey();
        if (page != null) {
            MobclickAgent.onPageEnd(page);
        }
    }

    /** The header is not attached to the window until the fragment's view is, so it is searched too. */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T findViewById(int id) {
        // The activity's own views are searched first. The header is searched only when they have
        // no match and only once createContentView has returned a view.
        T view = super.findViewById(id);
        if (view == null && headerView != null) {
            view = (T) headerView.findViewById(id);
        }
        return view;
    }

    // ---------------- 表情与输入 ----------------

    @Override
    public void onExpressionSelected(String name) {
        insertExpression(name);
    }

    public void insertExpression(String content) {
        if (loadingHelper != null) {
            loadingHelper.insertExpression(content);
        }
    }

    protected boolean hasPendingInput() {
        return loadingHelper != null && loadingHelper.hasPendingInput();
    }

    /** 输入框里还有没发出的评论时, 先确认再离开. */
    @Override
    public void onBackPressed() {
        // Without unsent input, back works as usual. Otherwise a yes/no dialog asks first, and
        // only yes finishes the screen.
        if (!hasPendingInput()) {
            super.onBackPressed();
            return;
        }
        new MoaAlertDialog.Builder(this)
                .setMessage(getString(R.string.comment_discard_input))
                .setPositiveText(getString(R.string.yes))
                .setNegativeText(getString(R.string.no))
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .show();
    }

    public void showInputBar() {
        // The message layer is hidden first so it does not cover the comment area being shown.
        hideStateView();
        if (loadingHelper != null) {
            loadingHelper.showCommentArea();
        }
    }

    /** 没有加载框、界面也没关闭时才接受操作 */
    protected boolean isActionAllowed() {
        // Actions are refused while the screen is finishing or destroyed, or while a loading box
        // is showing.
        return !isFinishing() && !isActivityDestroyed() && !isLoadingShowing();
    }

    public void showLoading(String message) {
        // The message layer goes away so the loading message takes its place.
        hideStateView();
        showProgressMessage(message);
    }

    // ---------------- 提示层 (空、已删除、出错) ----------------

    public void setEmptyTip(int resId) {
        stateHint = getString(resId);
    }

    /** 点击提示层时执行 (重新加载) */
    public void setLeftItemClickListener(View.OnClickListener listener) {
        retryListener = listener;
    }

    protected void showConfirmDialog(View.OnClickListener listener) {
        // Sets the same retry action as setLeftItemClickListener.
        retryListener = listener;
    }

    public void showEmptyView() {
        // All four show the same layer, and only setEmptyTip changes its text.
        showStateView();
    }

    public void showDeletedView() {
        showStateView();
    }

    public void showErrorView() {
        showStateView();
    }

    public void showNotExistView() {
        showStateView();
    }

    private void showStateView() {
        // Found through this class's findViewById; without the container, no layer is shown.
        ViewGroup container = (ViewGroup) findViewById(R.id.fl_frag_container);
        if (container == null) {
            return;
        }
        // The layer is built and added only once and then reused; later calls only update its text
        // and visibility.
        if (stateView == null) {
            stateView = new TextView(this);
            stateView.setGravity(Gravity.CENTER);
            stateView.setBackgroundColor(0xFFF5F5F5);
            stateView.setTextColor(0xFF999999);
            stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing until a retry action is set. With one set, the layer hides
                    // before the action runs, so the reload is not covered.
                    if (retryListener != null) {
                        hideStateView();
                        retryListener.onClick(v);
                    }
                }
            });
            container.addView(stateView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        stateView.setText(stateHint != null ? stateHint : getString(R.string.comment_load_failed));
        stateView.setVisibility(View.VISIBLE);
        // Brought to the front so it sits above the fragment in the same container, and the
        // comment input is hidden along with it.
        stateView.bringToFront();
        if (loadingHelper != null) {
            loadingHelper.hideCommentArea();
        }
    }

    private void hideStateView() {
        if (stateView != null) {
            // GONE keeps the layer in the container, so the next showStateView only makes it
            // visible again.
            stateView.setVisibility(View.GONE);
        }
    }
}
