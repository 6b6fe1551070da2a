/*
 * Maps a t_contact_group row linking a contact, by contactServerId, to a related server id; type
 * tells whether that side is a group or a contact, and it defaults to Related_Group both in Java
 * and in the column. manager is stored as its YesNo ordinal, so reordering those constants changes
 * what existing rows mean. notifyType and the contact, group, owner and groupInfo references have
 * no column and stay null unless set after loading.
 */
package com.garsadex.pocket.roster.pojo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;

@DatabaseTable(tableName = "t_contact_group")
public class ContactGroup extends BaseModel {

    @DatabaseField(columnName = "contact_server_id")
    public long contactServerId;

    //组的服务器id
    @DatabaseField(columnName = "group_server_id")
    public long relatedSId;

    @DatabaseField(columnName = "manager", dataType = DataType.ENUM_INTEGER)
    public YesNo manager;

    @DatabaseField(columnName = "join_time")
    public long joinTime;

    /**
     * 区分联系人和组
     */
    @DatabaseField(columnName = "type", dataType = DataType.ENUM_STRING, defaultValue = "Related_Group")
    public ContactRelatedType type = ContactRelatedType.Related_Group;

    /**
     * 通知类型
     */
    public enum GroupNotifyType {PUSH, NO_PUSH}

    /**
     * A plain int column, separate from notifyType, which is not stored.
     */
    @DatabaseField(columnName = "push")
    public int push;
    /**
     * 群的设置
     */
    public GroupNotifyType notifyType;

    //viturtal
    public Contact contact;
    public Group group;

    /** The member and the group under the names the chat screen fills; like the two above, not stored. */
    public Contact owner;
    public Group groupInfo;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ContactGroup [contactServerId=");
        builder.append(contactServerId);
        builder.append(", relatedSId=");
        builder.append(relatedSId);
        builder.append(", manager=");
        // Null enums print as empty strings.
        builder.append(manager != null ? manager.name() : "");
        builder.append(", joinTime=");
        builder.append(joinTime);
        builder.append(", type=");
        builder.append(type != null ? type.name() : "");
        builder.append(", push=");
        builder.append(push);
        builder.append("]");
        return builder.toString();
    }
}
