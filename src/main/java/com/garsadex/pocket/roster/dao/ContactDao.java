/*
 * Answers chat-screen questions about contacts by delegating to ContactDaoImpl and
 * ContactGroupDao, keeping no state of its own.
 */
package com.garsadex.pocket.roster.dao;

import com.garsadex.pocket.roster.pojo.Contact;

import java.sql.SQLException;
import java.util.List;

/**
 * 聊天界面用到的联系人查询。
 */
public class ContactDao {

    public Contact queryByServerId(long serverId) throws SQLException {
        return ContactDaoImpl.INSTANCE.getContact(serverId);
    }

    /** 该联系人是否在该群组里 */
    public boolean isMember(long contactServerId, long groupServerId) throws SQLException {
        // Argument order here is contact then group, the same as ContactGroupDao.isMember.
        return ContactGroupDao.INSTANCE.isMember(contactServerId, groupServerId);
    }

    /** other 是否与 self 有关：是自己，或是本地通讯录里的人 */
    public boolean isRelated(long selfServerId, long otherServerId) throws SQLException {
        // The same id counts as related without a database read; otherwise, any locally stored
        // contact with that id does.
        return selfServerId == otherServerId || ContactDaoImpl.INSTANCE.getContact(otherServerId) != null;
    }

    public List<Contact> queryGroupMembers(long groupServerId) throws SQLException {
        return ContactGroupDao.INSTANCE.queryGroupMembers(groupServerId);
    }
}
