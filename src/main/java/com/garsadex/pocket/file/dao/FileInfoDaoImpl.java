/*
 * Stores FileHashRelevance records through ORMLite, looked up by the hash_code column, and each
 * method fetches its Dao from DaoResolver. insert, update and deleteByHash first call findByHash,
 * which returns a row only when exactly one matches. A hash with zero or several rows therefore
 * makes update and deleteByHash return -1, and insert returns -1 for a single existing match.
 * Those three methods synchronize on the object. findByHash, clear and updatePath do not.
 */
package com.garsadex.pocket.file.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.file.pojo.FileHashRelevance;

import java.sql.SQLException;
import java.util.List;

public class FileInfoDaoImpl extends FileInfoDao {
	/**
	 * Shared instance, so the synchronized methods lock this one object.
	 */
	public static FileInfoDao instance = new FileInfoDaoImpl();

	@Override
	public synchronized int insert(FileHashRelevance fileHashRelevance) throws SQLException {
		if (null == fileHashRelevance || TextUtils.isEmpty(fileHashRelevance.getHashCode()))
			return -1;
		Dao dao = DaoResolver.daoFor(FileHashRelevance.class);
		// An existing hash returns -1 without inserting. Otherwise the result is the row count
		// from dao.create.
		return findByHash(fileHashRelevance.getHashCode()) == null ? dao.create(fileHashRelevance) : -1;

	}

	public synchronized int deleteByHash(String hash) throws SQLException {
		if (TextUtils.isEmpty(hash))
			return -1;
		Dao dao = DaoResolver.daoFor(FileHashRelevance.class);
		FileHashRelevance fileHashRelevance = findByHash(hash);
		// Deletes the single matched row and returns ORMLite's count, or -1 when the hash is empty
		// or no single row matches.
		return fileHashRelevance == null ? -1 : dao.delete(fileHashRelevance);
	}

	@Override
	public FileHashRelevance findByHash(String hash) throws SQLException {
		if (TextUtils.isEmpty(hash))
			return null;
		Dao dao = DaoResolver.daoFor(FileHashRelevance.class);
		List fileHashRelevanceList = dao.queryForEq("hash_code", hash);
		// One match returns that row. Zero matches, two or more, or a null list all return null.
		return fileHashRelevanceList == null || fileHashRelevanceList.size() != 1 ? null
				: (FileHashRelevance) fileHashRelevanceList.get(0);
	}

	@Override
	public synchronized int update(FileHashRelevance fileHashRelevance) throws SQLException {
		if (null == fileHashRelevance || TextUtils.isEmpty(fileHashRelevance.getHashCode()))
			return -1;
		Dao dao = DaoResolver.daoFor(FileHashRelevance.class);
		return findByHash(fileHashRelevance.getHashCode()) != null ? dao.update(fileHashRelevance) : -1;
	}

	@Override
	public void clear() throws SQLException {
		Dao dao = DaoResolver.daoFor(FileHashRelevance.class);
		DeleteBuilder<?, Integer> deleteBuilder = dao.deleteBuilder();
		// The id >= 0 condition selects every row with a non-negative id, which empties the table
		// in one delete.
		Where<?, Integer> where = deleteBuilder.where();
		where.ge("id", 0);
		deleteBuilder.delete();
	}
	
	@Override
	public void updatePath(String hash, String newPath) throws SQLException {
		Dao dao = DaoResolver.daoFor(FileHashRelevance.class);
		UpdateBuilder<?, Integer> updateBuilder = dao.updateBuilder();
		// Filters on id >= 0 AND hash_code equal to the given hash, so every row with that hash is
		// updated.
		Where<?, Integer> where = updateBuilder.where();
		where.ge("id", 0);
		where.and();
		where.eq("hash_code", hash);
		// The path passes through DaoUtils.escapeSql before it is stored.
		updateBuilder.updateColumnValue("file_path", DaoUtils.escapeSql(newPath));
		updateBuilder.update();
	}
}
