/*
 * Message for a single sales chance. scid is its only REQUIRED field; the rest are optional
 * scalars for content, creation, modification and deletion, plus two embedded types: a repeated
 * PB_SalesChanceFollower list and one PB_SalesChanceStep. Tags 10 to 19 are unused.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_SalesChance extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public Long scid;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long version;
    /**
     * Declared third but numbered 9. Only the tag identifies the field on the wire.
     */
    @ProtoField(tag = 9, type = Message.Datatype.INT64)
    public Long custmid;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String scname;
    /**
     * INT32 step number. step_info at tag 28 embeds a PB_SalesChanceStep whose own scstep field
     * has the same type.
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer scstep;
    @ProtoField(tag = 5, type = Message.Datatype.INT64)
    public Long scdeadline;
    /**
     * DOUBLE, so the price is binary floating point; a value such as 0.1 is not stored exactly.
     */
    @ProtoField(tag = 6, type = Message.Datatype.DOUBLE)
    public Double scprice;
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public String scnote;
    @ProtoField(tag = 8, label = Message.Label.REPEATED)
    public List<PB_SalesChanceFollower> followers;
    @ProtoField(tag = 20, type = Message.Datatype.INT64)
    public Long create_time;
    @ProtoField(tag = 21, type = Message.Datatype.INT64)
    public Long create_pid;
    @ProtoField(tag = 22, type = Message.Datatype.INT64)
    public Long modify_time;
    @ProtoField(tag = 23, type = Message.Datatype.INT64)
    public Long modify_pid;
    @ProtoField(tag = 24, type = Message.Datatype.INT32)
    public Integer status;
    @ProtoField(tag = 25, type = Message.Datatype.STRING)
    public String del_reason;
    @ProtoField(tag = 26, type = Message.Datatype.INT64)
    public Long del_time;
    @ProtoField(tag = 27, type = Message.Datatype.STRING)
    public String extra_data;

    /**
     * No Datatype is given, so Wire treats this as an embedded message of the declared
     * PB_SalesChanceStep type.
     */
    @ProtoField(tag = 28)
    public PB_SalesChanceStep step_info;
}
