/*
 * Reply with an INT32 result code and a repeated list of INT64 pids in err_pids.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtUserLocationTimeSetRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * This is a repeated scalar field, so each Long in the list is encoded as its own element.
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> err_pids;

}
