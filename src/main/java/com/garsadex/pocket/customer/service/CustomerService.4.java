package com.garsadex.pocket.customer.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.callback.SendingListener.SendingChannel;
import com.garsadex.pocket.common.callback.SendingListener.SendingInfo;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.customer.CustomerAttrUtils;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.dao.CustomerEditField;
import com.garsadex.pocket.customer.dao.CustomerListType;
import com.garsadex.pocket.customer.net.CustomerChangeLog;
import com.garsadex.pocket.customer.net.CustomerChangeLog.CustomerChangeEntry;
import com.garsadex.pocket.customer.net.CustomerIdCount;
import com.garsadex.pocket.customer.net.CustomerRequests;
import com.garsadex.pocket.customer.net.DeletedCustomerResult;
import com.garsadex.pocket.customer.net.DeletedCustomerResult.DeletedCustomerItem;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.CustomerAttr;
import com.garsadex.pocket.customer.pojo.CustomerProperty;
import com.garsadex.pocket.customer.vo.CustomerHistoryVo;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.customer.vo.CustomerSearchScopeLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_CustmDeleteReq;
import com.garsadex.pocket.protobuf.PB_CustmDeleteRsp;
import com.garsadex.pocket.protobuf.PB_CustmSearchPriority;
import com.garsadex.pocket.protobuf.PB_CustmSearchType;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.search.vo.CustomerSearchResult;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CustomerService extends BaseService {
    private static List<Long> customerIdList = new ArrayList<Long>();

    public static class ContactEntry {
        public int index;
        public Contact contact;
    }

    private static class StringPair {
        public String first, second;
    }

    public static void deleteCustomer(final long customerId, final String reason, final Callback callback) {
        // Without a callback the result could not be reported, so nothing is done.
        if (callback == null) {
            return;
        }

        // Server ids are positive; any other id is rejected before a network request is made.
        if (customerId <= 0) {
            CallbackUtils.invalidCallback(callback);
            return;
        }

        new BackgroundTask() {
            @Override
            public void run() {
                List<PB_CustmDeleteReq.PB_CustmDel> list = new ArrayList<PB_CustmDeleteReq.PB_CustmDel>();
                PB_CustmDeleteReq.PB_CustmDel del = new PB_CustmDeleteReq.PB_CustmDel();
                del.custmid = customerId;
                del.reason = reason;
                list.add(del);
                try {
                    CustomerRequests.deleteCustomers(list, new Callback() {

                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            if (info.error) {
                                CallbackUtils.errorCallback(callback, info.errorCode);
                            } else {
                                // 如果返回的列表中有当前客户的id，则认为失败
                                boolean noError = true;
                                List<PB_CustmDeleteRsp.PB_DelFail> l = (List<PB_CustmDeleteRsp.PB_DelFail>) info.dataList;
                                List<CustomerIdCount> list = new ArrayList<CustomerIdCount>();
                                if (l != null && l.size() > 0) {
                                    CustomerIdCount idCount;
                                    for (PB_CustmDeleteRsp.PB_DelFail item : l) {
                                        if (item != null) {
                                            idCount = new CustomerIdCount();
                                            // Null server fields become 0 so that every failure
                                            // entry is still reported to the caller.
                                            idCount.id = item.custmid == null ? 0 : item.custmid;
                                            idCount.count = item.result == null ? 0 : item.result;
                                            list.add(idCount);

                                            if (item.custmid != null && item.custmid == customerId) {
                                                noError = false;
                                            }
                                        }
                                    }
                                }
                                if (noError) {
                                    try {
                                        CustomerDaoImpl.INSTANCE.markDeletedByServerId(customerId);

                                        // modify cached customer count
                                        long customerCount = MoaApplication.getInstance().getKvStore()
                                                .getLong("followed_customer_count");
                                        // The cached followed count is decremented only while
                                        // positive, so it never goes below zero.
                                        if (customerCount > 0) {
                                            MoaApplication.getInstance().getKvStore()
                                                    .putLong("followed_customer_count", --customerCount);
                                        }
                                    } catch (SQLException e) {
                                        CallbackUtils.sqlExceptionErrorCallback(callback);
                                        AppLogger.error("deleteCustomer", e);
                                        return;
                                    }
                                }
                                CallbackInfo<CustomerIdCount> callbackInfo = new CallbackInfo<CustomerIdCount>();
                                callbackInfo.dataList = list;
                                callback.deliver(callbackInfo);
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    CallbackUtils.netErrorCallback(callback);
                } catch (Exception e) {
                    CallbackUtils.exceptionErrorCallback(callback);
                    AppLogger.error("deleteCustomer", e);
                }
            }
        }.execute();
    }

    /**
     * Collects the distinct positive contact ids of one customer and removes those contacts
     * locally; a null customer or id list does nothing.
     */
    private static void removeCustomerContacts(Customer customer) {
        if (customer == null || customer.contactIds == null) {
            return;
        }
        Set<Long> cids = new HashSet<Long>();
        for (Long cid : customer.contactIds) {
            if (cid != null && cid > 0) {
                cids.add(cid);
            }
        }
        ContactService.removeByServerIds(cids);
    }

    /**
     * 移除联系人
     */
    public static void removeContacts(List<Customer> customers) {
        if (customers == null) {
            return;
        }
        // A set is used so that a contact shared by several customers is removed only once; null
        // and non-positive ids are ignored.
        Set<Long> cids = new HashSet<Long>();
        for (Customer c : customers) {
            if (c.contactIds != null) {
                for (Long id : c.contactIds) {
                    if (id != null && id > 0) {
                        cids.add(id);
                    }
                }
            }
        }
        ContactService.removeByServerIds(cids);
    }

    private static void deleteCcLines(List<CustomerLineVo> customerLines, List<Long> deletedCcIds,
                                      List<Long> deletedLineIds) {
        List<Long> ids = extractLineIds(customerLines, deletedCcIds, deletedLineIds);
        if (ids != null && CollectionUtils.isNotEmpty(ids)) {
            try {
                CustomerDaoImpl.INSTANCE.removeCcToMeByServerIds(deletedCcIds);
            } catch (SQLException e) {
                AppLogger.error("delCCLineVo", e);
            }
        }
    }

    private static void deleteFollowLines(List<CustomerLineVo> customerLines, List<Long> deletedCcIds,
                                          List<Long> deletedLineIds) {
        List<Long> ids = extractLineIds(customerLines, deletedCcIds, deletedLineIds);
        if (ids != null && CollectionUtils.isNotEmpty(ids)) {
            try {
                CustomerDaoImpl.INSTANCE.unfollowByServerIds(deletedCcIds);
            } catch (SQLException e) {
                AppLogger.error("delFollowLineVo", e);
            }
        }
    }

    /**
     * Removes the lines whose ids appear in either list; returns the ids matched from deletedCcIds.
     */
    private static List<Long> extractLineIds(List<CustomerLineVo> customerLines, List<Long> deletedCcIds,
                                             List<Long> deletedLineIds) {
        // A null line list gives null rather than an empty list, so callers must check for null as
        // well as emptiness.
        if (customerLines == null) {
            return null;
        }
        List<Long> removedFollowIds = new ArrayList<Long>();
        List<Long> ids = new ArrayList<Long>();
        // The labeled loop lets a matched line be removed and the index stepped back, so the
        // element that slides into position i is checked next instead of skipped.
        loop:
        for (int i = 0; i < customerLines.size(); i++) {
            // deletedLineIds is checked first, so an id present in both lists is counted as a
            // deleted line and removed from the local store, not reported as a cc id.
            if (deletedLineIds != null) {
                for (Long customerId : deletedLineIds) {
                    if (customerId != null && customerLines.get(i).id == customerId) {
                        customerLines.remove(i);
                        removedFollowIds.add(customerId);
                        --i;
                        continue loop;
                    }
                }
            }
            if (deletedCcIds != null) {
                for (Long customerId : deletedCcIds) {
                    if (customerId != null && customerLines.get(i).id == customerId) {
                        customerLines.remove(i);
                        ids.add(customerId);
                        --i;
                        continue loop;
                    }
                }
            }
        }

        // Lines matched from deletedLineIds are also deleted from the local store; a SQL failure
        // is only logged and the in-memory removal stands.
        if (CollectionUtils.isNotEmpty(removedFollowIds)) {
            try {
                CustomerDaoImpl.INSTANCE.deleteByServerIds(removedFollowIds);
            } catch (SQLException e) {
                AppLogger.error("delCCLineVo", e);
            }
        }

        return ids;
    }

    /**
     * 取得操作日志
     *
     * @param count      取多少条数据
     */
    public static void getOperationLogLine(final long customerId, final long offset, final long count, final Callback callback) {
        // This check runs before the callback is used; the callback is not checked for null here.
        if (customerId <= 0) {
            CallbackUtils.invalidCallback(callback);
            return;
        }

        new BackgroundTask() {
            @Override
            public void run() {
                try {
                    CustomerRequests.getOptLogList(customerId, offset, count, new Callback() {

                        @Override
                        public <T> void deliver(final CallbackInfo<T> info) {
                            if (info.error) {
                                CallbackUtils.errorCallback(callback, info.errorCode);
                            } else {
                                final CustomerChangeLog line = (CustomerChangeLog) info.data;
                                final List<CustomerChangeEntry> lines = line.entries;
                                // Operator contacts are looked up by server id so that each entry
                                // can show a name card and avatar.
                                if (lines != null) {
                                    Set<Long> cids = new HashSet<Long>();
                                    for (CustomerChangeEntry item : lines) {
                                        if (item.operator != null) {
                                            cids.add(item.operator.serverId);
                                        }
                                    }
                                    // The log is delivered right after this lookup is started;
                                    // operator details are written into the same entry objects
                                    // whenever the lookup answers.
                                    ContactService.getContactsByIds(cids, new Callback() {

                                        @Override
                                        public <T> void deliver(CallbackInfo<T> info) {
                                            // 补全名片和头像信息
                                            if (!info.error) {
                                                List<Contact> l = (List<Contact>) info.dataList;
                                                if (l != null) {
                                                    for (Contact item : l) {
                                                        for (CustomerChangeEntry detail : lines) {
                                                            // Several entries may share one operator, so every
                                                            // entry is checked against each contact.
                                                            if (detail.operator != null
                                                                    && detail.operator.serverId == item.getServerId()) {
                                                                detail.operator.thumbLabel = item.thumbLabel;
                                                                detail.operator.contact = item;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }

                                CallbackInfo<CustomerChangeLog> callbackInfo = new CallbackInfo<CustomerChangeLog>();
                                callbackInfo.data = line;
                                callback.deliver(callbackInfo);
                            }
                        }
                    });
                } catch (IOException e) {
                    CallbackUtils.netErrorCallback(callback);
                    AppLogger.error("getOperationLogLine", e);
                } catch (Exception e) {
                    CallbackUtils.exceptionErrorCallback(callback);
                    AppLogger.error("getOperationLogLine", e);
                }
            }
        }.execute();
    }

    /**
     * 获取客户信息
     */
    public static void fetchCustomers(Set<Long> ids) {
        fetchCustomersQuiet(ids, false);
    }

    /**
     * 获取客户信息
     */
    public static void fetchCustomersQuiet(Set<Long> ids, boolean update) {
        fetchCustomersSync(ids, null, update);
    }

    /**
     * 获取客户信息
     */
    public static void fetchCustomersWithCallback(Set<Long> ids, final Callback callback) {
        fetchCustomersSync(ids, callback, false);
    }

    /**
     * 获取客户信息
     */
    public static void fetchCustomersSync(Set<Long> ids, final Callback callback, boolean update) {
        if (ids == null) {
            return;
        }
        // The ids are copied into a new set so that removing cache hits below never changes the
        // caller's set.
        Set<Long> temp = new HashSet<Long>();
        for (Long longId : ids) {
            temp.add(longId);
        }

        List<Long> idsToQuery = new ArrayList<Long>();
        List<Customer> listCustomers = new ArrayList<Customer>();

        // With update set, the local cache is skipped and every id is requested from the server
        // again.
        if (!update) {
            listCustomers = queryCustomers(temp);
            if (CollectionUtils.isNotEmpty(listCustomers)) {
                for (Customer customer : listCustomers) {
                    if (customer != null) {
                        // Ids found locally are dropped from the request; only ids missing from
                        // the cache go to the server.
                        temp.remove(customer.serverId);
                    }
                }
            } else {
                listCustomers = new ArrayList<Customer>();
            }

            for (Long longId : temp) {
                idsToQuery.add(longId);
            }
        } else {
            idsToQuery.addAll(temp);
        }
        if (idsToQuery.size() > 0) {
            try {
                // Cached customers are kept here, and the server results are appended to them, so
                // the callback receives cached entries first and fetched entries after.
                final List<Customer> resultList = listCustomers;
                CustomerRequests.getCustomerInfo(idsToQuery, new Callback() {

                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (info.error) {
                            if (callback != null)
                                CallbackUtils.errorCallback(callback, info.errorCode);
                            return;
                        }
                        List<Customer> customers = (List<Customer>) info.dataList;
                        List<Customer> cachedCustomer = new ArrayList<Customer>();
                        if (customers != null) {

                            for (Customer customer : customers) {
                                if (customer != null) {
                                    cachedCustomer.add(customer);
                                    try {
                                        // Only customers with a positive server id are stored; the
                                        // others are still returned to the caller.
                                        if (customer.serverId > 0) {
                                            CustomerDaoImpl.INSTANCE.saveCustomer(customer, customer.serverId);
                                        }
                                    } catch (SQLException e) {
                                        AppLogger.error("getCustomersSync", e);
                                        if (callback != null) {
                                            CallbackUtils.sqlExceptionErrorCallback(callback);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                        // Without a callback, the call only refreshes the local store.
                        if (callback != null) {
                            CallbackInfo<Customer> callbackInfo = new CallbackInfo<Customer>();
                            resultList.addAll(cachedCustomer);
                            callbackInfo.dataList = resultList;
                            callback.deliver(callbackInfo);
                        }
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
                if (callback != null)
                    CallbackUtils.netErrorCallback(callback);
            } catch (Exception e) {
                if (callback != null)
                    CallbackUtils.exceptionErrorCallback(callback);
                AppLogger.error("getCustomersSync", e);
            }
        } else {
            // 有缓存
            if (callback != null) {
                CallbackInfo<Customer> callbackInfo = new CallbackInfo<Customer>();
                callbackInfo.dataList = listCustomers;
                callback.deliver(callbackInfo);
            }
        }
    }

    public static CustomerSearchScopeLineVo defaultSearchScope() {
        return CustomerSearchScopeLineVo.CustomerSearchScopeBuilder.defaultScope();
    }

    /**
     * 获取搜索范围
     */
    public static List<CustomerSearchScopeLineVo> getSearchScopes() {
        logInfo("CustomerService", "getSearchScopeLine", null);
        List<CustomerAttr> customerAttrList = new ArrayList<CustomerAttr>();
        List<CustomerProperty> customPropFixedList = new ArrayList<CustomerProperty>();
        List<CustomerProperty> customPropCustomList = new ArrayList<CustomerProperty>();
        // Stored attribute and property settings are read as JSON; if a setting is missing, an
        // empty list is used, so scopes are still built.
        PersonalConfigure configure = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_ATTR, null);
        if (configure != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<CustomerAttr>>() {
            }.getType();
            customerAttrList = gson.fromJson(configure.configureJson, type);
        }
        configure = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_PROPERTY, null);
        if (configure != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<CustomerProperty>>() {
            }.getType();
            List<CustomerProperty> customerPropList = gson.fromJson(configure.configureJson, type);
            // Properties are split into fixed and custom lists because the scope builder takes
            // them separately.
            CustomerAttrUtils.splitProperties(customerPropList, customPropFixedList, customPropCustomList);
        }
        List<CustomerSearchScopeLineVo> scopeLineList = CustomerSearchScopeLineVo.CustomerSearchScopeBuilder.buildScopes(customerAttrList,
                customPropFixedList,
                customPropCustomList);

        return scopeLineList;
    }

    public static void searchCustomersByScope(CustomerListType filterType, String keyword, int offset, int count, List<Long> prevIds, CustomerSearchScopeLineVo searchScopeLine, int locationType, int sortType, SendingListener callback) {
        try {
            // The local search is limited by the same offset and count, so searchCore can tell
            // whether the local page was full.
            List<Customer> list = CustomerDaoImpl.INSTANCE.search(filterType, keyword, offset, count, searchScopeLine.searchScope, searchScopeLine.propertyId);
            PB_CustmSearchType searchType = CustomerSearchResult.toProtoSearchType(locationType);
            searchCore(filterType, keyword, count, prevIds, callback, list, searchType, searchScopeLine.searchScope, searchScopeLine.propertyId, sortType);
        } catch (SQLException e) {
            AppLogger.error("search", e);
            CallbackUtils.sqlExceptionErrorCallback(callback, SendingChannel.LOCALE);
        }
    }

    public static void searchCustomers(CustomerListType filterType, String keyword, int offset, int count, List<Long> prevIds, int locationType, int sortType, SendingListener callback) {
        CustomerSearchScopeLineVo searchScopeLine = CustomerSearchScopeLineVo.CustomerSearchScopeBuilder.defaultScope();
        searchCustomersByScope(filterType, keyword, offset, count, prevIds, searchScopeLine, locationType, sortType, callback);
    }

    public static void searchCustomersFromDb(CustomerListType filterType, String keyword, int offset, int count, List<Long> prevIds, int sortType, SendingListener callback) {
        try {
            List<Customer> list = CustomerDaoImpl.INSTANCE.search(filterType, keyword, offset, count);
            // Only the followed and cc lists map to a server search type; any other filter
            // searches with a null type.
            PB_CustmSearchType searchType = null;
            if (filterType != null) {
                if (filterType == CustomerListType.FOLLOW) {
                    searchType = PB_CustmSearchType.CSRCFT_FOLLOWED;
                } else if (filterType == CustomerListType.CC_TO_ME) {
                    searchType = PB_CustmSearchType.CSRCFT_PRIVILEGE;
                }
            }
            // The database search uses the default field scope, and -1 stands for no property id.
            searchCore(filterType, keyword, count, prevIds, callback, list, searchType, CustomerEditField.DEFAULT, -1, sortType);
        } catch (SQLException e) {
            AppLogger.error("search", e);
            CallbackUtils.sqlExceptionErrorCallback(callback, SendingChannel.LOCALE);
        }
    }

    /**
     * Delivers the local results first; when they don't fill the requested count, the rest is
     * searched on the server, excluding the ids already delivered.
     */
    private static void searchCore(final CustomerListType filterType,
                                   final String keyword, final int count, final List<Long> prevIds,
                                   final SendingListener callback, final List<Customer> customers,
                                   PB_CustmSearchType searchType, CustomerEditField searchScope, int propertyId, int sortType) {

        logInfo("CustomerService", "searchCore", "filterType=" + filterType + ", keyword=" + keyword + ", customers=" + customers + ", count=" + count + ", prevIds=" + prevIds + ", custmSearchType=" + searchType + ", scope=" + searchScope
                + ", propertyId=" + propertyId);


        // The same SendingInfo object is delivered for LOCALE and then reused for the NET
        // delivery, so a listener should copy what it needs from the first delivery rather than
        // keep the object.
        final SendingInfo<CustomerLineVo> info = new SendingInfo<CustomerLineVo>();
        info.dataList = CustomerLineVo.CustomerLineConverter.fromCustomers(customers, keyword, searchScope, propertyId);
        info.channel = SendingChannel.LOCALE;
        callback.deliver(info);

        // When the local page already holds the full requested count, no server search is made; an
        // empty NET delivery still follows, so listeners always get both a LOCALE and a NET
        // delivery.
        if (customers.size() == count) {
            info.channel = SendingChannel.NET;
            info.dataList = new ArrayList<CustomerLineVo>();
            callback.deliver(info);
        } else {
            // The caller's prevIds list is changed in place: ids of the local results are appended
            // so the server excludes customers already shown.
            for (Customer customer : customers) {
                prevIds.add(customer.serverId);
            }
            new BackgroundTask() {

                @Override
                public void run() {
                    try {
                        // The server is asked only for the shortfall; for example, a count of 20
                        // with 7 local hits requests 13.
                        int c = count - customers.size();
                        CustomerService.searchCustomersRemote(prevIds, filterType, searchType, keyword, c, searchScope, propertyId, sortType, new Callback() {

                            @Override
                            public <T> void deliver(CallbackInfo<T> info_) {
                                SendingInfo<CustomerSearchResult> info = new SendingInfo<CustomerSearchResult>();
                                info.error = info_.error;
                                info.errorCode = info_.errorCode;
                                info.channel = SendingChannel.NET;
                                if (!info.error) {
                                    CustomerSearchResult result = (CustomerSearchResult) info_.data;
                                    if (result != null) {
                                        // Server customers are turned into display lines here, and
                                        // the raw list is then cleared and dropped, so listeners
                                        // receive only customerLines.
                                        result.customerLines = CustomerLineVo.CustomerLineConverter.fromCustomers(result.customers, keyword, searchScope, propertyId);
                                        result.customers.clear();
                                        result.customers = null;
                                    }
                                    info.data = result;
                                }
                                callback.deliver(info);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLogger.error("search", e);
                    }
                }
            }.execute();
        }
    }

    public static void searchCustomersRemote(List<Long> prevIds, CustomerListType filterType, PB_CustmSearchType searchType, String keyword, int count, CustomerEditField scope, int propertyId, int sortType, final Callback callback) throws IOException {
        // Followed and cc lists ask the server to rank their own customers first; other list types
        // send no priority.
        PB_CustmSearchPriority priority = null;
        if (filterType != null) {
            if (filterType == CustomerListType.FOLLOW) {
                priority = PB_CustmSearchPriority.CSP_FOLLOWED_FIRST;
            } else if (filterType == CustomerListType.CC_TO_ME) {
                priority = PB_CustmSearchPriority.CSP_PRIVILEGE_FIRST;
            }
        }
        CustomerRequests.searchCustomers(prevIds, searchType, priority, keyword, count, scope, propertyId, sortType, new Callback() {

            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    CallbackUtils.errorCallback(callback, info.errorCode);
                } else {
                    CustomerSearchResult result = (CustomerSearchResult) info.data;
                    if (result != null) {
                        List<Customer> list = result.customers;
                        if (CollectionUtils.isNotEmpty(list)) {
                            // The contacts of the returned customers are removed before the
                            // customers are saved, and a save failure is only logged; the result
                            // is still delivered.
                            CustomerService.removeContacts(list);
                            try {
                                CustomerDaoImpl.INSTANCE.saveAll(list);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                AppLogger.error("search", e);
                            }
                        }
                    }
                    CallbackInfo<CustomerSearchResult> callbackInfo = new CallbackInfo<CustomerSearchResult>();
                    callbackInfo.data = result;
                    callback.deliver(callbackInfo);
                }
            }
        });
    }

    /**
     * 已删除客户列表
     */
    public static void getDeleteCustomerLine(long offset, int count, final Callback callback) {
        if (callback == null) {
            return;
        }

        // 修正参数
        final long newOffset = offset < 0 ? 0 : offset;
        final int newCount = count < 0 ? 0 : count;

        new BackgroundTask() {

            @Override
            public void run() {
                try {
                    CustomerRequests.getDeleteList(newOffset, newCount, new Callback() {

                        @Override
                        public <T> void deliver(final CallbackInfo<T> info) {
                            if (info.error) {
                                CallbackUtils.errorCallback(callback, info.errorCode);
                            } else {
                                DeletedCustomerResult result = (DeletedCustomerResult) info.data;

                                List<DeletedCustomerItem> list = result.items;

                                if (CollectionUtils.isNotEmpty(list)) {
                                    Set<Long> set = new HashSet<Long>();
                                    for (DeletedCustomerItem item1 : list) {
                                        if (item1.customer != null) {
                                            try {

                                                // updatedBy is parsed as a number; a non-numeric
                                                // value is skipped so one bad item does not stop the
                                                // contact prefetch for the others.
                                                long updateBy = Long.valueOf(item1.customer.updatedBy);
                                                if (updateBy > 0) {
                                                    set.add(updateBy);
                                                }
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // The contacts of the users who made the last updates are
                                    // fetched so that the history lines can show them; the result
                                    // is not awaited here.
                                    ContactService.fetchContacts(set);
                                }

                                CustomerHistoryVo historyLine = CustomerHistoryVo.CustomerHistoryConverter.fromResponse(result);
                                CallbackUtils.successCallback(callback, historyLine);

                            }
                        }
                    });
                } catch (IOException e) {
                    CallbackUtils.netErrorCallback(callback);
                    e.printStackTrace();
                } catch (Exception e) {
                    CallbackUtils.exceptionErrorCallback(callback);
                    AppLogger.error("getDeleteCustomerLine", e);
                }
            }
        }.execute();
    }

    public static void restoreCustomer(final long customerId, final List<Long> custmIds, final Callback callback) {
        if (callback == null) {
            return;
        }

        if (customerId <= 0) {
            CallbackUtils.invalidCallback(callback);
            return;
        }

        new BackgroundTask() {
            @Override
            public void run() {
                try {
                    CustomerRequests.restoreCustomer(customerId, custmIds, new Callback() {

                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            if (info.error) {
                                CallbackUtils.errorCallback(callback, info.errorCode);
                            } else {
                                // A failure to restore the local copy is only printed; the caller
                                // still receives the server's success.
                                try {
                                    CustomerDaoImpl.INSTANCE.restoreByServerId(customerId);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                // The server's own info object is passed through unchanged to the
                                // caller.
                                callback.deliver((CallbackInfo) info);
                            }
                        }

                    });
                } catch (IOException e) {
                    CallbackUtils.netErrorCallback(callback);
                } catch (Exception e) {
                    CallbackUtils.exceptionErrorCallback(callback);
                    AppLogger.error("restoreCustomer", e);
                }
            }
        }.execute();
    }
}
