package com.garsadex.pocket.common.wedgit.chart;

/**
 * One share of a chart: its colour and its percentage of the whole (0 to 100).
 */
public class PieItem {

    public int color;

    public float percent;
}
