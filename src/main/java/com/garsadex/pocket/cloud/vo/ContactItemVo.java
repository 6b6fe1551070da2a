/*
 * Wraps a roster Contact as a CloudItemVo of type TYPE_CONTACT: id, name, sort key and time come
 * from the contact's fields, and getData returns the contact itself.
 */
package com.garsadex.pocket.cloud.vo;

import com.garsadex.pocket.roster.pojo.Contact;

public class ContactItemVo extends CloudItemVo {
    private final Contact contact;

    public ContactItemVo(Contact contact) {
        this.contact = contact;
    }

    @Override
    public int getType() {
        return TYPE_CONTACT;
    }

    @Override
    public long getId() {
        return contact.serverId;
    }

    @Override
    public String getName() {
        return contact.name;
    }

    @Override
    public String getSortKey() {
        // A null spell sorts as empty; any other is upper-cased, so "zhang" gives "ZHANG".
        return contact.spell == null ? "" : contact.spell.toUpperCase();
    }

    @Override
    public long getTime() {
        return contact.entryTime;
    }

    @Override
    public Object getData() {
        return contact;
    }
}
