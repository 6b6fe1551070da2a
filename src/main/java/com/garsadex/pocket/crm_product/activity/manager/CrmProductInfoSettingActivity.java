/*
 * Lets a manager edit the list of custom product properties, using the property list, adapter and
 * title fields of BaseSetInfoActivity. refreshData loads the properties from the server on a
 * background task, converts each record to a CrmCustomProperty, sorts the list and shows it.
 * onRightClick turns the edited list back into CrmProduct2 records and saves them, closing the
 * screen only when the save succeeds. isModified compares propertyList with originalList position
 * by position, so an unchanged screen closes without any network call.
 */
package com.garsadex.pocket.crm_product.activity.manager;

import android.os.Bundle;
import android.view.View;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_order.activity.manager.BaseSetInfoActivity;
import com.garsadex.pocket.crm_order.activity.manager.entity.CrmCustomProperty;
import com.garsadex.pocket.crm_product.pojo.CrmProduct2;
import com.garsadex.pocket.crm_product.service.CrmProductSyncService;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class CrmProductInfoSettingActivity extends BaseSetInfoActivity {
    /**
     * Holds the converted records sent by onRightClick; it is refilled on every save attempt.
     */
    private List<CrmProduct2> productList = new ArrayList<CrmProduct2>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headerLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initTitles() {
        addTitle = getString(R.string.add_product_attr);
        editTitle = getString(R.string.edit_product_attr);
        // The name-length cap and the property-count cap both set to 30 here.
        maxNameLength = 30;
        maxPropertyNum = 30;
    }

    @Override
    public int getTitleResId() {
        return R.string.crm_product_info_setting;
    }

    @Override
    protected boolean isSingleLineInput() {
        return true;
    }

    @Override
    protected int getHintResId() {
        return R.string.crm_product_info_setting_hint;
    }

    @Override
    protected void refreshData() {
        // Clears any earlier error text before a new load starts.
        showError("");
        new BackgroundTask2() {

            @Override
            protected Object doInBackground(Object[] params) {
                // Runs off the UI thread, so the blocking getPropNet call does not freeze the
                // screen.
                return fetchProducts(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleProductsLoaded((Callback.CallbackInfo<CrmProduct2>) o);
            }

            protected Callback.CallbackInfo<CrmProduct2> fetchProducts(Object... params){
                return CrmProductSyncService.getPropNet();
            }

            protected void handleProductsLoaded(Callback.CallbackInfo<CrmProduct2> productInfo) {
                // The result can arrive after the user has left, when the views are no longer
                // usable, so it is dropped.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }

                // Called before the branches below, so it runs on both the failure path and the
                // success path.
                onRefresh();

                // An error and a null dataList both show the empty view; an empty but non-null
                // list still reaches showContent and just adds no rows.
                if (productInfo.error || productInfo.dataList == null) {
                    showEmpty();
                    return;
                }
                showContent();

                for(CrmProduct2 p : productInfo.dataList) {
                    propertyList.add(CrmCustomProperty.fromProductProperty(p));
                }

                //先排序
                sortProperties(propertyList);
                // The adapter is notified only after sorting, so rows first appear already in
                // sorted order.
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    protected boolean isModified() {
        // Before the adapter exists, nothing counts as modified.
        if (adapter != null) {
            // A size difference alone is a change; for example, 4 edited rows against 3 original
            // ones returns true at once.
            if (originalList.size() != propertyList.size()) return true;
            for (int i = 0; i < propertyList.size(); i++) {
                // Items are compared in position order, so moving a row counts as a change even if
                // the set of properties is the same.
                if (propertyList.get(i).type != originalList.get(i).type ||
                        propertyList.get(i).selectMode != originalList.get(i).selectMode ||
                        !propertyList.get(i).getName().equals(originalList.get(i).getName()) ||
                        !propertyList.get(i).getJsonValue().equals(originalList.get(i).getJsonValue())
                        ) return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void onRightClick(View v) {
        if (!isModified()) {
            finish();
            return;
        }
        showProgress(R.string.commiting);
        // Emptied first so a retry after a failed save does not resend the entries from the
        // earlier attempt.
        productList.clear();
        for(int i=0;i<propertyList.size();i++){
            CrmCustomProperty p = propertyList.get(i);
            // The index is rewritten with the row's current position, so the saved order matches
            // the displayed one; a row dragged to the top is saved with index 0.
            p.index = i;
            CrmProduct2 product = CrmCustomProperty.toProductProperty(p);
            // Properties that fail to convert are left out of the save.
            if(product != null) productList.add(product);
        }
        CrmProductSyncService.saveProps(productList,new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> tCallbackInfo) {
                // The save callback may come back after the screen has closed, so it is ignored
                // then.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                onRefresh();
                // Success closes the screen; on failure a resolved error message is shown and the
                // screen stays open so the user can try again.
                if (!tCallbackInfo.error) {
                    finish();
                    return;
                }
                showCenterToast(new ErrorMessages().resolveErrorString(CrmProductInfoSettingActivity.this, tCallbackInfo.errorCode));
            }
        });
    }
}
