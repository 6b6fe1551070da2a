/*
 * Loads, on a background thread, either a summary of untreated-work counts or a combined list of
 * pending and completed work items, depending on the mode given to the constructor. In mode 1 it
 * first checks the untreated-event cache for change flags, seeds the stored counts once, and then
 * reads per-module counts from the key-value store, reading only the modules whose flag bits are
 * set. In mode 2 it gathers items from leg work drafts, attendance, plan work, tasks, workflows,
 * expenses and notifications, and reports the pending counts on a separate job. It then merges in
 * completed events from the store and resolves mission entries that appear in both lists. The
 * cache record loaded during the check is kept in a field and filters the later summary.
 */
package com.garsadex.pocket.IM.activity.untreatevent;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.garsadex.pocket.IM.activity.message.MsgItemVo;
import com.garsadex.pocket.IM.vo.CompleteEventVo;
import com.garsadex.pocket.IM.vo.UnTreatCounts;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.action.UntreatKeys;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.expenses.dao.ExpenseDaoImpl;
import com.garsadex.pocket.expenses.pojo.Expense;
import com.garsadex.pocket.expenses.service.ExpenseCountActivity;
import com.garsadex.pocket.expenses.service.ExpenseService;
import com.garsadex.pocket.expenses.vo.ExpenseLineVo;
import com.garsadex.pocket.job.AsyncJob;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.legwork.permission2.LegWorkUntreatRefresher;
import com.garsadex.pocket.legwork.vo.LegWorkVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.dao.NotificationDaoImpl;
import com.garsadex.pocket.notify.model.NotificationLine;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.notify.reply.FavoriteManager;
import com.garsadex.pocket.notify.reply.UntreatNotifyManager;
import com.garsadex.pocket.planwork.pojo.PwDayDetail;
import com.garsadex.pocket.planwork.service.PlanWorkAutoSwitch;
import com.garsadex.pocket.planwork.service.PlanWorkRefresher;
import com.garsadex.pocket.planwork.vo.PwClockInfoVo;
import com.garsadex.pocket.planwork.vo.PwShiftItemVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.task.dao.TaskDaoImpl;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.task.service.TaskUntreatedEvents;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.UntreatedWaUpdater;
import com.garsadex.pocket.workattendance.data.AttendanceData;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendItem;
import com.garsadex.pocket.workattendance.twiceattend.TwiceAttendItemDao;
import com.garsadex.pocket.workflow.cache.WorkflowCache;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Results are typed as Object because mode 1 yields an UnTreatCounts and mode 2 a List of
 * MsgItemVo.
 */
public class UnTreatEventLoader extends AsyncTaskLoader<Object> {

	/**
	 * A value of 1 selects the untreated-count summary and 2 the completed item list; any other
	 * value makes loadInBackground return null.
	 */
	private int mode;
	private FavoriteManager notifyFetcher;
	/**
	 * Cache record loaded by syncAndCheckUpdate, whose refreshFlags choose which counts
	 * buildSummary reads. It stays null in completed mode, and a null record makes every count be
	 * read.
	 */
	private UntreatRecord filter;

	public UnTreatEventLoader(Context context, int mode) {
		super(context);
		this.mode = mode;
		this.notifyFetcher = new FavoriteManager();
	}

	boolean isCompletedMode() {
		return mode == 2;
	}

	boolean isUntreatedMode() {
		return mode == 1;
	}

	@Override
	protected void onStartLoading() {
		// Loads anew on every start instead of delivering an earlier result.
		forceLoad();
	}

	/**
	 * Returns true straight away in completed mode. Otherwise it loads the cache record into
	 * filter, and when bit 2 of the flags is set it also refreshes attendance and plan work before
	 * any counts are read. Any nonzero flag value counts as an update; with flags 0 nothing has
	 * changed and the loader yields null.
	 */
	private boolean syncAndCheckUpdate() {
		boolean updated = true;
		if (!isCompletedMode()) {
			UntreatEventCache cache = new UntreatEventCache();
			filter = cache.loadRecord();
			int flags = cache.checkRefresh(filter);
			if ((flags & 2) == 2) {
				new UntreatedWaUpdater().refresh();
				new PlanWorkRefresher().refresh();
			}
			updated = (flags > 0);
		}
		return updated;
	}

	@Override
	public Object loadInBackground() {
		// Stays null when nothing changed or when the mode is neither 1 nor 2.
		Object data = null;
		if (syncAndCheckUpdate()) {
			if (isCompletedMode()) {
				data = loadMessageList();
			} else if (isUntreatedMode()) {
				// Seeding runs first so that whatever these refreshers store is in place before
				// buildSummary reads the store.
				initLocalData();
				data = buildSummary();
			}
		}

		return data;
	}

	/**
	 * Runs the module refreshers only while the init key holds a value below 1, then sets the key
	 * to 1 and broadcasts ALERT_UNTREAT_UPDATE, so the seeding happens once per stored key.
	 */
	private void initLocalData() {
		PreferenceStore settings = MoaApplication.getInstance2().getKvStore();
		try {
			if (settings.getInt(UntreatKeys.initKey(), 0) < 1) {
				// 出勤
				new UntreatedWaUpdater().refresh();
				// 外勤
				LegWorkUntreatRefresher.refreshUntreatCounts();
				// 通知
				new UntreatNotifyManager().getStoredCount();
				new PlanWorkRefresher().refresh();
				// 任务
				new TaskUntreatedEvents().getStoredCount();
				// 日程
				new PlanWorkRefresher().refresh();
				// 报销
				new ExpenseCountActivity().getStoredCount();

				// Set only after every refresher has returned, so a failure part way through
				// leaves the key unset.
				settings.putInt(UntreatKeys.initKey(), 1);

				MoaApplication.getInstance2().sendBroadcast(new Intent(BroadcastActions.ALERT_UNTREAT_UPDATE));
			}
		} catch (Exception e) {
			AppLogger.error("exception", e);
			// Removing the key on failure makes the next load retry the whole seeding.
			settings.remove(UntreatKeys.initKey());
		}
	}

	/**
	 * Each count is read from the store only when filter is null or its bit in refreshFlags is
	 * set; the rest keep the defaults of UnTreatCounts. For example, refreshFlags 0x41 reads
	 * onetimesDraftCount (bit 0x1) and taskCount (bit 0x40) and no other count. priorityTime, its
	 * fallback and redPointVisible are read whatever the flags.
	 */
	private UnTreatCounts buildSummary() {
		PreferenceStore settings = MoaApplication.getInstance2().getKvStore();
		UnTreatCounts counts = new UnTreatCounts();
		if (filter == null || (filter.refreshFlags & 1) > 0) {
			counts.onetimesDraftCount = settings.getInt(UntreatKeys.onetimesDraftCountKey());
		}
		if (filter == null || (filter.refreshFlags & 2) > 0) {
			counts.twoDraftCount = settings.getInt(UntreatKeys.twoDraftCountKey());
		}
		if (filter == null || (filter.refreshFlags & 4) > 0) {
			counts.attendanceSignatureCount = settings.getInt(UntreatKeys.attendanceSignatureCountKey());
		}
		if (filter == null || (filter.refreshFlags & 8) > 0) {
			counts.attendanceLateCount = settings.getInt(UntreatKeys.attendanceLateCountKey());
		}
		if (filter == null || (filter.refreshFlags & 0x10) > 0) {
			counts.planWorkSignatureCount = settings.getInt(UntreatKeys.planWorkSignatureCountKey());
		}
		if (filter == null || (filter.refreshFlags & 0x20) > 0) {
			counts.planWorkLateCount = settings.getInt(UntreatKeys.planWorkLateCountKey());
		}
		if (filter == null || (filter.refreshFlags & 0x40) > 0) {
			counts.taskCount = settings.getInt(UntreatKeys.taskCountKey());
		}
		if (filter == null || (filter.refreshFlags & 0x80) > 0) {
			counts.workflowCount = settings.getInt(UntreatKeys.workflowCountKey());
		}
		if (filter == null || (filter.refreshFlags & 0x100) > 0) {
			counts.expenseCount = settings.getInt(UntreatKeys.expenseCountKey());
		}
		if (filter == null || (filter.refreshFlags & 0x200) > 0) {
			counts.notifyCount = settings.getInt(UntreatKeys.notifyCountKey());
		}
		counts.priorityTime = settings.getLong(UntreatKeys.priorityTimeKey());
		// A stored priority time of zero or less falls back to the normal time.
		if (counts.priorityTime <= 0) {
			counts.priorityTime = settings.getLong(UntreatKeys.normalTimeKey());
		}
		counts.redPointVisible = settings.getBoolean(UntreatKeys.redPointVisibleKey());
		// resetFlags runs only after the flags held in filter have been applied above.
		new UntreatEventCache().resetFlags();
		return counts;
	}

	@NonNull
	private List<MsgItemVo> loadMessageList() {
		AppLogger.debug("untreated_event", "开始加载未处理工作数据：" + isCompletedMode());
		List<MsgItemVo> result = new ArrayList<MsgItemVo>();
		List<MsgItemVo> all = collectAllItems();
		reportCounts(all);

		if (isCompletedMode()) {
			List<MsgItemVo> complete = getCompletedItems();
			// Must run before both lists are copied into result, since it removes entries from
			// each of them.
			removeDuplicateMissions(all, complete);
			result.addAll(all);
			result.addAll(complete);
		} else {
			result.addAll(all);
		}
		AppLogger.info("Loader", "untread end  " + getId());
		return result;
	}

	/**
	 * For each MISSION item in all, finds the first completed MISSION with the same serverId and
	 * keeps only one of the pair. The pending item is removed when its finishId is 0; the
	 * completed one is removed when the pending finishId or version is higher; otherwise the
	 * pending item is removed. Example: a pending finishId of 5 against a completed finishId of 3
	 * removes the completed entry and records that serverId. Recorded ids are then removed from
	 * the completed event store.
	 */
	private void removeDuplicateMissions(List<MsgItemVo> all, List<MsgItemVo> complete) {
		Iterator<MsgItemVo> itor = all.iterator();
		// Collects the server ids whose stored completed mission was superseded by a pending one.
		Set<Long> exsitedEvents = new HashSet<Long>();
		try {
			while (itor.hasNext()) {
				MsgItemVo item = itor.next();
				if (item.msgType == MsgItemVo.MsgType.MISSION) {
					for (MsgItemVo complet : complete) {
						if (complet.msgType == MsgItemVo.MsgType.MISSION && item.serverId == complet.serverId) {
							// Every branch ends in break, so at most one completed entry is
							// matched per pending item. Removing from complete inside its for-each
							// is therefore never followed by another step of that loop.
							if (item.finishId == 0) {
								itor.remove();
								break;
							} else if (item.finishId > complet.finishId) {
								complete.remove(complet);
								exsitedEvents.add(complet.serverId);
								exsitedEvents.add(item.serverId);
								break;
							} else if (item.version > complet.version) {
								complete.remove(complet);
								exsitedEvents.add(complet.serverId);
								exsitedEvents.add(item.serverId);
								break;
							} else {
								itor.remove();
								break;
							}

						}
					}
				}
			}
		} catch (Exception e) {
			// An exception stops the scan; removals made so far stay, and the ids collected so far
			// are still removed from the store.
			AppLogger.error("exception", e);
		}
		CompleteEventStore.removeMissionEvents(getContext(), exsitedEvents);
	}

	/**
	 * Runs off the loader thread on an AsyncJob. It counts, per module, only items that have a
	 * type and are not complete, and passes the counts to clearModuleUntreated in its fixed
	 * argument order; the third argument is -1 in both calls. Types outside the switch, such as
	 * NOTIFY, add to no count. A null list reports zero for every argument except that -1.
	 */
	private void reportCounts(final List<MsgItemVo> items) {
		new AsyncJob() {

			@Override
			public void run() {
				if (items == null) {
					new UntreatEventClearer().clearModuleUntreated(0, 0, -1, 0, 0, 0, 0, 0, 0, 0);
				} else {
					int attendDraft = 0, plandwork = 0, plancount = 0,
							legdraft = 0, legcount = 0, flowcount = 0, taskcount = 0, expensecount = 0, mintcount = 0;
					for (MsgItemVo item : items) {
						if (item.msgType != null && !item.complete) {
							switch (item.msgType) {
								case WORKFLOW:
									flowcount++;
									break;
								case WA:
									attendDraft++;
									break;
								case LEGWRK:
									legcount++;
									break;
								case WA_DRAFT:
									plandwork++;
									break;
								case MISSION:
									taskcount++;
									break;
								case LEGWRK_DRAFT:
									legdraft++;
									break;
								case EXPENSES:
									expensecount++;
									break;
								case PW:
									plancount++;
									break;
								case PW_DRAFT:
									mintcount++;
									break;

							}
						}
					}
					new UntreatEventClearer().clearModuleUntreated(attendDraft, plandwork, -1, legcount, legdraft, flowcount, taskcount, expensecount, plancount, mintcount);
				}
			}

		}.start();

	}

	/**
	 * The order of the modules fixes the order of the returned list: leg work drafts, attendance,
	 * plan work, tasks, workflows, expenses, and notifications in completed mode only. A null
	 * module list adds nothing.
	 */
	public List<MsgItemVo> collectAllItems() {
		List<MsgItemVo> items = new ArrayList<MsgItemVo>();
		List<MsgItemVo> lws = getLegWorkDraftItems();
		items.addAll(lws == null ? new ArrayList<MsgItemVo>() : lws);
		List<MsgItemVo> attends = getAttendanceItems();
		items.addAll(attends == null ? new ArrayList<MsgItemVo>() : attends);
		List<MsgItemVo> plans = getPlanWorkItems();
		items.addAll(plans == null ? new ArrayList<MsgItemVo>() : plans);
		List<MsgItemVo> tasks = getTaskItems();
		items.addAll(tasks == null ? new ArrayList<MsgItemVo>() : tasks);
		List<MsgItemVo> flowitems = getWorkflowItems();
		items.addAll(flowitems == null ? new ArrayList<MsgItemVo>() : flowitems);
		List<MsgItemVo> expenses = getExpenseItems();
		items.addAll(expenses == null ? new ArrayList<MsgItemVo>() : expenses);
		if (isCompletedMode()) {
			List<MsgItemVo> notifyItems = getNotifyItems();
			items.addAll(notifyItems == null ? new ArrayList<MsgItemVo>() : notifyItems);
		}
		return items;
	}

	/**
	 * Unread workflows that are also in the read list are deleted from the cache and not listed;
	 * the match uses the equals of WorkflowEntity through contains. A failure on one entry is
	 * printed and that entry is skipped. In completed mode every read workflow is appended, marked
	 * complete.
	 */
	public List<MsgItemVo> getWorkflowItems() {
		List<MsgItemVo> arrayList = new ArrayList<MsgItemVo>();
		List<WorkflowEntity> workflows = WorkflowCache.getInstance().queryUnreadList();
		List<WorkflowEntity> readList = WorkflowCache.getInstance().queryReadList();

		for (WorkflowEntity workflowLine : workflows) {
			try {
				if (!readList.contains(workflowLine)) {
					MsgItemVo m = MsgItemVo.fromWorkflow(workflowLine, false);
					arrayList.add(m);
				} else {
					WorkflowCache.getInstance().deleteByUniqueId(workflowLine.uniqueId, workflowLine.taskType);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (isCompletedMode()) {
			for (int i = 0; i < readList.size(); i++) {
				WorkflowEntity workflow = readList.get(i);
				MsgItemVo m = MsgItemVo.fromWorkflow(workflow, true);
				m.complete = true;
				arrayList.add(m);
			}
		}

		return arrayList;
	}

	/**
	 * Items come from whatever the callback has put into drafts by the time loadDrafts returns. An
	 * error or an empty delivery yields an empty list, and drafts that convert to null are
	 * skipped.
	 */
	public static List<MsgItemVo> getLegWorkDraftItems() {
		List<MsgItemVo> items = new ArrayList<MsgItemVo>();
		final List drafts = new ArrayList<>();
		LegWorkRepository.loadDrafts(new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				if (info.error) {
					Log.e("UnTreatEventLoader", "getLegWorkDrafts error:" + info.errorCode);
				} else {
					List<T> dataList = info.dataList;
					if (CollectionUtils.isNotEmpty(dataList)) {
						drafts.addAll(dataList);
					}
				}
			}
		});
		// The cast is unchecked: each element is used as a LegWorkVo, so an element of another
		// type throws ClassCastException here.
		for (LegWorkVo legworkDraft : (List<LegWorkVo>) drafts) {
			MsgItemVo item = MsgItemVo.fromLegwork(legworkDraft);
			if (item != null) {
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Adds at most one clock-in item and at most one clock-out item, each preferring the normal
	 * record over the late one, plus the draft if present, so up to three items. In fromAttendance
	 * the second argument is true for the normal record and the third is true for clock-in.
	 */
	public List<MsgItemVo> getAttendanceItems() {
		List<MsgItemVo> items = new ArrayList<MsgItemVo>();
		AttendanceData normal = AttendanceDataLoader.loadToday();
		AttendanceData clockin;
		AttendanceData clockinLate;
		AttendanceData clockout;
		AttendanceData clockoutLate;
		clockin = AttendanceDataLoader.getClockIn(normal);
		clockinLate = AttendanceDataLoader.getClockInLate(normal);
		clockout = AttendanceDataLoader.getClockOut(normal);
		clockoutLate = AttendanceDataLoader.getClockOutLate(normal);
		if (clockin != null) {
			items.add(MsgItemVo.fromAttendance(clockin, true, true));
		} else if (clockinLate != null) {
			items.add(MsgItemVo.fromAttendance(clockinLate, false, true));
		}
		if (clockout != null) {
			items.add(MsgItemVo.fromAttendance(clockout, true, false));
		} else if (clockoutLate != null) {
			items.add(MsgItemVo.fromAttendance(clockoutLate, false, false));
		}

		AttendanceData normalDraft = AttendanceDataLoader.getDraft();
		if (normalDraft != null) {
			items.add(MsgItemVo.fromAttendanceDraft(normalDraft));
		}
		return items;
	}

	/**
	 * Adds one item per non-null shift of today's detail, plus one for its clock info when that is
	 * set; no detail gives an empty list.
	 */
	public List<MsgItemVo> getPlanWorkItems() {
		List<MsgItemVo> planItesm = new ArrayList<MsgItemVo>();
		PwDayDetail item = PlanWorkAutoSwitch.getTodayDetail();
		if (item != null) {
			if (CollectionUtils.isNotEmpty(item.shiftItems)) {
				for (PwShiftItemVo shiftItem : item.shiftItems) {
					if (shiftItem != null) {
						MsgItemVo planItem = MsgItemVo.fromShiftItem(shiftItem);
						planItesm.add(planItem);
					}
				}
			}

			if (item.clockInfo != null) {
				planItesm.add(MsgItemVo.fromClockDraft(item.clockInfo));
			}

		}
		return planItesm;
	}

	/**
	 * A null query result is treated as no tasks, and tasks that convert to null are skipped.
	 */
	public static List<MsgItemVo> getTaskItems() {
		List<MsgItemVo> taskItems = new ArrayList<MsgItemVo>();
		List<Task> tasks = new TaskDaoImpl().querySuccessMainPageUnFinishTask();
		tasks = (tasks == null) ? new ArrayList<Task>() : tasks;
		for (Task task : tasks) {
			MsgItemVo item = MsgItemVo.fromTask(task);
			if (item != null) {
				taskItems.add(item);
			}
		}
		return taskItems;
	}

	/**
	 * Fills items from the callback, so only entries delivered before fetchNotifications returns
	 * are included, and an error leaves the list empty. Each delivered line is cast to
	 * NotificationLine.
	 */
	public List<MsgItemVo> getNotifyItems() {
		final List<MsgItemVo> items = new ArrayList<MsgItemVo>();
		notifyFetcher.fetchNotifications(-1L, -1, new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				if (!info.error) {
					for (Object line : info.dataList) {
						MsgItemVo item = MsgItemVo.fromNotifyDetail((NotificationLine) line);
						items.add(item);
					}
				}

			}
		}, false);
		return items;
	}

	/**
	 * A null lines list gives an empty result; otherwise every line is converted and added.
	 */
	public List<MsgItemVo> getExpenseItems() {
		List<MsgItemVo> lineItems = new ArrayList<MsgItemVo>();
		List<ExpenseLineVo> expenses = ExpenseService.queryUntreated().lines;
		expenses = (expenses == null) ? new ArrayList<ExpenseLineVo>() : expenses;
		for (ExpenseLineVo line : expenses) {
			MsgItemVo item = MsgItemVo.fromExpense(line);
			lineItems.add(item);
		}
		return lineItems;
	}

	/**
	 * Turns each stored completed event into an item according to its type, and drops from the
	 * store the NOTIFY and WA events whose record no longer qualifies. It then appends one item
	 * per non-null plan work clock info. Event types outside the switch add nothing and stay
	 * stored.
	 */
	public List<MsgItemVo> getCompletedItems() {
		List<MsgItemVo> items = new ArrayList<MsgItemVo>();
		AppLogger.debug(UnTreatEventLoader.class.getSimpleName(), "加载已完成数据:" + isCompletedMode());
		List<CompleteEventVo> events = CompleteEventStore.loadEvents(getContext());
		AppLogger.debug(UnTreatEventLoader.class.getSimpleName(), "从缓存读取已完成数据:" + events);
		List<CompleteEventVo> invalids = new ArrayList<CompleteEventVo>();
		try {
			for (CompleteEventVo event : events) {
				switch (event.msgType) {
					case NOTIFY:
						Notification notify = new NotificationDaoImpl().queryById(event.sid);
						// Only a notification that is handled and not deleted is shown; a missing
						// one marks the event invalid.
						if (notify != null && notify.isHandled() && notify.isDelete == IsDelete.NO) {
							MsgItemVo item = MsgItemVo.fromNotification(notify);
							item.complete = true;
							item.receiveTime = event.completeTime;
							// An item equal to one already listed replaces it in place, so equal
							// notifications appear once, holding the later event's complete time.
							if (!items.contains(item)) {
								items.add(item);
							} else {
								int idx = items.indexOf(item);
								items.set(idx, item);
							}
						} else {
							invalids.add(event);
						}

						break;
					case WA:
						// Kept only while a matching attendance record exists; otherwise the event
						// is dropped from the store.
						if (isAttendanceRecorded(event)) {
							MsgItemVo item = new MsgItemVo();
							item.receiveTime = event.completeTime;
							item.untreatedInfo = event.content;
							item.complete = true;
							item.msgType = MsgItemVo.MsgType.WA;
							item.serverId = event.sid;
							items.add(item);
						} else {
							invalids.add(event);
						}
						break;
					// Leg work events are always kept and carry only their type and server id.
					case LEGWRK: {
						MsgItemVo item = new MsgItemVo();
						item.complete = true;
						item.msgType = MsgItemVo.MsgType.LEGWRK;
						item.serverId = event.sid;
						items.add(item);
					}
					break;
					case MISSION: {
						MsgItemVo item = new MsgItemVo();
						item.complete = true;
						item.msgType = MsgItemVo.MsgType.MISSION;
						item.untreatedInfo = event.content;
						item.receiveTime = event.completeTime;
						item.serverId = event.sid;
						// finishId is the value removeDuplicateMissions compares against the
						// pending mission.
						item.finishId = event.finishId;
						items.add(item);
					}
					break;
					case EXPENSES: {
						MsgItemVo item = new MsgItemVo();
						item.complete = true;
						item.msgType = MsgItemVo.MsgType.EXPENSES;
						item.receiveTime = event.completeTime;
						item.taskInstanceId = event.uniquId;

						// A null expense, a createdBy that is not a number, a failed lookup or an
						// unknown contact skips the item through continue, which moves on to the
						// next event. The event itself is not marked invalid and stays stored.
						Expense expense = ExpenseDaoImpl.getExpenseDao().queryByServerId(event.uniquId);
						try {
							long createdId = Long.parseLong(expense.createdBy);
							Contact contact = ContactService.getContact(createdId);
							if (contact == null) {
								AppLogger.debug("UnTreatEventLoader", "转换报销数据报错.联系人为空:" + createdId);
								continue;
							}
							item.untreatedInfo = getContext().getString(R.string.need_handle_expenses, contact.name);
						} catch (Exception e) {
							AppLogger.debug("UnTreatEventLoader", "转换报销数据报错." + Log.getStackTraceString(e));
							continue;
						}
						items.add(item);
					}
					break;
				}
			}
			// Only the invalid events are removed before the remaining ones are saved back.
			events.removeAll(invalids);
			CompleteEventStore.saveEvents(getContext(), events);

			List<PwClockInfoVo> clocks = PlanWorkAutoSwitch.getClockInfos();
			if (CollectionUtils.isNotEmpty(clocks)) {
				for (PwClockInfoVo clock : clocks) {
					if (clock != null) {
						MsgItemVo item = MsgItemVo.fromClockInfo(clock);
						items.add(item);
					}
				}
			}
			AppLogger.debug("UnTreatEventLoader", "转换已完成数据:" + items);
		} catch (SQLException e) {
			AppLogger.error("exception", e);
		}
		return items;
	}

	/**
	 * A failed lookup counts as not recorded, and the record found must also carry the same
	 * serverId as the event.
	 */
	public boolean isAttendanceRecorded(CompleteEventVo event) {
		TwiceAttendItem attendItem = null;
		try {
			attendItem = new TwiceAttendItemDao().findByServerId(event.sid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return attendItem != null && attendItem.serverId == event.sid;
	}

}
