package com.garsadex.pocket.uin.widget.chart;

/**
 * One part of a MoaChartView bar: its share (0..1), its colour and the colour of its label.
 */
public class ChartSegment {

    private final double value;
    private final int color;
    private final int labelColor;
    private String label;

    public ChartSegment(double value, int color, int labelColor) {
        this.value = value;
        this.color = color;
        this.labelColor = labelColor;
    }

    public double getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
