/*
 * Holds the reply that fetchApplies delivers: the version to keep for the next fetch and the
 * applies returned.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.pocket.roster.pojo.Apply;

import java.util.List;

/** 加入单位申请列表：服务器的版本号与申请。 */
public class ApplyListResponse {
    public long version;
    public List<Apply> applies;
}
