/*
 * Helpers for sharing. One method builds the invite title and summary text for the logged-in user.
 * The other checks whether a package is installed by scanning every installed package. Both need a
 * Context from the caller and keep no state between calls.
 */
package com.garsadex.pocket.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 分享相关会用到的一些数据和工具函数
 */
public class ShareHelper {

    /**
     * 获取邀请的标题和文本
     * @param context 上下文
     * @return 标题和邀请的文字描述. index 0 - 标题, index 1 - 文字描述
     */
    public String[] getInviteTexts(Context context) {

        // Returns null when nobody is logged in. Otherwise index 0 is the title and index 1 is the
        // summary, formatted with the current did.
        if(MoaApplication.getInstance2().getCurrentContact() == null)
            return null;

        String[] result = new String[2];
        MoaApplication.getInstance2().getKvStore().getString("company");
        String title = context.getString(R.string.qq_invite_title);
        String summary = context.getString(R.string.qq_invate_summary_2, MoaApplication.getInstance2().getCurrentDid());
        result[0] = title;
        result[1] = summary;
        return result;
    }

    public  boolean isAppInstalled(Context context,String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        List<PackageInfo> list = pm.getInstalledPackages(0);
        // Scans every installed package in turn and compares names case-insensitively; returns
        // false when none matches.
        for (int i = 0; i < list.size(); i++) {
            PackageInfo packageInfo = list.get(i);
            if (packageInfo.packageName.equalsIgnoreCase(packagename)){
                installed = true;
                break;
            }
        }
        return installed;
    }
}
