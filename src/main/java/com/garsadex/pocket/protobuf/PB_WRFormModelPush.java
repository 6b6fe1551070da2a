/*
 * Wire message carrying a single nested PB_FormModel, encoded under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WRFormModelPush extends Message {

    @ProtoField(tag = 2)
    public PB_FormModel form_model;

}
