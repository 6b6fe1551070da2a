/*
 * Abstract source of filter option labels built from a Context. Subclasses read detailsEnabled and
 * followDays when they build their list, and setDetailsEnabled also clears cachedItems so that a
 * subclass that caches rebuilds its list on the next getItems call.
 */
package com.garsadex.pocket.customer.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomerDetailsProvider {
    protected Context context;

    protected boolean detailsEnabled;
    /**
     * Day thresholds for the optional not-followed entries. Each value becomes one extra item, so
     * enabling details adds three items.
     */
    protected final int[] followDays = {7, 14, 30};
    protected ArrayList<Object> cachedItems;

    public CustomerDetailsProvider(Context context) {
        this.context = context;
    }

    public void setDetailsEnabled(boolean value) {
        detailsEnabled = value;
        cachedItems = null;
    }

    public abstract List<Object> getItems();
}
