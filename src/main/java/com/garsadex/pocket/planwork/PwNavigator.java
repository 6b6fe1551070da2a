/*
 * Central place for starting the scheduling screens and for reading what they send back. Callers
 * start a screen with one of the static open or to methods, which pack arguments under the shared
 * keys. Screens that report back are started for result with one of the REQ_ codes. The caller
 * later passes its onActivityResult arguments to ResultHandler or PwActivityResultHelper, which
 * match the request code, read the same keys and call a listener. Return paths to the manage list,
 * main page or detail reuse the existing instance and close the screens above it.
 * PwNavigatorHolder keeps the chosen plan IDs in static state between toSelectPlanWork and its
 * result.
 */
package com.garsadex.pocket.planwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.garsadex.pocket.R;
import com.garsadex.pocket.planwork.activity.PwChooseMonthTimeRankActivity;
import com.garsadex.pocket.planwork.activity.PwChooseOffsetActivity;
import com.garsadex.pocket.planwork.activity.PwChooseWeekTimeRankActivity;
import com.garsadex.pocket.planwork.activity.PwContinueMonthTimeRankActivity;
import com.garsadex.pocket.planwork.activity.PwContinueWeekTimeRankActivity;
import com.garsadex.pocket.planwork.activity.PwDetailActivity;
import com.garsadex.pocket.planwork.activity.PwMainActivity;
import com.garsadex.pocket.planwork.activity.PwManageMainActivity;
import com.garsadex.pocket.planwork.activity.PwModifyLooksActivity;
import com.garsadex.pocket.planwork.activity.PwModifyMembersActivity;
import com.garsadex.pocket.planwork.activity.PwPersonMonthTableActivity;
import com.garsadex.pocket.planwork.activity.PwReuseMonthTimeRankActivity;
import com.garsadex.pocket.planwork.activity.PwReuseWeekTimeRankActivity;
import com.garsadex.pocket.planwork.activity.PwShiftFormActivity;
import com.garsadex.pocket.planwork.activity.PwShiftListActivity;
import com.garsadex.pocket.planwork.activity.PwStaffAllTableActivity;
import com.garsadex.pocket.planwork.activity.PwStaffAutoSettingActivity;
import com.garsadex.pocket.planwork.activity.PwStaffMyMonthTimeRankActivity;
import com.garsadex.pocket.planwork.activity.PwStaffMyTableActivity;
import com.garsadex.pocket.planwork.activity.PwStaffMyWeekTimeRankActivity;
import com.garsadex.pocket.planwork.activity.PwStatisticsMainActivity;
import com.garsadex.pocket.planwork.activity.PwStatisticsOneDayDetailActivity;
import com.garsadex.pocket.planwork.activity.PwStatisticsPersonReportDetailActivity;
import com.garsadex.pocket.planwork.activity.PwStatisticsRecordActivity;
import com.garsadex.pocket.planwork.activity.PwStatisticsReportListActivity;
import com.garsadex.pocket.planwork.activity.PwTableContinueActivity;
import com.garsadex.pocket.planwork.activity.PwTableCreateActivity;
import com.garsadex.pocket.planwork.activity.entity.PuchClockExceptionEntity;
import com.garsadex.pocket.planwork.activity.entity.PwContinueEntity;
import com.garsadex.pocket.planwork.activity.entity.PwFormEntity;
import com.garsadex.pocket.planwork.activity.entity.PwModifyEntity;
import com.garsadex.pocket.planwork.activity.exception.ClockExceptionDetailActivity;
import com.garsadex.pocket.planwork.activity.exception.PunchClockExceptionActivity;
import com.garsadex.pocket.planwork.activity.exception.SelectExceptionTypeActivity;
import com.garsadex.pocket.planwork.pojo.PwPosition;
import com.garsadex.pocket.planwork.pojo.PwStatComParam;
import com.garsadex.pocket.planwork.vo.PwBaseVo;
import com.garsadex.pocket.planwork.vo.PwClockInfoVo;
import com.garsadex.pocket.planwork.vo.PwLinkVo;
import com.garsadex.pocket.planwork.vo.PwRecordVo;
import com.garsadex.pocket.planwork.vo.PwShiftLinkVo;
import com.garsadex.pocket.planwork.vo.PwStatReportLinkVo;
import com.garsadex.pocket.planwork.vo.PwTimesVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 排班各界面之间的跳转, 以及各界面返回结果的解析.
 */
public class PwNavigator {

	/**
	 * Request codes for startActivityForResult. Each parser below accepts only its own code, so
	 * these values must stay distinct from each other and from any other request codes the same
	 * activities use.
	 */
	static final int REQ_MEMBERS = 0x5701;
	static final int REQ_LOOKS = 0x5702;
	static final int REQ_OFFSET = 0x5703;
	static final int REQ_RECORD = 0x5704;
	static final int REQ_CREATE_SHIFT = 0x5705;
	static final int REQ_EDIT_SHIFT = 0x5706;
	static final int REQ_LINKED_CELL = 0x5707;
	static final int REQ_SELECT_PLAN = 0x5708;

	/**
	 * Keys under which arguments and results are stored. The parsers below read results back with
	 * the same constants, so a value must be written and read under the same key.
	 */
	static final String EXTRA_SERVER_ID = "extra_server_id";
	static final String EXTRA_PW_TYPE = "extra_pw_type";
	static final String EXTRA_PW_DATA = "extra_pw_data";
	static final String EXTRA_MEMBERS = "extra_members";
	static final String EXTRA_PERSONS = "extra_persons";
	static final String EXTRA_OFFSET = "extra_offset";
	static final String EXTRA_ENTITY = "extra_entity";
	static final String EXTRA_RECORD = "extra_record";
	static final String EXTRA_SHIFT_DATA = "extra_shift_data";
	static final String EXTRA_IS_DELETED = "extra_is_deleted";
	static final String EXTRA_MODIFY_DATA = "extra_modify_data";
	static final String EXTRA_EXCEPTION_DATA = "extra_puchclock_exception_data";
	static final String EXTRA_PLANWORK_LIST = "extra_planwork_data_list";
	/**
	 * Key for the statistics parameter object, shared by all three statistics entries below;
	 * unlike the others it has no extra_ prefix.
	 */
	static final String STAT_PARAM = "PwStatComParam";

	/**
	 * On Android, starting an activity from a non-Activity Context such as an application context
	 * requires FLAG_ACTIVITY_NEW_TASK, or startActivity throws. An Activity context needs no flag.
	 */
	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * CLEAR_TOP closes every activity above an existing instance of cls. SINGLE_TOP makes that
	 * instance receive the intent through onNewIntent instead of being recreated. If no instance
	 * exists, a new one starts as usual.
	 */
	private static Intent backTo(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	// ======== 入口 ========

	public static void openMain(Context context) {
		start(context, new Intent(context, PwMainActivity.class));
	}

	/** 从待办进入: 返回时回到来源界面. */
	public static void startPlanWork(Activity activity) {
		Intent intent = new Intent(activity, PwMainActivity.class);
		// Only this entry sets the flag; openMain and finishPlanwork leave it out, so the main
		// page reads false for them.
		intent.putExtra("back_to_from", true);
		activity.startActivity(intent);
	}

	/** 离开排班管理: 回到排班首页, 其上的排班界面 (含管理界面) 一并关闭. */
	public static void finishPlanwork(Context context) {
		// Goes through start, so it can also be called from a non-Activity context.
		start(context, backTo(context, PwMainActivity.class));
	}

	/** 放弃编辑排班表: 回到排班管理列表. */
	public static void quitPlanwork(Activity activity) {
		activity.startActivity(backTo(activity, PwManageMainActivity.class));
		// The caller is finished explicitly after the clear-top start, so it closes even if it
		// does not sit above the manage list in the stack.
		activity.finish();
	}

	public static void openStatistics(Context context) {
		start(context, new Intent(context, PwStatisticsMainActivity.class));
	}

	public static void openShiftManage(Activity activity) {
		activity.startActivity(new Intent(activity, PwShiftListActivity.class));
	}

	public static void openAutoClockSetting(Context context) {
		start(context, new Intent(context, PwStaffAutoSettingActivity.class));
	}

	/** 导出统计: 在电脑端进行. */
	public static void openExport(Activity activity) {
		ToastUtils.show(activity, R.string.planwork_export_tip);
	}

	// ======== 排班详情 ========

	public static void openPlanDetail(Activity activity, long serverId, int type) {
		// The detail screen is opened with serverId and type. openCreateResult writes the same two
		// keys for its detail intent, so both entries must stay in step.
		Intent intent = new Intent(activity, PwDetailActivity.class);
		intent.putExtra(EXTRA_SERVER_ID, serverId);
		intent.putExtra(EXTRA_PW_TYPE, type);
		activity.startActivity(intent);
	}

	/**
	 * 排班详情关闭: 把修改或删除的结果带回排班管理列表 (见 PwActivityResultHelper.handleResult).
	 * The detail's finish() calls this, so it must not call finish() again: CLEAR_TOP closes the detail.
	 */
	public static void finishWithResult(Activity activity, Bundle bundle) {
		Intent intent = backTo(activity, PwManageMainActivity.class);
		// A null bundle still returns to the list, but handleResult then finds neither the delete
		// flag nor modify data and calls nothing.
		if (bundle != null) intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * The raw list's elements must be Parcelable at runtime to go into the intent. The result
	 * comes back under REQ_MEMBERS and is applied by handleDetailResult.
	 */
	public static void openMembers(Activity activity, long serverId, ArrayList members) {
		Intent intent = new Intent(activity, PwModifyMembersActivity.class);
		intent.putExtra(EXTRA_SERVER_ID, serverId);
		intent.putParcelableArrayListExtra(EXTRA_PERSONS, members);
		activity.startActivityForResult(intent, REQ_MEMBERS);
	}

	/**
	 * Same shape as openMembers but under REQ_LOOKS, so handleDetailResult writes the returned
	 * list to viewers instead of members.
	 */
	public static void openLooks(Activity activity, long serverId, ArrayList viewers) {
		Intent intent = new Intent(activity, PwModifyLooksActivity.class);
		intent.putExtra(EXTRA_SERVER_ID, serverId);
		intent.putParcelableArrayListExtra(EXTRA_PERSONS, viewers);
		activity.startActivityForResult(intent, REQ_LOOKS);
	}

	/**
	 * handleDetailResult keeps the old offset if the returned intent lacks EXTRA_OFFSET.
	 */
	public static void openOffset(Activity activity, long serverId, double offset) {
		Intent intent = new Intent(activity, PwChooseOffsetActivity.class);
		intent.putExtra(EXTRA_SERVER_ID, serverId);
		intent.putExtra(EXTRA_OFFSET, offset);
		activity.startActivityForResult(intent, REQ_OFFSET);
	}

	/** 修改排班记录: 打开该记录的整张排班表. */
	public static void openModify(Activity activity, PwModifyEntity entity) {
		Intent intent = new Intent(activity, PwStaffAllTableActivity.class);
		// Only the entity's record goes into the intent, under the same key openTableAll uses, so
		// both open the full table the same way. The REQ_RECORD result is read by
		// handleRecordResult.
		intent.putExtra(EXTRA_ENTITY, entity.record);
		intent.putExtra("extra_entity_type", entity.type);
		activity.startActivityForResult(intent, REQ_RECORD);
	}

	/** 周排班继续排. */
	public static void openPlanContinue(Activity activity, long serverId, ArrayList members, boolean hasRecord) {
		openContinue(activity, PwContinueWeekTimeRankActivity.class, serverId, members, hasRecord);
	}

	/** 月排班继续排. */
	public static void openWorkContinue(Activity activity, long serverId, ArrayList members, boolean hasRecord) {
		openContinue(activity, PwContinueMonthTimeRankActivity.class, serverId, members, hasRecord);
	}

	/**
	 * Shared by the week and month variants, which differ only in the target class. This is a
	 * plain start, not a start for result.
	 */
	private static void openContinue(Activity activity, Class<?> cls, long serverId, ArrayList members, boolean hasRecord) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra(EXTRA_SERVER_ID, serverId);
		intent.putParcelableArrayListExtra(EXTRA_MEMBERS, members);
		intent.putExtra("extra_has_record", hasRecord);
		activity.startActivity(intent);
	}

	public static void toReuseWeekTimeRank(Activity activity, long serverId, PwTimesVo times, ArrayList<Contact> members) {
		toReuse(activity, PwReuseWeekTimeRankActivity.class, serverId, times, members);
	}

	public static void toReuseMonthTimeRank(Activity activity, long serverId, PwTimesVo times, ArrayList<Contact> members) {
		toReuse(activity, PwReuseMonthTimeRankActivity.class, serverId, times, members);
	}

	/**
	 * Shared by the week and month reuse entries; the times object is put as one extra beside the
	 * member list.
	 */
	private static void toReuse(Activity activity, Class<?> cls, long serverId, PwTimesVo times, ArrayList<Contact> members) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra(EXTRA_SERVER_ID, serverId);
		intent.putExtra("extra_times", times);
		intent.putParcelableArrayListExtra(EXTRA_MEMBERS, members);
		activity.startActivity(intent);
	}

	public static void toContinueForm(Activity activity, PwContinueEntity entity) {
		Intent intent = new Intent(activity, PwTableContinueActivity.class);
		intent.putExtra(EXTRA_ENTITY, entity);
		activity.startActivity(intent);
	}

	/** 继续排班完成: 回到排班详情, 新记录经 onNewIntent 加入列表. */
	public static void openContinueResult(Activity activity, long rangeStart, int type, PwRecordVo record) {
		// parseRecord reads EXTRA_RECORD from this intent; rangeStart and type travel under their
		// own keys.
		Intent intent = backTo(activity, PwDetailActivity.class);
		intent.putExtra(EXTRA_RECORD, record);
		intent.putExtra("extra_range_start", rangeStart);
		intent.putExtra(EXTRA_PW_TYPE, type);
		activity.startActivity(intent);
		// Finishing the caller keeps it off the stack even when it does not sit above the detail
		// screen.
		activity.finish();
	}

	// ======== 新建排班 ========

	public static void toChooseWeekTimeRank(Activity activity, PwFormEntity entity) {
		openForm(activity, PwChooseWeekTimeRankActivity.class, entity);
	}

	public static void toChooseMonthTimeRank(Activity activity, PwFormEntity entity) {
		openForm(activity, PwChooseMonthTimeRankActivity.class, entity);
	}

	public static void toEditForm(Activity activity, PwFormEntity entity) {
		openForm(activity, PwTableCreateActivity.class, entity);
	}

	/**
	 * Shared by the three create steps. Each puts the form entity under EXTRA_PW_DATA, so the
	 * steps pass the same kind of object along.
	 */
	private static void openForm(Activity activity, Class<?> cls, PwFormEntity entity) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra(EXTRA_PW_DATA, entity);
		activity.startActivity(intent);
	}

	/** 新建完成: 回到排班管理列表并打开新排班的详情. */
	public static void openCreateResult(Activity activity, long serverId, int type) {
		// startActivities launches the array in order: clear-top brings the list back, then a new
		// detail opens above it, so Back from the detail lands on the list. Example: after
		// creating plan 42 of type 1, the detail opens with serverId 42 and type 1.
		Intent list = backTo(activity, PwManageMainActivity.class);
		Intent detail = new Intent(activity, PwDetailActivity.class);
		detail.putExtra(EXTRA_SERVER_ID, serverId);
		detail.putExtra(EXTRA_PW_TYPE, type);
		activity.startActivities(new Intent[]{list, detail});
		activity.finish();
	}

	/** 单人月排班表 (排班表中的一行). */
	public static void openLinkedCell(Activity activity, int row, Contact member, PwTimesVo times, ArrayList<PwShiftLinkVo> shiftLinks) {
		Intent intent = new Intent(activity, PwPersonMonthTableActivity.class);
		intent.putExtra("extra_member", member);
		intent.putExtra("extra_time", times);
		intent.putExtra("extra_select_row", row);
		// The shift list is optional; when it is null the key is absent from the intent.
		if (shiftLinks != null) intent.putParcelableArrayListExtra(EXTRA_SHIFT_DATA, shiftLinks);
		activity.startActivityForResult(intent, REQ_LINKED_CELL);
	}

	// ======== 班次 ========

	public static void startCreateShift(Activity activity) {
		// No extras, so the form opens empty. parseCreateResult recognises the reply by
		// REQ_CREATE_SHIFT.
		activity.startActivityForResult(new Intent(activity, PwShiftFormActivity.class), REQ_CREATE_SHIFT);
	}

	public static void startEditShift(Activity activity, PwShiftLinkVo shift) {
		Intent intent = new Intent(activity, PwShiftFormActivity.class);
		// The shift to edit goes under EXTRA_SHIFT_DATA, the same key parseEditResult reads from
		// the reply.
		intent.putExtra(EXTRA_SHIFT_DATA, shift);
		activity.startActivityForResult(intent, REQ_EDIT_SHIFT);
	}

	// ======== 我的排班 ========

	/** 我的排班列表: type 0 周排班, 1 月排班. */
	public static void openDayPlan(Activity activity, long planId, int type) {
		// Only type 1 opens the month screen; 0 and any other value open the week screen.
		Intent intent = new Intent(activity, type == 1 ? PwStaffMyMonthTimeRankActivity.class : PwStaffMyWeekTimeRankActivity.class);
		intent.putExtra(EXTRA_SERVER_ID, planId);
		activity.startActivity(intent);
	}

	public static void openRecordDetail(Activity activity, PwRecordVo record, int dataType) {
		Intent intent = new Intent(activity, PwStaffMyTableActivity.class);
		// This screen is given its own keys, extra_data and extra_data_type, not EXTRA_ENTITY.
		intent.putExtra("extra_data", record);
		intent.putExtra("extra_data_type", dataType);
		activity.startActivity(intent);
	}

	public static void openTableAll(Activity activity, PwRecordVo record, int type) {
		Intent intent = new Intent(activity, PwStaffAllTableActivity.class);
		intent.putExtra(EXTRA_ENTITY, record);
		intent.putExtra("extra_entity_type", type);
		activity.startActivity(intent);
	}

	// ======== 打卡异常 ========

	private static Intent exceptionIntent(Context context, Class<?> cls, PuchClockExceptionEntity entity) {
		// Every exception entry passes the entity under the one EXTRA_EXCEPTION_DATA key, so the
		// entries differ only in target class and context type.
		Intent intent = new Intent(context, cls);
		intent.putExtra(EXTRA_EXCEPTION_DATA, entity);
		return intent;
	}

	/** 不在打卡范围: 先选择外勤类型. */
	public static void openNetworkException(Activity activity, PuchClockExceptionEntity entity) {
		activity.startActivity(exceptionIntent(activity, SelectExceptionTypeActivity.class, entity));
	}

	/** 迟到等异常: 填写说明. */
	public static void openLocationException(Activity activity, PuchClockExceptionEntity entity) {
		activity.startActivity(exceptionIntent(activity, PunchClockExceptionActivity.class, entity));
	}

	/**
	 * Opens the same screen as openLocationException, but through start, so a non-Activity Context
	 * can call it.
	 */
	public static void toPunchClockAddition(Context context, PuchClockExceptionEntity entity) {
		start(context, exceptionIntent(context, PunchClockExceptionActivity.class, entity));
	}

	/** 查看打卡异常的详情. */
	public static void toPunchClockException(Context context, long shiftDate, PwClockInfoVo clockInfo, PwPosition target) {
		Intent intent = new Intent(context, ClockExceptionDetailActivity.class);
		intent.putExtra("extra_exception_detail_data", clockInfo);
		intent.putExtra("extra_exception_detail_target_position", target);
		intent.putExtra("extra_exception_shift_date", shiftDate);
		// Uses start for the same reason: callers may hold only a Context.
		start(context, intent);
	}

	// ======== 统计 ========

	public static void openLinkDetail(Activity activity, PwLinkVo link) {
		// A missing link or plan opens nothing and shows the user no message.
		if (link == null || link.planWork == null) return;
		Intent intent = new Intent(activity, PwStatisticsRecordActivity.class);
		intent.putExtra("pwPid", link.planWork.serverId);
		intent.putExtra("pwType", link.planWork.type);
		activity.startActivity(intent);
	}

	public static void openStatReportList(Activity activity, PwStatComParam param, String topTime) {
		Intent intent = new Intent(activity, PwStatisticsReportListActivity.class);
		intent.putExtra(STAT_PARAM, param);
		// topTime travels as a String under the same key that openStatReport uses.
		intent.putExtra("topTime", topTime);
		activity.startActivity(intent);
	}

	public static void openStatReport(Activity activity, PwStatReportLinkVo link, String topTime, PwStatComParam param) {
		Intent intent = new Intent(activity, PwStatisticsPersonReportDetailActivity.class);
		intent.putExtra("PwStatReportLinkVo", link);
		// With a null link the screen still opens, with persion_id -1 and a null
		// PwStatReportLinkVo.
		intent.putExtra("persion_id", link != null ? link.personSid : -1L);
		intent.putExtra("topTime", topTime);
		intent.putExtra(STAT_PARAM, param);
		activity.startActivity(intent);
	}

	public static void openStatDetail(Activity activity, PwStatComParam param) {
		Intent intent = new Intent(activity, PwStatisticsOneDayDetailActivity.class);
		intent.putExtra(STAT_PARAM, param);
		activity.startActivity(intent);
	}

	// ======== 权限申请: 选择排班 ========

	/** 选择申请权限的排班 (已选的以 ID 传入); 结果经 PwActivityResultHelper.onActivityResult 取回. */
	public static void toSelectPlanWork(Activity activity, ArrayList<String> selectedIds) {
		// Keeps a copy, so later edits to the caller's list don't reach the holder; a null list
		// becomes an empty one. That same holder list is also put into the intent.
		PwNavigatorHolder.selectedIds = selectedIds != null ? new ArrayList<String>(selectedIds) : new ArrayList<String>();
		Intent intent = new Intent(activity, PwStatisticsMainActivity.class);
		intent.putStringArrayListExtra("extra_selected_ids", PwNavigatorHolder.selectedIds);
		activity.startActivityForResult(intent, REQ_SELECT_PLAN);
	}

	/** 选择排班过程中保存的状态. */
	public static class PwNavigatorHolder {
		/**
		 * Static, so one list is shared by every caller for the life of the process. clear assigns
		 * a new list instead of emptying the old one, so a reference taken earlier keeps its
		 * contents.
		 */
		static ArrayList<String> selectedIds = new ArrayList<String>();

		public static void clear() {
			selectedIds = new ArrayList<String>();
		}
	}

	// ======== 结果 ========

	/** 班次新建/编辑界面的结果. */
	public static class ResultHandler {

		public interface OnShiftResultListener {
			void onDeleted(long deleteServerId);

			void onCreated(PwShiftLinkVo shift);

			void onModified(PwShiftLinkVo shift);
		}

		/** 处理了新建班次的结果时返回 true. */
		public static boolean parseCreateResult(int requestCode, int resultCode, Intent data, OnShiftResultListener l) {
			// Returns false only for other request codes. A cancelled or empty result still
			// returns true, meaning the code was consumed even though no listener method ran.
			if (requestCode != REQ_CREATE_SHIFT) return false;
			if (resultCode == Activity.RESULT_OK && data != null) {
				PwShiftLinkVo shift = data.getParcelableExtra(EXTRA_SHIFT_DATA);
				// onCreated fires only when there is RESULT_OK, a data intent, a non-null shift
				// and a listener.
				if (shift != null && l != null) l.onCreated(shift);
			}
			return true;
		}

		/** 处理了编辑班次 (修改或删除) 的结果时返回 true. */
		public static boolean parseEditResult(int requestCode, int resultCode, Intent data, OnShiftResultListener l) {
			if (requestCode != REQ_EDIT_SHIFT) return false;
			if (resultCode == Activity.RESULT_OK && data != null && l != null) {
				// The delete flag wins over any shift data; a missing delete id arrives as -1.
				if (data.getBooleanExtra(EXTRA_IS_DELETED, false)) {
					l.onDeleted(data.getLongExtra("extra_delete_server_id", -1L));
				} else {
					PwShiftLinkVo shift = data.getParcelableExtra(EXTRA_SHIFT_DATA);
					if (shift != null) l.onModified(shift);
				}
			}
			return true;
		}
	}

	/** 各排班界面返回结果的解析. */
	public static class PwActivityResultHelper {

		public interface ResultCallback {
			void onPlanSaved(PwBaseVo plan);

			void onPlanRemoved(long planId);
		}

		public interface RecordCallback {
			void onRecord(PwRecordVo vo);
		}

		public interface IdCallback {
			void onRecordChanged(long id);
		}

		public interface DetailCallback {
			void onDetailChanged(PwBaseVo vo);
		}

		public interface ResultListener {
			void onResult(ArrayList<PwLinkVo> list);
		}

		public interface ShiftResultListener {
			void onShiftsLoaded(ArrayList<PwShiftLinkVo> shifts);

			/** week 为改动的行 (从1起), -1 为没有改动. */
			void onShiftUpdated(int week, ArrayList<PwShiftLinkVo> shifts);
		}

		/** 排班详情经 finishWithResult 带回的修改或删除. */
		public static void handleResult(Intent intent, ResultCallback callback) {
			// Reads the intent that finishWithResult sent to the list. Deletion is checked first,
			// and a plain return with neither the flag nor data calls nothing.
			if (intent == null || callback == null) return;
			if (intent.getBooleanExtra(EXTRA_IS_DELETED, false)) {
				// A missing serverId is reported as -1.
				callback.onPlanRemoved(intent.getLongExtra(EXTRA_SERVER_ID, -1L));
			} else {
				PwBaseVo plan = intent.getParcelableExtra(EXTRA_MODIFY_DATA);
				if (plan != null) callback.onPlanSaved(plan);
			}
		}

		/** openContinueResult 带回的新记录. */
		public static void parseRecord(Intent intent, RecordCallback callback) {
			if (intent == null || callback == null) return;
			PwRecordVo record = intent.getParcelableExtra(EXTRA_RECORD);
			if (record != null) callback.onRecord(record);
		}

		/** 人员, 可查看人与偏差的修改; 处理了时返回 true. */
		public static boolean handleDetailResult(int requestCode, int resultCode, Intent data, PwBaseVo detail, DetailCallback callback) {
			// Only the three detail edits are handled here. For them, true is returned even on
			// cancel or missing data, so the caller does not pass the code on.
			if (requestCode != REQ_MEMBERS && requestCode != REQ_LOOKS && requestCode != REQ_OFFSET) return false;
			if (resultCode != Activity.RESULT_OK || data == null || detail == null) return true;
			if (requestCode == REQ_OFFSET) {
				// The default is the current offset, so a result without the key leaves the offset
				// unchanged.
				detail.offset = data.getDoubleExtra(EXTRA_OFFSET, detail.offset);
			} else {
				ArrayList<Contact> persons = data.getParcelableArrayListExtra(EXTRA_PERSONS);
				// Members go through setMembers and may receive null. Viewers are assigned
				// directly, and a null list becomes empty.
				if (requestCode == REQ_MEMBERS) detail.setMembers(persons);
				else detail.viewers = persons != null ? persons : new ArrayList<Contact>();
			}
			// The callback gets the same detail object after it was changed in place.
			if (callback != null) callback.onDetailChanged(detail);
			return true;
		}

		/** 排班记录被修改或删除时以其 ID 回调. */
		public static void handleRecordResult(int requestCode, int resultCode, Intent data, IdCallback callback) {
			// All four conditions must hold; otherwise nothing is called, and the caller gets no
			// sign of it.
			if (requestCode != REQ_RECORD || resultCode != Activity.RESULT_OK || data == null || callback == null) return;
			long id = data.getLongExtra(EXTRA_SERVER_ID, -1L);
			// -1 is the default for a missing id and is never passed to the callback.
			if (id != -1L) callback.onRecordChanged(id);
		}

		/** 单人月排班表的结果. */
		public static void handleResult(int requestCode, int resultCode, Intent data, ShiftResultListener listener) {
			// Unlike the other parsers, this one loads shifts before checking resultCode, so the
			// shift list is delivered even on cancel if the screen supplied it.
			if (requestCode != REQ_LINKED_CELL || data == null || listener == null) return;
			ArrayList<PwShiftLinkVo> shifts = data.getParcelableArrayListExtra(EXTRA_SHIFT_DATA);
			if (shifts != null) listener.onShiftsLoaded(shifts);
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<PwShiftLinkVo> selected = data.getParcelableArrayListExtra("extra_select_data");
				// Called on every RESULT_OK, even when extra_select_data is absent and shifts is
				// null; the row defaults to -1.
				listener.onShiftUpdated(data.getIntExtra("extra_select_row", -1), selected);
			}
		}

		/** 选择排班的结果. */
		public static void onActivityResult(int requestCode, int resultCode, Intent data, ResultListener listener) {
			if (requestCode != REQ_SELECT_PLAN || resultCode != Activity.RESULT_OK || data == null || listener == null) return;
			ArrayList<PwLinkVo> list = data.getParcelableArrayListExtra(EXTRA_PLANWORK_LIST);
			// A missing list becomes empty, so this method never passes null to onResult.
			listener.onResult(list != null ? list : new ArrayList<PwLinkVo>());
		}
	}
}
