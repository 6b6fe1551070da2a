/*
 * Static store helpers built on BaseService. Network calls go through StoreApi (store proxy,
 * product configs, bought state) or ProtoRequest2 (coupons). Where a sync flag exists, true hands
 * the work to runAsync and false runs it on the calling thread. Product configs are saved as JSON
 * through PersonalConfigureService under the module mapped from the product name, then read back
 * by loadComProductConfig and fetchComStoreStatus. The contact helpers refresh contacts by server
 * id, then read the local copies.
 */
package com.garsadex.pocket.store.service;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_DcGetProductConfigRsp;
import com.garsadex.pocket.protobuf.PB_DcProductConfig;
import com.garsadex.pocket.protobuf.PB_StoreProxyRsp;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.store.api.StoreApi;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.constants.StoreModuleMapping;
import com.garsadex.pocket.store.entity.PersonInfo;
import com.garsadex.pocket.store.entity.ProductConfig;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.BackgroundTask;

import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_GetCouponsReq;
import com.garsadex.pocket.protobuf.PB_GetCouponsRsp;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 商店模块基础服务
 */
public class StoreService extends BaseService {

    /**
     * 构建商店代理请求的json数据<br>
     * 包含方法名、客户端类型与客户端版本
     *
     * @param method 将被调用的后台API
     * @return 请求JSON数据对象
     */
    protected static JsonObject buildRequestJson(String method) {
        // Every proxy request carries the method name, client type 0 and the app's version name,
        // and each call is logged with its method.
        JsonObject json = new JsonObject();
        json.addProperty("method", method);
        json.addProperty("cliType", 0);
        json.addProperty("cliVer", ActivityUtils.getVersionName(MoaApplication.getInstance2()));
        AppLogger.info("StoreService", "商店接口请求---->" + method);
        return json;
    }

    /**
     * Always runs on a submitted BackgroundTask. Errors are forwarded as received, while a success
     * is rewrapped so the caller's callback gets a fresh CallbackInfo holding only the
     * PB_StoreProxyRsp.
     */
    protected static void requestProxyInBackground(final String functionName, final Callback callback) {
        BackgroundTask task = new BackgroundTask() {
            @Override
            public void run() {
                StoreApi.requestStoreProxy(functionName, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> response) {
                        if (response.error) {
                            callback.deliver(response);
                        } else {
                            PB_StoreProxyRsp pbRsp = (PB_StoreProxyRsp) response.data;
                            // Only data is copied; other fields of the original response keep
                            // their defaults in the new info.
                            CallbackInfo<PB_StoreProxyRsp> info = new CallbackInfo<PB_StoreProxyRsp>();
                            info.data = pbRsp;
                            callback.deliver(info);
                        }
                    }
                });
            }
        };
        task.submit();
    }

    /**
     * Same delivery as requestProxyInBackground, but the thread is chosen by sync: true passes the
     * runnable to runAsync, false runs it inline on the caller's thread.
     */
    protected static void requestProxy(final String functionName, final Callback callback, boolean sync) {
        Runnable runnbale = new Runnable() {
            @Override
            public void run() {
                StoreApi.requestStoreProxy(functionName, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> response) {
                        if (response.error) {
                            callback.deliver(response);
                        } else {
                            PB_StoreProxyRsp pbRsp = (PB_StoreProxyRsp) response.data;
                            CallbackInfo<PB_StoreProxyRsp> info = new CallbackInfo<PB_StoreProxyRsp>();
                            info.data = pbRsp;
                            callback.deliver(info);
                        }
                    }
                });
            }
        };

        if (sync) {
            runAsync(runnbale, callback);
        } else {
            runnbale.run();
        }
    }

    /**
     * Null input does nothing; an empty list still calls ContactService with an empty id set.
     * Duplicate person ids collapse in the set, so each id is refreshed and queried once.
     */
    protected static void fillContacts(List<PersonInfo> personInfos) {
        if (personInfos != null) {
            //加载人员信息
            Set<Long> serverIds = new HashSet<Long>();
            for (PersonInfo personInfo : personInfos) {
                serverIds.add(personInfo.personId);
            }

            // The query uses a copy made before refreshContacts runs, so it sees the original ids
            // whatever refreshContacts does with its own set.
            Set<Long> serverCheckIds = new HashSet<Long>();
            serverCheckIds.addAll(serverIds);
            ContactService.refreshContacts(serverIds);
            List<Contact> contacts = ContactService.queryContacts(serverCheckIds);

            if (contacts != null && contacts.size() > 0) {
                // Each person is compared with every contact; a person with no match keeps its
                // existing contact, and if several contacts share the id, the last one wins.
                for (PersonInfo personInfo : personInfos) {
                    for (Contact contact : contacts) {
                        if (personInfo.personId == contact.serverId) {
                            personInfo.contact = contact;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the calling thread and blocks on the refresh; it returns the first local contact for
     * the id, or null when none is found.
     */
    protected static Contact loadContact(long contactId) {
        Set<Long> serverIds = new HashSet<Long>();
        serverIds.add(contactId);

        Set<Long> serverCheckIds = new HashSet<Long>();
        serverCheckIds.addAll(serverIds);
        ContactService.refreshContacts(serverIds);
        List<Contact> contacts = ContactService.queryContacts(serverCheckIds);
        if (contacts != null && contacts.size() > 0) {
            Contact contact = contacts.get(0);
            return contact;
        }
        return null;
    }

    /**
     * Runs on a BackgroundTask2 and delivers through the caller's LoadCallback. A non-empty list
     * is mapped to ProductConfig objects, an empty or null list gives onSuccess(null), and an
     * error gives onError with an empty message. With a null callback, nothing is delivered.
     */
    public static void loadProductConfigs(final String functionName,final LoadCallback<List<ProductConfig>> callback) {
        new BackgroundTask2<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Callback callback2 = new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> response) {
                        if (callback != null) {
                            if (!response.error) {
                                if (response.dataList != null && response.dataList.size() > 0) {
                                    List<PB_DcGetProductConfigRsp.PB_ProductConfig> configs = (List<PB_DcGetProductConfigRsp.PB_ProductConfig>) response.dataList;

                                    List<ProductConfig> productConfigs = new ArrayList<ProductConfig>();
                                    for (PB_DcGetProductConfigRsp.PB_ProductConfig pbConfig : configs) {
                                        ProductConfig config = new ProductConfig();
                                        config.functionName = pbConfig.product_name;
                                        if (pbConfig.config != null) {
                                            config.info = pbConfig.config.info;
                                        } else {
                                            // A config entry missing its body is still returned,
                                            // with info set to 1.
                                            config.info = 1L;
                                        }
                                        productConfigs.add(config);
                                    }
                                    callback.onSuccess(productConfigs);
                                } else {
                                    callback.onSuccess(null);
                                }
                            } else {
                                callback.onError(response.errorCode, "");
                            }
                        }
                    }
                };
                StoreApi.getProductConfigs(functionName, callback2);
                return null;
            }
        }.execute();
    }


    /**
     * Reads synchronously from local storage and returns null when nothing is stored for the
     * module or the stored JSON does not parse.
     */
    public static ProductConfig loadComProductConfig(ConfigureModule configureModule) {
        ProductConfig config = null;
        PersonalConfigure personalConfigure = PersonalConfigureService.queryConfigure(configureModule, null);
        if (personalConfigure != null) {
            config = GsonUtils.parseJson(personalConfigure.configureJson, ProductConfig.class);
        } else {
            AppLogger.info("BaseStoreService", "getComProductConfig personalConfigure == null");
        }
        return config;
    }

    /**
     * Runs through runAsync. A missing or unparsable stored config reports success with no data,
     * and any exception, including parse errors, is reported through the SQL-exception error
     * callback.
     */
    public static void fetchComStoreStatus(final ConfigureModule module, final ResultCallback<ProductConfig> callback) {
        logStart("BaseStoreService", "getComStoreStatus", "module=" + module.toString());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ProductConfig config = null;
                try {
                    PersonalConfigure personalConfigure = PersonalConfigureService.queryConfigure(module, null);
                    if (personalConfigure != null) {
                        config = GsonUtils.parseJson(personalConfigure.configureJson, ProductConfig.class);
                    }

                    if (config == null) {
                        logEnd("BaseStoreService", "getComStoreStatus", (Object) null);
                        CallbackUtils.successCallback(callback);
                    } else {
                        logEnd("BaseStoreService", "getComStoreStatus", config);
                        CallbackUtils.successCallback(callback, config);
                    }
                } catch (Exception e) {
                    logError("BaseStoreService", "getComStoreStatus", "getComProductConfig", e);
                    CallbackUtils.sqlExceptionErrorCallback(callback);
                }

            }
        };
        runAsync(runnable, callback);
    }

    public static void saveProductConfigSync(String productName, PB_DcProductConfig pbProductConfig, boolean isTryOut) {
        // Nothing is saved when either argument is null or the product name has no configure
        // module; the mapping miss is only logged.
        if (pbProductConfig != null && productName != null) {
            ProductConfig config = new ProductConfig();
            config.functionName = productName;
            config.info = pbProductConfig.info;
            ConfigureModule configureModule = StoreModuleMapping.getParaModule(productName);
            if (configureModule != null) {
                //保存到数据库
                Gson gson = new Gson();
                String json = gson.toJson(config);
                try {
                    AppLogger.info("BaseStoreService", "dealWithProductConfigSynStatus, ProductConfig=" + pbProductConfig.toString() + ", module = " + configureModule);
                    PersonalConfigureService.saveConfigureJson(configureModule, json);

                    // Applied only for try-out configs, and only after the save succeeded; a
                    // SQLException skips both and is logged.
                    if (isTryOut) {
                        applyProductConfig(config);
                    }
                } catch (SQLException e) {
                    AppLogger.error("[dealWithProductConfigSynStatus]saveConfigure fail!" + "ProductConfig=" + pbProductConfig.toString() + ", module = " + configureModule, e);
                }
            } else {
                AppLogger.info("[dealWithProductConfigSynStatus]getConfigureModule fail!" + "ProductConfig=" + pbProductConfig.toString());
            }
        }
    }


    private static void applyProductConfig(ProductConfig config) {
        if("nearbyCustomer".equals(config.functionName)) {
            //客户体验
        } else if("nearbyCustomerComp".equals(config.functionName)) {
            //客户完整版
        }
    }

    /**
     * 查询商品购买状态
     */
    public static void queryProductBought(final String productName, final long contactId, final LoadCallback<Boolean> callback) {
        new BackgroundTask2<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Callback callback2 = new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> response) {
                        if (callback != null) {
                            if (!response.error && response.errorCode == 0) {
                                callback.onSuccess(true);
                            } else {
                                callback.onError(response.errorCode, "");
                            }
                        }
                    }
                };
                StoreApi.requestProductBought(productName, contactId, callback2);
                return null;
            }
        }.execute();
    }
    /**
     * 同步一个优惠券任务：按本地记下的状态重新发送领取或完成请求（失败请求重试时使用）
     *
     * @param sync 为 true 时在后台线程发送
     */
    public static void syncCoupon(int couponId, Callback callback, boolean sync) {
        // A stored state at or above STATE_ACQUIRED resends the acquire request; any lower state
        // resends the mission-finished request, in both cases for this one coupon.
        int state = CouponMissionService.getState(couponId);
        int operCode = state >= CouponMissionService.STATE_ACQUIRED ? ProtocolCodes.ACQUIRE_COUPON
                : ProtocolCodes.SET_COUPON_MISSION_FINISHED;
        requestCoupons(operCode, Collections.singletonList(couponId), callback, sync);
    }

    /**
     * 发送优惠券请求（领取、完成任务、查询），请求体为优惠券 id 列表，应答为各券状态，
     * 成功时 data 为 PB_GetCouponsRsp
     */
    protected static void requestCoupons(final int operCode, final List<Integer> couponIds, final Callback callback, boolean sync) {
        // The id list is copied into the request when it is built, so the caller's list is not put
        // into the message itself.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                new ProtoRequest2() {
                    @Override
                    public Message buildRequest() {
                        PB_GetCouponsReq req = new PB_GetCouponsReq();
                        req.cid_list = new ArrayList<Integer>(couponIds);
                        return req;
                    }

                    @Override
                    public void parseResponse(ByteArrayInputStream is, Callback callback) throws IOException {
                        PB_GetCouponsRsp rsp = new Wire().parseFrom(is, PB_GetCouponsRsp.class);
                        // Only a negative result counts as an error; a null or non-negative result
                        // is delivered as success with the whole response as data.
                        if (rsp.result != null && rsp.result < 0) {
                            CallbackUtils.errorCallback(callback, rsp.result);
                            return;
                        }
                        Callback.CallbackInfo<PB_GetCouponsRsp> info = new Callback.CallbackInfo<PB_GetCouponsRsp>();
                        info.data = rsp;
                        callback.deliver(info);
                    }
                }.send((short) (operCode >>> 24), operCode, callback);
            }
        };
        // As in requestProxy, true runs the request through runAsync and false sends it on the
        // calling thread.
        if (sync) {
            runAsync(runnable, callback);
        } else {
            runnable.run();
        }
    }
}
