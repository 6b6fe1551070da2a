/*
 * Carries a map-area search request: two embedded position messages mark the corners, and optional
 * int64 size and time fields plus two repeated int64 id lists narrow the result.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_SearchLegworkMapReq extends Message {
    @ProtoField(tag = 1) public PB_MapPostion top_left;
    @ProtoField(tag = 2) public PB_MapPostion bottom_right;
    /**
     * Tags jump from 2 to 4 in this class, so any added field needs a number not already used
     * here.
     */
    @ProtoField(tag = 4, type = INT64) public Long size;
    @ProtoField(label = REPEATED, tag = 5, type = INT64) public List<Long> pids;
    @ProtoField(tag = 6, type = INT64) public Long stime;
    @ProtoField(tag = 7, type = INT64) public Long etime;
    @ProtoField(label = REPEATED, tag = 8, type = INT64) public List<Long> gids;
}
