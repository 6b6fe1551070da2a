/*
 * List reply holding an INT32 result, an INT32 privilege and a repeated salary_list. Each nested
 * PB_SalaryList entry has its own id, title, read_status, send_id and send_pid, plus repeated
 * PB_SalaryItem key/value pairs.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_SalaryDetailGetListRsp extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_SalaryList> salary_list;
    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer privilege;

    /**
     * Nested message type. Code outside this class names it as
     * PB_SalaryDetailGetListRsp.PB_SalaryList.
     */
    public static final class PB_SalaryList extends Message {
        @ProtoField(tag = 1, type = Message.Datatype.INT64)
        public Long id;
        @ProtoField(tag = 2, type = Message.Datatype.STRING)
        public String title;
        /**
         * Declared before the tag 3 field but numbered 4. The tag fixes its wire identity, so
         * reordering these lines changes nothing.
         */
        @ProtoField(tag = 4, label = Message.Label.REPEATED)
        public List<PB_SalaryItem> salary_items;
        @ProtoField(tag = 3, type = Message.Datatype.INT32)
        public Integer read_status;
        @ProtoField(tag = 5, type = Message.Datatype.INT64)
        public Long send_id;
        @ProtoField(tag = 6, type = Message.Datatype.INT64)
        public Long send_pid;
    }
}
