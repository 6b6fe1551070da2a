/*
 * Filters the shifts offered in the picker panel: null entries and entries whose serverId is -1
 * are dropped, the rest keep their order, and a null input gives an empty list.
 */
package com.garsadex.pocket.planwork.activity.shift;

import android.content.Context;

import com.garsadex.pocket.planwork.vo.PwShiftLinkVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 班次在选择面板中的显示.
 */
public class ShiftDisplayFormat {

	public static class ShiftLinkAdapterHelper {

		/** 面板中的各项: 有效的班次 (不含本地项), 顺序不变. */
		public static List<PwShiftLinkVo> buildLinkItems(Context context, List<PwShiftLinkVo> shiftLinks) {
			List<PwShiftLinkVo> items = new ArrayList<PwShiftLinkVo>();
			if (shiftLinks == null) return items;
			for (PwShiftLinkVo s : shiftLinks) {
				if (s != null && s.serverId != -1L) items.add(s);
			}
			return items;
		}
	}
}
