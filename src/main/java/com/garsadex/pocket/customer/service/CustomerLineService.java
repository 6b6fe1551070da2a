/*
 * Builds customer list pages in two ways. One reads the local database synchronously. The other
 * asks the server for changes relative to a previously shown list. The network path runs two
 * result processors in order. The first removes deleted ids from the shared cache and converts
 * updated customers. The second receives that conversion as lastResult and merges it into a copy
 * of the old list, then sorts and trims the result to the page size. Both methods report through a
 * ListResult that they create and return.
 */
package com.garsadex.pocket.customer.service;

import com.garsadex.pocket.common.callback.ListResult;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.service.net.NetTask;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.pojo.CustmListReqParam;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_CustmModuleGetListReq;
import com.garsadex.pocket.protobuf.PB_CustmModuleGetListRsp;

import java.util.ArrayList;
import java.util.List;

public class CustomerLineService {

    /**
     * Reads one page of customer lines from the local database, starting from the optional anchor
     * line.
     */
    public static ListResult<CustomerLineVo> getCustomerLines(CustmListReqParam reqParam, CustomerLineVo anchor) {

        ListResult<CustomerLineVo> result = new ListResult<CustomerLineVo>();
        result.success = true;
        // A null parameter or any filter condition skips the local query and returns a successful
        // result with no list set.
        if (reqParam == null || reqParam.condition != null) {
            return result;
        }
        // Only sort types 1, 2, 3 and 5 use the local path; any other value returns the same
        // successful, list-less result.
        switch(reqParam.sortType) {
            case 5:
            case 1:
            case 2:
            case 3:
                break;
            default:
                return result;
        }
        
        try {
            // 锚点
            Customer cus = null;
            // The anchor line is resolved to its stored customer by id. With no anchor, cus stays
            // null when passed to queryPage.
            if (anchor != null) {
                cus = CustomerDaoImpl.INSTANCE.findById(anchor.id);
            }
            // 本地数据库
            List<Customer> cusList = CustomerDaoImpl.INSTANCE.queryPage(cus, reqParam.pageSize, reqParam.sortType, reqParam.filterType, null);

            // The lines are sorted again with the request's sort type after conversion, before
            // they are published.
            List<CustomerLineVo> lines = CustomerLineVo.CustomerLineVoFactory.fromCustomers(cusList, null, true);

            CustomerListService.applySort(lines, reqParam.sortType);
            result.list = lines;
        } catch (Exception e) {
            AppLogger.error("NewCustmServer", e);
            result.success = false;
            result.error = e;
        }

        return result;
    }


    /**
     * Requests list changes from the server and merges them into the previously returned page.
     */
    public static ListResult<CustomerLineVo> fetchCustomerLines(final CustmListReqParam param, CustomerLineVo anchor, ListResult<CustomerLineVo> oldResult) {

        final ListResult<CustomerLineVo> result = new ListResult<CustomerLineVo>();
        // The old list is used both to build the request and as the base the second processor
        // merges into.
        final List<CustomerLineVo> oldList = oldResult == null ? null : oldResult.list;

        PB_CustmModuleGetListReq req  = CustmListReqParam.toRequest(param, anchor, oldList);

        new NetTask<PB_CustmModuleGetListReq, PB_CustmModuleGetListRsp>("getCustomerLineNet")
                .setRequest(req).setCommand((short) 54, CommonConstants.CUSTM_MODULE_GET_LIST, PB_CustmModuleGetListRsp.class)
                .addErrorListener(new NetTask.ErrorListener<PB_CustmModuleGetListRsp>() {

                    @Override
                    public void onError(Integer errorCode, PB_CustmModuleGetListRsp response, Callback callback) {
                        // A server error only sets success to false and the code; list is not
                        // touched.
                        result.success = false;
                        result.code = errorCode;
                    }
                })
        .addResultProcessor(new NetTask.ResultProcessor<PB_CustmModuleGetListRsp>() {
            @Override
            public Object process(PB_CustmModuleGetListRsp response, Object lastResult, Callback callback) {
                // The first processor drops deleted ids from the cache and converts the updates.
                // Its return value becomes lastResult in the next processor.
                CustomerListService.removeFromCache(response.dels);

                return CustomerListService.convertCustomers(response.updates, param.filterType);
            }
        })
        .addResultProcessor(new NetTask.ResultProcessor<PB_CustmModuleGetListRsp>() {
            @Override
            public Object process(PB_CustmModuleGetListRsp response, Object lastResult, Callback callback) {
                // The merge works on a fresh list, so the old result's list object itself is not
                // handed to the removal and merge helpers.
                List<CustomerLineVo> mergeList = new ArrayList<CustomerLineVo>();
                if (oldList != null) {
                    mergeList.addAll(oldList);
                }
                // 从旧数据中删除
                mergeList = CustomerListService.removeByIds(mergeList, response.dels);

                // merge
                mergeList = CustomerListService.mergeCustomerLines(mergeList, (List<Customer>) lastResult);
                // 排序
                CustomerListService.applySort(mergeList, param.sortType);

                // Trims to the page size; for example, with pageSize 20 and 25 merged lines, the
                // first 20 after sorting are kept. subList returns a view of mergeList.
                if (mergeList != null && mergeList.size() > param.pageSize) {
                    mergeList = mergeList.subList(0, param.pageSize);
                }
                result.list = mergeList;
                result.success = true;

                // This is the last processor, and the result is published through the captured
                // result object rather than the return value.
                return null;
            }
        })
                .execute(null);
        // Returned right after execute; the fields are set only by the error listener or the
        // processors.
        return result;
    }
}
