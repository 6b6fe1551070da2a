/*
 * Wire request wrapping one REQUIRED PB_Legwork message under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 修改外勤消息
 * 
 */
public final class PB_ModLegworkReq extends Message {

    @ProtoField(tag = 1, label = REQUIRED)
    public PB_Legwork legwork;

}
