/*
 * Response with an INT32 result followed by the Android and iOS info messages at tags 2 and 3,
 * where PB_ACThirdAppInfo uses tags 1 and 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACThirdAppStartRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2)
    public PB_ACThirdAppAndroidInfo android;
    @ProtoField(tag = 3)
    public PB_ACThirdAppIosInfo ios;
}
