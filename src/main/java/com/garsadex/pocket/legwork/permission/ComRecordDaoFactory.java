/*
 * Holds one shared ComRecordDao, created when the class loads; the private constructor blocks
 * other instances.
 */
package com.garsadex.pocket.legwork.permission;

/**
 * 共用的沟通记录 DAO
 */
public class ComRecordDaoFactory {

    public static final ComRecordDao INSTANCE = new ComRecordDao();

    private ComRecordDaoFactory() {
    }
}
