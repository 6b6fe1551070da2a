/*
 * Message with a REQUIRED string url under tag 1 and an INT32 type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACWebAppInfo extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public String url;
    /**
     * Tag 2 is left unused, so type sits at tag 3.
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer type;

}
