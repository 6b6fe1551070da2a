/*
 * Request pairing a PB_WtSyncCtrl flag set with one PB_WtTime; PB_WtSyncRsp is the matching reply.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WtSyncReq extends Message {

    @ProtoField(tag = 1)
    public PB_WtSyncCtrl ctrl;

    @ProtoField(tag = 2)
    public PB_WtTime time;

}
