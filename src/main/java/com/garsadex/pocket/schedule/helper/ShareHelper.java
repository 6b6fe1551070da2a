/*
 * Shares a ShareMsg's text by a destination code: 1 for WeChat, 2 for QQ and 3 for SMS to a list
 * of phone numbers. Empty text, or a missing WeChat or QQ app, shows a message and returns without
 * going further. Any other path, including an unrecognized code, finishes the activity and uploads
 * the message through ScheduleNetService. The WeChat and QQ paths also report the share through
 * OprtProto, together with the current contact's job number or an empty string.
 */
package com.garsadex.pocket.schedule.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.schedule.pojo.ShareMsg;
import com.garsadex.pocket.schedule.remote.ScheduleNetService;
import com.garsadex.pocket.share.QQShareUtils;
import com.garsadex.pocket.share.WeChatShareUtils;
import com.garsadex.pocket.statistics.net.OprtProto;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享类别，1表示分享到微信，2表示分享到QQ，3表示短信分享
 */
public class ShareHelper {

    /**
     * 分享消息
     *
     * @param activity
     * @param msg      消息体
     * @param dest     1表示分享到微信，2表示分享到QQ，3表示短信分享
     * @param phones   号码
     */
    public static void shareMessage(BaseFragmentActivity activity, ShareMsg msg, int dest, ArrayList<String> phones) {
        // A null message and empty text are rejected alike, before any destination is checked.
        if (msg == null || TextUtils.isEmpty(msg.text)) {
            activity.showCenterToast(activity.getString(R.string.share_content_no_null));
            return;
        }

        //微信分享
        if (dest == 1) {
            if (!hasWeChat(activity)) {
                new AlertDialog.Builder(activity).setMessage(R.string.no_install_wechat).setNegativeButton(R.string.ok, null).show();
                return;
            } else {
                shareToWeChat(activity, msg);
            }
        } else if (dest == 2) {
            if (!hasQq(activity)) {
                new AlertDialog.Builder(activity).setMessage(R.string.no_install_qq).setNegativeButton(R.string.ok, null).show();
                return;
            } else {
                shareToQq(activity, msg);
            }
        } else if (dest == 3) {
            // The SMS path checks for no app and does no usage report.
            shareWithList(activity, msg, phones);
        }

        //数据上报
        activity.finish();
        // Reached after every branch that did not return early, so the activity closes and the
        // upload runs even when dest matches no branch.
        ScheduleNetService.uploadShareMsgAsync(msg);
        return;
    }

    /**
     * 分享到微信
     */
    private static void shareToWeChat(Activity activity, ShareMsg msg) {
        WeChatShareUtils shareUtils = WeChatShareUtils.create(activity);
        // The second argument to shareText is passed as 0; what it selects is up to
        // WeChatShareUtils.
        shareUtils.shareText(msg.text, 0);
        new OprtProto().reportWebpageUseInfo(
                MoaApplication.getInstance2().getString(R.string.call_wechat_friend),
                MoaApplication.getInstance2().getCurrentContact() != null ? MoaApplication.getInstance2().getCurrentContact().getJobNumber() : "",
                msg.text);
    }

    /**
     * 分享到qq
     */
    private static void shareToQq(Activity activity, ShareMsg msg) {
        QQShareUtils.shareTextToQQ(activity, msg.text);
        new OprtProto().reportWebpageUseInfo(
                MoaApplication.getInstance2().getString(R.string.call_qq),
                MoaApplication.getInstance2().getCurrentContact() != null ? MoaApplication.getInstance2().getCurrentContact().getJobNumber() : "",
                msg.text);
    }

    /**
     * 短信方式
     */
    public static void shareWithList(Activity activity, ShareMsg msg, ArrayList<String> phones) {
        IntentUtils.sendSmsToMany(activity, msg.text, phones);
    }

    /**
     * Fetches the full list of installed packages and compares names ignoring case, so each call
     * scans every installed package.
     */
    private static boolean hasPackage(Context context, String packageName) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Any one of the three QQ package names counts as installed.
     */
    public static boolean hasQq(Context context) {
        return hasPackage(context, "com.tencent.mobileqq")
                || hasPackage(context, "com.tencent.mobileqqi")
                || hasPackage(context, "com.tencent.qqlite");
    }

    public static boolean hasWeChat(Context context) {
        return hasPackage(context, "com.tencent.mm");
    }
}
