/*
 * Static helpers shared by the chooser screens. finishChoose has two confirm paths. One posts a
 * ChooserEvent and leaves closing to the subscriber. The other runs the holder's confirm callback,
 * relaunches the requesting screen with result extras, and finishes the chooser. Selection changes
 * are announced by a local ACTION_CHOOSE broadcast carrying the entity. The checks only read the
 * holder and MoaApplication state, such as the current contact, visible groups and the all-members
 * flag, and change nothing.
 */
package com.garsadex.pocket.roster.activity.chooser.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.roster.activity.CoStructActivity;
import com.garsadex.pocket.roster.activity.SearchActivity;
import com.garsadex.pocket.roster.activity.SearchLandActivity;
import com.garsadex.pocket.roster.activity.chooser.ChooserActions;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.event.ChooserEvent;
import com.garsadex.pocket.roster.activity.chooser.mode.ChoiceMode;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.procuratorate.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 选人界面的公共动作：返回选择结果、通知已选栏、判断能否选择。
 * <p>
 * 结果通过启动发起选择的界面返回（onNewIntent）：has_choose_type 为 1 表示已选定，
 * 选中的人和部门在 MoaApplication 的共享选择状态里。
 */
public final class ChooserFragmentFactory {

    /** 全体成员用 1 号部门表示 */
    public static final long ALL_MEMBERS_GROUP_ID = 1;

    private ChooserFragmentFactory() {
    }

    // ---------------------------------------------------------------- returning the result

    /**
     * 结束选择：回调确认监听，启动发起选择的界面并带上结果标记，然后关闭选择界面。
     *
     * @param chosen true 为已选定（has_choose_type=1），false 为未选任何人（has_choose_type=0）
     */
    public static void finishChoose(Context context, boolean chosen, ChooserParamHolder holder) {
        // A null context does nothing at all: no callback, no relaunch and no finish.
        if (context == null) {
            return;
        }
        // The event path needs all of these: a confirm, non-null extras, EXTRA_POST_EVENT true and
        // a BaseFragmentActivity context. It returns without finishing, so the chooser stays open.
        if (chosen && holder != null && holder.extras != null
                && holder.extras.getBoolean(ChooserParamHolder.EXTRA_POST_EVENT, false)
                && context instanceof BaseFragmentActivity) {
            // The subscriber handles the choice and closes the chooser through event.result.
            EventBus.getDefault().post(new ChooserEvent<ChooserParamHolder>((BaseFragmentActivity) context, holder, holder));
            return;
        }
        // With a null holder nothing is returned, and the chooser is just finished below.
        if (holder != null) {
            ChooserParamHolder.ChooseCallback callback = holder.getChooseCallback();
            // The callback runs only on confirm and before the relaunch.
            if (chosen && callback != null && context instanceof BaseFragmentActivity) {
                callback.onConfirm((BaseFragmentActivity) context);
            }
            // Without a target class there is no relaunch, and the callback alone carries the
            // result.
            if (!TextUtils.isEmpty(holder.getActivityClassName())) {
                Intent intent = new Intent();
                // An empty package name falls back to this app's package.
                String pkg = TextUtils.isEmpty(holder.getActivityPackageName()) ? context.getPackageName()
                        : holder.getActivityPackageName();
                intent.setClassName(pkg, holder.getActivityClassName());
                // CLEAR_TOP with SINGLE_TOP brings a running instance of the requesting screen
                // forward and delivers this intent to its onNewIntent. Activities above it in the
                // task are cleared.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (!(context instanceof Activity)) {
                    // Starting an activity from a non-Activity context requires NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra("has_choose_type", chosen ? 1 : 0);
                // Evaluated on every relaunch, so the holder's choice mode must not be null here.
                List<Contact> people = holder.getChoiceMode().getSelected();
                // With two people selected, or with any other chooser type, neither type nor
                // entity is added.
                if (chosen && holder.getChooseType() == ChooserType.TYPE_CHOOSE_PERSON_CHAT && people.size() == 1) {
                    // 选一个人聊天(如转发)：带上这个人, 发起的界面读 type 和 entity
                    intent.putExtra("type", "contact");
                    intent.putExtra("entity", people.get(0));
                }
                intent.putExtra("request_code", holder.requestCode);
                if (holder.extras != null) {
                    // Gives -1 when the extras lack EXTRA_EXTENSION_TAG. The key is left out
                    // entirely when extras is null.
                    intent.putExtra("extension_tag", holder.extras.getInt(ChooserParamHolder.EXTRA_EXTENSION_TAG, -1));
                }
                if (holder.extraData != null) {
                    intent.putExtra("extra_data", holder.extraData);
                }
                context.startActivity(intent);
            }
        }
        // Reached on every path except the event path and a null context, including when chosen is
        // false.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** 只返回这一个部门 */
    public static void returnGroupResult(Context context, boolean chosen, ChooserParamHolder holder, Group group) {
        // Replaces the holder's selected groups with just this group. With a null group or null
        // holder, the existing selection is returned unchanged.
        if (holder != null && group != null) {
            holder.getSelectedGroups().clear();
            holder.getSelectedGroups().add(group);
        }
        finishChoose(context, chosen, holder);
    }

    // ---------------------------------------------------------------- selection events

    /** 通知选人界面的已选栏：该联系人或部门的选中状态变了 */
    private static void notifyChosen(Context context, Parcelable entity) {
        // Nothing is broadcast for a null context or a null entity.
        if (context == null || entity == null) {
            return;
        }
        Intent intent = new Intent(ChooserActions.ACTION_CHOOSE);
        intent.putExtra("choose_entity", entity);
        // The broadcast stays inside this app's process and reaches only receivers registered with
        // LocalBroadcastManager for ACTION_CHOOSE.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void onContactChosen(Context context, Contact contact) {
        // Only broadcasts; no selection list is changed here.
        notifyChosen(context, contact);
    }

    public static void onGroupToggled(Context context, Group group) {
        notifyChosen(context, group);
    }

    public static void onGroupUnchosen(Context context, Group group) {
        // The group leaves the shared pending list before the broadcast, so listeners already see
        // it removed. The holder's selected groups are not touched.
        List<Group> pending = MoaApplication.getInstance2().getPendingGroups();
        pending.remove(group);
        notifyChosen(context, group);
    }

    public static void removeChosenGroup(Context context, ChooserParamHolder holder, Group group) {
        if (holder != null) {
            // Removes the group from the holder only, not from the pending list, which is the
            // reverse of onGroupUnchosen.
            holder.getSelectedGroups().remove(group);
        }
        notifyChosen(context, group);
    }

    // ---------------------------------------------------------------- "all members"

    /** 是否选了全体成员 */
    public static boolean isAllMembersChosen() {
        // Reads the flag from MoaApplication; no holder is involved.
        return MoaApplication.getInstance2().isAllMembersChosen();
    }

    /** 代表全体成员的 1 号部门 */
    public static Group createAllMembersGroup(Context context) {
        // Only the server id and the name are set. The name is null when there is no context.
        Group group = new Group();
        group.setServerId(ALL_MEMBERS_GROUP_ID);
        group.name = context != null ? context.getString(R.string.all_member) : null;
        return group;
    }

    // ---------------------------------------------------------------- checks

    /** 已选的人里是否有当前登录人 */
    public static boolean containsOwner(ChooserParamHolder holder) {
        Contact me = MoaApplication.getInstance2().getCurrentContact();
        // False when nobody is logged in or there is no holder.
        if (holder == null || me == null) {
            return false;
        }
        for (Contact c : holder.getChoiceMode().getSelected()) {
            // Compared by serverId, so a different object for the same person still counts.
            if (c != null && c.serverId == me.serverId) {
                return true;
            }
        }
        return false;
    }

    /** 离职人员不能选 */
    public static boolean isChoosable(Contact contact) {
        // A null contact is not choosable; any work status other than LEAVE is.
        return contact != null && contact.workStatus != WorkStatus.LEAVE;
    }

    /** 限定了可选部门时，不在其中的部门没有权限选 */
    public static boolean isNoPermission(Context context, Group group) {
        List<Group> visible = MoaApplication.getInstance2().getVisibleGroups();
        // A null or empty visible list means no restriction. For example, visible [A, B] forbids
        // C, while visible [] allows C. Membership uses Group's equals.
        return group != null && visible != null && !visible.isEmpty() && !visible.contains(group);
    }

    /** 是否还能再选人（未到上限） */
    public static boolean isContactLimit(ChooserParamHolder holder) {
        if (holder == null) {
            // A null holder counts as having room.
            return true;
        }
        // A positive getLimit wins, otherwise maxSelectCount is used, and 0 or less means
        // unlimited. For example, limit 0 with maxSelectCount 3 gives true for 2 chosen and false
        // for 3.
        int limit = holder.getLimit() > 0 ? holder.getLimit() : holder.maxSelectCount;
        return limit <= 0 || holder.getChoiceMode().getSelected().size() < limit;
    }

    public static boolean isCustomizeChoose(ChooserParamHolder holder) {
        return holder != null && holder.getChooseType() == ChooserType.TYPE_CHOOSE_CUSTOMIZE;
    }

    /** 未锁定选择时，不必理会锁定 */
    public static boolean isLockIgnored(ChooserParamHolder holder) {
        // A null holder counts as unlocked.
        return holder == null || !holder.isLockSelection();
    }

    /** 单选时点中即返回 */
    public static boolean shouldReturnDirectly(ChooserParamHolder holder) {
        // Either the holder flag or a single-choice mode is enough on its own.
        return holder != null && (holder.isSingleChoice()
                || holder.getChoiceMode().getSelectionMode() == ChoiceMode.SINGLE_CHOICE);
    }

    // ---------------------------------------------------------------- screens

    public static Class<?> getSearchActivity(ChooserParamHolder holder) {
        // A null holder gets the portrait search screen.
        return holder != null && holder.isLandscape() ? SearchLandActivity.class : SearchActivity.class;
    }

    public static Class<?> getGroupActivity(ChooserParamHolder holder) {
        // The holder is not consulted; the same department screen is used in both orientations.
        return CoStructActivity.class;
    }
}
