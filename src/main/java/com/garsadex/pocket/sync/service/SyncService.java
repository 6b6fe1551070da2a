package com.garsadex.pocket.sync.service;

import java.sql.SQLException;

/**
 * Foreground entry for single sync jobs started from screens.
 */
public class SyncService {

    /**
     * Pulls the changes of the contact favorites list against the locally stored id/versions;
     * the changes arrive through the collection callback.
     */
    public void syncCollectionList() throws SQLException {
        new PullData().pullCollectionContact();
    }
}
