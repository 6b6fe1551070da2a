/*
 * Wire protobuf request wrapping one PB_CloudDisk message in cd.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CDGetFileNewHashReq extends Message {

    @ProtoField(tag = 1)
    public PB_CloudDisk cd;

}
