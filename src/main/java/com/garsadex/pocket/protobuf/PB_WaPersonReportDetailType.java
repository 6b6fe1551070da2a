/*
 * Enum of ten report categories, from late through absenteeism, numbered 0 to 9 in declaration
 * order. getValue returns that number, which matches ordinal() here only because no number is
 * skipped, unlike in PB_WaOutType.
 */
package com.garsadex.pocket.protobuf;

public enum PB_WaPersonReportDetailType {

    WA_REPORT_LATE(0),

    WA_REPORT_EARLY(1),

    WA_REPORT_OUT(2),

    WA_REPORT_BEGIN_NOT_SIGN(3),

    WA_REPORT_END_NOT_SIGN(4),

    WA_REPORT_EXTRA(5),

    WA_REPORT_NORMAL(6),

    WA_REPORT_NOT_EXTRA(7),

    WA_REPORT_BOUND_INVALID(8),

    WA_REPORT_ABSENTEEISM(9);

    private final int value;

    private PB_WaPersonReportDetailType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
