package com.garsadex.pocket.IM.dao;

import java.sql.SQLException;

/** Local store of the messages of one-to-one chats, as the old chat screen uses it. */
public interface UserMessageStore {

    /** Marks every message received from this contact as read. */
    void markRead(long contactServerId) throws SQLException;
}
