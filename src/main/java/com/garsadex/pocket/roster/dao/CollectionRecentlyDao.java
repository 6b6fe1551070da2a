/*
 * Contract for storing CollectionRecently records and looking them up by server id. Loading and
 * syncing report their outcome through a Callback and return nothing, while the other methods
 * return their result directly. Every method can throw SQLException.
 */
package com.garsadex.pocket.roster.dao;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.vo.IdVersion;
import com.garsadex.pocket.roster.pojo.CollectionRecently;

import java.sql.SQLException;
import java.util.List;

public interface CollectionRecentlyDao {

    List<CollectionRecently> listAll() throws SQLException;

    CollectionRecently getByServerId(long serverId) throws SQLException;

    void loadByServerId(long collectionId, Callback callback) throws SQLException;

    void syncRecord(CollectionRecently recently, Callback callback) throws SQLException;

    int save(CollectionRecently recently) throws SQLException;

    int deleteByServerId(long serverId) throws SQLException;

    int remove(CollectionRecently recently) throws SQLException;

	List<IdVersion> listVos() throws SQLException;

	int countByServerId(long collectionId) throws SQLException;

	boolean existsByServerId(long collectionId) throws SQLException;
}
