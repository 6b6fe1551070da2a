/*
 * Wire protobuf push carrying one required PB_AthWebStatus value, encoded as that enum's
 * @ProtoEnum number.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_AthWebStatusPush extends Message {

    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.ENUM)
    public PB_AthWebStatus status;

}
