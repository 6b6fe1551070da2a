package com.garsadex.pocket.roster.net;

import java.util.List;

/** 按关键字在服务器上找人：从 maxId 之后取至多 limit 个，跳过 seenIds 中已有的人。 */
public class SearchContactRequest {
    public String keyword;
    public long maxId;
    public int limit;
    public List<Long> seenIds;
}
