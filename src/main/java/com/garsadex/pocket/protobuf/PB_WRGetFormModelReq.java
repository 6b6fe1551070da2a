/*
 * Wire request sending a list of nested PB_FormModel messages together with a 32-bit flag under
 * tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRGetFormModelReq extends Message {

    @ProtoField(tag = 1, label = Message.Label.REPEATED)
    public List<PB_FormModel> form_model;

    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer flag;

}
