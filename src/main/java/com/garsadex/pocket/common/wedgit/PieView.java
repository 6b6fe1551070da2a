package com.garsadex.pocket.common.wedgit;

/**
 * Shares of a chart carrying the data they stand for; drawn by HorizontalHistogramView.
 */
public class PieView {

    private PieView() {
    }

    /** One share: colour, percentage and the data it stands for. */
    public static class PieItem<T> extends com.garsadex.pocket.common.wedgit.chart.PieItem {
        public T data;
    }
}
