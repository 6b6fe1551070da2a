/*
 * Holds the serializable parameters of an opportunity update so that a failed one can be stored
 * and replayed.
 */
package com.garsadex.pocket.salesopp.callback;

import com.garsadex.pocket.salesopp.pojo.SalesOppFlags;

import java.io.Serializable;
import java.util.List;

/**
 * 商机更新请求: 失败时 Params 序列化存入失败请求表, 重试时按它重发.
 */
public class SalesOppUpdateRequest {

    public static class Params implements Serializable {
        /**
         * Kept fixed so Params rows stored earlier still deserialize after the class changes;
         * altering it makes them unreadable.
         */
        private static final long serialVersionUID = 3386271927613254480L;

        public long salesOppId;
        /** 要更新的字段 */
        public SalesOppFlags flags;
        /** 跟进人 */
        public List<Long> userIds;
    }
}
