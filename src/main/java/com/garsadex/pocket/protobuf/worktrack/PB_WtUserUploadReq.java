/*
 * Upload request that wraps one nested PB_WtUplopadInfo message under tag 1.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WtUserUploadReq extends Message {

    @ProtoField(tag = 1)
    public PB_WtUplopadInfo info;

}
