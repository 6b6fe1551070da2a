/*
 * Request for the fixed category list, carrying only fixed_version under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 获取固定分类 请求 */
public final class PB_WorkMomentGetFixedCategoryReq extends Message {
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long fixed_version; // 客户端保存的version
}
