/*
 * Starts the screens of the subscription-account feature. Each method builds an explicit Intent
 * for one activity, attaches the extras that activity reads, and starts it either directly or
 * through startActivityWithSource inherited from AppRouter. The report screens share
 * startWithExtras, which records the caller's package and class plus the account id and title. The
 * detail page opens with FLAG_ACTIVITY_NO_HISTORY. Two methods are instance methods and need an
 * object; the rest are static.
 */
package com.garsadex.pocket.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.IM.activity.untreatevent.UnReadCommentActivity;
import com.garsadex.pocket.action.ImConfig;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.subscribe.func.ReportMainActivity;
import com.garsadex.pocket.subscribe.func.SubscribeDetailActivity;
import com.garsadex.pocket.subscribe.func.SubscribeMainActivity;
import com.garsadex.pocket.subscribe.func.attendance_analysis.AttendanceAnalysisActivity;
import com.garsadex.pocket.subscribe.func.cda.CusAnalysisListActivity;
import com.garsadex.pocket.subscribe.func.cr.ComRecordNewsActivity;
import com.garsadex.pocket.subscribe.func.legwork_report.LegWrkReportActivity;
import com.garsadex.pocket.subscribe.func.wage.WageInfoActivity;
import com.garsadex.pocket.subscribe.func.wage.WageMainListActivity;
import com.garsadex.pocket.subscribe.func.wrkreport_report.WrkReportReportActivity;
import com.garsadex.pocket.subscribe.model.SubscribeIds;
import com.garsadex.pocket.subscribe.vo.WageVo;

/**
 * 订阅号跳转管理器
 */
public class SubscribeIntentManager extends AppRouter {

    public SubscribeIntentManager() {}

    /** 进入订阅号主页面 */
    public static void startSubscribeMain(Context context) {
        Intent intent = new Intent(context, SubscribeMainActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开订阅号
     * @param activity Activity
     * @param serverId 订阅号id
     * @param title    订阅号名称
     */
    public static void openSubscribeByName(Activity activity, long serverId, String title) {
        // Delegates entirely to SubscribeIds.openSubscribe; no intent is built here.
        SubscribeIds.openSubscribe(activity, serverId, title);
    }

    /**
     * 弹出订阅号细页面
     *
     * @param activity
     * @param serverId
     */
    public static void openSubscribeDetailFrom(Activity activity, long serverId, int from) {
        Intent intent = new Intent(activity, SubscribeDetailActivity.class);
        // sid carries the account id, and extra_from the caller's code for where the page was
        // opened from.
        intent.putExtra("sid", serverId);
        intent.putExtra("extra_from", from);
        // NO_HISTORY keeps the detail page out of the back stack once the user leaves it, so going
        // back lands on the screen before it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityWithSource(activity, intent);
    }

    /**
     * 弹出订阅号细页面
     *
     * @param activity
     * @param serverId
     */
    public static void openSubscribeDetail(Activity activity, long serverId) {
        // Same as openSubscribeDetailFrom but without extra_from, so the detail page sees whatever
        // default it uses for a missing key.
        Intent intent = new Intent(activity, SubscribeDetailActivity.class);
        intent.putExtra("sid", serverId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityWithSource(activity, intent);
    }

    /**
     * Adds two visibility extras under the keys visible_cancel_subsribe and visible_push_subsribe,
     * spelled as here; openSubscribeByContact passes 0 or 8 for them.
     */
    public void openSubscribeDetailWithFlags(Activity activity, long serverId, int from,
                                             int visible_cancel, int visible_push) {
        Intent intent = new Intent(activity, SubscribeDetailActivity.class);
        intent.putExtra("sid", serverId);
        intent.putExtra("extra_from", from);
        intent.putExtra("visible_cancel_subsribe", visible_cancel);
        intent.putExtra("visible_push_subsribe", visible_push);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityWithSource(activity, intent);
    }
    /**
     * 弹出订阅号细页面
     *
     * @param activity
     * @param uid
     */
    public void openSubscribeByContact(Activity activity, long uid) {
        // The uid is looked up in ImConfig.serverIdToType to get the account id; an unknown uid is
        // logged and nothing opens.
        Long serverId = ImConfig.serverIdToType.get(uid);
        if (serverId == null) {
            AppLogger.info("IntentManager", "没有找到对应的订阅号Id, contactServerId = " + uid);
            return;
        }

        boolean isGroupType = ImConfig.isGroupType(serverId);
        boolean isKnownSysType = ImConfig.isKnownType(serverId);
        // Group-type accounts get 8 for the cancel extra and others 0; known types get 0 for the
        // push extra and others 8. A group account of a known type is passed 8 and 0.
        openSubscribeDetailWithFlags(activity, serverId, 0, isGroupType ? 8 : 0, isKnownSysType ? 0 : 8);
    }

    /**
     * 从来源页面跳转到某个订阅号页面
     *
     * @param from     来源页面
     * @param intent   要跳转的目标页面
     * @param serverid 订阅号id
     * @param title    标题
     */
    public static void startWithExtras(Activity from, Intent intent, long serverid, String title) {
        // The source is recorded as package name and fully qualified class name. The intent is
        // started directly on from, not through startActivityWithSource.
        intent.putExtra("from_pkg", from.getPackageName());
        intent.putExtra("from_activity", from.getClass().getName());
        intent.putExtra("extra_sid", serverid);
        intent.putExtra("extra_title", title);
        from.startActivity(intent);
    }

    /**
     * 进入记录动态页面
     *
     * @param from     来源页面
     * @param serverid 订阅号id
     * @param title    标题
     */

    public static void openComRecordNews(Activity from, long serverid, String title) {
        Intent intent = new Intent(from, ComRecordNewsActivity.class);
        // openComRecordNews and openComRecordNewsTypeOne differ only in extra_type: 0 here and 1
        // below.
        intent.putExtra("extra_type", 0);
        startWithExtras(from, intent, serverid, title);
    }

    public static void openComRecordNewsTypeOne(Activity from, long serverid, String title) {
        Intent intent = new Intent(from, ComRecordNewsActivity.class);
        intent.putExtra("extra_type", 1);
        startWithExtras(from, intent, serverid, title);
    }

    /**
     * 进入工资条信息页面
     *
     * @param from 来源页面
     * @param wage 工资条
     */
    public static void openWageInfo(Activity from, WageVo wage) {
        Intent intent = new Intent(from, WageInfoActivity.class);
        // WageVo travels as an intent extra, so it has to fit one of putExtra's Serializable or
        // Parcelable overloads.
        intent.putExtra("extra_wage", wage);
        startActivityWithSource(from, intent);
    }

    /**
     * 进入工资条列表页面
     *
     * @param from     来源页面
     * @param serverid 订阅号id
     * @param title    标题
     */
    public static void openWageMainList(Activity from, long serverid, String title) {
        // Only the common extras from startWithExtras are sent; the attendance, legwork and log
        // screens below do the same.
        Intent intent = new Intent(from, WageMainListActivity.class);
        startWithExtras(from, intent, serverid, title);
    }

    /**
     * 进入客户分析页面
     *
     * @param from     来源页面
     * @param serverid 订阅号id
     * @param title    标题
     */
    public static void openCusAnalysis(Activity from, long serverid, String title) {
        Intent intent = new Intent(from, CusAnalysisListActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, if the list is already in the task, the screens above it
        // are finished and the existing instance receives the intent through onNewIntent instead
        // of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startWithExtras(from, intent, serverid, title);
    }

    /**
     * 进入考勤分析页面
     *
     * @param from     来源页面
     * @param serverid 订阅号id
     * @param title    标题
     */
    public static void openAttendanceAnalysis(Activity from, long serverid, String title) {
        Intent intent = new Intent(from, AttendanceAnalysisActivity.class);
        startWithExtras(from, intent, serverid, title);
    }

    /**
     * 进入外勤统计页面
     *
     * @param from     来源页面
     * @param serverid 订阅号id
     * @param title    标题
     */
    public static void openLegWorkReport(Activity from, long serverid, String title) {
        Intent intent = new Intent(from, LegWrkReportActivity.class);
        startWithExtras(from, intent, serverid, title);
    }

    /**
     * 进入日志统计页面
     *
     * @param from     来源页面
     * @param serverid 订阅号id
     * @param title    标题
     */
    public static void openWrkReportReport(Activity from, long serverid, String title) {
        Intent intent = new Intent(from, WrkReportReportActivity.class);
        startWithExtras(from, intent, serverid, title);
    }

    /**
     * 进入报表分析中心
     *
     * @param from 来源页面
     */
    public static void openReportMain(Context from) {
        // Takes a plain Context and sends no extras, unlike the other report screens.
        Intent intent = new Intent(from, ReportMainActivity.class);
        from.startActivity(intent);
    }

    /**
     * 显示和聊天记录页面一样的订阅号聊天页面
     *
     * @param activity
     * @param serverId
     * @param name
     * @param pic      缩略图标签
     */
    public static void openContactChat(Activity activity, long serverId, String name, String pic) {

        // The Contact carries the id that SubscribeIds.getPublicAccountSid maps from serverId, not
        // serverId itself, plus the PUBLIC type and the name.
        Contact contact = new Contact();
        contact.serverId = SubscribeIds.getPublicAccountSid(serverId);
        contact.pidType = PidType.PUBLIC;
        contact.name = name;
        // A null or empty pic leaves thumbLabel at whatever a new Contact starts with.
        if (!TextUtils.isEmpty(pic)) {
            contact.thumbLabel = pic;
        }
        // The caller's simple and full class names are passed as the source.
        new ChatNavigator().openContactChatFrom(activity, contact, activity.getClass().getSimpleName(), activity.getClass().getName());
    }


    /**
     * 打开订阅号7对应的页面
     *
     * @param activity
     */
    public static void openServiceChat(Activity activity) {
        // The account id is mapped from 7 through getPublicAccountSid, and
        // AppRouter.workReportIntents.startWrkreportRecved then opens it.
        long serverId = SubscribeIds.getPublicAccountSid(7L);
        AppRouter.workReportIntents.startWrkreportRecved(activity, serverId);
    }


    /**
     * 进入未读评论页面
     *
     * @param activity
     */
    public static void openUnReadComment(Activity activity) {
        Intent intent = new Intent(activity, UnReadCommentActivity.class);
        // The sid extra is the id that getPublicAccountSid maps from 10.
        intent.putExtra("sid", SubscribeIds.getPublicAccountSid(10L));
        startActivityWithSource(activity, intent);
    }


}
