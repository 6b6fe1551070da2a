/*
 * Carries a return-visit SMS request: an enum type, an int64 rvid, the message text and a repeated
 * list of phone numbers as strings.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_SendReturnVisitSmsReq extends Message {
    /**
     * type is encoded by the number in its constant's ProtoEnum annotation, not by the Java
     * ordinal.
     */
    @ProtoField(tag = 1, type = ENUM) public PB_ReturnVisitType type;
    @ProtoField(tag = 2, type = INT64) public Long rvid;
    @ProtoField(tag = 3, type = STRING) public String sms_content;
    @ProtoField(label = REPEATED, tag = 4, type = STRING) public List<String> phone_nums;
}
