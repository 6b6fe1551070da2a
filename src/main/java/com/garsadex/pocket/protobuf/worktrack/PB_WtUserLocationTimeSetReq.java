/*
 * Request whose only field is a repeated list of PB_WtUserTime entries under tag 1.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtUserLocationTimeSetReq extends Message {

    @ProtoField(tag = 1, label = Message.Label.REPEATED)
    public List<PB_WtUserTime> user_times;

}
