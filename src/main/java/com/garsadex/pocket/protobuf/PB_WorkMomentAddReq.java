/*
 * Request that wraps a single PB_WorkMoment under tag 1 to add a work moment.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 添加工作圈的请求 */
public final class PB_WorkMomentAddReq extends Message {
    @ProtoField(tag = 1)
    public PB_WorkMoment workmoment;
}
