/*
 * Message grouping a PB_ACThirdAppAndroidInfo under tag 1 and a PB_ACThirdAppIosInfo under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACThirdAppInfo extends Message {

    @ProtoField(tag = 1)
    public PB_ACThirdAppAndroidInfo android;
    @ProtoField(tag = 2)
    public PB_ACThirdAppIosInfo ios;
}
