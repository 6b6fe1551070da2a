package com.garsadex.pocket.schedule.fragment;

import android.view.View;

import com.garsadex.pocket.schedule.activity.CustmScheduleBaseEditActivity;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.uin.common.fragment.activitylike.BaseFragment;

public abstract class BaseRepeatFragment extends BaseFragment {

    /** Supplies the schedule time the repeat end is bounded by (the host activity). */
    protected ValueProvider valueProvider;

    public void setValueProvider(ValueProvider valueProvider) {
        this.valueProvider = valueProvider;
    }

    /** Whether the fragment's view exists yet, so its fields can be set. */
    public boolean isViewCreated() {
        return getView() != null;
    }

    @Override
    public void initContent() {
        super.initContent();
        initViews(getContentView());
        if (getActivity() instanceof CustmScheduleBaseEditActivity) {
            ((CustmScheduleBaseEditActivity) getActivity()).refreshView();
        }
    }

    /** Finds the fragment's views in its content view. */
    protected void initViews(View rootView) {
    }

    /**
     * Each repeat-mode fragment reports whether its input differs from what it was given.
     */
    public abstract boolean isModified();

    public abstract void setEndTime(Long time, String value);

    /** Writes the chosen repeat mode, frequency, days and end into the schedule. */
    public abstract void fillSchedule(Schedule schedule);
}
