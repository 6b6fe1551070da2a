/*
 * Provides a generic store detail screen whose product-specific parts come from a
 * StoreItemController, chosen by StoreProductHelper from productKind and the product. The
 * controller supplies the service-info view, the title, the detail binding, the attachment list
 * and the ready state, and receives new intents and activity results. Each of these calls is
 * skipped when no controller exists. The other views here (detail card, footer placeholder,
 * separator line and horizontal attachment list) are looked up for subclasses to adjust.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garsadex.pocket.store.adapter.AttachmentGridAdapter;
import com.garsadex.pocket.store.activity.controller.base.StoreItemController;
import com.garsadex.pocket.store.constants.StoreProductHelper;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.widget.StoreDetailTextView;
import com.garsadex.procuratorate.R;

public class CommonStoreDetailActivity extends BaseStoreDetailActivity {

    public View spaceLine;
    private FrameLayout serviceInfoContainer;
    /**
     * Null when no controller was created; every use below checks for that.
     */
    private StoreItemController controller;

    @Override
    protected void onPostInit() {
        // createContentView and getLayoutResId see a controller only if this has already run.
        controller = StoreProductHelper.createController(productKind, product, this);
    }

    @Override
    public View createContentView() {
        View root = LayoutInflater.from(this).inflate(R.layout.store_common_detail_activity, null);
        storeDetailView = (StoreDetailTextView) root.findViewById(R.id.detail);
        storeDetailView.setVisibility(View.GONE);
        //服务期限有效期
        serviceInfoContainer = (FrameLayout) root.findViewById(R.id.service_info);
        // The controller's view fills the container's width and wraps its height; a null view
        // leaves the container empty.
        if (controller != null) {
            View serviceView = controller.createView();
            if (serviceView != null) {
                serviceInfoContainer.addView(serviceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        // The container starts hidden; applyImMode hides it again, and showServiceInfo hands it to
        // the controller.
        serviceInfoContainer.setVisibility(View.GONE);
        //底部提示条
        footerView = root.findViewById(R.id.bottom_placeholder);

        spaceLine = root.findViewById(R.id.space_line_recyle);

        //底部Recyclerview
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_main);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        return root;
    }

    @Override
    public int getLayoutResId() {
        // Falls back to the generic service-detail title when no controller exists.
        return controller != null ? controller.getTitleRes() : R.string.enterprise_service_detail;
    }

    @Override
    protected void applyImMode() {
        super.applyImMode();
        serviceInfoContainer.setVisibility(View.GONE);
    }

    @Override
    public void initSubviews() {
        adapter = new AttachmentGridAdapter(this);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void showProduct(Product productEntity, boolean status) {
        if (productEntity != null) {
            product = productEntity;
            //底部grid显示的图片
            if (controller != null) {
                // Without a controller the detail card stays hidden and no attachments are loaded,
                // but the list height is still set below.
                controller.bindDetail(storeDetailView, productEntity, status);
                adapter.setAttachments(controller.getAttachments(productEntity));
            }
            LinearLayout.LayoutParams reParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            if (adapter.isHorizontalLayout()) {
                reParams.height = getResources().getDimensionPixelSize(R.dimen.store_image_horizontal);
            } else {
                reParams.height = getResources().getDimensionPixelSize(R.dimen.store_image_vertical);
            }
            recyclerView.setLayoutParams(reParams);
        }
    }

    @Override
    public void showServiceInfo(ServerItemInfo items) {
        if (controller != null) {
            // The controller receives the container and the service info together with fromIm.
            controller.updateView(serviceInfoContainer, items, fromIm);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (controller != null) {
            controller.handleIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (controller != null) {
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isUiReady() {
        // Reports not ready whenever no controller was created.
        return controller != null ? controller.isAvailable() : false;
    }
}
