/*
 * Static entry points for customer records and their configuration. Most of them run on
 * BackgroundTask, Thread or AsyncTask workers and report through Callback or SendingListener
 * objects. List loaders first deliver rows from CustomerDaoImpl on the LOCALE channel, then
 * deliver a server-merged result on NET and save the returned customers locally. Most writes reach
 * the server first and change the database or the PersonalConfigure store only on success;
 * modifyLabel and modifyProperty save locally first. The shared state is the static cachedIds
 * list, the "followed_customer_count" store key and the DataRefreshService refresh flags.
 */
package com.garsadex.pocket.customer.service;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import com.amap.api.maps.model.LatLng;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.agent.callback.AgentCallback;
import com.garsadex.pocket.agent.param.RequestAgentParam;
import com.garsadex.pocket.agent.param.ResponseAgentParam;
import com.garsadex.pocket.agent.protobuf.AgentProtobufRequest;
import com.garsadex.pocket.agent.sync.RequestIdPool;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.common.callback.OnReturnResult;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.callback.SendingListener.SendingChannel;
import com.garsadex.pocket.common.callback.SendingListener.SendingInfo;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.custmsea.message.CustomerLineMessage;
import com.garsadex.pocket.customer.CustomerAttrUtils;
import com.garsadex.pocket.customer.CustomerCacheManager.CustomerCache;
import com.garsadex.pocket.customer.CustomerCacheManager;
import com.garsadex.pocket.customer.callback.CustomerCallback;
import com.garsadex.pocket.customer.dao.CustomerDao;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.dao.CustomerEditField;
import com.garsadex.pocket.customer.dao.CustomerListType;
import com.garsadex.pocket.customer.dao.CustomerSortType;
import com.garsadex.pocket.customer.net.CustomerChangeLog.CustomerChangeEntry;
import com.garsadex.pocket.customer.net.CustomerChangeLog;
import com.garsadex.pocket.customer.net.CustomerConverter;
import com.garsadex.pocket.customer.net.CustomerDistanceResult;
import com.garsadex.pocket.customer.net.CustomerFilter;
import com.garsadex.pocket.customer.net.CustomerIdCount;
import com.garsadex.pocket.customer.net.CustomerLabelQuery;
import com.garsadex.pocket.customer.net.CustomerLineGroup;
import com.garsadex.pocket.customer.net.CustomerLineResult;
import com.garsadex.pocket.customer.net.CustomerLineSplit;
import com.garsadex.pocket.customer.net.CustomerListResult;
import com.garsadex.pocket.customer.net.CustomerMapQuery;
import com.garsadex.pocket.customer.net.CustomerNearbyResult;
import com.garsadex.pocket.customer.net.CustomerPropertyBundle;
import com.garsadex.pocket.customer.net.CustomerRequests;
import com.garsadex.pocket.customer.net.CustomerTypeList;
import com.garsadex.pocket.customer.net.ReturnVisitSmsParam;
import com.garsadex.pocket.customer.net.SimilarCustomerResponse.MatchType;
import com.garsadex.pocket.customer.net.SimilarCustomerResponse.SimilarCustomerItem;
import com.garsadex.pocket.customer.net.SimilarCustomerResponse;
import com.garsadex.pocket.customer.pojo.Customer.CusContact;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.CustomerAttr;
import com.garsadex.pocket.customer.pojo.CustomerCount;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc.CustomerLabel;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc.CustomerLabelRecord;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerSyncFlags;
import com.garsadex.pocket.customer.pojo.CustomerProperty;
import com.garsadex.pocket.customer.pojo.CustomerType;
import com.garsadex.pocket.customer.request.ReturnVisitSmsRequest;
import com.garsadex.pocket.customer.util.CustomerSortConverter;
import com.garsadex.pocket.customer.vo.CustomerAttrVo;
import com.garsadex.pocket.customer.vo.CustomerDetailVo;
import com.garsadex.pocket.customer.vo.CustomerHistoryVo;
import com.garsadex.pocket.customer.vo.CustomerLineVo.CustomerLineVoFactory;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.customer.vo.CustomerSearchScopeLineVo;
import com.garsadex.pocket.customer.vo.SimilarCustomerVo;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.permission2.LegWorkPermissionService;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.location.LocationUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.log.LogUtils;
import com.garsadex.pocket.map.CrmMarkerVo;
import com.garsadex.pocket.protobuf.PB_ASGetAttachmentCountReq;
import com.garsadex.pocket.protobuf.PB_ASGetAttachmentCountRsp;
import com.garsadex.pocket.protobuf.PB_CustContactCtrol;
import com.garsadex.pocket.protobuf.PB_CustmDeleteReq;
import com.garsadex.pocket.protobuf.PB_CustmDeleteRsp;
import com.garsadex.pocket.protobuf.PB_CustmGetListWithLabelReq;
import com.garsadex.pocket.protobuf.PB_CustmPermissionRsp;
import com.garsadex.pocket.protobuf.PB_CustmSearchPriority;
import com.garsadex.pocket.protobuf.PB_CustmSearchType;
import com.garsadex.pocket.protobuf.PB_CustmSortType;
import com.garsadex.pocket.protobuf.PB_CustmStoreMapSearchReq;
import com.garsadex.pocket.protobuf.PB_CustmStoreNearByCountReq;
import com.garsadex.pocket.protobuf.PB_CustmStoreNearByCountRsp;
import com.garsadex.pocket.protobuf.PB_CustmStoreNearByRsp.PB_CustmScoped;
import com.garsadex.pocket.protobuf.PB_CustmTypeRecord;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.protobuf.PB_CustomerCtrol;
import com.garsadex.pocket.protobuf.PB_ReturnVisitType;
import com.garsadex.pocket.protobuf.PB_ScGetCountByCustmidReq;
import com.garsadex.pocket.protobuf.PB_ScGetCountByCustmidRsp;
import com.garsadex.pocket.protobuf.PB_SdRelateCntReq;
import com.garsadex.pocket.protobuf.PB_SdRelateCntRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderCountGetByCustReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCountGetByCustRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsCountGetByCustomerReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsCountGetByCustomerRsp;
import com.garsadex.pocket.protobuf.product.PB_PdCusGetListReq;
import com.garsadex.pocket.protobuf.product.PB_PdCusGetListRsp;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.search.vo.CustomerSearchResult;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ListUtils;
import com.garsadex.pocket.utils.PinyinConverter;
import com.garsadex.pocket.utils.StringDiffUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.wire.Wire;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.greenrobot.eventbus.EventBus;

/**
 * Several methods share the "followed_customer_count" value in the key-value store. createCustomer
 * adds 1 after a successful local save, and deleteCustomer subtracts 1 while the value is above 0.
 * The network phases of getFollowCustomerLine and loadNearbyFollowCustomers overwrite it with the
 * server total. The local phases of those two loaders read it as the total shown before the server
 * answers, so a change made by one writer shows up in the others' totals.
 */
public class CustomerService extends BaseService {
    /**
     * Holds server ids of customers already placed in the nearby part of a nearby list.
     * loadNearbyFollowCustomers and loadNearbyCcCustomers both clear it on a first page
     * (lastServerId <= 0) and pass it to the DAO as ids to exclude from the normal page. They then
     * append the nearby ids the server returns and do not clear it again, so it grows across pages
     * until the next first page. The list is static and shared by both loaders, so a call to one
     * changes the exclusions the other sees.
     */
    private static List<Long> cachedIds = new ArrayList<Long>();

    /**
     * Result of PermissionLoadTask. contact holds the admin contact from
     * ContactService.getAdmin(). index holds the level worked out from the stored
     * LegWorkPermission (0, 1 or 2), or -3 when the database query failed. deliverResult turns any
     * negative index into an error delivery that carries the index as its code.
     */
    public static class ContactEntry {
        public Contact contact;
        public int index;
    }

    /**
     * Runs the load on a new PermissionLoadTask with the current user id as its only parameter and
     * returns the started task, so the caller keeps a handle on it. The callback gets a
     * CallbackInfo whose data is the ContactEntry, or an error whose code is the negative index.
     */
    public static PermissionLoadTask startPermissionTask(PermissionCallback permissionCallback,
            LegWorkPermission.PermissionType pType) {
        return executePermissionTask(new PermissionLoadTask(permissionCallback, pType));
    }

    /**
     * For callers that only want the result: start and end of the permission sync are not
     * reported.
     */
    public static PermissionLoadTask startPermissionTask(final Callback callback,
            LegWorkPermission.PermissionType pType) {
        // Adapts a plain Callback into a PermissionCallback whose start and end hooks do nothing.
        // PermissionCallback extends Handler, so this anonymous instance is built on the calling
        // thread. That thread therefore needs a Looper, as any Handler created with the
        // no-argument constructor does.
        return startPermissionTask(new PermissionCallback() {
            @Override
            public void startSyncNetPermissionCallback() {
            }

            @Override
            public void endSyncNetPermissionCallback() {
            }

            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // A null callback is allowed: the task still runs and syncs permissions, and its
                // result is dropped.
                if (callback != null) {
                    callback.deliver(info);
                }
            }
        }, pType);
    }

    /**
     * The permission level and the company admin, as the legwork screens read them: code is the
     * ContactEntry index (0 none, 1 limited, 2 all), data the admin contact.
     */
    public static class PermissionResult {
        /**
         * Filled only from a ContactEntry whose index is not negative, so it holds 0, 1 or 2.
         * Failed loads never reach this type.
         */
        public int code;
        public Contact data;
    }

    /**
     * Like startPermissionTask, but a successful load is delivered as a PermissionResult.
     */
    public static PermissionLoadTask loadPermission(final PermissionCallback permissionCallback,
            LegWorkPermission.PermissionType pType) {
        // Same task as startPermissionTask, except that deliverResult is overridden: a successful
        // result is wrapped in a PermissionResult instead of being passed on as the ContactEntry
        // itself.
        return executePermissionTask(new PermissionLoadTask(permissionCallback, pType) {
            @Override
            protected void deliverResult(ContactEntry result) {
                // The base behaviour applies when there is no callback or the load failed (index
                // -3 after a SQLException). With a null callback nothing happens; a failure is
                // delivered as an error with the index as its code.
                if (permissionCallback == null || result.index < 0) {
                    super.deliverResult(result);
                    return;
                }
                // Example: a stored permission whose first group id is 1 gives index 2, delivered
                // as code 2 with the admin contact as data. Delivery goes straight to the
                // callback, so the base class logging is skipped on this path.
                PermissionResult permission = new PermissionResult();
                permission.code = result.index;
                permission.data = result.contact;
                Callback.CallbackInfo<PermissionResult> info = new Callback.CallbackInfo<PermissionResult>();
                info.data = permission;
                permissionCallback.deliver(info);
            }
        });
    }

    /**
     * On API levels above 10 the task is placed on THREAD_POOL_EXECUTOR, where it runs in parallel
     * with other AsyncTasks. From API 11 a plain execute() would queue it behind every other
     * AsyncTask on the serial executor.
     */
    private static PermissionLoadTask executePermissionTask(PermissionLoadTask task) {
        if (Build.VERSION.SDK_INT > 10) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    MoaApplication.getInstance2().getCurrentUserId());
        } else {
            task.execute(MoaApplication.getInstance2().getCurrentUserId());
        }
        return task;
    }

    /**
     * Callback whose start and end hooks are posted to the Handler's own Looper.
     * PermissionLoadTask calls dispatchStart and dispatchEnd from doInBackground, but the hooks
     * run on the thread that created this object, not on the worker. The instance must therefore
     * be created on a thread that has a Looper.
     */
    public static abstract class PermissionCallback extends Handler implements Callback {
        public abstract void startSyncNetPermissionCallback();

        public abstract void endSyncNetPermissionCallback();

        /**
         * post() only queues the hook and returns. The start hook can therefore run while the
         * permission sync is already under way, and the end hook is queued only after that sync
         * has returned.
         */
        public void dispatchStart() {
            this.post(new Runnable() {
                @Override
                public void run() {
                    startSyncNetPermissionCallback();
                }
            });
        }

        public void dispatchEnd() {
            this.post(new Runnable() {
                @Override
                public void run() {
                    endSyncNetPermissionCallback();
                }
            });
        }
    }

    /**
     * Creates a customer on the server and reports a SimilarCustomerVo. The server reply is read
     * in one of three ways. A totalCount means only a count of similar customers came back. A
     * non-empty customers list means similar customers were found and nothing was created.
     * Otherwise the customer was created, and its server id, times and version are written back
     * and stored locally. A null callback returns at once without sending anything.
     */
    public static void createCustomer(final Customer customer, final boolean forceCreate,
            final Callback callback) {
        if (callback == null) {
            return;
        }
        if (customer == null) {
            CallbackUtils.invalidCallback(callback);
            return;
        }
        new BackgroundTask() {
            @Override
            public void run() {
                // Read before the request, so the follow check below can compare the current
                // user's server id with the customer's contactIds.
                long uid = ApplicationUtils.getServerId();
                // A provisional creation time for the request; on success it is replaced by the
                // server's endTime.
                customer.createdTime = System.currentTimeMillis();
                try {
                    CustomerRequests.createCustomer(customer, forceCreate,
                            30, new Callback() {

                                @Override
                                public <T> void deliver(CallbackInfo<T> callbackInfo) {
                                    // Server errors are passed on with their code, and no local
                                    // row is written.
                                    if (callbackInfo.error) {
                                        CallbackUtils.errorCallback(callback, callbackInfo.errorCode);
                                    } else {
                                        // In the created case the fields of this result carry
                                        // other values: startTime is the new server id, endTime
                                        // the creation and update time, limit the version, and
                                        // customerIds the server ids of the new contact persons in
                                        // input order.
                                        CustomerListResult result = (CustomerListResult) callbackInfo.data;
                                        SimilarCustomerVo vo = new SimilarCustomerVo();
                                        // A count takes precedence over any list. When totalCount
                                        // is set, only similarCount is filled; neither response
                                        // nor customerId is set.
                                        if (result.totalCount != null) {
                                            vo.similarCount = result.totalCount;
                                        } else if (CollectionUtils.isNotEmpty(result.customers)) {
                                            vo.response = new SimilarCustomerResponse();
                                            // 之前输入的所有的电话

                                            List<StringPair> contactList = new ArrayList<StringPair>();
                                            // Each mobile of the input becomes a pair with only
                                            // first set, and each phone a pair with only second
                                            // set. findSimilarCustomers therefore matches mobiles
                                            // only against mobiles and phones only against phones.
                                            // Example: one contact with mobiles [A] and phones [B]
                                            // yields the pairs (A, null) and (null, B).
                                            if (CollectionUtils.isNotEmpty(customer.contacts)) {
                                                for (CusContact contact : customer.contacts) {
                                                    if (CollectionUtils.isNotEmpty(contact.mobiles)) {
                                                        for (String mobile : contact.mobiles) {
                                                            StringPair pair = new StringPair();
                                                            pair.first = mobile;
                                                            contactList.add(pair);
                                                        }
                                                    }

                                                    if (CollectionUtils.isNotEmpty(contact.phones)) {
                                                        for (String phone : contact.phones) {
                                                            StringPair pair = new StringPair();
                                                            pair.second = phone;
                                                            contactList.add(pair);
                                                        }
                                                    }
                                                }
                                            }

                                            // 相似客户
                                            removeContacts(result.customers);
                                            // removeContacts runs first, so customers the user
                                            // does not follow have lost their contact persons and
                                            // can match only by name. Phone and mobile matching
                                            // applies only to followed customers.
                                            List<SimilarCustomerItem> similarCustomerList = findSimilarCustomers(result.customers,
                                                    customer.name,
                                                    contactList);

                                            // 得到产生的customerVo找我们对应的信息
                                            List<Customer> cusList = new ArrayList<Customer>();
                                            // Customers that matched neither by name nor by number
                                            // are not in similarCustomerList, so this list can be
                                            // shorter than result.customers.
                                            for (SimilarCustomerItem similarCustomer : similarCustomerList) {
                                                cusList.add(similarCustomer.customer);
                                            }
                                            // The loop below pairs line i with match i. It
                                            // therefore needs fromCustomers to return one line per
                                            // customer, in input order. If fromCustomers dropped
                                            // or reordered customers, match types would be
                                            // attached to the wrong lines or get() would run past
                                            // the end.
                                            List<CustomerLineVo> lineList = CustomerLineVoFactory.fromCustomers(cusList,
                                                    CustomerSortType.FOLLOW_TIME);

                                            List<SimilarCustomerResponse.SimilarCustomerLineEntity> lineEntityList = new ArrayList<SimilarCustomerResponse.SimilarCustomerLineEntity>();
                                            for (int i = 0; i < lineList.size(); i++) {
                                                SimilarCustomerResponse.SimilarCustomerLineEntity lineEntity = new SimilarCustomerResponse.SimilarCustomerLineEntity();
                                                lineEntity.customerLine = lineList.get(i);
                                                lineEntity.matchType = similarCustomerList.get(i).matchType;
                                                lineEntity.matchedValue = similarCustomerList.get(i).matchedValue;
                                                lineEntityList.add(lineEntity);
                                            }
                                            // Every returned similar customer is saved, including
                                            // those that did not match. A failed save is only
                                            // logged, and the response is still delivered.
                                            try {
                                                CustomerDaoImpl.INSTANCE.saveAll(result.customers);
                                            } catch (SQLException e) {
                                                AppLogger.error(
                                                   "[createCustomer]CustomerDaoImpl.dao.batchInsertOrUpdate fail!!!",
                                                        e);
                                            }
                                            vo.response.similarCustomers = lineEntityList;
                                        } else {
                                            // The server-assigned values are written onto the
                                            // caller's own Customer object, which the caller still
                                            // holds after the callback.
                                            customer.serverId = result.startTime;
                                            customer.createdTime = result.endTime;
                                            customer.updatedTime = result.endTime;
                                            customer.version = result.limit;

                                            // 回填联系人id
                                            if (customer.contacts != null && customer.contacts.size() >= result.customerIds.size()) {
                                                for (int i = 0; i < result.customerIds.size(); i++) {
                                                    customer.contacts.get(i).contactId = result.customerIds.get(i);
                                                }
                                            }

                                            // 客户名称拼音
                                            customer.tagNames = new ArrayList<String>();
                                            // tagNames is replaced, not extended, with a single
                                            // entry: the pinyin form of the name. Each contact's
                                            // nameSwords is rebuilt the same way.
                                            customer.tagNames.add(new PinyinConverter().toPinyin(customer.name));
                                            List<CusContact> contacts = customer.contacts;
                                            if (contacts != null) {
                                                for (CusContact contact : contacts) {
                                                    contact.nameSwords = new ArrayList<String>();
                                                    contact.nameSwords.add(new PinyinConverter().toPinyin(contact.name));
                                                }
                                            }

                                            // If the current user's server id is among contactIds,
                                            // the local row is marked as followed and followTime
                                            // is set to the server's endTime. Null entries are
                                            // skipped before the unboxing comparison.
                                            if (customer.contactIds != null) {
                                                for (Long id : customer.contactIds) {
                                                    if (id != null && uid == id) {
                                                        customer.isFollow = true;
                                                        customer.followTime = result.endTime;
                                                        break;
                                                    }
                                                }
                                            }

                                            try {
                                                // A customer created with a positive custmSeaId is
                                                // stored with isShowInSea set. After saving, a
                                                // CustomerLineMessage with first argument 1 is
                                                // posted on the default EventBus.
                                                if (customer.custmSeaId > 0) {
                                                    customer.isShowInSea = true;
                                                }
                                                CustomerDaoImpl.INSTANCE.save(
                                                        customer,
                                                        customer.serverId);
                                                // The counter is raised for every created customer
                                                // that was saved, whether followed or not. A
                                                // SQLException from save skips the increment,
                                                // because both are in the same try.
                                                MoaApplication.getInstance2().getKvStore().putLong("followed_customer_count",
                                                        MoaApplication.getInstance2()
                                                                .getKvStore()
                                                                .getLong("followed_customer_count") + 1L);
                                            } catch (SQLException e) {
                                                AppLogger.error("createCustomer", e);
                                            }

                                            if (customer.custmSeaId > 0) {// 如果是在客户海上创建客户
                                                // 客户海增加客户
                                                EventBus.getDefault().post(new CustomerLineMessage(
                                                        1,
                                                        CustomerLineVoFactory.fromCustomer(customer, null)));
                                            }
                                            // Only the created case sets customerId; it stays
                                            // unset in the two similar-customer cases.
                                            vo.customerId = customer.serverId;

                                        }
                                        // Reached in all three non-error cases. The caller tells
                                        // them apart by which of similarCount, response and
                                        // customerId is set.
                                        CallbackInfo<SimilarCustomerVo> calBackInfo = new CallbackInfo<SimilarCustomerVo>();
                                        calBackInfo.data = vo;
                                        callback.deliver(calBackInfo);
                                    }
                                }
                            });
                } catch (IOException e) {
                    // An IOException from sending is reported as a network error; any other
                    // exception is reported as a generic exception result.
                    e.printStackTrace();
                    CallbackUtils.netErrorCallback(callback);
                } catch (Exception e) {
                    CallbackUtils.exceptionCallback(callback);
                    AppLogger.error("createCustomer", e);
                }
            }
        }.start();
    }

    // 输入的数据进行对比以便找到相似的用户
    private static List<SimilarCustomerItem> findSimilarCustomers(List<Customer> list,
            String customerName, List<StringPair> contactList) {
        // Each candidate is added at most once, under the first rule that matches, checked in this
        // order: its name contains the input name; the input name contains its name; one of its
        // mobiles matches; one of its phones matches, contact by contact. Names are compared in
        // lower case. A null customerName throws NullPointerException at toLowerCase.
        List<SimilarCustomerItem> resultList = new ArrayList<SimilarCustomerResponse.SimilarCustomerItem>();
        // 拿到输入名称进行搜索，分析相似客户
        String currentStr = customerName.toLowerCase();

        // Example with input "Acme": "Acme Ltd" matches by name with matchedValue "acme" (the
        // lowered input), while "Ac" matches the other way with matchedValue "Ac" as stored. An
        // empty input name is contained in every non-null name, and an empty candidate name is
        // contained in every input, so both cases match by name.
        loop: for (Customer c : list) {
            if (c.name != null) {
                if (c.name.toLowerCase().contains(currentStr)) {// 包含
                    SimilarCustomerResponse.SimilarCustomerItem cus = new SimilarCustomerResponse.SimilarCustomerItem();
                    cus.customer = c;
                    cus.matchType = MatchType.NAME;
                    cus.matchedValue = currentStr;
                    resultList.add(cus);
                    continue;

                } else {
                    if (currentStr.contains(c.name.toLowerCase())) {// 倒包含
                        SimilarCustomerResponse.SimilarCustomerItem cus = new SimilarCustomerResponse.SimilarCustomerItem();
                        cus.customer = c;
                        cus.matchType = MatchType.NAME;
                        cus.matchedValue = c.name;
                        resultList.add(cus);
                        continue;
                    }
                }
            }
            // 联系人
            if (CollectionUtils.isNotEmpty(c.contacts)) {
                // Contacts are scanned in order, and within each contact mobiles are checked
                // before phones. The first number found decides the match.
                for (CusContact contact : c.contacts) {
                    if (CollectionUtils.isNotEmpty(contact.mobiles)) {
                        for (String mobiles : contact.mobiles) {
                            for (StringPair mobile : contactList) {
                                // The stored mobile must be non-blank and equal to an input mobile
                                // exactly as written. Trimming is used only for the blank check
                                // and for the reported value, so a stored " 123" does not match a
                                // typed "123". Phone pairs have first set to null, so they never
                                // match here.
                                if (mobiles != null &&!TextUtils.isEmpty(mobiles.trim()) &&mobiles.equals(mobile.first)) {
                                    SimilarCustomerResponse.SimilarCustomerItem item = new SimilarCustomerResponse.SimilarCustomerItem();
                                    item.customer = c;
                                    item.matchType = MatchType.MOBILE;
                                    item.matchedValue = mobiles.trim();
                                    resultList.add(item);
                                    // Jumps to the next candidate, so no further contacts or
                                    // numbers of this customer are examined.
                                    continue loop;
                                }
                            }
                        }
                    }

                    if (CollectionUtils.isNotEmpty(contact.phones)) {
                        for (String phones : contact.phones) {
                            for (StringPair phone : contactList) {
                                // Mirror of the mobile rule, compared against the second field,
                                // which only phone pairs set.
                                if (phones != null && !TextUtils.isEmpty(phones.trim()) && phones.equals(phone.second)) {
                                    SimilarCustomerResponse.SimilarCustomerItem item = new SimilarCustomerResponse.SimilarCustomerItem();
                                    item.customer = c;
                                    item.matchType = MatchType.PHONE;
                                    item.matchedValue = phones.trim();
                                    resultList.add(item);
                                    continue loop;
                                }
                            }
                        }
                    }
                }

            }

        }
        return resultList;
    }

    /**
     * Sends no follower changes. The keyword becomes diffNotes, which is sent as the change reason
     * when it is not empty.
     */
    public static void updateCustomer(final Customer customer, final String keyword, final Callback callback){
        updateCustomer(customer, null, null, keyword, callback);
    }


    /**
     * Holds one entered number: first carries a mobile, second a phone, and only one of them is
     * set per instance.
     */
    private static class StringPair {
        public String first;
        public String second;
    }

    /**
     * Sends an edited customer together with a PB_CustomerCtrol that flags which fields changed,
     * found by comparing the object with its current local row. On success the local row is
     * replaced by the server's copy if one is returned, otherwise by the edited object. The
     * callback gets the edited object's serverId. A null callback returns without sending.
     */
    public static void updateCustomer(final Customer customer, final List<Long> addList,
            final List<Long> delList, final String diffNotes, final Callback callback) {
        if (callback == null) {
            return;
        }
        if (customer == null) {
            CallbackUtils.invalidCallback(callback);
            return;
        }
        new BackgroundTask() {

            @Override
            public void run() {
                try {
                    PB_CustomerCtrol customerCtrol = new PB_CustomerCtrol();
                    // Built before the request because the comparison needs the row as it was.
                    // After a successful reply that row is overwritten, so a later diff would find
                    // no changes.
                    buildCustomerCtrol(customer, diffNotes, customerCtrol);

                    // The followers flag is set only here, from non-empty add or delete lists;
                    // buildCustomerCtrol never sets it.
                    if (ListUtils.isNotEmpty(addList) || ListUtils.isNotEmpty(delList)) {
                        // 成员变化了 涉及到修改跟进人 和 跟进人记录表的数据 不判null情况的变化
                        customerCtrol.followers = true;
                    }

                    CustomerRequests.modifyCustomer(customer, addList, delList, customerCtrol, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> hr) {
                            if (hr.error) {
                                CallbackUtils.errorCallback(callback, hr.errorCode);
                            } else {
                                // The success value is customer.serverId of the edited object,
                                // even when the server returned its own copy.
                                Customer modifiedCustomer = (Customer) hr.data;
                                // 没有返回需要修改的客户 则使用我们修改完成的结果入库
                                if (modifiedCustomer != null) {
                                    try {
                                        CustomerDaoImpl.INSTANCE.saveOrUpdate(modifiedCustomer, modifiedCustomer.serverId);
                                    } catch (SQLException e) {
                                        LogUtils.error("modifyCustomer", e);
                                    }
                                } else {
                                    // 填充果结更新时间
                                    try {
                                        customer.updatedTime = System.currentTimeMillis();
                                        CustomerDaoImpl.INSTANCE.saveOrUpdate(customer, customer.serverId);
                                    } catch (SQLException e) {
                                        LogUtils.error("modifyCustomer", e);
                                    }
                                }
                                CallbackUtils.successCallback(callback, Long.valueOf(customer.serverId));
                            }
                        }
                    });
                } catch (IOException e) {
                    // As in createCustomer, an IOException is reported as a network error and
                    // anything else as a generic exception.
                    e.printStackTrace();
                    CallbackUtils.netErrorCallback(callback);
                } catch (Exception e) {
                    CallbackUtils.exceptionCallback(callback);
                    LogUtils.error("modifyCustomer", e);
                }
            }

            // Looks the row up by local id, then by server id. If neither lookup finds a row, or a
            // query throws SQLException, every field is flagged through markAllChanged and the
            // comparisons are skipped. Otherwise each customer field is compared in turn, and the
            // contact list is diffed last.
            private void buildCustomerCtrol(Customer cus, String note, PB_CustomerCtrol customerCtrol) {

                try {
                    Customer sqlCus = CustomerDaoImpl.INSTANCE.queryById(cus.id);
                    if (sqlCus == null) {
                        sqlCus = CustomerDaoImpl.INSTANCE.findById(cus.serverId);
                    }

                    // Returning here also skips the reason assignment below, so the change note is
                    // not sent when no local row exists or the query failed.
                    if (sqlCus == null) {
                        markAllChanged(customerCtrol);
                        // 查不到本地怎么弄
                        return;
                    }

                    if (StringDiffUtils.isDifferent(cus.name, sqlCus.name)) {
                        customerCtrol.name = true;
                    }

                    if (StringDiffUtils.isDifferent(cus.addr, sqlCus.addr)) {
                        customerCtrol.addr = true;
                    }

                    // Position counts as changed when exactly one side is null, or when the new
                    // one is set and not equal to the old. Both null counts as unchanged.
                    if (cus.position == null && sqlCus.position != null || cus.position != null
                            && !cus.position.equals(sqlCus.position)) {
                        customerCtrol.post = true;
                    }

                    if (StringDiffUtils.isDifferent(cus.note, sqlCus.note)) {
                        customerCtrol.note = true;
                    }

                    // An empty or null note leaves reason unset.
                    if (!TextUtils.isEmpty(note)) {
                        customerCtrol.reason = note;
                    }

                    // Labels are flagged only when the new document has at least one record and
                    // the stored one is missing or holds a different record list. A new document
                    // with no records never sets lbl, so clearing all labels is not flagged.
                    if (cus.customerLabelDoc != null
                            && ListUtils.isNotEmpty(cus.customerLabelDoc.labelRecords)
                            && (sqlCus.customerLabelDoc == null || !ListUtils.isSame(
                                    cus.customerLabelDoc.labelRecords,
                                    sqlCus.customerLabelDoc.labelRecords))) {
                        customerCtrol.lbl = true;
                    }

                    if (StringDiffUtils.isDifferent(cus.no, sqlCus.no)) {
                        customerCtrol.custmno = true;
                    }

                    if (StringDiffUtils.isDifferent(cus.introduction, sqlCus.introduction)) {
                        customerCtrol.introduction = true;
                    }

                    // sharedUserNames drives the websites flag. It is set when exactly one side is
                    // empty; otherwise only the first entries are compared. Example: ["a","b"]
                    // against ["a","c"] is not flagged.
                    if ((ListUtils.isNotEmpty(cus.sharedUserNames) && !ListUtils.isNotEmpty(sqlCus.sharedUserNames))
                            || (!ListUtils.isNotEmpty(cus.sharedUserNames) && ListUtils.isNotEmpty(sqlCus.sharedUserNames))) {
                        customerCtrol.websites = true;
                    } else if (cus.sharedUserNames != null && sqlCus.sharedUserNames != null
                            && cus.sharedUserNames.size() > 0 && sqlCus.sharedUserNames.size() > 0) {
                        if (StringDiffUtils.isDifferent(cus.sharedUserNames.get(0), sqlCus.sharedUserNames.get(0))) {
                            customerCtrol.websites = true;
                        }
                    }

                    // Custom properties are compared only when the new list is non-empty. An empty
                    // or null new list never sets the properties flag.
                    if (ListUtils.isNotEmpty(cus.properties)) {
                        if (!isSamePropertyList(cus.properties, sqlCus.properties)) {
                            customerCtrol.properties = true;
                        }
                    }

                    // Runs last and changes both objects: null contact lists become empty ones,
                    // and removed contacts are also taken out of sqlCus.contacts.
                    buildContactCtrols(customerCtrol, cus, sqlCus);
                } catch (SQLException e) {
                    LogUtils.error("buildCustomerCtrol", e);
                    markAllChanged(customerCtrol);
                }

            }

            /**
             * 比较客户变更前后的数据内容
             * 
             * @param customerCtrol
             * @param cus
             * @param sqlCus
             */
            private void buildContactCtrols(PB_CustomerCtrol customerCtrol, Customer cus,
                    Customer sqlCus) {
                // Replacing null with empty lists lets both passes below iterate without null
                // checks. The caller's customer keeps the empty list afterwards.
                if (cus.contacts == null) {
                    cus.contacts = new ArrayList<Customer.CusContact>();
                }

                if (sqlCus.contacts == null) {
                    sqlCus.contacts = new ArrayList<Customer.CusContact>();
                }

                // Built in two passes: removals first, then new and changed contacts. The list is
                // sent to the server in this order.
                List<PB_CustContactCtrol> ctrols = new ArrayList<PB_CustContactCtrol>();

                // 遍历 先删除
                for (int i = 0; i < sqlCus.contacts.size(); i++) {
                    boolean contain = false;
                    for (Customer.CusContact cc : cus.contacts) {
                        if (cc.contactId >= 0 && cc.contactId == sqlCus.contacts.get(i).contactId) {
                            contain = true;
                        }
                    }
                    // First pass. A stored contact whose id no edited contact carries (ids below 0
                    // never count) becomes a control holding only its contactid. It is then
                    // dropped from sqlCus.contacts, and i steps back to recheck the same index.
                    // Example: stored ids [5,6,7] and edited ids [5,7] emit 6 and leave stored as
                    // [5,7].
                    if (!contain) {
                        // 不包含 移除
                        PB_CustContactCtrol add = new PB_CustContactCtrol();
                        add.contactid = sqlCus.contacts.get(i).contactId;
                        ctrols.add(add);
                        // 同步移除本地集合
                        sqlCus.contacts.remove(i);
                        i--;
                    }
                }

                // 再遍历 新增或者更新
                for (int i = 0; i < cus.contacts.size(); i++) {
                    // Second pass. Contacts are compared by list position against the trimmed
                    // stored list, which is why removals had to be taken out first.
                    Customer.CusContact cusContact = cus.contacts.get(i);
                    // A negative id, or a position beyond the stored list, makes the contact new.
                    // Otherwise it is diffed only when the ids at the same position agree; if they
                    // differ, nothing is emitted for it. Example: edited [7,5] against stored
                    // [5,7] compares neither contact.
                    if (cusContact.contactId < 0 || i >= sqlCus.contacts.size()) {
                        // 不是已存在的 则新增
                        addNewContactCtrol(ctrols, cusContact);
                    } else {
                        // 是已存在的 则更新
                        if (cusContact.contactId >= 0
                                && cusContact.contactId == sqlCus.contacts.get(i).contactId) {
                            
                            // Each field below sets its own flag and sets changed. Single strings
                            // are compared with StringDiffUtils.isDifferent on both values.
                            Customer.CusContact oldCusContact = sqlCus.contacts.get(i);
                            
                            PB_CustContactCtrol cctrol = new PB_CustContactCtrol();

                            boolean changed = false;
                            // 跟联系人信息比较
                            if (StringDiffUtils.isDifferent(cusContact.name, oldCusContact.name)) {
                                cctrol.name = true;
                                changed = true;
                            }

                            if (StringDiffUtils.isDifferent(cusContact.note, oldCusContact.note)) {
                                cctrol.note = true;
                                changed = true;
                            }

                            // Titles, IM, mail, fax, WeChat and Weibo lists follow one rule. They
                            // are flagged when exactly one side is empty; otherwise only the first
                            // entries are compared, so a change in a later entry is not flagged.
                            if (ListUtils.isNotEmpty(cusContact.titles) && !ListUtils.isNotEmpty(oldCusContact.titles)
                                    || (!ListUtils.isNotEmpty(cusContact.titles) && ListUtils.isNotEmpty(oldCusContact.titles))) {
                                cctrol.title = true;
                                changed = true;
                            } else {
                                if (cusContact.titles != null && oldCusContact.titles != null) {
                                    if (cusContact.titles.size() > 0 && oldCusContact.titles.size() > 0) {
                                        if (StringDiffUtils.isDifferent(cusContact.titles.get(0), oldCusContact.titles.get(0))) {
                                            cctrol.title = true;
                                            changed = true;
                                        }
                                    }
                                }
                            }

                            // Mobiles and phones are compared in full. They are flagged when
                            // exactly one side is empty, when the sizes differ, or at the first
                            // position whose values differ. Example: ["1","2"] against ["1","3"]
                            // is flagged, and ["1"] against ["1","2"] is flagged by size.
                            if (ListUtils.isNotEmpty(cusContact.mobiles)
                                    && !ListUtils.isNotEmpty(oldCusContact.mobiles)
                                    || (!ListUtils.isNotEmpty(cusContact.mobiles) && ListUtils
                                            .isNotEmpty(oldCusContact.mobiles))) {
                                cctrol.mobile = true;
                                changed = true;
                            } else {
                                if (cusContact.mobiles != null && oldCusContact.mobiles != null) {
                                    if (cusContact.mobiles.size() == oldCusContact.mobiles.size()) {
                                        for (int j = 0; j < cusContact.mobiles.size(); j++) {
                                            if (StringDiffUtils.isDifferent(cusContact.mobiles.get(j),
                                                    oldCusContact.mobiles.get(j))) {
                                                cctrol.mobile = true;
                                                changed = true;
                                                break;
                                            }
                                        }
                                    } else {
                                        cctrol.mobile = true;
                                        changed = true;
                                    }
                                }
                            }

                            if (ListUtils.isNotEmpty(cusContact.phones)
                                    && !ListUtils.isNotEmpty(oldCusContact.phones)
                                    || (!ListUtils.isNotEmpty(cusContact.phones) && ListUtils
                                            .isNotEmpty(oldCusContact.phones))) {
                                cctrol.phone = true;
                                changed = true;
                            } else {
                                if (cusContact.phones != null && oldCusContact.phones != null) {
                                    if (cusContact.phones.size() == oldCusContact.phones.size()) {
                                        for (int j = 0; j < cusContact.phones.size(); j++) {
                                            if (StringDiffUtils.isDifferent(cusContact.phones.get(j),
                                                    oldCusContact.phones.get(j))) {
                                                cctrol.phone = true;
                                                changed = true;
                                                break;
                                            }
                                        }
                                    } else {
                                        cctrol.phone = true;
                                        changed = true;
                                    }
                                }
                            }

                            if ((ListUtils.isNotEmpty(cusContact.qqs) && !ListUtils.isNotEmpty(oldCusContact.qqs))
                                    || (!ListUtils.isNotEmpty(cusContact.qqs) && ListUtils.isNotEmpty(oldCusContact.qqs))) {
                                cctrol.im = true;
                                changed = true;
                            } else {
                                if (cusContact.qqs != null && oldCusContact.qqs != null) {
                                    if (cusContact.qqs.size() > 0 && oldCusContact.qqs.size() > 0) {
                                        if (StringDiffUtils.isDifferent(cusContact.qqs.get(0), oldCusContact.qqs.get(0))) {
                                            cctrol.im = true;
                                            changed = true;
                                        }
                                    }
                                }
                            }

                            if ((ListUtils.isNotEmpty(cusContact.emails) && !ListUtils.isNotEmpty(oldCusContact.emails))
                                    || (!ListUtils.isNotEmpty(cusContact.emails) && ListUtils.isNotEmpty(oldCusContact.emails))) {
                                cctrol.mail = true;
                                changed = true;
                            } else {
                                if (cusContact.emails != null && oldCusContact.emails != null) {
                                    if (cusContact.emails.size() > 0 && oldCusContact.emails.size() > 0) {
                                        if (StringDiffUtils.isDifferent(cusContact.emails.get(0), oldCusContact.emails.get(0))) {
                                            cctrol.mail = true;
                                            changed = true;
                                        }
                                    }
                                }
                            }

                            if ((ListUtils.isNotEmpty(cusContact.faxes) && !ListUtils.isNotEmpty(oldCusContact.faxes))
                                    || (!ListUtils.isNotEmpty(cusContact.faxes) && ListUtils.isNotEmpty(oldCusContact.faxes))) {
                                cctrol.fax = true;
                                changed = true;
                            } else {
                                if (cusContact.faxes != null && oldCusContact.faxes != null) {
                                    if (cusContact.faxes.size() > 0 && oldCusContact.faxes.size() > 0) {
                                        if (StringDiffUtils.isDifferent(cusContact.faxes.get(0), oldCusContact.faxes.get(0))) {
                                            cctrol.fax = true;
                                            changed = true;
                                        }
                                    }
                                }
                            }

                            if (StringDiffUtils.isDifferent(cusContact.address, oldCusContact.address)) {
                                cctrol.address = true;
                                changed = true;
                            }
                            if (StringDiffUtils.isDifferent(cusContact.hobby, oldCusContact.hobby)) {
                                cctrol.hobby = true;
                                changed = true;
                            }
                            
                            if ((ListUtils.isNotEmpty(cusContact.wechatList) && !ListUtils.isNotEmpty(oldCusContact.wechatList))
                                    || (!ListUtils.isNotEmpty(cusContact.wechatList) && ListUtils.isNotEmpty(oldCusContact.wechatList))) {
                                cctrol.wechat = true;
                                changed = true;
                            } else {
                                if (cusContact.wechatList != null && oldCusContact.wechatList != null) {
                                    if (cusContact.wechatList.size() > 0 && oldCusContact.wechatList.size() > 0) {
                                        if (StringDiffUtils.isDifferent(cusContact.wechatList.get(0), oldCusContact.wechatList.get(0))) {
                                            cctrol.wechat = true;
                                            changed = true;
                                        }
                                    }
                                }
                            }

                            if ((ListUtils.isNotEmpty(cusContact.weiboList) && !ListUtils
                                    .isNotEmpty(oldCusContact.weiboList))
                                    || (!ListUtils.isNotEmpty(cusContact.weiboList) && ListUtils
                                            .isNotEmpty(oldCusContact.weiboList))) {
                                cctrol.weibo = true;
                                changed = true;
                            } else {
                                if (cusContact.weiboList != null
                                        && oldCusContact.weiboList != null) {
                                    if (cusContact.weiboList.size() > 0
                                            && oldCusContact.weiboList.size() > 0) {
                                        if (StringDiffUtils.isDifferent(cusContact.weiboList.get(0),
                                                oldCusContact.weiboList.get(0))) {
                                            cctrol.weibo = true;
                                            changed = true;
                                        }
                                    }
                                }
                            }
                            
                            //生日与性别
                            if (cusContact.birthday == null && oldCusContact.birthday != null || 
                                      cusContact.birthday != null && oldCusContact.birthday == null) {
                                // Birthday is flagged when exactly one side is set. When both are
                                // set, they are compared with compareTo and flagged on any
                                // non-zero result.
                                cctrol.birthday = true;
                                changed = true;
                            } else if (cusContact.birthday != null) {
                                //这里两个都不为空，就比较是否相等咯
                                if (cusContact.birthday.compareTo(oldCusContact.birthday)!=0) {
                                    cctrol.birthday = true;
                                    changed = true;
                                }
                            }
                            
                            // Sex follows the same null rule. When both are set, they are compared
                            // with != on the field values.
                            if (cusContact.sex == null && oldCusContact.sex != null ||
                                    cusContact.sex != null && oldCusContact.sex == null) {
                                cctrol.sex = true;
                                changed = true;
                            } else if (cusContact.sex != null) {
                                //这里两个都不为空，就比较是否相等咯
                                if (cusContact.sex != oldCusContact.sex) {
                                    cctrol.sex = true;
                                    changed = true;
                                }
                            }
                            
                            //联系人自定义属性
                            if (ListUtils.isNotEmpty(cusContact.properties)) {
                                // As with the customer's properties, a contact's properties are
                                // compared only when the edited list is non-empty.
                                if (!isSamePropertyList(cusContact.properties, oldCusContact.properties)) {
                                    cctrol.properties = true;
                                    changed = true;
                                }
                            }
                            
                            
                            
                            // A contact with no changed field is left out, so only contacts with
                            // at least one flag reach the request.
                            if (changed) {// 修改了
                                cctrol.contactid = cusContact.contactId;
                                ctrols.add(cctrol);
                            }
                        }
                    }
                }

                // Replaces any contact controls set earlier. The list holds removals first, then
                // new and changed contacts.
                customerCtrol.contacts = ctrols;
            }

            /**
             * 比较客户属性list是否相同
             * @param nList
             * @param oList
             * @return  true:  相同
             */
            private boolean isSamePropertyList(List<CustomerProperty> nList, List<CustomerProperty> oList) {
                // The matcher treats two elements as equal when the new one reports the same value
                // as the old one through isSameValue, or when both are null. A null new element
                // against a non-null old one counts as a difference.
                return ListUtils.isSame(nList, oList, new ListUtils.ElementMatcher<CustomerProperty>() {
                    @Override
                    public boolean matches(CustomerProperty newProperty, CustomerProperty oldProperty) {
                        return newProperty != null ? newProperty.isSameValue(oldProperty) : oldProperty == null;
                    }
                });
            }

            /**
             * 为新增的联系人生成变更项，非空的字段都标记为已改变
             * 
             * @param ctrols
             * @param cusContact
             */
            private void addNewContactCtrol(List<PB_CustContactCtrol> ctrols, Customer.CusContact cusContact) {
                // Flags every field the new contact actually has: strings when non-empty, lists
                // when non-empty, birthday and sex when non-null. contactid is whatever the
                // contact carries: negative for a new one, or an existing id when its position
                // lies beyond the stored list. Contact properties are not among the flags set
                // here.
                PB_CustContactCtrol add = new PB_CustContactCtrol();
                add.contactid = cusContact.contactId;
                if (!TextUtils.isEmpty(cusContact.name)) {
                    add.name = true;
                }

                if (ListUtils.isNotEmpty(cusContact.titles)) {
                    add.title = true;
                }

                if (ListUtils.isNotEmpty(cusContact.mobiles)) {
                    add.mobile = true;
                }

                if (ListUtils.isNotEmpty(cusContact.phones)) {
                    add.phone = true;
                }

                if (ListUtils.isNotEmpty(cusContact.qqs)) {
                    add.im = true;
                }

                if (ListUtils.isNotEmpty(cusContact.emails)) {
                    add.mail = true;
                }

                if (ListUtils.isNotEmpty(cusContact.faxes)) {
                    add.fax = true;
                }

                if (!TextUtils.isEmpty(cusContact.note)) {
                    add.note = true;
                }

                if (!TextUtils.isEmpty(cusContact.address)) {
                    add.address = true;
                }

                if (!TextUtils.isEmpty(cusContact.hobby)) {
                    add.hobby = true;
                }
                
                if (ListUtils.isNotEmpty(cusContact.wechatList)) {
                    add.wechat = true;
                }

                if (ListUtils.isNotEmpty(cusContact.weiboList)) {
                    add.weibo = true;
                }
                    
                
                if (cusContact.birthday != null) {
                    add.birthday = true;
                }
                
                if (cusContact.sex != null) {
                    add.sex = true;
                }
                
                ctrols.add(add);
            }

            /**
             * 标记所有客户信息都已经改变
             * 
             * @param customerCtrol
             */
            private void markAllChanged(PB_CustomerCtrol customerCtrol) {
                // Flags customer name, address, position, note, labels, websites, number and
                // introduction. It also adds one contact control with contactid -1 and every
                // contact field flag set. Properties, followers, ctype and the change reason are
                // not set by this method.
                List<PB_CustContactCtrol> tempArray = new ArrayList<PB_CustContactCtrol>();
                PB_CustContactCtrol havechangeContact = new PB_CustContactCtrol();
                havechangeContact.contactid = -1L;
                havechangeContact.name = true;
                havechangeContact.sex = true;
                havechangeContact.title = true;
                havechangeContact.mobile = true;
                havechangeContact.phone = true;
                havechangeContact.im = true;
                havechangeContact.mail = true;
                havechangeContact.fax = true;
                havechangeContact.note = true;
                havechangeContact.address = true;
                havechangeContact.hobby = true;
                havechangeContact.wechat = true;
                havechangeContact.weibo = true;
                
                
                havechangeContact.birthday = true;
                
                havechangeContact.sex = true;
                
                tempArray.add(havechangeContact);

                customerCtrol.name = true;
                customerCtrol.addr = true;
                customerCtrol.post = true;
                customerCtrol.note = true;
                customerCtrol.lbl = true;
                customerCtrol.websites = true;
                customerCtrol.custmno = true;
                customerCtrol.introduction = true;
                customerCtrol.contacts = tempArray;
            }
        }.start();
    }

    /**
     * 获取跟进状态下的客户
     * 
     * @param updateTime
     *            客户更新时间
     * @param groupId
     *            分组id
     * @param limit
     *            返回客户的数目
     * @param callback
     *            回调
     * @param forceNet
     *            是否要强制刷新
     */
    public static void getFollowCustomerLine(final long updateTime, final long groupId,
            final int limit, final SendingListener callback, final boolean forceNet) {
        // Makes two deliveries per call: a LOCALE one built from the database, then a NET one. The
        // NET delivery is the server-merged list when a refresh is needed, and the unchanged local
        // result otherwise. A null callback returns without doing anything.
        if (callback == null) {
            return;
        }
        // The database read runs on this plain thread. The network phase starts a BackgroundTask
        // from it, so the LOCALE delivery happens before the request is sent.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 先取当前数据库的数据
                final List<PB_CustmGetListWithLabelReq.PB_CustmIdver> reqIdvers = new ArrayList<PB_CustmGetListWithLabelReq.PB_CustmIdver>();
                final List<CustomerLineVo> cachedLine = new ArrayList<CustomerLineVo>();
                CustomerLineGroup result = new CustomerLineGroup();
                try {
                    // groupId is passed as the second argument of queryFollowedExcluding, and
                    // limit caps the number of rows; no ids are excluded.
                    List<Customer> dbCustomers = CustomerDaoImpl.INSTANCE.queryFollowedExcluding(null, groupId, limit);
                    List<CustomerLineVo> linetemp = CustomerLineVo.CustomerLineVoFactory.fromCustomers(
                            dbCustomers, CustomerSortType.FOLLOW_TIME);
                    // cachedLine takes the lines before sorting and becomes the working list for
                    // the network merge. The sorted linetemp goes out in the LOCALE delivery.
                    cachedLine.addAll(linetemp);
                    CustomerLineVo.CustomerLineVoFactory.sortByTime(linetemp);
                    // The server id and version of each local row go into the request. The reply's
                    // ids and pids are then applied to cachedLine as deletions, and its customers
                    // as replacements or additions.
                    if (dbCustomers != null) {
                        for (Customer customer : dbCustomers) {
                            PB_CustmGetListWithLabelReq.PB_CustmIdver idver = new PB_CustmGetListWithLabelReq.PB_CustmIdver();
                            idver.custmid = customer.serverId;
                            idver.version = customer.version;
                            reqIdvers.add(idver);
                        }
                    }
                    SendingListener.SendingInfo si = new SendingListener.SendingInfo<>();
                    result.lines = linetemp;
                    // The total is the stored counter, which may be stale until the NET phase
                    // writes the server total.
                    result.total = MoaApplication.getInstance2().getKvStore().getInt("followed_customer_count");
                    si.data = result;
                    si.channel = SendingListener.SendingChannel.LOCALE;
                    // The listener receives the LOCALE delivery on this plain thread, before any
                    // network work starts.
                    callback.deliver(si);
                } catch (SQLException e) {
                    LogUtils.error("getFollowCustomerLine", e);
                    CallbackUtils.sqlExceptionErrorCallback(callback, SendingListener.SendingChannel.LOCALE);
                }
                // A network refresh happens when paging (updateTime > 0), when forced, or when
                // DataRefreshService reports new follow data. If the local read threw
                // SQLException, result.lines was never set, and the non-refresh branch still
                // delivers that group on NET.
                if (updateTime > 0 || forceNet || new DataRefreshService().hasNewFollowData()) {
                    // 把数据同步到本地
                    new BackgroundTask() {
                        @Override
                        public void run() {
                            try {
                                // 同步时 把是否有新的数据改了
                                new DataRefreshService().clearNewFollowData();
                                // The flag is cleared before sending. An error reply sets it again
                                // through markNewFollowData, so the next call retries the refresh.
                                CustomerFilter filter = new CustomerFilter();
                                filter.sortType = PB_CustmSortType.CST_FOLLOW_TIME;
                                // Restricts the server query to the current user's customers,
                                // sorted by follow time.
                                filter.customerIds = new ArrayList<Long>();
                                filter.customerIds.add(ApplicationUtils.getServerId());
                                CustomerRequests.getListWithLabel(reqIdvers, filter, limit,
                                        updateTime, new Callback() {
                                            @Override
                                            public <T> void deliver(CallbackInfo<T> hr) {
                                                if (hr.error) {// 出现错误
                                                    new DataRefreshService().markNewFollowData();
                                                    CallbackUtils.errorCallback(callback, SendingListener.SendingChannel.NET, hr.errorCode);
                                                } else {
                                                    CustomerNearbyResult result = (CustomerNearbyResult) hr.data;
                                                    // An id from ids that matches a cached line removes
                                                    // that line and causes every id in ids to be
                                                    // unfollowed locally. An id from pids that matches a
                                                    // line removes the line and deletes its row.
                                                    List<Long> deleteIds = result.ids;
                                                    List<Long> deleteCregist = result.pids;

                                                    // 删除要删除的客户
                                                    deleteFollowLines(cachedLine, deleteIds,
                                                            deleteCregist);

                                                    List<Customer> newCustomers = result.customers;

                                                    // 人家的客户名单里居然有联系人信息
                                                    removeContacts(newCustomers);
                                                    if (newCustomers != null) {
                                                        CustomerLineVo newlistline = null;
                                                        boolean hasUpdate = false;
                                                        // Merges by customerId: every cached line with the
                                                        // same id is replaced, otherwise the line is
                                                        // appended. Example: cached [A, B] and server [B',
                                                        // C] give [A, B', C] before sorting.
                                                        for (Customer customer : newCustomers) {
                                                            newlistline = CustomerLineVo.CustomerLineVoFactory
                                                                    .fromCustomer(customer,
                                                                            CustomerSortType.FOLLOW_TIME);
                                                            hasUpdate = false;
                                                            for (int i = 0; i < cachedLine.size(); i++) {
                                                                if (cachedLine.get(i).customerId == newlistline.customerId) {
                                                                    // 更新已经存在的客户数据
                                                                    cachedLine.set(i, newlistline);
                                                                    hasUpdate = true;
                                                                }
                                                            }
                                                            if (!hasUpdate) {
                                                                cachedLine.add(newlistline);
                                                            }
                                                        }

                                                        // 保存新的客户信息到数据库
                                                        try {
                                                            // A false return from saveAll is only logged; the
                                                            // merged list is delivered regardless.
                                                            if (!CustomerDaoImpl.INSTANCE
                                                                    .saveAll(newCustomers)) {
                                                                LogUtils.warn("[getFollowCustomerLine]execute batch insert or update fail!");
                                                            }
                                                        } catch (SQLException e) {
                                                            LogUtils.error(
                                                                            "getFollowCustomerLine",
                                                                            e);
                                                        }
                                                    }
                                                    // 正常返回
                                                    SendingListener.SendingInfo si = new SendingListener.SendingInfo<>();
                                                    si.channel = SendingListener.SendingChannel.NET;
                                                    // 排序
                                                    CustomerLineVo.CustomerLineVoFactory
                                                            .sortByTime(cachedLine);
                                                    CustomerLineGroup res = new CustomerLineGroup();
                                                    res.lines = cachedLine;
                                                    res.total = result.total;
                                                    si.data = res;
                                                    // The server total overwrites the stored counter,
                                                    // replacing any adjustment made by createCustomer or
                                                    // deleteCustomer.
                                                    MoaApplication
                                                            .getInstance2()
                                                            .getKvStore()
                                                            .putInt("followed_customer_count",
                                                                    result.total);
                                                    callback.deliver(si);
                                                }

                                            }
                                        });
                            } catch (Exception e) {
                                // Covers exceptions thrown while sending; the caller gets a
                                // network error on the NET channel.
                                CallbackUtils.networkErrorCallback(callback, SendingListener.SendingChannel.NET);
                                LogUtils.error("getFollowCustomerLine", e);
                            }
                        }
                    }.start();
                } else {
                    // Without a refresh, the local group is delivered a second time on NET, so the
                    // listener can treat the NET delivery as final in either case.
                    SendingListener.SendingInfo si = new SendingListener.SendingInfo<>();
                    si.data = result;
                    si.channel = SendingListener.SendingChannel.NET;
                    callback.deliver(si);
                }

            }
        }).start();
    }

    /**
     * 获取我的客户
     */
    public static void getFollowCustomerLine(final long ownerId, final MapPosition mapPosition, final int limit,
            final CustomerLabelDoc labelDoc, final CustomerSortType sortType, final Long time, final Callback callback) {
        // Network-only variant. No rows are read locally, so idvers and lines start empty and the
        // result is built only from the server's customers. Lines are merged by line id and sorted
        // by the requested sortType. A null callback returns without sending.
        if (callback != null) {
            final List<PB_CustmGetListWithLabelReq.PB_CustmIdver> idvers = new ArrayList<PB_CustmGetListWithLabelReq.PB_CustmIdver>();
            final List<CustomerLineVo> lines = new ArrayList<CustomerLineVo>();

            new BackgroundTask() {
                @Override
                public void run() {
                    try {
                        // The sort type is converted to its protocol value here, and the same type
                        // chooses the client-side sort below.
                        PB_CustmSortType type = CustomerSortConverter.toProtoSortType(sortType);
                        CustomerFilter filter = new CustomerFilter();
                        filter.customerIds = new ArrayList<Long>();
                        filter.customerIds.add(ApplicationUtils.getServerId());
                        filter.position = mapPosition;
                        filter.sortType = type;
                        filter.labelDoc = labelDoc;
                        filter.interval = time;

                        // ownerId is passed in the fourth argument position, where the first
                        // overload passes updateTime.
                        CustomerRequests.getListWithLabel(idvers, filter, limit, ownerId, new Callback() {

                            @SuppressWarnings("unchecked")
                            @Override
                            public <T> void deliver(CallbackInfo<T> info) {
                                if (info.error) {
                                    CallbackUtils.errorCallback(callback, info.errorCode);
                                } else {

                                    CustomerNearbyResult result = (CustomerNearbyResult) info.data;

                                    List<Long> ids = result.ids;
                                    List<Long> pids = result.pids;

                                    // lines is still empty here, so nothing matches: no lines are
                                    // removed and no local rows are unfollowed or deleted.
                                    deleteFollowLines(lines, ids, pids);

                                    List<Customer> customers = result.customers;
                                    // Contacts are dropped from customers the user does not follow
                                    // before those customers are turned into lines and saved.
                                    removeContacts(customers);

                                    if (customers != null) {
                                        for (Customer customer : customers) {
                                            CustomerLineVo customerLine = CustomerLineVo.CustomerLineVoFactory
                                                    .fromCustomer(customer, sortType);
                                            boolean exist = false;
                                            for (int i = 0; i < lines.size(); i++) {
                                                // Lines are matched here by line id, whereas the
                                                // first overload matches by customerId.
                                                if (lines.get(i).id == customerLine.id) {
                                                    lines.set(i, customerLine);
                                                    exist = true;
                                                }
                                            }
                                            if (!exist) {
                                                lines.add(customerLine);
                                            }
                                        }

                                        //保存云到本地数据库
                                        try {
                                            boolean actionResult = CustomerDaoImpl.INSTANCE.saveAll(customers);
                                            
                                            if(!actionResult) {
                                                AppLogger.info("[getFollowCustomerLine]execute batch insert or update fail!");
                                            }
                                        } catch (SQLException e) {
                                            AppLogger.error("getFollowCustomerLine", e);
                                        }
                                    }

                                    CallbackInfo<T> callbackInfo = new CallbackInfo<T>();

                                    // NEAR_BY sorts by distance and LAST_FOLLOW_TIME by last
                                    // follow time. Every other type, including null, uses
                                    // sortByTime.
                                    if (sortType == CustomerSortType.NEAR_BY) {// 周边
                                        CustomerLineVo.CustomerLineVoFactory.sortByDistance(lines);
                                    } else if (sortType == CustomerSortType.LAST_FOLLOW_TIME) {
                                        CustomerLineVo.CustomerLineVoFactory.sortByLastFollowTime(lines);
                                    } else {
                                        CustomerLineVo.CustomerLineVoFactory.sortByTime(lines);
                                    }

                                    CustomerLineGroup group = new CustomerLineGroup();
                                    group.lines = lines;
                                    group.total = result.total;
                                    callbackInfo.data = (T) group;
                                    callback.deliver(callbackInfo);
                                }
                            }
                        });

                    } catch (Exception e) {
                        // Exceptions thrown while sending reach the caller as a generic exception
                        // result.
                        CallbackUtils.exceptionCallback(callback);
                        AppLogger.error("getFollowCustomerLine", e);
                    }
                }
            }.execute();
        }
    }

    /**
     * 获取 下次客户列表
     * @param customerId 客户id
     * @param limit 个数限制
     * @param listener 监听
     * @param fetchRemote 是否取得
     */
    public static void loadFollowCustomerLines(final long customerId, final int limit, final SendingListener listener, final boolean fetchRemote) {
        // Loads a page of CC'd customers after the given anchor customer. It first makes a LOCALE
        // delivery from the database, then a NET delivery with server changes merged in, or the
        // local page again when no refresh is due. A null listener returns without doing anything.
        if (listener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<PB_CustmGetListWithLabelReq.PB_CustmIdver> idvers = new ArrayList<PB_CustmGetListWithLabelReq.PB_CustmIdver>();

                    List<CustomerLineVo> ccLines = new ArrayList<CustomerLineVo>();
                    List<CustomerLineVo> lines = null;
                    try {
                        Customer customer = null;
                        // An anchor id of 0 or less leaves customer null, and queryPage receives
                        // that null as the anchor. limit, 5, 0 and null are passed through
                        // unchanged.
                        if(customerId>0){
                            customer = CustomerDaoImpl.INSTANCE.findById(customerId);
                        }
                        
                        List<Customer> customers = CustomerDaoImpl.INSTANCE.queryPage(customer, limit, 5, 0, null);
                        lines = CustomerLineVo.CustomerLineVoFactory.fromCustomers(customers, CustomerSortType.LAST_FOLLOW_TIME);
                        CustomerLineVo.CustomerLineVoFactory.sortByTime(lines);

                        // ccLines is the working copy for the network merge, while the sorted
                        // lines go out on LOCALE.
                        ccLines.addAll(lines);
                        if (customers != null) {
                            for (Customer customer1 : customers) {
                                PB_CustmGetListWithLabelReq.PB_CustmIdver idver = new PB_CustmGetListWithLabelReq.PB_CustmIdver();
                                idver.custmid = customer1.serverId;
                                idver.version = customer1.version;
                                idvers.add(idver);
                            }
                        }

                        SendingInfo info = new SendingInfo();
                        info.dataList = lines;
                        info.channel = SendingChannel.LOCALE;
                        listener.deliver(info);
                    } catch (SQLException e) {
                        AppLogger.error("getFollowCustomerLine", e);
                        CallbackUtils.sqlExceptionErrorCallback(listener, SendingChannel.LOCALE);
                    }

                    // The network is skipped only for a first page (customerId <= 0) that is not
                    // forced and when DataRefreshService reports no refresh due. If the local read
                    // failed, lines is still null and is delivered as null.
                    if (customerId <= 0 && !fetchRemote && !new DataRefreshService().shouldRefreshHcNext()) {
                        SendingInfo info = new SendingInfo();
                        info.channel = SendingChannel.NET;
                        info.dataList = lines;
                        listener.deliver(info);
                    } else {
                        new BackgroundTask() {

                            @Override
                            public void run() {
                                try {
                                    // The refresh mark is set before sending and reset on an error
                                    // reply, so a failed request is retried by the next call.
                                    new DataRefreshService().markHcNext();
                                    CustomerFilter filter = new CustomerFilter();
                                    filter.sortType = PB_CustmSortType.CST_LAST_FOLLOW_TIME;

                                    // customerId goes in as the paging anchor, and idvers carries
                                    // the local rows' server ids and versions.
                                    CustomerRequests.getListWithLabel(idvers, filter, limit, customerId, new Callback() {
                                        @SuppressWarnings("unchecked")
                                        @Override
                                        public <T> void deliver(CallbackInfo<T> info) {
                                            if (info.error) {
                                                new DataRefreshService().resetHcNext();
                                                CallbackUtils.errorCallback(listener, SendingChannel.NET, info.errorCode);
                                            } else {
                                                CustomerNearbyResult result = (CustomerNearbyResult) info.data;

                                                List<Long> ids = result.ids;
                                                List<Long> pids = result.pids;

                                                // An id from ids that matches a line removes it and
                                                // causes the CC flag to be cleared on every id in
                                                // ids. An id from pids that matches a line removes
                                                // it and deletes its row.
                                                deleteCcLines(ccLines, ids, pids);

                                                List<Customer> customers = result.customers;
                                                removeContacts(customers);

                                                if (customers != null) {
                                                    for (Customer customer : customers) {
                                                        // Each returned customer is marked as CC'd to the
                                                        // user before it is turned into a line and saved, so
                                                        // the saved rows carry the flag.
                                                        customer.isCCToMe = true;
                                                        CustomerLineVo customerLine = CustomerLineVo.CustomerLineVoFactory.fromCustomer(customer,
                                                                CustomerSortType.LAST_FOLLOW_TIME);
                                                        boolean exist = false;
                                                        for (int i = 0; i < ccLines.size(); i++) {
                                                            if (ccLines.get(i).id == customerLine.id) {
                                                                ccLines.set(i, customerLine);
                                                                exist = true;
                                                            }
                                                        }
                                                        if (!exist && customer.isCCToMe) {
                                                            ccLines.add(customerLine);
                                                        }
                                                    }
                                                    //保存云到本地数据库
                                                    try {
                                                        boolean actionResult = CustomerDaoImpl.INSTANCE.saveAll(customers);
                                                        
                                                        if(!actionResult) {
                                                            AppLogger.info("[getCCCustomerLine]execute batch insert or update fail!");
                                                        }
                                                    } catch (SQLException e) {
                                                        AppLogger.error("getCCCustomerLine", e);
                                                    }
                                                }

                                                SendingInfo sinfo = new SendingInfo();
                                                sinfo.channel = SendingChannel.NET;

                                                CustomerLineVo.CustomerLineVoFactory.sortByTime(ccLines);
                                                sinfo.dataList = ccLines;
                                                listener.deliver(sinfo);
                                            }

                                        }
                                    });

                                } catch (IOException e) {
                                    // An IOException gives a network error; other exceptions give
                                    // NET_EXCEPTION on the NET channel.
                                    CallbackUtils.networkErrorCallback(listener,SendingChannel.NET);
                                } catch (Exception e) {
                                    CallbackUtils.errorCallback(listener, SendingChannel.NET, ErrorCodes.NET_EXCEPTION);
                                    AppLogger.error("getFollowCustomerLine", e);
                                }
                            }
                        }.execute();
                    }

                }
            }).start();
        }
    }

    /**
     *  获取CC 客户
     */
    public static void getFilterCCCustomerLine(final long ownerId, final MapPosition mapPositon, final int limit,
            final CustomerLabelDoc labelDoc, final CustomerSortType sortType, final List<Long> customerIds,
            final Long intervalTime, final Callback callback) {
        // Network-only loader for CC'd customers, with label, position, id and time filters. lines
        // starts empty, so the server reply alone makes up the list; its customers are marked
        // CC'd, saved locally and sorted by the chosen type. A null callback returns without
        // sending.
        if (callback != null) {
            final List<PB_CustmGetListWithLabelReq.PB_CustmIdver> idvers = new ArrayList<PB_CustmGetListWithLabelReq.PB_CustmIdver>();
            final List<CustomerLineVo> lines = new ArrayList<CustomerLineVo>();
            new BackgroundTask() {
                @Override
                public void run() {
                    try {
                        // A null sort type falls back to MODIFY_TIME, which is used both for the
                        // protocol sort and for the sort applied to the reply.
                        CustomerSortType type = sortType;
                        if (type == null) {
                            type = CustomerSortType.MODIFY_TIME;
                        }
                        // Local mapping to the protocol sort type; this local variable hides the
                        // sortType parameter inside run(). Example: NEAR_BY becomes
                        // CST_LOCATION_DISTANCE, and the reply is sorted by distance.
                        PB_CustmSortType sortType = null;
                        if (type != null) {
                            if (type == CustomerSortType.FOLLOW_TIME) {
                                sortType = PB_CustmSortType.CST_FOLLOW_TIME;
                            } else if (type == CustomerSortType.MODIFY_TIME) {
                                sortType = PB_CustmSortType.CST_MODIFY_TIME;
                            } else if (type == CustomerSortType.CREATE_TIME) {
                                sortType = PB_CustmSortType.CST_CREATE_TIME;
                            } else if (type == CustomerSortType.NEAR_BY) {
                                sortType = PB_CustmSortType.CST_LOCATION_DISTANCE;
                            } else if (type == CustomerSortType.LAST_FOLLOW_TIME) {
                                sortType = PB_CustmSortType.CST_LAST_FOLLOW_TIME;
                            }

                        }

                        CustomerFilter filter = new CustomerFilter();
                        filter.sortType = sortType;
                        filter.labelDoc = labelDoc;
                        filter.position = mapPositon;
                        filter.customerIds = customerIds;
                        filter.interval = intervalTime;
                        final CustomerSortType finalSort = type;
                        CustomerRequests.getListWithLabel(idvers, filter, limit, ownerId, new Callback() {

                            @SuppressWarnings("unchecked")
                            @Override
                            public <T> void deliver(CallbackInfo<T> info) {
                                if (info.error) {
                                    CallbackUtils.errorCallback(callback, info.errorCode);
                                } else {

                                    CustomerNearbyResult result = (CustomerNearbyResult) info.data;

                                    List<Long> ids = result.ids;
                                    List<Long> pids = result.pids;

                                    // lines is still empty, so nothing is removed and no local
                                    // rows change here.
                                    deleteCcLines(lines, ids, pids);
                                    List<Customer> customers = result.customers;
                                    removeContacts(customers);

                                    if (customers != null) {
                                        for (Customer customer : customers) {
                                            customer.isCCToMe = true;
                                            CustomerLineVo customerLine = CustomerLineVo.CustomerLineVoFactory.fromCustomer(customer, finalSort);
                                            boolean exist = false;
                                            for (int i = 0; i < lines.size(); i++) {
                                                if (lines.get(i).id == customerLine.id) {
                                                    lines.set(i, customerLine);
                                                    exist = true;
                                                }
                                            }
                                            if (!exist && customer.isCCToMe) {
                                                lines.add(customerLine);
                                            }
                                        }

                                        //保存云到本地数据库
                                        try {
                                            boolean actionResult = CustomerDaoImpl.INSTANCE.saveAll(customers);
                                            if(!actionResult) {
                                                AppLogger.info("[getCCCustomerLine]execute batch insert or update fail!");
                                            }
                                        } catch (SQLException e) {
                                            AppLogger.error("getCCCustomerLine", e);
                                        }
                                    }

                                    CallbackInfo<T> callbackInfo = new CallbackInfo<T>();

                                    if (finalSort == CustomerSortType.NEAR_BY) {
                                        CustomerLineVo.CustomerLineVoFactory.sortByDistance(lines);
                                    } else if (finalSort == CustomerSortType.LAST_FOLLOW_TIME) {
                                        CustomerLineVo.CustomerLineVoFactory.sortByLastFollowTime(lines);
                                    } else {
                                        CustomerLineVo.CustomerLineVoFactory.sortByTime(lines);
                                    }

                                    CustomerLineGroup group = new CustomerLineGroup();
                                    group.lines = lines;
                                    group.total = result.total;
                                    callbackInfo.data = (T) group;
                                    callback.deliver(callbackInfo);
                                }
                            }

                        });

                    } catch (IOException e) {
                        // Here an IOException is reported as a JNI error rather than a network
                        // error.
                        CallbackUtils.jniErrorCallback(callback);
                        AppLogger.error("[getFilterCCCustomerLine]jni exception ", e);
                    } catch (Exception e) {
                        CallbackUtils.exceptionCallback(callback);
                        AppLogger.error("[getFilterCCCustomerLine] exception ", e);
                    }
                }
            }.execute();
        }
    }

    /**
     * 客户详情获取
     */
    public static void getCustomer(final long customerId, final SendingListener listener, final boolean fetchRemote, final boolean force) {
        // Reads the local row and delivers it as a CustomerDetailVo on LOCALE. When fetchRemote is
        // set, it then asks the server for changes since the local version. Server errors for a
        // missing or deleted customer remove or flag the local row before the error is passed on.
        // A non-positive id gives INVALID_PARAM on LOCALE.
        if (listener != null) {
            if (customerId <= 0) {
                CallbackUtils.errorCallback(listener, SendingChannel.LOCALE, ErrorCodes.INVALID_PARAM);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        Customer customer = null;
                        try {
                            // A missing row gives a null customer, which is passed to the
                            // converter as is.
                            customer = CustomerDaoImpl.INSTANCE.findById(customerId);
                            final CustomerDetailVo cvo = CustomerDetailVo.CustomerDetailConverter.fromCustomer(customer);
                            SendingInfo info = new SendingInfo();
                            info.data = cvo;
                            info.channel = SendingChannel.LOCALE;
                            listener.deliver(info);
                        } catch (SQLException e) {
                            AppLogger.error("getCustomer", e);
                            CallbackUtils.sqlExceptionErrorCallback(listener,SendingChannel.LOCALE);
                        }

                        // Without fetchRemote, the listener gets only the LOCALE delivery.
                        if (!fetchRemote) {
                            return;
                        }

                        final Customer localCustomer = customer;
                        new BackgroundTask() {
                            @Override
                            public void run() {
                                try {
                                    // Version 0 is sent when there is no local row; otherwise the
                                    // local version is sent.
                                    CustomerRequests.getCustomer(customerId, localCustomer == null ? 0 : localCustomer.version, new Callback() {
                                        @Override
                                        public <T> void deliver(CallbackInfo<T> info) {
                                            if (info.error) {
                                                // Any error resets the refresh state for this
                                                // customer through resetHe.
                                                new DataRefreshService().resetHe(customerId);
                                                // CUSTOMER_NOT_EXIST deletes the local row and
                                                // CUSTOMER_DELETED marks it deleted. In both cases
                                                // the error is still forwarded afterwards.
                                                if (info.errorCode == ErrorCodes.CUSTOMER_NOT_EXIST) {
                                                    try {
                                                        CustomerDaoImpl.INSTANCE.deleteByServerIdChecked(customerId);
                                                    } catch (SQLException e) {
                                                        AppLogger.error("getCustomer", e);
                                                    }
                                                } else if (info.errorCode == ErrorCodes.CUSTOMER_DELETED) {
                                                    try {
                                                        CustomerDaoImpl.INSTANCE.markDeletedByServerId(customerId);
                                                    } catch (SQLException e) {
                                                        AppLogger.error("getCustomer", e);
                                                    }
                                                }
                                                CallbackUtils.errorCallback(listener,SendingChannel.NET, info.errorCode);
                                            } else {
                                                SendingInfo netInfo = new SendingInfo();
                                                netInfo.channel = SendingChannel.NET;

                                                Customer fc = (Customer) info.data;
                                                // A reply with no customer ends the call. With
                                                // force, the listener gets a NET delivery with null
                                                // data; otherwise it gets nothing beyond the LOCALE
                                                // delivery.
                                                if (fc == null) {
                                                    if (force) {
                                                        netInfo.data = null;
                                                        listener.deliver(netInfo);
                                                    }
                                                    return;
                                                }
                                                // Contacts are dropped for a customer the user does
                                                // not follow before saving, so the stored row lacks
                                                // them too.
                                                removeCustomerContacts(fc);
                                                try {
                                                    // Saved under the requested id rather than the
                                                    // reply's serverId.
                                                    CustomerDaoImpl.INSTANCE.saveOrUpdate(fc, customerId);
                                                } catch (SQLException e) {
                                                    AppLogger.error("getCustomer", e);
                                                }

                                                netInfo.data = CustomerDetailVo.CustomerDetailConverter.fromCustomer(fc);
                                                listener.deliver(netInfo);
                                            }

                                        }

                                    });

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    CallbackUtils.networkErrorCallback(listener,SendingChannel.NET);
                                } catch (Exception e) {
                                    CallbackUtils.errorCallback(listener, SendingChannel.NET, ErrorCodes.NET_EXCEPTION);
                                    AppLogger.error("getCustomer", e);
                                }

                            }

                        }.execute();
                    }
                }).start();
            }
        }
    }

    /**
     * Same as getCustomer with force off, so an empty server reply produces no NET delivery.
     */
    public static void getCustomerOrFetch(final long customerId, final SendingListener listener, final boolean fetchRemote) {
        getCustomer(customerId, listener, fetchRemote, false);
    }

    /**
     * Like getCustomer, but the network is used only when the local lookup found nothing or
     * failed; a local hit ends the call after the LOCALE delivery. A server copy is delivered
     * without being saved locally, and an empty reply produces no NET delivery. There is no
     * resetHe call on errors here.
     */
    public static void getCustomerVisitingCard(final long customerId, final SendingListener listener) {
        if (listener != null) {
            if (customerId <= 0) {
                CallbackUtils.errorCallback(listener, SendingChannel.LOCALE, ErrorCodes.INVALID_PARAM);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        Customer customer = null;
                        try {
                            customer = CustomerDaoImpl.INSTANCE.findById(customerId);
                            final CustomerDetailVo cvo = CustomerDetailVo.CustomerDetailConverter.fromCustomer(customer);
                            SendingInfo info = new SendingInfo();
                            info.data = cvo;
                            info.channel = SendingChannel.LOCALE;
                            listener.deliver(info);
                            // A null detail object means there is no usable local row, so
                            // execution falls through to the network request.
                            if(cvo != null){
                                return;
                            }
                        } catch (SQLException e) {
                            AppLogger.error("getCustomer", e);
                            CallbackUtils.sqlExceptionErrorCallback(listener,SendingChannel.LOCALE);
                        }

                        final Customer localCustomer = customer;
                        new BackgroundTask() {
                            @Override
                            public void run() {
                                try {
                                    CustomerRequests.getCustomer(customerId, localCustomer == null ? 0 : localCustomer.version, new Callback() {
                                        @Override
                                        public <T> void deliver(CallbackInfo<T> info) {
                                            if (info.error) {
                                                if (info.errorCode == ErrorCodes.CUSTOMER_NOT_EXIST) {
                                                    try {
                                                        CustomerDaoImpl.INSTANCE.deleteByServerIdChecked(customerId);
                                                    } catch (SQLException e) {
                                                        AppLogger.error("getCustomerVisitingCard", e);
                                                    }
                                                } else if (info.errorCode == ErrorCodes.CUSTOMER_DELETED) {
                                                    try {
                                                        CustomerDaoImpl.INSTANCE.markDeletedByServerId(customerId);
                                                    } catch (SQLException e) {
                                                        AppLogger.error("getCustomerVisitingCard", e);
                                                    }
                                                }
                                                CallbackUtils.errorCallback(listener,SendingChannel.NET, info.errorCode);
                                            } else {

                                                Customer fc = (Customer) info.data;
                                                if(fc != null){
                                                    removeCustomerContacts(fc);

                                                    SendingInfo netInfo = new SendingInfo();
                                                    netInfo.data = CustomerDetailVo.CustomerDetailConverter.fromCustomer(fc);
                                                    netInfo.channel = SendingChannel.NET;
                                                    listener.deliver(netInfo);
                                                }
                                            }

                                        }

                                    });

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    CallbackUtils.networkErrorCallback(listener,SendingChannel.NET);
                                } catch (Exception e) {
                                    CallbackUtils.errorCallback(listener, SendingChannel.NET, ErrorCodes.NET_EXCEPTION);
                                    AppLogger.error("getCustomerVisitingCard", e);
                                }

                            }

                        }.execute();
                    }
                }).start();
            }
        }
    }

    /**
     * Delivers the row as a CustomerLineVo built with the given sort type. A missing row is
     * reported through the same SQL-error callback as a query failure. A non-positive id gives an
     * invalid-argument result.
     */
    public static void getCustomerLineVoLocale(final long customerId, final CustomerSortType sortType, final Callback callback) {
        if (callback != null) {
            if (customerId <= 0) {
                CallbackUtils.invalidCallback(callback);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Customer customer = CustomerDaoImpl.INSTANCE.findById(customerId);
                            if (customer != null) {
                                CustomerLineVo cvo = CustomerLineVo.CustomerLineVoFactory.fromCustomer(customer, sortType);
                                CallbackInfo info = new CallbackInfo();
                                // A row flagged as deleted is delivered with null data.
                                if(customer.isDelete != IsDelete.YES){
                                    info.data = cvo;
                                }else{
                                    info.data = null;//当查询到的数据被删除时，应当返回null,而不是被删除的数据。
                                }
                                callback.deliver(info);
                            } else {
                                CallbackUtils.sqlExceptionErrorCallback(callback);
                            }
                        } catch (SQLException e) {
                            AppLogger.error("getCustomerLineVoLocale", e);
                            CallbackUtils.sqlExceptionErrorCallback(callback);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * 从本地数据库查询客户，id 无效或查询出错时返回 null
     */
    public static Customer queryCustomer(long customerId) {
        Customer cu = null;
        // Runs on the calling thread. Ids of 0 or less, missing rows and SQL errors all return
        // null.
        if (customerId > 0) {
            try {
                cu = CustomerDaoImpl.INSTANCE.findById(customerId);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return cu;
    }

    public static List<Customer> queryCustomers(Set<Long> customerIds) {
        List<Customer> cuList = null;
        // Returns null for a null set and on SQL errors, so callers must handle null as well as an
        // empty list.
        if (customerIds != null) {
            try {
                cuList = CustomerDaoImpl.INSTANCE.queryByServerIds(customerIds);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return cuList;
    }

    /**
     * Loads the customer and sends it through updateCustomer, with followerIds as the ids to add
     * and deleteIds as the ids to remove. followerIds must be non-empty and customerId positive;
     * otherwise the result is invalid.
     */
    public static void modifyFollowers(final long customerId, final List<Long> followerIds, final List<Long> ccIds,
            final List<Long> deleteIds, final Callback callback) {
        if (callback != null) {
            if (customerId <= 0) {
                CallbackUtils.invalidCallback(callback);
            } else if (CollectionUtils.isEmpty(followerIds)) {
                CallbackUtils.invalidCallback(callback);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This thread only looks the customer up. updateCustomer starts its
                            // own BackgroundTask for the diff and the request.
                            Customer customer = CustomerDaoImpl.INSTANCE.findById(customerId);
                            if (customer != null) {
                                updateCustomer(customer, followerIds, deleteIds, null, callback);
                            } else {
                                CallbackUtils.invalidCallback(callback);
                            }
                        } catch (SQLException e) {
                            CallbackUtils.sqlExceptionErrorCallback(callback);
                            AppLogger.error("modifyFollowers", e);
                        } catch (Exception e) {
                            CallbackUtils.exceptionCallback(callback);
                            AppLogger.error("modifyFollowers", e);
                        }
                    }
                }).start();
            }
        }
    }

    private static List<Long> customerIdList = new ArrayList<Long>();

    /**
     * Asks the server to delete one customer, with a reason; the reply lists the customers that
     * could not be deleted. If this customer is not in that list, the local row is marked deleted
     * and the stored count is lowered. On success the callback receives the failure list as
     * CustomerIdCount items. A null callback returns without sending.
     */
    public static void deleteCustomer(final long customerId, final String reason, final Callback callback) {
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
                                // The reply's dataList is read as the list of delete failures.
                                List<PB_CustmDeleteRsp.PB_DelFail> l = (List<PB_CustmDeleteRsp.PB_DelFail>) info.dataList;
                                List<CustomerIdCount> list = new ArrayList<CustomerIdCount>();
                                if (l != null && l.size() > 0) {
                                    CustomerIdCount idCount;
                                    // Each failure becomes a CustomerIdCount, with its customer id
                                    // as id and its result code as count; null values become 0.
                                    for (PB_CustmDeleteRsp.PB_DelFail item : l) {
                                        if (item != null) {
                                            idCount = new CustomerIdCount();
                                            idCount.id = item.custmid == null ? 0 : item.custmid;
                                            idCount.count = item.result == null ? 0 : item.result;
                                            list.add(idCount);

                                            if (item.custmid != null && item.custmid == customerId) {
                                                noError = false;
                                            }
                                        }
                                    }
                                }
                                // Example: a stored count of 3 becomes 2, and a count of 0 stays
                                // 0. A SQLException while marking the row reports a SQL error and
                                // skips the normal delivery.
                                if (noError) {
                                    try {
                                        CustomerDaoImpl.INSTANCE.markDeletedByServerId(customerId);

                                        // modify cached customer count
                                        long customerCount = MoaApplication.getInstance2().getKvStore()
                                                .getLong("followed_customer_count");
                                        if (customerCount > 0) {
                                            MoaApplication.getInstance2().getKvStore()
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
                    CallbackUtils.exceptionCallback(callback);
                    AppLogger.error("deleteCustomer", e);
                }
            }
        }.execute();
    }

    /**
     * Drops the contact persons of a customer the user does not follow (another person's
     * customer); its followers' address-book cards stay. A null customer does nothing.
     */
    private static void removeCustomerContacts(Customer customer) {
        if (customer != null && !customer.isFollow) {
            customer.contacts = null;
        }
    }

    /**
     * 移除联系人: the customers of other persons keep no contact persons.
     */
    public static void removeContacts(List<Customer> customers) {
        // A null list is ignored. Each element goes through removeCustomerContacts, which ignores
        // null customers and keeps the contacts of followed ones.
        if (customers == null) {
            return;
        }
        for (Customer c : customers) {
            removeCustomerContacts(c);
        }
    }

    /**
     * Removes lines matched by either list through extractLineIds, which deletes the rows matching
     * deletedLineIds. When at least one line matched deletedCcIds, the CC flag is cleared on every
     * id in deletedCcIds, not only on the matched ones. Example: lines [1,2,3], deletedCcIds [2,9]
     * and deletedLineIds [3] leave [1], delete row 3 and clear CC on 2 and 9.
     */
    private static void deleteCcLines(List<CustomerLineVo> customerLines, List<Long> deletedCcIds,
                                      List<Long> deletedLineIds) {
        List<Long> ids = extractLineIds(customerLines, deletedCcIds, deletedLineIds);
        // A null line list makes extractLineIds return null, so nothing is changed in that case.
        if (ids != null && CollectionUtils.isNotEmpty(ids)) {
            try {
                CustomerDaoImpl.INSTANCE.removeCcToMeByServerIds(deletedCcIds);
            } catch (SQLException e) {
                AppLogger.error("delCCLineVo", e);
            }
        }
    }

    /**
     * Same as deleteCcLines, except that ids matched through deletedCcIds have their rows
     * unfollowed instead of losing the CC flag. Callers that pass null for that list, as the
     * nearby loaders do, get only line removal and row deletion for deletedLineIds.
     */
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
        if (customerLines == null) {
            return null;
        }
        List<Long> removedFollowIds = new ArrayList<Long>();
        List<Long> ids = new ArrayList<Long>();
        // deletedLineIds is checked before deletedCcIds, so an id present in both counts as a line
        // deletion. After a removal, i steps back and the labelled continue rechecks the same
        // index, which now holds the next line.
        loop:
        for (int i = 0; i < customerLines.size(); i++) {
            if (deletedLineIds != null) {
                for (Long customerId : deletedLineIds) {
                    // The Long from the list is unboxed for comparison with the line id; null
                    // entries are skipped first.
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

        // Rows for line deletions are removed from the database here, inside the helper, whichever
        // wrapper called it.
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
        // Fetches a page of the change log and delivers it straight away. Operator contacts are
        // requested and filled into the same entry objects when that request reports back. A
        // non-positive id gives an invalid result.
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
                                if (lines != null) {
                                    // A set, so each operator id is requested only once.
                                    Set<Long> cids = new HashSet<Long>();
                                    for (CustomerChangeEntry item : lines) {
                                        if (item.operator != null) {
                                            cids.add(item.operator.id);
                                        }
                                    }
                                    // The log is delivered right after this call returns. Entries
                                    // get their operator code and contact only when the load's
                                    // callback runs, which may be after the caller already has the
                                    // log.
                                    ContactService.loadContacts(cids, new Callback() {

                                        @Override
                                        public <T> void deliver(CallbackInfo<T> info) {
                                            // 补全名片和头像信息
                                            if (!info.error) {
                                                List<Contact> contacts = (List<Contact>) info.dataList;
                                                if (contacts != null) {
                                                    for (Contact item : contacts) {
                                                        for (CustomerChangeEntry detail : lines) {
                                                            if (detail.operator != null
                                                                    && detail.operator.id == item.getServerId()) {
                                                                detail.operator.code = item.thumbLabel;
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
                    CallbackUtils.exceptionCallback(callback);
                    AppLogger.error("getOperationLogLine", e);
                }
            }
        }.execute();
    }

    /**
     * 获取客户信息
     */
    public static void fetchCustomers(Set<Long> ids) {
        // Cache-first fetch with no callback: ids missing locally are requested and saved.
        fetchCustomersQuiet(ids, false);
    }

    /**
     * 获取客户信息
     */
    public static void fetchCustomersQuiet(Set<Long> ids, boolean update) {
        // update set to true skips the local lookup and requests every id. There is no callback in
        // either case.
        fetchCustomersSync(ids, null, update);
    }

    /**
     * 获取客户信息
     */
    public static void fetchCustomersWithCallback(Set<Long> ids, final Callback callback) {
        // Cache-first fetch that reports the local rows followed by the fetched ones.
        fetchCustomersSync(ids, callback, false);
    }

    /**
     * 获取客户信息
     */
    public static void fetchCustomersSync(Set<Long> ids, final Callback callback, boolean update) {
        // Runs on the calling thread, including issuing the request. Without update, local rows
        // are used and only missing ids are requested; with update, every id is requested and only
        // server rows are delivered. Example: ids {1,2,3} with 1 and 3 stored request [2], and the
        // callback gets the rows for 1 and 3 followed by the server's row for 2.
        if (ids == null) {
            return;
        }
        // A copy, so removing found ids below does not change the caller's set.
        Set<Long> temp = new HashSet<Long>();
        for (Long longId : ids) {
            temp.add(longId);
        }

        List<Long> idsToQuery = new ArrayList<Long>();
        List<Customer> listCustomers = new ArrayList<Customer>();

        if (!update) {
            // queryCustomers returns null on error, which is treated as no local rows, so every id
            // is requested.
            listCustomers = queryCustomers(temp);
            if (CollectionUtils.isNotEmpty(listCustomers)) {
                for (Customer customer : listCustomers) {
                    if (customer != null) {
                        // Removes by value; the serverId is boxed to a Long for the set lookup.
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
                                        // Every non-null returned customer is delivered, but only
                                        // those with a positive serverId are saved.
                                        if (customer.serverId > 0) {
                                            CustomerDaoImpl.INSTANCE.saveOrUpdate(customer, customer.serverId);
                                        }
                                    } catch (SQLException e) {
                                        AppLogger.error("getCustomersSync", e);
                                        if (callback != null) {
                                            CallbackUtils.sqlExceptionErrorCallback(callback);
                                        }
                                        // The first failed save ends the call with a SQL error;
                                        // later customers are neither saved nor delivered.
                                        return;
                                    }
                                }
                            }
                        }
                        if (callback != null) {
                            CallbackInfo<Customer> callbackInfo = new CallbackInfo<Customer>();
                            // Local rows come first, followed by the fetched ones.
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
                    CallbackUtils.exceptionCallback(callback);
                AppLogger.error("getCustomersSync", e);
            }
        } else {
            // 有缓存
            if (callback != null) {
                // Reached when every id was found locally, or the set was empty; no request is
                // made.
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
        // Builds the search scopes from two stored configurations read on the calling thread: the
        // attribute list, and the property list split into fixed and custom properties. A missing
        // configuration leaves its lists empty.
        log("CustomerService", "getSearchScopeLine", null);
        List<CustomerAttr> customerAttrList = new ArrayList<CustomerAttr>();
        List<CustomerProperty> customPropFixedList = new ArrayList<CustomerProperty>();
        List<CustomerProperty> customPropCustomList = new ArrayList<CustomerProperty>();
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
            CustomerAttrUtils.splitProperties(customerPropList, customPropFixedList, customPropCustomList);
        }
        List<CustomerSearchScopeLineVo> scopeLineList = CustomerSearchScopeLineVo.CustomerSearchScopeBuilder.buildScopes(customerAttrList,
                customPropFixedList,
                customPropCustomList);

        return scopeLineList;
    }

    public static void searchCustomersByScope(CustomerListType filterType, String keyword, int offset, int count, List<Long> prevIds, CustomerSearchScopeLineVo searchScopeLine, int locationType, int sortType, SendingListener callback) {
        // Searches the database on the calling thread, then hands the rows to searchCore for
        // delivery and the remote search. searchScopeLine must not be null, since its scope and
        // property id are read directly.
        try {
            List<Customer> list = CustomerDaoImpl.INSTANCE.searchWithSort(filterType, keyword, offset, count, searchScopeLine.searchScope, searchScopeLine.propertyId);
            PB_CustmSearchType searchType = CustomerSearchResult.toProtoSearchType(locationType);
            searchCore(filterType, keyword, count, prevIds, callback, list, searchType, searchScopeLine.searchScope, searchScopeLine.propertyId, sortType);
        } catch (SQLException e) {
            AppLogger.error("search", e);
            CallbackUtils.sqlExceptionErrorCallback(callback, SendingChannel.LOCALE);
        }
    }

    public static void searchCustomers(CustomerListType filterType, String keyword, int offset, int count, List<Long> prevIds, int locationType, int sortType, SendingListener callback) {
        // Uses the default scope, so the search has no field restriction chosen by the caller.
        CustomerSearchScopeLineVo searchScopeLine = CustomerSearchScopeLineVo.CustomerSearchScopeBuilder.defaultScope();
        searchCustomersByScope(filterType, keyword, offset, count, prevIds, searchScopeLine, locationType, sortType, callback);
    }

    public static void searchCustomersFromDb(CustomerListType filterType, String keyword, int offset, int count, List<Long> prevIds, int sortType, SendingListener callback) {
        try {
            // Only FOLLOW and CC_TO_ME map to a protocol search type; other types and null leave
            // it null. The default scope and property id -1 are used.
            List<Customer> list = CustomerDaoImpl.INSTANCE.searchByType(filterType, keyword, offset, count);
            PB_CustmSearchType searchType = null;
            if (filterType != null) {
                if (filterType == CustomerListType.FOLLOW) {
                    searchType = PB_CustmSearchType.CSRCFT_FOLLOWED;
                } else if (filterType == CustomerListType.CC_TO_ME) {
                    searchType = PB_CustmSearchType.CSRCFT_PRIVILEGE;
                }
            }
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

        log("CustomerService", "searchCore", "filterType=" + filterType + ", keyword=" + keyword + ", customers=" + customers + ", count=" + count + ", prevIds=" + prevIds + ", custmSearchType=" + searchType + ", scope=" + searchScope
                + ", propertyId=" + propertyId);


        final SendingInfo<CustomerLineVo> info = new SendingInfo<CustomerLineVo>();
        // The local matches are delivered on the caller's thread before any network work starts.
        info.dataList = CustomerLineVo.CustomerLineVoFactory.searchVos(customers, keyword, searchScope, propertyId);
        info.channel = SendingChannel.LOCALE;
        callback.deliver(info);

        // A full page from the database ends the search: the same info object is sent again on NET
        // with an empty list, and no request is made.
        if (customers.size() == count) {
            info.channel = SendingChannel.NET;
            info.dataList = new ArrayList<CustomerLineVo>();
            callback.deliver(info);
        } else {
            // The caller's prevIds list is extended with the local server ids, and it is sent with
            // the remote search. It must be non-null and modifiable.
            for (Customer customer : customers) {
                prevIds.add(customer.serverId);
            }
            new BackgroundTask() {

                @Override
                public void run() {
                    try {
                        // Only the shortfall is requested. Example: count 20 with 7 local rows
                        // asks the server for 13.
                        int remaining = count - customers.size();
                        CustomerService.searchCustomersRemote(prevIds, filterType, searchType, keyword, remaining, searchScope, propertyId, sortType, new Callback() {

                            @Override
                            public <T> void deliver(CallbackInfo<T> info_) {
                                // The NET delivery carries a CustomerSearchResult in data, not a
                                // line list in dataList as the LOCALE delivery does.
                                SendingInfo<CustomerSearchResult> info = new SendingInfo<CustomerSearchResult>();
                                info.error = info_.error;
                                info.errorCode = info_.errorCode;
                                info.channel = SendingChannel.NET;
                                if (!info.error) {
                                    // The raw customers are turned into lines, then cleared and
                                    // nulled, so callers read the results from customerLines only.
                                    CustomerSearchResult result = (CustomerSearchResult) info_.data;
                                    if (result != null) {
                                        result.customerLines = CustomerLineVo.CustomerLineVoFactory.searchVos(result.customers, keyword, searchScope, propertyId);
                                        result.customers.clear();
                                        result.customers = null;
                                    }
                                    info.data = result;
                                }
                                callback.deliver(info);
                            }
                        });
                    } catch (Exception e) {
                        // Failures while sending are only logged; the listener gets no NET
                        // delivery in that case.
                        e.printStackTrace();
                        AppLogger.error("search", e);
                    }
                }
            }.execute();
        }
    }

    public static void searchCustomersRemote(List<Long> prevIds, CustomerListType filterType, PB_CustmSearchType searchType, String keyword, int count, CustomerEditField scope, int propertyId, int sortType, final Callback callback) throws IOException {
        // FOLLOW asks for followed customers first and CC_TO_ME for CC'd customers first; other
        // list types send no priority. On success the returned customers are saved locally, with
        // contacts dropped for unfollowed ones, before the result is delivered. The delivered
        // result may be null.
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
        // Negative paging values are clamped to 0. Example: offset -5 and count 3 are sent as 0
        // and 3.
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
                                com.garsadex.pocket.customer.net.CustomerSearchResult result = (com.garsadex.pocket.customer.net.CustomerSearchResult) info.data;

                                List<com.garsadex.pocket.customer.net.CustomerSearchResult.CustomerSearchItem> list = result.items;

                                if (CollectionUtils.isNotEmpty(list)) {
                                    // Collects the numeric updatedBy ids of the deleted customers
                                    // and preloads those contacts; the load's result is not
                                    // awaited.
                                    Set<Long> set = new HashSet<Long>();
                                    for (com.garsadex.pocket.customer.net.CustomerSearchResult.CustomerSearchItem searchItem : list) {
                                        if (searchItem.customer != null) {
                                            try {

                                                // A value that is not a number, or is null, throws
                                                // NumberFormatException and is skipped. Only
                                                // positive ids are kept.
                                                long updateBy = Long.valueOf(searchItem.customer.updatedBy);
                                                if (updateBy > 0) {
                                                    set.add(updateBy);
                                                }
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    ContactService.loadContacts(set);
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
                    CallbackUtils.exceptionCallback(callback);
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
                    // Both ids are sent, but on success only customerId is restored in the local
                    // database. A failed local restore is only printed, and the server's reply is
                    // forwarded unchanged.
                    CustomerRequests.restoreCustomer(customerId, custmIds, new Callback() {

                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            if (info.error) {
                                CallbackUtils.errorCallback(callback, info.errorCode);
                            } else {
                                try {
                                    CustomerDaoImpl.INSTANCE.restoreByServerId(customerId);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                callback.deliver((CallbackInfo) info);
                            }
                        }

                    });
                } catch (IOException e) {
                    CallbackUtils.netErrorCallback(callback);
                } catch (Exception e) {
                    CallbackUtils.exceptionCallback(callback);
                    AppLogger.error("restoreCustomer", e);
                }
            }
        }.execute();
    }

    private static List<Long> idList = new ArrayList<>();

    /**
     * 查询当前用户对某个客户的权限
     */
    public static void checkPermission(final long customerId, final Callback callback) {
        // Asks the server for the user's rights on one customer and reports them as
        // CustomerSyncFlags. Server errors are forwarded. Exceptions while sending are only
        // logged, and the callback is not called.
        if (callback == null) {
            return;
        }

        if (customerId <= 0L) {
            CallbackUtils.invalidCallback(callback);
            return;
        }

        final List<Long> customerIds = new ArrayList<>();
        customerIds.add(Long.valueOf(customerId));
        new BackgroundTask() {
            @Override
            public void run() {
                try {
                    CustomerRequests.getPermission(customerIds, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            AppLogger.info("CustomerProtobufNet.checkPermission", GsonUtils.toJson(info));
                            if (info.error) {
                                CallbackUtils.errorCallback(callback, info.errorCode);
                            } else {
                                CustomerSyncFlags permission = new CustomerSyncFlags();
                                PB_CustmPermissionRsp rsp = (PB_CustmPermissionRsp) info.data;
                                // 命中该客户的无权限记录时标记为无权限
                                if (CollectionUtils.isNotEmpty(rsp.non_pemissions)) {
                                    // A no-permission entry for this customer disables it when the
                                    // entry's result is null, 0 or NO_PERMISSION. The first such
                                    // entry ends the scan.
                                    for (PB_CustmPermissionRsp.PB_CustmPemissionRuslt ruslt : rsp.non_pemissions) {
                                        if (ruslt.custmid != null && ruslt.custmid.longValue() == customerId
                                                && (ruslt.result == null || ruslt.result.intValue() == 0
                                                || ruslt.result.intValue() == ErrorCodes.NO_PERMISSION)) {
                                            permission.enabled = false;
                                            break;
                                        }
                                    }
                                }
                                if (CollectionUtils.isNotEmpty(rsp.ops)) {
                                    for (PB_CustmPermissionRsp.PB_CustmPsPermitType type : rsp.ops) {
                                        if (type.custmid != null && type.custmid.longValue() == customerId) {
                                            // pending comes from is_mng and hasChanges from
                                            // can_get, both taken from the first entry for this
                                            // customer; null or 0 gives false. Without such an
                                            // entry, both keep their defaults.
                                            permission.pending = type.is_mng != null && type.is_mng.intValue() != 0;
                                            permission.hasChanges = type.can_get != null && type.can_get.intValue() != 0;
                                            break;
                                        }
                                    }
                                }
                                CallbackUtils.successCallback(callback, permission);
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    AppLogger.error("checkPermission", e);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.error("checkPermission", e);
                }
            }
        }.start();
    }

    /**
     * @see com.garsadex.pocket.common.callback.Callback
     * @see com.garsadex.pocket.customer.net.CustomerPropertyBundle
     */
    public static void setCustomerAttr(final List<CustomerAttr> customerAttrs, final List<CustomerProperty> properties, 
            final Callback callback) {
        // The call is logged before the null check, so even calls that do nothing are logged. A
        // null callback returns without sending; null attributes give an invalid result.
        log("CustomerService", "setCustomerAttr", "customerAttrs=" + customerAttrs + ", properties=" + properties);
        
        if (callback == null) {
            return;
        }
        
        if (customerAttrs == null) {
            CallbackUtils.invalidCallback(callback);
            return;
        }

        new BackgroundTask() {
            @Override
            public void run() {
                try {
                    CustomerRequests.setAttributes(customerAttrs, properties, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            // Errors and a null reply are forwarded as they are, without saving
                            // anything.
                            if (info == null || info.error) {
                                callback.deliver(info);
                            } else {
                                try {
                                    CustomerPropertyBundle bundle = (CustomerPropertyBundle) info.data;
                                    // The bundle's customerId field is read as the configuration
                                    // version for saveAttrs.
                                    long version = bundle.customerId;
                                    
                                    // 更新客户属性ID：按顺序用服务器返回的属性替换新建（id为负）的属性
                                    if (properties != null) {
                                        // New properties, those with a negative id, are replaced
                                        // in order by the properties the server returned, changing
                                        // the caller's list in place. Example: ids [3,-1,7,-2]
                                        // with two returned properties P and Q become [3,P,7,Q].
                                        // If only P is returned, -2 stays and the loop stops.
                                        for (int i = 0, m = 0; i < properties.size(); i++) {
                                            if (properties.get(i).id < 0L) {
                                                if (bundle.properties.size() > m) {
                                                    properties.set(i, bundle.properties.get(m++));
                                                } else {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    saveAttrs(customerAttrs, properties, (int) version);
                                } catch (Exception e) {
                                    // A failure in the local save is only logged; the caller still
                                    // gets the server's successful reply.
                                    AppLogger.info(e.toString());
                                }
                                
                                callback.deliver(info);
                            }
                        }
                    });
                } catch (IOException e) {
                    // Exceptions while sending are only logged, and the callback is not called.
                    e.printStackTrace();
                    AppLogger.error("setCustomerAttr", e);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.error("setCustomerAttr", e);
                }
            }
        }.start();
    }

    /**
     * 设置客户标签
     * 
     * @param customerLabelRecord 回调返回的标签文档带有服务器端的version
     * @see CustomerLabelDoc.CustomerLabelRecord
     * 
     * <p>注意：提交前会重排标签排序id</p>
     * @see CustomerLabelDoc#initSortId
     */
    public static void setCustomerLabel(final CustomerLabelDoc.CustomerLabelRecord customerLabelRecord, final Callback callback) {
        // Adds or replaces one label group in the stored label document, then sends the whole
        // document. The local configuration is written only from the server's reply. A null
        // callback returns without sending; a null record or label gives an invalid result.
        AppLogger.info("[setCustomerLabel]方法调用");
        
        if (callback == null) {
            return;
        }
        
        if (customerLabelRecord == null || customerLabelRecord.customerLabel == null) {
            CallbackUtils.invalidCallback(callback);
            return;
        }
                
        new BackgroundTask() {
            @Override
            public void run() {
                try {
                    // With no stored document a new empty one is used, so the first label creates
                    // the document.
                    PersonalConfigure confiure = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_LABEL, null);
                    CustomerLabelDoc customerLabelDoc = null;
                    if (confiure != null) {
                        customerLabelDoc = new Gson().fromJson(confiure.configureJson, CustomerLabelDoc.class);
                    } else {
                        customerLabelDoc = new CustomerLabelDoc();                        
                    }

                    boolean findIt = false;                    
                    // Replacement is tried only for ids of 0 or more; a record with a negative id
                    // is always appended. Stored records with no label are skipped.
                    if (customerLabelRecord.customerLabel.id >= 0 && CollectionUtils.isNotEmpty(customerLabelDoc.labelRecords)) {
                        for (int i=0; i<customerLabelDoc.labelRecords.size(); i++) {
                            CustomerLabelDoc.CustomerLabelRecord record = customerLabelDoc.labelRecords.get(i);
                            if (record.customerLabel == null) {
                                continue;
                            }
                            
                            if (record.customerLabel.id == customerLabelRecord.customerLabel.id) {
                                customerLabelDoc.labelRecords.set(i, customerLabelRecord);
                                findIt = true;
                                break;
                            }
                        }
                    }
                    
                    if (!findIt) {
                        if (customerLabelDoc.labelRecords == null) {
                            customerLabelDoc.labelRecords = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
                        }
                        customerLabelDoc.labelRecords.add(customerLabelRecord);
                    }
                                        
                    try {
                        // Sort ids are renumbered before sending.
                        customerLabelDoc.initSortId();
                        CustomerRequests.setLabelDoc(customerLabelDoc, new Callback() {
                            @Override
                            public <T> void deliver(CallbackInfo<T> info) {
                                if (info.error) {
                                    CallbackUtils.errorCallback(callback, info.errorCode);
                                } else {
                                    CustomerLabelDoc doc = (CustomerLabelDoc) info.data;
                                    if (doc != null) {
                                        try {
                                            // The returned document is saved with its own version,
                                            // which also refreshes the attribute cache. A save
                                            // failure reports a SQL error instead of success.
                                            saveLabel(doc, (int) doc.version);
                                        } catch (SQLException e) {
                                            CallbackUtils.sqlExceptionErrorCallback(callback);
                                            AppLogger.error("[setCustomerLabel]saveConfigure fail!", e);
                                            return;
                                        }
                                    }
                                    CallbackUtils.successCallback(callback, doc);
                                }
                            }
                        });
                    } catch (IOException e) {
                        // An IOException while sending is reported as an I/O error. Other
                        // exceptions reach the outer catch and are reported as generic exceptions.
                        CallbackUtils.ioErrorCallback(callback);
                        AppLogger.error("[setCustomerLabel]setCustomerLabel fail!", e);
                    }
                } catch (Exception e) {
                    CallbackUtils.exceptionCallback(callback);
                    AppLogger.error("[setCustomerLabel]unknown exception!", e);
                }
            }
        }.start();
    }

    /**
     * 删除客户标签
     * 
     * <p>注意：提交前会重排标签排序id</p>
     * @see CustomerLabelDoc#initSortId
     */
    public static void deleteCustomerLabel(final long customerLabelId, final Callback callback) {
        // Removes one label group from the stored document and sends the result. A negative id, or
        // no stored document, gives an invalid result. If no group has the id, the document is
        // sent unchanged.
        AppLogger.info("[deleteCustomerLabel]方法调用");
        
        if (callback == null) {
            return;
        }
        
        if (customerLabelId < 0) {
            CallbackUtils.invalidCallback(callback);
            return;
        }
                
        new BackgroundTask() {
            @Override
            public void run() {
                try {
                    PersonalConfigure confiure = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_LABEL, null);
                    CustomerLabelDoc customerLabelDoc = null;
                    if (confiure == null) {
                        CallbackUtils.invalidCallback(callback);
                        return;
                    }
                    
                    customerLabelDoc = new Gson().fromJson(confiure.configureJson, CustomerLabelDoc.class);

                    if (CollectionUtils.isNotEmpty(customerLabelDoc.labelRecords)) {
                        for (int i=0; i<customerLabelDoc.labelRecords.size(); i++) {
                            CustomerLabelDoc.CustomerLabelRecord record = customerLabelDoc.labelRecords.get(i);
                            
                            if (record.customerLabel != null 
                                    && record.customerLabel.id == customerLabelId) {
                                // Only the first record with the id is removed.
                                customerLabelDoc.labelRecords.remove(i);
                                break;
                            }
                        }
                    }
                    
                    try {
                        customerLabelDoc.initSortId();
                        CustomerRequests.setLabelDoc(customerLabelDoc, new Callback() {
                            @Override
                            public <T> void deliver(CallbackInfo<T> info) {
                                if (info.error) {
                                    CallbackUtils.errorCallback(callback, info.errorCode);
                                } else {
                                    CustomerLabelDoc doc = (CustomerLabelDoc) info.data;
                                    try {
                                        // Stored directly, without saveLabel, so the attribute
                                        // cache is not refreshed on this path.
                                        PersonalConfigureService.saveConfigureVersion(ConfigureModule.CUSTOMER_LABEL, 
                                                new Gson().toJson(doc), 
                                                null, 
                                                (int) doc.version);
                                    } catch (SQLException e) {
                                        CallbackUtils.sqlExceptionErrorCallback(callback);
                                        AppLogger.error("[deleteCustomerLabel]saveConfigure fail!", e);
                                        return;
                                    }
                                    
                                    CallbackUtils.successCallback(callback, doc);
                                }
                            }
                        });
                    } catch (IOException e) {
                        CallbackUtils.ioErrorCallback(callback);
                        AppLogger.error("[deleteCustomerLabel]setCustomerLabel fail!", e);
                    }
                } catch (Exception e) {
                    CallbackUtils.exceptionCallback(callback);
                    AppLogger.error("[deleteCustomerLabel]unknown exception!", e);
                }
            }
        }.start();
    }

    /**
     * 保存客户标签
     * 
     * @param labelRecords list is not null
     * 
     * <p>注意：提交前会重排标签排序id</p>
     * @see CustomerLabelDoc#initSortId
     */
    public static void sortCustomerLabel(final List<CustomerLabelDoc.CustomerLabelRecord> labelRecords, final Callback callback) {
        // Sends the given records, in their order, as the whole label document. Fields of the
        // stored document other than the records are not carried over. The list must not be null.
        // A null callback returns without sending.
        AppLogger.info("[sortCustomerLabel]方法调用");
        
        if (callback == null) {
            return;
        }
                
        new BackgroundTask() {
            @Override
            public void run() {                
                // A new document is built, so every field other than the records starts from its
                // default in what is sent.
                CustomerLabelDoc customerLabelDoc = new CustomerLabelDoc();
                customerLabelDoc.labelRecords = labelRecords;
                customerLabelDoc.initSortId();
                                    
                try {
                    CustomerRequests.setLabelDoc(customerLabelDoc, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            if (info.error) {
                                CallbackUtils.errorCallback(callback, info.errorCode);
                            } else {
                                CustomerLabelDoc doc = (CustomerLabelDoc) info.data;
                                if (doc != null) {
                                    try {
                                        saveLabel(doc, (int) doc.version);
                                    } catch (SQLException e) {
                                        CallbackUtils.sqlExceptionErrorCallback(callback);
                                        AppLogger.error("[sortCustomerLabel]saveConfigure fail!", e);
                                        return;
                                    }
                                }
                                CallbackUtils.successCallback(callback, doc);
                            }
                        }
                    });
                } catch (IOException e) {
                    // Only IOException is caught here, and it is reported as an I/O error.
                    AppLogger.error("CustomerProtobufNet.setCustomerLabel exception!!!", e);
                    CallbackUtils.ioErrorCallback(callback);
                }
            }
        }.start();
    }

    /**
     * 从服务器端同步客户标签
     * 
     * @param callback
     */
    public static void getCustomerLabelSync(final Callback callback) {
        // Runs on the calling thread. It reads the stored label version (0 if there is none or
        // reading fails), asks the server for the document and saves what it returns. The callback
        // gets the server reply whether or not the local save worked. A null callback returns
        // without sending.
        if (callback == null) {
            return;
        }
        
        long version = 0;
        try {
            try {
                PersonalConfigure configure = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_LABEL, null);
                if (configure != null) {
                    version = configure.version;                
                }
            } catch (Exception e) {
                AppLogger.info(e.toString());
            }
            
            CustomerRequests.getLabelDoc(version, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    // Errors and a null reply are forwarded without touching the local store.
                    if (info == null || info.error) {
                        callback.deliver(info);
                    } else {
                        try {
                            CustomerLabelDoc doc = (CustomerLabelDoc) info.data;
                            if (doc != null) {
                                saveLabel(doc, (int) doc.version);
                            }
                        } catch (Exception e) {
                            AppLogger.error("getCustomerLabelSync", e);
                        }
                        
                        callback.deliver(info);
                    }
                }
            });
        } catch (IOException e) {
            // An IOException is reported as an I/O error and any other exception as a generic one.
            e.printStackTrace();
            AppLogger.error("getCustomerLabelSync", e);
            CallbackUtils.ioErrorCallback(callback);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("getCustomerLabelSync", e);
            CallbackUtils.exceptionCallback(callback);
        }
    }

    /**
     * 获取客户类型列表数据
     * 
     * @param callback
     */
    @Deprecated
    public static void getCustomerType(final Callback callback) {
        // Same pattern for customer types: the stored version is sent, and a returned list is
        // stored as JSON. Exceptions while sending are only logged, and the callback is not
        // called.
        if (callback == null) {
            return;
        }

        long version = 0;
        try {
            try {
                PersonalConfigure configure = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_TYPE, null);
                if (configure != null) {
                    version = configure.version;
                }
            } catch (Exception e) {
                AppLogger.info(e.toString());
            }

            CustomerRequests.getCustomerTypes(version, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    if (info == null || info.error) {
                        callback.deliver(info);
                    } else {
                        try {
                            CustomerTypeList list = (CustomerTypeList) info.data;
                            if (list != null) {
                                // Only list.types is stored; list.total is cast to int and used as
                                // the stored version.
                                String content = new Gson().toJson(list.types);
                                PersonalConfigureService.saveConfigureVersion(ConfigureModule.CUSTOMER_TYPE, content, null, (int) list.total);
                            }
                        } catch (Exception e) {
                            AppLogger.info(e.toString());
                        }

                        callback.deliver(info);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.error("getCustomerType", e);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("getCustomerType", e);
        }
    }

    /**
     * 从服务器端同步客户属性与客户标签
     */
    public static void syncCustomerInfo(final Callback callback) {
        // First rebuilds the attribute cache from what is stored, then asks the server for changes
        // since the stored attribute and label versions. A failure while reading or parsing the
        // stored data is only logged, and the request is still sent with the versions read so far
        // (0 otherwise). callback may be null. Exceptions while sending are only logged.
        long customerAttrVersion = 0, customerLabelVersion = 0;
        
        try {
            try {
                PersonalConfigure configure = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_LABEL, null);
                CustomerLabelDoc doc = null;
                if (configure != null) {
                    customerLabelVersion = configure.version;
                    doc = new Gson().fromJson(configure.configureJson, CustomerLabelDoc.class);
                }

                configure = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_ATTR, null);
                List<CustomerAttr> attrs = null;
                if (configure != null) {
                    customerAttrVersion = configure.version;
                    attrs = new Gson().fromJson(configure.configureJson, new TypeToken<List<CustomerAttr>>(){}.getType());
                }
                
                configure = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_PROPERTY, null);
                List<CustomerProperty> properties = null;
                if (configure != null) {
                    properties = new Gson().fromJson(configure.configureJson, new TypeToken<List<CustomerProperty>>(){}.getType());
                }
                            
                // Pushes the stored state into the cache before the server answers, so readers see
                // it even if the request fails.
                updateAttrCache(attrs, properties, doc);
            } catch (Exception e) {
                AppLogger.info(e.toString());
            }

            // Only the attribute and label versions are sent. saveAttrs writes attributes and
            // properties under one shared version.
            CustomerRequests.syncWithLabels(customerAttrVersion, customerLabelVersion, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    CustomerService.handleSyncResult(info, callback);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.error("syncCustomerInfo", e);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("syncCustomerInfo", e);
        }
    }

    /**
     * 处理同步结果：保存标签与属性后回调
     */
    public static <T> void handleSyncResult(CallbackInfo<T> info, Callback callback) {
        // On success, saves the label document, then the attribute and property lists with the
        // query's customerId as their version, and forwards the reply. Failures while saving are
        // only logged. A null callback is allowed.
        if (info != null && !info.error) {
            try {
                CustomerLabelQuery labelQuery = (CustomerLabelQuery) info.data;
                if (labelQuery != null) {
                    if (labelQuery.labelDoc != null) {
                        // saveLabel refreshes the cache from the stored attributes, which are
                        // still the old ones at this point. saveAttrs below refreshes it again
                        // with the new lists and the label document just stored, so the cache ends
                        // with both updated.
                        saveLabel(labelQuery.labelDoc, (int) labelQuery.labelDoc.version);
                    }
                    
                    if (labelQuery.query != null) {
                        saveAttrs(labelQuery.query.attrList, labelQuery.query.propertyList, (int) labelQuery.query.customerId);
                    }
                }
            } catch (Exception e) {
                AppLogger.info(e.toString());
            }

            if (callback != null) {
                callback.deliver(info);
            }
        } else if (callback != null) {
            callback.deliver(info);
        }
    }

    /**
     * 保存客户标签列表与客户自定义属性列表，并刷新缓存
     */
    public static void saveAttrs(List<CustomerAttr> customerAttrList, List<CustomerProperty> customerPropertyList, int version) throws SQLException {
        // Both lists are stored as JSON under the same version, then the cache is reloaded with
        // the stored label document. A SQLException from the first write skips the second write
        // and the cache update.
        AppLogger.info("[saveCustomerAttr]接口调用, customerAttrList=" + customerAttrList + ", customerPropertyList=" + customerPropertyList
                + ", version=" + version);

        // 更新客户标签
        ConfigureModule modulName = ConfigureModule.CUSTOMER_ATTR;
        Gson gson = new Gson();
        String content = gson.toJson(customerAttrList);
        PersonalConfigureService.saveConfigureVersion(modulName, content, null, version);

        // 更新客户自定义属性
        modulName = ConfigureModule.CUSTOMER_PROPERTY;
        gson = new Gson();
        content = gson.toJson(customerPropertyList);
        PersonalConfigureService.saveConfigureVersion(modulName, content, null, version);

        // 刷新缓存信息
        reloadAttrCache(customerAttrList, customerPropertyList);
    }

    /**
     * 保存客户标签
     */
    public static void saveLabel(CustomerLabelDoc customerLabelDoc, int version) throws SQLException {
        // Stores the document as JSON with the given version, then rebuilds the cache from it and
        // the stored attribute and property lists. A failed write throws before the cache is
        // touched.
        AppLogger.info("[saveCustomerLabel]接口调用, customerLabelDoc=" + customerLabelDoc + ", version=" + version);

        // 更新客户标签
        ConfigureModule modulName = ConfigureModule.CUSTOMER_LABEL;
        Gson gson = new Gson();
        String content = gson.toJson(customerLabelDoc);
        PersonalConfigureService.saveConfigureVersion(modulName, content, null, version);

        // 刷新缓存信息
        refreshAttrCache(customerLabelDoc);
    }

    /**
     * Missing attribute or property configurations give empty lists, so the cache is rebuilt even
     * when only labels are stored.
     */
    private static void refreshAttrCache(CustomerLabelDoc customerLabelDoc) {
        List<CustomerAttr> customerAttrList = new ArrayList<CustomerAttr>();
        // 客户标签列表
        PersonalConfigure configureAttr = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_ATTR, null);
        if (configureAttr != null) {
            customerAttrList = new Gson().fromJson(configureAttr.configureJson, new TypeToken<List<CustomerAttr>>() {
            }.getType());
        }

        List<CustomerProperty> customerPropertyList = new ArrayList<CustomerProperty>();
        // 客户自定义属性列表
        PersonalConfigure configureProperty = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_PROPERTY, null);
        if (configureProperty != null) {
            customerPropertyList = new Gson().fromJson(configureProperty.configureJson, new TypeToken<List<CustomerProperty>>() {
            }.getType());
        }

        updateAttrCache(customerAttrList, customerPropertyList, customerLabelDoc);
    }

    /**
     * With no stored label document, an empty one is used.
     */
    private static void reloadAttrCache(List<CustomerAttr> customerAttrList, List<CustomerProperty> customerPropertyList) {
        // 客户标签组列表
        CustomerLabelDoc customerLabelDoc;
        PersonalConfigure configureLabel = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_LABEL, null);
        if (configureLabel != null) {
            customerLabelDoc = new Gson().fromJson(configureLabel.configureJson, CustomerLabelDoc.class);
        } else {
            customerLabelDoc = new CustomerLabelDoc();
        }

        updateAttrCache(customerAttrList, customerPropertyList, customerLabelDoc);
    }

    /**
     * Builds a CustomerAttrVo from the three inputs. The cache contents are then replaced with its
     * system attributes, attributes, label records, properties and extra properties.
     */
    public static void updateAttrCache(List<CustomerAttr> customerAttrList, List<CustomerProperty> customerPropertyList, CustomerLabelDoc customerLabelDoc) {
        AppLogger.info("[updateAttrCache]接口调用");
        // 更新缓存
        CustomerAttrVo customerAttrVo = CustomerAttrVo.Builder.build(customerLabelDoc, customerAttrList, customerPropertyList);

        CustomerCacheManager.getInstance().refreshCache(customerAttrVo.systemAttrs, customerAttrVo.attrs, customerAttrVo.labelRecords,
                customerAttrVo.properties, customerAttrVo.extraProperties);
    }

    /**
     * 获取自定义类型列表：先回调本地数据，本地没有时再从网络获取并回调
     */
    public static void fetchCustomerTypes(final SendingListener listener) {
        // With a stored type list, there is one LOCALE delivery and nothing else. Without one,
        // there is an empty LOCALE delivery, then getCustomerType runs, and a NET delivery is read
        // from the store once that request reports back. If the request fails while sending,
        // getCustomerType does not call back and no NET delivery follows.
        if (listener != null) {
            new BackgroundTask() {

                @Override
                public void run() {
                    final PersonalConfigure configure = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_TYPE, null);

                    final SendingInfo<CustomerType> info = new SendingInfo<CustomerType>();
                    info.channel = SendingChannel.LOCALE;
                    if (configure != null) {
                        info.dataList = new Gson()
                                .fromJson(configure.configureJson, new TypeToken<List<CustomerType>>() {
                                }.getType());
                        listener.deliver(info);

                    } else {
                        listener.deliver(info);

                        getCustomerType(new Callback() {

                            @Override
                            public <T> void deliver(CallbackInfo<T> result) {

                                final SendingInfo<CustomerType> info = new SendingInfo<CustomerType>();
                                info.channel = SendingChannel.NET;
                                // The store is read again rather than using the reply, since
                                // getCustomerType saves the list there before calling back.
                                final PersonalConfigure configure = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_TYPE, null);
                                if (configure != null) {
                                    info.dataList = new Gson().fromJson(configure.configureJson,
                                            new TypeToken<List<CustomerType>>() {
                                            }.getType());
                                }

                                listener.deliver(info);
                            }
                        });
                    }

                }
            }.start();

        }
    }

    /**
     * 异步加载客户标签文档
     */
    public static void loadLabelDocAsync(final CompletionCallback callback) {
        // Loads the stored label document on an AsyncTask and delivers it on the main thread,
        // possibly as null.
        if (callback != null) {
            new AsyncTask<Void, Void, CustomerLabelDoc>() {

                @Override
                protected void onPostExecute(CustomerLabelDoc customerLabelDoc) {
                    deliverLabelDoc(customerLabelDoc);
                }

                @Override
                protected CustomerLabelDoc doInBackground(Void... params) {
                    return loadLabelDocInBackground(params);
                }

                protected CustomerLabelDoc loadLabelDocInBackground(Void... params) {
                    CustomerLabelDoc result = null;
                    PersonalConfigure configureLabel = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_LABEL, null);
                    // When nothing is stored, onComplete is called from the worker thread, then a
                    // label sync is started and the store is read again.
                    if (configureLabel == null) {
                        callback.onComplete();
                        getCustomerLabelSync(new Callback() {
                            @Override
                            public <T> void deliver(CallbackInfo<T> info) {
                            }
                        });
                        // The store holds the synced document only if the request's callback has
                        // already saved it by the time getCustomerLabelSync returns; otherwise
                        // null is delivered.
                        configureLabel = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_LABEL, null);
                    }

                    if (configureLabel != null) {
                        result = new Gson().fromJson(configureLabel.configureJson, CustomerLabelDoc.class);
                    }
                    return result;
                }

                protected void deliverLabelDoc(CustomerLabelDoc customerLabelDoc) {
                    CallbackInfo<CustomerLabelDoc> info = new CallbackInfo<CustomerLabelDoc>();
                    info.data = customerLabelDoc;
                    callback.deliver(info);
                }

            }.execute();
        }
    }

    /**
     * Runs on the calling thread and delivers a document holding only the first record with the
     * given label id. When none matches, the result's labelRecords keeps the value a new document
     * starts with.
     */
    public static void loadLabelRecord(int labelId, Callback callback) {
        if (callback != null) {
            PersonalConfigure configureLabel = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_LABEL, null);
            // With no stored label configure an empty document is used.
            CustomerLabelDoc customerLabelDoc = configureLabel == null ? new CustomerLabelDoc()
                    : new Gson().fromJson(configureLabel.configureJson, CustomerLabelDoc.class);
            CustomerLabelDoc result = new CustomerLabelDoc();
            for (CustomerLabelRecord record : customerLabelDoc.labelRecords) {
                if (record.customerLabel.id == labelId) {
                    result.labelRecords = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
                    result.labelRecords.add(record);
                    break;
                }
            }
            Callback.CallbackInfo<CustomerLabelDoc> callbackInfo = new CallbackInfo<CustomerLabelDoc>();
            callbackInfo.data = result;
            callback.deliver(callbackInfo);
        }
    }

    /**
     * 异步加载客户类型
     */
    @Deprecated
    public static void loadCustomerTypesAsync(final CompletionCallback callback) {
        // Same shape as loadLabelDocAsync, for the stored customer type list.
        if (callback != null) {
            new AsyncTask<Void, Void, List<CustomerType>>() {

                @Override
                protected void onPostExecute(List<CustomerType> customerTypes) {
                    deliverCustomerTypes(customerTypes);
                }

                @Override
                protected List<CustomerType> doInBackground(Void... params) {
                    return loadCustomerTypesInBackground(params);
                }

                protected List<CustomerType> loadCustomerTypesInBackground(Void... params) {
                    List<CustomerType> result = null;
                    PersonalConfigure configureType = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_TYPE, null);
                    if (configureType == null) {
                        callback.onComplete();
                        getCustomerType(new Callback() {

                            @Override
                            public <T> void deliver(CallbackInfo<T> info) {
                            }
                        });
                        // As with labels, the re-read finds the list only if getCustomerType has
                        // saved it by the time it returns.
                        configureType = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_TYPE, null);
                        if (configureType != null) {
                            result = new Gson().fromJson(configureType.configureJson, new TypeToken<List<CustomerType>>() {
                            }.getType());
                        }
                    } else {
                        result = new Gson().fromJson(configureType.configureJson, new TypeToken<List<CustomerType>>() {
                        }.getType());
                    }

                    return result;
                }

                protected void deliverCustomerTypes(List<CustomerType> customerTypes) {
                    CallbackInfo<CustomerType> info = new CallbackInfo<CustomerType>();
                    info.dataList = customerTypes;
                    callback.deliver(info);
                }

            }.execute();
        }
    }

    /**
     * Converts the enabled user attributes into label records, each built from the attribute's
     * type and name, and delivers them as a label document carrying the load's error flag.
     * Attributes with onOff 0 are skipped.
     */
    public static void convertAttrsToLabelDoc(final Callback callback) {
        loadAttrVoAsync(new CompletionCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                CallbackInfo<CustomerLabelDoc> callbackInfo = new CallbackInfo<CustomerLabelDoc>();
                callbackInfo.error = info.error;
                if (!info.error) {
                    CustomerAttrVo attrVo = (CustomerAttrVo) info.data;

                    CustomerLabelDoc labelDoc = new CustomerLabelDoc();
                    List<CustomerLabelRecord> customerLabelRecords = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
                    // A null attrs list is replaced on the loaded object, so the conversion yields
                    // an empty document instead of failing.
                    if (attrVo.attrs == null) {
                        attrVo.attrs = new ArrayList<CustomerAttr>();
                    }
                    for (CustomerAttr customerAttr : attrVo.attrs) {
                        // 只转换已开启的标签
                        if (customerAttr.onOff != 0) {
                            CustomerLabelRecord customerLabelRecord = new CustomerLabelRecord();
                            CustomerLabel customerLabel = new CustomerLabel(customerAttr.attrType, customerAttr.name);
                            customerLabelRecord.customerLabel = customerLabel;
                            customerLabelRecords.add(customerLabelRecord);
                        }
                    }
                    labelDoc.labelRecords = customerLabelRecords;
                    callbackInfo.data = labelDoc;
                }
                callback.deliver(callbackInfo);
            }
        });
    }

    /**
     * Runs loadAttrVo on an AsyncTask and delivers its result on the main thread. A null callback
     * does nothing.
     */
    public static void loadAttrVoAsync(final CompletionCallback callback) {
        if (callback != null) {
            new AsyncTask<Void, Void, CustomerAttrVo>() {

                @Override
                protected void onPostExecute(CustomerAttrVo attrVo) {
                    deliverAttrVo(attrVo);
                }

                @Override
                protected CustomerAttrVo doInBackground(Void... params) {
                    return loadAttrVoInBackground(params);
                }

                protected CustomerAttrVo loadAttrVoInBackground(Void... params) {
                    return loadAttrVo(callback);
                }

                protected void deliverAttrVo(CustomerAttrVo attrVo) {
                    CallbackInfo<CustomerAttrVo> info = new CallbackInfo<CustomerAttrVo>();
                    info.data = attrVo;
                    callback.deliver(info);
                }

            }.execute();
        }
    }

    @NonNull
    private static CustomerAttrVo loadAttrVo(CompletionCallback callback) {
        // Records whether a sync had to run; the value is passed to updateCache at the end.
        boolean needRefreshed = false;

        List<CustomerAttr> customerAttrList = new ArrayList<CustomerAttr>();
        List<CustomerProperty> customerPropertyList = new ArrayList<CustomerProperty>();
        CustomerLabelDoc customerLabelDoc = new CustomerLabelDoc();

        // 客户标签列表，本地没有时先同步
        PersonalConfigure configureAttr = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_ATTR, null);
        // With no stored attributes, onComplete is called first, then syncCustomerInfo runs with
        // an empty callback and the store is read again. The re-read finds attributes only if the
        // sync reply has been saved by then.
        if (configureAttr == null) {
            needRefreshed = true;
            if (callback != null) {
                callback.onComplete();
            }

            syncCustomerInfo(new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                }
            });

            configureAttr = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_ATTR, null);
        }
        if (configureAttr != null) {
            customerAttrList = new Gson().fromJson(configureAttr.configureJson, new TypeToken<List<CustomerAttr>>() {
            }.getType());
        }

        // 客户自定义属性列表
        PersonalConfigure configureProperty = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_PROPERTY, null);
        if (configureProperty != null) {
            customerPropertyList = new Gson().fromJson(configureProperty.configureJson, new TypeToken<List<CustomerProperty>>() {
            }.getType());
        }

        // 客户标签组列表
        PersonalConfigure configureLabel = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_LABEL, null);
        if (configureLabel != null) {
            customerLabelDoc = new Gson().fromJson(configureLabel.configureJson, CustomerLabelDoc.class);
        }

        // Missing configurations contribute empty lists or an empty document, so a CustomerAttrVo
        // is built even when nothing is stored.
        CustomerAttrVo customerAttrVo = CustomerAttrVo.Builder.build(customerLabelDoc, customerAttrList, customerPropertyList);
        // 刷新缓存
        CustomerCache cache = CustomerCacheManager.getInstance();
        // updateCache also receives needRefreshed, which is true only when the sync above ran.
        cache.updateCache(customerAttrVo.systemAttrs, customerAttrVo.attrs, customerAttrVo.labelRecords, customerAttrVo.properties,
                customerAttrVo.extraProperties, needRefreshed);
        return customerAttrVo;
    }

    public static void loadAttrVoCached(CompletionCallback callback) {
        CustomerCache cache = CustomerCacheManager.getInstance();
        // The cache is used only when attrs, userAttrs and labelRecords are all non-empty;
        // otherwise the data is loaded on an AsyncTask.
        if (cache.attrs == null || cache.attrs.size() <= 0 || cache.userAttrs == null || cache.userAttrs.size() <= 0 || cache.labelRecords == null
                || cache.labelRecords.size() <= 0) {
            loadAttrVoAsync(callback);
        } else {
            // This branch delivers on the calling thread, while the async branch delivers on the
            // main thread.
            CallbackInfo<CustomerAttrVo> info = new CallbackInfo<CustomerAttrVo>();
            CustomerAttrVo customerAttrVo = new CustomerAttrVo();
            customerAttrVo.systemAttrs.addAll(cache.attrs);
            customerAttrVo.attrs.addAll(cache.userAttrs);
            // labelRecords in the cache is a map, and its values become the label record list.
            customerAttrVo.labelRecords.addAll(cache.labelRecords.values());
            if (cache.userProperties != null) {
                customerAttrVo.extraProperties.addAll(cache.userProperties);
            }
            if (cache.properties != null) {
                customerAttrVo.properties.addAll(cache.properties);
            }
            info.data = customerAttrVo;

            callback.deliver(info);
        }
    }

    public static OnReturnResultWithCode<CustomerAttrVo> getAttrVoHolder() {
        OnReturnResultWithCode<CustomerAttrVo> holder = new OnReturnResultWithCode<CustomerAttrVo>();

        CustomerCache cache = CustomerCacheManager.getInstance();
        // Same cache test as loadAttrVoCached, but the load runs on the calling thread, including
        // any syncCustomerInfo request it starts.
        if (cache.attrs == null || cache.attrs.size() <= 0 || cache.userAttrs == null || cache.userAttrs.size() <= 0 || cache.labelRecords == null
                || cache.labelRecords.size() <= 0) {
            holder.data = loadAttrVo(null);
        } else {
            CustomerAttrVo customerAttrVo = new CustomerAttrVo();
            customerAttrVo.systemAttrs.addAll(cache.attrs);
            customerAttrVo.attrs.addAll(cache.userAttrs);
            customerAttrVo.labelRecords.addAll(cache.labelRecords.values());
            if (cache.userProperties != null) {
                customerAttrVo.extraProperties.addAll(cache.userProperties);
            }
            if (cache.properties != null) {
                customerAttrVo.properties.addAll(cache.properties);
            }
            holder.data = customerAttrVo;
        }

        return holder;
    }

    /**
     * Merges one label record into a customer's label document, saves the row, reports success,
     * and only then sends the change. The server reply goes to a CustomerCallback, not to the
     * caller. serverId must be positive and doc must hold at least one record; only the first
     * record is used.
     */
    public static void modifyLabel(final long serverId, final CustomerLabelDoc doc, final Callback callback) {
        if (callback != null) {
            if (serverId <= 0 || doc == null || !CollectionUtils.isNotEmpty(doc.labelRecords)) {
                CallbackUtils.invalidCallback(callback);
            } else {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Customer customerT = CustomerDaoImpl.INSTANCE.findById(serverId);

                            if (customerT != null) {
                                CustomerLabelRecord record = doc.labelRecords.get(0);
                                if (customerT.customerLabelDoc == null) {
                                    customerT.customerLabelDoc = new CustomerLabelDoc();
                                }
                                boolean labelExit = false;
                                if (CollectionUtils.isNotEmpty(customerT.customerLabelDoc.labelRecords)) {
                                    int labelId = record.customerLabel.id;
                                    for (int i = 0; i < customerT.customerLabelDoc.labelRecords.size(); i++) {
                                        CustomerLabelRecord originRecord = customerT.customerLabelDoc.labelRecords.get(i);
                                        // Every record with the same label id is replaced; if none
                                        // matches, the record is appended. Example: labels [L1,
                                        // L2] and record L2' give [L1, L2'].
                                        if (originRecord.customerLabel.id == labelId) {
                                            customerT.customerLabelDoc.labelRecords.set(i, record);
                                            labelExit = true;
                                        }
                                    }
                                }

                                if (!labelExit) {
                                    if (customerT.customerLabelDoc.labelRecords == null) {
                                        customerT.customerLabelDoc.labelRecords = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
                                    }
                                    customerT.customerLabelDoc.labelRecords.add(record);
                                }
                                // The edit time is set before saving, so the local row records
                                // when the label changed.
                                customerT.updatedTime = ApplicationUtils.getCurrentTime();

                                long result = CustomerDaoImpl.INSTANCE.saveOrUpdate(customerT, customerT.serverId);
                                if (result > 0) {
                                    // Success is reported once the row is saved, before the
                                    // request is sent. A later IOException then adds a JNI error
                                    // delivery to the same callback.
                                    CallbackUtils.successCallback(callback, customerT.serverId);
                                    PB_CustomerCtrol requestCtrol = new PB_CustomerCtrol();
                                    requestCtrol.lbl = true;
                                    // 只把修改的标签发送到服务器
                                    customerT.customerLabelDoc.labelRecords.clear();
                                    customerT.customerLabelDoc.labelRecords.add(record);
                                    // The request carries the lbl flag and a label document
                                    // trimmed to the one changed record. The trimming happens on
                                    // the object after saving, so the stored row keeps the full
                                    // list.
                                    CustomerCallback selfCallback = new CustomerCallback();
                                    selfCallback.customer = customerT;
                                    CustomerRequests.modifyCustomer(customerT, null, null, requestCtrol, selfCallback);
                                } else {
                                    CallbackUtils.sqlExceptionErrorCallback(callback);
                                }

                            } else {
                                CallbackUtils.invalidCallback(callback);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                            AppLogger.error("[modifyLabel]query customer fail! serverId: " + serverId, e);
                            CallbackUtils.sqlExceptionErrorCallback(callback);
                        } catch (IOException e) {
                            e.printStackTrace();
                            AppLogger.error("[modifyLabel]jni error", e);
                            CallbackUtils.jniErrorCallback(callback);
                        }

                    }
                }).start();
            }
        }
    }

    /**
     * Same pattern as modifyLabel, for the customer's property and priority: saved locally,
     * reported, then sent with the ctype flag to a CustomerCallback.
     */
    @Deprecated
    public static void modifyProperty(final long serverId, final String property, final int priority, final Callback callback) {
        if (callback != null) {
            if (serverId <= 0) {
                CallbackUtils.invalidCallback(callback);
            } else {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Customer customerT = CustomerDaoImpl.INSTANCE.findById(serverId);

                            if (customerT != null) {
                                customerT.property = property;
                                customerT.priority = priority;
                                customerT.updatedTime = ApplicationUtils.getCurrentTime();
                                long result = CustomerDaoImpl.INSTANCE.saveOrUpdate(customerT, customerT.serverId);
                                if (result > 0) {
                                    CallbackUtils.successCallback(callback, customerT.serverId);
                                    PB_CustomerCtrol requestCtrol = new PB_CustomerCtrol();
                                    requestCtrol.ctype = true;
                                    CustomerCallback selfCallback = new CustomerCallback();
                                    selfCallback.customer = customerT;
                                    CustomerRequests.modifyCustomer(customerT, null, null, requestCtrol, selfCallback);
                                } else {
                                    CallbackUtils.sqlExceptionErrorCallback(callback);
                                }

                            } else {
                                CallbackUtils.invalidCallback(callback);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                            AppLogger.error("[modifyProperty]query customer fail! serverId: " + serverId, e);
                            CallbackUtils.sqlExceptionErrorCallback(callback);
                        } catch (IOException e) {
                            e.printStackTrace();
                            AppLogger.error("[modifyProperty]jni error", e);
                            CallbackUtils.jniErrorCallback(callback);
                        }

                    }
                }).start();
            }
        }
    }

    /**
     * 按客户类别筛选客户，返回带距离的客户列表
     * 
     * @param types 类别列表
     * @param locale 地址经纬度
     * @param callback 请求回调
     */
    public static void syncCustomerTypes(final List<CustomerType> types, final long backType, final int backTypeValue,
            final MapPosition locale, final int overlayIndex, final Callback callback) {
        // Asks the server for customers of the given types near a position and delivers a
        // CustomerLineResult with the lines and the server's count. Returned customers are saved
        // locally, the contacts of their followers and creators are preloaded, and unfollowed ones
        // are marked as CC'd. A null callback returns without sending.
        if
        (callback == null)return;
        new BackgroundTask(){
            @Override
            public void run() {
                List<PB_CustmTypeRecord> typeRecordList = new ArrayList<PB_CustmTypeRecord>();
                if(CollectionUtils.isNotEmpty(types)){
                    for(CustomerType type : types){
                        PB_CustmTypeRecord pbType = new PB_CustmTypeRecord();
                        // Each type is sent with its index as type_id, together with its name.
                        pbType.type_id = type.index;
                        pbType.name = type.name;
                        typeRecordList.add(pbType);
                    }
                }
                try {
                    CustomerRequests.filterCustomers(typeRecordList,backTypeValue,backType,locale,overlayIndex,new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            if(info.error){
                                CallbackUtils.errorCallback(callback,(info).errorCode);
                            }else{
                                // A null reply still delivers an empty CustomerLineResult.
                                CustomerDistanceResult reslust = (CustomerDistanceResult)info.data;
                                CustomerLineResult resultLine = new CustomerLineResult();
                                if (reslust != null ) {

                                    List<CustomerLineVo> result = new ArrayList<CustomerLineVo>();
                                    List<CustomerDistanceResult.CustomerDistanceItem>  items = reslust.items;

                                    if (CollectionUtils.isNotEmpty(items)) {
                                        List<Customer> customers = new ArrayList<Customer>();
                                        List<Double> distances = new ArrayList<Double>();
                                        // The contact ids and numeric creator id of every returned
                                        // customer are collected for preloading; a creator that is
                                        // not a number is skipped.
                                        Set<Long> pids = new HashSet<Long>();
                                        for (CustomerDistanceResult.CustomerDistanceItem item : items) {
                                            Customer customer = item.customer;
                                            if (customer == null) {
                                                continue;
                                            }

                                            if (CollectionUtils.isNotEmpty(customer.contactIds)) {
                                                pids.addAll(customer.contactIds);
                                            }
                                            if (!TextUtils.isEmpty(customer.createdBy)) {
                                                try {
                                                    pids.add(Long.parseLong(customer.createdBy));
                                                }catch (NumberFormatException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Unfollowed customers are saved with isCCToMe set.
                                            if (!customer.isFollow) {
                                                customer.isCCToMe = true;
                                            }
                                            customers.add(customer);
                                            distances.add(item.distance);
                                        }

                                        ContactService.loadContacts(pids);
                                        try {
                                            CustomerDaoImpl.INSTANCE.saveAll(customers);
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                            AppLogger.error("getFilterCustomerLine",e);
                                        }

                                        // Customers and distances were appended together, with
                                        // null customers skipped in both, so index i of the lines
                                        // matches index i of the distances. Example: items [c1 at
                                        // 120.5, null, c3 at 40] give lines [c1, c3] with
                                        // distances [120.5, 40].
                                        result = CustomerLineVo.CustomerLineVoFactory.fromCustomers(customers, CustomerSortType.CREATE_TIME);
                                        // 距离与客户按下标一一对应
                                        for (int i = 0; i < result.size(); i++) {
                                            // An index past the end of the distance list only
                                            // prints the exception and leaves that line's distance
                                            // unchanged.
                                            try {
                                                result.get(i).distance = distances.get(i);
                                            }catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                    resultLine.count = reslust.count;
                                    resultLine.lines = result;

                                }
                                @SuppressWarnings("unchecked")
                                CallbackInfo back = new CallbackInfo<>();
                                back.data = resultLine;
                                callback.deliver(back);
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    AppLogger.error("getFilterCustomerLine net request error",e);
                    CallbackUtils.netErrorCallback(callback);
                }catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.error("getFilterCustomerLine error", e);
                    CallbackUtils.errorCallback(callback);
                }
            }
        }.start();
    }

    /**
     * 请求我跟进的附近客户
     * 
     * @param locale 地址的经纬度
     * @param dis 以经纬度为原点的距离范围
     * @param lastServerId 上一页最后一条的服务器id，不大于0表示第一次请求
     * @param lastLocalId 上一页最后一条的本地id
     * @param count 请求条数
     * @param listener 数据回调
     * @param forceSync 强制网络同步
     */
    public static void loadNearbyFollowCustomers(final MapPosition locale, final int dis, final long lastServerId, final long lastLocalId, final int count,
            final SendingListener listener,final boolean forceSync) {
        // Loads followed customers split into two parts: those within dis of locale (otherLines)
        // and a normal page (lines). The first delivery comes from the database on LOCALE, the
        // second from the server on NET. A null listener returns at once.
        if (listener == null) {
            return;
        }
        if (locale == null) {
            // Without a position this falls back to getFollowCustomerLine, passing lastServerId
            // and lastLocalId in its updateTime and groupId positions. Each delivery is wrapped
            // with an empty otherLines list.
            getFollowCustomerLine(lastServerId, lastLocalId, count, new SendingListener() {
                @Override
                @SuppressWarnings("unchecked")
                public <T> void deliver(SendingInfo<T> responseInfo) {
                    if (responseInfo.error) {
                        listener.deliver(responseInfo);
                    } else {
                        CustomerLineGroup customerLineGroup = (CustomerLineGroup) responseInfo.data;
                        SendingInfo<CustomerLineSplit> info = new SendingInfo<CustomerLineSplit>();
                        CustomerLineSplit customerLineSplit = new CustomerLineSplit();
                        customerLineSplit.otherLines = new ArrayList<CustomerLineVo>();
                        customerLineSplit.lines = customerLineGroup.lines;
                        customerLineSplit.total = customerLineGroup.total;
                        info.data = customerLineSplit;
                        info.channel = responseInfo.channel;
                        listener.deliver(info);

                    }
                }
            }, forceSync);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // showList is the normal page and newCacheList the nearby part. needless collects
                // the ids shown locally, which are deleted if the server no longer returns them.
                final List<CustomerLineVo> showList = new ArrayList<CustomerLineVo>();
                final List<CustomerLineVo> newCacheList = new ArrayList<CustomerLineVo>();
                final List<Long> needless = new ArrayList<Long>();
                final CustomerLineSplit customerLineSplit = new CustomerLineSplit();
                try {
                    // The nearby part is computed only on a first page, from every followed row
                    // that has a position. Example: with dis 1000, a customer at distance 850 goes
                    // into the nearby part and one at 1200 does not.
                    if (lastServerId <= 0 ) {
                        cachedIds.clear();
                        List<Customer> all = CustomerDaoImpl.INSTANCE.queryFollowed();
                        if (all != null) {
                            for (Customer customer : all) {
                                if (customer.position == null) {
                                    continue;
                                }
                                double realDis = LocationUtils.distance(new LatLng(customer.position.lat, customer.position.lon),new LatLng(locale.lat, locale.lon));
                                if (realDis < dis) {
                                    CustomerLineVo line = CustomerLineVo.CustomerLineVoFactory.fromCustomer(customer, CustomerSortType.FOLLOW_TIME);
                                    line.distance = realDis;
                                    newCacheList.add(line);
                                    cachedIds.add(customer.serverId);
                                    needless.add(customer.serverId);
                                }
                            }
                        }
                    }
                    // The normal page skips the nearby ids in cachedIds, starts after lastLocalId
                    // and holds at most count rows.
                    List<Customer> outPlace = CustomerDaoImpl.INSTANCE.queryFollowedExcluding(cachedIds, lastLocalId, count);
                    showList.addAll(CustomerLineVo.CustomerLineVoFactory.fromCustomers(outPlace, CustomerSortType.FOLLOW_TIME));
                    CustomerLineVo.CustomerLineVoFactory.sortByTime(showList);
                    for (CustomerLineVo line : showList) {
                        needless.add(line.serverId);
                    }
                    customerLineSplit.lines = showList;
                    customerLineSplit.otherLines = newCacheList;
                    // The total is the stored counter until the NET delivery replaces it.
                    customerLineSplit.total = MoaApplication.getInstance2().getKvStore().getInt("followed_customer_count");
                    SendingInfo<CustomerLineSplit> info = new SendingInfo<CustomerLineSplit>();
                    info.data = customerLineSplit;
                    info.channel = SendingChannel.LOCALE;
                    listener.deliver(info);
                } catch (SQLException e) {
                    AppLogger.error("getNearByFollowCustomerLine",e);
                    CallbackUtils.sqlExceptionErrorCallback(listener, SendingListener.SendingChannel.LOCALE);
                }
                // A refresh is due when paging, when forced, or when DataRefreshService says so.
                // Without a refresh the request is still sent, with count 0 and last id -1; the
                // local page is then kept and no rows are deleted.
                final boolean toRefresh = lastServerId > 0 || forceSync || new DataRefreshService().shouldRefreshHc();
                new BackgroundTask(){
                    @Override
                    public void run() {
                        try {
                            // The mark is set before sending and reset on an error reply, so a
                            // failed refresh is retried next time.
                            if (toRefresh) {
                                new DataRefreshService().markHc();
                            }
                            CustomerRequests.getNearbyCustomers(null,
                                    PB_CustmSearchType.CSRCFT_FOLLOWED,
                                    toRefresh ? count : 0,
                                    toRefresh ? lastServerId : -1L,
                                    locale,
                                    dis,
                                    new Callback() {
                                @Override
                                public <T> void deliver(CallbackInfo<T> info) {
                                    if (info.error) {
                                        if (toRefresh) {
                                            new DataRefreshService().resetHc();
                                        }
                                        CallbackUtils.errorCallback(listener,
                                                SendingListener.SendingChannel.NET,
                                                info.errorCode);
                                    } else {
                                        CustomerNearbyResult customerNearbyResult = (CustomerNearbyResult) info.data;
                                        List<Long> nbs = customerNearbyResult.pids;
                                        // With null as the second list, pids that match shown
                                        // lines remove those lines and delete their rows; nothing
                                        // is unfollowed.
                                        CustomerService.deleteFollowLines(showList, null, nbs);
                                        List<Customer> outCustomers = new ArrayList<Customer>();
                                        List<Long> outCustomerServerIds = new ArrayList<Long>();
                                        if (customerNearbyResult.customers != null) {
                                            outCustomers.addAll(customerNearbyResult.customers);
                                            for (Customer customer : customerNearbyResult.customers) {
                                                outCustomerServerIds.add(customer.serverId);
                                            }
                                        }
                                        List<CustomerNearbyResult.CustomerDistance> outNearbyCustomers = customerNearbyResult.distances;
                                        List<Long> copyServerIds = new ArrayList<Long>();
                                        // The nearby part is rebuilt from the server's distance
                                        // list. The new ids are appended to cachedIds, which is
                                        // not cleared here.
                                        newCacheList.clear();
                                        if (outNearbyCustomers != null) {
                                            for (CustomerNearbyResult.CustomerDistance customerDistance : outNearbyCustomers) {
                                                outCustomers.add(customerDistance.customer);
                                                CustomerLineVo line = CustomerLineVo.CustomerLineVoFactory.fromCustomer(customerDistance.customer, CustomerSortType.FOLLOW_TIME);
                                                line.distance = customerDistance.distance;
                                                newCacheList.add(line);
                                                cachedIds.add(customerDistance.customer.serverId);
                                                outCustomerServerIds.add(customerDistance.customer.serverId);
                                                copyServerIds.add(customerDistance.customer.serverId);
                                            }
                                        }
                                        // Lines now in the nearby part are taken out of the normal
                                        // page, and extractLineIds deletes their rows. saveAll
                                        // below writes them back, since outCustomers also holds
                                        // the nearby customers, so this delete must stay before
                                        // that save.
                                        CustomerService.deleteFollowLines(showList, null, copyServerIds);
                                        // 本地有而服务器未返回的客户从数据库删除
                                        needless.removeAll(outCustomerServerIds);
                                        // Only on a refresh are locally shown ids that the server
                                        // returned neither in the page nor in the nearby list
                                        // deleted.
                                        try {
                                            if (toRefresh) {
                                                CustomerDaoImpl.INSTANCE.deleteByServerIds(needless);
                                            }
                                        } catch(SQLException e) {
                                            AppLogger.info("[getNearByFollowCustomerLine] batch delete fail!");
                                        }
                                        CustomerService.removeContacts(outCustomers);
                                        if(outCustomers!=null){
                                            try {
                                                boolean success = CustomerDaoImpl.INSTANCE.saveAll(outCustomers);
                                                if(!success){
                                                    AppLogger.info("[getNearByFollowCustomerLine]execute batch insert or update fail!");
                                                }
                                            } catch (SQLException e) {
                                                AppLogger.error("getNearByFollowCustomerLine",e);
                                            }
                                        }

                                        // On a refresh the normal page is replaced by the server's
                                        // page; otherwise the local page, minus removed lines, is
                                        // delivered again.
                                        if (toRefresh) {
                                            showList.clear();
                                            showList.addAll(CustomerLineVo.CustomerLineVoFactory.fromCustomers(customerNearbyResult.customers, CustomerSortType.FOLLOW_TIME));
                                            CustomerLineVo.CustomerLineVoFactory.sortByTime(showList);
                                        }

                                        CustomerLineVo.CustomerLineVoFactory.sortByDistance(newCacheList);

                                        SendingInfo<CustomerLineSplit> customNetInfo = new SendingInfo<CustomerLineSplit>();
                                        customNetInfo.channel = SendingChannel.NET;
                                        CustomerLineSplit customerLineSplitInner = new CustomerLineSplit();

                                        customerLineSplitInner.lines = showList;
                                        customerLineSplitInner.otherLines = newCacheList;
                                        customerLineSplitInner.total = customerNearbyResult.total;
                                        // The server total is stored as an int, so later local
                                        // phases start from it.
                                        MoaApplication.getInstance2().getKvStore().putInt("followed_customer_count", (int) customerLineSplitInner.total);
                                        customNetInfo.data = customerLineSplitInner;
                                        listener.deliver(customNetInfo);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            CallbackUtils.networkErrorCallback(listener, SendingListener.SendingChannel.NET);
                            AppLogger.error("getNearByFollowCustomerLine",e);
                        }
                    }
                }.start();

            }
        }).start();
    }

    /**
     * 请求抄送我的附近客户
     * 
     * @param locale 地址经纬度
     * @param dis 以经纬度为原点的距离范围
     * @param lastServerId list 里面最后一个item的服务器id，不大于0表示第一次请求
     * @param count 请求条数
     * @param listener 数据回调
     * @param forceSync 强制网络同步
     */
    public static void loadNearbyCcCustomers(final MapPosition locale, final int dis, final long lastServerId, final int count, final SendingListener listener,final boolean forceSync) {
        // CC'd counterpart of loadNearbyFollowCustomers, with the same LOCALE-then-NET split into
        // a normal page and a nearby part. It uses the CC queries and the HcNext refresh mark
        // shared with loadFollowCustomerLines, and it sets no total.
        if (listener == null) {
            return;
        }
        if (locale == null) {
            // Without a position it falls back to loadFollowCustomerLines with lastServerId as the
            // anchor, and wraps the returned dataList into lines.
            loadFollowCustomerLines(lastServerId,count, new SendingListener() {
                @Override
                @SuppressWarnings("unchecked")
                public <T> void deliver(SendingInfo<T> responseInfo) {
                    if (responseInfo.error) {
                        listener.deliver(responseInfo);
                    } else {
                        List<CustomerLineVo> customerLineVos = (List<CustomerLineVo>) responseInfo.dataList;
                        SendingInfo<CustomerLineSplit> info = new SendingInfo<CustomerLineSplit>();
                        CustomerLineSplit customerLineSplit = new CustomerLineSplit();
                        customerLineSplit.lines = customerLineVos;
                        customerLineSplit.otherLines = new ArrayList<CustomerLineVo>();
                        info.data = customerLineSplit;
                        info.channel = responseInfo.channel;
                        listener.deliver(info);

                    }
                }
            }, forceSync);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
            final List<CustomerLineVo> showList = new ArrayList<CustomerLineVo>();
            final List<CustomerLineVo> newCacheList = new ArrayList<CustomerLineVo>();
            final List<Long> needless = new ArrayList<Long>();
                CustomerLineSplit customerLineSplit = new CustomerLineSplit();
                try {
                    if (lastServerId <= 0 ) {
                        cachedIds.clear();
                        // Only CC'd customers the user does not follow take part in the nearby
                        // scan.
                        List<Customer> all = CustomerDaoImpl.INSTANCE.queryCcToMeNotFollowed();
                        if (all != null) {
                            for (Customer customer : all) {
                                if (customer.position == null) {
                                    continue;
                                }
                                double realDis = LocationUtils.distance(new LatLng(customer.position.lat, customer.position.lon),new LatLng(locale.lat, locale.lon));
                                if (realDis < dis) {
                                    CustomerLineVo line = CustomerLineVo.CustomerLineVoFactory.fromCustomer(customer, CustomerSortType.FOLLOW_TIME);
                                    line.distance = realDis;
                                    newCacheList.add(line);
                                    cachedIds.add(customer.serverId);
                                    needless.add(customer.serverId);
                                }
                            }
                        }
                    }
                    // The page anchor is the row for lastServerId, looked up locally when that id
                    // is positive; otherwise it is null.
                    Customer last = null;
                    if (lastServerId > 0) {
                        last = CustomerDaoImpl.INSTANCE.findById(lastServerId);
                    }
                    List<Customer> outPlace = CustomerDaoImpl.INSTANCE.queryCandidates(cachedIds, last, count);
                    showList.addAll(CustomerLineVo.CustomerLineVoFactory.fromCustomers(outPlace, CustomerSortType.FOLLOW_TIME));
                    CustomerLineVo.CustomerLineVoFactory.sortByTime(showList);
                    for (CustomerLineVo line : showList) {
                        needless.add(line.serverId);
                    }
                    customerLineSplit.lines = showList;
                    customerLineSplit.otherLines = newCacheList;
                    SendingInfo<CustomerLineSplit> info = new SendingInfo<CustomerLineSplit>();
                    info.data = customerLineSplit;
                    info.channel = SendingChannel.LOCALE;
                    listener.deliver(info);
                } catch (SQLException e) {
                    AppLogger.error("getNearByCCCustomerLine",e);
                    CallbackUtils.sqlExceptionErrorCallback(listener, SendingListener.SendingChannel.LOCALE);
                }
                
                // Reads and sets the same HcNext mark as loadFollowCustomerLines, so each loader's
                // markHcNext and resetHcNext calls are seen by the other.
                final boolean toRefresh = lastServerId > 0 || forceSync || new DataRefreshService().shouldRefreshHcNext();
                new BackgroundTask(){
                    @Override
                    public void run() {
                        try {
                            if(toRefresh){
                                new DataRefreshService().markHcNext();
                            }
                            CustomerRequests.getNearbyCustomers(null,
                                    PB_CustmSearchType.CSRCFT_PRIVILEGE,
                                    toRefresh ? count : 0,
                                    toRefresh ? lastServerId : -1L,
                                    locale,
                                    dis,
                                    new Callback() {
                                @Override
                                public <T> void deliver(CallbackInfo<T> info) {
                                    if (info.error) {
                                        if (toRefresh) {
                                            new DataRefreshService().resetHcNext();
                                        }
                                        CallbackUtils.errorCallback(listener,
                                                SendingListener.SendingChannel.NET,
                                                info.errorCode);
                                    } else {
                                        CustomerNearbyResult customerNearbyResult = (CustomerNearbyResult) info.data;
                                        List<Long> nbs = customerNearbyResult.pids;

                                        // pids that match shown lines remove those lines and
                                        // delete their rows. With null as the CC list, no CC flags
                                        // are cleared.
                                        CustomerService.deleteCcLines(showList, null, nbs);

                                        List<Long> outCustomerServerIds = new ArrayList<Long>();
                                        List<Customer> outCustomers = new ArrayList<Customer>();

                                        if (customerNearbyResult.customers != null) {
                                            outCustomers.addAll(customerNearbyResult.customers);
                                            for (Customer customer : customerNearbyResult.customers) {
                                                outCustomerServerIds.add(customer.serverId);
                                            }
                                        }

                                        List<CustomerNearbyResult.CustomerDistance> outNearbyCustomers = customerNearbyResult.distances;
                                        List<Long> copyServerIds = new ArrayList<Long>();
                                        newCacheList.clear();
                                        if (outNearbyCustomers != null) {
                                            for (CustomerNearbyResult.CustomerDistance customerDistance : outNearbyCustomers) {
                                                outCustomers.add(customerDistance.customer);
                                                CustomerLineVo line = CustomerLineVo.CustomerLineVoFactory.fromCustomer(customerDistance.customer, CustomerSortType.FOLLOW_TIME);
                                                line.distance = customerDistance.distance;
                                                newCacheList.add(line);
                                                cachedIds.add(customerDistance.customer.serverId);
                                                outCustomerServerIds.add(customerDistance.customer.serverId);
                                                copyServerIds.add(customerDistance.customer.serverId);
                                            }
                                        }
                                        // Nearby lines are removed from the normal page and their
                                        // rows deleted, then written back by saveAll below.
                                        CustomerService.deleteCcLines(showList, null, copyServerIds);
                                        // 本地有而服务器未返回的客户从数据库删除
                                        needless.removeAll(outCustomerServerIds);
                                        // Unlike the follow variant, this delete is not limited to
                                        // refreshes. Ids shown locally and not returned by the
                                        // server are deleted on every successful reply.
                                        try {
                                            CustomerDaoImpl.INSTANCE.deleteByServerIds(needless);
                                        } catch(SQLException e) {
                                            AppLogger.info("[getNearByCCCustomerLine] batch delete fail!");
                                        }
                                        CustomerService.removeContacts(outCustomers);
                                        if(outCustomers!=null){
                                            try {
                                                boolean success = CustomerDaoImpl.INSTANCE.saveAll(outCustomers);
                                                if(!success){
                                                    AppLogger.info("[getNearByCCCustomerLine]execute batch insert or update fail!");
                                                }
                                            } catch (SQLException e) {
                                                AppLogger.error("getNearByCCCustomerLine",e);
                                            }
                                        }
                                        if (toRefresh) {
                                            showList.clear();
                                            showList.addAll(CustomerLineVo.CustomerLineVoFactory.fromCustomers(customerNearbyResult.customers, CustomerSortType.FOLLOW_TIME));
                                            CustomerLineVo.CustomerLineVoFactory.sortByTime(showList);
                                        }

                                        CustomerLineVo.CustomerLineVoFactory.sortByDistance(newCacheList);

                                        SendingInfo<CustomerLineSplit> customNetInfo = new SendingInfo<CustomerLineSplit>();
                                        customNetInfo.channel = SendingChannel.NET;
                                        CustomerLineSplit customerLineSplitInner = new CustomerLineSplit();
                                        // No total is set on the split, and the stored counter is
                                        // not touched.
                                        customerLineSplitInner.lines = showList;
                                        customerLineSplitInner.otherLines = newCacheList;
                                        customNetInfo.data = customerLineSplitInner;
                                        listener.deliver(customNetInfo);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            CallbackUtils.networkErrorCallback(listener, SendingListener.SendingChannel.NET);
                            AppLogger.error("getNearByCCCustomerLine",e);
                        }
                    }
                }.start();
            }
        }).start();
    }

    /**
     * 根据查询条件和查询类型构建请求参数
     *
     * @param labelDoc 查询条件
     * @param searchType 查询条件类型
     */
    private static CustomerFilter buildLabelRequest(CustomerLabelDoc labelDoc, int searchType){
        // searchType 1 restricts the filter to the current user's customers, 2 adds nothing, and
        // any other value sets limit 1.
        CustomerFilter filter = new CustomerFilter();
        filter.labelDoc = labelDoc;
        if (searchType == 1) {
            filter.customerIds = new ArrayList<Long>();
            filter.customerIds.add(ApplicationUtils.getServerId());
        } else if (searchType != 2) {
            filter.limit = 1;
        }
        return filter;
    }

    /**
     * 按标签条件发起请求
     * @param labelDoc 查询条件
     * @param searchType 查询条件类型
     * @param callback 回调
     * @param useSync 是否在子线程执行
     */
    public static void sendLabelRequest(final String title, final CustomerLabelDoc labelDoc,
                                        final int searchType, final List<Long> messages, final Callback callback,
                                        boolean useSync) {
        // With useSync the request runs in a BackgroundTask started with the callback; otherwise
        // it runs on the calling thread.
        Runnable runnable = new Runnable() {
            
            @Override
            public void run() {
                CustomerRequests.sendSms(buildLabelRequest(labelDoc, searchType), title, messages, callback);
            }
        };
        
        if (useSync) {
            new BackgroundTask(){
                @Override
                public void run() {
                    runnable.run();
                }
            }.start(callback);
        } else {
            runnable.run();
        }
    }

    /**
     * 按标签条件分页请求
     * @param labelDoc 查询条件
     * @param searchType 查询条件类型
     * @param callback 回调
     * @param useSync 是否在子线程执行
     */
    public static void sendLabelRequestById(CustomerLabelDoc labelDoc, int searchType,int limit,long lastServerId,
                                            final Callback callback,boolean useSync) {
        // Paged form of sendLabelRequest: the same filter plus limit and lastServerId, run the
        // same way.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CustomerRequests.getSmsList(buildLabelRequest(labelDoc, searchType), limit, lastServerId, callback);
            }
        };
        
        if (useSync) {
            new BackgroundTask(){
                @Override
                public void run() {
                    runnable.run();
                }
            }.start(callback);
        } else {
            runnable.run();
        }
    }

    /**
     * 加载门店周边客户
     * @param callback 回调
     */
    public static void loadStoreNearby(int dis, long lt, int lg, long storeId, final Callback callback){
        // Converts each returned entry into a line carrying the server's distance, and forwards
        // the error flag and code unchanged. On error the line list is empty.
        new BackgroundTask(){
            @Override
            public void run() {
                    Callback myCallBack = new Callback() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            List<CustomerLineVo> lines = new ArrayList<CustomerLineVo>();
                            List<PB_CustmScoped> pbCustmScopeds = (List<PB_CustmScoped>) (List) info.dataList;
                            if (pbCustmScopeds != null && !pbCustmScopeds.isEmpty()) {
                                CustomerLineVo line;
                                for (PB_CustmScoped item : pbCustmScopeds) {
                                    // Entries without a customer are skipped.
                                    if (item.custm != null) {
                                        // Lines are built with a null sort type.
                                        line = CustomerLineVo.CustomerLineVoFactory.fromCustomer(CustomerConverter.toCustomer(item.custm), null);
                                        line.distance = item.distance;
                                        lines.add(line);                                        
                                    }
                                }
                            }
                            CallbackInfo newInfo = new CallbackInfo<>();
                            newInfo.dataList = lines;
                            newInfo.errorCode = info.errorCode;
                            newInfo.error = info.error;
                            callback.deliver(newInfo);
                        }
                    };    
                CustomerRequests.getStoreNearby(dis, lt, lg, storeId, myCallBack);
            }

        }.start(callback);
    }

    /**
     * type 1 checks the nearby-customer product and type 2 the follow-up-time product. bought
     * becomes true when the product is bought or its module is enabled. Any other type gives a new
     * ProductStatus(false), and a null status from the store is returned as null.
     */
    public static ProductStatus getStoreConfig(int type) {
        boolean hasBought = false;
        ProductStatus ps = null;
        if (1 == type) {
            hasBought = StoreService3.isModuleEnabled(ConfigureModule.CUSTM_STORE_STATUS_NEARBY);
            ps = StoreService3.getProductStatus(ConfigureModule.DC_NEARBY_CUSTOMER_COMP);
            if (ps != null) {
                ps.bought = ps.bought ? true : hasBought;
            }
        } else if (2 == type) {
            hasBought = StoreService3.isModuleEnabled(ConfigureModule.CUSTM_STORE_STATUS_FOLLOWUP_TIME);
            ps = StoreService3.getProductStatus(ConfigureModule.DC_CUSTOMER_FOLLOWUP_TIME_COMP);
            if (ps != null) {
                ps.bought = ps.bought ? true : hasBought;
            }
        } else {
            ps =  new ProductStatus(false);
        }
        
        return ps;
    }

    /**
     * Loads the current user's permission of the given type on a worker thread. If it has not been
     * synced yet, it is synced from the network first. The result is delivered as a ContactEntry
     * on the main thread through the PermissionCallback.
     */
    public static class PermissionLoadTask extends AsyncTask<Long, Void, ContactEntry> {
        private PermissionCallback callback;
        private LegWorkPermission.PermissionType permissionType;

        public PermissionLoadTask(PermissionCallback c, LegWorkPermission.PermissionType type) {
            this.callback = c;
            this.permissionType = type;
        }

        @Override
        protected ContactEntry doInBackground(Long... longs) {
            return loadPermission(longs);
        }

        /**
         * longs[0] is the user id passed in by executePermissionTask.
         */
        protected ContactEntry loadPermission(Long... longs) {
            AppLogger.debug("moaapplication login sid:" + longs[0] + "Permission type:" + (permissionType == null ? "null" : permissionType.name()));

            //是否已同步过权限信息
            boolean customReportSynchroned = LegWorkPermissionService.hasCustomReportConfig(this.permissionType);

            AppLogger.debug("hasSyncPermission:" + customReportSynchroned + " start time: " + System.currentTimeMillis() + "cpu:" + Runtime.getRuntime().availableProcessors());
            // The sync runs inside doInBackground. The start hook is posted before it and the end
            // hook after it returns. Its listener ignores the result, which is read back from the
            // database below.
            if(!customReportSynchroned){
                if(callback!=null){
                    callback.dispatchStart();
                }

                LegWorkPermissionService.getLegWorkPermissionSync(new SendingListener() {
                    @Override
                    public <T> void deliver(SendingListener.SendingInfo<T> sendingInfo) {}
                }, this.permissionType, false);

                if(callback!=null){
                    callback.dispatchEnd();
                }
            }

            ContactEntry entry = new ContactEntry();
            try {
                //获取公司管理员
                entry.contact = ContactService.getAdmin();
                LegWorkPermissionDao dao = LegWorkPermissionDao.INSTANCE;
                long startTs = System.currentTimeMillis();
                // A missing permission row gives level 0.
                LegWorkPermission permission = dao.findPermission(longs[0].longValue(), this.permissionType);
                if(permission==null){
                    entry.index = 0;
                }else{
                    AppLogger.debug("loadPermissionToEnterCopy: " + permission.groupIds +"查询权限数据库耗时间："+(System.currentTimeMillis() - startTs));
                    // Null group ids are removed first because the check below unboxes the first
                    // id to compare it with 1L. Example: groupIds [null, 1] becomes [1] and gives
                    // level 2.
                    if (permission.groupIds != null) {
                        Iterator<Long> iterator = permission.groupIds.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next() == null) {
                                iterator.remove();
                            }
                        }
                    }
                    // Only the first group id is checked: 1 gives level 2 and any other value
                    // gives 1. With no groups, contact ids give 1, and having neither gives 0.
                    // Example: [5, 1] gives 1.
                    if (CollectionUtils.isNotEmpty(permission.groupIds)) {
                        if (permission.groupIds.get(0) == 1L) {
                            entry.index = 2;
                        } else {
                            entry.index = 1;
                        }
                    } else if (CollectionUtils.isNotEmpty(permission.contactIds)) {
                        entry.index = 1;
                    } else {
                        entry.index = 0;
                    }
                }
            } catch (SQLException e) {
                // -3 marks a query failure; deliverResult turns it into an error with code -3.
                entry.index = -3;
            }
            return entry;
        }

        @Override
        protected void onPostExecute(ContactEntry result) {
            deliverResult(result);
        }

        /**
         * Runs on the main thread through onPostExecute. A negative index is delivered as an
         * error; otherwise the entry is delivered as data.
         */
        protected void deliverResult(ContactEntry result) {
            AppLogger.debug("load permission end time: " + System.currentTimeMillis());
            if (callback != null) {
                Callback.CallbackInfo<ContactEntry> info = new Callback.CallbackInfo<ContactEntry>();
                if (result.index < 0) {
                    info.error = true;
                    info.errorCode = result.index;
                    AppLogger.info("load permission", "result is failed:" + info.errorCode);
                    callback.deliver(info);
                } else {
                    info.error = false;
                    info.data = result;
                    if (result == null) {
                        AppLogger.info("load permission", "result is null:");
                    } else {
                        AppLogger.info("load permission", "result is success permit is :" + result.index);
                        AppLogger.info("loadPermissionToEnterCopy", (result.contact == null ? "admin is null" : "admin is not null"));
                    }
                    callback.deliver(info);
                }
            }
        }
    }

    /**
     * 是否有客户权限
     * @return true有
     */
    public static boolean hasPermission() {
        // Synchronous version of the level computation, for the current user's customer
        // permission. Any non-zero level counts, including -3 after a SQLException, so that case
        // also returns true.
        ContactEntry entry = new ContactEntry();
        try {
            entry.contact = ContactService.getAdmin();
            LegWorkPermissionDao dao = LegWorkPermissionDao.INSTANCE;
            long startTs = System.currentTimeMillis();
            LegWorkPermission permission = dao.findPermission(ApplicationUtils.getServerId(), LegWorkPermission.PermissionType.PERMISSION_CUSTOMER);
            if(permission==null){
                entry.index = 0;
            }else{
                AppLogger.debug("loadPermissionToEnterCopy: " + permission.groupIds +"查询权限数据库耗时间："+(System.currentTimeMillis() - startTs));
                if (permission.groupIds != null) {
                    Iterator<Long> iterator = permission.groupIds.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next() == null) {
                            iterator.remove();
                        }
                    }
                }
                if (CollectionUtils.isNotEmpty(permission.groupIds)) {
                    if (permission.groupIds.get(0) == 1L) {
                        entry.index = 2;
                    } else {
                        entry.index = 1;
                    }
                } else if (CollectionUtils.isNotEmpty(permission.contactIds)) {
                    entry.index = 1;
                } else {
                    entry.index = 0;
                }
            }
        } catch (SQLException e) {
            entry.index = -3;
        }
        return entry.index != 0;
    }

    /**
     * 获取免费短信
     */
    public static void getFreeSms(final int smsType, final long serverId, final String name, final String smsContent, final Callback callback) {
        log("CustomerService", "getFreeSms", "smsType=" + smsType + ",serverId=" + serverId + ",cname=" + name);
        new BackgroundTask() {
            @Override
            public void run() {
                // smsType 1 selects CUSTOMER_LEGWOKR and any other value CUSTOMER_TALK; null
                // content is sent as an empty string.
                CustomerRequests.getReturnVisitSms((smsType == 1) ? PB_ReturnVisitType.CUSTOMER_LEGWOKR : PB_ReturnVisitType.CUSTOMER_TALK, serverId, name, smsContent == null ? "" : smsContent, callback);
            }
        }.start(callback);
    }

    /**
     * Checks the network, then serverId. It then calls ReturnVisitSmsRequest.record and reports
     * success before the send request is issued. The request's own outcome is not reported to the
     * callback.
     */
    public static void sendFreeSms(final int smsType, final long serverId, final String smsContent, final List<String> phoneNums, final Callback callback) {
        log("CustomerService", "sendFreeSms", "smsType=" + smsType + ",serverId=" + serverId + ",smsContent=" + smsContent + ",phoneNums=" + phoneNums);
        if (!NetChangeReciver.isNetworkAvailable()) {
            CallbackUtils.errorCallback(callback, ErrorCodes.LOGIN_NO_NET);
            return;
        }
        if (serverId <= 0) {
            CallbackUtils.errorCallback(callback, ErrorCodes.ARGUMENTS_ERROR);
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                ReturnVisitSmsRequest.record(smsType, serverId);
                CallbackUtils.successCallback(callback, true);
                ReturnVisitSmsParam param = new ReturnVisitSmsParam(smsType, serverId, smsContent, phoneNums);
                new ReturnVisitSmsRequest(ProtocolCodes.RETURN_VISIT_SMS_SEND, FailedRequest.OperateDetailType.UPDATE, param).send();
            }
        }).start();
    }

    /**
     * 获取地图标注客户
     */
    public static void getCustomerByMap(final CustomerMapQuery query, final Callback callback) {
        // query must be non-null, since toString is called on it before anything else.
        log("CustomerService", "getCustomerByMap", query.toString());
        new BackgroundTask() {
            @Override
            public void run() {
                // Asks for the first 50 customers inside the query's bounding box, limited to the
                // query's pid only when it is positive, with the query's label filter.
                PB_CustmStoreMapSearchReq req = new PB_CustmStoreMapSearchReq();
                req.top_left = query.topLeft;
                req.bottom_right = query.bottomRight;
                req.from = 0l;
                req.size = 50l;
                if (query.pid > 0) {
                    req.pid = query.pid;
                }
                req.lbl_doc = CustomerConverter.toPbLabelDoc(query.labelDoc);
                CustomerRequests.searchStoreOnMap(req, new Callback() {
                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
                        List<CrmMarkerVo> markers = new ArrayList<CrmMarkerVo>();
                        if (callbackInfo.dataList != null && !callbackInfo.dataList.isEmpty()) {
                            for (Iterator iterator = callbackInfo.dataList.iterator(); iterator.hasNext();) {
                                PB_Customer pbc = (PB_Customer) iterator.next();
                                CrmMarkerVo marker = CustomerConverter.toMarker(pbc);
                                // Customers that do not convert to a marker are left out.
                                if (marker != null) {
                                    markers.add(marker);
                                }
                            }
                        }
                        OnReturnResult r = new OnReturnResult<>();
                        r.dataList = markers;
                        r.errorCode = callbackInfo.errorCode;
                        r.error = callbackInfo.error;
                        // The query is returned as extra, alongside the markers and the error
                        // state.
                        r.extra = query;
                        logEnd("CustomerService", "getCustomerByMap", r);
                        callback.deliver(r);
                    }
                });
            }
        }.start(callback);
    }

    /**
     * 给CustomerCount赋值的网络协议
     */
    public static void getCustmExtraInfo(final long custmId, final CustomerCount newData, final Callback callback) {
        // Requests seven counts for a customer in one batch, merges them with newData, stores the
        // merged counts as the row's extra info and reports them. Any exception gives error code
        // 10.
        runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    final Callback.CallbackInfo<CustomerCount> info = new Callback.CallbackInfo<CustomerCount>();
                    RequestAgentParam requestParam = new RequestAgentParam();
                    requestParam.items = buildCustomerCountRequests(custmId);
                    requestParam.timeout = 20;

                    // info is filled only inside the callback but is read right after send
                    // returns. The merge therefore sees server counts only if the callback has
                    // already run by then; otherwise it merges null with newData.
                    AgentProtobufRequest.send(requestParam, new CustomerCountCallback(new Callback() {
                        @Override
                        public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
                            info.error = callbackInfo.error;
                            info.errorCode = callbackInfo.errorCode;
                            info.data = (CustomerCount) callbackInfo.data;
                        }
                    }));

                    //合并参数
                    CustomerCount counts = CustomerCount.merge(info.data, newData);
                    // A null merge result skips the database update but is still reported as
                    // success.
                    if(counts!=null){
                        try {
                            //更新数据库
                            CustomerDaoImpl.INSTANCE.updateExtraInfo(custmId, GsonUtils.toJson(counts));
                        } catch (SQLException e) {
                            logError("CustomerService", "getCustmExtraInfo", "CustomerDaoImpl.dao.updateExtraInfo(custmId, GsonUtil.toJson(newData));", e);
                        }
                    }
                    CallbackUtils.successCallback(callback, counts);
                } catch (Exception e) {
                    logException(e);
                    CallbackUtils.errorCallback(callback, 10);
                }
            }
        },callback);
    }

    /**
     * Builds one request item per count, seven in all. Each item gets a request id allocated for
     * its command and registered in RequestIdPool; CustomerCountCallback uses that id to tell
     * which count each response carries.
     */
    public static List<RequestAgentParam.AgentParamItem> buildCustomerCountRequests(long custmId) {
        List<RequestAgentParam.AgentParamItem> items = new ArrayList<RequestAgentParam.AgentParamItem>();
        //产品
        PB_PdCusGetListReq r_product = new PB_PdCusGetListReq();
        // count 0 is sent with the customer id in the product list request.
        r_product.count=0;
        r_product.custmid = custmId;
        RequestAgentParam.AgentParamItem item = new RequestAgentParam.AgentParamItem();
        item.body = r_product.toByteArray();
        item.command = ProtocolCodes.PD_CUS_GET_LIST;
        item.requestId = RequestIdPool.getInstance().allocateId(ProtocolCodes.PD_CUS_GET_LIST);
        RequestIdPool.getInstance().put(item.requestId, ProtocolCodes.PD_CUS_GET_LIST);
        items.add(item);

        //收款数量
        PB_ReceivedPaymentsCountGetByCustomerReq receiveReq=new PB_ReceivedPaymentsCountGetByCustomerReq();
        receiveReq.customer_id=custmId;
        item = new RequestAgentParam.AgentParamItem();
        item.body = receiveReq.toByteArray();
        item.command = ProtocolCodes.RECEIVED_PAYMENTS_COUNT_GET_BY_CUSTOMER;
        item.requestId = RequestIdPool.getInstance().allocateId(ProtocolCodes.RECEIVED_PAYMENTS_COUNT_GET_BY_CUSTOMER);
        RequestIdPool.getInstance().put(item.requestId, ProtocolCodes.RECEIVED_PAYMENTS_COUNT_GET_BY_CUSTOMER);
        items.add(item);

        //日程
        PB_SdRelateCntReq schedule = new PB_SdRelateCntReq();
        // The schedule request carries the customer id in ids, with type 2 and module 5.
        schedule.ids = new ArrayList<Long>();
        schedule.ids.add(custmId);
        schedule.type = 2;
        schedule.module = 5;
        item = new RequestAgentParam.AgentParamItem();
        item.body = schedule.toByteArray();
        item.command = ProtocolCodes.SD_RELATE_CNT;
        item.requestId = RequestIdPool.getInstance().allocateId(ProtocolCodes.SD_RELATE_CNT);
        RequestIdPool.getInstance().put(item.requestId, ProtocolCodes.SD_RELATE_CNT);
        items.add(item);

        //商机数量
        PB_ScGetCountByCustmidReq scgetcountbycustmidReq=new PB_ScGetCountByCustmidReq();
        scgetcountbycustmidReq.custmid=custmId;
        item = new RequestAgentParam.AgentParamItem();
        item.body=scgetcountbycustmidReq.toByteArray();
        item.command=ProtocolCodes.SC_GET_COUNT_BY_CUSTMID;
        item.requestId=RequestIdPool.getInstance().allocateId(ProtocolCodes.SC_GET_COUNT_BY_CUSTMID);
        RequestIdPool.getInstance().put(item.requestId,ProtocolCodes.SC_GET_COUNT_BY_CUSTMID);
        items.add(item);

        //附近的客户数量
        PB_CustmStoreNearByCountReq custmStoreNearByCountReq = new PB_CustmStoreNearByCountReq();
        // The nearby-customer count is requested with distance 5000 around this customer.
        custmStoreNearByCountReq.distance = 5000;
        custmStoreNearByCountReq.custmid = custmId;
        item = new RequestAgentParam.AgentParamItem();
        item.body = custmStoreNearByCountReq.toByteArray();
        item.command = ProtocolCodes.CUSTM_STORE_NEAR_BY_COUNT;
        item.requestId = RequestIdPool.getInstance().allocateId(ProtocolCodes.CUSTM_STORE_NEAR_BY_COUNT);
        RequestIdPool.getInstance().put(item.requestId, ProtocolCodes.CUSTM_STORE_NEAR_BY_COUNT);
        items.add(item);

        //附件数量
        PB_ASGetAttachmentCountReq attachmentCountReq = new PB_ASGetAttachmentCountReq();
        attachmentCountReq.moudle_id=0;
        attachmentCountReq.subid=custmId;
        item = new RequestAgentParam.AgentParamItem();
        item.body=attachmentCountReq.toByteArray();
        item.command=ProtocolCodes.AS_GET_ATTACHMENT_COUNT;
        item.requestId=RequestIdPool.getInstance().allocateId(ProtocolCodes.AS_GET_ATTACHMENT_COUNT);
        RequestIdPool.getInstance().put(item.requestId, ProtocolCodes.AS_GET_ATTACHMENT_COUNT);
        items.add(item);

        //订单和合同数量
        PB_OrderCountGetByCustReq orderReq=new PB_OrderCountGetByCustReq();
        orderReq.cid=custmId;
        item = new RequestAgentParam.AgentParamItem();
        item.body=orderReq.toByteArray();
        item.command=ProtocolCodes.ORDER_COUNT_GET_BY_CUST;
        item.requestId=RequestIdPool.getInstance().allocateId(ProtocolCodes.ORDER_COUNT_GET_BY_CUST);
        RequestIdPool.getInstance().put(item.requestId, ProtocolCodes.ORDER_COUNT_GET_BY_CUST);
        items.add(item);
        return items;
    }

    /**
     * Collects the batch responses into one CustomerCount. Each response is matched to its command
     * through RequestIdPool, parsed with Wire and copied into its field. onComplete hands the
     * collected counts to the wrapped callback; onError passes the error code instead.
     */
    static class CustomerCountCallback extends AgentCallback {

        /**
         * Filled field by field as responses arrive. Counts whose response failed or never arrived
         * keep their initial values.
         */
        private CustomerCount counts=new CustomerCount();
        private Callback callback;

        public CustomerCountCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete() {
            Callback.CallbackInfo<Object> info = new Callback.CallbackInfo<Object>();
            info.data=counts;
            callback.deliver(info);
        }

        @Override
        public void onError(int errorCode) {
            CallbackUtils.errorCallback(callback, errorCode);
        }

        @Override
        public void deliver(ResponseAgentParam.ResponseAgentItem item) throws IOException {
            final int reqid = item.requestId;
            final byte[] data = item.body;
            // The id is looked up and then removed from the pool, so each registered request is
            // handled only once.
            int code = RequestIdPool.getInstance().get(reqid);
            RequestIdPool.getInstance().remove(reqid);
            Wire wire = new Wire();
            if(code== ProtocolCodes.PD_CUS_GET_LIST){//产品
                PB_PdCusGetListRsp rsp = wire.parseFrom(new ByteArrayInputStream(data), PB_PdCusGetListRsp.class);
                // A count is taken only when the response's result is null or 0.
                if (rsp != null && (rsp.result == null || rsp.result == 0)) {
                    counts.productCount=rsp.pd_total;
                }
            }else if(code== ProtocolCodes.RECEIVED_PAYMENTS_COUNT_GET_BY_CUSTOMER){//收款
                PB_ReceivedPaymentsCountGetByCustomerRsp rsp = wire.parseFrom(new ByteArrayInputStream(data), PB_ReceivedPaymentsCountGetByCustomerRsp.class);
                if (rsp != null && (rsp.result == null || rsp.result == 0)) {
                    counts.bpCount=rsp.cnt;
                }

            }else if(code== ProtocolCodes.SD_RELATE_CNT){//日程
                PB_SdRelateCntRsp rsp = wire.parseFrom(new ByteArrayInputStream(data), PB_SdRelateCntRsp.class);
                if (rsp != null && (rsp.result == null || rsp.result == 0) && CollectionUtils.isNotEmpty(rsp.cnts)) {
                    // The schedule count is the first entry of cnts, taken only when that list is
                    // non-empty.
                    counts.scheduleCount = Long.valueOf(rsp.cnts.get(0));
                }

            }else if(code== ProtocolCodes.SC_GET_COUNT_BY_CUSTMID){//商机数量
                PB_ScGetCountByCustmidRsp rsp = wire.parseFrom(new ByteArrayInputStream(data), PB_ScGetCountByCustmidRsp.class);
                if (rsp != null && (rsp.result == null || rsp.result == 0)) {
                    counts.salesoppCount=rsp.count;
                }

            }else if(code== ProtocolCodes.CUSTM_STORE_NEAR_BY_COUNT){//附近的客户
                PB_CustmStoreNearByCountRsp rsp = wire.parseFrom(new ByteArrayInputStream(data), PB_CustmStoreNearByCountRsp.class);
                if (rsp != null && (rsp.result == null || rsp.result == 0)) {
                    // Null counts in the nearby, attachment and order responses are stored as 0.
                    counts.nearCount=rsp.count==null?0l:rsp.count;
                }
            }else if(code== ProtocolCodes.AS_GET_ATTACHMENT_COUNT){//附件数量
                PB_ASGetAttachmentCountRsp rsp = wire.parseFrom(new ByteArrayInputStream(data), PB_ASGetAttachmentCountRsp.class);
                if (rsp != null && (rsp.result == null || rsp.result == 0)) {
                    counts.photoCount=rsp.count==null?0L:rsp.count;
                }
            }else if(code== ProtocolCodes.ORDER_COUNT_GET_BY_CUST){//订单和合同数量
                PB_OrderCountGetByCustRsp rsp = wire.parseFrom(new ByteArrayInputStream(data), PB_OrderCountGetByCustRsp.class);
                if (rsp != null && (rsp.result == null || rsp.result == 0)) {
                    counts.orderCount=rsp.order_cnt==null?0l:rsp.order_cnt;
                    counts.contractCount=rsp.contract_cnt==null?0l:rsp.contract_cnt;
                }

            }
        }
    }
}
