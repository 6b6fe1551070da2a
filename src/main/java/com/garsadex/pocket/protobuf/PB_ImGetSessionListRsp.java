package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * To obtain the session response
 * 
 */
public final class PB_ImGetSessionListRsp extends Message {

    /**
     * Result code of the request. Tag 3 is not used; the version below sits at tag 4 and must stay
     * there to match the wire format.
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer            result;

    /** Conversation set */
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_ImSession> sessions;

    /** To obtain the version */
    @ProtoField(tag = 4, type = Datatype.UINT32)
    public Integer            version;
}
