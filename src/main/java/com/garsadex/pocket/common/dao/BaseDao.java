package com.garsadex.pocket.common.dao;

import java.sql.SQLException;

/**
 * DAO of one entity class, as the modules' DAO interfaces extend it; BaseDao2 implements it.
 */
public interface BaseDao<T> {

    /**
     * Saves the object as a new row, under the given local id when it is above 0, and returns the
     * row's local id.
     */
    long createWithId(T obj, long specId) throws SQLException;
}
