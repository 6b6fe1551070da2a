/*
 * Wire response carrying an INT32 result and a repeated list of PB_LkLook messages, the same
 * element type that the matching request sends.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_LkGetLookRsp extends Message {

    @ProtoField(tag = 1, type = INT32)
    public Integer result;

    @ProtoField(tag = 2, label = REPEATED)
    public List<PB_LkLook> looks;
}
