package com.garsadex.pocket.cache;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contacts kept in memory by server id; a miss is read from the local database and kept.
 */
public class ContactCache {

    private static final MemoryCache cache = new MemoryCache();

    private ContactCache() {
    }

    public static void put(Contact contact) {
        if (contact != null) {
            cache.put(contact.serverId, contact);
        }
    }

    /** The contact with this server id, or null when the device has none. */
    public static Contact findContact(long serverId) {
        Contact contact = (Contact) cache.get(serverId);
        if (contact == null) {
            contact = ContactService.getContact(serverId);
            put(contact);
        }
        return contact;
    }

    /** The contacts found for the ids, cached ones first; ids without a contact are left out. */
    public static List<Contact> getByServerIds(Set<Long> serverIds) {
        List<Contact> result = new ArrayList<Contact>();
        if (serverIds == null || serverIds.isEmpty()) {
            return result;
        }
        Set<Long> missed = new HashSet<Long>();
        for (Long id : serverIds) {
            Contact contact = id == null ? null : (Contact) cache.get(id);
            if (contact != null) {
                result.add(contact);
            } else if (id != null) {
                missed.add(id);
            }
        }
        if (!missed.isEmpty()) {
            List<Contact> loaded = ContactService.queryContacts(missed);
            if (loaded != null) {
                for (Contact contact : loaded) {
                    if (contact != null) {
                        put(contact);
                        result.add(contact);
                    }
                }
            }
        }
        return result;
    }
}
