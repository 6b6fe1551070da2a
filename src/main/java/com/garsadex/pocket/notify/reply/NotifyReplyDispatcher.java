/*
 * Supplies the notification module's text for reply display. Title, extra and their batch forms
 * all return one localized notice string. Subtitles come from FavoriteManager callbacks, and
 * footers from synchronous local queries through NotificationDaoImpl. Each batch method returns
 * null for a null id set; otherwise it returns a map keyed by the given ids.
 */
package com.garsadex.pocket.notify.reply;

import android.util.Log;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.dao.NotificationDao;
import com.garsadex.pocket.notify.dao.NotificationDaoImpl;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.reply.callback2.ReplyDispatcher;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 点评通用分发器
 */
public class NotifyReplyDispatcher extends ReplyDispatcher {

	/**
	 * Resolved once, when the dispatcher is constructed, so the application instance must already
	 * exist.
	 */
	private final String noticeTitle = MoaApplication.getInstance2().getString(R.string.notice);

	@Override
	protected Reply.ReplyModule getModule() {
		return Reply.ReplyModule.NOTIFY;
	}

	/**
	 * 获取title
	 */
	@Override
	public String getTitle(long refId) {
		return noticeTitle;
	}

	@Override
	public boolean hasSubtitle() {
		return false;
	}

	/**
	 * 返回指定通知id的标题map
	 */
	@Override
	public Map<Long, String> getTitles(Set<Long> idset) {
		return toNoticeMap(idset);
	}

	/**
	 * 获取二级title
	 */
	@Override
	public String getSubtitle(long refId) {
		// The one-element array lets the anonymous callback write the title. The method returns
		// whatever the array holds when getNotification returns, which is null if nothing was
		// delivered by then.
		final String[] titles = new String[1];
		FavoriteManager nm = new FavoriteManager();
		nm.getNotification(refId, new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				// On an error reply the slot stays null.
				if (!info.error) {
					Notification n = (Notification) info.data;
					if (n != null) {
						titles[0] = n.getTitle();
					} else {
						titles[0] = null;
					}
				}
			}
		});
		return titles[0];
	}

	/**
	 * 返回指定通知id的通知表明二级标题
	 */
	@Override
	public Map<Long, String> getSubtitles(Set<Long> idset) {
		Map<Long, String> result = null;
		if (idset != null) {
			// Each id is put into the map when its callback is delivered. An error or a missing
			// notification maps the id to null.
			final Map<Long, String> subtitles = new HashMap<Long, String>();
			FavoriteManager nm = new FavoriteManager();
			for (final Long id : idset) {
				nm.getNotification(id, new Callback() {
					@Override
					public <T> void deliver(CallbackInfo<T> info) {
						if (info.error) {
							subtitles.put(id, null);
						} else {
							Notification n = (Notification) info.data;
							if (n != null) {
								subtitles.put(id, n.getTitle());
							} else {
								subtitles.put(id, null);
							}
						}
					}
				});
			}
			// The map is returned as it stands, holding whatever entries have been delivered by
			// this point.
			result = subtitles;
		}
		return result;
	}

	/**
	 * 获取额外信息
	 */
	@Override
	public String getExtra(long refId) {
		// Returns the notice text even though hasExtra reports false.
		return noticeTitle;
	}

	@Override
	public boolean hasExtra() {
		return false;
	}

	/**
	 * 获取指定id的附加信息
	 */
	@Override
	public Map<Long, String> getExtras(Set<Long> idset) {
		return toNoticeMap(idset);
	}

	/**
	 * 获取指定类型的脚注（相关开发不用关注）
	 */
	@Override
	public String getFooter(long refId) {
		String title = null;
		try {
			// A SQLException is logged and null is returned, the same as for a missing
			// notification.
			Notification n = new NotificationDaoImpl().queryById(refId);
			if (n != null) {
				title = n.getTitle();
			}
		} catch (SQLException e) {
			AppLogger.error("NotifyReplyDispatcher", Log.getStackTraceString(e));
		}
		return title;
	}

	/**
	 * 获取脚注（相关开发不用关注）
	 */
	@Override
	public Map<Long, String> getFooters(Set<Long> idset) {
		Map<Long, String> result = null;
		if (idset != null) {
			NotificationDao notifyDao = new NotificationDaoImpl();
			result = new HashMap<Long, String>();
			// A missing row maps the id to null, but a SQLException only logs and leaves the id
			// out of the map. Example: for ids {4, 9}, if 9 throws, the result has only key 4.
			for (Long id : idset) {
				try {
					Notification n = notifyDao.queryById(id);
					if (n != null) {
						result.put(id, n.getTitle());
					} else {
						result.put(id, null);
					}
				} catch (SQLException e) {
					AppLogger.error("NotifyReplyDispatcher", Log.getStackTraceString(e));
				}
			}
		}
		return result;
	}

	/**
	 * idset转成notice map
	 */
	private Map<Long, String> toNoticeMap(Set<Long> idset) {
		// Example: ids {3, 5} give {3: notice, 5: notice}, and an empty set gives an empty map.
		Map<Long, String> result = null;
		if (idset != null) {
			result = new HashMap<Long, String>();
			for (Long id : idset) {
				result.put(id, noticeTitle);
			}
		}
		return result;
	}
}
