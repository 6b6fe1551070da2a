/*
 * Shows a paged list of product lines from which the user picks one, either by tapping a row or
 * through the product search screen. Both paths build a ProductSelectedItemVo from the line's
 * product serverId and pdName, return it under "SINGLE_SELECT_PRODUCT" and finish. Pages of 15 are
 * requested through CrmProductLineCache using a reused ProductPageReq and keyed by the last row's
 * serverId. setupSearchBar is a protected hook run from onLoadFinished2, so subclasses can replace
 * the search header.
 */
package com.garsadex.pocket.crm_product.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.pocket.crm_product.req.ProductPageReq;
import com.garsadex.pocket.crm_product.service.CrmProductLineCache;
import com.garsadex.pocket.crm_product.vo.CrmProductLineVo;
import com.garsadex.pocket.crm_product.vo.ProductSelectedItemVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.exception.WrappedException;
import com.garsadex.procuratorate.R;

public class CrmProductSelectSingleListActivity extends BaseListTemplateNetActivity {
    /**
     * This request object is reused for every page. newPageResult sets count and startId before
     * each load, so no value carries over between requests.
     */
    ProductPageReq query = new ProductPageReq();

    @Override
    protected Object getItemKey(@NonNull Object value) {
        return toServerKey((CrmProductLineVo) value);
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onResume2() {
        super.onResume2();
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        setupSearchBar();
        // The finish entry declared in getTitleArgs is hidden; picking happens by tapping a row,
        // and onRightButtonClick has no body.
        titleBar.hideRightItem(0);

    }


    @Override
    public String getTitleText() {
        return getString(R.string.crm_product_select);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{
                TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,
                TextView.class, R.string.finish
        };
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected void onRightButtonClick() {

    }

    protected void setupSearchBar() {
        View search = inflateView(R.layout.view_searchbar, getHeaderView(), false);
        TextView et = (TextView) search.findViewById(R.id.search_input_edittext);
        if (et != null) {
            et.setText(getResources().getString(R.string.crm_product_search));
        }
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true, unlike the multi-select list; the chosen line arrives in
                // onActivityResult under request code 4101.
                CrmProductNavigator.openProductSearch(CrmProductSelectSingleListActivity.this, 4101, true);
            }
        });
        addHeaderView(search);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 4101: {
                if (data != null) {
                    CrmProductLineVo f = data.getParcelableExtra("SINGLE_SELECT_PRODUCT");
                    Intent returnData = new Intent();

                    // The result is set only when the returned line has a product. The activity
                    // closes either way, so a line without a product leaves the caller with no
                    // result set here.
                    if (f != null && f.product != null) {
                        ProductSelectedItemVo selectedItem = new ProductSelectedItemVo(f.product.serverId, f.product.pdName);
                        returnData.putExtra("SINGLE_SELECT_PRODUCT", selectedItem);
                        setResult(RESULT_OK, returnData);
                    }
                    finish();

                }
            }
            break;
            default:

        }
    }


    /*************************************** 数据 *********************************************************************/

    @Override
    public long getItemId2(int position) {
        // Row ids are the product serverId, or -1 for a line without a product, matching
        // toServerKey.
        CrmProductLineVo line = (CrmProductLineVo) getItem2(position);
        return line.product != null ? line.product.serverId : -1;
    }


    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        SingleItemHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.crm_product_list_item_select_single, null);
            holder = new SingleItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SingleItemHolder) convertView.getTag();
        }

        // Rows show only the name and the price. The price is divided by 100, so 990 becomes 9.9
        // before formatTwoDecimals. It is followed by the unit_yuan string, or by "/" and the unit
        // name when the line has a unit.
        final CrmProductLineVo item = (CrmProductLineVo) getItem2(position);
        if (item != null && item.product != null) {
            holder.nameView.setText(item.product.pdName);
            String amountStr = "";
            if (item.unit == null) {
                try {
                    amountStr = getString(R.string.crm_product_prize) + ": "  + NumberUtils.formatTwoDecimals(NumberUtils.divide2(item.product.price, 100.0)) + getString(R.string.unit_yuan);
                    holder.descView.setText(amountStr);
                } catch (WrappedException e) {

                }
            } else {
                try {
                    amountStr = getString(R.string.crm_product_prize) + ": " + NumberUtils.formatTwoDecimals(NumberUtils.divide2(item.product.price, 100.0)) +  "/" + item.unit.name;
                    holder.descView.setText(amountStr);
                } catch (WrappedException e) {

                }
            }
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView av, View view, int pos, long id) {
        // The list header count is subtracted from the position to get the data index, and the result
        // is checked against the list bounds.
        int real = pos - this.getListHeaderCount();
        // A valid row with a product is returned in the same shape as a search pick. A valid row
        // without one still finishes the activity, with no result set here.
        if (real >= 0 && CollectionUtils.isValidIndex(super.getDataList(), real)) {
            Intent data1 = new Intent();
            CrmProductLineVo d = (CrmProductLineVo) this.getItem2(real);
            if (d != null && d.product != null) {
                ProductSelectedItemVo selectedItem = new ProductSelectedItemVo(d.product.serverId, d.product.pdName);
                data1.putExtra("SINGLE_SELECT_PRODUCT", selectedItem);
                setResult(RESULT_OK, data1);
            }
            finish();
        }
    }


    @Override
    protected boolean isLocalEnabled() {
        return true;
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }


    protected Object toServerKey(@NonNull CrmProductLineVo value) {
        // Returns the serverId as a Long, or Integer -1 for a line without a product; both satisfy
        // the Number cast in newPageResult.
        return value.product != null ? (Object) Long.valueOf(value.product.serverId) : Integer.valueOf(-1);
    }

    @Override
    protected BaseListTemplateNetActivity<CrmProductLineVo>.TaskResult newPageResult(Object lastKey) {
        // The first page asks from -1 and later pages from the last key; for example, a page
        // ending at serverId 57 makes the next request start at 57. Each request asks for 15 lines
        // and passes true as the last argument, where the multi-select list passes false.
        query.count = 15;
        if (lastKey != null) {
            query.startId = ((Number) lastKey).longValue();
        } else {
            query.startId = -1L;
        }
        OnReturnResultWithCode rr = CrmProductLineCache.loadProductLines(query.count, query.startId, true);
        return new TaskResult(rr.error, rr.errorCode, rr.dataList, null);
    }


    @Override
    protected String getEmptyListText() {
        return getString(R.string.crm_product_list_look_nono);
    }


    /**
     * Caches a row's child views by id so recycled rows skip the lookups.
     */
    public static class SingleItemHolder {
        public View itemView;
        public CheckBox checkBox;
        public TextView nameView;
        public TextView descView;
        public View divider;

        public SingleItemHolder(View itemView) {
            this.itemView = itemView;
            checkBox = (CheckBox) itemView.findViewById(R.id.check_choose);
            nameView = (TextView) itemView.findViewById(R.id.tv_product_name);
            descView = (TextView) itemView.findViewById(R.id.tv_product_desc);
            divider = itemView.findViewById(R.id.iv_divider);
        }
    }
}
