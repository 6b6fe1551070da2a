/*
 * ORMLite row in t_collection_recently that marks a contact as a collected or recent entry, linked
 * to the contact through its server_id column. Besides the type, it keeps an indexed spell string
 * and an operation type and info for updates or deletions. opType is not persisted and is used
 * only by toString. Equality is decided by the wrapped contact, so an entry can also be compared
 * directly with a Contact.
 */
package com.garsadex.pocket.roster.pojo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.common.vo.OpType;

/**
 * 收藏，最近 实体类
 */
@DatabaseTable(tableName = "t_collection_recently")
public class CollectionRecently extends BaseModel {

	@DatabaseField(columnName = "server_id")
	public String serverId;// 服务器id
	@DatabaseField(columnName = "type", dataType = DataType.ENUM_STRING)
	public CollectionRecentlyDataType type;// 最近或收藏
	@DatabaseField(columnName = "spell", index = true, indexName = "index_collection_recently_spell")
	public String spell;// 拼音首字母
	@DatabaseField(columnName = "operation_type", dataType = DataType.ENUM_STRING)
	public OperationType operationType;// 更新最近，删除等操作类型
	@DatabaseField(columnName = "operation_info")
	public String operationInfo;// 更新最近等操作内容，如更新字段名称
	/**
	 * The foreign key stores the contact's server_id value, not its local row id.
	 */
	@DatabaseField(columnName = "f_contact_id", foreign = true, foreignColumnName = "server_id")
	public Contact contact;// 关联的联系人

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	// 以上为数据库可见字段。

	public OpType opType;

	public void setType(CollectionRecentlyDataType type) {
		this.type = type;
	}

	@Override
	public long getUpdatedTime() {
		return updatedTime;
	}

	@Override
	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	@Override
	public String getCreatedBy() {
		return createdBy;
	}

	@Override
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public void setOperationType(OperationType operationType) {
		this.operationType = operationType;
	}

	/** The wrapped contact (the same as getContact()). */
	public Contact getItem() {
		return contact;
	}

	public void setOperationInfo(String operationInfo) {
		this.operationInfo = operationInfo;
	}

	/**
	 * Returns false whenever this entry has no contact, even when compared with itself. Two
	 * entries with equal contacts are equal even if one is COLLECTION and the other RECENTLY. A
	 * Contact is equal when it equals the wrapped contact. Any other type falls back to the
	 * superclass.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && this != null && this.getContact() != null) {
			if (o instanceof CollectionRecently) {
				CollectionRecently tempCollectionRecently = (CollectionRecently) o;
				if (tempCollectionRecently.getContact() != null) {
					result = tempCollectionRecently.getContact().equals(this.getContact());
				}
			} else if (o instanceof Contact) {
				result = ((Contact) o).equals(this.getContact());
			} else {
				result = super.equals(o);
			}
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("type = ").append(this.type);
		sBuilder.append(";spell = ").append(this.spell);
		sBuilder.append("; createdBy= ").append(this.createdBy);
		// A missing contact prints null for both contact fields instead of throwing.
		sBuilder.append("; contact.serverId= ").append(this.contact != null ? this.contact.getServerId() : null);
		sBuilder.append(";contact.Name = ").append(this.contact != null ? this.contact.name : null);
		// A null opType prints as an empty string.
		sBuilder.append(";dataoperation = ").append(this.opType != null ? this.opType.name() : "");
		return sBuilder.toString();
	}
}
