/*
 * Request listing sales chance ids, as repeated int64 values, whose access rights the caller wants
 * checked.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScCheckPermissionReq extends Message {

    /**
     * 销售机会id
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> scids;

}
