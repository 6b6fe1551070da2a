/*
 * Opens the birthday greeting settings screen, or the greeting editor started for a result under
 * REQUEST_EDIT.
 */
package com.garsadex.pocket.storefunction.birthdaybless;

import android.app.Activity;
import android.content.Intent;

import com.garsadex.pocket.storefunction.birthdaybless.activity.BirthdayBlessSettingActivity;
import com.garsadex.pocket.storefunction.birthdaybless.activity.BlessEditActivity;

/**
 * 生日祝福的页面跳转
 */
public class BirthdayBlessEditNavigator {

    /** 编辑祝福语时的请求码，结果由 BirthdayBlessSettingActivity.onActivityResult 处理 */
    public static final int REQUEST_EDIT = 10401;

    /** 打开祝福语设置页 */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, BirthdayBlessSettingActivity.class));
    }

    /**
     * 打开祝福语编辑页
     *
     * @param id      被编辑条目的位置，-1 为新增
     * @param content 原有内容
     */
    public static void startEdit(Activity activity, int id, String content) {
        Intent intent = new Intent(activity, BlessEditActivity.class);
        // The entry's position goes under the key "id" and its old text under "content"; a new
        // entry is passed with id -1.
        intent.putExtra("id", id);
        intent.putExtra("content", content);
        // Because the editor is started for a result, the calling activity gets its answer in
        // onActivityResult under REQUEST_EDIT.
        activity.startActivityForResult(intent, REQUEST_EDIT);
    }
}
