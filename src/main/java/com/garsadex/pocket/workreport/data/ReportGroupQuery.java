/*
 * Plain mutable holder for a query: user ids, an id, a time window, contacts and a group.
 */
package com.garsadex.pocket.workreport.data;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.List;

public class ReportGroupQuery {
    public List<Long> userIds;
    public long id;
    public long startTime;
    public long endTime;
    public List<Contact> contacts;
    public Group group;
}
