/*
 * Public-field holder linking one contact to a list of ids and a record id.
 */
package com.garsadex.pocket.workreport.data;

import com.garsadex.pocket.roster.pojo.Contact;

import java.util.ArrayList;

public class ReportMember {
    public Contact contact;
    public ArrayList<Long> ids = new ArrayList<Long>();
    public long recordId;
}
