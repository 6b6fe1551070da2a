/*
 * Wraps four mass-SMS server calls as static methods. Each builds an anonymous ProtoRequest2 that
 * fills a protobuf request, sends it with a protocol code, and turns the reply into a CallbackInfo
 * delivered to the caller's callback. The first method decodes the raw byte stream itself with
 * Wire; the other three receive a reply already typed in onResponse. Where the result is checked,
 * a negative value goes to CallbackUtils.errorCallback and the method stops there, so the callback
 * gets either the error or the data for that reply. Missing optional reply fields are replaced
 * with fixed defaults before delivery.
 */
package com.garsadex.pocket.customer.net;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.customer.pojo.CustomerBriefRecord;
import com.garsadex.pocket.protobuf.PB_DsFindKeyWordReq;
import com.garsadex.pocket.protobuf.PB_DsFindKeyWordRsp;
import com.garsadex.pocket.protobuf.PB_DsGetRemainReq;
import com.garsadex.pocket.protobuf.PB_DsGetRemainRsp;
import com.garsadex.pocket.protobuf.PB_DsSendCheckReq;
import com.garsadex.pocket.protobuf.PB_DsSendCheckRsp;
import com.garsadex.pocket.protobuf.PB_DsSendListReq;
import com.garsadex.pocket.protobuf.PB_DsSendListRsp;
import com.garsadex.pocket.protobuf.PB_DsSendStat;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// 短信群发相关接口
public class DomainSmsApi {

    /**
     * 短信群发前置检测，包括查询短信群发的权限, 可用的次数等等
     * 
     * @param cb
     */
    public static void checkSendPrerequisite(final Callback cb) {
        // Raw ProtoRequest2, so the reply arrives as a byte stream in parseResponse and must be
        // decoded here; the callback passed into parseResponse is used for both the error and the
        // delivery.
        new ProtoRequest2() {

            @Override
            public Message buildRequest() {
                PB_DsSendCheckReq req = new PB_DsSendCheckReq();
                req.pid = ApplicationUtils.getServerId();
                req.did = ApplicationUtils.getDid();
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream is, Callback callback) throws IOException {
                Wire wire = new Wire();
                PB_DsSendCheckRsp rsp = wire.parseFrom(is, PB_DsSendCheckRsp.class);

                // A null result counts as success and only a present negative value is an error;
                // the return keeps a success delivery from following the error callback.
                if (rsp.result != null && rsp.result < 0) {
                    // handle general message error
                    CallbackUtils.errorCallback(callback, rsp.result);
                    return;
                }

                CallbackInfo<DomainSmsPrerequisiteRsp> callbackInfo = new CallbackInfo<DomainSmsPrerequisiteRsp>();
                DomainSmsPrerequisiteRsp rspData = new DomainSmsPrerequisiteRsp();
                // Absent reply fields get defaults: check_result 1, bill_border 50, counts and
                // times 0; sign stays null when absent, so consumers must handle a null sign.
                rspData.checkResult = rsp.check_result == null ? 1 : rsp.check_result;
                rspData.remainSendCount = rsp.remain_send_cnt == null ? 0 : rsp.remain_send_cnt;
                rspData.sendBeginTime = rsp.send_begin_time == null ? 0 : rsp.send_begin_time;
                rspData.sendEndTime = rsp.send_end_time == null ? 0 : rsp.send_end_time;
                rspData.sign = rsp.sign == null ? null : rsp.sign;
                rspData.billBorder = rsp.bill_border == null ? 50 : rsp.bill_border;
                callbackInfo.data = rspData;

                callback.deliver(callbackInfo);
            }

        }.send((short) 27, ProtocolCodes.DS_SEND_CHECK, cb);
    }

    /**
     * 根据关键字，模糊查询关键字
     * 
     * @param keyword
     * @param cb
     */
    public static void findKeyWords(final String keyword, final Callback cb) {

        // Typed ProtoRequest2, so onResponse receives a PB_DsFindKeyWordRsp; errors and data go to
        // cb captured from the enclosing method.
        new ProtoRequest2<PB_DsFindKeyWordRsp>() {

            @Override
            public Message buildRequest() {
                PB_DsFindKeyWordReq req = new PB_DsFindKeyWordReq();
                // The keyword is sent unchanged, with no trimming or empty check.
                req.content = keyword;
                return req;
            }

            @Override
            public void onResponse(PB_DsFindKeyWordRsp rsp) throws IOException {

                if (rsp.result != null && rsp.result < 0) {
                    CallbackUtils.errorCallback(cb, rsp.result);
                    return;
                }

                CallbackInfo<String> callbackInfo = new CallbackInfo<String>();
                List<String> keyWords = null;
                // An absent or empty key_words list yields a null dataList rather than an empty
                // one, so receivers must null-check; otherwise the words are copied into a new
                // ArrayList.
                if (rsp.key_words != null && rsp.key_words.size() > 0) {
                    keyWords = new ArrayList<String>();
                    keyWords.addAll(rsp.key_words);
                }
                callbackInfo.dataList = keyWords;
                cb.deliver(callbackInfo);
            }

        }.send((short) 27, ProtocolCodes.DS_FIND_KEY_WORD, cb);
    }

    /**
     * 获取短信剩余的份数
     * 
     * @param cb
     */
    public static void getRemainCount(final Callback cb) {
        new ProtoRequest2<PB_DsGetRemainRsp>() {

            @Override
            public Message buildRequest() {
                PB_DsGetRemainReq req = new PB_DsGetRemainReq();
                req.did = ApplicationUtils.getDid();
                return req;
            }

            @Override
            public void onResponse(PB_DsGetRemainRsp rsp) throws IOException {

                if (rsp.result != null && rsp.result < 0) {
                    CallbackUtils.errorCallback(cb, rsp.result);
                    return;
                }

                CallbackInfo<Long> callbackInfo = new CallbackInfo<Long>();
                // A missing remain is delivered as 0, so 0 may mean either none left or not
                // reported.
                callbackInfo.data = rsp.remain == null ? 0 : rsp.remain;
                cb.deliver(callbackInfo);
            }

        }.send((short) 27, ProtocolCodes.DS_GET_REMAIN, cb);
    }

    /**
     * 获取短信详情
     * 
     * @param sendId
     * @param count
     * @param cb
     */
    public static void getSendList(final long sendId, final int count, final Callback cb) {

        new ProtoRequest2<PB_DsSendListRsp>() {

            @Override
            public Message buildRequest() {
                PB_DsSendListReq req = new PB_DsSendListReq();
                // The did here comes from MoaApplication's current did, not from
                // ApplicationUtils.getDid as in the other requests.
                req.did = MoaApplication.getInstance2().getCurrentDid();
                req.send_id = sendId;
                req.count = count;
                return req;
            }

            @Override
            public void onResponse(PB_DsSendListRsp rsp) throws IOException {

                CallbackInfo<CustomerBriefRecord> cbInfo = new CallbackInfo<CustomerBriefRecord>();
                List<CustomerBriefRecord> records = null;
                // Null or empty stats give a null dataList; null entries inside the list are
                // skipped, so the record count can be lower than stats.size().
                if (rsp.stats != null && rsp.stats.size() > 0) {
                    records = new ArrayList<CustomerBriefRecord>();

                    for (PB_DsSendStat stat : rsp.stats) {
                        if (stat == null) {
                            continue;
                        }
                        CustomerBriefRecord record = new CustomerBriefRecord();
                        // Stat fields are carried in CustomerBriefRecord slots: did to rowId, pid
                        // to contactId, content to extra, module to type (default 1),
                        // module_req_unique to remark, send_id to timestamp, bill_cnt to sourceId,
                        // send_time to id and desc to title. Readers must use this mapping, and
                        // absent numbers become 0.
                        record.rowId = stat.did == null ? 0 : stat.did;
                        record.contactId = stat.pid == null ? 0 : stat.pid;
                        record.extra = stat.content;
                        record.type = stat.module == null ? 1 : stat.module;
                        record.remark = stat.module_req_unique;
                        record.timestamp = stat.send_id == null ? 0 : stat.send_id;
                        record.sourceId = stat.bill_cnt == null ? 0 : stat.bill_cnt;
                        record.id = stat.send_time == null ? 0 : stat.send_time;
                        record.title = stat.desc;
                        records.add(record);
                    }
                }

                cbInfo.dataList = records;
                cb.deliver(cbInfo);
            }

        }.send((short) 27, ProtocolCodes.DS_SEND_LIST, cb);
    }

}
