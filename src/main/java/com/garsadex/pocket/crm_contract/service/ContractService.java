/*
 * Fetches one page of a customer's contracts from the server. getContractsByCustomer builds a
 * PB_ContractByCustReq from the customer id, the page size and, for later pages, the last shown
 * contract as a cursor. It sends the request through ContractApi. In the callback it converts each
 * non-null PB_Contract to a CrmContract and then to a filled CrmContractLineVo row. The result
 * object is created before the call, filled inside the callback and returned to the caller; on
 * failure it gets the error code instead of rows.
 */
package com.garsadex.pocket.crm_contract.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.crm_contract.net.ContractApi;
import com.garsadex.pocket.crm_contract.pojo.CrmContract;
import com.garsadex.pocket.crm_contract.vo.CrmContractLineVo;
import com.garsadex.pocket.protobuf.order.PB_Contract;
import com.garsadex.pocket.protobuf.order.PB_ContractByCustReq;
import com.garsadex.pocket.protobuf.order.PB_ContractByCustRsp;

import java.util.ArrayList;
import java.util.List;

/**
 * The contracts of one customer, page by page from the server.
 */
public class ContractService extends BaseService {

    /** A page of count contracts of the customer after the row from (null: the first page). */
    public static OnReturnResultWithCode<CrmContractLineVo> getContractsByCustomer(long customerId, int count,
                                                                                   CrmContractLineVo from) {
        final OnReturnResultWithCode<CrmContractLineVo> result = new OnReturnResultWithCode<CrmContractLineVo>();
        PB_ContractByCustReq req = new PB_ContractByCustReq();
        req.customer_id = customerId;
        req.count = count;
        if (from != null && from.contract != null) {
            // The last shown row's contract goes back as the cursor so the server continues after
            // it; a row without a contract is treated like the first page.
            req.last_contract = ContractListDataHelper.toPb(from.contract);
        }
        ContractApi.getContractsByCustomer(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    // The failure is logged with the service, method and request names before the
                    // result is marked.
                    logError("ContractService", "getContractsByCustomer", "PB_ContractByCustReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                    // Returning here leaves dataList unset, so a failed call carries only the
                    // error code and no rows.
                    return;
                }
                PB_ContractByCustRsp rsp = (PB_ContractByCustRsp) info.data;
                List<CrmContract> contracts = new ArrayList<CrmContract>();
                // A null reply or a null contract list gives an empty, not null, dataList; null
                // entries inside the list are dropped.
                if (rsp != null && rsp.contracts != null) {
                    for (PB_Contract pb : rsp.contracts) {
                        if (pb != null) {
                            contracts.add(CrmContract.fromPb(pb));
                        }
                    }
                }
                // Passing true makes each row look up its customer and owner in the local caches.
                result.dataList = CrmContractLineVo.Transformer.transform(contracts, true);
            }
        });
        return result;
    }
}
