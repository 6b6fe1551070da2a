package com.garsadex.pocket.action;

import com.garsadex.pocket.ApplicationUtils;

/**
 * Keys of the stored counts of untreated events (the red points of the apps). Each key carries the
 * team and the user, so accounts on one device keep their own counts.
 */
public class UntreatKeys {

	protected static String key(String name) {
		return "untreat_" + name + "_" + ApplicationUtils.getDid() + "_" + ApplicationUtils.getServerId();
	}

	/** Set to 1 once the counts were first loaded from the local data. */
	public static String initKey() {
		return key("init");
	}

	public static String onetimesDraftCountKey() {
		return key("onetimes_draft_count");
	}

	public static String twoDraftCountKey() {
		return key("two_draft_count");
	}

	public static String attendanceSignatureCountKey() {
		return key("attendance_signature_count");
	}

	public static String attendanceLateCountKey() {
		return key("attendance_late_count");
	}

	public static String planWorkSignatureCountKey() {
		return key("plan_work_signature_count");
	}

	public static String planWorkLateCountKey() {
		return key("plan_work_late_count");
	}

	public static String taskCountKey() {
		return key("task_count");
	}

	public static String workflowCountKey() {
		return key("workflow_count");
	}

	public static String expenseCountKey() {
		return key("expense_count");
	}

	public static String notifyCountKey() {
		return key("notify_count");
	}

	public static String priorityTimeKey() {
		return key("priority_time");
	}

	public static String normalTimeKey() {
		return key("normal_time");
	}

	public static String redPointVisibleKey() {
		return key("red_point_visible");
	}

	/** Time of the last refresh of each kind of event, as JSON. */
	public static String refreshTimeKey() {
		return key("refresh_time");
	}

	/** The cached untreated events, as JSON. */
	public static String dataKey() {
		return key("data");
	}
}
