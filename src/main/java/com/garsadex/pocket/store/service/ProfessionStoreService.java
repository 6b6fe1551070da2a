/*
 * Wraps enterprise-edition store requests on StoreService3: per-function service info, switching a
 * function on or off, setting its users, a synchronous query of several functions, and account
 * configuration. Results that carry person ids are turned into contacts before callers see them.
 * The synchronous query also pushes each returned on/off status into ProductStatusProcessor. That
 * keeps the saved purchase state, the cache and the STORE_CHANGED broadcast in line with the
 * server's switches.
 */
package com.garsadex.pocket.store.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.constants.StoreModuleMapping;
import com.garsadex.pocket.store.entity.ProfessionStorePara;
import com.garsadex.pocket.store.entity.ServerItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业版商店服务：功能开关、功能的使用人员、企业账户配置
 */
public class ProfessionStoreService extends StoreService {

    /** 企业版下某功能的服务信息（使用人员、有效期） */
    public static void getServiceInfo(Context context, String productName, final LoadCallback<ServerItemInfo> callback) {
        JsonObject json = buildRequestJson("getProfessionServiceInfo");
        json.addProperty("productName", productName);
        StoreService3.call(json, ServerItemInfo.class, new LoadCallback<ServerItemInfo>() {
            @Override
            public void onSuccess(ServerItemInfo info) {
                // linkPersons runs before fillContacts, and both are skipped for a null result,
                // which is still passed to onSuccess.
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
        });
    }

    /** 打开或关闭功能，成功后本地状态随之更新 */
    public static void updateStatus(final ProfessionStorePara para, final ResultCallback<ProfessionStorePara> callback) {
        JsonObject json = buildRequestJson("setProfessionStatus");
        json.addProperty("productName", para.productName);
        json.addProperty("status", para.status);
        // Sends only the name and status; the user ids are sent only by updateProfessionPara.
        send(json, para, callback);
    }

    public static void updateProfessionPara(ProfessionStorePara para, ResultCallback<ProfessionStorePara> callback) {
        JsonObject json = buildRequestJson("setProfessionPara");
        json.addProperty("productName", para.productName);
        json.addProperty("status", para.status);
        json.add("pids", new Gson().toJsonTree(para.pids));
        send(json, para, callback);
    }

    private static void send(JsonObject json, final ProfessionStorePara para, final ResultCallback<ProfessionStorePara> callback) {
        StoreService3.call(json, ProfessionStorePara.class, new LoadCallback<ProfessionStorePara>() {
            @Override
            public void onSuccess(ProfessionStorePara result) {
                // A null answer falls back to the request's own parameters, and a missing
                // productName is copied from the request. The result therefore names the same
                // function as the request whenever the request named one.
                ProfessionStorePara done = result != null ? result : para;
                if (done.productName == null) {
                    done.productName = para.productName;
                }
                CallbackUtils.successCallback(callback, done);
            }

            @Override
            public void onError(int errorCode, String tip) {
                // The tip text is dropped; only the error code reaches the ResultCallback.
                CallbackUtils.errorCallback(callback, errorCode);
            }
        });
    }

    /**
     * 同步查询各功能的开关和使用人员，人员带上联系人（不可在主线程调用）
     */
    public static Callback.CallbackInfo<ProfessionStorePara> queryProfessionParas(List<String> names) {
        JsonObject json = buildRequestJson("getProfessionParas");
        json.add("productNames", new Gson().toJsonTree(names));
        // Blocks the calling thread until the answer arrives or StoreService3's sync timeout
        // passes.
        Callback.CallbackInfo<List<ProfessionStorePara>> rsp =
                StoreService3.callSync(json, new TypeToken<List<ProfessionStorePara>>() {}.getType());
        Callback.CallbackInfo<ProfessionStorePara> info = new Callback.CallbackInfo<ProfessionStorePara>();
        info.error = rsp.error;
        info.errorCode = rsp.errorCode;
        if (!rsp.error) {
            // A successful answer without data becomes an empty list, so the loop and callers can
            // iterate without a null check. On error, dataList is left unset.
            info.dataList = rsp.data != null ? rsp.data : new ArrayList<ProfessionStorePara>();
            for (ProfessionStorePara para : info.dataList) {
                // contacts is rebuilt from pids on each query. Null ids and ids that loadContact
                // cannot resolve are skipped.
                para.contacts = new ArrayList<Contact>();
                if (para.pids != null) {
                    for (Long pid : para.pids) {
                        Contact contact = pid == null ? null : loadContact(pid);
                        if (contact != null) {
                            para.contacts.add(contact);
                        }
                    }
                }
                // 开关状态同步到本地购买状态
                ProductStatus status = new ProductStatus(para.productName, para.status != 0);
                StoreService3.ProductStatusProcessor.process(StoreModuleMapping.getModule(para.productName), status, null);
            }
        }
        return info;
    }

    /** 企业账户配置（客服电话、人数档位等） */
    public static void getAccountConfig(LoadCallback<JsonObject> callback) {
        // The configuration stays a raw JsonObject; no entity type is applied to it.
        StoreService3.call(buildRequestJson("getAccountConfig"), JsonObject.class, callback);
    }
}
