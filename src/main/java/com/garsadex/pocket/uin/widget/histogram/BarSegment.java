package com.garsadex.pocket.uin.widget.histogram;

import java.util.List;

/**
 * 柱状图中一条线的数据
 */
public class BarSegment {
	/**
	 * 该条柱状图的标签
	 */
	public String label;
	/**
	 * 每组的取值，按组的下标排列
	 */
	public List<Long> values;
	/**
	 * 条直方图的颜色
	 */
	public int color;
}
