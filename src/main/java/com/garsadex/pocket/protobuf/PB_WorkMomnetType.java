/*
 * Wire enum whose @ProtoEnum numbers 0, 1 and 2 are the encoded values, not the constants'
 * ordinals.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/** 查询类别选项 */
public enum PB_WorkMomnetType {
    @ProtoEnum(0) WMT_ALL, // 所有的
    @ProtoEnum(1) WMT_NORMAL, // 普通
    @ProtoEnum(2) WMT_ACTIVITIES // 活动
}
