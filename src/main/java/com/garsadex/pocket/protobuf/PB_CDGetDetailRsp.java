/*
 * Wire protobuf response with a result code and one nested PB_CloudDisk message in cd.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CDGetDetailRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer     result;

    @ProtoField(tag = 2)
    public PB_CloudDisk cd;

}
