/*
 * Serializable range of message ids covered by one sync pass, bounded by startId and endId.
 */
package com.garsadex.pocket.IM.model;

import java.io.Serializable;

public class ImCursor implements Serializable {
    
    /*
     * 无效字段
     */
    public Long offset;
    
    /**
     * 本次覆盖消息从这个id之后开始
     */
    public long startId;
    
    /**
     * 本次覆盖最大消息id
     */
    public long endId;
}
