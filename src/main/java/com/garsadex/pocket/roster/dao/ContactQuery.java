/*
 * Looks up one local contact by server id through ContactDaoImpl, returning its result unchanged.
 */
package com.garsadex.pocket.roster.dao;

import com.garsadex.pocket.roster.pojo.Contact;

import java.sql.SQLException;

/** 按 serverId 查本地联系人。 */
public class ContactQuery {

    public Contact query(long serverId) throws SQLException {
        return ContactDaoImpl.INSTANCE.getContact(serverId);
    }
}
