/*
 * Protobuf enum whose wire numbers start at 1, with no constant defined for 0.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 查看结构定义
 */
public enum PB_LookModule {
    @ProtoEnum(1) LOOK_WORKREPORT,
    @ProtoEnum(2) LOOK_LEGWORK,
    @ProtoEnum(3) LOOK_TALK
}
