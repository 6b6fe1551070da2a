/*
 * Sends the three payslip requests: mark as read, password check and list page. Each is an
 * anonymous ProtoRequest2, whose buildRequest fills a Wire message from the captured arguments and
 * whose parseResponse decodes the reply with Wire. A non-zero result goes to
 * CallbackUtils.errorCallback. Any other reply goes to successCallback, and each request hands
 * back different data. All three use service SERVER_SALARY and differ only in their protocol code.
 */
package com.garsadex.pocket.subscribe.model;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_SalaryDetailGetCheckPermitReq;
import com.garsadex.pocket.protobuf.PB_SalaryDetailGetCheckPermitRsp;
import com.garsadex.pocket.protobuf.PB_SalaryDetailGetListReq;
import com.garsadex.pocket.protobuf.PB_SalaryDetailGetListRsp;
import com.garsadex.pocket.protobuf.PB_SalarySetReadStatusReq;
import com.garsadex.pocket.protobuf.PB_SalarySetReadStatusRsp;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 工资条的服务端请求(服务类型 70), 都在调用线程上发送.
 */
public class WageProtoNet {

    /** 工资条服务 */
    private static final short SERVER_SALARY = 70;

    /** 标记工资条已读; callback 的 data 为 record id */
    public static void setReadStatus(final long did, final long pid, final long recordId, Callback callback) {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_SalarySetReadStatusReq req = new PB_SalarySetReadStatusReq();
                req.did = did;
                req.pid = pid;
                // The request takes a list of record ids, so the single id is wrapped in a
                // one-element list.
                List<Long> ids = new ArrayList<Long>();
                ids.add(recordId);
                req.record_id = ids;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_SalarySetReadStatusRsp rsp = new Wire().parseFrom(in, PB_SalarySetReadStatusRsp.class);
                // A null result counts as success; only a present, non-zero code is an error. For
                // example, an absent result or 0 both deliver recordId.
                if (rsp.result != null && rsp.result != 0) {
                    CallbackUtils.errorCallback(cb, rsp.result);
                } else {
                    // The success data is the recordId passed in, not anything read from the
                    // reply.
                    CallbackUtils.successCallback(cb, recordId);
                }
            }
        }.send(SERVER_SALARY, ProtocolCodes.sp, callback);
    }

    /** 校验工资条密码; callback 的 data 为查看工资条用的 ticket */
    public static void checkPassword(final long did, final long pid, final String account, final String pwd,
                                     Callback callback) {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_SalaryDetailGetCheckPermitReq req = new PB_SalaryDetailGetCheckPermitReq();
                req.did = did;
                req.pid = pid;
                req.account = account;
                // A null password is sent as zero bytes; otherwise the string is encoded with the
                // platform default charset.
                req.pwd = ByteString.of(pwd == null ? new byte[0] : pwd.getBytes());
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_SalaryDetailGetCheckPermitRsp rsp = new Wire().parseFrom(in, PB_SalaryDetailGetCheckPermitRsp.class);
                if (rsp.result != null && rsp.result != 0) {
                    CallbackUtils.errorCallback(cb, rsp.result);
                } else {
                    CallbackUtils.successCallback(cb, rsp.ticket);
                }
            }
        }.send(SERVER_SALARY, ProtocolCodes.SALARY_CHECK_PERMIT, callback);
    }

    /** 工资条列表的一页, startId 为上一页最后一条的 id(0 为第一页); callback 的 data 为应答 */
    public static void getList(final long did, final long pid, final String ticket, final long startId, final int count,
                               Callback callback) {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_SalaryDetailGetListReq req = new PB_SalaryDetailGetListReq();
                req.did = did;
                req.pid = pid;
                // May be null; WageModel.fetchWages passes null.
                req.ticket = ticket;
                req.count = count;
                req.start_id = startId;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_SalaryDetailGetListRsp rsp = new Wire().parseFrom(in, PB_SalaryDetailGetListRsp.class);
                if (rsp.result != null && rsp.result != 0) {
                    CallbackUtils.errorCallback(cb, rsp.result);
                } else {
                    // The whole reply is delivered, and WageModel reads salary_list from it.
                    CallbackUtils.successCallback(cb, rsp);
                }
            }
        }.send(SERVER_SALARY, ProtocolCodes.SALARY_GET_LIST, callback);
    }
}
