/*
 * Wraps two TextImageNormalForm rows, a repeat mode row and an end-of-repeat row, and exposes them
 * through one-line delegations. initLayout looks both rows up by id, and every setter, getter and
 * change query afterwards forwards to those two fields, so none of them may run before it. Change
 * tracking works in two steps: backupMode or backupEnd is called first, and later isModeChanged or
 * isEndChanged asks the same form through backup and isChanged.
 */
package com.garsadex.pocket.schedule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garsadex.pocket.uin.widget.DiyWidget;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

public class NewRepeatLayout extends DiyWidget {
    private TextImageNormalForm modeForm;
    private TextImageNormalForm endForm;

    public NewRepeatLayout(Context context) {
        super(context);
    }

    public NewRepeatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewRepeatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NewRepeatLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_custm_schedule_repeat_layout_new;
    }

    @Override
    protected void initLayout(View rootView) {
        super.initLayout(rootView);

        // The casts throw ClassCastException if the layout puts a different view type at these
        // ids; both fields stay null until this runs.
        modeForm = (TextImageNormalForm) rootView.findViewById(R.id.tinf_repeat_mode_new);
        endForm = (TextImageNormalForm) rootView.findViewById(R.id.tinf_end_of_repeat_new);
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();
    }

    @Override
    protected void initDividers() {
        super.initDividers();
    }

    public void setOnModeClickListener(OnClickListener listener) {
        modeForm.setOnClickListener(listener);
    }

    public void setOnEndClickListener(OnClickListener listener) {
        endForm.setOnClickListener(listener);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden end row takes no space.
     */
    public void setEndVisible(boolean visible) {
        endForm.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setModeExtra(Object extra) {
        modeForm.setExtra(extra);
    }

    public void setModeValue(String value) {
        modeForm.setValue(value);
    }

    public void setEndValue(String value) {
        endForm.setValue(value);
    }

    /**
     * Overload taking a string resource id, which is passed straight to the form rather than
     * resolved here.
     */
    public void setEndValue(int resId) {
        endForm.setValue(resId);
    }

    public void setEndExtra(Object extra) {
        endForm.setExtra(extra);
    }

    public Object getEndExtra() {
        return endForm.getExtra();
    }

    public void backupMode() {
        modeForm.backup();
    }

    public void backupEnd() {
        endForm.backup();
    }

    public boolean isModeChanged() {
        return modeForm.isChanged();
    }

    public boolean isEndChanged() {
        return endForm.isChanged();
    }
}
