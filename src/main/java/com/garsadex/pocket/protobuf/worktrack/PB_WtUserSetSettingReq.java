/*
 * Request whose single INT32 field, upload_location, is sent under tag 1.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WtUserSetSettingReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer upload_location;

}
