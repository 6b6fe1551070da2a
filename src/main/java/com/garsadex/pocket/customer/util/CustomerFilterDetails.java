/*
 * Builds the customer list's sort labels anew on every getItems call and never touches
 * cachedItems, so a change to detailsEnabled shows up on the next call.
 */
package com.garsadex.pocket.customer.util;

import android.content.Context;

import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class CustomerFilterDetails extends CustomerDetailsProvider {

    public CustomerFilterDetails(Context context) {
        super(context);
    }

    @Override
    public List<Object> getItems() {
        ArrayList<Object> items = new ArrayList<Object>();
        items.add(context.getString(R.string.newly_update_details));
        items.add(context.getString(R.string.newly_create_details));
        items.add(context.getString(R.string.closest_to_me_details));
        // With details enabled the list has six entries, and indices 3, 4 and 5 hold the 7, 14 and
        // 30 day labels; otherwise it has three.
        if (detailsEnabled) {
            for (int days : followDays) {
                items.add(context.getString(R.string.x_days_not_followed, days));
            }
        }
        return items;
    }

}
