/*
 * Decides asynchronously whether the follow-up time feature is enabled and passes the answer to a
 * StoreStatusCallback. loadStatus fetches the store configuration for product 2 in the background.
 * A non-null result decides by its bought flag. When no result comes back, the answer falls back
 * to whether either of two configured modules is enabled.
 */
package com.garsadex.pocket.customer.util;

import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.utils.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

public class CustomerStoreStatusLoader {
    private StoreStatusCallback callback;
    private Boolean followupEnabled = false;

    private BackgroundTask<Void, Void, ProductStatus> loadTask;

    public CustomerStoreStatusLoader(StoreStatusCallback callback) {
        this.callback = callback;
    }

    public void loadStatus() {
        // Each call replaces loadTask, so cancelLoad can cancel only the most recent load.
        loadTask = new BackgroundTask<Void, Void, ProductStatus>() {

            @Override
            protected ProductStatus doInBackground(Void... params) {
                return CustomerService.getStoreConfig(2);
            }

            @Override
            protected void onPostExecute(ProductStatus result) {
                super.onPostExecute(result);
                if (result != null) {
                    // followupEnabled is stored only in this branch. The fallback answer goes to
                    // the callback without being kept.
                    followupEnabled = result.bought;
                    if (callback != null) {
                        callback.onStatusLoaded(followupEnabled);
                    }
                } else {
                    List<Integer> products = new ArrayList<Integer>();
                    products.add(2);
                    boolean follow = StoreService3.isModuleEnabled(
                            ConfigureModule.CUSTM_STORE_STATUS_FOLLOWUP_TIME);
                    // Either module being enabled is enough; the second check runs only when the
                    // first is false.
                    follow = follow
                            || StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_FOLLOWUP_TIME_COMP);
                    if (callback != null) {
                        callback.onStatusLoaded(follow);
                    }
                }
            }
        };
        loadTask.execute();
    }

    public void cancelLoad() {
        // Does nothing if loadStatus has never been called.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    public static interface StoreStatusCallback {
        public void onStatusLoaded(boolean enabled);
    }
}
