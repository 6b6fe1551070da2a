package com.garsadex.pocket.customer.service;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.callback.SendingListener.SendingChannel;
import com.garsadex.pocket.common.callback.SendingListener.SendingInfo;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.dao.CustomerSortType;
import com.garsadex.pocket.customer.net.CustomerConverter;
import com.garsadex.pocket.customer.net.CustomerDistanceResult;
import com.garsadex.pocket.customer.net.CustomerFilter;
import com.garsadex.pocket.customer.net.CustomerLineGroup;
import com.garsadex.pocket.customer.net.CustomerLineResult;
import com.garsadex.pocket.customer.net.CustomerLineSplit;
import com.garsadex.pocket.customer.net.CustomerNearbyResult;
import com.garsadex.pocket.customer.net.CustomerRequests;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerType;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.location.LocationUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_CustmSearchType;
import com.garsadex.pocket.protobuf.PB_CustmStoreNearByRsp.PB_CustmScoped;
import com.garsadex.pocket.protobuf.PB_CustmTypeRecord;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 与客户相关的 Service. 在此类的方法中以 callback 的方式返回业务数据
 */
public class CustomerService extends BaseService {

	/**
	 * 按客户类别筛选客户，返回带距离的客户列表
	 * 
	 * @param types 类别列表
	 * @param locale 地址经纬度
	 * @param callback 请求回调
	 */
	public static void syncCustomerTypes(final List<CustomerType> types, final long backType, final int backTypeValue,
			final MapPosition locale, final int overlayIndex, final Callback callback) {
		// Without a callback the filter request is never sent, so there is nowhere to report a
		// result or an error.
		if
		(callback == null)return;
        new BackgroundTask(){
            @Override
            public void onRun() {
                List<PB_CustmTypeRecord> typeRecordList = new ArrayList<PB_CustmTypeRecord>();
                if(CollectionUtils.isNotEmpty(types)){
                    for(CustomerType type : types){
                        PB_CustmTypeRecord pbType = new PB_CustmTypeRecord();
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
                                CustomerDistanceResult reslust = (CustomerDistanceResult)info.data;
                                CustomerLineResult resultLine = new CustomerLineResult();
                                if (reslust != null ) {

                                    List<CustomerLineVo> result = new ArrayList<CustomerLineVo>();
                                    List<CustomerDistanceResult.CustomerDistanceItem>  items = reslust.items;

                                    if (CollectionUtils.isNotEmpty(items)) {
                                        List<Customer> customers = new ArrayList<Customer>();
                                        List<Double> distances = new ArrayList<Double>();
                                        Set<Long> pids = new HashSet<Long>();
                                        for (CustomerDistanceResult.CustomerDistanceItem item : items) {
                                            Customer customer = item.customer;
                                            if (customer == null) {
                                                continue;
                                            }

                                            if (CollectionUtils.isNotEmpty(customer.relatedPids)) {
                                                pids.addAll(customer.relatedPids);
                                            }
                                            if (!TextUtils.isEmpty(customer.createdBy)) {
                                                try {
                                                    pids.add(Long.parseLong(customer.createdBy));
                                                }catch (NumberFormatException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Every returned customer the user does not follow is
                                            // marked isCCToMe before it is saved to the database.
                                            if (!customer.isFollow) {
                                                customer.isCCToMe = true;
                                            }
                                            customers.add(customer);
                                            distances.add(item.distance);
                                        }

                                        // The contacts loaded here cover related pids and
                                        // creators. A createdBy that does not parse as a number is
                                        // skipped, not thrown.
                                        ContactService.loadContacts(pids);
                                        try {
                                            CustomerDaoImpl.INSTANCE.saveAll(customers);
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                            AppLogger.error("getFilterCustomerLine",e);
                                        }

                                        // Distances were appended in step with customers, and a
                                        // null customer skipped both, so index i in distances
                                        // matches index i in customers.
                                        result = CustomerLineVo.CustomerLineVoFactory.fromCustomers(customers, CustomerSortType.CREATE_TIME);
                                        // 距离与客户按下标一一对应
                                        for (int i = 0; i < result.size(); i++) {
                                            try {
                                                result.get(i).distance = distances.get(i);
                                            }catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                    // When the server returns no data, count and lines are left
                                    // unset. The callback still gets a non-error info carrying
                                    // that empty result.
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
                    CallbackUtils.unknownErrorCallback(callback);
                }
            }
        }.start();
	}

	/** 存储本地已经获取加载过的客户id */
	private static List<Long> cachedIds = new ArrayList<Long>();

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
		if (listener == null) {
			return;
		}
		if (locale == null) {
            // Without a location there is no nearby split. otherLines is always empty, and every
            // line comes from loadFollowCustomerLines with its channel passed through.
            loadFollowCustomerLines(lastServerId, lastLocalId, count, new SendingListener() {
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
                final List<CustomerLineVo> showList = new ArrayList<CustomerLineVo>();
                final List<CustomerLineVo> newCacheList = new ArrayList<CustomerLineVo>();
                final List<Long> needless = new ArrayList<Long>();
                final CustomerLineSplit customerLineSplit = new CustomerLineSplit();
                try {
                    // Only the first page (lastServerId not above 0) rebuilds cachedIds and the
                    // nearby list. Later pages reuse the ids gathered then, so paging keeps
                    // excluding customers already shown as nearby.
                    if (lastServerId <= 0 ) {
                        // cachedIds is static and shared with loadNearbyCcCustomers. Starting the
                        // first page of either loader clears the ids the other one gathered.
                        cachedIds.clear();
                        List<Customer> all = CustomerDaoImpl.INSTANCE.queryFollowed();
                        if (all != null) {
                            for (Customer customer : all) {
                                if (customer.position == null) {
                                    continue;
                                }
                                double realDis = LocationUtils.distance(new LatLng(customer.position.lat, customer.position.lon),new LatLng(locale.lat, locale.lon));
                                // The comparison is strict, so a customer exactly dis away is not
                                // nearby. Customers without a position are never counted as
                                // nearby.
                                if (realDis < dis) {
                                    CustomerLineVo line = CustomerLineVo.CustomerLineVoFactory.fromCustomer(customer, CustomerSortType.FOLLOW_TIME);
                                    line.distance = realDis;
                                    newCacheList.add(line);
                                    cachedIds.add(customer.serverId);
                                    // needless starts as every id shown from local data. Ids the
                                    // server returns are removed at 301, and the remainder is
                                    // deleted from the database at 303.
                                    needless.add(customer.serverId);
                                }
                            }
                        }
                    }
                    // Nearby ids are excluded here so a customer appears in only one of the two
                    // lists. lastLocalId is the paging anchor for this query.
                    List<Customer> outPlace = CustomerDaoImpl.INSTANCE.queryFollowedExcluding(cachedIds, lastLocalId, count);
                    showList.addAll(CustomerLineVo.CustomerLineVoFactory.fromCustomers(outPlace, CustomerSortType.FOLLOW_TIME));
                    CustomerLineVo.CustomerLineVoFactory.sort(showList);
                    for (CustomerLineVo line : showList) {
                        needless.add(line.serverId);
                    }
                    customerLineSplit.lines = showList;
                    customerLineSplit.otherLines = newCacheList;
                    // The total comes from the last successful NET response saved at 334. Before
                    // any such response, getInt's default is shown.
                    customerLineSplit.total = MoaApplication.getInstance().getKvStore().getInt("followed_customer_count");
                    SendingInfo<CustomerLineSplit> info = new SendingInfo<CustomerLineSplit>();
                    info.data = customerLineSplit;
                    info.channel = SendingChannel.LOCALE;
                    // The local result is delivered first on channel LOCALE, and a second delivery
                    // on NET follows. A listener therefore gets up to two calls per request, and
                    // still gets the NET call after an SQL error here.
                    listener.deliver(info);
                } catch (SQLException e) {
                    AppLogger.error("getNearByFollowCustomerLine",e);
                    CallbackUtils.sqlExceptionErrorCallback(listener, SendingListener.SendingChannel.LOCALE);
                }
				// toRefresh is true for any later page, for a forced sync, or when the refresh
				// timer says the first page is due. When it is false, the request asks for 0 rows
				// with lastServerId -1, so the far list stays as built locally.
				final boolean toRefresh = lastServerId > 0 || forceSync || new DataRefreshService().shouldRefreshHc();
                new BackgroundTask(){
                    @Override
                    public void onRun() {
                        try {
                            if (toRefresh) {
                                // The timer is marked before the request so repeated opens within
                                // the interval skip a full sync. It is reset on error at 268, so
                                // the next open tries again.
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
                                        // The server's nearby list replaces the locally computed
                                        // one instead of merging with it. cachedIds only grows
                                        // here; it is not cleared.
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
                                        CustomerService.deleteFollowLines(showList, null, copyServerIds);
                                        // 本地有而服务器未返回的客户从数据库删除
                                        needless.removeAll(outCustomerServerIds);
                                        try {
                                            CustomerDaoImpl.INSTANCE.deleteByServerIds(needless);
                                        } catch(SQLException e) {
                                            // A failed delete is only logged; saving the server
                                            // customers still goes ahead.
                                            AppLogger.log("[getNearByFollowCustomerLine] batch delete fail!");
                                        }
                                        CustomerService.removeContacts(outCustomers);
                                        if(outCustomers!=null){
                                            try {
                                                boolean success = CustomerDaoImpl.INSTANCE.saveAll(outCustomers);
                                                if(!success){
                                                    AppLogger.log("[getNearByFollowCustomerLine]execute batch insert or update fail!");
                                                }
                                            } catch (SQLException e) {
                                                AppLogger.error("getNearByFollowCustomerLine",e);
                                            }
                                        }

                                        // Only on a real refresh does the server page replace
                                        // showList. Otherwise the locally built list, pruned
                                        // above, is what gets delivered.
                                        if (toRefresh) {
                                            showList.clear();
                                            showList.addAll(CustomerLineVo.CustomerLineVoFactory.fromCustomers(customerNearbyResult.customers, CustomerSortType.FOLLOW_TIME));
                                            CustomerLineVo.CustomerLineVoFactory.sort(showList);
                                        }

                                        // The nearby list is ordered by distance, while showList
                                        // keeps the follow-time ordering.
                                        CustomerLineVo.CustomerLineVoFactory.sortByDistance(newCacheList);

                                        SendingInfo<CustomerLineSplit> customNetInfo = new SendingInfo<CustomerLineSplit>();
                                        customNetInfo.channel = SendingChannel.NET;
                                        CustomerLineSplit customerLineSplitInner = new CustomerLineSplit();

                                        customerLineSplitInner.lines = showList;
                                        customerLineSplitInner.otherLines = newCacheList;
                                        customerLineSplitInner.total = customerNearbyResult.total;
                                        // The server total is stored so that the next local first
                                        // page can show a count before the network replies.
                                        MoaApplication.getInstance().getKvStore().putInt("followed_customer_count", customerLineSplitInner.total);
                                        customNetInfo.data = customerLineSplitInner;
                                        listener.deliver(customNetInfo);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Any exception while sending reports a NET channel error. The LOCALE
                            // result may already have been delivered by then.
                            CallbackUtils.channelErrorCallback(listener, SendingListener.SendingChannel.NET);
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
		if (listener == null) {
			return;
		}
		if (locale == null) {
            // Without a location, the cc lines come from dataList, otherLines is always empty, and
            // no total is set.
            loadCcCustomerLines(lastServerId,count, new SendingListener() {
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
                    Customer last = null;
                    // The paging anchor is the local record of the last shown line. If
                    // lastServerId is not above 0, last stays null.
                    if (lastServerId > 0) {
                        last = CustomerDaoImpl.INSTANCE.findById(lastServerId);
                    }
                    // Nearby ids are excluded so each cc customer appears in only one list.
                    List<Customer> outPlace = CustomerDaoImpl.INSTANCE.queryCcExcluding(cachedIds, last, count);
                    showList.addAll(CustomerLineVo.CustomerLineVoFactory.fromCustomers(outPlace, CustomerSortType.FOLLOW_TIME));
                    CustomerLineVo.CustomerLineVoFactory.sort(showList);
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
				
				// This mirrors the followed flow but uses the separate HcNext timer, so cc and
				// followed refresh on independent schedules. No total is delivered or stored for
				// cc.
				final boolean toRefresh = lastServerId > 0 || forceSync || new DataRefreshService().shouldRefreshHcNext();
                new BackgroundTask(){
                    @Override
                    public void onRun() {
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
                                            // The timer is reset on failure so the next open
                                            // retries the full sync.
                                            new DataRefreshService().resetHcNext();
                                        }
                                        CallbackUtils.errorCallback(listener,
                                                SendingListener.SendingChannel.NET,
                                                info.errorCode);
                                    } else {
                                        CustomerNearbyResult customerNearbyResult = (CustomerNearbyResult) info.data;
                                        List<Long> nbs = customerNearbyResult.pids;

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
                                        CustomerService.deleteCcLines(showList, null, copyServerIds);
                                        // 本地有而服务器未返回的客户从数据库删除
                                        needless.removeAll(outCustomerServerIds);
                                        try {
                                            CustomerDaoImpl.INSTANCE.deleteByServerIds(needless);
                                        } catch(SQLException e) {
                                            AppLogger.log("[getNearByCCCustomerLine] batch delete fail!");
                                        }
                                        CustomerService.removeContacts(outCustomers);
                                        if(outCustomers!=null){
                                            try {
                                                boolean success = CustomerDaoImpl.INSTANCE.saveAll(outCustomers);
                                                if(!success){
                                                    AppLogger.log("[getNearByCCCustomerLine]execute batch insert or update fail!");
                                                }
                                            } catch (SQLException e) {
                                                AppLogger.error("getNearByCCCustomerLine",e);
                                            }
                                        }
                                        if (toRefresh) {
                                            showList.clear();
                                            showList.addAll(CustomerLineVo.CustomerLineVoFactory.fromCustomers(customerNearbyResult.customers, CustomerSortType.FOLLOW_TIME));
                                            CustomerLineVo.CustomerLineVoFactory.sort(showList);
                                        }

                                        CustomerLineVo.CustomerLineVoFactory.sortByDistance(newCacheList);

                                        SendingInfo<CustomerLineSplit> customNetInfo = new SendingInfo<CustomerLineSplit>();
                                        customNetInfo.channel = SendingChannel.NET;
                                        CustomerLineSplit customerLineSplitInner = new CustomerLineSplit();
                                        customerLineSplitInner.lines = showList;
                                        customerLineSplitInner.otherLines = newCacheList;
                                        customNetInfo.data = customerLineSplitInner;
                                        listener.deliver(customNetInfo);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            CallbackUtils.channelErrorCallback(listener, SendingListener.SendingChannel.NET);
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
		CustomerFilter filter = new CustomerFilter();
		filter.labelDoc = labelDoc;
		// searchType 1 limits the filter to the current user's server id. 2 adds no restriction,
		// and any other value sets limit to 1.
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
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				CustomerRequests.sendSms(buildLabelRequest(labelDoc, searchType), title, messages, callback);
			}
		};
		
		// When useSync is true the request runs on a BackgroundTask; when it is false it runs on
		// the calling thread.
		if (useSync) {
			new BackgroundTask(){
                @Override
                public void onRun() {
                    runnable.run();
                }
            }.startWithCallback(callback);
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
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				CustomerRequests.getSmsList(buildLabelRequest(labelDoc, searchType), limit, lastServerId, callback);
			}
		};
		
		// As in sendLabelRequest, useSync true runs on a BackgroundTask and false blocks the
		// calling thread.
		if (useSync) {
			new BackgroundTask(){
                @Override
                public void onRun() {
                    runnable.run();
                }
            }.startWithCallback(callback);
		} else {
			runnable.run();
		}
	}
	

	/**
	 * 加载门店周边客户
	 * @param callback 回调
	 */
	public static void loadStoreNearby(int dis, long lt, int lg, long storeId, final Callback callback){
		new BackgroundTask(){
            @Override
            public void onRun() {
					Callback myCallBack = new Callback() {
						@SuppressWarnings("unchecked")
						@Override
						public <T> void deliver(CallbackInfo<T> info) {
							List<CustomerLineVo> lines = new ArrayList<CustomerLineVo>();
                            // This is a raw cast of dataList. A null or empty list yields an empty
                            // lines list, and items without custm are skipped.
                            List<PB_CustmScoped> pbCustmScopeds = (List<PB_CustmScoped>) (List) info.dataList;
							if (pbCustmScopeds != null && !pbCustmScopeds.isEmpty()) {
                                CustomerLineVo line;
								for (PB_CustmScoped item : pbCustmScopeds) {
									if (item.custm != null) {
										line = CustomerLineVo.CustomerLineVoFactory.fromCustomer(CustomerConverter.toCustomer(item.custm), null);
										line.distance = item.distance;
										lines.add(line);										
									}
								}
							}
							// error and errorCode are copied even when the converted list is
							// empty, so the caller sees failures alongside an empty list.
							CallbackInfo newInfo = new CallbackInfo<>();
							newInfo.dataList = lines;
							newInfo.errorCode = info.errorCode;
							newInfo.error = info.error;
							callback.deliver(newInfo);
						}
					};	
				CustomerRequests.getStoreNearby(dis, lt, lg, storeId, myCallBack);
            }

        }.startWithCallback(callback);
	}
	
	public static ProductStatus getStoreConfig(int type) {
		boolean hasBought = false;
		ProductStatus ps = null;
		if (1 == type) {
			hasBought = StoreService3.isBought(ConfigureModule.CUSTM_STORE_STATUS_NEARBY);
			ps = StoreService3.getProductStatus(ConfigureModule.DC_NEARBY_CUSTOMER_COMP);
			if (ps != null) {
				// The product counts as bought if either its own status or the store module says
				// so. When getProductStatus returns null, null is returned.
				ps.bought = ps.bought ? true : hasBought;
			}
		} else if (2 == type) {
			hasBought = StoreService3.isBought(ConfigureModule.CUSTM_STORE_STATUS_FOLLOWUP_TIME);
			ps = StoreService3.getProductStatus(ConfigureModule.DC_CUSTOMER_FOLLOWUP_TIME_COMP);
			if (ps != null) {
				ps.bought = ps.bought ? true : hasBought;
			}
		} else {
			// Types other than 1 and 2 always get a new not-bought status, never null.
			ps =  new ProductStatus(false);
		}
		
		return ps;
	}

    public static class ContactEntry{
        public int index;
        public Contact contact;
    }

    private static class StringPair{
        public String first;
        public String second;

    }
}
