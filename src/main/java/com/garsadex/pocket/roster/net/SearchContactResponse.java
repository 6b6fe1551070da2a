/*
 * Mutable public fields, set by whoever parses the reply, with no checks or defaults.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.pocket.roster.pojo.Contact;

import java.util.List;

/** 找人的一页结果；nextId 为下一页的起点，没有更多时为 0。 */
public class SearchContactResponse {
    public List<Contact> contacts;
    public long nextId;
}
