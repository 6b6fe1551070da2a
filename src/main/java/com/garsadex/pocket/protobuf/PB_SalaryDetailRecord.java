/*
 * One record with INT64 id, did, pid, send_id and happy_day, a title string, and a repeated list
 * of PB_SalaryItem key/value entries. It shares the title, send_id and salary_items fields with
 * the list reply's nested PB_SalaryList, though their tags differ.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_SalaryDetailRecord extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long id;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long did;
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long pid;
    @ProtoField(tag = 4, label = Message.Label.REPEATED)
    public List<PB_SalaryItem> salary_items;
    @ProtoField(tag = 5, type = Message.Datatype.INT64)
    public Long happy_day;
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String title;
    @ProtoField(tag = 7, type = Message.Datatype.INT64)
    public Long send_id;
}
