/*
 * Statistics periods of day, week, month and year, numbered 1 to 4 on the wire.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_CustmStatTimePeriod
{
    @ProtoEnum(1) CSTP_DAYLY,      /* 日期 */
    @ProtoEnum(2) CSTP_WEEKLY,     /* 周 */
    @ProtoEnum(3) CSTP_MONTHLY,    /* 月 */
    @ProtoEnum(4) CSTP_ANNUALLY    /* 年 */
}
