/*
 * Serializable holder of a pending read report; the fixed serialVersionUID keeps stored records
 * readable while the fields stay compatible.
 */
package com.garsadex.pocket.IM.model;

import java.io.Serializable;

/**
 * 离线时未能上报的已读状态，序列化保存后由失败请求重发
 */
public class ReadStatusRecord implements Serializable {

    private static final long serialVersionUID = 3146540725118303217L;

    /**
     * 对方(联系人)的服务器id
     */
    public Long pid;

    /**
     * 已读到的消息id
     */
    public Long readMsgId;

    public Long readMid;
}
