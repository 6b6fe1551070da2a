/*
 * Reply with a result code, the custom categories in the repeated field named category, and a
 * version. PB_WorkMomentSetCategoryRsp returns the same kind of version.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 获取自定义分类 响应 */
public final class PB_WorkMomentGetCategoryRsp extends Message {
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, label = Label.REPEATED)
    public java.util.List<PB_WorkMomentCategory> category; // 返回工作圈用户自定义分类信息
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long version; // 最大的修改时间
}
