/*
 * One line of a salary record: an INT64 id plus a salary_key and salary_value pair. Both of these
 * are kept as strings.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SalaryItem extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long id;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String salary_key;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String salary_value;
}
