/*
 * Nested classes provide RankRenderers.WeekRankRenderer and RankRenderers.MonthRankRenderer entry
 * points. Each forwards every argument unchanged to the class of the same name in the render
 * package, so both call paths draw identical rows.
 */
package com.garsadex.pocket.planwork.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 沿用排班列表的行.
 */
public class RankRenderers {

	public static class WeekRankRenderer {
		public static View getView(Context context, List<?> list, int position, View convertView, ViewGroup parent,
				LayoutInflater inflater, int mode) {
			// The fully qualified name is required here, because inside this nested class the
			// simple name refers to the nested class itself.
			return com.garsadex.pocket.planwork.utils.render.WeekRankRenderer.getView(context, list, position, convertView, parent, inflater, mode);
		}
	}

	public static class MonthRankRenderer {
		public static View getView(Context context, List<?> list, int position, View convertView, ViewGroup parent,
				LayoutInflater inflater, int mode) {
			return com.garsadex.pocket.planwork.utils.render.MonthRankRenderer.getView(context, list, position, convertView, parent, inflater, mode);
		}
	}
}
