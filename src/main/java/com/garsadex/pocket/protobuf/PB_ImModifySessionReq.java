/*
 * Wire request pairing an INT32 op with a repeated list of PB_ImSession entries under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ImModifySessionReq extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer op;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_ImSession> sessions;

}
