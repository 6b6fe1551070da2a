/*
 * Keeps the user's purchase types in a PersonalConfigCache, which loads them over the network with
 * a version-tagged request, converts the reply to PurchaseType objects and stores them with the
 * server's global version. getPurchaseTypeLineLocal reads the cached copy, and
 * getPurchaseTypeLineNet asks the cache to load. setPurchaseType sends the edited list with the
 * serverIds of removed types, then writes the server's returned list back into the cache.
 */
package com.garsadex.pocket.expenses.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.common.service.PersonalConfigCache;
import com.garsadex.pocket.expenses.net.ExpenseProtobufNet;
import com.garsadex.pocket.expenses.net.request.ConsumeTypeSaveRequest;
import com.garsadex.pocket.expenses.net.request.GlobalVersionRequest;
import com.garsadex.pocket.expenses.net.response.ConsumeTypeListResponse;
import com.garsadex.pocket.expenses.net.response.ConsumeTypeVersionResponse;
import com.garsadex.pocket.expenses.pojo.PurchaseType;
import com.garsadex.pocket.expenses.vo.PurchaseTypeListVo;
import com.garsadex.pocket.expenses.vo.PurchaseTypeVo;
import com.garsadex.pocket.utils.BackgroundTask;
import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class PurchaseTypeService extends BaseService {

    /**
     * This is the single shared cache; createConsumeTypeRequest reads its version, so each request
     * carries whatever version the cache reports.
     */
    public static PersonalConfigCache<PurchaseType> purchaseTypeService = new PersonalConfigCache<PurchaseType>("PurchaseTypeService",
            ConfigureModule.PURCHASE_TYPE, "sync_purchase_type_failed", PurchaseType.class, PurchaseType[].class, true) {

        @Override
        protected void sendRequest(Callback callback) {
            // The request is built at send time, so its version reflects the cache at that moment.
            ExpenseProtobufNet.getConsumeTypeList(createConsumeTypeRequest(), callback);
        }

        // Returns null because sendRequest builds its own request through createConsumeTypeRequest.
        @Override
        public Message buildMessage() {
            return null;
        }

        @Override
        protected <T> void handleResponse(Callback.CallbackInfo<T> info, Callback callback) {
            if (!info.error) {
                ConsumeTypeListResponse resp = (ConsumeTypeListResponse) info.data;
                List<PurchaseType> purchaseTypelist = ExpenseConverter.toPurchaseTypes(resp.consumeTypeList);
                // A null version is overwritten with -1 on the response object itself, so
                // callbackResult always receives a number.
                if (resp.globalVersion == null) {
                    resp.globalVersion = -1;
                }
                callbackResult(callback, null, purchaseTypelist, resp.globalVersion);
            } else {
                callbackError(callback, info.errorCode);
            }
        }
    };

    public static GlobalVersionRequest createConsumeTypeRequest() {
        int ts = 0;
        GlobalVersionRequest req = new GlobalVersionRequest();
        ts = purchaseTypeService.getVersion();
        // Negative versions leave req.globalVersion unset; zero and above are sent.
        if (ts >= 0) {
            req.globalVersion = ts;
        }
        req.requestMethod = "getConsumeTypeList";
        return req;
    }

    public static OnReturnResultWithCode<PurchaseTypeListVo> getPurchaseTypeLineLocal() {
        logStart("PurchaseTypeService", "getPurchaseTypeLineLocal", "");
        OnReturnResultWithCode<PurchaseTypeListVo> holder = new OnReturnResultWithCode<PurchaseTypeListVo>();
        List<PurchaseType> list = purchaseTypeService.getList();
        // When the cache has no list, holder.data stays unset, and loaded is set only when a list
        // exists.
        if (list != null) {
            holder.data = PurchaseTypeListVo.PurchaseTypeListFactory.fromPurchaseTypes(list);
            holder.data.loaded = true;
        }
        logEnd("PurchaseTypeService", "getPurchaseTypeLineLocal", holder);
        return holder;
    }

    public static OnReturnResultWithCode<PurchaseTypeListVo> getPurchaseTypeLineNet() {
        logStart("PurchaseTypeService", "getPurchaseTypeLineNet", "");
        final OnReturnResultWithCode<PurchaseTypeListVo> holder = new OnReturnResultWithCode<PurchaseTypeListVo>();
        // holder is returned as soon as load returns, so it carries data or an error only if the
        // callback has already run by then; unlike the local read, loaded is not set.
        purchaseTypeService.load(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    CallbackUtils.setError(holder, info.errorCode);
                } else {
                    List<PurchaseType> datas = (List<PurchaseType>) info.dataList;
                    holder.data = PurchaseTypeListVo.PurchaseTypeListFactory.fromPurchaseTypes(datas);
                }
            }
        }, false);
        logEnd("PurchaseTypeService", "getPurchaseTypeLineNet", holder);
        return holder;
    }


    public static void setPurchaseType(List<PurchaseTypeVo> purchaseTypeList, final ResultCallback<Void> callback) {
        logStart("PurchaseTypeService", "setPurchaseType", "purchaseTypeList=" + purchaseTypeList);
        new BackgroundTask() {
            @Override
            public void run() {
                List<PurchaseType> purchaseTypes = PurchaseTypeVo.PurchaseTypeFactory.toPurchaseTypes(purchaseTypeList);
                // The cached list is read before sending, so deletions are computed against the
                // cache's current contents.
                List<PurchaseType> currPurchaseType = purchaseTypeService.getList();
                ConsumeTypeSaveRequest req = new ConsumeTypeSaveRequest();
                req.consumeTypeList = ExpenseConverter.toPurchaseTypeNets(purchaseTypes);
                // Example: cached serverIds 1, 2 and 3, and an edited list holding 1, 3 and one
                // new type without a serverId, give delIds [2].
                req.delIds = findMissingServerIds(purchaseTypes, currPurchaseType);
                ExpenseProtobufNet.setConsumeTypes(req, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (info.error) {
                            callback.onError(info.errorCode);
                        } else {
                            ConsumeTypeVersionResponse resp = (ConsumeTypeVersionResponse) info.data;
                            // A null response still reports success but leaves the cache
                            // unchanged; otherwise the server's list and version replace it, with
                            // -1 when the version is absent.
                            if (resp != null) {
                                List<PurchaseType> plist = ExpenseConverter.toPurchaseTypes(resp.consumeTypeList);
                                int version = -1;
                                if (resp.globalVersion != null) {
                                    version = resp.globalVersion;
                                }
                                purchaseTypeService.saveValue(plist, version);
                            }
                            callback.onSuccess(null, null);
                        }
                        // This runs after either branch, so the end log is written once per reply.
                        logEnd("PurchaseTypeService", "setPurchaseType", "");
                    }
                });
            }
        }.execute();
    }

    /**
     * 返回旧列表中在新列表里找不到的serverId
     */
    private static List<Long> findMissingServerIds(List<PurchaseType> newTypes, List<PurchaseType> oldTypes) {
        // A null new list, or a null or empty old list, returns an empty list. Otherwise each old
        // entry is compared against every new one, and new types without a serverId never match.
        List<Long> missingServerIds = new ArrayList<Long>();
        if(newTypes == null || oldTypes == null || oldTypes.isEmpty()) {
            return missingServerIds;
        }
        for(PurchaseType old : oldTypes) {
            boolean foundNew = false;
            for(PurchaseType newType : newTypes) {
                if(newType.serverId != null && newType.serverId.equals(old.serverId)) {
                    foundNew = true;
                    break;
                }
            }
            if(!foundNew) {
                // An old entry with a null serverId never matches because equals(null) is false,
                // so null is added to the result.
                missingServerIds.add(old.serverId);
            }
        }
        return missingServerIds;
    }

}
