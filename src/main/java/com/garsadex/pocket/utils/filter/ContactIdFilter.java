package com.garsadex.pocket.utils.filter;

import com.garsadex.pocket.roster.pojo.Contact;

/**
 * Matches the contact whose server id is contactId.
 */
public class ContactIdFilter implements Filter<Contact> {

    public long contactId;

    @Override
    public boolean matches(Contact contact) {
        return contact != null && contact.serverId == contactId;
    }
}
