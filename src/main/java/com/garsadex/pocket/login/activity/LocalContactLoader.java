package com.garsadex.pocket.login.activity;

import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;

import java.sql.SQLException;

/** Reads the logged-in person from the local database (offline login). */
final class LocalContactLoader {

    private LocalContactLoader() {
    }

    /** @return the contact with this server id, or null when it is not stored */
    static Contact load(long serverId) throws SQLException {
        if (serverId <= 0) {
            return null;
        }
        return ContactDaoImpl.INSTANCE.getContact(serverId);
    }
}
