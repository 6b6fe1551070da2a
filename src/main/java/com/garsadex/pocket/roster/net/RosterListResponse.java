/*
 * Public mutable fields hold one reply page; contacts may be null when unset.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.pocket.roster.pojo.Contact;

import java.util.List;

/** 分页取联系人的一页：联系人、下一页的游标与总数。 */
public class RosterListResponse {
    public List<Contact> contacts;
    public long nextCursor;
    public long totalCount;
}
