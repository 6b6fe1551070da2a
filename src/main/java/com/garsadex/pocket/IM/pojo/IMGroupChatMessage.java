package com.garsadex.pocket.IM.pojo;

import android.os.Parcel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊(群组、团队、讨论组)消息
 */
@DatabaseTable(tableName = "t_group_chat_message")
public class IMGroupChatMessage extends IMBaseChatMessage implements Cloneable {

    public static final Creator<IMGroupChatMessage> CREATOR = new Creator<IMGroupChatMessage>() {

        @Override
        public IMGroupChatMessage createFromParcel(Parcel source) {
            return new IMGroupChatMessage(source);
        }

        @Override
        public IMGroupChatMessage[] newArray(int size) {
            return new IMGroupChatMessage[size];
        }
    };

    /**
     * 所属群组
     */
    @DatabaseField(foreign = true, columnName = "gid", foreignColumnName = "server_id")
    public Group group;

    /**
     * 群组的服务器id，不加载群组对象时使用
     */
    public long groupServerId;

    /**
     * 系统消息类型(建群、加人、踢人等)，普通消息为null
     */
    @DatabaseField(columnName = "system_message_type")
    public ChatEventType systemMessageType;

    /**
     * 自己发出的消息还有多少成员未读，-1表示未知
     */
    @DatabaseField(columnName = "msg_unread_count", defaultValue = "-1")
    public int unReadMineMsgMemberCount = -1;

    /**
     * 被@的人的pid(发送时选中、服务器下发)
     */
    public List<Long> atPids;

    /**
     * 消息中提到的人，1表示@所有人
     */
    public List<Long> mentionedIds;

    /**
     * 只@了一个人时的服务器id
     */
    public long atServerId;

    /**
     * 发送人的名称(服务器下发，联系人还未同步时显示)
     */
    public String fromName;

    /**
     * 发送人，等同于from
     */
    public Contact sender;

    public IMGroupChatMessage() {
    }

    protected IMGroupChatMessage(Parcel in) {
        super(in);
        group = in.readParcelable(Group.class.getClassLoader());
        groupServerId = in.readLong();
        int type = in.readInt();
        systemMessageType = type < 0 ? null : ChatEventType.values()[type];
        unReadMineMsgMemberCount = in.readInt();
        atPids = readLongList(in);
        mentionedIds = readLongList(in);
        atServerId = in.readLong();
        fromName = in.readString();
        sender = from;
    }

    private static List<Long> readLongList(Parcel in) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        List<Long> list = new ArrayList<Long>(size);
        for (int i = 0; i < size; i++) {
            list.add(in.readLong());
        }
        return list;
    }

    private static void writeLongList(Parcel dest, List<Long> list) {
        if (list == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(list.size());
        for (Long l : list) {
            dest.writeLong(l == null ? 0 : l);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(group, flags);
        dest.writeLong(groupServerId);
        dest.writeInt(systemMessageType == null ? -1 : systemMessageType.ordinal());
        dest.writeInt(unReadMineMsgMemberCount);
        writeLongList(dest, atPids);
        writeLongList(dest, mentionedIds);
        dest.writeLong(atServerId);
        dest.writeString(fromName);
    }

    @Override
    public int hashCode() {
        // equals可按本地id或服务器id判定相同，故哈希值不能依赖其中任一id
        return 31;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        IMGroupChatMessage other = (IMGroupChatMessage) obj;
        if (id > 0 && id == other.id)
            return true;
        // 服务器id相同即为同一条消息；都还没有服务器id时按本地id区分
        return msgServerId != 0 && msgServerId == other.msgServerId;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
