/*
 * Asks the server for customer-related product data through CrmProductNetApi. An on-sale check
 * passes its reply straight to the caller's callback. A page of a customer's products is turned
 * into CrmProductLineVo items, cached in CrmProductLineCache and returned with the reply's
 * pd_total. toProducts merges each product's new_sales value into the converted products by id.
 */
package com.garsadex.pocket.crm_product.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.crm_product.net.CrmProductNetApi;
import com.garsadex.pocket.crm_product.pojo.CrmProduct;
import com.garsadex.pocket.crm_product.vo.CrmProductLineVo;
import com.garsadex.pocket.protobuf.product.PB_PdCusGetListInfo;
import com.garsadex.pocket.protobuf.product.PB_PdCusGetListReq;
import com.garsadex.pocket.protobuf.product.PB_PdCusGetListRsp;
import com.garsadex.pocket.protobuf.product.PB_PdOnSaleCheckReq;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户-产品
 */
public class CrmProductThirdService extends BaseService {
    /**
     * 检测是否已经有在售的产品
     *
     * @param c
     * @param showTipDialog 为true时交给runInBackground执行，否则直接在当前线程执行
     */
    public static void checkHasOnSaleProduct(final Callback c, boolean showTipDialog) {
        // Runs on runAsync when showTipDialog is true and on the calling thread otherwise. Either
        // way, the reply goes to c unchanged and an exception becomes error code 12.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    CrmProductThirdService.logStart("CrmProductThirdService", "checkHasOnSaleProduct", "");
                    PB_PdOnSaleCheckReq request = new PB_PdOnSaleCheckReq();
                    CrmProductNetApi.checkOnSale(request, c);
                } catch (Exception e) {
                    CrmProductThirdService.logException(e);
                    CallbackUtils.errorCallback(c, 12);
                }
            }
        };
        if (showTipDialog) {
            runAsync(r, c);
        } else {
            r.run();
        }
    }

    /**
     * 获取一个客户关联的所有的产品信息
     *
     * @param custmId
     * @param limitCount
     * @param offset
     */
    public static OnReturnResultWithCode<CrmProductLineVo> getProductsByCustomer(final long custmId, final int limitCount, final int offset) {
        // Returned as soon as getCustomerProducts returns, so it holds data or an error only if
        // the callback ran before that. skip and count page the request, e.g. offset 20 and
        // limitCount 10 ask for up to 10 items after the first 20.
        final OnReturnResultWithCode<CrmProductLineVo> result = new OnReturnResultWithCode<CrmProductLineVo>();
        try {
            PB_PdCusGetListReq request = new PB_PdCusGetListReq();
            request.count = limitCount;
            request.custmid = custmId;
            request.skip = offset;
            logStart("CrmProductThirdService", "getProductByCustm", "custmId = " + custmId + " count = " + limitCount);
            CrmProductNetApi.getCustomerProducts(request, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> r) {
                    result.error = r.error;
                    if (r.error) {
                        CrmProductThirdService.logNetError("CrmProductThirdService", "getProductByCustm", "PB_PdGetListReq", r.errorCode);
                        CallbackUtils.setError(result, r.errorCode);
                    } else {
                        PB_PdCusGetListRsp response = (PB_PdCusGetListRsp) r.data;
                        if (response != null) {
                            List<CrmProductLineVo> list = CrmProductLineVo.fromProducts(toProducts(response.infos));
                            // The converted list is cached before it is handed back, and extra
                            // carries the reply's pd_total.
                            CrmProductLineCache.cache(list);
                            result.dataList = list;
                            result.extra = response.pd_total;
                        } else {
                            // A successful reply without a body gives an empty list and no extra.
                            result.dataList = new ArrayList<CrmProductLineVo>();
                        }
                    }
                }
            });
        } catch (Exception e) {
            logException(e);
            result.error = true;
            result.errorCode = 10;
        }
        return result;
    }

    private static List<CrmProduct> toProducts(List<PB_PdCusGetListInfo> infos) {
        // Builds a map from pdid to new_sales, skipping entries where either is null, then sets
        // each product's newSales by serverId. A product with no entry gets null, and a repeated
        // pdid keeps the last value.
        List<CrmProduct> list = CrmProduct.fromCusListInfoList(infos);
        if (CollectionUtils.isNotEmpty(list)) {
            Map<Long, Double> map = new HashMap<Long, Double>();
            for (PB_PdCusGetListInfo i : infos) {
                if (i != null && i.pdid != null && i.new_sales != null) {
                    map.put(i.pdid, i.new_sales);
                }
            }
            for (CrmProduct p : list) {
                p.newSales = map.get(p.serverId);
            }
        }
        return list;

    }
}
