/*
 * Processes one page of a full message sync: prepares and batch-saves the user and group messages
 * from a ChatMessageBundle, then sets hasMore so the caller knows whether to request another page.
 * The last received lists stay in the public fields until reset clears them, and
 * SwitchHolder.enabled is set from each save result. deliver returns nothing, so callers read
 * hasMore and the lists after it runs.
 */
package com.garsadex.pocket.IM.callback;

import com.garsadex.pocket.IM.util.MessageHelper;
import com.garsadex.pocket.IM.handler.ImMessageSaver;
import com.garsadex.pocket.IM.handler.SwitchHolder;
import com.garsadex.pocket.IM.handler.UserChatMessageSaver;
import com.garsadex.pocket.IM.model.ChatMessageBundle;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;

import java.util.List;

public class SyncAllMessageCallback implements Callback {
    private final String tag = "SyncAllMessageCallback";
    public List<IMUserChatMessage> userMessages;
    public List<IMGroupChatMessage> groupMessages;
    public boolean hasMore = false;

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        do {
            // Errors and a null info end the call with hasMore and both lists left as they were.
            if (info == null || info.error) {
                AppLogger.info(tag, "SyncAllMessageCallback: info is null ");
                break;
            }
            ChatMessageBundle bundle = (ChatMessageBundle) info.data;
            if (bundle == null) {
                break;
            }
            List<IMUserChatMessage> imUserChatMessages = bundle.userMessages;
            List<IMGroupChatMessage> imGroupChatMessages = bundle.groupMessages;
            // These fields refer to the bundle's own lists, so reset also empties the lists inside
            // the bundle.
            userMessages = imUserChatMessages;
            groupMessages = imGroupChatMessages;
            boolean userSuccess = false;
            boolean groupSuccess = false;
            if (imUserChatMessages != null && imUserChatMessages.size() > 0) {
                MessageHelper.prepareMessages(imUserChatMessages);
                userSuccess = saveUserMessages(imUserChatMessages);
                AppLogger.info(tag, "saveOrUpdateIMUserChatMessages result = " + userSuccess);
                // When both lists are non-empty, the group save result below overwrites this
                // value.
                SwitchHolder.enabled.set(userSuccess);
            }
            if (imGroupChatMessages != null && imGroupChatMessages.size() > 0) {
                MessageHelper.prepareMessages(imGroupChatMessages);
                groupSuccess = saveGroupMessages(imGroupChatMessages);
                AppLogger.info(tag, "saveOrUpdateIMGroupChatMessages result = " + groupSuccess);
                SwitchHolder.enabled.set(groupSuccess);
            }
            // The checks run in order: a failed user save stops paging, then a failed group save,
            // then any non-empty list asks for another page; only when both lists are null or
            // empty does the sync finish. Example: 20 user messages saved and an empty group list
            // give hasMore true; two empty lists give hasMore false and enabled true.
            if (imUserChatMessages != null && imUserChatMessages.size() > 0 && !userSuccess) {
                hasMore = false;
            } else if (imGroupChatMessages != null && imGroupChatMessages.size() > 0 && !groupSuccess) {
                hasMore = false;
            } else if ((imUserChatMessages != null && imUserChatMessages.size() != 0) || (imGroupChatMessages != null && imGroupChatMessages.size() != 0)) {
                hasMore = true;
                AppLogger.info(tag, "continue pull IM Message !");
            } else {
                SwitchHolder.enabled.set(true);
                hasMore = false;
                AppLogger.info(tag, "pull IM success !");
            }
        } while (false);
    }

    /**
     * Each call builds a new saver and returns the batchProcess boolean as it is.
     */
    private boolean saveGroupMessages(List<IMGroupChatMessage> imGroupChatMessages) {
        ImMessageSaver saver = new ImMessageSaver();
        return saver.batchProcess(imGroupChatMessages);
    }

    private boolean saveUserMessages(List<IMUserChatMessage> imUserChatMessages) {
        UserChatMessageSaver saver = new UserChatMessageSaver();
        return saver.batchProcess(imUserChatMessages);
    }

    /**
     * Empties the last lists in place instead of dropping the references; hasMore is left
     * unchanged.
     */
    public void reset() {
        if (groupMessages != null) {
            groupMessages.clear();
        }
        if (userMessages != null) {
            userMessages.clear();
        }
    }
}
