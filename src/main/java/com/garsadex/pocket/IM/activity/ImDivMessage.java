/*
 * Marks a divider row in a chat list; it holds only the id of the string resource the row shows.
 */
package com.garsadex.pocket.IM.activity;

import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;

/**
 * 聊天列表中的文字分割线(如"以下为新消息")，文字取自字符串资源stringId
 */
public class ImDivMessage extends IMBaseChatMessage {

    public final int stringId;

    public ImDivMessage(int stringId) {
        this.stringId = stringId;
    }
}
