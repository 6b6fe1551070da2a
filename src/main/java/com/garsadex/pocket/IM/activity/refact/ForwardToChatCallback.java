/*
 * Turns a cloud-disk selection into chat messages and opens the chat screen so they can be
 * forwarded to one contact or group. The constructor stores the target's id, name and discussion
 * flags in a ForwardParams. onChoose runs when the user confirms a selection: it builds one
 * message per chosen row, packs the messages and the target entity into an Intent for
 * MoaChatActivity, starts that activity and finishes the choosing activity.
 */
package com.garsadex.pocket.IM.activity.refact;

import android.content.Intent;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImMessageBuilder;
import com.garsadex.pocket.IM.activity.transform.ChatMessageSender;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.cloud.activity.CloudChooseConfigure;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.action.MimeTypes;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.utils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class ForwardToChatCallback extends CloudChooseConfigure.ChooseCallback
{
	/**
	 * Picks the target kind in onChoose: true builds a Contact entity with type "contact", false
	 * builds a Group entity with type "group".
	 */
	public boolean isContactChat;
	public ForwardParams forwardParams;
	
    ForwardToChatCallback(long serverId, String contactName, boolean isContactChat, boolean isDiscuss,
                                 String relatedInfo, boolean fromDiscussList)
    {
    	this.isContactChat = isContactChat;
    	forwardParams = new ForwardParams();
    	forwardParams.name = contactName;
    	forwardParams.serverId = serverId;
    	forwardParams.isDiscuss = isDiscuss;
    	forwardParams.relatedInfo = relatedInfo;
        forwardParams.fromDiscussList = fromDiscussList;
    }
	@Override
	public void onChoose(BaseFragmentActivity activity, CloudChooseConfigure conf, List<CloudLineVo> chooseResult) {
		// An empty or null selection launches nothing and leaves the choosing activity open.
		if(CollectionUtils.isNotEmpty(chooseResult)) {
			ArrayList list = new ArrayList();
			for(CloudLineVo vo : chooseResult){
				if(vo.fileType == MimeTypes.FileType.IMG) {
					// Image rows become picture messages. A row with no fileInfo falls back to an
					// empty path and a size of 0.
					list.add(ImMessageBuilder.buildPictureBaseMessage(vo.fileInfo == null ? "" : vo.fileInfo.value, vo.fileInfo == null ? 0L : vo.fileInfo.totle));
				} else {
					// Any row that is not an image is sent as a CLOUD_DISK message whose body is
					// this ImCloud object serialized to JSON by Gson.
					ImJsonParser.ImCloud cloud = new ImJsonParser.ImCloud();
					cloud.cloudDiskSid = vo.sid;
					cloud.content = vo.content;
					cloud.file = vo.fileInfo == null ? "" : vo.fileInfo.value;
					list.add(ImMessageBuilder.buildTypedMessage(new Gson().toJson(cloud), IMContentType.CLOUD_DISK));
				}
			}
			
			Intent i = new Intent(activity, MoaChatActivity.class);
			// CLEAR_TOP means that if a MoaChatActivity is already on the task's back stack, the
			// activities above it are cleared.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (isContactChat) {
				Contact contact = new Contact();
				contact.serverId = forwardParams.serverId;
				contact.name = forwardParams.name;
				i.putExtra("type", "contact");
				i.putExtra("entity", contact);
				i.putParcelableArrayListExtra("transform_messages", list);
				// The key passed as transform_key comes from the list's hash code, so it depends
				// on the messages the list holds.
				i.putExtra("transform_key", ChatMessageSender.createTempId(list.hashCode()));
			} else {
				Group group = new Group();
				group.serverId = forwardParams.serverId;
				group.name = forwardParams.name;
				group.relatedInfo = forwardParams.relatedInfo;
				i.putExtra("type", "group");
                i.putExtra("extra_discuss", forwardParams.isDiscuss);
                // extra_from_discuss_list is only sent for discussions. For an ordinary group,
                // only extra_discuss=false is set.
                if (forwardParams.isDiscuss)
                {
                    i.putExtra("extra_from_discuss_list", forwardParams.fromDiscussList);
                }
				i.putExtra("entity", group);
				i.putParcelableArrayListExtra("transform_messages", list);
				i.putExtra("transform_key", ChatMessageSender.createTempId(list.hashCode()));
			}
			activity.startActivity(i);
			// The chooser is finished right after the chat screen starts, so Back does not return
			// to the selection.
			activity.finish();
		}
	}
	
	/**
	 * Serializable so the target description can travel through Intent extras or a Bundle.
	 */
	public static class ForwardParams implements Serializable {
        public long serverId;
        public String name;
        public boolean isDiscuss;
        public String relatedInfo;
        public boolean fromDiscussList;
    }
}
