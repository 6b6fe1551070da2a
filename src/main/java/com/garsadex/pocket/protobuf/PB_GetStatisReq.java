package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Statistics request
 * 
 */
public final class PB_GetStatisReq extends Message {

    /** Start Time */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long         stime;
    /** End Time */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long         etime;
    /** Group ID List */
    @ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long>   gids;
    /** User ID */
    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long         uid;
    /** Whether only the customer IDs are returned */
    @ProtoField(tag = 5, type = Datatype.BOOL)
    public Boolean      olny_cid;
    /** The last modification time of the timestamp */
    @ProtoField(tag = 6, type = Datatype.INT64)
    public Long         last_lwtime;
    /** Page size */
    @ProtoField(tag = 7, type = Datatype.INT32)
    public Integer      size;
}
