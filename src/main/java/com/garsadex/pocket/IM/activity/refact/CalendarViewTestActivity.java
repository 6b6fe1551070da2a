/*
 * Shows one calendar widget from activity_calendar with its title hidden and day taps turned off,
 * so the month is displayed but cannot be clicked.
 */
package com.garsadex.pocket.IM.activity.refact;

import android.os.Bundle;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.ui.widget.CalendarView;
import com.garsadex.procuratorate.R;

/**
 * <p>
 * 日历（小月历控件）
 * </p>
 */

public class CalendarViewTestActivity extends BaseImageCacheActivity {
    private CalendarView calendarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        // setContentView must run first, or findViewById has no layout to search.
        calendarView = (CalendarView) findViewById(R.id.calendarview);
        calendarView.setTitleShown(false);
        calendarView.setDayClickable(false);
    }
}
