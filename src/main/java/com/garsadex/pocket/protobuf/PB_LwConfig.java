/*
 * Protobuf enum with wire numbers 0 to 2, where 0 is LW_NO_CONFIG.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 *公司设置外勤是否必须拍照
 */
public enum PB_LwConfig {
    @ProtoEnum(0) LW_NO_CONFIG,
    @ProtoEnum(1) LW_MUST_ADD_PHOTO,
    @ProtoEnum(2) LW_MUST_TAKE_PHOTO
}
