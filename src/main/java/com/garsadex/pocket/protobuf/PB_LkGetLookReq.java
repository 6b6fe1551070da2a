/*
 * Wire request whose only field is a repeated list of PB_LkLook messages under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_LkGetLookReq extends Message {

    @ProtoField(tag = 1, label = REPEATED)
    public List<PB_LkLook> looks;
}
