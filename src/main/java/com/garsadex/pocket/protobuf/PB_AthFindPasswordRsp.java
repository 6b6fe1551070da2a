/*
 * Wire response for password recovery: a result code, the candidate domains and the IP addresses
 * usable for the reset.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_AthFindPasswordRsp extends Message {

    /**
     * <pre >
     *请求结果
     * </pre>
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * Each entry is a PB_AthFindPasswordDomainInfo; the did of the chosen one goes back in
     * PB_AthFindPasswordReq.
     */
    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_AthFindPasswordDomainInfo> domains;

    /**
     * <pre>
     *可用重置的ips
     * </pre>
     */
    @ProtoField(tag = 3, label = Message.Label.REPEATED, type = Message.Datatype.STRING)
    public List<String> ips;
}
