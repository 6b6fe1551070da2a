package com.garsadex.pocket.file.dao;

import com.garsadex.pocket.file.pojo.FileHashRelevance;

import java.sql.SQLException;

/**
 * 文件信息对象接口
 */
public abstract class FileInfoDao {
	/**
	 * 新建文件信息
	 * 
	 * @param fileHashRelevance 需要新建的文件信息
	 * @return 插入的行数 -1 插入不成功 1 插入成功
	 * @throws SQLException
	 */
	public abstract int insert(FileHashRelevance fileHashRelevance) throws SQLException;

	/**
	 * 根据hash查找文件信息 详细的根据数据对象的唯一标示自动生成的hashcode 查找
	 * 
	 * @param hash
	 * @return 唯一匹配的文件信息，没有或不唯一时为null
	 * @throws SQLException
	 */
	public abstract FileHashRelevance findByHash(String hash) throws SQLException;

	/**
	 * 根据hash更新文件信息
	 * 
	 * @param fileHashRelevance 文件信息
	 * @return 更新的行数
	 * @throws SQLException
	 */
	public abstract int update(FileHashRelevance fileHashRelevance) throws SQLException;

	/**
	 * Removes every stored file-hash record.
	 */
	public abstract void clear() throws SQLException;
	
	/**
	 * Changes the stored path of the record with the given hash.
	 */
	public abstract void updatePath(String hash, String newPath) throws SQLException;

}
