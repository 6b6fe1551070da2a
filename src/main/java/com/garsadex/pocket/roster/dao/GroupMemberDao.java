/*
 * Answers whether a contact belongs to a group by asking ContactGroupDao, passing the contact id
 * first.
 */
package com.garsadex.pocket.roster.dao;

import java.sql.SQLException;

/** 群组成员关系的查询。 */
public class GroupMemberDao {

    public boolean isMember(long contactServerId, long groupServerId) throws SQLException {
        return ContactGroupDao.INSTANCE.isMember(contactServerId, groupServerId);
    }
}
