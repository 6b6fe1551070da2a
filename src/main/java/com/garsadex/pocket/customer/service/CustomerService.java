package com.garsadex.pocket.customer.service;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.custmsea.message.CustomerLineMessage;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.dao.CustomerSortType;
import com.garsadex.pocket.customer.net.CustomerListResult;
import com.garsadex.pocket.customer.net.CustomerRequests;
import com.garsadex.pocket.customer.net.SimilarCustomerResponse;
import com.garsadex.pocket.customer.net.SimilarCustomerResponse.MatchType;
import com.garsadex.pocket.customer.net.SimilarCustomerResponse.SimilarCustomerItem;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.Customer.CusContact;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.customer.vo.CustomerLineVo.CustomerLineVoFactory;
import com.garsadex.pocket.customer.vo.SimilarCustomerVo;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.PinyinConverter;
import com.garsadex.pocket.utils.BackgroundTask;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

public class CustomerService extends BaseService {
    private static List<Long> cachedIds = new ArrayList<Long>();

    public static class ContactEntry {
        public Contact contact;
        public int index;
    }

    /**
     * On SDK levels above 10 the task runs on the shared thread pool so it is not queued behind
     * other AsyncTasks; older levels already run execute() in parallel.
     */
    public static PermissionLoadTask startPermissionTask(PermissionCallback permissionCallback,
            LegWorkPermission.PermissionType pType) {
        PermissionLoadTask task = new PermissionLoadTask(permissionCallback, pType);
        if (Build.VERSION.SDK_INT > 10) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    MoaApplication.getInstance2().getCurrentUserId());
        } else {
            task.execute(MoaApplication.getInstance2().getCurrentUserId());
        }
        return task;
    }

    /**
     * Being a Handler, the dispatch methods post the callbacks to the looper this object was
     * created on, so it must be built on a thread with a looper, usually the main thread.
     */
    public static abstract class PermissionCallback extends Handler implements Callback {
        public abstract void startSyncNetPermissionCallback();

        public abstract void endSyncNetPermissionCallback();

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

    public static void createCustomer(final Customer customer, final boolean forceCreate,
            final Callback callback) {
        // Without a callback there is nowhere to report a result, so the request is never sent.
        if (callback == null) {
            return;
        }
        if (customer == null) {
            CallbackUtils.invalidCallback(callback);
            return;
        }
        new BackgroundTask() {
            @Override
            public void runTask() {
                long uid = ApplicationUtils.getServerId();
                // Set locally before the request; on success it is overwritten with the server's
                // endTime.
                customer.createdTime = System.currentTimeMillis();
                try {
                    // 30 is passed through to the request as given.
                    CustomerRequests.createCustomer(customer, forceCreate,
                            30, new Callback() {

                                @Override
                                public <T> void deliver(CallbackInfo<T> callbackInfo) {
                                    if (callbackInfo.error) {
                                        CallbackUtils.errorCallback(callback, callbackInfo.errorCode);
                                    } else {
                                        CustomerListResult result = (CustomerListResult) callbackInfo.data;
                                        SimilarCustomerVo vo = new SimilarCustomerVo();
                                        // A non-null totalCount means the server only reports how
                                        // many similar customers exist; in that case no customer
                                        // list is read and nothing is saved.
                                        if (result.totalCount != null) {
                                            vo.similarCount = result.totalCount;
                                        } else if (CollectionUtils.isNotEmpty(result.customers)) {
                                            vo.response = new SimilarCustomerResponse();
                                            // 之前输入的所有的电话

                                            List<StringPair> contactList = new ArrayList<StringPair>();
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
                                            List<SimilarCustomerItem> similarCustomerList = findSimilarCustomers(result.customers,
                                                    customer.name,
                                                    contactList);

                                            // 得到产生的customerVo找我们对应的信息
                                            List<Customer> cusList = new ArrayList<Customer>();
                                            for (SimilarCustomerItem similarCustomer : similarCustomerList) {
                                                cusList.add(similarCustomer.customer);
                                            }
                                            List<CustomerLineVo> lineList = CustomerLineVoFactory.fromCustomers(cusList,
                                                    CustomerSortType.FOLLOW_TIME);

                                            List<SimilarCustomerResponse.SimilarCustomerLineEntity> lineEntityList = new ArrayList<SimilarCustomerResponse.SimilarCustomerLineEntity>();
                                            // lineList and similarCustomerList are indexed
                                            // together, so fromCustomers must keep one line per
                                            // customer in the same order; a reorder by FOLLOW_TIME
                                            // would pair match types with the wrong customers.
                                            for (int i = 0; i < lineList.size(); i++) {
                                                SimilarCustomerResponse.SimilarCustomerLineEntity lineEntity = new SimilarCustomerResponse.SimilarCustomerLineEntity();
                                                lineEntity.customerLine = lineList.get(i);
                                                lineEntity.matchType = similarCustomerList.get(i).matchType;
                                                lineEntity.matchedValue = similarCustomerList.get(i).matchedValue;
                                                lineEntityList.add(lineEntity);
                                            }
                                            // A failed local save of the similar customers is only
                                            // logged; the caller still receives the similar list.
                                            try {
                                                CustomerDaoImpl.INSTANCE.saveAll(result.customers);
                                            } catch (SQLException e) {
                                                AppLogger.error(
                                                   "[createCustomer]CustomerDaoImpl.dao.batchInsertOrUpdate fail!!!",
                                                        e);
                                            }
                                            vo.response.similarCustomers = lineEntityList;
                                        } else {
                                            // On success with no similar customers the result
                                            // reuses paging fields: startTime carries the new
                                            // server id, endTime the server timestamp, limit the
                                            // version.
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
                                            customer.tagNames.add(new PinyinConverter().toPinyin(customer.name));
                                            List<CusContact> contacts = customer.contacts;
                                            if (contacts != null) {
                                                for (CusContact contact : contacts) {
                                                    contact.nameSwords = new ArrayList<String>();
                                                    contact.nameSwords.add(new PinyinConverter().toPinyin(contact.name));
                                                }
                                            }

                                            if (customer.contactIds != null) {
                                                for (Long id : customer.contactIds) {
                                                    // The creator becomes a follower only when their
                                                    // server id is among contactIds; the loop stops at
                                                    // the first hit.
                                                    if (id != null && uid == id) {
                                                        customer.isFollow = true;
                                                        customer.followTime = result.endTime;
                                                        break;
                                                    }
                                                }
                                            }

                                            try {
                                                // Customers created inside a customer sea are
                                                // flagged visible there before being stored.
                                                if (customer.custmSeaId > 0) {
                                                    customer.isShowInSea = true;
                                                }
                                                CustomerDaoImpl.INSTANCE.insertOrUpdate(
                                                        customer,
                                                        customer.serverId);
                                                // The followed count is raised by one on every
                                                // successful local insert, whether or not isFollow
                                                // was set above.
                                                MoaApplication.getInstance2().getKvStore().putLong("followed_customer_count",
                                                        MoaApplication.getInstance2()
                                                                .getKvStore()
                                                                .getLong("followed_customer_count") + 1L);
                                            } catch (SQLException e) {
                                                AppLogger.error("createCustomer", e);
                                            }

                                            // Listeners for the customer sea are told a line was
                                            // added; 1 is the message type passed as given.
                                            if (customer.custmSeaId > 0) {// 如果是在客户海上创建客户
                                                // 客户海增加客户
                                                EventBus.a().d(new CustomerLineMessage(
                                                        1,
                                                        CustomerLineVoFactory.fromCustomer(customer, null)));
                                            }
                                            vo.customerId = customer.serverId;

                                        }
                                        CallbackInfo<SimilarCustomerVo> calBackInfo = new CallbackInfo<SimilarCustomerVo>();
                                        calBackInfo.data = vo;
                                        callback.deliver(calBackInfo);
                                    }
                                }
                            });
                } catch (IOException e) {
                    e.printStackTrace();
                    CallbackUtils.callBackNetIOError(callback);
                } catch (Exception e) {
                    CallbackUtils.callBackKnowError(callback);
                    AppLogger.error("createCustomer", e);
                }
            }
        }.start();
    }

    // 输入的数据进行对比以便找到相似的用户
    private static List<SimilarCustomerItem> findSimilarCustomers(List<Customer> list,
            String customerName, List<StringPair> contactList) {
        List<SimilarCustomerItem> resultList = new ArrayList<SimilarCustomerResponse.SimilarCustomerItem>();
        // 拿到输入名称进行搜索，分析相似客户
        String currentStr = customerName.toLowerCase();

        loop: for (Customer c : list) {
            if (c.name != null) {
                // A match in either direction counts: "Acme" matches "Acme Ltd" and "Acme Ltd"
                // matches "Acme". An empty input name matches every named customer.
                if (c.name.toLowerCase().contains(currentStr)) {// 包含
                    SimilarCustomerResponse.SimilarCustomerItem cus = new SimilarCustomerResponse.SimilarCustomerItem();
                    cus.customer = c;
                    cus.matchType = MatchType.NAME;
                    // For a forward match the lowercased input is reported; for a reverse match
                    // the stored name keeps its original case.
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
                for (CusContact contact : c.contacts) {
                    if (CollectionUtils.isNotEmpty(contact.mobiles)) {
                        for (String mobiles : contact.mobiles) {
                            for (StringPair mobile : contactList) {
                                // Stored numbers must equal the input exactly, without trimming,
                                // though the reported value is trimmed; blank stored numbers never
                                // match.
                                if (mobiles != null &&!TextUtils.isEmpty(mobiles.trim()) &&mobiles.equals(mobile.first)) {
                                    SimilarCustomerResponse.SimilarCustomerItem item = new SimilarCustomerResponse.SimilarCustomerItem();
                                    item.customer = c;
                                    item.matchType = MatchType.MOBILE;
                                    item.matchedValue = mobiles.trim();
                                    resultList.add(item);
                                    continue loop;
                                }
                            }
                        }
                    }

                    if (CollectionUtils.isNotEmpty(contact.phones)) {
                        for (String phones : contact.phones) {
                            for (StringPair phone : contactList) {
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
     * This forwards to updateCustomer with both middle arguments null, passing the keyword
     * through.
     */
    public static void searchByKeyword(final Customer customer, final String keyword, final Callback callback){
        updateCustomer(customer, null, null, keyword, callback);
    }


    /**
     * Holds one number per entry, with the unused side left null.
     */
    private static class StringPair {
        public String first;
        public String second;
    }
}
