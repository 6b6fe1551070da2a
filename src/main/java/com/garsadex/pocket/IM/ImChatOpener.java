/*
 * Opens a chat with a contact through ChatNavigator; it behaves the same as
 * ChatLauncher.startChat.
 */
package com.garsadex.pocket.IM;

import android.content.Context;

import com.garsadex.pocket.roster.pojo.Contact;

/**
 * 打开与联系人(如订阅号)的聊天
 */
public class ImChatOpener {

    /**
     * @param from 来源，为空时按普通聊天打开
     */
    public void openChat(Context context, Contact contact, String from) {
        // A new navigator is made on each call, and the calling context's simple class name is
        // passed as the last argument, so context must be non-null.
        new ChatNavigator().openContactChatFrom(context, contact, from, context.getClass().getSimpleName());
    }
}
