/*
 * One sync change to a contact's group membership: the operation, the group involved and the
 * contact's id.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.roster.pojo.ContactGroup;

/** 一条成员关系的同步变化。 */
public class ContactGroupChange {
    public OpType opType;
    public ContactGroup contactGroup;
    public long contactId;
}
