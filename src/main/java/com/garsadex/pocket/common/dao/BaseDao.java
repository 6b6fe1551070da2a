package com.garsadex.pocket.common.dao;

import java.sql.SQLException;

/**
 * DAO of one entity class, as the modules' DAO interfaces extend it. The implementations extend
 * BaseDao2, whose method is the one that runs; the default here does the same for any other.
 */
public interface BaseDao<T> {

    /**
     * Saves the object as a new row under the given local id and returns that id (0 when a row
     * already has it).
     */
    default long createWithId(T obj, long specId) throws SQLException {
        return new BaseDao2<T>().createWithId(obj, specId);
    }
}
