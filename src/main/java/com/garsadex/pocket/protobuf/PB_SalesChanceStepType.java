/*
 * Protobuf enum of six constants numbered 1 to 6 in declaration order, so no constant uses 0.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_SalesChanceStepType {
    @ProtoEnum(1) SCST_EARLY_STAGE_COMMUCT,
    @ProtoEnum(2) SCST_FOLLOWING_UP,
    @ProtoEnum(3) SCST_REPORTING_PROGRAME,
    @ProtoEnum(4) SCST_BUSINESS_NEGIATION,
    @ProtoEnum(5) SCST_SALED,
    @ProtoEnum(6) SCST_LOSE
}
