/*
 * Loads customer seas and their customers for the sea screens, either from the local CustmSeaDao
 * and CustomerDaoImpl or from the server through PublicSeaApi. It also sends a sea's edit, delete
 * check, delete and help requests. Blocking loaders go through await, which wraps a callback
 * request in a CountDownLatch and waits up to WAIT_SECONDS. Callback-based actions go through
 * sendAsync, which turns an exception thrown while sending into an error callback. Seas and
 * customers from server answers are written to the local database before being returned, and a
 * save failure is only logged so the answer still reaches the screen.
 */
package com.garsadex.pocket.custmsea.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.ListResult;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.interfaces.DetailLoadResult;
import com.garsadex.pocket.common.interfaces.ResultHolder;
import com.garsadex.pocket.custmsea.api.PublicSeaApi;
import com.garsadex.pocket.custmsea.dao.CustmSeaDao;
import com.garsadex.pocket.custmsea.logic.CustmSeaValidator;
import com.garsadex.pocket.custmsea.proto.CustmSea;
import com.garsadex.pocket.custmsea.request.CustmSeaLoadResult;
import com.garsadex.pocket.custmsea.vo.CustmSeaInfoVo;
import com.garsadex.pocket.custmsea.vo.CustmSeaItemVo;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.dao.CustomerSortType;
import com.garsadex.pocket.customer.net.CustomerConverter;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmDeletePublicSeaReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmModifyPublicSeaReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPsGetCustmListReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPsGetCustmListRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPsGetType;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPsHelpReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSea;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaCountReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaGetListReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaGetListRsp;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The customer sea screens' data: seas and their customers from the local database or the
 * server, and the sea's edit, delete and help requests. The list and detail loaders block and
 * must run off the main thread.
 */
public class CustmSeaApi {
    /**
     * Log tag for every error this class logs.
     */
    private static final String TAG = "CustmSeaApi";
    /**
     * Upper bound of the wait in await. An answer arriving later is ignored and the caller gets an
     * error.
     */
    private static final long WAIT_SECONDS = 30;

    /** A sea with one page of its customers; status 0 means there is a sea to show. */
    public static class CustmSeaFetchResult extends ListResult<CustomerLineVo> implements DetailLoadResult,
            ResultHolder<CustmSeaInfoVo, CustomerLineVo> {
        /**
         * The sea; null when status is not 0 or the load failed.
         */
        public CustmSeaInfoVo info;
        public List<CustomerLineVo> customers;
        /** 0: a sea to show; 1: no sea yet (one may be created); 2: no sea and none may be created. */
        public Integer status = 0;
        /**
         * The server's total; 0 when loaded locally or when the answer has none.
         */
        public int total;

        /**
         * True only when both the sea info and its inner CustmSea are present.
         */
        public boolean hasData() {
            return info != null && info.custmSea != null;
        }

        /**
         * getList and getItems return the same list, one for ListResult and one for ResultHolder.
         */
        @Override
        public List<CustomerLineVo> getList() {
            return customers;
        }

        /** The sea, for the detail screen's list helper. */
        @Override
        public CustmSeaInfoVo getData() {
            return info;
        }

        @Override
        public List<CustomerLineVo> getItems() {
            return customers;
        }
    }

    /**
     * One send that may throw; await and sendAsync both catch what it throws.
     */
    interface Request {
        void send(Callback callback) throws Exception;
    }

    /** Sends a request and waits for its answer; a timeout or a failure gives an error answer. */
    static CallbackInfo<?> await(Request request) {
        // The answer is kept in a one-slot array because the anonymous callback can only reach
        // final locals.
        final CountDownLatch latch = new CountDownLatch(1);
        final CallbackInfo<?>[] answer = new CallbackInfo<?>[1];
        try {
            request.send(new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    answer[0] = info;
                    latch.countDown();
                }
            });
            // The boolean from await is not used: a timeout is detected by the slot still being
            // null.
            latch.await(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            AppLogger.error(TAG, "request: " + e);
        }
        // Null here means a timeout, an interrupt or an exception from send. The error answer then
        // has no data, and its code is left at its default.
        if (answer[0] == null) {
            CallbackInfo<Object> timeout = new CallbackInfo<Object>();
            timeout.error = true;
            return timeout;
        }
        return answer[0];
    }

    /**
     * Exceptions from send are logged and reported to callback as an error; otherwise the request
     * delivers to callback itself.
     */
    static void sendAsync(Request request, Callback callback) {
        try {
            request.send(callback);
        } catch (Exception e) {
            AppLogger.error(TAG, "request: " + e);
            CallbackUtils.errorCallback(callback);
        }
    }

    /**
     * Sends an empty help request and passes the answer to callback as it is.
     */
    public static void loadHelp(final Callback callback) {
        sendAsync(new Request() {
            @Override
            public void send(Callback cb) throws Exception {
                PublicSeaApi.helpPublicSea(new PB_CustmPsHelpReq(), cb);
            }
        }, callback);
    }

    // ================================ sea detail ================================

    public static CustmSeaFetchResult loadDetailFromLocal(long seaId, CustomerLineVo anchor, int count) {
        CustmSeaFetchResult result = new CustmSeaFetchResult();
        try {
            CustmSea sea = null;
            // A seaId above 0 loads that sea; 0 or below takes the first sea of the first local
            // page.
            if (seaId > 0) {
                sea = CustmSeaDao.INSTANCE.queryByServerId(CustmSea.class, seaId);
            } else {
                List<CustmSea> seas = CustmSeaDao.INSTANCE.queryPage(0, 1);
                sea = seas != null && !seas.isEmpty() ? seas.get(0) : null;
            }
            // No sea still counts as success, with status 1 and an empty list rather than null.
            if (sea == null) {
                result.status = 1;
                result.customers = new ArrayList<CustomerLineVo>();
            } else {
                result.info = CustmSeaInfoVo.fromSea(sea);
                // The anchor's sortTime marks where the page starts; without an anchor, 0 is
                // passed for the first page.
                long before = anchor != null ? anchor.sortTime : 0;
                List<Customer> customers = CustomerDaoImpl.INSTANCE.queryPublicSea(sea.sId, before, count, false);
                result.customers = CustomerLineVo.CustomerLineVoFactory.fromCustomers(customers,
                        CustomerSortType.CREATE_TIME);
            }
            result.success = true;
        } catch (Exception e) {
            // Exceptions set isError and keep the exception, leaving success false.
            AppLogger.error(TAG, "loadDetailFromLocal " + seaId + ": " + e);
            result.isError = true;
            result.exception = e;
        }
        return result;
    }

    public static CustmSeaFetchResult loadDetailFromServer(CustmSeaLoadResult params, boolean fromApp) {
        final PB_CustmPsGetCustmListReq req = new PB_CustmPsGetCustmListReq();
        req.count = params.count;
        req.skip = params.offset;
        // With an anchor, the last customer's id and sort time page on from that customer; skip
        // comes from offset either way.
        if (params.anchor != null) {
            req.last_custmid = params.anchor.id;
            req.sort_key = params.anchor.sortTime;
        }
        long seaId = params.info != null && params.info.custmSea != null ? params.info.custmSea.sId : 0;
        req.psid = seaId;
        // Without a sea id the server is asked for the default sea with isdefault 1; with one,
        // that sea and its held version are sent.
        req.isdefault = seaId > 0 ? 0 : 1;
        if (params.info != null && params.info.custmSea != null) {
            req.psver = (long) params.info.custmSea.version;
        }
        // The held customers' ids and versions go along, and the answer's dels and updates are
        // applied to this same list further down.
        if (params.customers != null) {
            req.local = new ArrayList<PB_CustmPsGetCustmListReq.PB_Local>();
            for (CustomerLineVo line : params.customers) {
                PB_CustmPsGetCustmListReq.PB_Local local = new PB_CustmPsGetCustmListReq.PB_Local();
                local.cid = line.id;
                local.ver = line.version;
                req.local.add(local);
            }
        }
        req.filter = CustomerConverter.toPbFilter(params.filter);

        CallbackInfo<?> info = await(new Request() {
            @Override
            public void send(Callback cb) throws Exception {
                PublicSeaApi.getPsCustmList(req, cb);
            }
        });
        CustmSeaFetchResult result = new CustmSeaFetchResult();
        // An answer of the wrong type also counts as a failure, and the error code is then
        // whatever that answer carried.
        if (info.error || !(info.data instanceof PB_CustmPsGetCustmListRsp)) {
            result.isError = true;
            result.code = info.errorCode;
            result.exception = new IOException("public sea customers: " + info.errorCode);
            return result;
        }
        PB_CustmPsGetCustmListRsp rsp = (PB_CustmPsGetCustmListRsp) info.data;
        result.success = true;
        // total is set before the sea check, so it is filled even when no sea comes back.
        result.total = rsp.total != null ? rsp.total : 0;
        if (rsp.ps == null) {
            // No sea for this user: offer to create one where the app allows it.
            result.status = fromApp ? 1 : 2;
            result.customers = new ArrayList<CustomerLineVo>();
            return result;
        }
        CustmSea sea = CustmSea.fromPb(rsp.ps);
        List<Customer> updates = CustomerConverter.toCustomers(rsp.updates);
        try {
            // The sea and the updated customers are saved before the result is built. A save
            // failure is logged, and the result is still built from the answer.
            CustmSeaDao.INSTANCE.batchInsertOrUpdate(Collections.singletonList(sea));
            if (updates != null && !updates.isEmpty()) {
                CustomerDaoImpl.INSTANCE.saveAll(updates);
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "save public sea " + sea.sId + ": " + e);
        }
        result.info = CustmSeaInfoVo.fromSea(sea);
        List<CustomerLineVo> lines = new ArrayList<CustomerLineVo>();
        // Held lines whose id is in dels are dropped; a null dels keeps them all.
        if (params.customers != null) {
            for (CustomerLineVo line : params.customers) {
                if (rsp.dels == null || !rsp.dels.contains(line.id)) {
                    lines.add(line);
                }
            }
        }
        List<CustomerLineVo> fresh = CustomerLineVo.CustomerLineVoFactory.fromCustomers(updates,
                CustomerSortType.CREATE_TIME);
        // Each updated customer either replaces the held line with the same id in place or is
        // appended. Example: held 1, 2, 3 with dels 2 and updates 3 and 4 give 1, the new 3, then
        // 4.
        for (CustomerLineVo line : fresh) {
            int index = indexOf(lines, line.id);
            if (index >= 0) {
                lines.set(index, line);
            } else {
                lines.add(line);
            }
        }
        result.customers = lines;
        return result;
    }

    /**
     * Linear search for the first line with that id, giving -1 when there is none.
     */
    private static int indexOf(List<CustomerLineVo> lines, long id) {
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    // ================================ sea lists ================================

    public static ListResult<CustmSeaItemVo> queryCustmSeasFromLocal(int count, CustmSeaItemVo anchor) {
        ListResult<CustmSeaItemVo> result = new ListResult<CustmSeaItemVo>();
        try {
            // The anchor's sea id is where the page starts; 0 asks for the first page, as
            // loadDetailFromLocal does.
            long before = anchor != null && anchor.data != null ? anchor.data.sId : 0;
            result.list = toItems(CustmSeaDao.INSTANCE.queryPage(before, count));
            result.success = true;
        } catch (Exception e) {
            result.isError = true;
            result.exception = e;
        }
        return result;
    }

    /** The seas the user manages or belongs to, for the sea picker of the detail screen. */
    /** A page of seas with the server's cursor, handed back with the request for the next page. */
    public static class SeaPageResult extends ListResult<CustmSeaItemVo> {
        /**
         * The status the server returned, or on failure the cursor that was sent, so a retry asks
         * for the same page.
         */
        public Object cursor;
    }

    /**
     * The cursor is used only when it is an Integer; anything else, null included, is sent as no
     * status. On failure, success is false, isError is true and exception holds an IOException
     * with the code.
     */
    public static ListResult<CustmSeaItemVo> queryCustmSeasFromServer(int count, CustmSeaItemVo anchor, Object cursor) {
        OnReturnResultWithCode<CustmSeaItemVo> page = loadPage(PB_CustmPsGetType.PS_GET_MM, 0, count, anchor,
                cursor instanceof Integer ? (Integer) cursor : null);
        SeaPageResult result = new SeaPageResult();
        result.cursor = page.extra;
        result.success = !page.error;
        result.isError = page.error;
        result.code = page.errorCode;
        result.list = page.dataList;
        if (page.error) {
            result.exception = new IOException("public sea list: " + page.errorCode);
        }
        return result;
    }

    /** The seas the user manages, for the manager screen; extra holds the next page's cursor. */
    public static OnReturnResultWithCode<CustmSeaItemVo> fetchPage(int count, CustmSeaItemVo last, Integer cursor) {
        // Same loader as queryCustmSeasFromServer but with PS_GET_MNG, returning the raw result
        // with the cursor in extra.
        return loadPage(PB_CustmPsGetType.PS_GET_MNG, 0, count, last, cursor);
    }

    /**
     * One page of seas from the server, after the last item's sea id; the seas are saved locally.
     * The cursor is the server's list status, handed back with the next page.
     */
    static OnReturnResultWithCode<CustmSeaItemVo> loadPage(PB_CustmPsGetType type, long excludeSeaId, int count,
            CustmSeaItemVo last, Integer cursor) {
        final PB_CustmPublicSeaGetListReq req = new PB_CustmPublicSeaGetListReq();
        req.count = count;
        // The enum's ordinal is sent, so the order of the PB_CustmPsGetType constants must match
        // the server's values.
        req.rtype = type.ordinal();
        req.status = cursor;
        // Only an id above 0 is sent; both callers in this class pass 0.
        if (excludeSeaId > 0) {
            req.exclude = excludeSeaId;
        }
        if (last != null && last.data != null) {
            req.start_psid = last.data.sId;
        }
        CallbackInfo<?> info = await(new Request() {
            @Override
            public void send(Callback cb) throws Exception {
                PublicSeaApi.getPublicSeaList(req, cb);
            }
        });
        OnReturnResultWithCode<CustmSeaItemVo> result = new OnReturnResultWithCode<CustmSeaItemVo>();
        // Set first so that a failed request hands back the cursor it was sent with.
        result.extra = cursor;
        if (info.error || !(info.data instanceof PB_CustmPublicSeaGetListRsp)) {
            result.error = true;
            result.errorCode = info.errorCode;
            return result;
        }
        PB_CustmPublicSeaGetListRsp rsp = (PB_CustmPublicSeaGetListRsp) info.data;
        // Updated seas are saved and deleted ids are removed locally; a failure here is only
        // logged.
        List<CustmSea> seas = CustmSea.fromPbList(rsp.update);
        try {
            if (seas != null && !seas.isEmpty()) {
                CustmSeaDao.INSTANCE.batchInsertOrUpdate(seas);
            }
            if (rsp.dels != null && !rsp.dels.isEmpty()) {
                CustmSeaDao.INSTANCE.batchDelete(new HashSet<Long>(rsp.dels));
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "save public seas: " + e);
        }
        // The page lists only the updated seas; deleted ones are not in it.
        result.dataList = toItems(seas);
        result.extra = rsp.status;
        return result;
    }

    /**
     * A null list gives an empty list.
     */
    static List<CustmSeaItemVo> toItems(List<CustmSea> seas) {
        List<CustmSeaItemVo> items = new ArrayList<CustmSeaItemVo>();
        if (seas != null) {
            for (CustmSea sea : seas) {
                items.add(new CustmSeaItemVo(sea));
            }
        }
        return items;
    }

    // ================================ edit and delete ================================

    /** The sea with its member, manager and rule lists, as the create and modify requests send it. */
    public static PB_CustmPublicSea toPb(CustmSeaInfoVo info) {
        PB_CustmPublicSea pb = CustmSea.toPb(info.custmSea);
        pb.pids = new ArrayList<Long>();
        pb.gids = new ArrayList<Long>();
        // With isAll set, the member lists are sent empty; managers are sent either way.
        if (!info.isAll) {
            if (info.contacts != null) {
                for (Contact contact : info.contacts) {
                    pb.pids.add(contact.serverId);
                }
            }
            if (info.groups != null) {
                for (Group group : info.groups) {
                    pb.gids.add(group.serverId);
                }
            }
        }
        pb.managers = new ArrayList<Long>();
        if (info.managers != null) {
            for (Contact contact : info.managers) {
                pb.managers.add(contact.serverId);
            }
        }
        // Timer rules are sent enabled-only, while reminder rules are sent in full.
        pb.autorecyclings = com.garsadex.pocket.custmsea.proto.CSTimerRule.toPbEnabledList(info.timerRules);
        pb.reminders = com.garsadex.pocket.custmsea.proto.CSTimerRule.toPbList(info.remindRules);
        return pb;
    }

    /** Sends the changed parts; the answer carries the saved sea, which is kept locally. */
    public static void update(final CustmSeaValidator validator, final Callback callback) {
        // toPb runs here, before sendAsync, so an exception from it is thrown to the caller
        // instead of reaching the callback. validator.updated must therefore hold a sea.
        final PB_CustmModifyPublicSeaReq req = new PB_CustmModifyPublicSeaReq();
        req.ps = toPb(validator.updated);
        req.control = validator.control;
        sendAsync(new Request() {
            @Override
            public void send(Callback cb) throws Exception {
                // The callback handed to send is not used; SaveSeaCallback stores the answered sea
                // and then delivers to callback.
                PublicSeaApi.modifyPublicSea(req, new SaveSeaCallback(callback));
            }
        }, callback);
    }

    /** Answers whether the sea still holds customers (true: it cannot simply be deleted). */
    public static void checkDelete(long seaId, final Callback callback) {
        final PB_CustmPublicSeaCountReq req = new PB_CustmPublicSeaCountReq();
        req.psid = seaId;
        sendAsync(new Request() {
            @Override
            public void send(Callback cb) throws Exception {
                PublicSeaApi.countPublicSea(req, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (info.error) {
                            CallbackUtils.errorCallback(callback, info.errorCode);
                        } else {
                            // A null count answers false, so the sea is treated as empty. Example:
                            // a count of 4 answers true.
                            Integer count = (Integer) info.data;
                            CallbackUtils.successCallback(callback, Boolean.valueOf(count != null && count > 0));
                        }
                    }
                });
            }
        }, callback);
    }

    public static void delete(final long seaId, final Callback callback) {
        final PB_CustmDeletePublicSeaReq req = new PB_CustmDeletePublicSeaReq();
        req.psids = Collections.singletonList(seaId);
        sendAsync(new Request() {
            @Override
            public void send(Callback cb) throws Exception {
                PublicSeaApi.deletePublicSea(req, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        // The sea is removed locally only on success, and a local delete failure
                        // is only logged. The answer goes to callback either way.
                        if (!info.error) {
                            try {
                                CustmSeaDao.INSTANCE.batchDelete(Collections.singleton(seaId));
                            } catch (Exception e) {
                                AppLogger.error(TAG, "delete sea " + seaId + ": " + e);
                            }
                        }
                        callback.deliver(info);
                    }
                });
            }
        }, callback);
    }

    /** Keeps a sea the server answered with, then passes the answer on as its info. */
    static class SaveSeaCallback implements Callback {
        private final Callback callback;

        SaveSeaCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        public <T> void deliver(CallbackInfo<T> info) {
            // An error, or an answer without a sea, is passed on unchanged.
            if (info.error || !(info.data instanceof PB_CustmPublicSea)) {
                callback.deliver(info);
                return;
            }
            CustmSea sea = CustmSea.fromPb((PB_CustmPublicSea) info.data);
            try {
                CustmSeaDao.INSTANCE.batchInsertOrUpdate(Collections.singletonList(sea));
            } catch (Exception e) {
                AppLogger.error(TAG, "save sea: " + e);
            }
            // Success is reported with info built from the saved sea, in place of the raw answer.
            CallbackUtils.successCallback(callback, CustmSeaInfoVo.fromSea(sea));
        }
    }
}
