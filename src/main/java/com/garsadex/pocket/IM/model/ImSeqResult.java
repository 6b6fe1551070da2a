/*
 * Holds one long, seq, for the id the server reports.
 */
package com.garsadex.pocket.IM.model;

public class ImSeqResult {
    /**
     * 服务器端消息id
     */
    public long seq;
}
