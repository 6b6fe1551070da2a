/*
 * Wire protobuf request listing customers as nested PB_CustmIdver entries, each pairing an INT64
 * custmid with an INT32 version.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmUpdateListReq extends Message {

    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_CustmIdver> custms;

    public static final class PB_CustmIdver extends Message {

        /**
         * custmid carries the REQUIRED label while version stays optional.
         */
        @ProtoField(tag = 1, label = Label.REQUIRED, type = Datatype.INT64)
        public Long custmid;

        @ProtoField(tag = 2, type = Datatype.INT32)
        public Integer version;
    }
}
