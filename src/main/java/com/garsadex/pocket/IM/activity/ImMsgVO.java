/*
 * Record of a deleted conversation that is kept as JSON. Equality uses only imType and serverId,
 * so a lookup finds the record for a conversation whatever last message id it stored.
 */
package com.garsadex.pocket.IM.activity;

/**
 * 删除会话时保存在本地文件中的记录：会话类别、对方服务器id和删除时的最后消息id。
 * 用Gson读写。
 */
public class ImMsgVO {

    public ImListVO.ImType imType;

    public long serverId;

    public long lastMsgSid;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImMsgVO)) {
            return false;
        }
        ImMsgVO other = (ImMsgVO) o;
        return imType == other.imType && serverId == other.serverId;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals; lastMsgSid is left out so that records with equal
        // keys hash alike.
        return (imType == null ? 0 : imType.hashCode()) * 31 + (int) (serverId ^ (serverId >>> 32));
    }
}
