/*
 * Plain mutable holder with public fields and no methods, pairing ticket bytes, ids and flags with
 * a roster contact and its pid type.
 */
package com.garsadex.pocket.login.activity;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;

public class ContactInfo
{
	public byte[] tickets;
	public int count;
	public String label;
	public long serverId;
	public long userId;
	public boolean enabled;
	public Contact contact;
	public PidType pidType;
}
