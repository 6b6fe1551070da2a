/*
 * Draws one shift row under the schedule table through the shared RankRowRenderer. It passes the
 * caller's pwType on unchanged, so time ranges follow the week (0) or month (1) value.
 */
package com.garsadex.pocket.planwork.utils.render;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 排班表下方的班次说明: 每个班次一行 (名称与上下班时间).
 */
public class TableRenderer {

	public static View createView(Context context, List<?> list, int position, View convertView, ViewGroup parent,
			LayoutInflater inflater, int pwType) {
		return RankRowRenderer.render(context, list, position, convertView, parent, pwType);
	}
}
