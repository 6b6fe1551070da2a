/*
 * Carries a keyword search over notifications, shaped like the legwork search request but with
 * prev_time in place of prev_lwtime at tag 5.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;

public final class PB_SearchNotificationsReq extends Message {
    @ProtoField(tag = 1, type = INT64) public Long did;
    @ProtoField(tag = 2, type = INT64) public Long uid;
    @ProtoField(tag = 3, type = STRING) public String keyword;
    /**
     * count is a boxed Integer, and auto-unboxing a null value throws NullPointerException.
     */
    @ProtoField(tag = 4, type = INT32) public Integer count;
    @ProtoField(tag = 5, type = INT64) public Long prev_time;
}
