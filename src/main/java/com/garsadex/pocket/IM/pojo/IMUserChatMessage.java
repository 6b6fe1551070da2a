/*
 * Holds one private chat message and lets it be stored through ORMLite and passed between Android
 * components as a Parcelable. It adds three fields to the inherited message state: the receiving
 * Contact, the other side's read flag, and an association id. The Parcel constructor and
 * writeToParcel must keep the same order: inherited fields first, then the contact, a one-element
 * boolean array, then a long. equals ties identity to the server id and orderBy, and falls back to
 * the local id for messages that are still sending or have no server id.
 */
package com.garsadex.pocket.IM.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.roster.pojo.Contact;

/**
 * 私信聊天消息
 * 
 */
@DatabaseTable(tableName = "t_user_chat_message")
public class IMUserChatMessage extends IMBaseChatMessage implements Parcelable, Cloneable {

    /**
     * Rebuilds messages through the protected Parcel constructor, so the read order there must
     * match writeToParcel.
     */
    public static final Creator<IMUserChatMessage> CREATOR = new Creator<IMUserChatMessage>() {

        @Override
        public IMUserChatMessage createFromParcel(Parcel source) {
            return new IMUserChatMessage(source);
        }

        @Override
        public IMUserChatMessage[] newArray(int size) {
            return new IMUserChatMessage[size];
        }

    };

    /**
     * 数据库字段。联系人外键
     */
    @DatabaseField(foreign = true, columnName = "f_to", foreignColumnName = "server_id", canBeNull = false)
    public Contact to;

    /**
     * 用来保存另一方是否已经看过
     */
    @DatabaseField(columnName = "other_side_is_read")
    public boolean otherSideIsRead;

    /**
     * 用户聊天关联id
     */
    @DatabaseField(columnName = "associate_id")
    public long associateId;

    /**
     * No-argument constructor that ORMLite needs to create rows.
     */
    public IMUserChatMessage() {
    }

    protected IMUserChatMessage(Parcel in) {
        super(in);
        // A null contact in the parcel leaves to at its default, null.
        Contact contact = in.readParcelable(Contact.class.getClassLoader());
        if (contact != null)
            to = contact;
        // Parcel.readBooleanArray needs the array length to match the written length, which is
        // always one here.
        boolean[] bArray = new boolean[1];
        in.readBooleanArray(bArray);
        if (bArray.length == 1) {
            otherSideIsRead = bArray[0];
        }
        associateId = in.readLong();
    }

    public Contact getFrom() {
        return from;
    }

    public Contact getTo() {
        return to;
    }

    /**
     * Returns the same field as getTo.
     */
    public Contact getToContact() {
        return to;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the server id, so the same server message held under different local ids
        // lands in the same bucket.
        result = prime * result + Long.valueOf(msgServerId).hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        IMUserChatMessage other = (IMUserChatMessage) obj;
        // A message in SENDING state matches any message with the same local id, whatever its
        // server id.
        if (sendStatus != null && sendStatus == SendStatus.SENDING) {
            if (id == other.id)
                return true;
        }
        if (msgServerId == other.msgServerId && orderBy == other.orderBy) {
            // Messages not yet on the server all have server id 0, so they would all match; the
            // local id keeps them apart. For example, server id 0 with orderBy 7 on both sides but
            // local ids 5 and 6 gives false.
            if (msgServerId == 0 && id != other.id)
                return false;
            else
                return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(to, 0);
        dest.writeBooleanArray(new boolean[] { otherSideIsRead });
        dest.writeLong(associateId);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
