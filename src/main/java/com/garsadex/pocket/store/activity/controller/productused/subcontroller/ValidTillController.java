/*
 * Binds the valid-till row of a service item. It formats the item's expiry with a date pattern
 * from resources in the app time zone, then makes the row inert, with no click handler, secondary
 * icon or divider.
 */
package com.garsadex.pocket.store.activity.controller.productused.subcontroller;

import android.view.View;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;

public class ValidTillController extends BaseItemController {
    private SimpleDateFormat dateFormat;
    private String datePattern;

    public ValidTillController(ProductInUseListActivity activity) {
        super(activity);
    }

    public void bind(ProductInUseListActivity.ViewHolder holder, ServerItemInfo info) {
        // The pattern and the formatter are built on the first bind and reused for every later
        // row.
        if (datePattern == null) {
            datePattern = activity.getString(R.string.store_valid_till_xxx);
        }
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(datePattern);
            dateFormat.setTimeZone(TimeUtils.getTimeZone());
        }
        holder.setSubtitle(dateFormat.format(info.validTill));
        // Setting null removes any click handler the holder was carrying.
        holder.setFirstClickListener((View.OnClickListener) null);
        holder.setFirstSecondaryIconVisible(false);
        holder.setDividerVisible(false);
    }
}
