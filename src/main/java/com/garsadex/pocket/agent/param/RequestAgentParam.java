package com.garsadex.pocket.agent.param;

import java.util.List;

/**
 * 合并请求 (UNIFIED_REQ) 的参数: 多条子请求一起发送.
 */
public class RequestAgentParam {
    /** 子请求 (同步服务填写的名字). */
    public List<AgentParamItem> items;
    /** 子请求 (另一部分调用者填写的名字); 发送时两者取其一. */
    public List<AgentParamItem> agentParams;
    public int type;
    public int priority;
    /** 服务端处理整批请求的超时 (秒), 为 null 时由服务端决定. */
    public Integer timeout;

    /** 一条子请求: 协议码, 请求号, 请求体. 各调用者所用的字段名不同, 发送时取已填写的那个. */
    public static class AgentParamItem {
        public int requestId;
        public int reqid;
        public int cmd;
        public int srvop;
        public int op;
        public int command;
        public byte[] data;
        public byte[] body;
    }
}
