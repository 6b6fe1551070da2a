/*
 * Wire push message carrying only a repeated list of IP address strings.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * <pre>
 * ip列表推送
 *1.此接口只用于高级企业<br></br>
 *公有云普通版推送则为空，即字段有，但个数为0
 * </pre>
 */
public final class PB_AthIpsPush extends Message {

    /**
     * Test for an empty list as well as null before using it.
     */
    @ProtoField(tag = 1, label = Message.Label.REPEATED, type = Message.Datatype.STRING)
    public List<String> ips;
}
