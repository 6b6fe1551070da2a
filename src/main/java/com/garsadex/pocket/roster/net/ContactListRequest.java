/*
 * Input to fetchContactList, which sends only the ids and ignores the versions.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.pocket.common.vo.IdVersion;

import java.util.List;

/** 按 id 取联系人的请求；版本为 0 时服务器返回完整资料。 */
public class ContactListRequest {
    public List<IdVersion> idVersions;
}
