/*
 * Binds a message's send-status row inside a given root view and shows the sending, failed or sent
 * state. The constructor looks up the views at once, and retry and cancel clicks forward the
 * current item to the listener. Both item and listener are read when the click happens, so setItem
 * and setListener may be called in any order and again when the row is reused.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * 发送状态holder
 */
public class SendStatusHolder<T> {

    public interface SendStatusListener<T> {
        public void onCancel(T t);

        public void onRetry(T t);
    }

    private View rootView;
    private ImageView failIcon;
    private TextView statusText;

    /**
     * 重新发送
     */
    private TextView retryView;
    // 取消发送
    private TextView cancelView;
    private View wrapperView;

    private SendStatusListener<T> listener;

    private Context context;

    private T item;

    public SendStatusHolder(View rootView) {
        super();
        this.context = rootView.getContext();
        this.rootView = rootView;
        initViews();
    }

    public void initViews() {
        failIcon = (ImageView) rootView.findViewById(R.id.img_send_fail_icon);
        statusText = (TextView) rootView.findViewById(R.id.tv1);
        retryView = (TextView) rootView.findViewById(R.id.tv2);
        // Retry and cancel are optional in the layout; click handlers are attached only when the
        // views are found.
        if (retryView != null) {
            retryView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRetry(item);
                    }
                }
            });
        }
        cancelView = (TextView) rootView.findViewById(R.id.tv3);
        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancel(item);
                    }
                }
            });
        }
        wrapperView = rootView.findViewById(R.id.view_sfr);
    }

    public void setItem(T item) {
        this.item = item;
    }

    // 1: 发送中, 2: 发送失败, 3: 发送成功
    public void setStatus(int status) {
        // Without retry or cancel views, no status is shown at all, and values other than 1, 2 and
        // 3 change nothing. The wrapper, icon and status text views must exist whenever retry and
        // cancel do.
        if (retryView == null || cancelView == null) {
            return;
        }
        switch (status) {
            case 1: {
                wrapperView.setVisibility(View.VISIBLE);
                failIcon.setVisibility(View.VISIBLE);
                failIcon.setImageResource(R.drawable.sending);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.sending);
                statusText.setTextColor(Color.parseColor("#007fff"));
                // INVISIBLE rather than GONE keeps the layout space of the action views while
                // sending.
                retryView.setVisibility(View.INVISIBLE);
                cancelView.setVisibility(View.INVISIBLE);
                break;
            }
            case 2: {
                wrapperView.setVisibility(View.VISIBLE);
                failIcon.setVisibility(View.VISIBLE);
                failIcon.setImageResource(R.drawable.msg_send_fail);
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(Color.parseColor("#e54c3a"));
                statusText.setText(R.string.send_fail);
                retryView.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.VISIBLE);
                break;
            }

            // Success hides only the wrapper. The icon and text keep their last state until status
            // 1 or 2 shows the wrapper again and resets them.
            case 3:
                wrapperView.setVisibility(View.GONE);
                break;
        }
    }

    public void setListener(SendStatusListener<T> listener) {
        this.listener = listener;
    }
}
