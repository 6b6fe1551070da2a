package com.garsadex.pocket.workflow.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

/**
 * Lookups in an approval type's option settings: a JSON array of items, each with an "id"
 * (travel, days, reason, transport ...).
 */
public class WorkflowOptionLookup {

	/** The apply screens' helpers, reachable under this name too. */
	public static class ApplyRequestHelper extends com.garsadex.pocket.workflow.common.support.ApplyRequestHelper {
	}

	/** The item whose "id" is id, or null. */
	public static JsonElement findElement(JsonArray settings, String id) {
		return com.garsadex.pocket.workflow.common.support.ApplyRequestHelper.findElementById(settings, id);
	}

	public static void removeElement(JsonArray settings, JsonElement element) {
		if (settings != null && element != null) {
			settings.remove(element);
		}
	}

	public static void clearElements(JsonArray settings) {
		com.garsadex.pocket.workflow.common.support.ApplyRequestHelper.clearArray(settings);
	}

	/** Whether a "transport" item is stored. */
	public static boolean hasTransport(JsonArray settings) {
		return findElement(settings, "transport") != null;
	}
}
