/*
 * Response carrying an INT32 result, then a url string under tag 2 and a separate url_param string
 * under tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACWebAppStartRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String url;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String url_param;
}
