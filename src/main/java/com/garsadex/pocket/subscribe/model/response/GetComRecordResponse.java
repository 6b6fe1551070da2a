/*
 * Holds the result of a record fetch: a list of LegWork items and a list of ComRecord chat
 * entries.
 */
package com.garsadex.pocket.subscribe.model.response;

import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.garsadex.pocket.legwork.pojo.LegWork;

import java.util.List;

/**
 * 获取消息返回的结果
 * <p/>
 */
public class GetComRecordResponse
{

    public List<LegWork> legworks;

    public List<ComRecord> talks;//客服聊天

    @Override
    public String toString()
    {
        // Prints only the list sizes, counting a null list as 0, so toString never dereferences a
        // null list.
        return "GetComRecordResponse{" + "legworks.size=" + ((legworks != null) ? legworks.size() : 0) + ", talks.size=" + ((talks != null) ? talks.size() : 0) + '}';
    }
}
