/*
 * Request wrapping a single PB_Legwork under tag 1, which is declared REQUIRED.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_AddLegworkReq extends Message {

    @ProtoField(tag = 1, label = Message.Label.REQUIRED)
    public PB_Legwork legwork;

}
