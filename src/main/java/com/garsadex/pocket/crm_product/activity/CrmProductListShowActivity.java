/*
 * Shows a read-only list of the order products passed in the intent under extra_products, with
 * pull-to-refresh off. Whether a product has a description picks one of two row layouts. The auto
 * layout shows name, price, new sell count and discount, and the manual layout shows the
 * description text. Both are titled with the row's 1-based position.
 */
package com.garsadex.pocket.crm_product.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.garsadex.pocket.crm_order.pojo.CrmOrderProduct;
import com.garsadex.pocket.crm_order.wedgit.AutoShowProductLayout;
import com.garsadex.pocket.crm_order.wedgit.BaseProductLayout;
import com.garsadex.pocket.crm_order.wedgit.ManuallyShowProductLayout;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

public class CrmProductListShowActivity extends BaseListActivity<CrmOrderProduct> {

    /**
     * Null when the extra is missing; the list then stays empty after each load.
     */
    private List<CrmOrderProduct> products;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        products = intent.getParcelableArrayListExtra("extra_products");
        return intent;
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // The list is cleared on every load finish and refilled only when products is non-empty.
        resetList();
        if (CollectionUtils.isNotEmpty(products)) {
            setData(products);
        }
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }


    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        final int viewType = getItemViewType2(position);
        BaseProductLayout layout;
        // Removable and clickable are switched off only when a row is first built; recycled rows
        // keep those settings.
        if (convertView == null) {
            if (viewType == 0) {
                AutoShowProductLayout autoLayout = new AutoShowProductLayout(this);
                layout = autoLayout;
                autoLayout.setRemovable(false);
                autoLayout.setClickable(false);
            } else {
                ManuallyShowProductLayout manualLayout = new ManuallyShowProductLayout(this);
                layout = manualLayout;
                manualLayout.setRemovable(false);
                manualLayout.setClickable(false);
            }
        } else {
            // The cast relies on the adapter recycling rows within one view type, which
            // getViewTypeCount2 and getItemViewType2 set up.
            layout = (BaseProductLayout) convertView;
        }
        CrmOrderProduct product = getItem2(position);
        if (viewType == 0) {
            AutoShowProductLayout tmpLayout = (AutoShowProductLayout) layout;
            tmpLayout.showProduct(product.productName, product.price, product.newSellCount, product.discount);
        } else {
            ManuallyShowProductLayout tmpLayout = (ManuallyShowProductLayout) layout;
            tmpLayout.setProductContent(product.desc);
        }
        // Position 0 gets product_d formatted with 1, position 1 with 2, and so on.
        layout.setTitle(getString(R.string.product_d, position + 1));

        return layout;
    }

    @Override
    public int getViewTypeCount2() {
        return 2;
    }

    @Override
    public int getItemViewType2(int position) {
        CrmOrderProduct product = getItem2(position);
        // Products with a description and null items map to type 1, the manual layout; all others
        // map to type 0.
        if (product != null) {
            if (product.hasDesc()) {
                return 1;
            } else {
                return 0;
            }
        }
        return 1;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.product);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn};
    }
}
