/*
 * Fetches one page of order lines from the server. It turns the LoaderRequest and its
 * CdaIntentData into an OrderLineReq carrying the page size, a paging anchor, an order-time range
 * and a person/group filter, and passes it to CrmOrderDataProvider.fetchOrderLines. It then copies
 * either the error or the returned lines into the LoaderResult. The results list is always
 * non-null, even when there is no request.
 */
package com.garsadex.pocket.subscribe.loader;

import android.content.Context;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.crm_order.req.LookPerson;
import com.garsadex.pocket.crm_order.req.OrderLineReq;
import com.garsadex.pocket.crm_order.req.TimeParam;
import com.garsadex.pocket.crm_order.service.CrmOrderDataProvider;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.subscribe.func.cda.CdaIntentData;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增订单列表的一页，从服务端取：下单时间在 CdaIntentData 的时间段内，dates 不空时只看这些人
 * （clickDates 为其部门）。翻页时 startId 是上一页最后一单的 serverId，data.sourceId 是它的金额。
 */
public class NewlyCrmOrdertLoader<T> extends BaseLoader<LoaderResult<List<T>>, CdaIntentData> {

    public NewlyCrmOrdertLoader(Context context, LoaderRequest request) {
        super(context, request);
    }

    @Override
    public LoaderResult<List<T>> loadInBackground() {
        LoaderResult<List<T>> result = new LoaderResult<List<T>>();
        result.results = new ArrayList<T>();
        if (request == null) {
            return result;
        }
        CdaIntentData data = request.data;
        OrderLineReq req = new OrderLineReq();
        // count is passed through as is, including zero or negative values; no default page size
        // is applied here.
        req.count = request.count;
        // The paging anchor is a stub order line with only serverId and price filled in. When data
        // is null the price sent is 0.
        if (request.startId > 0) {
            CrmOrderLineVo last = new CrmOrderLineVo();
            last.order = new CrmOrder();
            last.order.serverId = request.startId;
            last.order.price = data == null ? 0 : data.sourceId;
            req.lastCrmOrderVo = last;
        }
        if (data != null) {
            // A time range is sent only when endTime is positive; startTime is copied without any
            // check.
            if (data.endTime > 0) {
                req.orderedTime = new TimeParam();
                req.orderedTime.beginTime = data.startTime;
                req.orderedTime.endTime = data.endTime;
            }
            // No person filter is sent when dates is empty. Both id lists are copied into new
            // ArrayLists, and groupIds becomes an empty list rather than null when clickDates is
            // null.
            if (CollectionUtils.isNotEmpty(data.dates)) {
                req.lookPerson = new LookPerson();
                req.lookPerson.personIds = new ArrayList<Long>(data.dates);
                req.lookPerson.groupIds = data.clickDates == null ? new ArrayList<Long>() : new ArrayList<Long>(data.clickDates);
            }
        }
        OnReturnResultWithCode<CrmOrderLineVo> rsp = CrmOrderDataProvider.fetchOrderLines(req);
        // On error the result keeps its empty list, and dataList is not read. A null dataList on
        // success also leaves the list empty.
        if (rsp.error) {
            result.error = true;
            result.errorCode = rsp.errorCode;
        } else if (rsp.dataList != null) {
            // This is an unchecked cast. Callers must use CrmOrderLineVo or a supertype as T, or
            // reading the list fails with a ClassCastException.
            result.results.addAll((List<T>) rsp.dataList);
        }
        return result;
    }
}
