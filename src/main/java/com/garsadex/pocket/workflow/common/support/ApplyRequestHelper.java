package com.garsadex.pocket.workflow.common.support;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.ui.widget.CalendarView.DayState;
import com.garsadex.pocket.ui.widget.CalendarView.SelectType;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.service.ObjectKey;
import com.garsadex.pocket.utils.task.TaskCallback;
import com.garsadex.pocket.workflow.common.ApprovalState;
import com.garsadex.pocket.workflow.common.TaskType;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.procuratorate.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers shared by the apply screens: the workflow platform's address, the upload/submission
 * keys registered with FileNetService, lookups in the loaded form ("view" items) and in option
 * settings (JSON items with an "id"), and the chosen days of a leave or overtime, written as
 * "yyyy-MM-dd TYPE" entries (TYPE ALL, AM or PM) joined by commas.
 */
public class ApplyRequestHelper {

	private static final String DAY_PATTERN = "yyyy-MM-dd";

	/** Host of the workflow platform; the KV "domain_name" when set. */
	public static String getHost() {
		String host = null;
		try {
			host = MoaApplication.getInstance2().getKvStore().getString("domain_name", null);
		} catch (Exception e) {
			host = null;
		}
		return TextUtils.isEmpty(host) ? "localhost" : host;
	}

	/**
	 * The part of every workflow URL before "srv.action"; the proxy requests carry the URL without
	 * it.
	 */
	public static String getUrlPrefix() {
		return "https://" + getHost() + "/WorkFlowPlatform/";
	}

	/**
	 * Registers callback for the results of the workflow upload/submission whose type (request id)
	 * is id, and returns the key to unregister it with.
	 */
	public static ObjectKey createFileService(int id, TaskCallback callback) {
		ObjectKey key = new ObjectKey();
		key.id = id;
		key.type = ObjectKey.ObjectType.WORKFLOW;
		FileNetService.getInstance().register(key, callback);
		return key;
	}

	/** The form item whose "id" is id, or null. */
	public static Map<String, Object> findViewItem(List<Map<String, Object>> items, String id) {
		if (items == null || id == null) {
			return null;
		}
		for (Map<String, Object> item : items) {
			if (item != null && id.equals(String.valueOf(item.get("id")))) {
				return item;
			}
		}
		return null;
	}

	public static Map<String, Object> findItemById(List<Map<String, Object>> items, String id) {
		return findViewItem(items, id);
	}

	/** The option setting whose "id" is id, or null. */
	public static JsonElement findElementById(JsonArray array, String id) {
		if (array == null || id == null) {
			return null;
		}
		for (JsonElement element : array) {
			if (element != null && element.isJsonObject()) {
				JsonElement idElement = element.getAsJsonObject().get("id");
				if (idElement != null && !idElement.isJsonNull() && id.equals(idElement.getAsString())) {
					return element;
				}
			}
		}
		return null;
	}

	/** Empties array in place (JsonArray has no clear). */
	public static void clearArray(JsonArray array) {
		if (array == null) {
			return;
		}
		Iterator<JsonElement> it = array.iterator();
		while (it.hasNext()) {
			it.next();
			it.remove();
		}
	}

	/** The reason text of a workflow's info: its "reason" when info is JSON, else info itself. */
	public static String getReasonText(String info) {
		if (TextUtils.isEmpty(info)) {
			return "";
		}
		try {
			JsonElement element = new JsonParser().parse(info);
			if (element != null && element.isJsonObject()) {
				JsonObject object = element.getAsJsonObject();
				JsonElement reason = object.get("reason");
				return reason == null || reason.isJsonNull() ? "" : reason.getAsString();
			}
		} catch (Exception e) {
			// plain text
		}
		return info;
	}

	/**
	 * An updated item still needs the user's attention when it is unread and is either a task
	 * waiting for the user's approval or a copy sent to the user.
	 */
	public static boolean shouldRingOrVibrate(WorkflowEntity entity) {
		if (entity == null || !"0".equals(entity.readState)) {
			return false;
		}
		if (entity.taskType == TaskType.copyto) {
			return true;
		}
		if (entity.taskType == TaskType.todo) {
			try {
				return Integer.parseInt(entity.currentState) <= ApprovalState.WAIT_CONFIRM.ordinal();
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}

	/** The days as "yyyy-MM-dd TYPE" entries joined by commas; empty for none. */
	public static String buildLeaveTimeStr(List<DayState> days) {
		StringBuilder sb = new StringBuilder();
		if (days != null) {
			SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN, Locale.US);
			for (DayState day : days) {
				if (day == null || day.getDate() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(format.format(day.getDate().getTime())).append(' ')
						.append(day.getType() == null ? SelectType.ALL : day.getType());
			}
		}
		return sb.toString();
	}

	/** Reads what buildLeaveTimeStr wrote; malformed entries are skipped. */
	public static List<DayState> parseDayVoList(String text) {
		List<DayState> days = new ArrayList<DayState>();
		if (TextUtils.isEmpty(text)) {
			return days;
		}
		SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN, Locale.US);
		for (String entry : text.split(",")) {
			String[] parts = entry.trim().split("\\s+");
			if (parts.length == 0 || parts[0].length() == 0) {
				continue;
			}
			try {
				Calendar date = Calendar.getInstance();
				date.setTime(format.parse(parts[0]));
				SelectType type = parts.length > 1 ? SelectType.valueOf(parts[1]) : SelectType.ALL;
				days.add(new DayState(date, type));
			} catch (ParseException e) {
				// skipped
			} catch (IllegalArgumentException e) {
				// skipped
			}
		}
		return days;
	}

	/** The days as the approver reads them, e.g. "2026-12-13 全天，2026-12-14 上午"; text it cannot read as it is. */
	public static String formatLeaveTime(Context context, String text) {
		StringBuilder sb = new StringBuilder();
		SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN, Locale.US);
		for (DayState day : parseDayVoList(text)) {
			if (sb.length() > 0) {
				sb.append('，');
			}
			sb.append(format.format(day.getDate().getTime())).append(' ').append(context.getString(day.getType() == SelectType.AM
					? R.string.leave_day_am : day.getType() == SelectType.PM ? R.string.leave_day_pm : R.string.leave_day_all));
		}
		return sb.length() > 0 ? sb.toString() : text;
	}

	/** A whole day counts 1, a morning or an afternoon 0.5. */
	public static float calcLeaveDays(List<DayState> days) {
		float total = 0;
		if (days != null) {
			for (DayState day : days) {
				if (day != null) {
					total += day.getType() == SelectType.AM || day.getType() == SelectType.PM ? 0.5f : 1f;
				}
			}
		}
		return total;
	}
}
