/*
 * Request wrapping one nested PB_FormModel message as form_model under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WRSetFormModelReq extends Message {

    @ProtoField(tag = 1)
    public PB_FormModel form_model;
}
