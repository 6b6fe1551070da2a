/*
 * Message with two optional strings, download_url and jump_info.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACThirdAppIosInfo extends Message {

    /**
     * Numbering starts at tag 2, and no field here uses tag 1.
     */
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String download_url;

    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String jump_info;
}
