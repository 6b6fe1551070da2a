/*
 * Fetches one page of operation-log records for a server id and turns them into a
 * CustomerChangeLog, which is delivered through the callback. fetchOptLogs builds the request from
 * srvId, count and skip. Its parseResponse decodes the body itself with Wire and maps each record
 * to a CustomerChangeEntry holding the operator, time, note and per-field details. For "custmid"
 * changes whose new value has an id but no name, it looks the customers up through CustomerService
 * and rewrites that new value to include the name. fetchOptLogsSafely runs the same call inside a
 * BackgroundTask and reports exceptions thrown there as a failed callback.
 */
package com.garsadex.pocket.customer.net;

import android.util.Log;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.customer.net.CustomerChangeLog.CustomerChangeEntry;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.log.AppLog;
import com.garsadex.pocket.protobuf.PB_ComGetOptLogListReq;
import com.garsadex.pocket.protobuf.PB_ComGetOptLogListRsp;
import com.garsadex.pocket.protobuf.PB_ComOptLogInfo;
import com.garsadex.pocket.protobuf.PB_ComOptLogRecord;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 客户相关的历史请求
 */
public class CustomerOptLogApi {
    /**
     * 获取操作日志列表
     *
     * @param count 获取的条数
     * @param skip  偏移量
     */
    public static void fetchOptLogs(final long srvId, long count, final int skip, final Callback callback) {
        // parseResponse is overridden instead of onResponse, so decoding, error checking and
        // delivery all happen here with the callback passed in as cb.
        new ProtoRequest2() {

            @Override
            public Message buildRequest() {
                PB_ComGetOptLogListReq req = new PB_ComGetOptLogListReq();
                req.count = count;
                req.skip = skip;
                req.srv_id = srvId;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream body, Callback cb) throws IOException {

                PB_ComGetOptLogListRsp rsp = new Wire().parseFrom(body, PB_ComGetOptLogListRsp.class);
                Integer result = rsp.result;
                // A null result counts as success. A non-zero code goes to errorCallback and
                // nothing is delivered; for example, result 5 stops here with error code 5.
                if (result != null && result.intValue() != 0) {
                    CallbackUtils.errorCallback(cb, result.intValue());
                    return;
                }
                List<PB_ComOptLogRecord> records = rsp.records;

                // A missing record list becomes empty, so an empty page still delivers a log with
                // version 0 and no entries.
                if (records == null) {
                    records = new ArrayList<PB_ComOptLogRecord>();
                }

                CustomerChangeLog customerChangeLog = new CustomerChangeLog();
                // version is the number of records in this page, not a value read from the server;
                // for example, 20 records give version 20.
                customerChangeLog.version = records.size();
                List<CustomerChangeEntry> changeEntries = new ArrayList<CustomerChangeEntry>();
                customerChangeLog.entries = changeEntries;
                if (records != null) {
                    for (PB_ComOptLogRecord record : records) {
                        CustomerChangeEntry itemChangeEntry = new CustomerChangeEntry();
                        // Missing numeric fields default to 0 instead of failing, both here and
                        // for the operator id and timestamp below.
                        itemChangeEntry.seq = record.srv_id == null ? 0L : record.srv_id.longValue();
                        itemChangeEntry.id = record.id == null ? 0L : record.id.longValue();
                        CustomerChangeEntry.CustomerChangeOperator operator = new CustomerChangeEntry.CustomerChangeOperator();
                        // Without opt_person the operator stays an empty object rather than null.
                        if (record.opt_person != null) {
                            operator.id = record.opt_person.pid == null ? 0L : record.opt_person.pid.longValue();
                            // The contact is looked up locally by pid, which is 0 when the server
                            // sent none.
                            operator.contact = ContactService.getContact(operator.id);
                            operator.name = record.opt_person.name;
                        }
                        itemChangeEntry.operator = operator;
                        itemChangeEntry.timestamp = record.opt_time == null ? 0L : record.opt_time.longValue();
                        List<CustomerChangeEntry.CustomerChangeDetail> fieldChanges = new ArrayList<CustomerChangeEntry.CustomerChangeDetail>();
                        if (record.opt_logs != null) {
                            Set<Long> customerIds = new HashSet<Long>();
                            Map<CustomerChangeEntry.CustomerChangeDetail, Long> changeCustomerIds = new HashMap<CustomerChangeEntry.CustomerChangeDetail, Long>();
                            for (PB_ComOptLogInfo info : record.opt_logs) {
                                CustomerChangeEntry.CustomerChangeDetail fieldChange = new CustomerChangeEntry.CustomerChangeDetail();
                                // 低位为变更类型，USERDEFINE 位标记自定义字段
                                fieldChange.fromType = CustomerChangeEntry.CustomerChangeType.fromCode(info.type == null ? 0
                                        : info.type.intValue()
                                        & CustomerChangeEntry.CustomerChangeType.toCode(CustomerChangeEntry.CustomerChangeType.USERDEFINE) - 1);
                                // Subtraction binds tighter than &, so fromType is decoded from
                                // the type masked with the USERDEFINE code minus one. changed is
                                // true only when the type contains every bit of the USERDEFINE
                                // code, and false when the type is null. For example, if that code
                                // were 8, type 9 would give fromType from code 1 and changed true.
                                fieldChange.changed = info.type != null && (info.type.intValue()
                                        & CustomerChangeEntry.CustomerChangeType.toCode(CustomerChangeEntry.CustomerChangeType.USERDEFINE))
                                        == CustomerChangeEntry.CustomerChangeType.toCode(CustomerChangeEntry.CustomerChangeType.USERDEFINE);
                                fieldChange.field = info.member_name;
                                fieldChange.oldValues = info.org_value;
                                fieldChange.newValues = info.dest_value;
                                fieldChange.remark = info.reason;
                                // Only the first dest value is parsed. A custmid change whose JSON
                                // has custmid but no custm_name is queued for a name lookup by
                                // recording its id in both the set and the map.
                                if ("custmid".equals(fieldChange.field) && CollectionUtils.isNotEmpty(fieldChange.newValues)) {
                                    String destJson = info.dest_value.get(0);
                                    try {
                                        JSONObject object = new JSONObject(destJson);
                                        // 只有客户id没有名称时，需要补全客户名称
                                        if (!object.has("custm_name") && object.has("custmid")) {
                                            long custmId = object.getLong("custmid");
                                            customerIds.add(custmId);
                                            changeCustomerIds.put(fieldChange, custmId);
                                        }
                                    } catch (Exception e) {
                                        // JSON that fails to parse is printed and skipped, so the
                                        // detail keeps the raw new values from the server.
                                        e.printStackTrace();
                                    }
                                } else {
                                    // This logs for every detail that is not a custmid change with
                                    // new values; such details are still added below.
                                    AppLog.log("ComLogHistoryProtobuf",
                                            "SC_CUSTMID \u5bf9\u4e8e\u7684json\u5b57\u6bb5\u627e\u4e0d\u5230");
                                }
                                fieldChanges.add(fieldChange);
                            }
                            // Copies the ids before fetchCustomers receives the original set, so
                            // the lookup below uses its own set.
                            Set<Long> queryIds = new HashSet<Long>();
                            queryIds.addAll(customerIds);
                            CustomerService.fetchCustomers(customerIds);
                            // Only customers returned by this query get their names filled in. An
                            // id it does not return leaves that detail's new values exactly as
                            // received.
                            List<Customer> customers = CustomerService.queryCustomers(queryIds);
                            for (CustomerChangeEntry.CustomerChangeDetail fieldChange : fieldChanges) {
                                for (Customer customer : customers) {
                                    // Each detail is compared with every returned customer.
                                    // Details never queued have no map entry, so they are never
                                    // rewritten.
                                    Long custmId = changeCustomerIds.get(fieldChange);
                                    if (custmId != null && custmId == customer.serverId) {
                                        // On a match, the new values are replaced by a single JSON
                                        // string holding both custmid and custm_name. For example,
                                        // id 42 becomes one entry carrying 42 and that customer's
                                        // name. The break stops at the first match.
                                        fieldChange.newValues = new ArrayList<String>();
                                        try {
                                            JSONObject object = new JSONObject();
                                            object.put("custmid", customer.serverId);
                                            object.put("custm_name", customer.name);
                                            fieldChange.newValues.add(object.toString());
                                            break;
                                        } catch (Exception e) {
                                            // If building the JSON fails, newValues stays as the
                                            // empty list assigned just above, and matching stops
                                            // for this detail.
                                            e.printStackTrace();
                                            AppLog.log("ComLogHistoryProtobuf", Log.getStackTraceString(e));
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // A record without opt_logs gets an empty detail list, never null.
                        itemChangeEntry.details = fieldChanges;
                        itemChangeEntry.note = record.note;
                        changeEntries.add(itemChangeEntry);

                    }
                }

                Callback.CallbackInfo<CustomerChangeLog> callbackInfo = new Callback.CallbackInfo<CustomerChangeLog>();
                callbackInfo.data = customerChangeLog;
                // Delivery happens on every path that has not returned early with an error,
                // including an empty page.
                cb.deliver(callbackInfo);
            }
        }.send((short) 64, ProtocolCodes.COM_GET_OPT_LOG_LIST, callback);
    }

    /**
     * 在后台获取操作日志列表，出现异常时回调失败
     */
    public static void fetchOptLogsSafely(final long srvId, final long count, final int skip, final Callback callback) {
        BackgroundTask task = new BackgroundTask() {
            @Override
            public void run() {
                try {
                    // Only exceptions thrown while fetchOptLogs runs inside run() are caught here.
                    fetchOptLogs(srvId, count, skip, callback);
                } catch (Exception e) {
                    // The failure callback fires before the stack trace is printed.
                    CallbackUtils.exceptionCallback(callback);
                    e.printStackTrace();
                }
            }
        };
        task.execute();

    }

}
