/*
 * Floating message dialog built from a fixed layout with a title, a scrollable message area, a
 * button area and a quit button that dismisses it. The constructor sets the layout, sizes and
 * positions the window, and finds every view. It then calls two subclass hooks:
 * onButtonContainerReady during the view lookup, and adjustWindow with the finished attributes.
 * setMessageView and setButtonView each replace whatever their area held before.
 */
package com.garsadex.pocket.sangforwidget.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * Float(悬浮窗口样式)
 */
public class FloatingDialog extends ThemedDialog {

    protected TextView titleView;

    protected RelativeLayout messageContainer;

    protected Button quitButton;

    protected RelativeLayout buttonContainer;

    protected RelativeLayout buttonContainerForBg;

    protected LinearLayout bodyLayout;

    protected ScrollView messageScroll;

    protected Context context;

    /**
     * Hook called last in the constructor, with the window attributes already sized and
     * positioned; by default it changes nothing.
     */
    protected void adjustWindow(WindowManager.LayoutParams params) {
    }

    public FloatingDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.dialog_moa_floating);
        WindowManager.LayoutParams mParams = getWindow().getAttributes();
        DisplayMetrics display = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(display);
        // With left gravity, x is an offset from the screen's left edge.
        mParams.gravity = Gravity.LEFT;

        // Width is the screen width minus the side margin on both sides plus the body offset. With
        // a 1080 px screen, a 40 px margin and a 10 px offset: 1080 - 80 + 10 = 1010 px.
        mParams.width = display.widthPixels - context.getResources().getDimensionPixelSize(R.dimen.dialog_margin_left_right)
                * 2
                + context.getResources().getDimensionPixelSize(R.dimen.public_dialog_body_offset);
        // x is the margin minus the offset, 30 px in that example. The window then spans 30 to
        // 1040 px: it still ends 40 px from the right edge but reaches 10 px further left.
        mParams.x = (int) (context.getResources().getDimensionPixelSize(R.dimen.dialog_margin_left_right) - context.getResources()
                .getDimensionPixelSize(R.dimen.public_dialog_body_offset));
        initViews();
        adjustWindow(mParams);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        messageContainer = (RelativeLayout) findViewById(R.id.rl_dialog_message_container);
        buttonContainer = (RelativeLayout) findViewById(R.id.rl_button_container);
        // Runs inside the FloatingDialog constructor, before any subclass constructor body or
        // field initializer, so overrides may only use the container they are given.
        onButtonContainerReady(buttonContainer);

        quitButton = (Button) findViewById(R.id.btn_quit);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        messageScroll = (ScrollView) findViewById(R.id.sv_message_scroll);
        bodyLayout = (LinearLayout) findViewById(R.id.ll_body);
        buttonContainerForBg = (RelativeLayout) findViewById(R.id.rl_button_container_for_bg);
    }

    protected void onButtonContainerReady(ViewGroup buttonContainer) {

    }

    public void setQuitVisibility(int flag) {
        quitButton.setVisibility(flag);
    }

    public void setTitleVisibility(int flag) {
        titleView.setVisibility(flag);
    }

    public void setContentLayout(int layoutId) {
        setMessageView(LayoutInflater.from(context).inflate(layoutId, null));
    }

    public void setMessageView(View view) {
        messageContainer.removeAllViews();
        messageContainer.addView(view);
    }

    public void setButtonLayout(int layoutId) {
        // Inflated with no parent, so these explicit params make the button view full width and as
        // tall as its content.
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setButtonView(view);
        view.setLayoutParams(params);
    }

    public void setButtonView(View view) {
        buttonContainer.removeAllViews();
        buttonContainer.addView(view);
    }

    @Override
    public void setTitle(CharSequence message) {
        // Writes to the dialog's own title view instead of the window title.
        titleView.setText(message);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setBodyBackgroundColor(int color) {
        bodyLayout.setBackgroundColor(color);
    }

    public void setButtonBackgroundRes(int resId) {
        buttonContainerForBg.setBackgroundResource(resId);
    }
}
