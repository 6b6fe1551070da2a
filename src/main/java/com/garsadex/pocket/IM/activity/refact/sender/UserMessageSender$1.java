package com.garsadex.pocket.IM.activity.refact.sender;

import com.garsadex.pocket.IM.interfaces.MessageSendObserver;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;

/**
 * Observer whose callback does nothing.
 */
class UserMessageSender$1 implements MessageSendObserver {
    UserMessageSender$1() {
    }

    @Override
    public void OnMsgSendCallback(IMBaseChatMessage message) {
    }
}
