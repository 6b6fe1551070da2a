/*
 * Wire response with a 32-bit result and a list of PB_Record entries. Each PB_Record holds a
 * 64-bit date, count and read_time plus a 32-bit read_status.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRGetManagementWorkReportsNumRsp extends Message {

    public static final class PB_Record extends Message {

        @ProtoField(tag = 1, type = Message.Datatype.INT64)
        public Long date;

        @ProtoField(tag = 2, type = Message.Datatype.INT64)
        public Long count;

        /**
         * read_status is the only 32-bit field in PB_Record.
         */
        @ProtoField(tag = 3, type = Message.Datatype.INT32)
        public Integer read_status;

        @ProtoField(tag = 4, type = Message.Datatype.INT64)
        public Long read_time;

    }

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_Record> records;

}
