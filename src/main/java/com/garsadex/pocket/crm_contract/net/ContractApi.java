/*
 * Static wrappers for the contract protocol calls. Each method builds an anonymous ProtoRequest2
 * whose buildRequest returns the request message, sends it with a short value and a ProtocolCodes
 * command, and routes the decoded response to the given Callback. Most methods pass the caller's
 * prebuilt request straight through and let CallbackUtils.handleResp deliver the typed response.
 * The two search calls instead convert the protobuf results into app objects, pass related ids to
 * CustomerService.fetchCustomers, and deliver a search result object; a null or zero result code
 * counts as success and any other goes to CallbackUtils.errorCallback.
 */
package com.garsadex.pocket.crm_contract.net;

import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.crm_contract.pojo.CrmContract;
import com.garsadex.pocket.crm_contract.vo.CrmContractLineVo;
import com.garsadex.pocket.customer.dao.CustomerEditField;
import com.garsadex.pocket.customer.net.CustomerConverter;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.protobuf.order.PB_Contract;
import com.garsadex.pocket.protobuf.order.PB_ContractByCustReq;
import com.garsadex.pocket.protobuf.order.PB_ContractByCustRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractCreateReq;
import com.garsadex.pocket.protobuf.order.PB_ContractCreateRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractCustomSettingGetReq;
import com.garsadex.pocket.protobuf.order.PB_ContractCustomSettingGetRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractCustomSettingUpdateReq;
import com.garsadex.pocket.protobuf.order.PB_ContractCustomSettingUpdateRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractDeleteReq;
import com.garsadex.pocket.protobuf.order.PB_ContractDeleteRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractGetByOrderReq;
import com.garsadex.pocket.protobuf.order.PB_ContractGetByOrderRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractGetDeatilReq;
import com.garsadex.pocket.protobuf.order.PB_ContractGetDeatilRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractGetListReq;
import com.garsadex.pocket.protobuf.order.PB_ContractGetListRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractModifyReq;
import com.garsadex.pocket.protobuf.order.PB_ContractModifyRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractSearchReq;
import com.garsadex.pocket.protobuf.order.PB_ContractSearchRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomerSearchReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomerSearchRsp;
import com.garsadex.pocket.search.result.SearchResult2;
import com.garsadex.pocket.search.vo.CustomerSearchResult;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 合同相关API
 */
public class ContractApi {
    //获取合同自定义设置项
    public static void getCustomSetting(final PB_ContractCustomSettingGetReq req, final Callback cb) {
        // A new request object is made per call; the anonymous subclass captures req and cb, which
        // is why the parameters are final, and cb is also handed to send.
        new ProtoRequest2<PB_ContractCustomSettingGetRsp>() {

            @Override
            public Message buildRequest() {
                // The request is returned unchanged, so any field the server needs has to be set
                // by the caller beforehand.
                return req;
            }

            @Override
            public void onResponse(PB_ContractCustomSettingGetRsp rsp) throws IOException {
                // The typed response goes to CallbackUtils.handleResp with the callback; every
                // pass-through method in this class ends the same way.
                CallbackUtils.handleResp(cb, rsp);
            }
        }.send((short) 83, ProtocolCodes.CONTRACT_CUSTOM_SETTING_GET, cb);
    }

    //修改合同自定义设置项
    public static void updateCustomSetting(final PB_ContractCustomSettingUpdateReq req, final Callback cb) {
        // Same path as getCustomSetting; only the request and response types and the protocol code
        // differ.
        new ProtoRequest2<PB_ContractCustomSettingUpdateRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_ContractCustomSettingUpdateRsp rsp) throws IOException {
                CallbackUtils.handleResp(cb, rsp);
            }
        }.send((short) 83, ProtocolCodes.CONTRACT_CUSTOM_SETTING_UPDATE, cb);
    }

    //新建合同
    public static void createContract(final PB_ContractCreateReq req, final Callback cb) {
        // Create, delete and modify differ only in their message types and ProtocolCodes value.
        new ProtoRequest2<PB_ContractCreateRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_ContractCreateRsp rsp) throws IOException {
                CallbackUtils.handleResp(cb, rsp);
            }
        }.send((short) 83, ProtocolCodes.CONTRACT_CREATE, cb);
    }

    //删除合同
    public static void deleteContract(final PB_ContractDeleteReq req, final Callback cb) {
        new ProtoRequest2<PB_ContractDeleteRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_ContractDeleteRsp rsp) throws IOException {
                CallbackUtils.handleResp(cb, rsp);
            }
        }.send((short) 83, ProtocolCodes.CONTRACT_DELETE, cb);
    }

    //修改合同
    public static void modifyContract(final PB_ContractModifyReq req, final Callback cb) {
        new ProtoRequest2<PB_ContractModifyRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_ContractModifyRsp rsp) throws IOException {
                CallbackUtils.handleResp(cb, rsp);
            }
        }.send((short) 83, ProtocolCodes.CONTRACT_MODIFY, cb);
    }

    //合同列表
    public static void getContractList(final PB_ContractGetListReq req, final Callback cb) {
        // List, detail, by-order and by-customer lookups follow the same pass-through pattern.
        new ProtoRequest2<PB_ContractGetListRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_ContractGetListRsp rsp) throws IOException {
                CallbackUtils.handleResp(cb, rsp);
            }
        }.send((short) 83, ProtocolCodes.CONTRACT_GET_LIST, cb);
    }

    //合同详情
    public static void getContractDetail(final PB_ContractGetDeatilReq req, final Callback cb) {
        new ProtoRequest2<PB_ContractGetDeatilRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_ContractGetDeatilRsp rsp) throws IOException {
                CallbackUtils.handleResp(cb, rsp);
            }
        }.send((short) 83, ProtocolCodes.CONTRACT_GET_DETAIL, cb);
    }

    //根据订单获取合同
    public static void getContractsByOrder(final PB_ContractGetByOrderReq req, final Callback cb) {
        new ProtoRequest2<PB_ContractGetByOrderRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_ContractGetByOrderRsp rsp) throws IOException {
                CallbackUtils.handleResp(cb, rsp);
            }
        }.send((short) 83, ProtocolCodes.CONTRACT_GET_BY_ORDER, cb);
    }

    //根据客户获取合同列表
    public static void getContractsByCustomer(final PB_ContractByCustReq req, final Callback cb) {
        new ProtoRequest2<PB_ContractByCustRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_ContractByCustRsp rsp) throws IOException {
                CallbackUtils.handleResp(cb, rsp);
            }
        }.send((short) 83, ProtocolCodes.CONTRACT_BY_CUSTOMER, cb);
    }

    //搜索合同
    public static void searchContract(final String keyword, final int from, final int count, final Callback cb) {
        new ProtoRequest2<PB_ContractSearchRsp>() {

            @Override
            public Message buildRequest() {
                // Unlike the other calls, the request is built here from keyword, from and count,
                // so a fresh message is made each time buildRequest runs.
                PB_ContractSearchReq req = new PB_ContractSearchReq();
                req.keyword = keyword;
                req.from = from;
                req.count = count;
                return req;
            }

            @Override
            public void onResponse(PB_ContractSearchRsp rsp) throws IOException {
                Integer result = rsp.result;
                // A missing result code is treated the same as 0, meaning success.
                if (result == null || result == 0) {
                    // Sized to the raw list, but null entries are skipped below, so the final list
                    // can be shorter; a null contracts list yields an empty one.
                    List<CrmContract> contracts = new ArrayList<>(rsp.contracts == null ? 0 : rsp.contracts.size());
                    if (rsp.contracts != null) {
                        for (PB_Contract pb : rsp.contracts) {
                            if (pb == null) {
                                continue;
                            }
                            contracts.add(CrmContract.fromPb(pb));
                        }
                    }
                    // Raw CallbackInfo; only its data field is set here.
                    Callback.CallbackInfo retInfo = new Callback.CallbackInfo<>();
                    List<CrmContractLineVo> lineVos = new ArrayList<CrmContractLineVo>(contracts.size());
                    // A set removes repeated customer ids; contracts for customers 5, 5 and 9 give
                    // {5, 9}.
                    Set<Long> customerIds = new HashSet<Long>();
                    for (final CrmContract contract : contracts) {
                        customerIds.add(contract.customerId);
                    }
                    // Called with the distinct ids before the line VOs are built from the
                    // contracts.
                    CustomerService.fetchCustomers(customerIds);
                    // The factory's output is copied into lineVos in iteration order.
                    for (final CrmContractLineVo line : CrmContractLineVo.CrmContractLineVoFactory.fromContracts(contracts)) {
                        lineVos.add(line);
                    }
                    // The lines and rsp.end as given by the server form the SearchResult2 placed
                    // in data.
                    retInfo.data = new SearchResult2(lineVos, rsp.end);
                    // This branch calls cb.deliver directly with a CallbackInfo instead of going
                    // through handleResp.
                    cb.deliver(retInfo);
                } else {
                    // Any non-zero code is forwarded as-is for the callback to report.
                    CallbackUtils.errorCallback(cb, result);
                }
            }
        }.send((short) 83, ProtocolCodes.CONTRACT_SEARCH, cb);
    }

    // 搜索订单关联客户
    public static void searchOrderCustomer(final PB_OrderCustomerSearchReq req, final CustomerEditField field, final Callback cb){
        // Sent with the short value 81 where every other call in this class uses 83; the caller's
        // request passes through, but the response is reshaped into a CustomerSearchResult.
        new ProtoRequest2<PB_OrderCustomerSearchRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_OrderCustomerSearchRsp rsp) throws IOException {
                Integer result = rsp.result;
                // The search key is read from the request, not the response, and is later passed
                // to the line VO factory.
                String key = req.key;
                if (result == null || result == 0) {
                    // A null custms list gives an empty customer list rather than an error.
                    List<PB_Customer> custms = rsp.custms;
                    List<Customer> customers = new ArrayList<Customer>(custms == null ? 0 : custms.size());
                    if (custms != null) {
                        for (PB_Customer pbc : custms) {
                            Customer customer = CustomerConverter.toCustomer(pbc);
                            // Customers the user does not follow are flagged isCCToMe; followed
                            // ones keep whatever value the converter set.
                            if (!customer.isFollow) {
                                customer.isCCToMe = true;
                            }
                            customers.add(customer);
                        }
                    }
                    // Collects contact ids of the found customers, not customer ids as in
                    // searchContract.
                    HashSet<Long> cIds = new HashSet<Long>();
                    for (final Customer customer : customers) {
                        List<Long> contactIds = customer.contactIds;
                        if (contactIds != null) {
                            for (final Long cId : contactIds) {
                                // Only non-null, positive ids are kept and the set removes
                                // repeats, so contactIds [3, null, 0, 3, 7] collect as {3, 7}.
                                if (cId != null && cId > 0) {
                                    cIds.add(cId);
                                }
                            }
                        }
                    }
                    // Ids from all customers are gathered first, so fetchCustomers is called once
                    // per response rather than once per customer.
                    CustomerService.fetchCustomers(cIds);
                    // Line VOs are built from the customers together with the search key, the edit
                    // field and the request's prop_id.
                    List<CustomerLineVo> customerLineVos = CustomerLineVo.CustomerLineVoFactory.fromCustomers(customers, key, field, req.prop_id);
                    CustomerSearchResult result_customer = new CustomerSearchResult();
                    // A missing ended value becomes page index 0.
                    result_customer.pageIndex = rsp.ended == null ? 0 : rsp.ended;
                    result_customer.customerLines = customerLineVos;
                    // Unlike searchContract, the built result is delivered through
                    // CallbackUtils.handleResp.
                    CallbackUtils.handleResp(cb, result_customer);
                } else {
                    CallbackUtils.errorCallback(cb, result);
                }
            }
        }.send((short) 81, ProtocolCodes.ORDER_CUSTOMER_SEARCH, cb);
    }
}
