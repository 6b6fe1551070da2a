package com.garsadex.pocket;

import android.app.Activity;
import android.content.Context;

import com.garsadex.pocket.subscribe.SubscribeIntentManager;

/**
 * 页面跳转入口的又一组写法（按业务分组：Discuss、Notify、Subscribe ...）；跳转本身沿用
 * IntentManager / AppRouter 中已有的方法。
 */
public class ActivityRouter extends AppRouter {

    /** 讨论组 */
    public static class Discuss {

        /** 讨论组所讨论的对象 */
        public enum DiscussKind {
            /** 通知的讨论 */
            NOTIFICATION,
            /** 审批的讨论 */
            WORKFLOW
        }
    }

    /** 通知 */
    public static class Notify {

        /** 通知详情；showDiscuss 为 true 时进入后直接打开评论输入 */
        public static void openDetail(Context context, long notifyId, String from, boolean showDiscuss) {
            NotifyIntents.startNotifyContent(context, notifyId, from, showDiscuss);
        }
    }

    /** 订阅号 */
    public static class Subscribe {

        /** 记录动态页，type 为页面的内容类型（0、1） */
        public static void open(Activity activity, int type) {
            if (type == 1) {
                SubscribeIntentManager.openComRecordNewsTypeOne(activity, 0L, null);
            } else {
                SubscribeIntentManager.openComRecordNews(activity, 0L, null);
            }
        }
    }

    /** 全部应用（快速入门中的应用设置页） */
    public static void openAllApps(Activity activity) {
        startQuickIntroSetting(activity);
    }

    public static void showAllApps(Activity activity) {
        openAllApps(activity);
    }
}
