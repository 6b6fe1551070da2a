package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * One order-analysis category: its label id and name, with a money total per sub-statistic.
 */
public final class PB_CustmOaList extends Message {

    /**
     * category's id
     */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long lable_id;
    /**
     * label name
     */
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String name;
    /**
     * order's sub stat order
     */
    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_SubStat> substats;

    /**
     * Money is a 64-bit integer; the unit is not fixed by this message.
     */
    public static final class PB_SubStat extends Message {

        /**
         * order's sub stat order name
         */
        @ProtoField(tag = 1, type = Datatype.STRING)
        public String sub_name;
        /**
         * order stat money
         */
        @ProtoField(tag = 2, type = Datatype.INT64)
        public Long money;

    }
}
