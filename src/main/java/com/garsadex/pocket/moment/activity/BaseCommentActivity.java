/*
 * Drives the comment bar under a moment feed. Tapping a moment or a reply shows the bar with a
 * hint, focuses the edit field, opens the keyboard and records where the tapped view sits in the
 * window. When the keyboard appears, the list is shifted by the gap between that view and the bar.
 * Sending goes through ReplyService using currentMoment and replyTo; on success the reply is
 * appended to that moment, the hook methods run and both fields are cleared. An expression panel
 * swaps with the keyboard and inserts emoji as image spans. initCommentLayout must run before
 * anything that touches the views.
 */
package com.garsadex.pocket.moment.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.componfragment.AllExpressionFragment;
import com.garsadex.pocket.IM.activity.componfragment.ChatExpressionFragment;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.moment.activity.adapter.MomentAdapter;
import com.garsadex.pocket.moment.vo.MomentLineVo;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.callback2.ReplyService;
import com.garsadex.pocket.reply.vo.ReplyDeleteItem;
import com.garsadex.pocket.reply.vo.ReplyLineVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.sangforwidget.toast.VerifyToast;
import com.garsadex.pocket.ui.common.ChatEditText;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.ui.widget.KeyBroadListenerFrameLayout;
import com.garsadex.pocket.ui.widget.PanelLayout;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.utils.StorageUtils2;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * Most listener methods here are empty hooks; subclasses fill them in to refresh their own lists.
 */
public class BaseCommentActivity extends BaseImageCacheActivity implements AllExpressionFragment.OnExpressionSelectedListener,
        MomentAdapter.MomentActionListener, KeyBroadListenerFrameLayout.OnKeyboardShowingListener {

    public ChatEditText commentEdit;
    public View commentLayout;
    private KeyBroadListenerFrameLayout rootView;
    private PanelLayout expressionPanel;
    public int colorSendDisabled;
    public int colorSendEnabled;
    private ChatExpressionFragment expressionFragment;
    private TextView sendButton;
    /**
     * Window x and y of the tapped view. It is replaced by a fresh zero array once the keyboard
     * offset has been applied.
     */
    protected int[] clickedViewLocation = new int[2];
    /**
     * Window position of the comment bar. It is measured only while its y is still 0, so it is
     * cached after the first keyboard show.
     */
    private int[] commentLayoutLocation = new int[2];
    public View clickedView;
    /**
     * Last computed gap between the bottom of the tapped view and the top of the comment bar.
     */
    private int keyboardOffset;
    protected MomentLineVo currentMoment;
    protected MomentLineVo pendingMoment;//正在发送回复的动态
    /**
     * Contact being answered; while it is null, the reply goes to the moment itself.
     */
    protected Contact replyTo;


    /**
     * Binds the bar, panel and buttons through findViewById, so it must run after the content view
     * is set. It leaves both the bar and the panel hidden.
     */
    public void initCommentLayout() {

        Log.i("BaseCommentActivity", "configcommentLayout");

        // Switches off the inherited hideKeyboardOnTouch flag.
        hideKeyboardOnTouch = false;
        rootView = (KeyBroadListenerFrameLayout) findViewById(R.id.root_view);
        rootView.setOnKeyboardShowingListener(this);


        expressionPanel = (PanelLayout) findViewById(R.id.send_expression_attachment_container);
        expressionPanel.setVisibility(View.GONE);

        commentLayout = findViewById(R.id.comment_layout);
        commentEdit = (ChatEditText) commentLayout.findViewById(R.id.edttxt_content);
        commentLayout.setVisibility(View.GONE);


        colorSendDisabled = getResources().getColor(R.color.notify_reply_cannot_send);
        colorSendEnabled = getResources().getColor(R.color.notify_reply_send);
        expressionFragment = ChatExpressionFragment.newInstance();
        Bundle b = new Bundle();
        // The fragment is told whether to adjust to the keyboard, using the isAdjustToKeyboard
        // hook, which returns false here.
        b.putBoolean("ADJUST_TO_KEYBORAD", isAdjustToKeyboard());
        expressionFragment.setArguments(b);


        ImageView imgBtnExpression = (ImageView) commentLayout.findViewById(R.id.imgbtn_send_express);
        imgBtnExpression.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button toggles between the two inputs. Going back to the keyboard does not
                // hide the panel here; the fragment is removed by onKeyboardShowing when the
                // keyboard appears.
                if (expressionPanel.getVisibility() == View.VISIBLE) {
                    // 显示表情界面切换到键盘输入
                    commentEdit.requestFocus();
                    KeyboardUtils2.showKeyboard(BaseCommentActivity.this, commentEdit);
                } else {
                    // 切换到表情输入
                    if (!expressionFragment.isAdded()) {
                        attachExpressionFragment();
                    }
                    KeyboardUtils2.hideKeyboard(BaseCommentActivity.this);
                    expressionPanel.setVisibility(View.VISIBLE);
                }
            }
        });


        sendButton = (TextView) commentLayout.findViewById(R.id.btn_send_content);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, only a toast is shown, and the typed text and the bar stay as they
                // are.
                if (!NetChangeReciver.isNetworkAvailable()) {
                    showToast2(getString(R.string.error_net_unusable_check_net));
                } else {
                    // sendReply runs before the field is cleared, because it passes commentEdit
                    // itself to ReplyService.
                    sendReply();
                    commentEdit.setText("");
                    resetCommentState();
                    KeyboardUtils2.hideKeyboard(BaseCommentActivity.this);
                    commentLayout.setVisibility(View.GONE);
                }
            }
        });
        // Sets the starting state; for an empty field the button starts disabled and grey.
        updateSendButton(commentEdit.getText());


        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i("BaseCommentActivity", "onFocus:" + hasFocus);
            }
        });

        /* 空实现，仅消费点击事件 */
        findViewById(R.id.send_expression_attachment_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Re-checks the send button on every edit.
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendButton(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Posts the toast to the UI thread, so it can be called from network callbacks.
     */
    public void showToast2(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VerifyToast toast = VerifyToast.makeText(BaseCommentActivity.this, msg);
                toast.setGravityAndOffset(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Only spaces and newlines are stripped before the length test. For example, "  \n " becomes
     * "" and disables the button, while "a " keeps it enabled; tabs still count as content.
     */
    public void updateSendButton(CharSequence s) {
        Log.i("BaseCommentActivity", "checkSendTv");
        if (s.toString().replaceAll(" ", "").replaceAll("\n", "").length() <= 0) {
            sendButton.setTextColor(colorSendDisabled);
            sendButton.setEnabled(false);
        } else {
            sendButton.setTextColor(colorSendEnabled);
            sendButton.setEnabled(true);
        }
    }

    /**
     * onCommentClick后，退出时重置的方法
     */
    public void resetCommentState() {
    }


    /**
     * Hook run on the UI thread after a reply succeeds, before the keyboard is hidden.
     */
    public void onReplySent() {

    }

    /**
     * Adds the emoji fragment to the panel container; callers check isAdded first.
     */
    public void attachExpressionFragment() {
        Log.i("BaseCommentActivity", "attachExpressionFragment");
        FragmentTransaction action = getSupportFragmentManager().beginTransaction();
        action.add(R.id.send_expression_attachment_container, expressionFragment);
        FragmentUtils.commit(action);
    }

    /**
     * Runs on every keyboard show, so the fragment leaves the panel whenever the keyboard takes
     * over.
     */
    public void detachExpressionFragment() {
        Log.i("BaseCommentActivity", "detachBottomFragment");
        FragmentTransaction action = getSupportFragmentManager().beginTransaction();
        action.remove(expressionFragment);
        FragmentUtils.commit(action);
    }


    /**
     * Does nothing while currentMoment is null. The moment is captured in sentMoment, so the
     * callback updates the moment that was sent even if currentMoment has changed since.
     */
    public void sendReply() {
        Log.i("BaseCommentActivity", "sendReply");

        if (currentMoment != null) {
            pendingMoment = currentMoment;
            final MomentLineVo sentMoment = currentMoment;
            ReplyService.sendReply(this, currentMoment.serverId, currentMoment.contact, replyTo, commentEdit, new Callback() {
                @Override
                public <T> void deliver(final Callback.CallbackInfo<T> info) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure, only a toast appears; currentMoment and replyTo are
                            // kept.
                            if (info.error) {
                                showToast2(new ErrorMessages().getErrorMessage(BaseCommentActivity.this, info.errorCode));
                            } else {
                                ReplyLineVo newReply = (ReplyLineVo) (info.data);
                                sentMoment.replies.add(newReply);
                                onReplySent();
                                KeyboardUtils2.hideKeyboard(BaseCommentActivity.this);
                                resetCommentState();
                                onReplyAdded(newReply);
                                // pendingMoment is cleared only if it still points at this send,
                                // so a newer pending send keeps its value.
                                if (pendingMoment == sentMoment) {
                                    pendingMoment = null;
                                }
                                currentMoment = null;
                                replyTo = null;
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * The null check lets this run before initCommentLayout. It also drops the target moment and
     * the reply contact.
     */
    public void hideCommentLayout() {
        resetCommentState();
        currentMoment = null;
        replyTo = null;
        if (commentLayout != null) {
            commentLayout.setVisibility(View.GONE);
        }
        KeyboardUtils2.hideKeyboard(this);

    }

    public void onReplyAdded(ReplyLineVo reply) {

    }

    /**
     * 回复部分代码
     */
    @Override
    public void onCommentContainerClick(View clickView, MomentLineVo notice) {
        Log.i("BaseCommentActivity", "onCommentClick");
        resetCommentState();
        if (clickView != null) {
            clickedView = clickView;
            clickedView.getLocationInWindow(clickedViewLocation);
        }
        commentLayout.setVisibility(View.VISIBLE);
        commentEdit.requestFocus();
        commentEdit.setHint(R.string.notice_reply_hint);
        currentMoment = notice;
        KeyboardUtils2.showKeyboard(BaseCommentActivity.this, commentEdit);
    }

    public void onReplyClick(MomentLineVo moment, ReplyLineVo reply) {

    }

    /** The server deleted one's own comment on the moment. */
    public void onReplyDeleted(MomentLineVo moment, ReplyLineVo reply) {

    }

    /**
     * The choice at index 0 deletes the reply on the server; every other index does nothing.
     */
    public void showSelfCommentOptions(final MomentLineVo moment, final ReplyLineVo subReply) {
        Log.i("BaseCommentActivity", "handleSelfComment");
        String[] commitOptions = getResources().getStringArray(R.array.moment_self_comment_handle);
        ConfirmDialog.show(BaseCommentActivity.this, getString(R.string.operation), commitOptions, new MoaSelectDialog.OnItemSelectListener() {

            @Override
            public void onItemSelected(int which, String item) {
                switch (which) {
                    case 0:
                        ReplyDeleteItem rd = new ReplyDeleteItem();
                        rd.replySid = subReply.serverId;
                        rd.notificationId = subReply.getNotificationId();
                        rd.parentId = subReply.parentId;
                        ReplyService.deleteReply(Reply.ReplyModule.MOMENT, rd, new RequestSingleCallbackImpl() {
                            @Override
                            public void onResult(Callback.CallbackInfo<?> info) {
                                // An error shows a centred toast. On success, the onReplyDeleted
                                // hook runs on the UI thread.
                                if (info.error) {
                                    String errorMsg = new ErrorMessages().getErrorMessage(BaseCommentActivity.this, info.errorCode);
                                    BaseCommentActivity.this.showCenterToast(errorMsg);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onReplyDeleted(moment, subReply);
                                        }
                                    });
                                }

                            }
                        });

                        // This runs as soon as the delete request is started, without waiting for
                        // its result.
                        onReplyClick(moment, subReply);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onDeleteMoment(MomentLineVo notice) {

    }

    public void onLikeItemClick(View clickedView) {

    }


    /**
     * 点赞评论部分代码
     */
    @Override
    public void onCommentClick(View clickedView, final MomentLineVo notice, final ReplyLineVo subReply) {
        // The tag on the tapped view decides the target. If it is the current user's own reply,
        // the options dialog opens and the bar stays closed. If it is someone else's reply,
        // replyTo becomes that contact and the hint reads like "Reply" plus their name and a
        // colon. Any other tag gives the plain moment hint and leaves replyTo unchanged. For a
        // reply with a null contact, neither the hint nor replyTo changes.
        Log.i("BaseCommentActivity", "onCommentItemClick");
        Object tag = clickedView.getTag();

        if (tag instanceof ReplyLineVo) {
            ReplyLineVo selectedSubReply = (ReplyLineVo) tag;
            if (selectedSubReply.getContact() != null) {
                if (selectedSubReply.getContact().equals(MoaApplication.getInstance2().getCurrentContact())) {
                    showSelfCommentOptions(notice, selectedSubReply);
                    return;
                } else {
                    replyTo = selectedSubReply.getContact();
                    commentEdit.setHint(getString(R.string.reply) + selectedSubReply.getContact().name + ":");

                }
            }
        } else {
            commentEdit.setHint(R.string.notice_reply_hint);
        }
        commentLayout.setVisibility(View.VISIBLE);
        commentEdit.requestFocus();
        KeyboardUtils2.showKeyboard(BaseCommentActivity.this, commentEdit);
        // Records the tapped view and its window position for the keyboard offset in
        // onKeyboardShowing.
        this.clickedView = clickedView;
        this.clickedView.getLocationInWindow(clickedViewLocation);
        currentMoment = notice;
    }


    @Override
    public void onRefreshChanged(boolean refresh) {

    }

    /**
     * Forwards page changes to the three-argument onLayoutOffset hook.
     */
    @Override
    public void onPageChanged(int newDataSize, int currentCount, int totalCount) {
        onLayoutOffset(newDataSize, currentCount, totalCount);
    }


    /**
     * Hook called from onKeyboardShowing with the negated keyboard offset.
     */
    public void onLayoutOffset(int x, int y) {

    }

    /** A folded row at this position moves from fromY to toY; the list keeps it in place. */
    public void onLayoutOffset(int position, int fromY, int toY) {

    }

    /** The list scrolls by this offset (to keep the tapped row above the comment bar). */
    public void onScrollBy(int xOffset, int yOffset) {

    }

    @Override
    public void onExpressionSelected(String express) {
        // "del" and "send" are control keys from the panel; any other value is an emoji code.
        if (express.equals("del")) {
            deleteLastEmoji();
        } else if (express.equals("send")) {
            // Unlike updateSendButton, this uses TextUtils.isEmpty, so text made only of spaces
            // passes. This path clears the text but does not hide the bar or reset state.
            if (TextUtils.isEmpty(commentEdit.getText().toString())) {
                showToastById(R.string.content_not_null);
            } else if (!NetChangeReciver.isNetworkAvailable()) {
                showCenterToastById(R.string.error_net_unusable_check_net);
            } else {
                sendReply();
                commentEdit.setText("");
            }
        } else {
            // The recent list holds at most 20 entries, most recent first. A new code on a full
            // list drops the last entry and goes to index 0, which keeps the size at 20. An
            // existing code is removed and reinserted at the front, so the size is unchanged.
            List<String> recentList = StorageUtils2.loadRecentExpress(this);
            if (!recentList.contains(express)) {
                if (recentList.size() >= 20) {
                    // 先移除最后一个元素
                    recentList.remove(recentList.size() - 1);
                }
            } else {
                recentList.remove(express);
            }
            recentList.add(0, express);
            StorageUtils2.saveRecentExpress(this, recentList);
            // The drawable is looked up by name, "emoji_" plus the code, in the package from
            // AppConstants2.
            String imgResourceName = "emoji_" + express;
            int drawableID = getResources().getIdentifier(imgResourceName, "drawable", AppConstants2.PACKAGE_NAME);
            // The text keeps a "[e]code[/e]" marker, and the ImageSpan covers the whole marker, so
            // the field shows one image while the underlying text keeps the code.
            String contentStr = "[e]" + express + "[/e]";
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(contentStr);
            Drawable drawable = getResources().getDrawable(drawableID);
            drawable.setBounds(0, 0, getResources().getDimensionPixelOffset(R.dimen.express_width_small), getResources().getDimensionPixelOffset(R.dimen.express_width_small));
            spannable.setSpan(new ImageSpan(drawable, imgResourceName), 0, contentStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            commentEdit.append(spannable);
        }
    }

    /**
     * Acts like a backspace. If the last span in the array ends at the end of the text, the whole
     * marker is removed; otherwise one character goes. For example, "hi[e]x[/e]" becomes "hi", and
     * "hi" becomes "h". An empty field is left unchanged.
     */
    public void deleteLastEmoji() {
        Editable et = commentEdit.getText();
        if (et.length() > 0) {
            ImageSpan[] imageSpanArray = et.getSpans(0, commentEdit.length(), ImageSpan.class);
            if (imageSpanArray.length > 0) {
                int end = et.getSpanEnd(imageSpanArray[imageSpanArray.length - 1]);
                if (end == et.length()) {
                    int start = et.getSpanStart(imageSpanArray[imageSpanArray.length - 1]);
                    et.removeSpan(imageSpanArray[imageSpanArray.length - 1]);
                    et.delete(start, end);
                } else {
                    et.delete(et.length() - 1, et.length());
                }
            } else {
                et.delete(et.length() - 1, et.length());
            }
        }
    }

    /**
     * Hook that subclasses override; its value is passed to the emoji fragment in
     * initCommentLayout.
     */
    public boolean isAdjustToKeyboard() {
        return false;
    }

    @Override
    public void onKeyboardShowing(boolean isKeyBoard) {
        Log.i("BaseCommentActivity", "onKeyboardShowing:" + isKeyBoard);
        Log.i("BaseCommentActivity", "panelLayout:" + expressionPanel.getBottom());
        // The shift happens only when the keyboard appears after a tap that recorded clickedView.
        if (isKeyBoard) {
            detachExpressionFragment();
            if (clickedView != null) {
                if (commentLayoutLocation[1] == 0) {
                    commentLayout.getLocationInWindow(commentLayoutLocation);
                }

                // For example, with the bar at y=1200, a tapped view at y=800 and a height of 100,
                // the offset is 300, and both hooks receive -300 to scroll the row up just above
                // the bar.
                keyboardOffset = commentLayoutLocation[1] - clickedViewLocation[1] - clickedView.getHeight();
                onLayoutOffset(0, -keyboardOffset);
                onScrollBy(0, -keyboardOffset);
                clickedView = null;
                clickedViewLocation = new int[2];
            }
        }
        // clickedView is cleared on every call, so each tap applies the offset at most once.
        clickedView = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        // Releasing the back key while the emoji panel is open only closes the panel and consumes
        // the event; every other key event goes through the default handling.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK && expressionPanel.getVisibility() == View.VISIBLE) { //表情栏打开情况下按返回
            expressionPanel.setVisibility(View.GONE);
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }
}
