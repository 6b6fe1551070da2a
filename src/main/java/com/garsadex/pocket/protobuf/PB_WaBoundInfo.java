/*
 * Message with two string fields, unique_code and device_info, at tags 1 and 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaBoundInfo extends Message {

    @ProtoField(tag = 1, type = Datatype.STRING)
    public String unique_code;

    @ProtoField(tag = 2, type = Datatype.STRING)
    public String device_info;
}
