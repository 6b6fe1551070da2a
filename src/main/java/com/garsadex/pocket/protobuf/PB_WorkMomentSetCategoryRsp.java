/*
 * Reply with a result code and a version of the same kind PB_WorkMomentGetCategoryRsp returns.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 设置自定义分类 响应 */
public final class PB_WorkMomentSetCategoryRsp extends Message {
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long version; // 最大的修改时间
}
