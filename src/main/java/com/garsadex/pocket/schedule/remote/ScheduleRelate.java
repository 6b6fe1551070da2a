/*
 * Plain holder pairing a list of contacts with a list of groups.
 */
package com.garsadex.pocket.schedule.remote;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.List;

public class ScheduleRelate {
    public List<Contact> contacts;
    public List<Group> groups;
}
