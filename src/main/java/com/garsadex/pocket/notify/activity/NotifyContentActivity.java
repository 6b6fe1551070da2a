/*
 * Shows one notification chosen by the "serverid" extra and lets the user vote on it.
 * FavoriteManager.load delivers the stored copy and then the server's from a background thread.
 * Each delivery is moved to the UI thread and filled into the views by show, which then asks
 * VoteService for the notice's first vote. showVote either shows the recorded choice or builds the
 * option form, and submitVote uploads the choice and reloads the vote so the recorded state
 * replaces the form. The statistics item and the vote buttons only appear after show and showVote
 * have set the notification and vote fields they read.
 */
package com.garsadex.pocket.notify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.moalib.bulletin.choice.CustomChoiceLayout;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.notify.pojo.Vote;
import com.garsadex.pocket.notify.pojo.VoteType;
import com.garsadex.pocket.notify.reply.FavoriteManager;
import com.garsadex.pocket.notify.reply.VoteService;
import com.garsadex.pocket.notify.richtext.NotifyRichTextView;
import com.garsadex.pocket.protobuf.PB_OptionResult;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知详情: shows the stored copy of the notification "serverid" first, then the server's, and
 * marks it read when the server's copy is not read yet.
 * A long press on the body offers to copy it as plain text. The notice's vote shows below it: a
 * receiver votes (or abstains, the vote's last option) through VoteService; once voted, his choice
 * shows and a tap opens the vote's statistics. Its publisher's title bar opens 统计.
 */
public class NotifyContentActivity extends BaseFragmentActivity {

    /**
     * Server id from the "serverid" extra, or 0 when the extra is absent; both statistics screens
     * receive it under "key_notice_id".
     */
    private long serverId;
    private TextView titleView;
    private TextView timeView;
    NotifyRichTextView richTextView;
    private TitleBar titleBar;
    private CustomChoiceLayout voteView;
    private Notification notification;
    private Vote vote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_content);
        // The left item closes the screen; the right item opens the read statistics of this
        // notice.
        titleBar = TitleBar.create(this, this, this, this, R.string.umengpage_notify_detail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.view_title_left) {
                    finish();
                } else if (v.getId() == R.id.view_title_right) {
                    startActivity(new Intent(NotifyContentActivity.this, NotifyAnalysisActivity.class)
                            .putExtra("key_notice_id", serverId));
                }
            }
        }, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.statistics);
        // The statistics item stays hidden until show finds that the current user is the
        // publisher.
        titleBar.hideRightItem(0);
        voteView = (CustomChoiceLayout) findViewById(R.id.choice_notify_vote);
        // Fires when the user taps a vote that is already complete, and opens that vote's
        // statistics.
        voteView.setCompleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NotifyContentActivity.this, NotifyVoteAnalysisActivity.class)
                        .putExtra("key_notice_id", serverId));
            }
        });
        serverId = getIntent().getLongExtra("serverid", 0L);
        titleView = (TextView) findViewById(R.id.txt_notify_title);
        timeView = (TextView) findViewById(R.id.txt_notify_time);
        richTextView = (NotifyRichTextView) findViewById(R.id.txt_notify_content);
        richTextView.setOnLongClickListener(new RichTextCopyLongClick(this, richTextView));
        // load runs last because its deliveries write into the views looked up above.
        load();
    }

    private void load() {
        new FavoriteManager().load(serverId, new SendingListener() {
            @Override
            public <T> void deliver(final SendingInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A delivery can arrive after the screen has closed; it is dropped then.
                        if (isFinishing()) {
                            return;
                        }
                        if (info.error) {
                            // A missing local copy is normal; only the server's error is shown.
                            if (info.channel == SendingChannel.NET) {
                                new ErrorMessages().showError(NotifyContentActivity.this, info.errorCode);
                            }
                        } else if (info.data instanceof Notification) {
                            Notification notification = (Notification) info.data;
                            show(notification);
                            // The server's copy tells whether the user has read it yet.
                            if (info.channel == SendingChannel.NET && !notification.isRead()) {
                                // A null callback is passed because this screen does not use the
                                // result of marking the notice read.
                                new FavoriteManager().markRead(serverId, null);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Called once per delivered copy, so with a stored copy it runs twice and the server's copy is
     * shown last; each run starts a new vote load.
     */
    private void show(Notification notification) {
        this.notification = notification;
        titleView.setText(notification.getTitle());
        // The publish time is shown to the minute, without seconds.
        timeView.setText(DateFormat.format("yyyy-MM-dd HH:mm", notification.getPublishTime()));
        String content = notification.getContent();
        // A null body is shown as empty text.
        richTextView.setRichText(content == null ? "" : content);
        if (isPublisher()) {
            titleBar.showRightItem(0);
        }
        loadVote();
    }

    /**
     * Compares the current user id, as text, with createdBy; a null createdBy gives false.
     */
    private boolean isPublisher() {
        return String.valueOf(MoaApplication.getInstance2().getCurrentUserId()).equals(notification.getCreatedBy());
    }

    /** The notice's (first) vote, with the user's own choice when he has voted. */
    private void loadVote() {
        List<Long> ids = notification.getVoteIds();
        // With no vote ids, or a first id of 0 or less, the vote view stays hidden.
        if (ids == null || ids.isEmpty() || ids.get(0) <= 0) {
            return;
        }
        // Only the first vote id is loaded; any further ids are not shown.
        new VoteService().getVoteInfo(ids.get(0), new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (info.error) {
                            new ErrorMessages().showError(NotifyContentActivity.this, info.errorCode);
                        } else if (info.data instanceof Vote) {
                            showVote((Vote) info.data);
                        }
                    }
                });
            }
        });
    }

    private void showVote(Vote v) {
        vote = v;
        voteView.setVisibility(View.VISIBLE);
        // Once he has voted, no form is built: an abstention shows only the subject, any other
        // vote shows the subject and his result.
        if (v.voteState.isVote) {
            if (v.voteState.isWalve) {
                voteView.setWalve(v.getSubject());
            } else {
                voteView.showVoteSucceed(v.getSubject(), v.voteState.getmResult());
            }
            return;
        }
        // Any type other than SINGLE is shown as multiple choice.
        voteView.setChoiceType(v.getType() == VoteType.SINGLE ? CustomChoiceLayout.TYPE_SINGLE_CHOICE
                : CustomChoiceLayout.TYPE_MUTI_CHOICE);
        voteView.setTitle(v.getSubject());
        // the last option is 弃权, which the waive button stands for
        for (int i = 0; i < v.items.size() - 1; i++) {
            // Each option's key is its subId as text, which submitVote turns back into an integer.
            // For example, items with subIds 1, 2 and 3 add only options 1 and 2, because 3 is the
            // abstain item.
            voteView.addOption(String.valueOf(v.items.get(i).subId), v.items.get(i).itemDesc);
        }
        voteView.setSubmitButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitVote(false);
            }
        });
        voteView.setWalveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitVote(true);
            }
        });
        // The publisher sees the options but cannot vote.
        voteView.setEnable(!isPublisher());
    }

    /** Sends the chosen options, or the last one when he abstains; the vote then shows his choice. */
    private void submitVote(boolean waive) {
        List<String> keys = new ArrayList<String>();
        if (waive) {
            // Abstaining sends the last item's subId, whatever options were ticked.
            keys.add(String.valueOf(vote.items.get(vote.items.size() - 1).subId));
        } else if (vote.getType() == VoteType.SINGLE) {
            // A single-choice form with nothing ticked adds no key, so the toast below asks for a
            // choice.
            if (voteView.getSingleChoiceResult() != null) {
                keys.add(voteView.getSingleChoiceResult());
            }
        } else {
            keys.addAll(voteView.getMutiChoiceResult());
        }
        if (keys.isEmpty()) {
            showCenterToastById(R.string.notice_vote_choose_option);
            return;
        }
        List<PB_OptionResult> results = new ArrayList<PB_OptionResult>();
        for (String key : keys) {
            PB_OptionResult r = new PB_OptionResult();
            // Keys come from the subIds that showVote added as text, so they parse back to the
            // same integers.
            r.sub_id = Integer.valueOf(key);
            results.add(r);
        }
        // The form is disabled while the upload runs so a second tap cannot send the vote twice;
        // an error turns it back on.
        voteView.setEnable(false);
        new VoteService().uploadVote(vote.getServerId(), MoaApplication.getInstance2().getCurrentUserId(), results, waive,
                new Callback() {
                    @Override
                    public <T> void deliver(final CallbackInfo<T> info) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                if (info.error) {
                                    voteView.setEnable(true);
                                    new ErrorMessages().showError(NotifyContentActivity.this, info.errorCode);
                                } else {
                                    // Reloads the vote from the server so showVote takes the voted
                                    // branch and shows his choice.
                                    loadVote();
                                }
                            }
                        });
                    }
                });
    }
}
