/*
 * Opens a chat with a contact, such as a subscription account, by passing the contact and source
 * on to ChatNavigator.
 */
package com.garsadex.pocket.IM;

import android.content.Context;

import com.garsadex.pocket.roster.pojo.Contact;

/**
 * 从订阅号详情进入与该订阅号的聊天
 */
public class ChatLauncher {

    /**
     * @param from 来源，为空时按普通聊天打开
     */
    public void startChat(Context context, Contact contact, String from) {
        // The calling context's simple class name is passed as the last argument; context must not
        // be null because getClass is called on it.
        new ChatNavigator().openContactChatFrom(context, contact, from, context.getClass().getSimpleName());
    }
}
