package com.garsadex.pocket.schedule.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.schedule.activity.CustmScheduleBaseEditActivity;
import com.garsadex.pocket.schedule.pojo.Schedule;

/** The repeat-mode part of the schedule form; its host is a CustmScheduleBaseEditActivity (a BaseFragmentActivity). */
public abstract class BaseRepeatFragment extends Fragment {

    /** Supplies the schedule time the repeat end is bounded by (the host activity). */
    protected ValueProvider valueProvider;

    public void setValueProvider(ValueProvider valueProvider) {
        this.valueProvider = valueProvider;
    }

    /** Whether the fragment's view exists yet, so its fields can be set. */
    public boolean isViewCreated() {
        return getView() != null;
    }

    /** The fragment's layout. */
    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        if (getActivity() instanceof CustmScheduleBaseEditActivity) {
            ((CustmScheduleBaseEditActivity) getActivity()).refreshView();
        }
        return view;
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
