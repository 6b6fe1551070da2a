/*
 * Wraps a roster group with a contact list that starts empty, and per-contact counts through
 * ReportGroupItem; items starts null.
 */
package com.garsadex.pocket.workreport.vo;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.ArrayList;
import java.util.List;

// 需要增加的用户组包装
public class ReportGroupVo {
    public Group group;
    public List<Contact> contacts = new ArrayList<Contact>();
    public List<ReportGroupItem> items;


    public static class ReportGroupItem {
        public Contact contact;
        public long count;
    }

}
