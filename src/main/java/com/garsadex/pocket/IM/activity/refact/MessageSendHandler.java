/*
 * Observes message-send callbacks for one chat activity: it keeps the MoaChatActivity it was
 * created with, and its callback does nothing with the sent message.
 */
package com.garsadex.pocket.IM.activity.refact;

import com.garsadex.pocket.IM.interfaces.MessageSendObserver;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;

class MessageSendHandler implements MessageSendObserver
{

	private MoaChatActivity chatActivity;

	MessageSendHandler(MoaChatActivity chatActivity)
	{
		this.chatActivity = chatActivity;
	}

	@Override
	public void OnMsgSendCallback(IMBaseChatMessage message)
	{
	}
}
