/*
 * Marks a time divider row in a chat list. Any code that reads or sorts messages by getCreatedTime
 * sees blockTime as the row's time.
 */
package com.garsadex.pocket.IM.activity;

import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;

/**
 * 聊天列表中的时间分隔行：相邻两条消息间隔较长时插入，显示blockTime
 */
public class ImTimeBlockMessage extends IMBaseChatMessage {

    /**
     * 分隔行显示的时间(毫秒)
     */
    public long blockTime;

    /**
     * Returns the divider's time, so the row sorts at the time it shows.
     */
    @Override
    public long getCreatedTime() {
        return blockTime;
    }
}
