package com.garsadex.pocket.notify.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.notify.reply.FavoriteManager;
import com.garsadex.pocket.notify.richtext.NotifyRichTextView;
import com.garsadex.procuratorate.R;

/**
 * 通知详情: shows the stored copy of the notification "serverid" first, then the server's, and
 * marks it read when the server's copy is not read yet.
 * A long press on the body offers to copy it as plain text.
 */
public class NotifyContentActivity extends BaseFragmentActivity {

    private long serverId;
    private TextView titleView;
    private TextView timeView;
    NotifyRichTextView richTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_content);
        serverId = getIntent().getLongExtra("serverid", 0L);
        titleView = (TextView) findViewById(R.id.txt_notify_title);
        timeView = (TextView) findViewById(R.id.txt_notify_time);
        richTextView = (NotifyRichTextView) findViewById(R.id.txt_notify_content);
        richTextView.setOnLongClickListener(new RichTextCopyLongClick(this, richTextView));
        load();
    }

    private void load() {
        new FavoriteManager().load(serverId, new SendingListener() {
            @Override
            public <T> void deliver(final SendingInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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
                                new FavoriteManager().markRead(serverId, null);
                            }
                        }
                    }
                });
            }
        });
    }

    private void show(Notification notification) {
        titleView.setText(notification.getTitle());
        timeView.setText(DateFormat.format("yyyy-MM-dd HH:mm", notification.getPublishTime()));
        String content = notification.getContent();
        richTextView.setRichText(content == null ? "" : content);
    }
}
