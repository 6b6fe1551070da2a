/*
 * Draws one row of the monthly schedule list by passing the call to RankRowRenderer with pwType
 * fixed at 1, the monthly value of PB_PwType.
 */
package com.garsadex.pocket.planwork.utils.render;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 月排班列表的一行 (时间段). mode 为调用的界面 (0 选择, 1 继续/沿用, 2 我的排班), 显示相同.
 */
public class MonthRankRenderer {

	public static View getView(Context context, List<?> list, int position, View convertView, ViewGroup parent,
			LayoutInflater inflater, int mode) {
		return RankRowRenderer.render(context, list, position, convertView, parent, 1);
	}
}
