/*
 * Holds one chart's groups, axis labels and bar series, plus the largest bar value, which the view
 * computes lazily and scales every bar height against.
 */
package com.garsadex.pocket.uin.widget.histogram;

import java.util.List;

public class HistogramData {
	/**
	 * 组的数量
	 */
	public int groupCount;
	/**
	 * 绘制在x轴左侧的y轴标签
	 */
	public String yTitle;
	/**
	 * x轴坐标标签
	 */
	public List<String> xLabels;
	/**
	 * y轴坐标标签，每个标签对应一条横向网格线
	 */
	public List<String> yLabels;
	/**
	 * 条形图数据集合
	 */
	public List<BarSegment> bars;
	public Long maxValue;

	public boolean hasMaxValue() {
		return maxValue != null;
	}

	public void computeMaxValue() {
		if (bars != null) {
			// Starting from 0 means empty or all-negative values yield a maximum of 0.
			long max = 0L;
			for (BarSegment bar : bars) {
				if (bar.values != null) {
					for (Long curValue : bar.values) {
						if (curValue > max) {
							max = curValue;
						}
					}
				}
			}
			this.maxValue = max;
		}
	}
}
