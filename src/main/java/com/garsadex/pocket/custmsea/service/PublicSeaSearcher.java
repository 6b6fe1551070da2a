/*
 * Each network action builds a protobuf request and wraps the matching PublicSeaApi call in a
 * CustmSeaApi.Request, which it passes to CustmSeaApi.sendAsync along with the caller's callback.
 * An inner Callback turns the raw reply into what the caller expects. For moves and claims, that
 * means converting the returned customer and writing it through CustomerDaoImpl with saveCustomer.
 * The search goes through a SendingListener instead: it first gives local database matches on the
 * calling thread, then the server page from a BackgroundTask. Apart from the log TAG, the methods
 * share no state.
 */
package com.garsadex.pocket.custmsea.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.callback.SendingListener.SendingChannel;
import com.garsadex.pocket.common.callback.SendingListener.SendingInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.custmsea.api.PublicSeaApi;
import com.garsadex.pocket.custmsea.vo.CustmSeaItemVo;
import com.garsadex.pocket.custmsea.vo.SeaMembership;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.dao.CustomerEditField;
import com.garsadex.pocket.customer.net.CustomerConverter;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.vo.CustomerDetailVo;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_CustmModuleSearchReq;
import com.garsadex.pocket.protobuf.PB_CustmModuleSearchRsp;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPsGetPeopleType;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPsGetType;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaGetPeopleReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaGetPeopleRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaMoveReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaMoveType;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaSelfGetReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaSelfGetRsp;
import com.garsadex.pocket.search.vo.CustomerSearchResult;
import com.garsadex.pocket.utils.BackgroundTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Moves customers in and out of public seas (claim, allot, transfer, pull back), lists the seas a
 * customer can go to, and searches a sea's customers. A moved customer's new state is saved
 * locally before the callback hears of it.
 */
public class PublicSeaSearcher {
    private static final String TAG = "PublicSeaSearcher";

    /** Seas the customer can be moved to, except the given one; extra holds the next cursor. Blocking. */
    public static OnReturnResultWithCode<CustmSeaItemVo> loadSeas(long ignoreSeaId, int pageSize,
            CustmSeaItemVo lastItem, Integer cursor) {
        // Paging and the cursor are handled by CustmSeaApi.loadPage; this method only fixes the
        // request type to PS_GET_MM.
        return CustmSeaApi.loadPage(PB_CustmPsGetType.PS_GET_MM, ignoreSeaId, pageSize, lastItem, cursor);
    }

    /** Gives a sea customer to one member as follower. */
    public static void allotCustomer(long customerId, long contactId, Callback callback) {
        // This is the one-contact case of transferToFollowers: the same move type, with the id
        // wrapped in a singleton list and no sea id.
        move(customerId, PB_CustmPublicSeaMoveType.PS_MOVE_TO_ANOTHER_PEOPLE, null,
                Collections.singletonList(contactId), callback);
    }

    /**
     * Hands a sea customer to several members in one request. It uses the same move type as
     * allotCustomer and leaves the sea id null.
     */
    public static void transferToFollowers(long customerId, List<Long> contactIds, Callback callback) {
        move(customerId, PB_CustmPublicSeaMoveType.PS_MOVE_TO_ANOTHER_PEOPLE, null, contactIds, callback);
    }

    /** Moves a sea customer into another sea. */
    public static void transferToSea(long customerId, long seaId, Callback callback) {
        move(customerId, PB_CustmPublicSeaMoveType.PS_MOVE_TO_ANOTHER_SEA, seaId, null, callback);
    }

    /** Gives a followed customer back to a sea: the chosen one, or its former sea when null. */
    public static void pullBackToSea(long customerId, Long seaId, Callback callback) {
        // A null seaId is passed through unchanged as the request's psid.
        move(customerId, PB_CustmPublicSeaMoveType.PS_MOVE_TO_ORIGIN_SEA, seaId, null, callback);
    }

    /**
     * In the four callers shown, contactIds is set only for PS_MOVE_TO_ANOTHER_PEOPLE. seaId is
     * set only for the two sea moves, and pullBackToSea may leave it null.
     */
    private static void move(long customerId, PB_CustmPublicSeaMoveType type, Long seaId, List<Long> contactIds,
            final Callback callback) {
        final PB_CustmPublicSeaMoveReq req = new PB_CustmPublicSeaMoveReq();
        req.cid = customerId;
        // The wire value is the enum constant's position. Reordering PB_CustmPublicSeaMoveType
        // therefore changes what the server receives.
        req.type = type.ordinal();
        req.psid = seaId;
        req.pids = contactIds;
        CustmSeaApi.sendAsync(new CustmSeaApi.Request() {
            @Override
            public void send(Callback cb) throws Exception {
                PublicSeaApi.movePublicSea(req, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        // A failed move is forwarded unchanged, so the caller gets the original
                        // error code and data.
                        if (info.error) {
                            callback.deliver(info);
                        } else {
                            // On success the reply's PB_CustmPublicSea customer is converted and
                            // stored locally, and the caller receives the resulting Customer. The
                            // caller receives null if the server sent no customer.
                            CallbackUtils.successCallback(callback, saveCustomer((PB_Customer) info.data));
                        }
                    }
                });
            }
        }, callback);
    }

    /**
     * A null input gives null without touching the database. A failed save is only logged, and the
     * converted customer is still returned so the caller can show the new state.
     */
    private static Customer saveCustomer(PB_Customer pbCustomer) {
        if (pbCustomer == null) {
            return null;
        }
        Customer customer = CustomerConverter.toCustomer(pbCustomer);
        try {
            CustomerDaoImpl.INSTANCE.saveAll(Collections.singletonList(customer));
        } catch (Exception e) {
            AppLogger.error(TAG, "save customer " + customer.serverId + ": " + e);
        }
        return customer;
    }

    /**
     * The current user takes a sea customer. Success carries the customer's new detail; a claim
     * over the day limit fails with ErrorCodes.CLAIM_DAY_LIMIT and the limit (ms) as data.
     */
    public static void claimFromSea(long customerId, final Callback callback) {
        final PB_CustmPublicSeaSelfGetReq req = new PB_CustmPublicSeaSelfGetReq();
        req.cid = customerId;
        CustmSeaApi.sendAsync(new CustmSeaApi.Request() {
            @Override
            public void send(Callback cb) throws Exception {
                PublicSeaApi.getSelfPublicSea(req, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        PB_CustmPublicSeaSelfGetRsp rsp = (PB_CustmPublicSeaSelfGetRsp) info.data;
                        // A missing reply body is treated like a transport failure and reported
                        // through errorCallback with the transport's error code.
                        if (info.error || rsp == null) {
                            CallbackUtils.errorCallback(callback, info.errorCode);
                        } else if (rsp.result != null && rsp.result < 0) {
                            // The error is built by hand so that its data can carry the day limit.
                            // Other negative codes are delivered with null data.
                            CallbackInfo<Long> error = new CallbackInfo<Long>();
                            error.error = true;
                            error.errorCode = rsp.result;
                            if (rsp.result == ErrorCodes.CLAIM_DAY_LIMIT) {
                                error.data = rsp.limit;
                            }
                            callback.deliver(error);
                        } else {
                            // The claimed customer is stored before being turned into a detail VO,
                            // so the local record already matches when the caller hears of it.
                            Customer customer = saveCustomer(rsp.custm);
                            CallbackUtils.successCallback(callback,
                                    CustomerDetailVo.CustomerDetailConverter.fromCustomer(customer));
                        }
                    }
                });
            }
        }, callback);
    }

    /**
     * Who the customer's sea lets it be allotted to: its members (candidates) and managers
     * (already chosen), and whether it still has followers.
     */
    public static void getSeaMembership(final long customerId, final Callback callback, boolean withManagers) {
        final PB_CustmPublicSeaGetPeopleReq req = new PB_CustmPublicSeaGetPeopleReq();
        req.cid = customerId;
        // Unlike move, the wire value here is the constant's position plus one, so the first
        // PB_CustmPsGetPeopleType constant is sent as 1.
        req.type = (withManagers ? PB_CustmPsGetPeopleType.PS_MM : PB_CustmPsGetPeopleType.PS_MEMBER).ordinal() + 1;
        CustmSeaApi.sendAsync(new CustmSeaApi.Request() {
            @Override
            public void send(Callback cb) throws Exception {
                PublicSeaApi.getPublicSeaPeople(req, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (info.error) {
                            callback.deliver(info);
                            return;
                        }
                        PB_CustmPublicSeaGetPeopleRsp rsp = (PB_CustmPublicSeaGetPeopleRsp) info.data;
                        SeaMembership membership = new SeaMembership();
                        // Null lists from the server become empty lists, so the caller can iterate
                        // selectedIds and candidateIds without null checks.
                        membership.selectedIds = rsp.mnger != null ? rsp.mnger : new ArrayList<Long>();
                        membership.candidateIds = rsp.member != null && rsp.member.pids != null
                                ? rsp.member.pids : new ArrayList<Long>();
                        // hasFollowers comes from the local customer record, not from the reply. A
                        // customer that is missing locally gives false.
                        try {
                            Customer customer = CustomerDaoImpl.INSTANCE.findById(customerId);
                            membership.hasFollowers = customer != null && customer.followerNames != null
                                    && !customer.followerNames.isEmpty();
                        } catch (Exception e) {
                            // If the lookup throws, hasFollowers keeps whatever SeaMembership
                            // starts with, and the membership is still delivered as a success.
                            AppLogger.error(TAG, "query customer " + customerId + ": " + e);
                        }
                        CallbackUtils.successCallback(callback, membership);
                    }
                });
            }
        }, callback);
    }

    /**
     * Searches a sea's customers: the local matches come first (channel LOCALE), then the
     * server's page (channel NET, a CustomerSearchResult whose pageIndex is 0 while more pages
     * follow and whose totalCount is the next offset).
     */
    public static void searchPublicSea(final String keyword, final int searchCode, final CustomerEditField scope,
            final int propertyId, final int offset, final int count, final long seaId, final List<Long> prevIds,
            final SendingListener listener) {
        // Starting with an empty list means a failed local query still produces an empty LOCALE
        // batch before the network search.
        List<Customer> locals = new ArrayList<Customer>();
        try {
            locals = CustomerDaoImpl.INSTANCE.searchPublicSea(seaId, keyword, offset, count, scope);
        } catch (Exception e) {
            AppLogger.error(TAG, "search local public sea: " + e);
        }
        SendingInfo<CustomerLineVo> local = new SendingInfo<CustomerLineVo>();
        local.channel = SendingChannel.LOCALE;
        local.dataList = CustomerLineVo.CustomerLineVoFactory.searchVos(locals, keyword, scope, propertyId);
        // The local batch is delivered on the calling thread before the network request is even
        // built, so the listener always sees LOCALE before NET.
        listener.deliver(local);

        final PB_CustmModuleSearchReq req = new PB_CustmModuleSearchReq();
        req.key = keyword;
        req.type = searchCode;
        // With a null scope, neither scope nor prop_id is set. prop_id is sent only for the two
        // property scopes.
        if (scope != null) {
            req.scope = scope.ordinal();
            if (scope == CustomerEditField.CUSTOMER_PROPERTY || scope == CustomerEditField.CONTACT_PROPERTY) {
                req.prop_id = propertyId;
            }
        }
        // Ids the caller has already shown are passed as exclusions, along with the same offset
        // and page size used for the local query.
        req.exclude_custmids = prevIds;
        req.from = offset;
        req.size = count;
        // A seaId of 0 or below leaves psid unset in the request.
        if (seaId > 0) {
            req.psid = seaId;
        }
        // The server search runs in a BackgroundTask instead of the calling thread, and the NET
        // batch is delivered from its callback.
        new BackgroundTask() {
            @Override
            public void run() {
                PublicSeaApi.searchCustmModule(req, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        SendingInfo<CustomerSearchResult> net = new SendingInfo<CustomerSearchResult>();
                        net.channel = SendingChannel.NET;
                        // Error flag and code are copied as they are. On error, data stays null
                        // and the NET batch is still delivered.
                        net.error = info.error;
                        net.errorCode = info.errorCode;
                        if (!info.error) {
                            PB_CustmModuleSearchRsp rsp = (PB_CustmModuleSearchRsp) info.data;
                            List<Customer> customers = CustomerConverter.toCustomers(rsp.custms);
                            CustomerSearchResult result = new CustomerSearchResult();
                            result.customerLines = CustomerLineVo.CustomerLineVoFactory.searchVos(customers,
                                    keyword, scope, propertyId);
                            // The server's ended value is used directly as pageIndex, and a
                            // missing value counts as 1. For example, ended 0 tells the caller
                            // that another page follows.
                            result.pageIndex = rsp.ended != null ? rsp.ended : 1;
                            // The next offset is the current offset plus the customers returned.
                            // For example, offset 20 with 15 results gives 35; a null list gives
                            // 20.
                            result.totalCount = offset + (customers != null ? customers.size() : 0);
                            net.data = result;
                        }
                        listener.deliver(net);
                    }
                });
            }
        }.execute();
    }
}
