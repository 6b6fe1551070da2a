/*
 * Wire protobuf response listing customers with distances: each nested PB_CustmScoped entry pairs
 * one PB_Customer with a DOUBLE distance, and the outer message adds an INT32 result code.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmStoreNearByRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_CustmScoped> scope_custms;

    /**
     * Nested message whose tags 1 and 2 are numbered on their own, apart from the outer message's
     * tags.
     */
    public static final class PB_CustmScoped extends Message {

        @ProtoField(tag = 1)
        public PB_Customer custm;

        @ProtoField(tag = 2, type = Datatype.DOUBLE)
        public Double distance;
    }
}
