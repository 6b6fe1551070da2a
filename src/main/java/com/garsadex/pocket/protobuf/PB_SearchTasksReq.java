/*
 * Carries a task search request keyed by int64 did and pid, with a keyword, an int32 count, an
 * int64 from_task and an int32 search_status_flag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;

public final class PB_SearchTasksReq extends Message {
    @ProtoField(tag = 1, type = INT64) public Long did;
    @ProtoField(tag = 2, type = INT64) public Long pid;
    @ProtoField(tag = 3, type = STRING) public String keyword;
    @ProtoField(tag = 4, type = INT32) public Integer count;
    @ProtoField(tag = 5, type = INT64) public Long from_task;
    /**
     * search_status_flag has no enum attached, so any int32 value is accepted when encoding.
     */
    @ProtoField(tag = 6, type = INT32) public Integer search_status_flag;
}
