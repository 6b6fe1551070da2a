/*
 * Describes one conversation row in the message list, from its kind, partner and last-message
 * texts to its counts and flags. Between activities it travels as a Parcelable, with the
 * constructor reading fields in exactly the order writeToParcel writes them. Enums travel as their
 * names, and the six booleans travel as one array. Two rows count as equal when they have the same
 * sid and imType, so lists and maps treat them as the same conversation.
 */
package com.garsadex.pocket.IM.activity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import com.garsadex.pocket.IM.ChatNavigator.ChatSourceType;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表中的一个会话项(私聊、群聊、讨论组、订阅号、报表等)
 */
public class ImListVO implements Parcelable {

    /**
     * Rebuilds rows through the Parcel constructor; the field order must stay the same as in
     * writeToParcel.
     */
    public static final Creator<ImListVO> CREATOR = new Creator<ImListVO>() {

        @Override
        public ImListVO createFromParcel(Parcel in) {
            return new ImListVO(in);
        }

        @Override
        public ImListVO[] newArray(int size) {
            return new ImListVO[size];
        }
    };


    /**
     * 会话类别
     */
    public enum ImType {
        USER,
        USER_TIPS,
        GROUP,
        IM_GROUP,
        PRIVATE_TEAM,
        PUBLIC_TEAM,
        DISCUSSGROUP,
        SUBSCRIPTION_NUMBER,
        SUBSCRIPTION_NUMBER_IN_MESSAGE_MAIN_LIST,
        REPORT,
        REPORT_IN_MESSAGE_MAIN_LIST,
        COMMENT
    }

    /**
     * 会话所在的列表
     */
    public enum ImListKind {
        MESSAGE,
        DISCUSS
    }

    /**
     * Not read by equals or hashCode.
     */
    public long id;
    /**
     * 对方(联系人或群组)的服务器id
     */
    public long sid;
    public ImType imType;
    public ImListKind listKind;
    public ChatSourceType chatType;

    /**
     * 私聊的对方
     */
    public Contact contact;
    /**
     * 群聊的群组
     */
    public Group group;
    /**
     * 群头像显示的成员(最多三个)
     */
    public List<Contact> thumbContacts = new ArrayList<Contact>();
    /**
     * members is the same list object as thumbContacts, so anything added to one, including what
     * the Parcel constructor reads, also appears in the other.
     */
    public List<Contact> members = thumbContacts;

    public String name;
    public String title;
    public String subtitle;
    public SpannableStringBuilder richTitle;
    public String remark;
    public String content;
    public String lastContent;
    public String latestContent;
    public String latestMessageFromName;
    public long latestMessageSId;
    public long msgId;

    public long time;
    public long lastTime;
    public long createdTime;

    public long unreadCount;
    public int badgeCount;
    /**
     * 发送状态图标的资源id
     */
    public int extraCount;
    public String extraOne;
    public String extraTwo;
    public String extraText;
    public String remindText;
    public String tipText;

    public SendStatus sendStatus;
    /**
     * 有人@我
     */
    public boolean mentioned;
    public boolean isSomeOneAtMe;
    /**
     * 有草稿
     */
    public boolean selected;
    public boolean topped;
    public boolean hidden;
    /**
     * 消息免打扰
     */
    public boolean muted;

    public ImListVO() {
    }

    protected ImListVO(Parcel in) {
        id = in.readLong();
        sid = in.readLong();
        // Each enum is read from its name; a null name gives null, but a name the enum does not
        // have makes Enum.valueOf throw, so writer and reader must share the same enum constants.
        imType = readEnum(ImType.class, in.readString());
        listKind = readEnum(ImListKind.class, in.readString());
        chatType = readEnum(ChatSourceType.class, in.readString());
        sendStatus = readEnum(SendStatus.class, in.readString());
        contact = in.readParcelable(Contact.class.getClassLoader());
        group = in.readParcelable(Group.class.getClassLoader());
        // Fills the list that already exists, so members, which points at it, sees the restored
        // contacts too.
        in.readTypedList(thumbContacts, Contact.CREATOR);
        name = in.readString();
        title = in.readString();
        subtitle = in.readString();
        remark = in.readString();
        content = in.readString();
        lastContent = in.readString();
        latestContent = in.readString();
        latestMessageFromName = in.readString();
        latestMessageSId = in.readLong();
        msgId = in.readLong();
        time = in.readLong();
        lastTime = in.readLong();
        createdTime = in.readLong();
        unreadCount = in.readLong();
        badgeCount = in.readInt();
        extraCount = in.readInt();
        extraOne = in.readString();
        extraTwo = in.readString();
        extraText = in.readString();
        remindText = in.readString();
        tipText = in.readString();
        // The array size must match the six values that writeToParcel writes, and they come back
        // in the same order.
        boolean[] flags = new boolean[6];
        in.readBooleanArray(flags);
        mentioned = flags[0];
        isSomeOneAtMe = flags[1];
        selected = flags[2];
        topped = flags[3];
        hidden = flags[4];
        muted = flags[5];
    }

    private static <E extends Enum<E>> E readEnum(Class<E> type, String name) {
        // The counterpart of name(): a null name maps back to a null enum.
        return name == null ? null : Enum.valueOf(type, name);
    }

    /**
     * Writes null for a null enum, which readEnum reads back as null.
     */
    private static String name(Enum<?> e) {
        return e == null ? null : e.name();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(sid);
        dest.writeString(name(imType));
        dest.writeString(name(listKind));
        dest.writeString(name(chatType));
        dest.writeString(name(sendStatus));
        dest.writeParcelable(contact, flags);
        dest.writeParcelable(group, flags);
        dest.writeTypedList(thumbContacts);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(remark);
        dest.writeString(content);
        dest.writeString(lastContent);
        dest.writeString(latestContent);
        dest.writeString(latestMessageFromName);
        dest.writeLong(latestMessageSId);
        dest.writeLong(msgId);
        dest.writeLong(time);
        dest.writeLong(lastTime);
        dest.writeLong(createdTime);
        dest.writeLong(unreadCount);
        dest.writeInt(badgeCount);
        dest.writeInt(extraCount);
        dest.writeString(extraOne);
        dest.writeString(extraTwo);
        dest.writeString(extraText);
        dest.writeString(remindText);
        dest.writeString(tipText);
        // Written in the order mentioned, isSomeOneAtMe, selected, topped, hidden, muted, the same
        // order the constructor reads them.
        dest.writeBooleanArray(new boolean[]{mentioned, isSomeOneAtMe, selected, topped, hidden, muted});
    }

    /**
     * 同一会话：类别和对方服务器id都相同
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImListVO)) {
            return false;
        }
        ImListVO other = (ImListVO) o;
        // Title, counts, time and flags are ignored; for example, two USER rows for sid 42 with
        // different unread counts are equal.
        return sid == other.sid && imType == other.imType;
    }

    @Override
    public int hashCode() {
        // The long sid is folded into an int with the same high-word XOR that Long.hashCode uses,
        // then combined with imType, so equal rows always have equal hashes.
        return (int) (sid ^ (sid >>> 32)) * 31 + (imType == null ? 0 : imType.hashCode());
    }
}
