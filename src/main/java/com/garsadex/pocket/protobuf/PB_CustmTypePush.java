/*
 * Wire protobuf push message wrapping a single PB_CustmTypeDoc at tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmTypePush extends Message {

    @ProtoField(tag = 1)
    public PB_CustmTypeDoc types_doc;
}
