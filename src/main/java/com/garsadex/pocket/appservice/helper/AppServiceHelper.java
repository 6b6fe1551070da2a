/*
 * Calls AppServiceWakeUpHelper.start2 for the auto sign-in, scheduled auto clock-in and location
 * upload targets, in that order, after new data is pulled.
 */
package com.garsadex.pocket.appservice.helper;

import com.garsadex.pocket.appservice.AppServiceWakeUpHelper;
import com.garsadex.pocket.appservice.ServiceTarget;

/**
 * 拉取数据后按新数据重新判断自动签到、排班自动打卡与位置上报是否要运行
 * (各自在 AppServiceWakeUpHelper 里检查登录状态与开关).
 */
public class AppServiceHelper {

    public static void refresh() {
        AppServiceWakeUpHelper.start2(ServiceTarget.AUTO_SIGN_IN);
        AppServiceWakeUpHelper.start2(ServiceTarget.AUTO_PLAN_WORK);
        AppServiceWakeUpHelper.start2(ServiceTarget.WT_UPLOAD);
    }
}
