/*
 * Mutable sync state flags; enabled starts true and the other two start false.
 */
package com.garsadex.pocket.customer.pojo;

public class CustomerSyncFlags {

	public boolean enabled = true;
	public boolean hasChanges;
	public boolean pending;

}
