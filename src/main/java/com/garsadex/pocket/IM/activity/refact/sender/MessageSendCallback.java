/*
 * Stage notifications for one outgoing message. The senders call saved or save-failed after the
 * local insert, then sending, then sent or send-failed from the server answer.
 */
package com.garsadex.pocket.IM.activity.refact.sender;

import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;

public interface MessageSendCallback {
    public void onMessageSaved(IMBaseChatMessage msg);  //消息保存成功

    public void onMessageSaveFailed(IMBaseChatMessage msg);  //消息保存失败

    public void onMessageSending(IMBaseChatMessage msg);  //消息发送中

    public void onMessageSent(IMBaseChatMessage msg);   //消息发送成功

    public void onMessageSendFailed(IMBaseChatMessage msg);  //消息发送失败
}
