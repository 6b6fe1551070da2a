/*
 * A stage change for one sales opportunity, made of its serverId and the new SalesStage, kept
 * Serializable so a failed request can be stored and sent again.
 */
package com.garsadex.pocket.salesopp.vo;

import com.garsadex.pocket.salesopp.pojo.SalesStage;

import java.io.Serializable;

/**
 * 商机阶段修改请求的内容: 失败时序列化存入失败请求表, 之后重试.
 */
public class SalesOppVo implements Serializable {
    /**
     * Stored requests deserialize only while this value matches the class.
     */
    private static final long serialVersionUID = -2290613520734716171L;

    /** 商机 serverId */
    public long serverId;

    /** 新的销售阶段 */
    public SalesStage stage;

    public SalesOppVo() {
    }

    public SalesOppVo(long serverId, SalesStage stage) {
        this.serverId = serverId;
        this.stage = stage;
    }
}
