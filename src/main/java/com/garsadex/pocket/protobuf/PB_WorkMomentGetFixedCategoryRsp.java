/*
 * Reply with a result code, the fixed categories in the list named fixed, and fixed_version.
 * PB_WorkMomentFixedCategoryPush carries the same two values.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 获取固定分类 响应 */
public final class PB_WorkMomentGetFixedCategoryRsp extends Message {
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, label = Label.REPEATED)
    public java.util.List<PB_WorkMomentCategory> fixed; // 返回工作圈时用的固定分类列表
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long fixed_version;
}
