/*
 * Request to fetch the custom categories, carrying only a version under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 获取自定义分类 请求 */
public final class PB_WorkMomentGetCategoryReq extends Message {
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long version; // 客户端保存的version
}
