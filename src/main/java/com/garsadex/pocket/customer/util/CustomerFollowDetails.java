/*
 * Builds the follow-list filter labels once and reuses them: getItems fills cachedItems on first
 * use and returns that same list until setDetailsEnabled clears it.
 */
package com.garsadex.pocket.customer.util;

import android.content.Context;

import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class CustomerFollowDetails extends CustomerDetailsProvider {

    public CustomerFollowDetails(Context context) {
        super(context);
    }

    @Override
    public List<Object> getItems() {
        // Labels are read from resources only when the cache is built. Later calls return the same
        // list instance, so any change a caller makes to it persists.
        if (cachedItems == null) {
            cachedItems = new ArrayList<Object>();
            cachedItems.add(context.getString(R.string.newly_follow_details));
            cachedItems.add(context.getString(R.string.newly_update_details));
            cachedItems.add(context.getString(R.string.closest_to_me_details));
            if (detailsEnabled) {
                for (int days : followDays) {
                    cachedItems.add(context.getString(R.string.x_days_not_followed, days));
                }
            }
        }
        return cachedItems;
    }

}
