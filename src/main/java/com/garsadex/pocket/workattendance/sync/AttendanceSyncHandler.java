/*
 * Handles the result of an attendance sync request and writes it to local storage. On success it
 * logs the response, then under syncLock updates sign-in, overtime, auto sign-in, created and
 * looked-up records, cached flags and stored times. What gets applied depends on comparing the
 * response's serviceTime with the stored today_service_time. Afterwards it reloads today's data,
 * may wake the auto sign-in service, and broadcasts change and done events. On failure it stores
 * negative error codes and broadcasts a failure. Sign records that fail to save reset
 * today_service_time to 0, so a later sync applies them again.
 */
package com.garsadex.pocket.workattendance.sync;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.appservice.AppServiceWakeUpHelper;
import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.appservice.loop.ProxyServiceManager;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.GroupInfoService;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.net.RequestType;
import com.garsadex.pocket.workattendance.net.TwiceAttendSyncResponse;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendInfo;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendItem;
import com.garsadex.pocket.workattendance.twiceattend.TwiceAttendInfoStorage;
import com.garsadex.pocket.workattendance.twiceattend.TwiceAttendItemDao;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.AttendanceCacheManager;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * Passed as the Callback to AttendanceDataLoader.sync, including for its own single resync
 * request.
 */
public class AttendanceSyncHandler implements Callback {

	private final String tag = AttendanceSyncHandler.class.getSimpleName();
	/**
	 * Set on the first resync request, so one handler instance asks again at most once.
	 */
	private boolean resyncStarted;
	private boolean wakeEnabled = true;
	/**
	 * Static, so every handler instance serialises its database and store updates on the same
	 * lock.
	 */
	public static Object syncLock = new Object();

	public AttendanceSyncHandler() {

	}

	/**
	 * Passing false stops deliver from starting the auto sign-in target and triggering sign-in
	 * after a sync; the default is true.
	 */
	public AttendanceSyncHandler(boolean enabled) {
		this.wakeEnabled = enabled;
	}

	@Override
	public <T> void deliver(Callback.CallbackInfo<T> info) {
		// A null result is only logged, and no broadcast is sent.
		if (info == null) {
			AppLogger.info(tag, "sync workattendance info is null");
			return;
		}
		AppLogger.info(tag, "threadId: " + Thread.currentThread().getName());
		if (!info.error) {
			// A successful response clears any stored error code.
			AttendanceUtils.saveErrorCode(0l);
			TwiceAttendSyncResponse response = (TwiceAttendSyncResponse) info.data;

			// The JSON dump is only for the log, so a serialisation error is swallowed.
			try {
				Gson gson = new Gson();
				AppLogger.info(tag, "同步考勤数据结果：TwiceAttendSynResponse=" + gson.toJson(response));
			} catch (Exception e) {
				e.printStackTrace();
			}
			StringBuilder s = new StringBuilder();
			if (CollectionUtils.isNotEmpty(response.createAttendances)) {
				for (TwiceAttendInfo t : response.createAttendances) {
					s.append(t).append(", ");
				}
			}
			AppLogger.info(tag, "TwiceAttendSynResponse.createAttendances=[" + s.toString() + "]");

			s = new StringBuilder();
			if (CollectionUtils.isNotEmpty(response.lookAttendances)) {
				for (TwiceAttendInfo t : response.lookAttendances) {
					s.append(t).append(", ");
				}
			}
			AppLogger.info(tag, "TwiceAttendSynResponse.lookAttendances=[" + s.toString() + "]");

			s = new StringBuilder();
			if (CollectionUtils.isNotEmpty(response.signAttendances)) {
				for (TwiceAttendItem t : response.signAttendances) {
					s.append(t).append(", ");
				}
			}
			AppLogger.info(tag, "TwiceAttendSynResponse.signAttendances=[" + s.toString() + "]");

			// Read once before the lock. Both the sign check and the overtime check below compare
			// against this earlier value, even after the sign branch stores the new time.
			long mLocalServerTime = MoaApplication.getInstance2().getKvStore().getLong("today_service_time");
			AppLogger.info(tag, "last record time " + mLocalServerTime + " service time:" + response.serviceTime);

			synchronized (syncLock) {
				AppLogger.info(tag, "synchronized begin");
				// Sign data is applied only when the server flags it as changed and its time is
				// newer than the stored one. Server time minus device time is saved as the offset.
				if (response.isSyncSign && mLocalServerTime < response.serviceTime) {
					//打卡数据
					AppLogger.info(tag, "sync SignAttendances");
					ApplicationUtils.setServerTimeOffset(response.serviceTime - System.currentTimeMillis());
					// Written before saveSignData, which resets it to 0 when an item fails to save, so
					// the next sync is taken as newer and fetches the sign data again.
					MoaApplication.getInstance2().getKvStore().putLong("today_service_time", response.serviceTime);

					saveSignData(response.signAttendances, response.deletedSignIds);

					// These cached flags are read later in the same pass, because saveAutoSignData
					// and saveOverTimeData check autoSignEnabled and overTimeEnabled.
					AttendanceCacheManager.getInstance().autoSignEnabled = response.autoSignEnabled;
					AttendanceCacheManager.getInstance().overTimeEnabled = response.overTimeEnabled;
					AttendanceCacheManager.getInstance().signTimeLimit = response.signTimeLimit;

					MoaApplication.getInstance2().getKvStore().putBoolean("is_enable_lookup", response.enableLookup);
					MoaApplication.getInstance2().getKvStore().putLong("wrk_sync_time", System.currentTimeMillis());
				}
				AppLogger.info(tag, "isSyncEnableSign: " + response.isSyncEnableSign);
				if (response.isSyncEnableSign) {
					AttendanceCacheManager.getInstance().enableSign = response.enableSign;
				}
				// Any failure while saving the permission configuration is printed, and the sync
				// goes on.
				if (response.permissionChanged) {
					try {
						PersonalConfigureService.saveConfigure(ConfigureModule.PERMISSION_WORKATTENDANCE_MODULE, null, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				AppLogger.info(tag, "sync autoSignAttendances");
				// Auto sign-in records are applied on every successful response, whatever the
				// times.
				saveAutoSignData(response.autoSignAttendances);
				// Overtime data is applied only when the server time is newer. Otherwise a
				// SYNC_SIGN sync is requested once with this handler as callback, so its response
				// comes back through deliver.
				if (mLocalServerTime < response.serviceTime) {
					AppLogger.info(tag, " syncOverTimeSignData");
					saveOverTimeData(response.overTimeSignAttendances, response.deletedOverTimeIds);
				} else {
					AppLogger.info(tag, "重新同步数据");
					if (!resyncStarted) {
						resyncStarted = true;
						AttendanceDataLoader.sync(this, RequestType.SYNC_SIGN);
					}
				}
				AppLogger.info(tag, "sync createAttendances");
				// Created and looked-up records share one save routine, each with its own deletion
				// list.
				saveCreateAndLookData(response.createAttendances, response.deletedCreateIds);
				AppLogger.info(tag, "sync lookAttendances");
				saveCreateAndLookData(response.lookAttendances, response.deletedLookIds);
				// Runs last inside the lock because it reads the overTime flag that
				// saveOverTimeData may have just set.
				updateLastRecordTime();
				AppLogger.info(tag, "synchronized end");
			}

			AttendanceDataLoader.loadToday();

			Contact currentContact = MoaApplication.getInstance2().getCurrentContact();
			if (currentContact != null) {
				AppLogger.info(tag, "auto sign statue is open : " + currentContact.autoAttendanceStatus);
			}

			// Auto sign-in is started only when this handler allows waking and attendance is
			// enabled.
			if (wakeEnabled && AttendanceUtils.isEnabled()) {
				AppLogger.info(tag, "AppServiceWakeUpHelper.startTarget");
				AppServiceWakeUpHelper.start2(ServiceTarget.AUTO_SIGN_IN);
				ProxyServiceManager.getInstance().triggerSignIn();
			}
			Intent intent = new Intent(BroadcastActions.ALERT_WORK_ATTENDANCE_CHANGE);
			// Receivers get this response's server time as the date extra.
			intent.putExtra("date", response.serviceTime);
			MoaApplication.getInstance2().sendBroadcast(intent);
			MoaApplication.getInstance2().sendBroadcast(new Intent("action_appcenter_table_change"));
			MoaApplication.getInstance2().sendBroadcast(new Intent(BroadcastActions.ACTION_SYNC_DONE));
		} else {
			// Only negative error codes are stored; other codes are only logged.
			if (info.errorCode < 0) {
				AttendanceUtils.saveErrorCode(info.errorCode);
			}

			AppLogger.info(tag, "pull WorkAttendance data error!" + info.errorCode);
			MoaApplication.getInstance2().sendBroadcast(new Intent(BroadcastActions.ACTION_SYNC_FAILED));
		}
	}

	/**
	 * Deletes by server id first, logging and skipping each failure, then saves the batch. It then
	 * asks the contact and group services to load every creator, assistant, cc user and cc group
	 * the records mention, and both loads get callbacks that do nothing. A failure after the batch
	 * save, such as a createdBy that isn't a number, is logged and stops the id gathering, but the
	 * batch save has already run.
	 */
	private void saveCreateAndLookData(List<TwiceAttendInfo> infoList, List<Long> lists) {
		if (lists != null && lists.size() > 0) {// 删除的信息
			for (int i = 0; i < lists.size(); i++) {
				try {
					AppLogger.info(tag, "delete create or look  serverId:" + String.valueOf(lists.get(i)));
					new TwiceAttendInfoStorage().deleteByServerId(lists.get(i));
				} catch (Exception e) {
					AppLogger.info(tag, "pull create or look data success delete database error!" + e.toString());
					e.printStackTrace();
				}
			}
		}

		if (infoList != null && infoList.size() > 0) {
			try {
				new TwiceAttendInfoStorage().saveBatch(infoList);

				// Sets drop ids that several records share, so each contact or group is requested
				// once.
				HashSet<Long> userIds = new HashSet<Long>();
				HashSet<Long> groupIds = new HashSet<Long>();
				for (int i = 0; i < infoList.size(); i++) {
					if (!TextUtils.isEmpty(infoList.get(i).getCreatedBy())) {
						userIds.add(Long.valueOf(infoList.get(i).getCreatedBy()));
					}
					if (infoList.get(i) != null && infoList.get(i).assistantIds != null && infoList.get(i).assistantIds.size() > 0) {
						userIds.addAll(infoList.get(i).assistantIds);
					}
					if (infoList.get(i) != null && infoList.get(i).ccUserIds != null && infoList.get(i).ccUserIds.size() > 0) {
						userIds.addAll(infoList.get(i).ccUserIds);
					}
					if (infoList.get(i) != null && infoList.get(i).ccGroupIds != null && infoList.get(i).ccGroupIds.size() > 0) {
						groupIds.addAll(infoList.get(i).ccGroupIds);
					}
				}
				ContactService.loadContacts(userIds, new Callback(){

					@Override
					public <T> void deliver(Callback.CallbackInfo<T> info) {
					}});
				
				new GroupInfoService().loadGroups(groupIds, new Callback(){

					@Override
					public <T> void deliver(Callback.CallbackInfo<T> info) {
					}});
			} catch (Exception e) {
				AppLogger.info(tag, "pull WorkAttendance data success insert database error!" + e.toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves each sign record by its server id. A negative id or an exception resets
	 * today_service_time to 0, and the loop goes on with the next item. It then deletes by server
	 * id, and if any deletions were listed, is_over_time is set to false.
	 */
	private void saveSignData(List<TwiceAttendItem> signItems, List<Long> longs) {
		if (signItems != null && signItems.size() > 0) {
			AppLogger.info(tag, "SignAttendances:" + signItems.size());
			for (int i = 0; i < signItems.size(); i++) {
				try {
					TwiceAttendItem item = signItems.get(i);
					long id = new TwiceAttendItemDao().saveItem(item, item.serverId);
					AppLogger.info(tag, "sign id:" + id + "serverId:" + signItems.get(i).serverId);
					if (id < 0) {// 如果本地保存失败，则下次同步时，重新同步
						MoaApplication.getInstance2().getKvStore().putLong("today_service_time", 0l);
					}
				} catch (Exception e) {
					AppLogger.info(tag, "pull sign TwiceAttend data success insert database error!" + Log.getStackTraceString(e));
					MoaApplication.getInstance2().getKvStore().putLong("today_service_time", 0l);
					e.printStackTrace();
				}
			}
		}

		if (longs != null && longs.size() > 0) {
			for (int i = 0; i < longs.size(); i++) {
				AppLogger.info(tag, "delete sign serverId:" + String.valueOf(longs.get(i)));
				try {
					new TwiceAttendItemDao().deleteByServerId(longs.get(i));
				} catch (SQLException e) {
					AppLogger.info(tag, "del sign serverId!" + e.toString());
					e.printStackTrace();
				}
			}
			MoaApplication.getInstance2().getKvStore().putBoolean("is_over_time", false);
		}
	}

	/**
	 * Deletes the listed overtime items, skipping null ids. It then either saves the items sent
	 * and sets overTime to true, or, when none were sent, works out overTime from the cached flags
	 * and the latest stored item.
	 */
	private void saveOverTimeData(List<TwiceAttendItem> workItems, List<Long> overOff) {
		if (overOff != null && overOff.size() > 0) {
			for (Long id : overOff) {
				if (id != null) {
					try {
						new TwiceAttendItemDao().deleteOverTimeItem(id);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
				}
			}
		}

		if (workItems != null && workItems.size() > 0) {
			AttendanceCacheManager.getInstance().overTime = true;
			AppLogger.info(tag, "syncOverTimeSignData:" + workItems.size());
			for (int i = 0; i < workItems.size(); i++) {
				try {
					new TwiceAttendItemDao().saveItem(workItems.get(i), workItems.get(i).serverId);
				} catch (SQLException e) {
					AppLogger.info(tag, "pull sign overtime  data success insert database error!" + Log.getStackTraceString(e));
					e.printStackTrace();
				}
			}
		} else {
			TwiceAttendItem item = null;
			try {
				TwiceAttendItemDao dao = new TwiceAttendItemDao();
				item = dao.findLatestItem();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Order matters here. Auto sign-in off, or overtime off, gives false. Otherwise no
			// stored item gives true, and this includes a failed lookup, which leaves item null. A
			// latest item with a sign-out also gives true. A latest item without a sign-out falls
			// back to the stored is_over_time flag.
			if (!AttendanceCacheManager.getInstance().autoSignEnabled) {
				AttendanceCacheManager.getInstance().overTime = false;
			} else if (AttendanceCacheManager.getInstance().autoSignEnabled && AttendanceCacheManager.getInstance().overTimeEnabled == false) {
				AttendanceCacheManager.getInstance().overTime = false;
			} else if (item == null) {
				AttendanceCacheManager.getInstance().overTime = true;
			} else if (item != null && item.signOut != null) {
				AttendanceCacheManager.getInstance().overTime = true;
			} else {
				boolean isOverTime = MoaApplication.getInstance2().getKvStore().getBoolean("is_over_time");
				AttendanceCacheManager.getInstance().overTime = isOverTime;
			}
		}
	}

	/**
	 * A non-empty list replaces all stored auto sign-in items, skipping any with a serverId of 0
	 * or less. An empty or null list deletes them only when the cached autoSignEnabled is false.
	 */
	private void saveAutoSignData(List<TwiceAttendItem> mSignAttendances) {
		if (mSignAttendances != null && mSignAttendances.size() > 0) {
			TwiceAttendItemDao dao = new TwiceAttendItemDao();
			dao.deleteAutoItems();
			AppLogger.info(tag, "insert autoSign---");
			for (int i = 0; i < mSignAttendances.size(); i++) {
				if (mSignAttendances.get(i).serverId > 0) {
					try {
						new TwiceAttendItemDao().saveItem(mSignAttendances.get(i), mSignAttendances.get(i).serverId);
					} catch (Exception e) {
						AppLogger.info(tag, "pull auto sign  data success insert database error!" + Log.getStackTraceString(e));
						e.printStackTrace();
					}
				}

			}
		} else {
			AppLogger.info(tag, "delete autoSign---");
			if (!AttendanceCacheManager.getInstance().autoSignEnabled) {
				AppLogger.info(tag, "do delete autoSign---");
				new TwiceAttendItemDao().deleteAutoItems();
			}
		}
	}

	/**
	 * Estimates server time as the stored server_time_tick_range plus device time, reduces it to a
	 * day value and builds a "userId:day" key. The key is stored and is_over_time reset to false
	 * when the key changed (a new user or day) or overTime is false. So is_over_time carries over
	 * only within the same user and day while overTime stays true. For example, user 42 on the day
	 * already stored as "42:<day>" with overTime true keeps both values. A RuntimeException while
	 * building the key leaves both values untouched.
	 */
	private void updateLastRecordTime() {
		long mTimeInServer = MoaApplication.getInstance2().getKvStore().getLong("server_time_tick_range") + Calendar.getInstance().getTimeInMillis();
		PreferenceStore ps = MoaApplication.getInstance2().getKvStore();
		String lastRecordTime = ps.getString("last_record_time", "");
		long dayTime = 0;
		try {
			dayTime = TimeUtils.parseDay(TimeUtils.formatDate(mTimeInServer));
			String thisRecordTime = MoaApplication.getInstance2().getCurrentUserIdString() + ":" + dayTime;
			boolean islow = AttendanceCacheManager.getInstance().overTime;
			if (!thisRecordTime.equals(lastRecordTime) || !islow) {
				ps.putBoolean("is_over_time", false);
				ps.putString("last_record_time", thisRecordTime);
			}

		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

}
