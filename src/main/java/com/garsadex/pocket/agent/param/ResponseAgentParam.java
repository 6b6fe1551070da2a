package com.garsadex.pocket.agent.param;

import java.util.List;

/**
 * 合并请求的应答: 每条子请求一条, 以请求号对应.
 */
public class ResponseAgentParam {
    public List<ResponseAgentItem> items;

    public static class ResponseAgentItem {
        /** 请求号 (两个名字的值相同). */
        public int requestId;
        public int reqid;
        public byte[] data;
        /** 应答内容 (同 data). */
        public byte[] body;
    }
}
