/*
 * Plain stored row holding a customer's id, title, contact id, timestamp and further columns.
 */
package com.garsadex.pocket.customer.pojo;

public class CustomerBriefRecord {
	public long id;
	public String title;
	public long contactId;
	public long timestamp;
	public int type;
	public String extra;
	public String remark;
	public long rowId;
	public long sourceId;
}
