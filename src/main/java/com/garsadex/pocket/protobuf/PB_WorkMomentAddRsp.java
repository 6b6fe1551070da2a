/*
 * Reply to an add: a result code plus the new post's wmid, publish_time and version. It also
 * returns its categories as PB_WorkMomentCategory entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 添加工作圈的响应 */
public final class PB_WorkMomentAddRsp extends Message {
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long wmid;
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long publish_time;
    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long version;
    @ProtoField(tag = 5, label = Label.REPEATED)
    public java.util.List<PB_WorkMomentCategory> categories;
}
