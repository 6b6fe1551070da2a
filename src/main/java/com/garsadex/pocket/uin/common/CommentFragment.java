/*
 * Comment list with a reply bar: it adds a CommentWidget along the bottom of the base fragment's
 * rootView and pads the list so the bar does not cover it. onCommentEnabledChanged shows or hides
 * the bar together with that padding. onSend builds a text Reply from the inherited module,
 * subject id, creator and notify ids and posts it through ReplyService. The callback clears the
 * input and passes the returned line to addReply at index 0, while the sending flag blocks a
 * second send until the first one answers.
 */
package com.garsadex.pocket.uin.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.reply.callback2.ReplyService;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.vo.ReplyLineVo;
import com.garsadex.pocket.uin.widget.CommentWidget;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * 带回复栏的评论列表: 底部是输入框 (CommentWidget), 发出的评论加到列表最前面.
 */
public class CommentFragment extends BaseCommentFragment implements CommentWidget.SendChatListener {
    /**
     * Null until createView runs, which is why the methods below check it before use.
     */
    private CommentWidget commentWidget;
    /**
     * Set when a send starts and cleared in every branch of its callback, so taps made while a
     * send is pending post nothing.
     */
    private boolean sending;

    @Override
    void createView(Activity activity, ImageWorker imageWorker, View headerView) {
        super.createView(activity, imageWorker, headerView);
        commentWidget = new CommentWidget(activity);
        commentWidget.setOnSendChatLisenter(this);
        rootView.addView(commentWidget, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Applies the commentEnabled value already set, so the bar and the list padding match it
        // as soon as the view exists.
        onCommentEnabledChanged(commentEnabled);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The keyboard opens only when it was asked for and commenting is enabled; otherwise focus
        // stays where it is.
        if (showKeyboard && commentEnabled && commentWidget != null) {
            commentWidget.editText.requestFocus();
            KeyboardUtils2.showKeyboard(getActivity(), commentWidget.editText);
        }
    }

    @Override
    protected void onCommentEnabledChanged(boolean enabled) {
        if (commentWidget != null) {
            commentWidget.setVisibility(enabled ? View.VISIBLE : View.GONE);
            // Leaves room under the list for the input bar.
            pullListView.setPadding(0, 0, 0, enabled ? commentWidget.getResources().getDimensionPixelSize(R.dimen.comment_input_bar_height) : 0);
        }
    }

    @Override
    public void insertExpression(String content) {
        if (commentWidget != null) {
            commentWidget.onExpressionSelected(content);
        }
    }

    /** 表情面板开着时先关面板 */
    @Override
    public boolean handleBackPressed() {
        if (commentWidget != null && commentWidget.isExpressionShown()) {
            commentWidget.detachExpressionFragment();
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingInput() {
        return commentWidget != null && commentWidget.editText.getText() != null
                && commentWidget.editText.getText().toString().trim().length() > 0;
    }

    /** 发表一条文字评论, 通知对象的相关人 */
    @Override
    public void onSend(final EditText editText, String text) {
        // Text that trims to nothing, such as "  ", is ignored. So is a send without a module, or
        // with a subject id of zero or below.
        if (sending || TextUtils.isEmpty(text == null ? null : text.trim()) || replyModule == null || subjectServerId <= 0) {
            return;
        }
        sending = true;
        MoaApplication app = MoaApplication.getInstance2();
        Reply reply = new Reply();
        reply.setModule(replyModule);
        reply.setType(Reply.ReplyKind.TXT);
        reply.setNotificationId(subjectServerId);
        reply.setSubUid(creatorId);
        if (notifyIds != null && !notifyIds.isEmpty()) {
            // Copies notifyIds into a new list, so later changes to the field do not alter this
            // reply.
            reply.setmReplyToIds(new ArrayList<Long>(notifyIds));
        }
        Reply.ContentJsonData content = new Reply.ContentJsonData();
        // Stores the trimmed text, so " hi " is posted as "hi".
        content.text = text.trim();
        reply.setContextJsonData(content);
        reply.setCreatedBy(String.valueOf(app.getCurrentUserId()));
        reply.setCreateByDid(app.getCurrentDid());
        reply.setCreatedTime(System.currentTimeMillis());
        ReplyService.createReply(reply, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                Activity activity = getActivity();
                // The fragment is detached, so nothing is shown, but the flag is still reset so
                // later sends are not blocked.
                if (activity == null) {
                    sending = false;
                    return;
                }
                // The Toast and the view updates below are run on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sending = false;
                        // A failure, or data of any other type, leaves the typed text in the box
                        // so it can be sent again.
                        if (info.error || !(info.data instanceof ReplyLineVo)) {
                            Toast.makeText(context, R.string.comment_send_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The input is cleared only after a successful send.
                        editText.setText("");
                        addReply((ReplyLineVo) info.data, 0);
                    }
                });
            }
        });
    }
}
