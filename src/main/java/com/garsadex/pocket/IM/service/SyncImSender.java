package com.garsadex.pocket.IM.service;

import com.garsadex.pocket.IM.handler.ImSyncHandler;

/**
 * After a message was sent, pulls the messages the server holds after it, so that messages
 * that arrived while sending show in order.
 */
public class SyncImSender {

    /** One-to-one chats: pulls the messages after the server id msgServerId. */
    public void syncSentMessages(long msgServerId) {
        new ImSyncHandler().pullNewerMessages(Math.max(0, msgServerId));
    }

    /** Group chats: pulls the group's messages after the server id msgServerId. */
    public void syncSentMessages(long groupServerId, long msgServerId) {
        new ImSyncHandler().pullMessagesAfter(groupServerId, Math.max(0, msgServerId));
    }
}
