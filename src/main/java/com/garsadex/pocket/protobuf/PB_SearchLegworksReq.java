/*
 * Carries a keyword search over legwork records for one did and uid pair, with an int32 count and
 * an int64 prev_lwtime as further optional fields.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;

public final class PB_SearchLegworksReq extends Message {
    @ProtoField(tag = 1, type = INT64) public Long did;
    @ProtoField(tag = 2, type = INT64) public Long uid;
    @ProtoField(tag = 3, type = STRING) public String keyword;
    @ProtoField(tag = 4, type = INT32) public Integer count;
    /**
     * Leaving prev_lwtime null keeps it out of the encoded message, since Wire writes only
     * optional fields that are set.
     */
    @ProtoField(tag = 5, type = INT64) public Long prev_lwtime;
}
