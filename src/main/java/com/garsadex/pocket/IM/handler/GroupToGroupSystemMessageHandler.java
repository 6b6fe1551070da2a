/*
 * Builds the system text for an IM group-to-group event. execute tags the message type, refreshes
 * the group through GroupService2 with a QueryAndSaveGroupCallback, and formats the
 * im_group_to_group string from the operator and the group name. The same text goes to both
 * chatContent.systemContent and message.txtContent. result is 1 on success, and 0 when the contact
 * or group is null or the refresh did not finish.
 */
package com.garsadex.pocket.IM.handler;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garsadex.pocket.IM.pojo.ChatEventType;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.roster.callback.QueryAndSaveGroupCallback;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.procuratorate.R;

public class GroupToGroupSystemMessageHandler {
    Contact contact;
    IMChatContent chatContent;
    Group group;
    IMGroupChatMessage message;
    public int result;

    public GroupToGroupSystemMessageHandler(@NonNull IMGroupChatMessage message, @NonNull Group group, @NonNull Contact contact, @NonNull IMChatContent chatContent) {
        this.message = message;
        this.group = group;
        this.contact = contact;
        this.chatContent = chatContent;
    }

    public void execute() {
        if (this.contact == null || this.group == null) {
            this.result = 0;
            return;
        }
        // The type is set before the refresh, so it stays set even when execute then returns with
        // result 0.
        this.message.systemMessageType = ChatEventType.IM_GROUP_TO_GROUP;
        QueryAndSaveGroupCallback callback = new QueryAndSaveGroupCallback();
        new GroupService2().refreshGroup(this.group, callback);
        // finished is read right after refreshGroup returns, and if it is false by then no text is
        // built.
        if (!callback.finished) {
            this.result = 0;
            return;
        }
        // A refreshed group replaces the field. With none, the callback gets the passed-in group,
        // so callback.group is non-null below.
        if (callback.group == null) {
            callback.group = this.group;
        } else {
            this.group = callback.group;
        }
        String contactName = this.contact.name;
        String groupName = callback.group.name;
        // A non-empty newName from the event overrides the stored group name.
        if (!TextUtils.isEmpty(this.chatContent.newName)) {
            groupName = this.chatContent.newName;
        }
        if (contactName == null) {
            contactName = "";
        }
        String groupName2 = groupName == null ? "" : groupName;
        // When the current user made the change, the name becomes the localized "your" string.
        if (MoaApplication.getInstance2().getCurrentUserId() == this.contact.serverId) {
            contactName = MoaApplication.getInstance2().getString(R.string.your);
        }
        String content = MoaApplication.getInstance2().getString(R.string.im_group_to_group, new Object[]{contactName, groupName2});
        this.chatContent.systemContent = content;
        this.message.txtContent = content;
        this.result = 1;
    }
}
