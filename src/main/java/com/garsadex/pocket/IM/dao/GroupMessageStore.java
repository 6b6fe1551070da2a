package com.garsadex.pocket.IM.dao;

import java.sql.SQLException;

/** Local store of the messages of group chats, as the old chat screen uses it. */
public interface GroupMessageStore {

    /** Marks every message of this group as read. */
    void markRead(long groupServerId) throws SQLException;
}
