/*
 * Shows the store's product list and adds a header with the products whose ids were passed in the
 * intent. After each refreshProducts call, the matching products are picked from the loaded list
 * in the order of the given ids. A ServiceRecommend2View header is added only when at least one id
 * matches, and tapping a recommended service opens that product's detail screen.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.store.adapter.ProductListRenderer;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.widget.ServiceRecommend2View;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.CollectionUtils2;
import com.garsadex.pocket.utils.filter.ProductIdFilter;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 特定产品推荐
 */
public class RecommendServiceActivity extends BaseStoreListActivity implements ServiceRecommend2View.OnServiceClickListener {
    private ProductListRenderer productRenderer;
    private List<String> productIds;

    /**
     * The ids are copied into a new list. When the extra is missing, productIds stays null and no
     * header is shown.
     */
    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        List<String> list = intent.getStringArrayListExtra("extra_product_id");
        if (list != null) {
            productIds = new ArrayList<String>(list);
        }
        return intent;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();
        productRenderer = new ProductListRenderer(this, this);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
    }

    @Override
    protected void refreshProducts(List<Product> productList, LinkedHashMap<String, String> orderSummary) {
        super.refreshProducts(productList, orderSummary);
        showRecommendHeader(selectRecommended(productList, productIds));
    }

    /**
     * Returns null if either list is null. One filter object is reused, with its id changed on
     * each pass, and ids with no match are skipped. For example, ids [b, z, a] against products
     * [a, b] give [b, a].
     */
    private List<Product> selectRecommended(List<Product> products, List<String> targets) {
        List<Product> productList = null;
        if (products != null && targets != null) {
            productList = new ArrayList<Product>();
            ProductIdFilter filter = new ProductIdFilter();
            for (String id : targets) {
                filter.setProductId(id);
                Product product = CollectionUtils2.find(products, filter);
                if (product != null) {
                    productList.add(product);
                }
            }
        }
        return productList;
    }

    private void showRecommendHeader(List<Product> products) {
        if (CollectionUtils.isNotEmpty(products)) {
            View headerView = inflateView(R.layout.header_recommend_service, getHeaderView(), false);
            ServiceRecommend2View serviceRecommendView = (ServiceRecommend2View) headerView.findViewById(R.id.crv_services);
            serviceRecommendView.setOnServiceClickListener(this);
            serviceRecommendView.setActivity(this);
            // The header just inflated is added to the list before items are populated.
            getHeaderView().addView(headerView);
            serviceRecommendView.populateItems(products);
        }
    }

    @Override
    public void onServiceClick(Product product) {
        AppRouter.StoreIntents.startProductDetail(this, product, null);
    }
}
