package com.garsadex.pocket.IM.interfaces;

import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;

/**
 * 消息发送完成(成功或失败)时通知
 */
public interface MessageSendObserver {

    void OnMsgSendCallback(IMBaseChatMessage message);
}
