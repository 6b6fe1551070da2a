package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Result of a recovery; fails lists each order that could not be restored.
 */
public final class PB_OrderRecoveryRsp extends Message
{
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_OrderFail> fails;
}
