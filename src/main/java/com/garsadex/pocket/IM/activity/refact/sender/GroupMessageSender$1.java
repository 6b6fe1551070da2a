package com.garsadex.pocket.IM.activity.refact.sender;

import com.garsadex.pocket.IM.interfaces.MessageSendObserver;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;

/**
 * Observer whose callback does nothing.
 */
class GroupMessageSender$1 implements MessageSendObserver {
    GroupMessageSender$1() {
    }

    @Override
    public void OnMsgSendCallback(IMBaseChatMessage message) {
    }
}
