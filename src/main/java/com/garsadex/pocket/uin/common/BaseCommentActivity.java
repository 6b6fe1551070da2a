/*
 * Comment screen base that takes the fragment made in initFragment as a CommentFragment and
 * forwards expression picks, back presses and pending-input checks to it. sendComment passes
 * related user ids and, when the network is up, a one-item list of comment targets to that
 * fragment.
 */
package com.garsadex.pocket.uin.common;

import android.os.Bundle;

import com.garsadex.pocket.IM.activity.componfragment.AllExpressionFragment;
import com.garsadex.pocket.comment.model.CommentData;
import com.garsadex.pocket.comment.model.CommentTarget;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCommentActivity extends AbsCommentActivity
        implements AllExpressionFragment.OnExpressionSelectedListener {


    /**
     * Null until initFragment runs; sendComment and hasPendingInput check for null, while
     * insertExpression and onBackPressed assume it is set.
     */
    protected CommentFragment commentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_wrkreport_details;
    }

    @Override
    protected void initFragment() {
        super.initFragment();
        // The inherited loadingHelper must be a CommentFragment or this cast throws.
        commentFragment = (CommentFragment) loadingHelper;
    }

    @Override
    public String getCommentKey() {
        return null;
    }

    /**
     * 提交用户列表，网络可用时再提交一条评论数据
     *
     * @param users     用户id列表
     * @param type      评论对象类型
     * @param targetId  对象id
     * @param commentId 评论id
     */
    public void sendComment(List<Long> users, CommentTarget type, long targetId, long commentId) {
        if (commentFragment != null) {
            // A null or empty list leaves the fragment's related ids as they were.
            if (users != null && users.size() > 0) {
                commentFragment.setRelatedIds(users);
            }
            // When offline, no target list is sent.
            if (NetChangeReciver.isNetworkAvailable()) {
                ArrayList<CommentData> comments = new ArrayList<>();
                CommentData comment = new CommentData();
                comment.commentId = commentId;
                comment.type = type;
                comment.targetId = targetId;
                comments.add(comment);
                commentFragment.setCommentTargets(comments);
            }
        }
    }

    @Override
    public void insertExpression(String content) {
        commentFragment.insertExpression(content);
    }

    @Override
    public void onBackPressed() {
        // The fragment handles back first; the activity closes only when the fragment does not
        // take it.
        if (!commentFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean hasPendingInput() {
        return commentFragment != null && commentFragment.hasPendingInput();
    }


}
