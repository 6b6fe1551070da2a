/*
 * Wire protobuf response with an INT32 result, an embedded PB_DcStartImage and an INT32 status;
 * the tags 1 to 3, not field order, fix the wire layout.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_DcSyncStartImageRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2)
    public PB_DcStartImage start_image;
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer status;

    public PB_DcSyncStartImageRsp() {
    }
}
