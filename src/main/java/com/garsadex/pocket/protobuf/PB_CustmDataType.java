/*
 * Data types for a customer field value: text, number, a date, or a date with hour and minute,
 * wire values 0 to 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_CustmDataType
{
    @ProtoEnum(0)
    CDT_TEXT,                     //文本
    @ProtoEnum(1)
    CDT_NUMBER,                  //数字
    @ProtoEnum(2)
    CDT_DATETIME_YYMMDD,         //时间（年月日）
    @ProtoEnum(3)
    CDT_DATETIME_YYMMDDHHMM,     //时间（年月日时分）
    ;
}
