/*
 * Comment screen without the default reply bar. Subclasses supply a bottom view and its height,
 * and may add views to the top container. When a reply screen started with request code 50000
 * returns OK, the new reply is read from the local database in the background and inserted at the
 * head of the list, and the reply list is refreshed. Any pending load is cancelled in finish.
 */
package com.garsadex.pocket.uin.common;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garsadex.pocket.ReplyIntents;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.reply.dao.ReplyDaoImpl;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.vo.ReplyLineVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 没有回复栏的评论界面, 子类可以提供一个固定在底部的view和顶部的view
 */
public abstract class FloatingCommentActivity extends AbsCommentActivity {
    /**
     * Both are found in initFragment; topLayout is null before then.
     */
    protected FrameLayout bottomLayout, topLayout;
    protected FloatingCommentFragment fragment;

    /**
     * Holds only the most recent load so finish can cancel it.
     */
    private BackgroundTask<Integer, Void, ReplyLineVo> loadTask;

    @Override
    protected boolean useDefaultBottomBar() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_no_replybar_comment;
    }

    @Override
    protected void initFragment() {
        super.initFragment();
        // The superclass's loadingHelper must be a FloatingCommentFragment, or this cast throws.
        fragment = (FloatingCommentFragment)loadingHelper;
        fragment.setTopOffset(getFragmentType());

        bottomLayout = (FrameLayout) findViewById(R.id.fl_bottom);

        View bottomView = getBottomView();
        if(bottomView != null) {
            // The subclass height becomes the container's bottom margin in pixels; a height of 120
            // leaves a 120 px strip for the bar.
            int bottomBarHeight = getBottomHeight();

            // 为了给底部bar留白, 把下面整个fragment container裁掉一个bottom bar的高度
            ViewGroup fragContainer = (ViewGroup)findViewById(R.id.fl_frag_container);
            ViewGroup.LayoutParams layoutParams = fragContainer.getLayoutParams();
            FrameLayout.LayoutParams newParams;
            // Existing params are cast to FrameLayout.LayoutParams, so the container must sit in a
            // FrameLayout; match-parent params are created only when none exist.
            if(layoutParams != null) {
                newParams = (FrameLayout.LayoutParams)layoutParams;
            } else {
                newParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
            newParams.bottomMargin = bottomBarHeight;
            fragContainer.setLayoutParams(newParams);

            bottomLayout.addView(bottomView);
        }

        // addTopView depends on this field, so it must not be called before initFragment.
        topLayout = (FrameLayout)findViewById(R.id.fl_top_container);
    }

    /**
     * A null child is ignored, and null params fall back to addView's defaults.
     */
    protected void addTopView(View child, FrameLayout.LayoutParams params) {
        if(child == null) {
            return;
        }

        if(params != null) {
            topLayout.addView(child, params);
        } else {
            topLayout.addView(child);
        }
    }

    @Override
    public void finish() {
        if(loadTask != null) {
            // cancel(true) may interrupt a running load; onPostExecute also checks the activity
            // state before touching the list.
            loadTask.cancel(true);
        }
        super.finish();
    }

    private void loadReplyLine(int replyId) {
        loadTask = new BackgroundTask<Integer, Void, ReplyLineVo>(){

            @Override
            protected ReplyLineVo doInBackground(Integer... params) {
                ReplyLineVo vo = null;
                try {
                    vo = ReplyLineVo.fromReply(ReplyDaoImpl.instance.loadReply(params[0]));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return vo;
            }

            @Override
            protected void onPostExecute(ReplyLineVo result) {
                super.onPostExecute(result);
                if(isFinishing() || isActivityDestroyed()) {
                    return;
                }
                if(result != null) {
                    // The new reply goes in at position 0, the head of the list.
                    fragment.addReply(result, 0);
                }
            }
        };
        loadTask.execute(replyId);
    }

    /**
     * 从回复的返回结果中获取评论数据，然后只刷新回复列表
     */
    private void refreshReply(Intent data) {
        if (data != null) {
            // An id of 0 or a missing extra skips the single-reply load, but the list refresh
            // still runs.
            int replyId = data.getIntExtra("extra_reply_id", 0);
            if(replyId > 0) {
                loadReplyLine(replyId);
            }
            fragment.refreshReplies(1);
        } else {
            AppLogger.info("FloatingCommentActivity", "data == null in refreshReply");
        }
    }

    /** 列表的顶部偏移, 默认没有 */
    protected int getFragmentType() { return 0; }
    /**
     * Defaults to the superclass's createBottomView; returning null means no bar and no bottom
     * margin.
     */
    protected View getBottomView() { return createBottomView(); }
    protected abstract int getBottomHeight();
    protected Reply.ReplyModule getCommentType() { return getReplyModule(); }

    protected void startCreateReply(final long subSid, final long subUid, Contact replyTo, ArrayList<Long> notifyWhom, String hint) {
        // The request code 50000 matches the case handled in onActivityResult, which is how the
        // result reaches refreshReply.
        ReplyIntents.startCreateReply(this, getCommentType(), subSid, subUid, replyTo, notifyWhom, hint, 50000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK goes to the superclass whatever its request code.
        if(resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 50000:
                refreshReply(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 隐藏右上角标题
     */
    @Override
    public String getSubtitle() {
        return null;
    }
}
