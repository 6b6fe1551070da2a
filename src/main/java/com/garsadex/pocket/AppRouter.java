/*
 * Extends IntentManager, so every launcher method defined there can be reached through this class.
 * It also adds named subgroups that extend IntentManager's nested groups. The public static fields
 * are shared instances through which the static launch methods are called. Only MissionIntents
 * adds behaviour of its own, in the role-based startMissionSetting overload.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.content.Context;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.task.vo.TaskVo;

/**
 * 页面跳转入口。IntentManager 是它的前身，各模块的跳转方法都在那里；这里沿用它们，
 * 并按新的调用方式补充分组（MiscIntents、PickIntents、MediaIntents ...）。
 */
public class AppRouter extends IntentManager {

    // 以实例引用各分组（调用的仍是静态方法）
    public static final StoreIntents storeIntents = new StoreIntents();
    /**
     * Same object as storeIntents under a shorter name; both names point to a single instance.
     */
    public static final StoreIntents store = storeIntents;
    public static final ChatIntents chatRouter = new ChatIntents();
    public static final PersonDetailIntents personDetail = new PersonDetailIntents();
    public static final WorkReportIntents workReportIntents = new WorkReportIntents();
    public static final CustomerIntents customerIntents = new CustomerIntents();
    public static final LegworkIntents legworkIntents = new LegworkIntents();
    public static final MissionIntents missionIntents = new MissionIntents();
    public static final WorkflowIntents workflowIntents = new WorkflowIntents();

    /** 通用页面：图片浏览、地图、选人、提示页、浏览器 */
    public static class MiscIntents extends IntentManager.MiscIntents {
    }

    /**
     * Shadows IntentManager.MissionIntents under the same simple name, so code that refers to
     * AppRouter.MissionIntents gets the role overload as well as the inherited methods.
     */
    public static class MissionIntents extends IntentManager.MissionIntents {

        /** 当前用户在任务中的角色，按名字传给任务设置页 */
        public enum MissionRole {
            CREATOR, PRINCIPAL, MEMBER
        }

        public static void startMissionSetting(Activity startActivity, TaskVo parentTask, MissionRole role, Class fromWhat, int requestCode) {
            // The role is converted to a ViewType by its constant name, so CREATOR looks up
            // ViewType "CREATOR"; renaming a MissionRole constant changes that lookup. A null role
            // is passed on as null.
            startMissionSetting(startActivity, parentTask, role != null ? ViewType.valueOf(role.name()) : null, fromWhat, requestCode);
        }
    }

    /** 任务页面的另一组入口 */
    public static class TaskRoutes extends MissionIntents {
    }

    /** 客户群发等客户页面 */
    public static class CustomerRoutes extends IntentManager.CustomerIntents {
    }

    /** 地图选点、手机联系人选择 */
    public static class PickIntents extends IntentManager.MiscIntents {
    }

    /** 查看位置 */
    public static class LocationIntents extends IntentManager.MiscIntents {
    }

    /** 图片与位置的查看 */
    public static class MediaIntents extends IntentManager.MiscIntents {
    }

    /** 无权限提示与权限申请 */
    public static class PermissionIntents extends IntentManager.CustomerIntents {
    }
}
