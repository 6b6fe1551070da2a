/*
 * Keeps a database record, through FileInfoDao, that maps a content hash to a local file path and
 * a link count. saveFile inserts the record or updates the existing one. getByHash and getFilePath
 * read it. deleteByHashCode removes a record together with its file when that file is inside the
 * cache directory. renameFileAndRecord renames the file on disk and then updates the stored path.
 * SQL errors are caught, so callers see -1, null or false instead of an exception.
 */
package com.garsadex.pocket.file.relation;

import android.text.TextUtils;

import com.garsadex.pocket.common.pojo.RichAttachment.RichAttachmentType;
import com.garsadex.pocket.file.dao.FileInfoDao;
import com.garsadex.pocket.file.dao.FileInfoDaoImpl;
import com.garsadex.pocket.file.pojo.FileHashRelevance;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.FileUtils2;

import java.io.File;
import java.sql.SQLException;

/**
 * 文件关联
 * 
 */
public class FileHashRelevanceService {

	private FileInfoDao dao;

	public FileHashRelevanceService() {
		dao = new FileInfoDaoImpl();
	}

	/**
	 * hashcode和文件的关系
	 * @param hashcode
	 * @param filePath
	 * @param type
	 * @return 数据库操作结果; =-1 有误
	 */
	public int saveFile(String hashcode, String filePath, RichAttachmentType type) {
		// Stays -1 for an empty hash or path, or after an SQLException; otherwise it holds
		// whatever the DAO's update or insert returns.
		int flag = -1;
		if (!TextUtils.isEmpty(hashcode) && !TextUtils.isEmpty(filePath)) {
			try {
				FileHashRelevance relevance = dao.findByHash(hashcode);
				if (relevance != null) {
					// Saving a hash that already has a record counts as one more link. The count
					// rises and the stored path is replaced with the new one.
					relevance.incrementLinkCount();
					relevance.setFilePath(filePath);
					flag = dao.update(relevance);
				} else {
					relevance = new FileHashRelevance(hashcode, filePath, type);
					relevance.incrementLinkCount();
					flag = dao.insert(relevance);
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	public FileHashRelevance getByHash(String hashcode) {
		FileHashRelevance relevance = null;
		if (!TextUtils.isEmpty(hashcode)) {
			try {
				relevance = dao.findByHash(hashcode);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return relevance;
	}

	public boolean deleteByHashCode(String hashCode) {
		boolean flag = false;
		if (!TextUtils.isEmpty(hashCode)) {
			try {
				FileHashRelevance relevance = dao.findByHash(hashCode);
				if (relevance != null) {
					String filePath = relevance.getFilePath();
					File file = new File(filePath);
					// When the recorded file no longer exists, the record is kept and true is
					// still returned.
					if (file.exists()) {
						// A file outside the cache directory, or any file when there is no cache
						// directory, stays on disk while its record is deleted. A cache file that
						// fails to delete keeps its record, and the method returns false.
						File cachePath = FileUtils2.getCacheDir();
						// 只删除缓存目录下的文件
						if (cachePath != null && file.getAbsolutePath().startsWith(cachePath.getAbsolutePath())
								&& !file.delete()) {
							return flag;
						}
						new FileInfoDaoImpl().deleteByHash(hashCode);
					}
				}
				// Also reached when no record exists, so deleting an unknown hash reports success.
				flag = true;
			} catch (Exception e) {
				AppLogger.error("[deleteByHashCode]异常", e);
			}
		}

		return flag;
	}

	public String getFilePath(String hashCode) {
		// Returns an empty string when there is no record; the lookup runs twice.
		return getByHash(hashCode) == null ? "" : getByHash(hashCode).getFilePath();
	}

	/**
	 * 更改文件路径名称并更改数据库记录
	 * @param hashcode
	 *            文件hashcode
	 * @param oldFile
	 *            要修改名称的文件
	 * @param newName
	 *            新名称带后缀
	 * @return
	 */
	public static boolean renameFileAndRecord(String hashcode, File oldFile, String newName) {
		FileInfoDao dao = new FileInfoDaoImpl();
		boolean rs = false;
		try {
			// The path is written to the database only after the rename succeeds; a rename that
			// fails leaves the file and its record as they were and returns false.
			if (oldFile.renameTo(new File(oldFile.getParent() + File.separatorChar + newName))) {
				dao.updatePath(hashcode, oldFile.getParent() + File.separatorChar + newName);
				rs = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			AppLogger.logException(FileHashRelevanceService.class.getSimpleName(), e);
			rs = false;
		}
		return rs;
	}

}
