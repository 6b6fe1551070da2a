/*
 * Holds one group both as an ORMLite row in t_group and as an Android Parcelable, with a nested
 * GroupBlob that serializes two server-id lists. The annotated fields map to columns. The Parcel
 * constructor and writeToParcel carry a subset of the fields and must read and write in exactly
 * the same order, after BaseModel's own data. Fields without a column, such as groupBlob,
 * groupStatue, isLimitSee and the parent and child id lists, live only in memory, although
 * isLimitSee also travels in the parcel. Identity for equals and hashCode is serverId alone.
 */
package com.garsadex.pocket.roster.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.protobuf.PB_WaGroupStatus;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群组model类
 */
@DatabaseTable(tableName = "t_group")
public class Group extends BaseModel {

    /**
     * 客户序列化的对象
     */
    public GroupBlob groupBlob;
    /**
     * 绑定服务器返回的客户状态
     */
    public PB_WaGroupStatus groupStatue = PB_WaGroupStatus.WA_UN_MARK;
    /**
     * Parcelled as the first field after BaseModel's own data.
     */
    @DatabaseField(columnName = "p_id")
    public long pid;
    /**
     * 客户名字
     */
    @DatabaseField(columnName = "name")
    public String name;
    /**
     * 客户所在的地址
     */
    @DatabaseField(columnName = "address")
    public String address;
    @DatabaseField(columnName = "publicable")
    public int publicable;
    /**
     * 缩略图
     */
    @DatabaseField(columnName = "logo_thumb_byte", dataType = DataType.BYTE_ARRAY)
    public byte[] logoThumb;
    /**
     * 缩略图url
     */
    @DatabaseField(columnName = "logo_thumb_url")
    public String logoThumbUrl;
    /**
     * 原图
     */
    @DatabaseField(columnName = "logo_original_byte", dataType = DataType.BYTE_ARRAY)
    public byte[] logoOriginal;
    /**
     * 原图url
     */
    @DatabaseField(columnName = "logo_original_url")
    public String logoOriginalUrl;
    /**
     * 缩略图标签
     */
    @DatabaseField(columnName = "thumb_label")
    public String thumbLabel;
    /**
     * 原图标签
     */
    @DatabaseField(columnName = "original_label")
    public String originalLabel;
    /**
     * 客户名字的拼音
     */
    @DatabaseField(columnName = "spell", index = true, indexName = "index_group_spell")
    public String spell;
    /**
     * 客户在服务器端id
     */
    @DatabaseField(columnName = "server_id")
    public long serverId;
    /**
     * 客户的负责人的serverId
     */
    @DatabaseField(columnName = "group_manager")
    public long groupOwnId;
    /**
     * 客户对应的用户列表数
     */
    @DatabaseField(columnName = "member_count")
    public int memberCount;
    /**
     * 子客户的数
     */
    @DatabaseField(columnName = "sub_group_count")
    public int subGroupCount;
    /**
     * 是否有下级客户
     */
    @DatabaseField(columnName = "have_sub_group")
    public boolean haveSubGroup;
    /**
     * 客户关联信息
     */
    @DatabaseField(columnName = "related_info")
    public String relatedInfo;
    /**
     * 群组通知设置信息
     */
    @DatabaseField(columnName = "reciver_msg", dataType = DataType.ENUM_STRING, defaultValue = "PUSH", canBeNull = false)
    public ContactGroup.GroupNotifyType reciverMsg;
    /**
     * 群组类型
     */
    @DatabaseField(columnName = "created_property", dataType = DataType.ENUM_STRING)
    public GroupType type;
    /**
     * 是否限制查看
     */
    public boolean isLimitSee;
    /**
     * Stored as a raw BLOB column; groupBlob carries no DatabaseField annotation, so ORMLite
     * persists these bytes and not that object.
     */
    @DatabaseField(columnName = "blob", dataType = DataType.BYTE_ARRAY)
    public byte[] blob;

    /**
     * 上级群组的serverIds
     */
    public List<Long> parentServerids = new ArrayList();

    /**
     * 下级群组的serverIds
     */
    public List<Long> subGids;

    /**
     * No-argument constructor that ORMLite needs to create a row object before filling its fields
     * from a query result.
     */
    public Group() {
    }

    /**
     * Rebuilds a group from a parcel written by writeToParcel. Every read must match that method's
     * write order, so a new parcelled field has to go at the same position in both methods.
     */
    public Group(Parcel p) {
        super(p);
        pid = p.readLong();
        name = p.readString();
        publicable = p.readInt();
        // The length prefix comes from writeToParcel; a null thumbnail is sent as length 0 and
        // arrives as an empty array, not null.
        int len = p.readInt();
        logoThumb = new byte[len];
        p.readByteArray(logoThumb);
        logoThumbUrl = p.readString();
        thumbLabel = p.readString();
        logoOriginalUrl = p.readString();
        originalLabel = p.readString();
        spell = p.readString();
        serverId = p.readLong();
        memberCount = p.readInt();
        groupOwnId = p.readLong();
        // The writer sends the enum ordinal, or -1 for null. Here 0 maps to PUSH and 1 to NO_PUSH,
        // so this matches only while GroupNotifyType declares those two first and in that order. A
        // value of -1 or any other number leaves reciverMsg null; the column default PUSH is not
        // applied on this path.
        int recivermsg = p.readInt();
        if (recivermsg == -1) {
            // -1: 未设置通知类型
        } else if (recivermsg == 0) {
            reciverMsg = ContactGroup.GroupNotifyType.PUSH;
        } else if (recivermsg == 1) {
            reciverMsg = ContactGroup.GroupNotifyType.NO_PUSH;
        }
        // An empty string stands for a null type. A non-empty name that GroupType does not declare
        // makes valueOf throw IllegalArgumentException.
        String tp = p.readString();
        if (!TextUtils.isEmpty(tp))
            type = GroupType.valueOf(tp);
        relatedInfo = p.readString();
        // Any nonzero byte reads as true; the writer only sends 1 or 0.
        isLimitSee = p.readByte() == 0 ? false : true;
    }

    @Override
    public String toString() {
        // Debug text only; the byte arrays, URLs and originalLabel are left out, and null enums
        // print as empty.
        return new StringBuilder().append("Group [pid=").append(pid).append(", serverId=").append(serverId).append(", name=").append(name).append(", address=").append(address).append(", publicable=").append(publicable).append(", thumbLabel=").append(thumbLabel).append(", spell=").append(spell).append(", type=").append(type == null ? "" : type.name()).append(", groupOwnId=").append(groupOwnId).append(", memberCount=").append(memberCount).append(", subGroupCount=").append(subGroupCount).append(", haveSubGroup=").append(haveSubGroup).append(", relatedInfo=").append(relatedInfo).append(", reciverMsg=").append(reciverMsg == null ? "" : reciverMsg.name()).append(", groupStatue=").append(groupStatue == null ? "" : groupStatue.name()).append(", type=").append(type == null ? "" : type.name()).append("]").toString();
    }

    public byte[] getLogoThumb() {
        return logoThumb;
    }

    public byte[] getLogoOriginal() {
        return logoOriginal;
    }

    /**
     * Serializable holder for two id lists. The lists are transient and are written by hand in
     * writeObject, contacts first and then groups.
     */
    public static class GroupBlob implements Serializable {
        private static final long serialVersionUID = 8330196720276007993L;
        /**
         * 群组上级的serverIds集合
         */
        public transient List<Long> gSIds;
        /**
         * 群组下级的联系人serverIds集合
         */
        public transient List<Long> conSIds;

        /**
         * Reads the lists in the order writeObject wrote them: conSIds, then gSIds. A null entry
         * leaves that field untouched. The casts only check that the object is a List; the element
         * types are not verified.
         */
        private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
            in.defaultReadObject();
            Object oo = in.readObject();
            if (oo != null) {
                conSIds = (List<Long>) oo;
            }
            Object prid = in.readObject();
            if (prid != null) {
                gSIds = (List<Long>) prid;
            }
        }

        /**
         * Writes an empty list in place of null, so a blob written here always reads back with two
         * non-null lists.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();

            if (conSIds != null)
                out.writeObject(conSIds);
            else
                out.writeObject(new ArrayList<Long>());

            if (gSIds != null)
                out.writeObject(gSIds);
            else
                out.writeObject(new ArrayList<Long>());
        }
    }

    /**
     * Android looks up this public static field by the name CREATOR when it unmarshals a Group; it
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * The parcel omits address, logoOriginal, subGroupCount, haveSubGroup, blob, groupBlob,
     * groupStatue, parentServerids and subGids, so a received Group holds default values for them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must come first to mirror super(p) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(pid);
        dest.writeString(name);
        dest.writeInt(publicable);
        // Side effect: a null thumbnail is replaced by an empty array on this object itself before
        // it is written.
        if (logoThumb == null) logoThumb = new byte[0];
        dest.writeInt(logoThumb.length);
        dest.writeByteArray(logoThumb);
        dest.writeString(logoThumbUrl);
        dest.writeString(thumbLabel);
        dest.writeString(logoOriginalUrl);
        dest.writeString(originalLabel);
        dest.writeString(spell);
        dest.writeLong(serverId);
        dest.writeInt(memberCount);
        dest.writeLong(groupOwnId);
        // Writes the ordinal, whereas the database column stores the enum name; the Parcel
        // constructor decodes it.
        dest.writeInt(reciverMsg != null ? reciverMsg.ordinal() : -1);
        if (type != null) dest.writeString(type.name());
        else dest.writeString("");
        dest.writeString(relatedInfo);
        dest.writeByte((byte) (isLimitSee ? 1 : 0));
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPublicable(int publicable) {
        this.publicable = publicable;
    }

    public String getThumbLabel() {
        return thumbLabel;
    }

    public void setThumbLabel(String thumbLabel) {
        this.thumbLabel = thumbLabel;
    }

    public void setOriginalLabel(String originalLabel) {
        this.originalLabel = originalLabel;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getName() {
        return this.name;
    }

    public long getServerId() {
        return this.serverId;
    }

    public void setGroupOwnId(long groupOwnId) {
        this.groupOwnId = groupOwnId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit serverId into 32 bits by XORing its high and low halves, then adds 31.
        // For example, serverId 5 gives 31 + 5 = 36. Like equals, it depends on serverId alone.
        result = prime * result + (int) (serverId ^ (serverId >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so a subclass instance never equals a plain Group, even with the
        // same serverId.
        if (getClass() != obj.getClass())
            return false;
        Group other = (Group) obj;
        // Only serverId decides equality; every group whose serverId is still 0 compares equal to
        // every other such group.
        if (serverId != other.serverId)
            return false;
        return true;
    }

}
