package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 文字消息内容
 */

public final class PB_ContentTxt extends Message
{

    //文字
    @ProtoField(tag = 1, type = STRING , label = REQUIRED)
    public String txt;

}
