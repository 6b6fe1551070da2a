/*
 * Holds the ORMLite-mapped fields shared by private and group chat messages, transient state used
 * while saving, and a Parcelable form for passing a message between components. Columns are
 * declared with @DatabaseField, while contents, fromId, fromServerId, fromSelf and the save flags
 * live only in memory. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, and enums travel as ordinals, with -1 standing for null.
 */
package com.garsadex.pocket.IM.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信和群聊消息的公共部分
 */
public class IMBaseChatMessage implements Parcelable, Cloneable {

    /**
     * Rebuilds instances through the Parcel constructor, so that constructor's read order governs
     * what comes back.
     */
    public static final Creator<IMBaseChatMessage> CREATOR = new Creator<IMBaseChatMessage>() {

        @Override
        public IMBaseChatMessage createFromParcel(Parcel source) {
            return new IMBaseChatMessage(source);
        }

        @Override
        public IMBaseChatMessage[] newArray(int size) {
            return new IMBaseChatMessage[size];
        }
    };

    /**
     * 本地主键
     */
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;

    /**
     * 发送人
     */
    @DatabaseField(foreign = true, columnName = "f_from", foreignColumnName = "server_id")
    public Contact from;

    /**
     * 服务器上的消息id
     */
    @DatabaseField(columnName = "msg_server_id", index = true)
    public long msgServerId;

    /**
     * 发送时客户端生成的消息id，服务器回执时据此对应
     */
    @DatabaseField(columnName = "send_to_server_id")
    public long sendToServerId;

    /**
     * 排序依据
     */
    @DatabaseField(columnName = "order_by", index = true)
    public long orderBy;

    /**
     * Stored in ORMLite's integer enum form (the ordinal), so reordering SendStatus constants
     * changes what existing rows decode to.
     */
    @DatabaseField(columnName = "send_status", dataType = DataType.ENUM_INTEGER)
    public SendStatus sendStatus;

    /**
     * With no dataType given, ORMLite's default enum mapping applies, which stores the constant
     * name.
     */
    @DatabaseField(columnName = "content_type")
    public IMContentType contentType;

    @DatabaseField(columnName = "created_time")
    public long createdTime;

    /**
     * 文字内容，用于检索和会话列表摘要
     */
    @DatabaseField(columnName = "txt_content")
    public String txtContent;

    /**
     * 消息内容序列化后的数据
     */
    @DatabaseField(columnName = "chat_content_blob", dataType = DataType.BYTE_ARRAY)
    public byte[] chatContentBlob;

    @DatabaseField(columnName = "is_read")
    public boolean isRead;

    /**
     * New messages start as not deleted; the Parcel path sets null when -1 was written.
     */
    @DatabaseField(columnName = "is_delete")
    public IsDelete isDelete = IsDelete.NO;

    @DatabaseField(columnName = "from_did")
    public long fromDid;

    @DatabaseField(columnName = "to_did")
    public long toDid;

    @DatabaseField(columnName = "json_extension")
    public String jsonExtension;

    /**
     * 当前登录用户，多账号共用一个库时区分数据
     */
    @DatabaseField(columnName = "own_id")
    public long ownId;

    @DatabaseField(columnName = "client_id")
    public long clientId;

    @DatabaseField(columnName = "seq")
    public int seq;

    @DatabaseField(columnName = "phone_number")
    public String phoneNumber;

    /**
     * 消息内容，读出后由chatContentBlob还原
     */
    public List<IMChatContent> contents = new ArrayList<IMChatContent>();

    /**
     * 发送人的服务器id，原始查询只取外键时使用
     */
    public long fromId;

    public long fromServerId;

    /**
     * 是否是自己发出的消息
     */
    public boolean fromSelf;

    /**
     * 保存时本地是否已存在，null表示还未查过
     */
    public Boolean isLocalExist;

    /**
     * 保存时查到的本地记录
     */
    public IMBaseChatMessage local;

    /**
     * 本地已删除的消息再次收到时恢复
     */
    public boolean restoreDelete;

    /**
     * 服务器上这条消息已被删除
     */
    public boolean deleteFlag;

    public boolean serverDeleted;

    /**
     * 已写入数据库
     */
    public boolean persisted;

    /**
     * ORMLite needs this no-argument constructor to build the objects it reads from rows.
     */
    public IMBaseChatMessage() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding a field means
     * changing both methods. Fields that are not parcelled come back at their defaults:
     * chatContentBlob, fromId, fromServerId, isLocalExist, local, restoreDelete, deleteFlag,
     * serverDeleted and persisted.
     */
    protected IMBaseChatMessage(Parcel in) {
        id = in.readInt();
        from = in.readParcelable(Contact.class.getClassLoader());
        msgServerId = in.readLong();
        sendToServerId = in.readLong();
        orderBy = in.readLong();
        int status = in.readInt();
        // -1 decodes to null, and any other value indexes values(): a written 2 gives the third
        // SendStatus constant. Writer and reader must share the same constant order.
        sendStatus = status < 0 ? null : SendStatus.values()[status];
        int type = in.readInt();
        contentType = type < 0 ? null : IMContentType.values()[type];
        createdTime = in.readLong();
        txtContent = in.readString();
        // Booleans travel as 1 or 0.
        isRead = in.readInt() == 1;
        int delete = in.readInt();
        isDelete = delete < 0 ? null : IsDelete.values()[delete];
        fromDid = in.readLong();
        toDid = in.readLong();
        jsonExtension = in.readString();
        ownId = in.readLong();
        clientId = in.readLong();
        seq = in.readInt();
        phoneNumber = in.readString();
        fromSelf = in.readInt() == 1;
        // A fresh list is filled, so the parcelled contents replace the default empty list.
        contents = new ArrayList<IMChatContent>();
        in.readTypedList(contents, IMChatContent.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeParcelable(from, flags);
        dest.writeLong(msgServerId);
        dest.writeLong(sendToServerId);
        dest.writeLong(orderBy);
        // A null enum is written as -1, which the reader turns back into null.
        dest.writeInt(sendStatus == null ? -1 : sendStatus.ordinal());
        dest.writeInt(contentType == null ? -1 : contentType.ordinal());
        dest.writeLong(createdTime);
        dest.writeString(txtContent);
        dest.writeInt(isRead ? 1 : 0);
        dest.writeInt(isDelete == null ? -1 : isDelete.ordinal());
        dest.writeLong(fromDid);
        dest.writeLong(toDid);
        dest.writeString(jsonExtension);
        dest.writeLong(ownId);
        dest.writeLong(clientId);
        dest.writeInt(seq);
        dest.writeString(phoneNumber);
        dest.writeInt(fromSelf ? 1 : 0);
        dest.writeTypedList(contents);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public SendStatus getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(SendStatus sendStatus) {
        this.sendStatus = sendStatus;
    }

    public IMContentType getContentType() {
        return contentType;
    }

    public void setContentType(IMContentType contentType) {
        this.contentType = contentType;
    }

    /**
     * Replaces a null contents field with an empty list, so callers can always add to the result.
     */
    public List<IMChatContent> getContents() {
        if (contents == null) {
            contents = new ArrayList<IMChatContent>();
        }
        return contents;
    }

    public String getTextContent() {
        return txtContent;
    }

    /**
     * setTextContent, setTxtContent and setContent all write the same txtContent field.
     */
    public void setTextContent(String text) {
        this.txtContent = text;
    }

    public void setTxtContent(String text) {
        this.txtContent = text;
    }

    public void setContent(String text) {
        this.txtContent = text;
    }

    public void setRead(boolean read) {
        this.isRead = read;
    }

    public IsDelete isDelete() {
        return isDelete;
    }

    public void setDelete(IsDelete delete) {
        this.isDelete = delete;
    }

    public void setOwnId(long ownId) {
        this.ownId = ownId;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Sets fromSelf, not ownId.
     */
    public void setOwnMessage(boolean own) {
        this.fromSelf = own;
    }

    public Contact getFromContact() {
        return from;
    }

    /**
     * 浅拷贝(重发、转发时复制一条消息)
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly: the copy shares the contents list, the from
        // contact and the local reference with the original, so a change to one content shows in
        // both.
        return super.clone();
    }

    @Override
    public String toString() {
        // Prints identifying and state fields only; text and contents are left out.
        return getClass().getSimpleName() + "[id=" + id + ", msgServerId=" + msgServerId + ", orderBy=" + orderBy
                + ", contentType=" + contentType + ", sendStatus=" + sendStatus + "]";
    }
}
