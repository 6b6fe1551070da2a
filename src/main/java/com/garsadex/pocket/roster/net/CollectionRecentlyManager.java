/*
 * Gives a screen one place to read and update contacts and collected or recent entries, and
 * reports database failures itself. It holds a ContactDaoImpl and the shared
 * CollectionStoreImpl.RecentlyDao, both set by initDaos from the constructor, so they exist before
 * any other method runs. Methods that take a CallbackWithType wrap it in a Callback that forwards
 * each CallbackInfo to onResult. Every method except getContact catches SQLException, shows the
 * inherited database error and prints the stack trace; the catch itself never calls the callback.
 */
package com.garsadex.pocket.roster.net;

import android.app.Activity;

import com.garsadex.pocket.base.ToastHelper;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.CallbackWithType;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.CollectionRecentlyDao;
import com.garsadex.pocket.roster.dao.CollectionStoreImpl;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.CollectionRecently;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;

import java.sql.SQLException;

/**
 * 收藏，最近通用dao管理类
 */
public class CollectionRecentlyManager extends ToastHelper {
	public CollectionRecentlyManager(Activity mAc) {
		super(mAc);
		initDaos();
	}

	private ContactDaoImpl contactDao;
	private CollectionRecentlyDao collectionDao;

	/**
	 * Because this is public, calling it again replaces contactDao with a new ContactDaoImpl and
	 * reads the static RecentlyDao again.
	 */
	public void initDaos() {
		contactDao = new ContactDaoImpl();
		collectionDao = CollectionStoreImpl.RecentlyDao;
	}

	/**
	 * 查找联系人
	 * 
	 * @param contactSid
	 *            联系人 服务器id
	 * @return Contact 返回联系人对象
	 * @throws SQLException
	 *             连接数据库异常,由调用者处理
	 */
	public Contact getContact(long contactSid) throws SQLException {
		// Unlike the other methods, this lets SQLException reach the caller, with no error shown.
		return contactDao.getContact(contactSid);
	}

	/**
	 * 通过serverId获取收藏或最近联系人
	 * 
	 * @param sid
	 *            serverId
	 * @return CollectionRecently 返回收藏或最近联系人对象，数据库异常时返回null
	 */
	public CollectionRecently getCollectionRecently(long sid) {
		CollectionRecently collectionRecently = null;
		// Uses a new CollectionStoreImpl instead of collectionDao. A database failure returns
		// null, so a null result can mean a failure as well as whatever getByServerId returns for
		// an unknown id.
		CollectionStoreImpl collectionStoreImpl = new CollectionStoreImpl();
		try {
			collectionRecently = collectionStoreImpl.getByServerId(sid);
		} catch (SQLException e) {
			showDatabaseError();
			e.printStackTrace();
		}
		return collectionRecently;
	}

	/**
	 * 添加收藏或者最近联系人
	 * 
	 * @param collectionRecenty
	 *            收藏或者最近联系人对象
	 * @param callback
	 *            回调对象
	 */
	public void addCollectionRecently(CollectionRecently collectionRecenty, final CallbackWithType callback) {
		try {
			// syncRecord receives only the adapter, so its results reach the caller solely through
			// callback.onResult.
			collectionDao.syncRecord(collectionRecenty, new Callback() {

				@Override
				public <T> void deliver(CallbackInfo<T> ci) {
					callback.onResult(ci);
				}
			});
		} catch (SQLException e) {
			showDatabaseError();
			e.printStackTrace();
		}
	}

	/**
	 * 添加收藏或者最近联系人 --- 本地
	 * 
	 * @param collectionRecently
	 *            最近联系人实体
	 */
	public void addCollectionRecentlyLocal(CollectionRecently collectionRecently) {
		try {
			// Writes to the local database only and takes no callback, so a failure is seen only
			// as the shown database error.
			collectionDao.save(collectionRecently);
		} catch (SQLException e) {
			showDatabaseError();
			e.printStackTrace();
		}
	}

	/**
	 * 删除收藏或者最近联系人
	 * 
	 * @param collectionRecenty
	 *            收藏或者最近联系人对象
	 * @param callback
	 *            回调对象
	 */
	public void removeCollectionRecently(CollectionRecently collectionRecenty, final CallbackWithType callback) {
		try {
			// A null entry, or one with no contact, is only logged and the callback is never
			// invoked, so a caller waiting on it gets no reply.
			if (collectionRecenty == null || collectionRecenty.getContact() == null) {
				AppLogger.error("exception", "CollectionRecently is null or CollectionRecently.contact is null");
			} else {
				// The lookup is keyed by the contact's server id, and its result goes unchanged to
				// the caller's callback.
				collectionDao.loadByServerId(collectionRecenty.getContact().getServerId(), new Callback() {

					@Override
					public <T> void deliver(CallbackInfo<T> ci) {
						callback.onResult(ci);
					}
				});
			}
		} catch (SQLException e) {
			showDatabaseError();
			e.printStackTrace();
		}
	}

	/**
	 * 刷新联系人
	 * 
	 * @param actionObj
	 *            服务器id
	 * @param callback
	 *            回调对象
	 */
	public void refreshContact(long actionObj, final CallbackWithType callback) {
		try {
			// Results arrive through the adapter. A SQLException raised by refreshContact is
			// reported here and produces no callback.
			ContactService.refreshContact(actionObj, new Callback() {

				@Override
				public <T> void deliver(CallbackInfo<T> ci) {
					callback.onResult(ci);
				}
			}, true);
		} catch (SQLException e) {
			showDatabaseError();
			e.printStackTrace();
		}
	}
}
