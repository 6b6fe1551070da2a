/*
 * Base class of the send requests, holding the sequence field shared by user and group requests.
 */
package com.garsadex.pocket.IM.model;

public class ImPostMsgReq {
    /**
     * 会话次数，用于标识
     */
    public long sequence;
}
