package com.garsadex.pocket.customer.activity.info.agent;

import com.garsadex.pocket.customer.pojo.CustomerSyncFlags;

/**
 * Holds a customer's sync flags and exposes refresh and load hooks.
 */
public abstract class CustomerAgentBase {
	CustomerSyncFlags customer;

	public CustomerAgentBase(CustomerSyncFlags cus) {
		this.customer = cus;
	}

	public boolean isCustomerActive() {
		// A null customer counts as not active; active: the user may claim it (the server's can_get).
		return customer != null && customer.hasChanges;
	}

	public abstract void onRefresh();

	public abstract void onLoad();
}
