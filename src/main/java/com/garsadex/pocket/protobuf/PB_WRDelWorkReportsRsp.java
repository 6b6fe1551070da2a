/*
 * Wire response pairing an overall 32-bit result with a list of PB_DelFail entries, each holding a
 * work_report_id and its own result.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRDelWorkReportsRsp extends Message {

    public static final class PB_DelFail extends Message {

        @ProtoField(tag = 1, type = Message.Datatype.INT64)
        public Long work_report_id;

        @ProtoField(tag = 2, type = Message.Datatype.INT32)
        public Integer result;
    }

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * No type is given, so Wire treats the elements as nested messages.
     */
    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_DelFail> fails;

}
