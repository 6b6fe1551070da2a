/*
 * Groups screen-opening calls by business area and hands each one unchanged to existing launcher
 * methods. Team, module, store and picture routes are instance methods reached through the public
 * static fields declared above each class. Notify, Location, Picture, Share, Workflow and
 * Subscribe are static methods. No class here keeps any state of its own, so callers may use any
 * of these entry points in any order.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.store.entity.Order;

import com.garsadex.pocket.subscribe.SubscribeIntentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面跳转入口的又一组写法（按业务分组：Notify、Subscribe、Workflow ...）；跳转本身沿用
 * IntentManager / AppRouter 中已有的方法。
 */
public class ActivityRouter extends AppRouter {

    /** 群组（团队）页面 */
    public static final TeamRoutes teamRouter = new TeamRoutes();

    /**
     * Instance-based group, used through the teamRouter field; it only forwards the group's server
     * id to the roster navigator.
     */
    public static class TeamRoutes {

        /** 群组详情 */
        public void openTeamDetail(FragmentActivity activity, long groupServerId) {
            RosterNavigator.openTeamDetail(activity, groupServerId);
        }
    }

    /** 订阅号中的记录动态页（同 Subscribe.open） */
    public static final ModuleLauncher moduleLauncher = new ModuleLauncher();

    public static class ModuleLauncher {

        /**
         * Delegates to Subscribe.open, so type selects the same record-news page as described
         * there.
         */
        public void open(Activity activity, int type) {
            Subscribe.open(activity, type);
        }
    }

    /** 应用商店 */
    public static final StoreRoutes storeRoutes = new StoreRoutes();

    public static class StoreRoutes {

        /** 支付订单（不用优惠券） */
        public void startPayOrder(Activity activity, Order order) {
            // Both trailing arguments are null, so the payment screen opens with no coupon data
            // for the order.
            StoreIntents.startPaymentWithCoupon(activity, order, null, null);
        }
    }

    /** 图片预览后发送 */
    public static final PictureRoutes router = new PictureRoutes();

    public static class PictureRoutes {

        /** 预览要发送的图片附件，结果以请求码 1001 返回 */
        public void sendPicture(Activity activity, List<Attachment> attachments, ImJsonParser.ImPictureOrFile picture) {
            // The attachments are copied into a new ArrayList before being passed on, so the
            // caller may pass any List; a null list fails here on the copy.
            StoreIntents.startScalePreview(activity, new ArrayList<Attachment>(attachments), picture);
        }
    }

    /** 通知 */
    public static class Notify {

        /** 通知详情；from 为来源页面，showDiscuss 时打开讨论输入 */
        public static void openDetail(Context context, long notifyServerId, String from, boolean showDiscuss) {
            NotifyIntents.startNotifyContent(context, notifyServerId, from, showDiscuss);
        }
    }

    /** 位置 */
    public static class Location {

        /** 选择并发送当前位置，结果以 requestCode 返回 */
        public static void open(Activity activity, int requestCode, String title) {
            MiscIntents.startMapShareLocation(activity, requestCode, title);
        }
    }

    /** 图片 */
    public static class Picture {

        /** 多选图片，最多 maxCount 张，结果以 requestCode 返回 */
        public static void open(Activity activity, int maxCount, int moduleLimit, int requestCode) {
            // The two arguments after moduleLimit are fixed at 0 and null, so this entry never
            // passes them to the picker.
            PhotoPickerIntents.startPhotoPickerMultiple(activity, maxCount, moduleLimit, 0, null, requestCode);
        }
    }

    /** 转发到群组的便签 */
    public static class Share {

        /** 以文字、位置和图片新建群组便签 */
        public static void send(Activity activity, String text, String location, ArrayList<String> pictures, long groupId) {
            NoteIntents.startNewNoteWithPictures(activity, text, location, pictures, groupId);
        }
    }

    /** 审批 */
    public static class Workflow {

        /** 审批详情（含待办任务）；from 为来源标记 */
        public static void openTask(Context context, String processId, String taskInstId, String taskOrigin,
                                    boolean showDiscuss, String from) {
            WorkflowIntents.startApprovalActivity(context, processId, taskInstId, taskOrigin, showDiscuss, from);
        }
    }

    /** 订阅号 */
    public static class Subscribe {

        /** 记录动态页，type 为页面的内容类型（0、1） */
        public static void open(Activity activity, int type) {
            // Only type 1 opens the type-one page; 0 and every other value fall through to the
            // default record-news page. Both calls pass 0L and null as the remaining arguments.
            if (type == 1) {
                SubscribeIntentManager.openComRecordNewsTypeOne(activity, 0L, null);
            } else {
                SubscribeIntentManager.openComRecordNews(activity, 0L, null);
            }
        }
    }
}
