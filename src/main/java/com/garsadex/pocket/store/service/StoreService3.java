/*
 * Keeps each store module's purchase state and wraps every store-proxy request. Statuses arrive
 * from a product-status sync or a switch change and pass through ProductStatusProcessor.process.
 * process saves them as JSON in PersonalConfigure, puts them in statusCache and broadcasts
 * STORE_CHANGED. getProductStatus reads the cache first and falls back to the saved record. Every
 * other request is a JsonObject from buildRequestJson sent by call, which parses the proxy's
 * code/msg/data envelope and reports to onError or onSuccess. callSync turns call into a blocking
 * call with a latch, and many wrappers save or enrich results (products, coupons, regions, invoice
 * details, contacts) before the caller sees them.
 */
package com.garsadex.pocket.store.service;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.common.vo.AttachmentBundle;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_DcGetProductStatusRsp;
import com.garsadex.pocket.protobuf.PB_DcProductConfig;
import com.garsadex.pocket.protobuf.PB_StoreProxyRsp;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.requestfailed.retry.FailedRequestManager;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.store.api.StoreApi;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.constants.StoreModuleMapping;
import com.garsadex.pocket.store.dao.CouponDao;
import com.garsadex.pocket.store.dao.ProductDao;
import com.garsadex.pocket.store.entity.Coupon;
import com.garsadex.pocket.store.entity.CreateOrderResult;
import com.garsadex.pocket.store.entity.DomainInfo;
import com.garsadex.pocket.store.entity.ExpressInfo;
import com.garsadex.pocket.store.entity.Invoice;
import com.garsadex.pocket.store.entity.InvoiceDetail;
import com.garsadex.pocket.store.entity.InvoiceDetailBase;
import com.garsadex.pocket.store.entity.InvoiceHelpInfo;
import com.garsadex.pocket.store.entity.OrderDetail;
import com.garsadex.pocket.store.entity.PaymentParams;
import com.garsadex.pocket.store.entity.PaymentRecord;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ProductConfig;
import com.garsadex.pocket.store.entity.ProductListResult;
import com.garsadex.pocket.store.entity.RegionResponse;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.entity.WxPayParams;
import com.garsadex.pocket.workreport.service.model.WrkGetReportBindDataParamContoller;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 商店服务：商品的购买状态（本地保存、服务端刷新、推送处理）和商店代理接口
 * （商品、订单、支付、发票、优惠券、已购服务的人员）。
 * <p>
 * 购买状态以 ProductStatus 的 JSON 按模块存放在 PersonalConfigure 中；只有服务端给出的
 * 已购买且未过期的状态才算可用，本地不会生成购买状态。
 */
public class StoreService3 extends StoreService {

    private static final String TAG = "StoreService3";

    /** 设置发票信息失败后记录重试时使用的操作码 */
    private static final int OPER_SET_INVOICE = 0x44;

    /** 同步请求的等待时间 */
    private static final int SYNC_TIMEOUT_SECONDS = 30;

    /**
     * Reads the proxy's data: the local fields of products (BaseModel's, and Product's own without
     * a JSON name, such as logo beside the "logo" string) are not in the answer and would clash.
     */
    private static final Gson PROXY_GSON = new com.google.gson.GsonBuilder().setExclusionStrategies(
            new com.google.gson.ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(com.google.gson.FieldAttributes f) {
                    // A field is skipped only when it has no @SerializedName and is declared in
                    // Product or BaseModel itself. Fields of subclasses or other entities, and any
                    // field with an explicit JSON name, are read as usual.
                    return f.getAnnotation(com.google.gson.annotations.SerializedName.class) == null
                            && (f.getDeclaringClass() == Product.class
                            || f.getDeclaringClass() == com.garsadex.pocket.common.pojo.BaseModel.class);
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    // No whole class is excluded; the filtering is per field only.
                    return false;
                }
            }).create();

    /** 模块 -> 购买状态 的内存缓存 */
    private static final Map<ConfigureModule, ProductStatus> statusCache = new ConcurrentHashMap<ConfigureModule, ProductStatus>();

    /** 推送和同步到来的购买状态都交给它处理 */
    public static final ProductStatusProcessor processor = new ProductStatusProcessor();

    /** 优惠券分页查询参数 */
    public static class CouponQueryParam {
        /** 从这个领取时间之后开始取，0 为第一页 */
        public long lastGainedTime;
        /** 每页条数 */
        public int pageSize = 10;
    }

    // =====================================================================================
    // 购买状态
    // =====================================================================================

    /**
     * 处理服务端下发的购买状态：保存、更新缓存并广播商店变化
     */
    public static class ProductStatusProcessor {

        /** 处理一个模块的状态，callback 不为空时以该状态回调成功 */
        public static void process(ConfigureModule module, ProductStatus status, Callback callback) {
            // A status with no mapped module is neither saved nor cached, but the callback below
            // still receives it.
            if (module != null && status != null) {
                try {
                    // A failed save is only logged; the cache update and broadcast still go ahead.
                    // The current process then uses the new state while the stored record keeps
                    // its previous value.
                    PersonalConfigureService.saveConfigureJson(module, new Gson().toJson(status));
                } catch (SQLException e) {
                    AppLogger.error("[ProductStatusProcessor]save status fail, module=" + module, e);
                }
                // put replaces any earlier state for the module, so the latest call to process
                // wins.
                statusCache.put(module, status);
                // The broadcast carries no payload. Because the cache is updated first, the new
                // state can already be read through getProductStatus when the broadcast is sent.
                MoaApplication.getInstance2().sendBroadcast(new Intent(BroadcastActions.STORE_CHANGED));
            } else {
                AppLogger.info(TAG, "process: no module for status " + status);
            }
            // The callback fires even when the module was null and nothing was stored.
            if (callback != null) {
                CallbackUtils.successCallback(callback, status);
            }
        }

        /** 处理 DC_GET_PRODUCT_STATUS 应答中的全部状态 */
        public static void deliver(Callback.CallbackInfo<PB_DcGetProductStatusRsp> info) {
            // A failed answer, or one without data or status entries, changes nothing locally;
            // only the error code is logged.
            if (info == null || info.error || info.data == null || info.data.pstatus == null) {
                AppLogger.info(TAG, "product status sync failed: " + (info == null ? null : info.errorCode));
                return;
            }
            for (PB_DcGetProductStatusRsp.PB_ProductStatus pb : info.data.pstatus) {
                // Each entry is mapped from its product name to a module. A name without a mapping
                // ends in the logging branch of process.
                process(StoreModuleMapping.getModule(pb.product_name), toStatus(pb), null);
            }
        }

        static ProductStatus toStatus(PB_DcGetProductStatusRsp.PB_ProductStatus pb) {
            // A null or 0 status means not bought. A missing end_time or tryout becomes 0, and
            // isValid treats a deadline of 0 as no expiry.
            ProductStatus ps = new ProductStatus(pb.product_name, pb.status != null && pb.status != 0);
            ps.deadline = pb.end_time == null ? 0 : pb.end_time;
            ps.attr = pb.attr;
            ps.tryout = pb.tryout == null ? 0 : pb.tryout;
            return ps;
        }
    }

    /** 本地保存的模块购买状态，没有时为 null */
    public static ProductStatus getProductStatus(ConfigureModule module) {
        if (module == null) {
            return null;
        }
        // The in-memory cache is checked first; only a cache miss reads PersonalConfigure.
        ProductStatus status = statusCache.get(module);
        if (status == null) {
            PersonalConfigure configure = PersonalConfigureService.queryConfigure(module, null);
            if (configure != null) {
                // A record that parses to null is not cached, so the next call reads the stored
                // record again.
                status = GsonUtils.parseJson(configure.configureJson, ProductStatus.class);
                if (status != null) {
                    statusCache.put(module, status);
                }
            }
        }
        return status;
    }

    /** 在后台读取本地保存的购买状态 */
    public static void getProductStatus(final ConfigureModule module, final ResultCallback<ProductStatus> callback) {
        // A cache miss reads PersonalConfigure, so the lookup is handed to runAsync instead of
        // running inline in the caller.
        runAsync(new Runnable() {
            @Override
            public void run() {
                // The result is null when the module is null or nothing is saved for it.
                CallbackUtils.successCallback(callback, getProductStatus(module));
            }
        }, callback);
    }

    private static boolean isValid(ProductStatus status) {
        // A status is valid when it is bought and either has no deadline (0 or less) or a deadline
        // later than the current time. With deadline 1000, a current time of 999 is valid and 1000
        // is expired.
        return status != null && status.bought
                && (status.deadline <= 0 || status.deadline > ApplicationUtils.getCurrentTime());
    }

    /** 模块已购买（或试用中）且未过期 */
    public static boolean isModuleEnabled(ConfigureModule module) {
        return isValid(getProductStatus(module));
    }

    /** 企业版下被关闭的功能，其广告不再显示 */
    public static boolean isProductBlocked(ConfigureModule module) {
        // Blocked only when the enterprise module itself is enabled and this module is not;
        // without the enterprise module, nothing is blocked.
        return module != null && isModuleEnabled(ConfigureModule.DC_PROFESSION) && !isModuleEnabled(module);
    }

    /** 应用是否按可用显示：不属于商店的、已购买的，或开启了购买引导时 */
    public static boolean isModuleVisible(ConfigureModule module, StoreFilterConfig filter) {
        // A null module counts as a non-store app and is visible. A module that is not enabled is
        // visible only when a filter is given and has guidance on.
        return module == null || isModuleEnabled(module) || (filter != null && filter.isGuideEnabled());
    }

    /** 本地保存的多个模块的状态，没有保存的模块跳过 */
    public static void getComStoreStatus(final List<ConfigureModule> modules, final ResultCallback<ProductStatus> callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Modules with no saved status are skipped, so positions in the list do not line
                // up with the input list.
                List<ProductStatus> list = new ArrayList<ProductStatus>();
                if (modules != null) {
                    for (ConfigureModule module : modules) {
                        ProductStatus status = getProductStatus(module);
                        if (status != null) {
                            list.add(status);
                        }
                    }
                }
                Callback.CallbackInfo<ProductStatus> info = new Callback.CallbackInfo<ProductStatus>();
                // data holds the first status found, or null when none was found; dataList may be
                // empty but is not null.
                info.data = list.isEmpty() ? null : list.get(0);
                info.dataList = list;
                callback.deliver(info);
            }
        }, callback);
    }

    /**
     * 从服务端刷新一个模块的状态后回调；请求失败时回调本地状态，本地也没有时回调错误
     */
    public static void loadProductStatus(final ConfigureModule module, final ResultCallback<ProductStatus> callback) {
        // Modules without a store key skip the network and answer at once from local state.
        String key = StoreModuleMapping.getKey(module);
        if (key == null) {
            if (callback != null) {
                CallbackUtils.successCallback(callback, getProductStatus(module));
            }
            return;
        }
        // requestStatus passes the answer through ProductStatusProcessor before this callback, so
        // getProductStatus below already returns the refreshed status.
        requestStatus(Collections.singletonList(key), new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (callback == null) {
                    return;
                }
                ProductStatus status = getProductStatus(module);
                // A failed refresh still succeeds with the saved status when one exists; only a
                // failure with nothing saved is an error. A successful refresh with no entry for
                // this module succeeds with null.
                if (info.error && status == null) {
                    CallbackUtils.errorCallback(callback, info.errorCode);
                } else {
                    CallbackUtils.successCallback(callback, status);
                }
            }
        });
    }

    /** 在后台刷新一个模块的状态 */
    public static void loadConfigure(ConfigureModule module) {
        // With a null callback, the refresh only updates the saved state and the cache.
        loadProductStatus(module, null);
    }

    /** 刷新所有商店模块的状态 */
    public static void refreshCache() {
        // Asks for every mapped key in one request; no caller callback is attached.
        requestStatus(StoreModuleMapping.getAllKeys(), null);
    }

    private static void requestStatus(final List<String> keys, final Callback done) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                StoreApi.getProductStatus(keys, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        // The processor runs before done, so done sees the saved state. The cast
                        // relies on StoreApi answering with PB_DcGetProductStatusRsp.
                        ProductStatusProcessor.deliver((CallbackInfo<PB_DcGetProductStatusRsp>) info);
                        if (done != null) {
                            done.deliver(info);
                        }
                    }
                });
            }
        }, done);
    }

    /** 服务端设置功能开关（企业版），成功后更新本地状态 */
    public static void setProductStatus(final String functionName, final long status, final LoadCallback<Boolean> callback) {
        JsonObject json = buildRequestJson("setProductStatus");
        json.addProperty("productName", functionName);
        json.addProperty("status", status);
        // Local state changes only after the server accepts the request. The Boolean result is not
        // read, and the caller gets true.
        call(json, Boolean.class, new LoadCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // A nonzero status counts as bought, the same rule used by toStatus and
                // queryProfessionParas.
                ProductStatus ps = new ProductStatus(functionName, status != 0);
                ProductStatusProcessor.process(StoreModuleMapping.getModule(functionName), ps, null);
                callback.onSuccess(true);
            }

            @Override
            public void onError(int errorCode, String tip) {
                callback.onError(errorCode, tip);
            }
        });
    }

    // =====================================================================================
    // 商店代理
    // =====================================================================================

    /**
     * 发送商店代理请求。应答的 rsp_data 为 {"code":0,"msg":"","data":...}，code 非 0 为错误；
     * data 按 type 解析后回调。
     */
    static <T> void call(final JsonObject json, final Type type, final LoadCallback<T> callback) {
        // By default the request is sent on a background thread.
        call(json, type, callback, true);
    }

    /**
     * @param background 为 true 时在后台线程发送，否则在调用线程发送
     */
    static <T> void call(final JsonObject json, final Type type, final LoadCallback<T> callback, boolean background) {
        requestProxy(json.toString(), new Callback() {
            @Override
            public <D> void deliver(CallbackInfo<D> info) {
                // A transport failure reports its error code with an empty tip and skips parsing.
                if (info.error) {
                    if (callback != null) {
                        callback.onError(info.errorCode, "");
                    }
                    return;
                }
                PB_StoreProxyRsp rsp = (PB_StoreProxyRsp) info.data;
                int code = 0;
                String tip = "";
                T data = null;
                try {
                    // A missing answer or missing rsp_data is treated as an empty object, so code
                    // stays 0 and success is reported with null data.
                    JsonObject obj = rsp == null || rsp.rsp_data == null ? new JsonObject()
                            : new JsonParser().parse(rsp.rsp_data).getAsJsonObject();
                    // code and msg are optional; when they are absent or JSON null, code stays 0
                    // and the tip stays empty.
                    if (obj.has("code") && !obj.get("code").isJsonNull()) {
                        code = obj.get("code").getAsInt();
                    }
                    if (obj.has("msg") && !obj.get("msg").isJsonNull()) {
                        tip = obj.get("msg").getAsString();
                    }
                    JsonElement element = obj.get("data");
                    // data is parsed only on code 0 with a non-null type; a null type means the
                    // caller only wants success or failure. For example, {"code":0,"data":true}
                    // with Boolean.class gives onSuccess(true), while {"code":5,"msg":"x"} gives
                    // onError(5, "x").
                    if (code == 0 && type != null && element != null && !element.isJsonNull()) {
                        // PROXY_GSON is used instead of a plain Gson so the local fields of
                        // Product and BaseModel stay out of the parse.
                        data = PROXY_GSON.fromJson(element, type);
                    }
                } catch (Exception e) {
                    // Any parse or cast failure, including rsp_data that is not a JSON object,
                    // becomes DEFAULT_ERROR together with whatever tip was read before the
                    // failure.
                    AppLogger.error("[StoreService3]bad response of " + json, e);
                    code = ErrorCodes.DEFAULT_ERROR;
                }
                // A null callback is allowed: the answer is still parsed, and a bad answer is
                // logged, but nobody is notified.
                if (callback == null) {
                    return;
                }
                // A nonzero code always leads to onError, and data has not been parsed in that
                // case.
                if (code != 0) {
                    callback.onError(code, tip);
                } else {
                    callback.onSuccess(data);
                }
            }
        }, background);
    }

    /**
     * 同步发送商店代理请求（不可在主线程调用），超时或出错时 error 为 true
     */
    static <T> Callback.CallbackInfo<T> callSync(JsonObject json, Type type) {
        final Callback.CallbackInfo<T> result = new Callback.CallbackInfo<T>();
        // The one-count latch is released by whichever of onSuccess or onError runs; the waiting
        // thread then reads result.
        final CountDownLatch latch = new CountDownLatch(1);
        // call sends on a background thread by default, so the answer arrives on another thread
        // while this one waits.
        call(json, type, new LoadCallback<T>() {
            @Override
            public void onSuccess(T data) {
                result.data = data;
                latch.countDown();
            }

            @Override
            public void onError(int errorCode, String tip) {
                result.error = true;
                result.errorCode = errorCode;
                latch.countDown();
            }
        });
        try {
            // If no answer arrives within SYNC_TIMEOUT_SECONDS (30 s), the result is marked failed
            // with DEFAULT_ERROR.
            if (!latch.await(SYNC_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                result.error = true;
                result.errorCode = ErrorCodes.DEFAULT_ERROR;
            }
        } catch (InterruptedException e) {
            // An interrupted wait is reported the same way as a timeout.
            result.error = true;
            result.errorCode = ErrorCodes.DEFAULT_ERROR;
        }
        return result;
    }

    /** 商店是否有新商品 */
    public static void queryStoreFlag(LoadCallback<Boolean> callback) {
        // Success carries null if the server sends code 0 with no data.
        call(buildRequestJson("getNewFlag"), Boolean.class, callback);
    }

    /** 商品列表，同时存入本地 */
    public static void loadProducts(final LoadCallback<ProductListResult> callback) {
        call(buildRequestJson("getProducts"), ProductListResult.class, new LoadCallback<ProductListResult>() {
            @Override
            public void onSuccess(ProductListResult result) {
                // Each product is serialized and saved to ProductDao before the caller gets the
                // list. A failed save is logged and the remaining products are still saved.
                if (result != null && result.products != null) {
                    for (Product product : result.products) {
                        try {
                            product.serializeFields();
                            ProductDao.getInstance().saveProduct(product, product.productId);
                        } catch (SQLException e) {
                            AppLogger.error("[loadProducts]save product fail " + product.productId, e);
                        }
                    }
                }
                // The caller gets the full result, including products whose save failed.
                callback.onSuccess(result);
            }

            @Override
            public void onError(int errorCode, String tip) {
                callback.onError(errorCode, tip);
            }
        });
    }

    public static void loadProduct(String productId, LoadCallback<Product> callback) {
        JsonObject json = buildRequestJson("getProduct");
        json.addProperty("productId", productId);
        call(json, Product.class, callback);
    }

    /**
     * Same request as loadProduct with an extra type field.
     */
    public static void getProductById(String productId, String type, LoadCallback<Product> callback) {
        JsonObject json = buildRequestJson("getProduct");
        json.addProperty("productId", productId);
        json.addProperty("type", type);
        call(json, Product.class, callback);
    }

    /** 本企业对该商品的购买信息，已购买人员带上联系人 */
    public static void loadServiceInfo(String productId, LoadCallback<ServerItemInfo> callback, boolean background) {
        JsonObject json = buildRequestJson("getServiceInfo");
        json.addProperty("productId", productId);
        // withPersons turns person ids into contacts before the caller sees the info.
        call(json, ServerItemInfo.class, withPersons(callback), background);
    }

    public static void getServerItemInfo(String productId, LoadCallback<ServerItemInfo> callback) {
        // Always sends on a background thread.
        loadServiceInfo(productId, callback, true);
    }

    public static void loadServerItemInfo(String productId, int isPaid, LoadCallback<ServerItemInfo> callback, boolean background) {
        JsonObject json = buildRequestJson("getServiceInfo");
        json.addProperty("productId", productId);
        // Same request as loadServiceInfo with an extra isPaid field.
        json.addProperty("isPaid", isPaid);
        call(json, ServerItemInfo.class, withPersons(callback), background);
    }

    private static LoadCallback<ServerItemInfo> withPersons(final LoadCallback<ServerItemInfo> callback) {
        return new LoadCallback<ServerItemInfo>() {
            @Override
            public void onSuccess(ServerItemInfo info) {
                // linkPersons runs before fillContacts; a null info skips both and still succeeds
                // with null.
                if (info != null) {
                    info.linkPersons();
                    fillContacts(info.persons);
                }
                callback.onSuccess(info);
            }

            @Override
            public void onError(int errorCode, String tip) {
                callback.onError(errorCode, tip);
            }
        };
    }

    /** 已购服务列表，lastTag 为空时取第一页 */
    public static void getProductsInUse(String lastTag, int count, final LoadCallback<PaymentRecord> callback) {
        JsonObject json = buildRequestJson("getProductsInUse");
        // A null lastTag is stored as JSON null by addProperty, which asks for the first page.
        json.addProperty("lastTag", lastTag);
        json.addProperty("count", count);
        call(json, PaymentRecord.class, new LoadCallback<PaymentRecord>() {
            @Override
            public void onSuccess(PaymentRecord record) {
                // Every item in the page gets its persons linked and resolved to contacts.
                if (record != null && record.items != null) {
                    for (ServerItemInfo item : record.items) {
                        item.linkPersons();
                        fillContacts(item.persons);
                    }
                }
                callback.onSuccess(record);
            }

            @Override
            public void onError(int errorCode, String tip) {
                callback.onError(errorCode, tip);
            }
        });
    }

    public static void applyTrial(String productId, final LoadCallback<String> callback) {
        JsonObject json = buildRequestJson("applyTrial");
        json.addProperty("productId", productId);
        // On success, all module statuses are refreshed from the server instead of a trial status
        // being made locally, so only server states count.
        call(json, String.class, new LoadCallback<String>() {
            @Override
            public void onSuccess(String tip) {
                // 试用状态由服务端给出
                refreshCache();
                callback.onSuccess(tip);
            }

            @Override
            public void onError(int errorCode, String tip) {
                callback.onError(errorCode, tip);
            }
        });
    }

    public static void getConsultPhone(String productId, LoadCallback<String> callback) {
        JsonObject json = buildRequestJson("getConsultPhone");
        json.addProperty("productId", productId);
        call(json, String.class, callback);
    }

    // ---- 使用人员 ----

    /** 某业务的人员，按 "man_pids"、"verify_pids" 等分组 */
    public static void getContacts(long did, int bizType, LoadCallback<Map<String, List<Contact>>> callback) {
        JsonObject json = buildRequestJson("getContacts");
        json.addProperty("did", did);
        json.addProperty("bizType", bizType);
        // The answer is parsed as group names mapped to id lists, and toContacts then swaps the
        // ids for contacts.
        call(json, new TypeToken<Map<String, List<Long>>>() {}.getType(), toContacts(callback));
    }

    public static void submitContacts(long did, int bizType, List<Long> ids, long id, LoadCallback<Boolean> callback) {
        JsonObject json = buildRequestJson("setContacts");
        json.addProperty("did", did);
        json.addProperty("bizType", bizType);
        // Null ids become JSON null, and an empty list becomes [].
        json.add("pids", new Gson().toJsonTree(ids));
        json.addProperty("id", id);
        call(json, Boolean.class, callback);
    }

    public static void loadProductUsers(long did, int productId, LoadCallback<Map<String, List<Contact>>> callback) {
        JsonObject json = buildRequestJson("getProductUsers");
        json.addProperty("did", did);
        json.addProperty("productId", productId);
        call(json, new TypeToken<Map<String, List<Long>>>() {}.getType(), toContacts(callback));
    }

    public static void commitProductUsers(long did, int productId, List<Long> ids, Long verifierId, LoadCallback<Boolean> callback) {
        JsonObject json = buildRequestJson("setProductUsers");
        json.addProperty("did", did);
        json.addProperty("productId", productId);
        json.add("pids", new Gson().toJsonTree(ids));
        // A null verifierId is sent as JSON null.
        json.addProperty("verifyPid", verifierId);
        call(json, Boolean.class, callback);
    }

    private static LoadCallback<Map<String, List<Long>>> toContacts(final LoadCallback<Map<String, List<Contact>>> callback) {
        return new LoadCallback<Map<String, List<Long>>>() {
            @Override
            public void onSuccess(Map<String, List<Long>> ids) {
                // Every group key is kept, even when none of its ids resolve, so a caller sees an
                // empty list rather than a missing key. For example, {"man_pids":[5,null]} gives
                // man_pids with at most one contact.
                Map<String, List<Contact>> result = new HashMap<String, List<Contact>>();
                if (ids != null) {
                    for (Map.Entry<String, List<Long>> entry : ids.entrySet()) {
                        List<Contact> contacts = new ArrayList<Contact>();
                        if (entry.getValue() != null) {
                            for (Long id : entry.getValue()) {
                                // Null ids and ids that loadContact cannot find are left out.
                                Contact contact = id == null ? null : loadContact(id);
                                if (contact != null) {
                                    contacts.add(contact);
                                }
                            }
                        }
                        result.put(entry.getKey(), contacts);
                    }
                }
                // A null id map still succeeds, with an empty map.
                callback.onSuccess(result);
            }

            @Override
            public void onError(int errorCode, String tip) {
                callback.onError(errorCode, tip);
            }
        };
    }

    // ---- 启动画面 ----

    public static void submitStartUpImages(List<Attachment> attachments, final LoadCallback<AttachmentBundle> callback) {
        final AttachmentBundle bundle = new AttachmentBundle();
        bundle.attachments = attachments;
        // count is the list size, or 0 for a null list; uploadBundle sends only the attachments.
        bundle.count = attachments == null ? 0 : attachments.size();
        uploadBundle(bundle, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    callback.onError(info.errorCode, "");
                } else {
                    // On success the caller gets the bundle built here, not data from the server.
                    callback.onSuccess(bundle);
                }
            }
        });
    }

    public static void uploadBundle(final AttachmentBundle bundle, final Callback callback) {
        JsonObject json = buildRequestJson("setStartupImages");
        // A null bundle sends JSON null attachments.
        json.add("attachments", new Gson().toJsonTree(bundle == null ? null : bundle.attachments));
        // With a null type, the answer's data is ignored and only the code decides success.
        call(json, null, new LoadCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                CallbackUtils.successCallback(callback, bundle);
            }

            @Override
            public void onError(int errorCode, String tip) {
                CallbackUtils.errorCallback(callback, errorCode);
            }
        });
    }

    // =====================================================================================
    // 订单与支付
    // =====================================================================================

    public static void createOrder(JsonArray items, String feeType, Coupon coupon, LoadCallback<CreateOrderResult> callback) {
        JsonObject json = buildRequestJson("createOrder");
        json.add("items", items);
        json.addProperty("feeType", feeType);
        // couponId is sent only when a coupon is given; otherwise the request has no coupon field.
        if (coupon != null) {
            json.addProperty("couponId", coupon.couponId);
        }
        call(json, CreateOrderResult.class, callback);
    }

    /**
     * This variant sends the pay type and discount terms with their sign instead of a coupon.
     */
    public static void createOrder(JsonArray items, String feeType, int payType, long discountEndTime,
                                   long discountPrice, String orderSign, LoadCallback<CreateOrderResult> callback) {
        JsonObject json = buildRequestJson("createOrder");
        json.add("items", items);
        json.addProperty("feeType", feeType);
        json.addProperty("payType", payType);
        json.addProperty("disEndTime", discountEndTime);
        json.addProperty("disPrice", discountPrice);
        json.addProperty("sign", orderSign);
        call(json, CreateOrderResult.class, callback);
    }

    public static void cancelOrder(String tradeId) {
        JsonObject json = buildRequestJson("cancelOrder");
        json.addProperty("tradeId", tradeId);
        // No type and no callback: the outcome reaches nobody, and only an unparsable answer is
        // logged.
        call(json, null, null);
    }

    public static void loadOrders(String lastPayTime, int pageSize, LoadCallback<List<OrderDetail>> callback) {
        JsonObject json = buildRequestJson("getOrders");
        json.addProperty("lastPayTime", lastPayTime);
        json.addProperty("pageSize", pageSize);
        // The TypeToken keeps the element type, so Gson builds OrderDetail objects instead of
        // maps.
        call(json, new TypeToken<List<OrderDetail>>() {}.getType(), callback);
    }

    public static void getOrderDetail(String tradeId, LoadCallback<OrderDetail> callback) {
        JsonObject json = buildRequestJson("getOrderDetail");
        json.addProperty("tradeId", tradeId);
        call(json, OrderDetail.class, callback);
    }

    public static void getExpressInfo(String expressId, LoadCallback<ExpressInfo> callback) {
        JsonObject json = buildRequestJson("getExpressInfo");
        json.addProperty("expressId", expressId);
        call(json, ExpressInfo.class, callback);
    }

    public static void getWechatPayParams(String tradeId, LoadCallback<WxPayParams> callback) {
        JsonObject json = buildRequestJson("getWxPayParams");
        json.addProperty("tradeId", tradeId);
        call(json, WxPayParams.class, callback);
    }

    public static void getAlipayParams(String tradeId, LoadCallback<PaymentParams> callback) {
        JsonObject json = buildRequestJson("getAlipayParams");
        json.addProperty("tradeId", tradeId);
        call(json, PaymentParams.class, callback);
    }

    /** 服务端记录的支付结果 */
    public static void queryPayResult(int queryType, int payMode, String tradeId, LoadCallback<Map<String, String>> callback) {
        JsonObject json = buildRequestJson("queryPayResult");
        json.addProperty("queryType", queryType);
        json.addProperty("payMode", payMode);
        json.addProperty("tradeId", tradeId);
        // LinkedHashMap keeps the fields in the order they appear in the answer.
        call(json, new TypeToken<LinkedHashMap<String, String>>() {}.getType(), callback);
    }

    /** 订单是否已由服务端确认支付 */
    public static void checkPayState(int payType, int queryType, String tradeId, int retry, String payResult, LoadCallback<Boolean> callback) {
        JsonObject json = buildRequestJson("checkPayState");
        json.addProperty("payType", payType);
        json.addProperty("queryType", queryType);
        json.addProperty("tradeId", tradeId);
        json.addProperty("retry", retry);
        json.addProperty("payResult", payResult);
        call(json, Boolean.class, callback);
    }

    // =====================================================================================
    // 发票
    // =====================================================================================

    /** 为订单申请发票；发送失败时记下请求以便重试 */
    public static void askForInvoice(String beneficiary, String tradeId, int type, int businessType, InvoiceDetailBase detail) {
        // Each call gets a fresh random invoice id. The arguments are reordered to match
        // submitInvoice, whose businessType comes before type.
        submitInvoice(UUID.randomUUID().toString(), tradeId, businessType, type, detail, beneficiary);
    }

    /** 发送发票信息（重试时 businessType 为 0） */
    public static void submitInvoice(String invoiceId, String tradeId, int businessType, int type, InvoiceDetailBase detail) {
        // This path sends an empty beneficiary.
        submitInvoice(invoiceId, tradeId, businessType, type, detail, "");
    }

    private static void submitInvoice(String invoiceId, String tradeId, int businessType, int type,
                                      InvoiceDetailBase detail, String beneficiary) {
        Gson gson = new Gson();
        final Invoice invoice = new Invoice();
        invoice.invoiceId = invoiceId;
        invoice.tradeId = tradeId;
        invoice.type = type;
        // invoice mirrors the request and is what gets stored for retry; time is the local clock
        // when it was built.
        invoice.time = System.currentTimeMillis();
        invoice.invoiceDetail = detail == null ? null : gson.toJson(detail);
        // The address detail holds the same JSON text as the invoice detail.
        invoice.addressDetail = invoice.invoiceDetail;

        JsonObject json = buildRequestJson("askForInvoice");
        json.addProperty("invoiceId", invoiceId);
        json.addProperty("tradeId", tradeId);
        json.addProperty("type", type);
        json.addProperty("businessType", businessType);
        json.addProperty("beneficiary", beneficiary);
        json.add("detail", detail == null ? null : gson.toJsonTree(detail));
        // Nothing reaches a caller: success marks orders as updated in AccountService, and failure
        // may queue a retry.
        call(json, null, new LoadCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                AccountService.setOrderUpdate(true);
            }

            @Override
            public void onError(int errorCode, String tip) {
                // Only non-negative error codes are queued for retry; a negative code records
                // nothing.
                if (errorCode >= 0) {
                    try {
                        // The stored bytes are the Invoice JSON in the platform's default charset,
                        // filed under OPER_SET_INVOICE and SET_INVOICE.
                        new FailedRequestManager().addRequest(OPER_SET_INVOICE,
                                FailedRequest.OperateDetailType.SET_INVOICE, new Gson().toJson(invoice).getBytes());
                    } catch (SQLException e) {
                        AppLogger.error("[askForInvoice]save failed request fail", e);
                    }
                }
            }
        });
    }

    public static void submitInvoiceDetail(InvoiceDetail detail, final LoadCallback<InvoiceDetail> callback) {
        JsonObject json = buildRequestJson("setInvoiceDetail");
        json.add("detail", new Gson().toJsonTree(detail));
        call(json, InvoiceDetail.class, new LoadCallback<InvoiceDetail>() {
            @Override
            public void onSuccess(InvoiceDetail result) {
                // The server's version is saved, not the submitted one. A null result removes the
                // saved detail, because AccountService.write deletes on null.
                AccountService.saveInvoiceDetail(result);
                callback.onSuccess(result);
            }

            @Override
            public void onError(int errorCode, String tip) {
                callback.onError(errorCode, tip);
            }
        });
    }

    public static void submitDomainInfo(DomainInfo info, final LoadCallback<DomainInfo> callback) {
        JsonObject json = buildRequestJson("setDomainInfo");
        json.add("detail", new Gson().toJsonTree(info));
        call(json, DomainInfo.class, new LoadCallback<DomainInfo>() {
            @Override
            public void onSuccess(DomainInfo result) {
                // Saves the server's VAT info the same way; a null result clears the saved record.
                AccountService.saveDomainInfo(result);
                callback.onSuccess(result);
            }

            @Override
            public void onError(int errorCode, String tip) {
                callback.onError(errorCode, tip);
            }
        });
    }

    /** 省市区数据；服务端版本没有更新时回调本地缓存 */
    public static void loadRegions(int version, final LoadCallback<RegionResponse> callback) {
        JsonObject json = buildRequestJson("getRegions");
        json.addProperty("version", version);
        call(json, RegionResponse.class, new LoadCallback<RegionResponse>() {
            @Override
            public void onSuccess(RegionResponse result) {
                // A result without provinces is taken to mean nothing newer exists. The cached
                // regions are returned instead, which is null if none were ever saved.
                if (result != null && result.provinces != null) {
                    AccountService.saveRegionResponse(result);
                    callback.onSuccess(result);
                } else {
                    callback.onSuccess(AccountService.getRegionResponse());
                }
            }

            @Override
            public void onError(int errorCode, String tip) {
                callback.onError(errorCode, tip);
            }
        });
    }

    public static void loadInvoiceHelp(final LoadCallback<List<InvoiceHelpInfo>> callback) {
        call(buildRequestJson("getInvoiceHelp"), new TypeToken<List<InvoiceHelpInfo>>() {}.getType(),
                new LoadCallback<List<InvoiceHelpInfo>>() {
                    @Override
                    public void onSuccess(List<InvoiceHelpInfo> result) {
                        // Saved even when null, which removes the cache key.
                        AccountService.saveInvoiceHelpInfos(result);
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(int errorCode, String tip) {
                        callback.onError(errorCode, tip);
                    }
                });
    }

    // =====================================================================================
    // 优惠券
    // =====================================================================================

    /** 分页查询优惠券，save 为 true 时存入本地 */
    public static void queryCoupons(CouponQueryParam param, final LoadCallback<List<Coupon>> callback, final boolean save) {
        // The public variant always sends on a background thread.
        queryCoupons(param, callback, save, true);
    }

    private static void queryCoupons(CouponQueryParam param, final LoadCallback<List<Coupon>> callback, final boolean save, boolean background) {
        JsonObject json = buildRequestJson("getCoupons");
        // A null param asks for the first page (lastGainedTime 0) with 10 per page, matching
        // CouponQueryParam's defaults.
        json.addProperty("lastGainedTime", param == null ? 0 : param.lastGainedTime);
        json.addProperty("pageSize", param == null ? 10 : param.pageSize);
        call(json, new TypeToken<List<Coupon>>() {}.getType(), new LoadCallback<List<Coupon>>() {
            @Override
            public void onSuccess(List<Coupon> coupons) {
                // Coupons are saved before the caller is told; a null page is passed on unsaved.
                if (save && coupons != null) {
                    CouponDao.getInstance().batchSave(coupons);
                }
                callback.onSuccess(coupons);
            }

            @Override
            public void onError(int errorCode, String tip) {
                callback.onError(errorCode, tip);
            }
        }, background);
    }

    public static void loadCoupons(CouponQueryParam param, LoadCallback<List<Coupon>> callback, boolean background) {
        // Same query as queryCoupons with saving always on.
        queryCoupons(param, callback, true, background);
    }

    /** 是否有可用的优惠券 */
    public static void hasCoupon(final LoadCallback<Boolean> callback, boolean background) {
        // Always saves the fetched first page to CouponDao.
        queryCoupons(null, new LoadCallback<List<Coupon>>() {
            @Override
            public void onSuccess(List<Coupon> coupons) {
                boolean has = false;
                if (coupons != null) {
                    for (Coupon coupon : coupons) {
                        // Every coupon is checked, with no early stop; any one available makes the
                        // result true.
                        has |= coupon.isAvailable();
                    }
                }
                callback.onSuccess(has);
            }

            @Override
            public void onError(int errorCode, String tip) {
                callback.onError(errorCode, tip);
            }
        }, true, background);
    }

    /** 本地最合适的可用优惠券，没有或读取失败时为 null */
    public static Coupon queryCoupon() {
        try {
            // Reads local storage only, so the result reflects the last saved coupon query.
            return CouponDao.getInstance().getBestCoupon();
        } catch (SQLException e) {
            // A database error is logged and treated as no coupon.
            AppLogger.error("[queryCoupon]query coupon fail", e);
            return null;
        }
    }

    public static void deleteCoupon(String couponId) throws SQLException {
        // Only the local record is removed; an SQLException goes to the caller.
        CouponDao.getInstance().deleteByCouponId(couponId);
    }
    // =====================================================================================
    // 工作报告关联数据
    // =====================================================================================

    /**
     * 保存工作报告提交时带上的统计项，按 PB_AggagretionInfo 的位组合
     * （1 客户沟通，2 客户拜访，4 商机跟进，8 客户数量，16 商机数量），订单与触点另列
     */
    public static void saveReportBindData(WrkGetReportBindDataParamContoller param, LoadCallback<Boolean> callback) {
        // Each selected item sets its bit; selecting only communication and opportunity count
        // gives 1 | 16 = 17.
        long info = 0;
        info |= param.custalkCountSelected ? 1 : 0;
        info |= param.cusvisCountSelected ? 2 : 0;
        info |= param.salefollowCountSelected ? 4 : 0;
        info |= param.customerCountSelected ? 8 : 0;
        info |= param.saleOppCountSelected ? 16 : 0;
        JsonObject json = buildRequestJson("setReportBindData");
        // allSelected replaces the bits with 31, which is 1 + 2 + 4 + 8 + 16, all five items.
        json.addProperty("aggregationInfo", param.allSelected ? 31 : info);
        // The order and bp selections are sent as separate booleans outside the bit field.
        json.addProperty("order", param.orderCountSelected);
        json.addProperty("bp", param.bpCountSelected);
        call(json, Boolean.class, callback);
    }
}
