/*
 * Wire message whose only field is a repeated list of int64 ids under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 删除模板请求message.
 */
public final class PB_TPDelTemplatesReq extends Message {
    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> ids;
}
