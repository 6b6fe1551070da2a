/*
 * Builds and launches intents for chat-related screens: the chat screen for a contact or group,
 * chat history, group settings, public account details, group read receipts, member selection and
 * member search. Most methods fill MoaChatActivity extras, with "type" set to "contact" or "group"
 * and "entity" holding the model, then hand the intent to AppRouter; the two static helpers
 * instead start the activity for result directly or through SearchLauncher. Shorter overloads
 * delegate to fuller ones with default values, and varargs flags are added onto the intent.
 */
package com.garsadex.pocket.IM;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.PublicAccountDetailActivity;
import com.garsadex.pocket.IM.activity.refact.GroupMsgReadInfoActivity;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.IM.activity.refact.at.MoaGroupSelectContactActivity;
import com.garsadex.pocket.IM.presenter.ChatRecordPresenter;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.SetToGroupActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.search.SearchLauncher;
import com.garsadex.pocket.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * 聊天界面导航
 */

public class ChatNavigator {
    public void openGroupChat(Context context, Group group, int... flags) {
        // Defaults: no session id, not from the discuss list, not a discussion, and no source type
        // or group name; no targetSid or orderby extras are set on this path.
        openGroupChatWithOptions(context, group, null, false, false, null, null, flags);
    }

    public void openGroupChatOrdered(Context context, Group group, long targetSid, long orderBy, int... flags) {
        // Uses the same defaults as openGroupChat, but goes through openGroupChatFull so targetSid
        // and orderBy are passed on.
        openGroupChatFull(context, group, null, false, false, null, null, targetSid, orderBy, flags);
    }

    public void openGroupChatWithOptions(Context context, Group group, String sessionId, boolean isFromDiscuss, boolean isDiscuss, ChatSourceType type, String groupName, int... flags) {
        Intent intent = new Intent(context, MoaChatActivity.class);
        intent.putExtra("type", "group");
        intent.putExtra("entity", group);
        intent.putExtra("extra_from_discuss_list", isFromDiscuss);
        // The source type is stored as its enum name, so WORKFLOW becomes "WORKFLOW"; when type is
        // null the extra is left out entirely.
        if (type != null) {
            intent.putExtra("extra_discuss_type", type.toString());
        }
        intent.putExtra("extra_discuss", isDiscuss);

        // These two are put even when null, so the keys exist with null values.
        intent.putExtra("extra_session_server_id", sessionId);
        intent.putExtra("extra_discuss_group_name", groupName);

        // addFlags ORs each flag into the existing ones; with no flags passed the loop does
        // nothing.
        for (int i = 0; i < flags.length; i++) {
            intent.addFlags(flags[i]);
        }

        intent.putExtra("from", context.getClass().getSimpleName());

        AppRouter.startIntent(context, intent);
    }

    /**
     * Puts the same extras as openGroupChatWithOptions, plus targetSid and orderby, which are
     * always put, so a 0 reaches the chat screen as an explicit value.
     */
    public void openGroupChatFull(Context context, Group group, String sessionId, boolean isFromDiscuss, boolean isDiscuss, ChatSourceType type, String groupName, long targetSid, long orderBy, int... flags) {
        Intent intent = new Intent(context, MoaChatActivity.class);
        intent.putExtra("type", "group");
        intent.putExtra("entity", group);
        intent.putExtra("extra_from_discuss_list", isFromDiscuss);
        if (type != null) {
            intent.putExtra("extra_discuss_type", type.toString());
        }
        intent.putExtra("extra_discuss", isDiscuss);

        intent.putExtra("extra_session_server_id", sessionId);
        intent.putExtra("extra_discuss_group_name", groupName);
        intent.putExtra("targetSid", targetSid);
        intent.putExtra("orderby", orderBy);

        for (int i = 0; i < flags.length; i++) {
            intent.addFlags(flags[i]);
        }

        intent.putExtra("from", context.getClass().getSimpleName());

        AppRouter.startIntent(context, intent);
    }

    public void openContactChat(Context context, Contact contact, int... flags) {
        // The caller's flags are passed on, and targetSid and orderBy are both 0.
        openContactChatOrdered(context, contact, 0L, 0L, flags);
    }

    /**
     * Unlike the group path, the contact intent carries only type, entity, targetSid, orderby, the
     * flags and from.
     */
    public void openContactChatOrdered(Context context, Contact contact, long targetSid, long orderBy, int... flags) {
        Intent intent = new Intent(context, MoaChatActivity.class);
        intent.putExtra("type", "contact");
        intent.putExtra("entity", contact);
        intent.putExtra("targetSid", targetSid);
        intent.putExtra("orderby", orderBy);

        for (int i = 0; i < flags.length; i++) {
            intent.addFlags(flags[i]);
        }

        intent.putExtra("from", context.getClass().getSimpleName());

        AppRouter.startIntent(context, intent);
    }

    public void openContactChatFrom(Context context, Contact contact, String from, String fromActivity) {
        Intent intent = new Intent(context, MoaChatActivity.class);
        intent.putExtra("type", "contact");
        intent.putExtra("entity", contact);

        // "from" and "from_activity" are set together, and only when from is non-empty;
        // fromActivity itself may still be null. With an empty from, no "from" extra is set at
        // all, unlike the other contact launches, which put the caller's class name.
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("from", from);
            intent.putExtra("from_activity", fromActivity);
        }

        AppRouter.startIntent(context, intent);
    }

    public void openChatRecord(Context context, BaseModel baseModel, String title, boolean chatInputBarVisible,
                               boolean chatTitleRightVisible, boolean chatContentSaveDataVisible, boolean chatContentLongClickable,
                               boolean chatLoadServerData, boolean chatContentTopTipVisible) {
        Intent intent = new Intent(context, MoaChatActivity.class);

        // Only Contact and Group map to a chat type; any other model, or null, is logged and
        // nothing is launched.
        if (baseModel instanceof Contact) {
            intent.putExtra("type", "contact");
        } else if (baseModel instanceof Group) {
            intent.putExtra("type", "group");
        } else {
            // 不支持其它的
            AppLogger.info("error", "baseModel class type = " + ((baseModel != null) ? baseModel.getClass().getSimpleName() : "null"));
            return;
        }

        intent.putExtra("entity", baseModel);

        intent.putExtra("title_center_text", title);

        intent.putExtra("chat_input_bar_visible", chatInputBarVisible);

        intent.putExtra("title_right_visible", chatTitleRightVisible);

        intent.putExtra("save_data_visible", chatContentSaveDataVisible);

        // Always marks the chat as roaming history, whatever the other flags are.
        intent.putExtra("is_roam", true);

        intent.putExtra("long_clickable", chatContentLongClickable);

        intent.putExtra("load_server_data", chatLoadServerData);

        intent.putExtra("content_top_tip_visible", chatContentTopTipVisible);

        // The origin is the presenter's class name rather than the caller's, unlike the other chat
        // launches.
        intent.putExtra("from", ChatRecordPresenter.class.getSimpleName());

        AppRouter.startIntent(context, intent);
    }

    public void openGroupSettings(FragmentActivity activity, Group group, int requestCode) {
        Intent intent = new Intent(activity, SetToGroupActivity.class);

        // A null group opens settings without an "extra_group" extra.
        if (group != null) {
            intent.putExtra("extra_group", group);
        }

        AppRouter.startIntentForResult(activity, intent, requestCode);

        ActivityUtils.applyTransition(activity);
    }

    public void openPublicAccountDetail(Activity activity, Contact publicAccount, long serverId) {
        Intent intent = new Intent(activity, PublicAccountDetailActivity.class);

        if (publicAccount != null) {
            intent.putExtra("contact", publicAccount);
        }

        // The server id is sent only when positive; 0 or a negative value leaves the extra out.
        if (serverId > 0L) {
            intent.putExtra("server_id", serverId);
        }

        AppRouter.startIntent(activity, intent);
    }

    /**
     * Same as openPublicAccountDetail, but accepts any Context, not only an Activity.
     */
    public void openPublicAccountDetailFromContext(Context context, Contact publicAccount, long serverId) {
        Intent intent = new Intent(context, PublicAccountDetailActivity.class);

        if (publicAccount != null) {
            intent.putExtra("contact", publicAccount);
        }

        if (serverId > 0L) {
            intent.putExtra("server_id", serverId);
        }

        AppRouter.startIntent(context, intent);
    }

    /*************************************************
     * 群消息读取详情
     *************************************************/
    public void openReadInfo(MoaChatActivity context, ArrayList<Long> unreadCids, ArrayList<Long> readCids) {
        Intent intent = new Intent(context, GroupMsgReadInfoActivity.class);
        // Both lists are put as Serializable extras, keyed "unread_cid" and "read_cid".
        intent.putExtra("unread_cid", unreadCids);
        intent.putExtra("read_cid", readCids);

        AppRouter.startIntent(context, intent);
    }

    /**
     * 普通聊天
     */
    public void openGroupChatFromActivity(Activity context, Group group){
        // Minimal launch: only type and entity, with no flags and no "from" extra.
        Intent intent = new Intent(context, MoaChatActivity.class);
        intent.putExtra("type", "group");
        intent.putExtra("entity", group);
        AppRouter.startIntent(context, intent);
    }

    public void openContactChatFromActivity(Activity context, Contact contact){
        Intent intent = new Intent(context, MoaChatActivity.class);
        intent.putExtra("type", "contact");
        intent.putExtra("entity", contact);
        AppRouter.startIntent(context, intent);
    }

    /*************************************************
     * 未读消息直接跳转
     *************************************************/

    /**
     * 未读消息直接跳转
     *
     * @param unreadCount 未读消息数量
     * @param contact 跳转联系人
     */
    public void openUnreadContactChat(Activity context, int unreadCount, Contact contact) {
        // Matches openUnreadGroupChat except for type and entity; "from" is the fixed string
        // "message" rather than a class name.
        Intent intent = new Intent(context, MoaChatActivity.class);
        intent.putExtra("unread_count", unreadCount); // 传递未读消息数量
        intent.putExtra("from", "message"); // 表着是消息界面来的
        intent.putExtra("type", "contact");
        intent.putExtra("entity", contact);
        AppRouter.startIntent(context, intent);
    }

    /**
     * 未读消息直接跳转
     *
     * @param unreadCount 未读消息数量
     * @param group 跳转群组
     */
    public void openUnreadGroupChat(Activity context, int unreadCount, Group group) {
        Intent intent = new Intent(context, MoaChatActivity.class);
        intent.putExtra("unread_count", unreadCount); // 传递未读消息数量
        intent.putExtra("from", "message"); // 表着是消息界面来的
        intent.putExtra("type", "group");
        intent.putExtra("entity", group);
        AppRouter.startIntent(context, intent);
    }

    /*************************************************
     * 群选联系人界面
     *************************************************/

    public static void openGroupSelectContact(Activity context, int requestCode, long serverId, String title, int type) {
        // Started directly with startActivityForResult rather than through AppRouter, so the
        // result comes back to this activity under requestCode.
        Intent intent = new Intent(context, MoaGroupSelectContactActivity.class);
        intent.putExtra("extra_server_id", serverId);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_type", type);

        context.startActivityForResult(intent, requestCode);
    }

    /*************************************************
     * 检索界面
     *************************************************/

    public static void openSearchContacts(Activity context, LinkedHashSet<Long> searchContacts, int requestCode) {
        // Passes the member ids and request code straight to SearchLauncher; the LinkedHashSet
        // keeps ids in insertion order with no duplicates.
        SearchLauncher.startAtMemberSearch(context, searchContacts, requestCode);
    }

    /**
     * Source of a discussion chat; openGroupChatWithOptions and openGroupChatFull put its name
     * under "extra_discuss_type".
     */
    public enum ChatSourceType {
        NOTIFICATION, // 通知
        WORKFLOW, // 工作流
        MISSION,
        EXPENSES // 报销
    }
}
