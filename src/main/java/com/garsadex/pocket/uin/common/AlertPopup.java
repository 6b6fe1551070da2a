package com.garsadex.pocket.uin.common;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * 提示气泡：加在活动窗口上的一小段提示文字，点一下就隐藏。
 * The view stays in the window until the caller removes it with getWindowManager().removeView(getView()).
 */
public class AlertPopup {

    private final Activity activity;
    private final View view;
    private final TextView contentView;

    public AlertPopup(Activity activity) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.popup_alert_tip, null);
        contentView = (TextView) view.findViewById(R.id.tv_alert_popup_content);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setVisibility(View.GONE);
            }
        });
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * @param byGravity true: second is a Gravity and the tip sits there, yDp below the window's
     *                  edge; false: the tip sits at the top right, xDp from the right edge and yDp
     *                  from the top
     */
    public void showAt(boolean byGravity, int second, int yDp) {
        float density = activity.getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        if (byGravity) {
            lp.gravity = second;
            lp.x = 0;
        } else {
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            lp.x = (int) (second * density);
        }
        lp.y = (int) (yDp * density);
        lp.token = activity.getWindow().getDecorView().getWindowToken();
        activity.getWindowManager().addView(view, lp);
    }

    public View getView() {
        return view;
    }

    public View getContentView() {
        return view;
    }
}
