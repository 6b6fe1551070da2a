/*
 * Decides whether a chat message should make a sound, and plays the app's short tones through
 * RingtoneUtils, checking ActivityUtils.isSilent for the application context first. ringForMessage
 * runs shouldNotify, which reads the local group or contact-group record for the message's
 * conversation, and then hands off to ringIfNotSilent. The tip and remind helpers skip the
 * per-message check.
 */
package com.garsadex.pocket.utils;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.ContactGroupDao;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.Group;

import java.sql.SQLException;

public class NotificationUtils {

    /**
     * Plays the water-drop tone only when isSilent reports false; ringIfNotSilentAlt does the
     * same.
     */
    public static void ringIfNotSilent() {
        if (!ActivityUtils.isSilent(MoaApplication.getInstance2())) {
            RingtoneUtils.playWaterDrop();
        }
    }

    /**
     * Plays the water-drop tone only when isSilent reports true; ringIfSilentAlt does the same.
     */
    public static void ringIfSilent() {
        if (ActivityUtils.isSilent(MoaApplication.getInstance2())) {
            RingtoneUtils.playWaterDrop();
        }
    }

    public static void ringIfNotSilentAlt() {
        if (!ActivityUtils.isSilent(MoaApplication.getInstance2())) {
            RingtoneUtils.playWaterDrop();
        }
    }

    public static void ringIfSilentAlt() {
        if (ActivityUtils.isSilent(MoaApplication.getInstance2())) {
            RingtoneUtils.playWaterDrop();
        }
    }

    /**
     * 按消息的提醒设置决定是否响铃
     */
    public static void ringForMessage(IMBaseChatMessage message) {
        if (shouldNotify(message)) {
            ringIfNotSilent();
        }
    }

    public static void playTipNote() {
        RingtoneUtils.playTipNote();
    }

    /**
     * Starts from true, so messages that are neither group nor user chat messages always notify.
     * For group messages every early exit returns false, including a database failure, so a group
     * that cannot be read stays quiet.
     */
    private static boolean shouldNotify(IMBaseChatMessage message) {
        boolean v = true;

        if (message instanceof IMGroupChatMessage) {
            IMGroupChatMessage gm = (IMGroupChatMessage) message;

            IMContentType contentType = gm.getContentType();
            // 群系统消息不提醒
            if (IMContentType.SYSTEM == contentType) {
                v = false;
                return v;
            }

            // gm.group must be non-null here, or a NullPointerException escapes to the caller.
            long groupId = gm.group.getServerId();
            try {
                // 群已经不存在，或群已经被删除
                Group group = new GroupDao().queryByServerId(groupId);
                // The group must exist, must not be deleted, and must have its receive setting
                // equal to PUSH; any other setting silences it.
                if (group == null || group.isDelete != IsDelete.NO
                        || group.reciverMsg != ContactGroup.GroupNotifyType.PUSH) {
                    v = false;
                    return v;
                }
            } catch (SQLException e) {
                AppLogger.error("exception", e);
                v = false;
                return v;
            }
        } else if (message instanceof IMUserChatMessage) {
            IMUserChatMessage imm = (IMUserChatMessage) message;
            long serverContactId;
            // 该条消息是联系人发给本人的消息
            if (imm.from != null && imm.from.serverId != ApplicationUtils.getServerId()) {
                serverContactId = imm.from.serverId;
            } else {
                // 该条消息是本人发给联系人的消息
                if (imm.to == null || imm.to.serverId == ApplicationUtils.getServerId()) {
                    // 预防消息错乱
                    return v;
                } else {
                    serverContactId = imm.to.serverId;
                }
            }

            try {
                // A stored contact-group row with push other than 0 silences the contact. No row,
                // or a read failure, which is only logged, leaves the message notifying.
                ContactGroup cg = new ContactGroupDao().queryContactGroup(serverContactId, ApplicationUtils
                        .getServerId());
                if (cg != null && cg.push != 0) {
                    v = false;
                }
            } catch (SQLException e) {
                AppLogger.error("exception", e);
            }
        }

        return v;
    }

    public static void playIphoneRemindIfSilent() {
        if (ActivityUtils.isSilent(MoaApplication.getInstance2())) {
            RingtoneUtils.playIphoneRemind();
        }
    }

    /**
     * Unlike the other helpers, this also calls vibrateIfAllowed after the tone, and that call
     * checks only the vibrate preference.
     */
    public static void ringIphoneRemindIfNotSilent() {
        if (!ActivityUtils.isSilent(MoaApplication.getInstance2())) {
            RingtoneUtils.playIphoneRemind();
            RingtoneUtils.vibrateIfAllowed();
        }
    }

}
