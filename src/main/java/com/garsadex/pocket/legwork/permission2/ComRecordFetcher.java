/*
 * Moves a customer's communication records between the customer service and the local database,
 * and builds the list rows shown for that customer. Every server reply that returns records goes
 * through saveRecord, which stores by serverId, and requestTalks also removes local copies of
 * records the server lists as deleted. For the first page, fetchRecords delivers a LOCALE result
 * read from the database, merging records with the customer's local field-work rows, and then a
 * NET result from the server. Field-work drafts are deleted only locally. Other deletions,
 * creations and edits go to the server and update the local copy afterwards.
 */
package com.garsadex.pocket.legwork.permission2;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.callback.SendingListener.SendingChannel;
import com.garsadex.pocket.common.callback.SendingListener.SendingInfo;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.legwork.dto.TalkConverter;
import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.legwork.vo.ComRecordLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_AddCusTalkReq;
import com.garsadex.pocket.protobuf.PB_AddCusTalkRsp;
import com.garsadex.pocket.protobuf.PB_CusTalk;
import com.garsadex.pocket.protobuf.PB_DelCusTalksReq;
import com.garsadex.pocket.protobuf.PB_DelCusTalksRsp;
import com.garsadex.pocket.protobuf.PB_GetCusTalkReq;
import com.garsadex.pocket.protobuf.PB_GetCusTalkRsp;
import com.garsadex.pocket.protobuf.PB_GetCusTalksNumReq;
import com.garsadex.pocket.protobuf.PB_GetCusTalksNumRsp;
import com.garsadex.pocket.protobuf.PB_GetCusTalksReq;
import com.garsadex.pocket.protobuf.PB_GetCusTalksRsp;
import com.garsadex.pocket.protobuf.PB_ModCusTalkReq;
import com.garsadex.pocket.protobuf.PB_ModCusTalkRsp;
import com.garsadex.pocket.storage.service.ComRecordStore;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 客户沟通记录（谈天）的收取、提交和删除；列表行中也包括本地的外勤记录和外勤草稿。
 */
public class ComRecordFetcher {

    private static final String TAG = "ComRecordFetcher";

    /** 客户服务 */
    private static final short SERVER_CUSTOMER = 54;

    /** 列表行的种类 */
    public enum LineType {
        /**
         * Only LEGWORK_DRAFT changes behaviour in deleteRecord; TALK and LEGWORK rows are both
         * sent to the server for deletion.
         */
        TALK,
        LEGWORK,
        LEGWORK_DRAFT
    }

    /**
     * One DAO helper shared by all the static methods for saving and deleting ComRecord rows.
     */
    private static final BaseDao2<ComRecord> recordDao = new BaseDao2<ComRecord>();

    /** 刷新客户的第一页沟通记录，结果存入本地 */
    public static void fetch(Customer customer) {
        // Customers not yet on the server (serverId 0 or less) are skipped.
        if (customer == null || customer.serverId <= 0) {
            return;
        }
        // Asks for the newest 20 records (prevTime 0). requestTalks stores them, so this callback
        // only logs failures.
        requestTalks(customer.serverId, 0L, 20, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    AppLogger.info(TAG, "fetch talks failed: " + info.errorCode);
                }
            }
        });
    }

    /** 取一条沟通记录并存入本地，callback 的 data 为 ComRecord */
    public static void fetch(final long customerId, final long recordId, final Callback callback) {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_GetCusTalkReq req = new PB_GetCusTalkReq();
                // cusid is sent only when positive; the record id is always sent.
                if (customerId > 0) {
                    req.cusid = customerId;
                }
                req.tkid = recordId;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_GetCusTalkRsp rsp = new Wire().parseFrom(in, PB_GetCusTalkRsp.class);
                // Success needs a zero or missing result and also a talk. A missing talk with a
                // missing result is reported as -1.
                if ((rsp.result == null || rsp.result == 0) && rsp.talk != null) {
                    ComRecord record = TalkConverter.toComRecord(rsp.talk);
                    // The record is stored before the callback runs, unless the save fails, which
                    // saveRecord only logs.
                    saveRecord(record);
                    CallbackUtils.successCallback(cb, record);
                } else {
                    CallbackUtils.errorCallback(cb, rsp.result == null ? -1 : rsp.result);
                }
            }
        }.send(SERVER_CUSTOMER, ProtocolCodes.CUS_TALK_GET, callback);
    }

    /** 客户的沟通记录总数，data 为 Integer */
    public static void fetchRecordCount(final long customerId, final SendingListener listener) {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_GetCusTalksNumReq req = new PB_GetCusTalksNumReq();
                req.cusid = customerId;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_GetCusTalksNumRsp rsp = new Wire().parseFrom(in, PB_GetCusTalksNumRsp.class);
                SendingInfo<Integer> info = new SendingInfo<Integer>();
                info.channel = SendingChannel.NET;
                if (rsp.result == null || rsp.result == 0) {
                    // A missing num counts as 0.
                    info.data = rsp.num == null ? 0 : rsp.num;
                } else {
                    info.error = true;
                    info.errorCode = rsp.result;
                }
                // Delivered straight to the listener rather than through cb.
                listener.deliver(info);
            }
        }.send(SERVER_CUSTOMER, ProtocolCodes.CUS_TALK_GET_NUM, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // Only errors are forwarded here, because parseResponse itself delivers both the
                // count and any server result error.
                if (info.error) {
                    SendingInfo<Integer> sinfo = new SendingInfo<Integer>();
                    sinfo.channel = SendingChannel.NET;
                    sinfo.error = true;
                    sinfo.errorCode = info.errorCode;
                    listener.deliver(sinfo);
                }
            }
        });
    }

    /**
     * 客户的记录行。pulledIndex 为 0 时先从本地给出第一页（LOCALE，含外勤和草稿），再从服务器取（NET）；
     * 否则取发布时间早于 pulledIndex 的下一页。
     */
    public static void fetchRecords(final long customerId, final long pulledIndex, final int step,
                                    final SendingListener listener) {
        // Only the first page (pulledIndex 0) gets the local snapshot, delivered before the
        // network request is sent.
        if (pulledIndex == 0) {
            SendingInfo<ComRecordLineVo> local = new SendingInfo<ComRecordLineVo>();
            local.channel = SendingChannel.LOCALE;
            try {
                local.dataList = loadLocalLines(customerId);
            } catch (SQLException e) {
                AppLogger.error(TAG, "load local records: " + e);
                // On a database error the LOCALE result is flagged with no data and no error code,
                // and the network request still follows.
                local.error = true;
            }
            listener.deliver(local);
        }
        requestTalks(customerId, pulledIndex, step, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                SendingInfo<ComRecordLineVo> net = new SendingInfo<ComRecordLineVo>();
                net.channel = SendingChannel.NET;
                if (info.error) {
                    net.error = true;
                    net.errorCode = info.errorCode;
                } else {
                    // dataList holds the ComRecords from requestTalks; the double cast drops the
                    // generic type.
                    List<ComRecord> records = (List<ComRecord>) (List) info.dataList;
                    List<LegWork> works = null;
                    // Field-work rows are merged only into the first page, and later pages pass
                    // null. If the local read fails, works stays null and the page shows records
                    // only.
                    if (pulledIndex == 0) {
                        try {
                            works = queryLegWorks(customerId);
                        } catch (SQLException e) {
                            AppLogger.error(TAG, "load legworks: " + e);
                        }
                    }
                    List<ComRecordLineVo> lines = ComRecordLineVo.ComRecordLineVoFactory.fromRecordsAndLegWorks(records, works);
                    // Sorted by ComRecordLineVo's own ordering, like the LOCALE list, so both
                    // deliveries order rows the same way.
                    Collections.sort(lines);
                    net.dataList = lines;
                }
                listener.deliver(net);
            }
        });
    }

    /** 删除一行：沟通记录发到服务器删除，外勤草稿只删本地 */
    public static void deleteRecord(LineType type, final long customerServerId, final long serverId,
                                    final Callback callback) {
        // Drafts are removed only locally, with the serverId argument used as the id passed to
        // deleteById. A database error is reported as -1.
        if (type == LineType.LEGWORK_DRAFT) {
            try {
                new BaseDao2<LegWork>().deleteById(LegWork.class, serverId);
                CallbackUtils.successCallback(callback, serverId);
            } catch (SQLException e) {
                CallbackUtils.errorCallback(callback, -1);
            }
            return;
        }
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_DelCusTalksReq req = new PB_DelCusTalksReq();
                req.cusid = customerServerId;
                List<Long> ids = new ArrayList<Long>();
                // The request carries a list of ids, but this method always sends exactly one.
                ids.add(serverId);
                req.tkids = ids;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_DelCusTalksRsp rsp = new Wire().parseFrom(in, PB_DelCusTalksRsp.class);
                // A missing top-level result counts as success.
                int result = rsp.result == null ? 0 : rsp.result;
                // With a zero result, the first per-id failure decides the outcome. For example,
                // fails [{result: 7}] reports 7 and fails [{result: null}] reports -1.
                if (result == 0 && CollectionUtils.isNotEmpty(rsp.fails)) {
                    PB_DelCusTalksRsp.PB_DelFail fail = rsp.fails.get(0);
                    result = fail.result == null ? -1 : fail.result;
                }
                if (result == 0) {
                    try {
                        // The local copy is removed only after the server confirms. If that
                        // removal fails, it is only logged and the callback still reports success.
                        recordDao.deleteByServerId(ComRecord.class, serverId);
                    } catch (SQLException e) {
                        AppLogger.error(TAG, "delete local record: " + e);
                    }
                    CallbackUtils.successCallback(cb, serverId);
                } else {
                    CallbackUtils.errorCallback(cb, result);
                }
            }
        }.send(SERVER_CUSTOMER, ProtocolCodes.CUS_TALK_DEL, callback);
    }

    /** 新建沟通记录，成功后记下serverId和发布时间并存入本地 */
    public static void createComRecord(final ComRecord record, final Callback callback) {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_AddCusTalkReq req = new PB_AddCusTalkReq();
                req.talk = TalkConverter.toPbTalk(record);
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_AddCusTalkRsp rsp = new Wire().parseFrom(in, PB_AddCusTalkRsp.class);
                if (rsp.result == null || rsp.result == 0) {
                    // A missing tkid or publish_time leaves the record's own values in place.
                    if (rsp.tkid != null) {
                        record.setServerId(rsp.tkid);
                    }
                    if (rsp.publish_time != null) {
                        record.setCreatedTime(rsp.publish_time);
                    }
                    // createdBy is set to the current user locally rather than read from the
                    // reply.
                    record.setCreatedBy(MoaApplication.getInstance2().getCurrentUserIdString());
                    // saveRecord skips records without a positive serverId. So if the reply had no
                    // tkid and the record had none, success is reported without a local copy.
                    saveRecord(record);
                    CallbackUtils.successCallback(cb, record);
                } else {
                    CallbackUtils.errorCallback(cb, rsp.result);
                }
            }
        }.send(SERVER_CUSTOMER, ProtocolCodes.CUS_TALK_ADD, callback);
    }

    /** 修改沟通记录，成功后更新版本和修改时间并存入本地 */
    public static void modifyComRecord(final ComRecord record, final Callback callback) {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_ModCusTalkReq req = new PB_ModCusTalkReq();
                req.talk = TalkConverter.toPbTalk(record);
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_ModCusTalkRsp rsp = new Wire().parseFrom(in, PB_ModCusTalkRsp.class);
                if (rsp.result == null || rsp.result == 0) {
                    // The version and modify time come from the reply when present; otherwise the
                    // record's values are kept when saving.
                    if (rsp.ver != null) {
                        record.setVersion(rsp.ver);
                    }
                    if (rsp.modify_time != null) {
                        record.setUpdatedTime(rsp.modify_time);
                    }
                    saveRecord(record);
                    CallbackUtils.successCallback(cb, record);
                } else {
                    CallbackUtils.errorCallback(cb, rsp.result);
                }
            }
        }.send(SERVER_CUSTOMER, ProtocolCodes.CUS_TALK_MOD, callback);
    }

    /** 用本地存的回复数和查看人补全各行；要在后台线程调用 */
    public static void fillReadCounts(List<ComRecordLineVo> lines) {
        // Hands the same list to ComRecordStore.loadLocal and does nothing else.
        ComRecordStore.loadLocal(lines);
    }

    /** 从服务器取一页沟通记录，存入本地并删掉服务器已删的，callback 的 dataList 为 ComRecord */
    private static void requestTalks(final long customerId, final long prevTime, final int count,
                                     Callback callback) {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_GetCusTalksReq req = new PB_GetCusTalksReq();
                req.cusid = customerId;
                req.count = count;
                // prev_time is set only when positive, so a prevTime of 0 requests the first page.
                if (prevTime > 0) {
                    req.prev_time = prevTime;
                }
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_GetCusTalksRsp rsp = new Wire().parseFrom(in, PB_GetCusTalksRsp.class);
                // Only a present, nonzero result is an error; a missing result means success.
                if (rsp.result != null && rsp.result != 0) {
                    CallbackUtils.errorCallback(cb, rsp.result);
                    return;
                }
                List<ComRecord> records = new ArrayList<ComRecord>();
                if (rsp.talks != null) {
                    for (PB_CusTalk talk : rsp.talks) {
                        ComRecord record = TalkConverter.toComRecord(talk);
                        // Talks that TalkConverter turns into null are skipped, and are neither
                        // stored nor returned.
                        if (record != null) {
                            saveRecord(record);
                            records.add(record);
                        }
                    }
                }
                // Deletions run after saves, so an id present in both talks and dels ends up
                // deleted locally. Each failed delete is only logged and does not stop the rest.
                if (rsp.dels != null) {
                    for (Long del : rsp.dels) {
                        try {
                            recordDao.deleteByServerId(ComRecord.class, del);
                        } catch (SQLException e) {
                            AppLogger.error(TAG, "delete local record: " + e);
                        }
                    }
                }
                // dataList holds only this page's converted talks; deleted ids are not reported to
                // the caller.
                CallbackUtils.successCallback(cb, records);
            }
        }.send(SERVER_CUSTOMER, ProtocolCodes.CUS_TALK_GET_LIST, callback);
    }

    private static void saveRecord(ComRecord record) {
        // Records without a positive serverId are not stored, since save keys on it. A database
        // error is only logged, so callers cannot tell that a save failed.
        if (record == null || record.serverId <= 0) {
            return;
        }
        try {
            recordDao.save(record, record.serverId);
        } catch (SQLException e) {
            AppLogger.error(TAG, "save record: " + e);
        }
    }

    private static List<ComRecordLineVo> loadLocalLines(long customerId) throws SQLException {
        Dao<?, Integer> dao = DaoResolver.daoFor(ComRecord.class);
        QueryBuilder<?, Integer> qb = dao.queryBuilder();
        Where<?, Integer> where = qb.where();
        where.eq("f_customer_server_id", customerId).and().ne("is_delete", IsDelete.YES);
        DaoUtils.addOwnerClientFilter(where);
        List<ComRecord> records = (List) qb.query();
        // The customer's local field-work rows and drafts are merged in, so a database error in
        // either query fails the whole LOCALE result.
        List<ComRecordLineVo> lines = ComRecordLineVo.ComRecordLineVoFactory.fromRecordsAndLegWorks(records,
                queryLegWorks(customerId));
        Collections.sort(lines);
        return lines;
    }

    /** 本地存的该客户的外勤记录和草稿 */
    private static List<LegWork> queryLegWorks(long customerId) throws SQLException {
        Dao<?, Integer> dao = DaoResolver.daoFor(LegWork.class);
        QueryBuilder<?, Integer> qb = dao.queryBuilder();
        Where<?, Integer> where = qb.where();
        where.eq("f_customer_id", customerId).and().ne("is_delete", IsDelete.YES);
        DaoUtils.addOwnerClientFilter(where);
        return (List) qb.query();
    }
}
