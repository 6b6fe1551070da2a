package com.garsadex.pocket.sync.service;

import com.garsadex.pocket.IM.handler.ImGroupMessageService;
import com.garsadex.pocket.IM.handler.ImSyncHandler;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.SyncTableStatus;
import com.garsadex.pocket.log.AppLogger;

/**
 * Chat-side view of the sync positions kept by SyncTableService: the user-chat and group-chat
 * message positions, and the newest loaded time of a discuss group.
 */
public class ChatSyncService {
    private static final String TAG = "ChatSyncService";
    private static final String GROUP_TABLE = "t_group_chat_message";

    private final SyncTableService tableService = new SyncTableService();

    /** Sync position of the user (one-to-one) chat messages; null when none is stored. */
    public SyncTableStatus getStatus() {
        return tableService.getUserChatStatus();
    }

    /** Sync position of one group's chat messages; null when none is stored. */
    public SyncTableStatus getStatus(long groupServerId) {
        return tableService.getGroupChatStatus(groupServerId);
    }

    /** True once a discuss-group position was stored for the group, i.e. its history was loaded. */
    public boolean isLoaded(long groupServerId) {
        return tableService.getStatusOfType(GROUP_TABLE, groupServerId, SyncTableService.workDiscussGroupType) != null;
    }

    /**
     * Records the created time of the newest loaded message of a discuss group; an older time
     * than the stored one is ignored so the position never moves back.
     */
    public void syncMessages(long groupServerId, long lastCreatedTime) {
        SyncTableStatus status = tableService.getStatusOfType(GROUP_TABLE, groupServerId, SyncTableService.workDiscussGroupType);
        if (status == null || status.column1 < lastCreatedTime) {
            if (tableService.saveGroupDiscussStatus(groupServerId, lastCreatedTime) <= 0) {
                AppLogger.info(TAG, "save discuss status failed, gSId = " + groupServerId);
            }
        }
    }

    /**
     * Asks the server for the group's newest message id and pulls the messages after the stored
     * position when the server has newer ones.
     */
    public void syncGroupInfo(final long groupServerId) {
        new ImGroupMessageService().requestLastMsgId(groupServerId, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error || info.data == null) {
                    AppLogger.info(TAG, "request last msg id failed, gSId = " + groupServerId + ", code = " + info.errorCode);
                    return;
                }
                long serverLast = (Long) info.data;
                SyncTableStatus status = getStatus(groupServerId);
                long localLast = status == null ? 0L : status.column1;
                if (serverLast > localLast) {
                    new ImSyncHandler().pullMessagesAfter(groupServerId, localLast);
                }
            }
        });
    }
}
