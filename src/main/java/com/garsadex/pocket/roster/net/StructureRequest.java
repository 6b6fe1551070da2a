/*
 * Plain request holder whose scope defaults to ALL. loadPublicMembers in GroupService2 sets only
 * updateTime and leaves both version lists null.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.pocket.common.vo.IdVersion;

import java.util.List;

/**
 * 拉取部门结构（下级部门与成员）的请求：本地各项的版本号让服务器只返回变化。
 * updateTime 存的是要拉取的部门 id（刷新时间按部门记录）。
 */
public class StructureRequest {

    public enum RequestScope {
        PART, ALL
    }

    public long updateTime;
    public RequestScope scope = RequestScope.ALL;
    public List<IdVersion> groupVersions;
    public List<IdVersion> contactVersions;
}
