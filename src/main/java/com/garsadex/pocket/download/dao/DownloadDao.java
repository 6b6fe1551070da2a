package com.garsadex.pocket.download.dao;

import com.garsadex.pocket.download.model.DownloadInfo;
import com.garsadex.pocket.download.model.DownloadInfo.DownloadStatus;

import java.sql.SQLException;
import java.util.List;

/**
 * Rows are looked up by hash_code or url; the implementation limits them to the current client.
 */
public abstract class DownloadDao {

	/**
	 * 插入下载文件信息
	 * 
	 * @param downloadInfo
	 * @throws java.sql.SQLException
	 */
	public abstract int insert(DownloadInfo downloadInfo) throws SQLException;

	/**
	 * 根据hash删除文件下载信息
	 * 
	 * @param hash
	 * @throws java.sql.SQLException
	 */
	public abstract int deleteByHash(String hash) throws SQLException;

	/**
	 * 根据url删除文件下载信息
	 * 
	 * @param url
	 * @throws java.sql.SQLException
	 */
	public abstract int deleteByUrl(String url) throws SQLException;

	/**
	 * 删除所有下载信息
	 */
	public abstract void deleteAll() throws SQLException;

	/**
	 * 查询所有文件下载信息
	 * 
	 * @throws java.sql.SQLException
	 */
	public abstract List<DownloadInfo> queryAll() throws SQLException;

	/**
	 * 根据hash查找文件下载信息
	 * 
	 * @param hash
	 * @throws java.sql.SQLException
	 */
	public abstract DownloadInfo queryByHash(String hash) throws SQLException;

	/**
	 * 根据url查找文件下载信息
	 * 
	 * @param url
	 * @throws java.sql.SQLException
	 */
	public abstract DownloadInfo queryByUrl(String url) throws SQLException;

	/**
	 * 更新下载文件信息
	 * 
	 * @param downloadInfo
	 * @throws java.sql.SQLException
	 */
	public abstract int update(DownloadInfo downloadInfo) throws SQLException;

	/**
	 * 根据hash更新状态，已下载size， 总共size
	 * 
	 * @param hash
	 * @param status
	 *            对应status字段
	 * @param currentSize
	 *            对应current_size字段
	 * @param totalSize
	 *            对应totle_size字段
	 * @throws java.sql.SQLException
	 */
	public abstract int updateStatus(String hash, DownloadStatus status, long currentSize, long totalSize) throws SQLException;
}
