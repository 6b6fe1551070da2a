/*
 * Wraps the download DAO for DownloadManager. Each method catches exceptions, prints them and
 * returns null or -1 instead of throwing. Writes are keyed either by url or by hash, matching the
 * two kinds of key in DownloadManager's task map. Saves are upserts that query first and then
 * insert or update.
 */
package com.garsadex.pocket.download.service;

import android.text.TextUtils;

import com.garsadex.pocket.download.dao.DownloadDao;
import com.garsadex.pocket.download.dao.DownloadDaoImpl;
import com.garsadex.pocket.download.model.DownloadInfo;

import java.sql.SQLException;
import java.util.List;

/**
 * 下载相关的数据库部分
 */
public class DownloadTaskStore {
    private DownloadDao dao;

    public DownloadTaskStore() {
        // Each store builds its own DAO instance.
        dao = new DownloadDaoImpl();
    }

    /**
     * Returns null when the query throws, which restoreTasks treats as having no tasks.
     */
    public List<DownloadInfo> listTasks() {
        List<DownloadInfo> tasks = null;
        try {
            tasks = dao.queryAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * 通过url保存到数据库
     */
    public int saveTaskByUrl(String url, String filePath, String path, DownloadInfo.DownloadMode downloadMode) {
        // Returns -1 for an empty url or path, or when a DAO call fails; otherwise it returns the
        // DAO's insert or update result.
        int result = -1;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(filePath)) {
            // The url is stored as both hash and url, and the third argument is stored as the file
            // name.
            DownloadInfo task = new DownloadInfo(url, url, filePath, path, downloadMode);
            try {
                // Existing rows are found by url, so saving the same url again updates the row
                // instead of inserting a second one into the unique url column.
                DownloadInfo queryUrl = dao.queryByUrl(url);
                if (queryUrl == null) {
                    result = dao.insert(task);
                } else {
                    result = dao.update(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 通过指定key保存到数据库
     */
    public int saveTaskWithHash(String taskKey, String url, String filePath, String fileName,
                                DownloadInfo.DownloadMode downloadMode) {
        // Only url and path are checked; an empty taskKey is not rejected here.
        int result = -1;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(filePath)) {
            DownloadInfo task = new DownloadInfo(taskKey, url, filePath, fileName, downloadMode);
            try {
                // Upsert by hash: a row with this key is updated, otherwise a new row is inserted.
                DownloadInfo queryUrl = dao.queryByHash(taskKey);
                if (queryUrl == null) {
                    result = dao.insert(task);
                } else {
                    result = dao.update(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Looks the task up by hash.
     */
    public DownloadInfo getTaskByHash(String taskKey) {
        DownloadInfo task = null;
        // An empty key returns null without a query, and a lookup failure also gives null.
        if (!TextUtils.isEmpty(taskKey)) {
            try {
                task = dao.queryByHash(taskKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return task;
    }

    /**
     * Returns -1 for an empty key or a failure, otherwise the DAO's delete result.
     */
    public int deleteTaskByHash(String taskKey) {
        int result = -1;

        if (!TextUtils.isEmpty(taskKey)) {
            try {
                result = dao.deleteByHash(taskKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The value is matched against the url column through deleteByUrl.
     */
    public int deleteTaskByUrl(String taskKey) {
        int result = -1;

        if (!TextUtils.isEmpty(taskKey)) {
            try {
                result = dao.deleteByUrl(taskKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns -1 for an empty key, no matching row or a failure.
     */
    public int updateStatusByUrl(String taskKey, DownloadInfo.DownloadStatus status) {

        int result = -1;
        if (!TextUtils.isEmpty(taskKey)) {
            try {
                // Looks the row up by url; the status is set on that loaded row and saved back.
                DownloadInfo task = dao.queryByUrl(taskKey);
                if (task != null) {
                    task.setStatus(status);
                    result = dao.update(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Passes the status and both sizes to the DAO in one call; the status may be null, as
     * DownloadManager sends for FINISH events.
     */
    public int updateProgress(String taskKey, DownloadInfo.DownloadStatus status, long downloadSize, long totalSize) {
        int result = -1;
        if (!TextUtils.isEmpty(taskKey)) {
            try {
                result = dao.updateStatus(taskKey, status, downloadSize, totalSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Works like updateStatusByUrl but matches on the hash column.
     */
    public int updateStatusByHash(String taskKey, DownloadInfo.DownloadStatus status) {
        int result = -1;
        if (!TextUtils.isEmpty(taskKey)) {
            try {
                // Looks the row up by hash.
                DownloadInfo task = dao.queryByHash(taskKey);
                if (task != null) {
                    task.setStatus(status);
                    result = dao.update(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
