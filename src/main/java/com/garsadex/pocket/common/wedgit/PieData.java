package com.garsadex.pocket.common.wedgit;

/**
 * The shares shown by a HorizontalHistogramView.
 */
public class PieData {

    private PieData() {
    }

    /** One share: colour and percentage. */
    public static class PieItem extends com.garsadex.pocket.common.wedgit.chart.PieItem {
    }
}
