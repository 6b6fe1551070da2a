/*
 * Lists the class names of the four screens tied to auto sign-in: the shift-schedule main screen,
 * the attendance main screen and two lw screens.
 */
package com.garsadex.pocket.appservice.autosignin;

import com.garsadex.pocket.legwork.activity.LegwrkLocationActivity;
import com.garsadex.pocket.legwork.activity.NewLegworkActivity;
import com.garsadex.pocket.planwork.activity.PwMainActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceActivity;

/**
 * 自动签到的 4 个界面
 */
public class AutoSignInActivities {

    /**
     * Class.getName gives fully qualified names, so entries compare directly with an activity's
     * class name.
     */
    public static String[] activityClassNames = new String[] {

            // 排班主界面
            PwMainActivity.class.getName(),

            // 考勤主界面
            WorkAttendanceActivity.class.getName(),

            // lw 打开定位界面, lw 新建签到界面
            LegwrkLocationActivity.class.getName(), NewLegworkActivity.class.getName(),

    };
}
