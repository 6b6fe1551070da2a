/*
 * Compound view that inflates a binding hint layout into itself and switches between a "bound"
 * section and a "change binding" section. Every constructor ends in initView, so the child views
 * exist as soon as the view is built. Tapping the change section starts the change-bind-phone flow
 * through IntentManager, passing fixed arguments and the device info JSON from AutoSignConfig. The
 * show methods only toggle visibility, and showChangeOnly also hides the change text, which the
 * other two methods never make visible again.
 */
package com.garsadex.pocket.workattendance.wedgit;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.workattendance.api.AutoSignConfig;
import com.garsadex.procuratorate.R;

/**
 * 考勤-签到绑定
 */
public class BindPhoneHintView extends LinearLayout{
    /**
     * Created in initView from this view's context and kept for reuse.
     */
    protected LayoutInflater inflater;
    private LinearLayout rootLayout;

    //已绑定,换绑layout
    private LinearLayout stateLayout;
    private RelativeLayout changeLayout;
    private TextView changeText;

    public BindPhoneHintView(Context context) {
        super(context);

        initView();
    }

    public BindPhoneHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BindPhoneHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BindPhoneHintView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView();
    }


    /**
     * Orientation is set before adding the child so the inflated layout stacks vertically.
     */
    private void initView(){
        inflater = LayoutInflater.from(this.getContext());
        this.setOrientation(VERTICAL);
        // Passing this as parent with attachToRoot false gives the inflated root layout params
        // built for this container before addView attaches it.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.wrkatt_bindphone_hintview, this, false);
        this.addView(rootLayout);

        stateLayout = (LinearLayout) rootLayout.findViewById(R.id.bind_state_layout);
        changeLayout = (RelativeLayout) rootLayout.findViewById(R.id.bind_change_layout);
        changeText = (TextView) rootLayout.findViewById(R.id.tv_change_bind);

        // The click listener stays active until clearClickListener removes it.
        changeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.WorkflowIntents.startChangeBindPhone(getContext(), "-24", "", AutoSignConfig.getDeviceInfoJson());
            }
        });
    }

    /**
     * Removes the change-binding action; the section stays visible and just no longer reacts to
     * taps.
     */
    public void clearClickListener(){
        changeLayout.setOnClickListener(null);
    }

    public void showBindState(){
        changeLayout.setVisibility(GONE);
        stateLayout.setVisibility(VISIBLE);
    }

    public void showChangeLayout(){
        stateLayout.setVisibility(GONE);
        changeLayout.setVisibility(VISIBLE);
    }

    /**
     * Like showChangeLayout, but also hides the change text; showChangeLayout does not restore it.
     */
    public void showChangeOnly(){
        stateLayout.setVisibility(GONE);
        changeLayout.setVisibility(VISIBLE);
        changeText.setVisibility(GONE);
    }
}
