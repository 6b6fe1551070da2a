package com.garsadex.pocket.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garsadex.pocket.cloud.activity.CloudMainListActivity;
import com.garsadex.pocket.cloud.activity.CreateNewFileGroupActivity;
import com.garsadex.pocket.cloud.activity.CreateNewFileGroupStep2Activity;
import com.garsadex.pocket.cloud.activity.FileGroupDetailActivity;
import com.garsadex.pocket.cloud.activity.FileGroupMemberListActivity;
import com.garsadex.pocket.cloud.activity.FileGroupNameSettingActivity;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.cloud.vo.MemberEntitys;

/**
 * 云盘各页面之间的跳转和返回结果
 */
public class CloudManger {

    public static final String EXTRA_FILE_GROUP = "FILE_GROUP";
    public static final String EXTRA_STATUS = "EXTRA_STATUS";

    public static final int REQUEST_GROUP_SETTING = 0x101;
    public static final int REQUEST_EDIT_NAME = 0x102;
    public static final int REQUEST_EDIT_MEMBERS = 0x103;

    /**
     * 打开云盘首页
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, CloudMainListActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openCloud(Context context) {
        open(context);
    }

    /**
     * 回到已打开的云盘首页并定位到vo(status见CloudMainListActivity.onNewIntent)，关闭当前页
     */
    public static void openCloudLine(Activity activity, CloudLineVo vo, int status) {
        Intent intent = new Intent(activity, CloudMainListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_STATUS, status);
        intent.putExtra(EXTRA_FILE_GROUP, vo);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void startCreateFileGroup(Activity activity) {
        activity.startActivity(new Intent(activity, CreateNewFileGroupActivity.class));
    }

    /**
     * 新建文件组第二步：设置权限
     */
    public static void createGroup(Activity activity, String name, MemberEntitys members) {
        Intent intent = new Intent(activity, CreateNewFileGroupStep2Activity.class);
        intent.putExtra("FG_NAME", name);
        intent.putExtra("MEMBERS", members);
        activity.startActivity(intent);
    }

    public static void startGroupSetting(Activity activity, CloudLineVo fileGroup) {
        Intent intent = new Intent(activity, FileGroupDetailActivity.class);
        intent.putExtra(EXTRA_FILE_GROUP, fileGroup);
        activity.startActivityForResult(intent, REQUEST_GROUP_SETTING);
    }

    public static void startEditName(Activity activity, CloudLineVo fileGroup) {
        Intent intent = new Intent(activity, FileGroupNameSettingActivity.class);
        intent.putExtra(EXTRA_FILE_GROUP, fileGroup);
        activity.startActivityForResult(intent, REQUEST_EDIT_NAME);
    }

    public static void startEditMembers(Activity activity, CloudLineVo fileGroup) {
        Intent intent = new Intent(activity, FileGroupMemberListActivity.class);
        intent.putExtra(EXTRA_FILE_GROUP, fileGroup);
        activity.startActivityForResult(intent, REQUEST_EDIT_MEMBERS);
    }

    /**
     * 带着状态关闭页面
     */
    public static void finishWithStatus(Activity activity, int status) {
        Intent data = new Intent();
        data.putExtra(EXTRA_STATUS, status);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * 带着文件组和状态关闭页面
     */
    public static void returnWithFileGroup(Activity activity, CloudLineVo fileGroup, int status) {
        Intent data = new Intent();
        data.putExtra(EXTRA_STATUS, status);
        data.putExtra(EXTRA_FILE_GROUP, fileGroup);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
