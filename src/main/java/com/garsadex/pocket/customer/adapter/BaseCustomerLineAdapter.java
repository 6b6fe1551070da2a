/*
 * Shared base for customer list adapters over CustomerLineVo rows. It holds the distance and
 * follow-time switches that subclasses read while binding rows, caches the placeholder text for
 * missing values on first use, and drives the section index from each row's sortName, with every
 * row counted as sortable.
 */
package com.garsadex.pocket.customer.adapter;

import android.content.Context;

import com.garsadex.pocket.common.adapters.SectionIndexAdapter;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.procuratorate.R;

import java.util.List;

public abstract class BaseCustomerLineAdapter extends SectionIndexAdapter<CustomerLineVo> {
    // 10: no distance shown, 11: distance shown
    protected int displayMode = 10;
    protected boolean distanceEnabled;
    protected boolean followTimeEnabled;
    private String nullText;

    public BaseCustomerLineAdapter(Context context, List<CustomerLineVo> items) {
        super(context, items);
    }

    /**
     * 设置是否显示距离的模式
     *
     * @param distanceEnabled 距离模式
     */
    public void setDistanceMode(boolean distanceEnabled) {
        // displayMode tracks distanceEnabled as 11 or 10 so subclasses can test either one, which
        // is why both are always set together here.
        this.displayMode = distanceEnabled ? 11 : 10;
        this.distanceEnabled = distanceEnabled;
    }

    public void setFollowTimeEnabled(boolean followTimeEnabled) {
        this.followTimeEnabled = followTimeEnabled;
    }

    protected String getNullText() {
        if (nullText == null) {
            nullText = AppResources.getString(R.string.null_str);
        }
        return nullText;
    }

    @Override
    public String getSortName(int position) {
        CustomerLineVo vo = items2.get(position);
        return vo.sortName;
    }

    @Override
    public boolean isSortable(int position) {
        return true;
    }
}
