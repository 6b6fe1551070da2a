/*
 * Wire protobuf response combining an INT32 result with nested PB_PwRecord, PB_PwShift,
 * PB_PwUserSet and PB_PwSyncFeture messages, a repeated PB_PwClock list, three BOOL flags and two
 * INT64 values.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwSyncRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2)
    public PB_PwRecord now_r_bs;

    @ProtoField(tag = 3)
    public PB_PwShift now_sf;

    @ProtoField(tag = 4)
    public PB_PwUserSet user_set;

    @ProtoField(tag = 5, label = Label.REPEATED)
    public List<PB_PwClock> now_clocks;

    @ProtoField(tag = 6, type = Datatype.BOOL)
    public Boolean using;

    @ProtoField(tag = 7, type = Datatype.INT64)
    public Long date;

    @ProtoField(tag = 8, type = Datatype.BOOL)
    public Boolean blank;

    @ProtoField(tag = 9)
    public PB_PwSyncFeture feture;

    @ProtoField(tag = 10, type = Datatype.BOOL)
    public Boolean none;

    /**
     * Unlike the BOOL server_time of PB_PwSyncCtrl, this one is an INT64 and sits at tag 15, since
     * tags 11 to 14 are not declared.
     */
    @ProtoField(tag = 15, type = Datatype.INT64)
    public Long server_time;

}
