package com.garsadex.pocket.log;

/**
 * Log tags of the app's areas.
 */
public final class LogTags {

    private LogTags() {
    }

    /** Tags of the local database. */
    public static final class Database {
        /** Index creation during schema upgrades. */
        public static final String INDEX = "database_index";

        private Database() {
        }
    }
}
