/*
 * Wraps three TextImageNormalForm rows, repeat mode, frequency and end of repeat, each forwarded
 * to by thin one-line methods. initLayout fills the three fields by id, so no other method may be
 * called before it. Change tracking differs from NewRepeatLayout: the caller hands each form its
 * baseline through setModeBackup, setFreqBackup or setEndBackup, then passes the value under test
 * into the matching is...Changed(current). Each row also carries an opaque extra object that the
 * caller stores and reads back.
 */
package com.garsadex.pocket.schedule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garsadex.pocket.uin.widget.DiyWidget;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

public class OldRepeatLayout extends DiyWidget {
    private TextImageNormalForm modeForm;
    private TextImageNormalForm freqForm;
    private TextImageNormalForm endForm;

    public OldRepeatLayout(Context context) {
        super(context);
    }

    public OldRepeatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OldRepeatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OldRepeatLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_custm_schedule_repeat_layout_old;
    }

    @Override
    protected void initLayout(View rootView) {
        super.initLayout(rootView);

        // These ids end in _old to match this class's own layout; a cast throws if another view
        // type sits at one of them.
        modeForm = (TextImageNormalForm) rootView.findViewById(R.id.tinf_repeat_mode_old);
        freqForm = (TextImageNormalForm) rootView.findViewById(R.id.tinf_repeat_freq_old);
        endForm = (TextImageNormalForm) rootView.findViewById(R.id.tinf_end_of_repeat_old);
    }

    public void setFreqVisible(boolean visible) {
        freqForm.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEndVisible(boolean visible) {
        endForm.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only VISIBLE counts as visible; the setters use GONE when hiding, but an INVISIBLE state set
     * elsewhere would also read as false.
     */
    public boolean isFreqVisible() {
        return freqForm.getVisibility() == View.VISIBLE;
    }

    public boolean isEndVisible() {
        return endForm.getVisibility() == View.VISIBLE;
    }

    public void setModeExtra(Object extra) {
        modeForm.setExtra(extra);
    }

    public void setFreqExtra(Object extra) {
        freqForm.setExtra(extra);
    }

    public void setEndExtra(Object extra) {
        endForm.setExtra(extra);
    }

    public Object getModeExtra() {
        return modeForm.getExtra();
    }

    public Object getFreqExtra() {
        return freqForm.getExtra();
    }

    public Object getEndExtra() {
        return endForm.getExtra();
    }

    /**
     * The result comes from the form comparing the value passed here against the baseline it was
     * given through setModeBackup.
     */
    public boolean isModeChanged(Object current) {
        return modeForm.isChanged(current);
    }

    public boolean isFreqChanged(Object current) {
        return freqForm.isChanged(current);
    }

    public boolean isEndChanged(Object current) {
        return endForm.isChanged(current);
    }

    /**
     * Goes to the same form that isModeChanged queries, so the two work as a pair; the frequency
     * and end rows have matching pairs below.
     */
    public void setModeBackup(Object backup) {
        modeForm.setBackup(backup);
    }

    public void setFreqBackup(Object backup) {
        freqForm.setBackup(backup);
    }

    public void setEndBackup(Object backup) {
        endForm.setBackup(backup);
    }

    public void setOnModeClickListener(OnClickListener listener) {
        modeForm.setOnClickListener(listener);
    }

    public void setOnFreqClickListener(OnClickListener listener) {
        freqForm.setOnClickListener(listener);
    }

    public void setOnEndClickListener(OnClickListener listener) {
        endForm.setOnClickListener(listener);
    }

    public void setModeValue(String value) {
        modeForm.setValue(value);
    }

    public void setFreqValue(String value) {
        freqForm.setValue(value);
    }

    public void setEndValue(String value) {
        endForm.setValue(value);
    }

}
