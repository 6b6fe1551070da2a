/*
 * Decides, for one app id, whether a store product still needs buying, and routes the answer to
 * one of two callbacks. It reads the app configuration map from DomainService, maps the config's
 * function key to a store module through StoreModuleMapping, and asks StoreService3 for that
 * module's product status. Only an unbought status reaches accessCallback, which carries the
 * AppConfig as its data. A missing map or config, a blank function or appId, a null status, a
 * bought product or a load error all go to emptyCallback.
 */
package com.garsadex.pocket.store.constants;

import android.text.TextUtils;

import com.garsadex.pocket.app.pojo.AppConfig;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.store.service.StoreService3;

import java.util.List;
import java.util.Map;

/**
 * 模块检测权限的地方
 */
public class StoreAccessHelper {


    /**
     * 权限判断
     *
     * @param activity       用于更新UI
     * @param appId          当前的appId
     */
    public static void checkStoreAccess(final BaseFragmentActivity activity, long appId,
                                        final String title, Class clazz, final Callback emptyCallback,
                                        final Callback accessCallback) {
        // Neither callback is delivered when the activity is already finishing or destroyed.
        if (activity == null || activity.isFinishing() || activity.isActivityDestroyed()) {
            return;
        }
        DomainService domainService = new DomainService();
        Map<String, AppConfig> appConfig = domainService.getAppConfig();
        if (appConfig != null) {
            // The config map is keyed by the app id as a decimal string; for example, appId 42 is
            // looked up as "42".
            final AppConfig config = appConfig.get("" + appId);
            if (config == null || TextUtils.isEmpty(config.function) || TextUtils.isEmpty(config.appId)) {
                // Delivered synchronously on the calling thread, unlike the status-load results,
                // which are posted to the UI thread.
                emptyCallback.deliver(null);
                return;
            }
            StoreService3.loadProductStatus(StoreModuleMapping.getModule(config.function), new ResultCallback<ProductStatus>() {
                @Override
                public void onSuccess(final ProductStatus status, List<ProductStatus> list) {
                    // Checked again because the activity may have finished while the status was
                    // loading; in that case no callback fires.
                    if (activity.isFinishing() || activity.isActivityDestroyed()) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (status == null) {
                                emptyCallback.deliver(null);
                                return;
                            }
                            // 未购买时交给 accessCallback
                            if (!status.bought) {
                                Callback.CallbackInfo info = new Callback.CallbackInfo();
                                info.data = config;
                                accessCallback.deliver(info);
                            } else {
                                emptyCallback.deliver(null);
                            }

                        }
                    });
                }

                @Override
                public void onError(int errorCode) {
                    if (activity.isFinishing() || activity.isActivityDestroyed()) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyCallback.deliver(null);
                        }
                    });
                }
            });
        } else {
            emptyCallback.deliver(null);
        }
    }

}
