/*
 * Categories for PB_PersonDataStatusDetail.type; the numbers 0 to 3 follow declaration order, so
 * ordinal and number agree.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_PersonDataStatusType {
    @ProtoEnum(0) PDST_BASIC,                  // 基本字段
    @ProtoEnum(1) PDST_EXTEND,                 // 扩展字段
    @ProtoEnum(2) PDST_CUSTOM_BASIC,           // 自定义基本字段 
    @ProtoEnum(3) PDST_CUSTOM_EXTEND           // 自定义扩展字段
}
