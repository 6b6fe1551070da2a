package com.garsadex.pocket.schedule.fragment;

import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.uin.common.fragment.activitylike.BaseFragment;

public abstract class BaseRepeatFragment extends BaseFragment {

    /**
     * Each repeat-mode fragment reports whether its current input is usable.
     */
    public abstract boolean isValid();

    public abstract void setTime(Long timeInMilli, String timeString);

    public abstract void bindSchedule(Schedule schedule);
}
