package com.garsadex.pocket.customer.service;

import android.os.AsyncTask;
import android.os.Handler;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.agent.callback.AgentCallback;
import com.garsadex.pocket.agent.param.RequestAgentParam;
import com.garsadex.pocket.agent.param.ResponseAgentParam;
import com.garsadex.pocket.agent.protobuf.AgentProtobufRequest;
import com.garsadex.pocket.agent.sync.RequestIdPool;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResult;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.net.CustomerConverter;
import com.garsadex.pocket.customer.net.CustomerMapQuery;
import com.garsadex.pocket.customer.net.CustomerRequests;
import com.garsadex.pocket.customer.net.ReturnVisitSmsParam;
import com.garsadex.pocket.customer.pojo.CustomerCount;
import com.garsadex.pocket.customer.request.ReturnVisitSmsRequest;
import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.permission2.LegWorkPermissionService;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.map.CrmMarkerVo;
import com.garsadex.pocket.protobuf.PB_ASGetAttachmentCountReq;
import com.garsadex.pocket.protobuf.PB_ASGetAttachmentCountRsp;
import com.garsadex.pocket.protobuf.PB_CustmStoreMapSearchReq;
import com.garsadex.pocket.protobuf.PB_CustmStoreNearByCountReq;
import com.garsadex.pocket.protobuf.PB_CustmStoreNearByCountRsp;
import com.garsadex.pocket.protobuf.PB_Customer;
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
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 客户相关业务逻辑
 */
public class CustomerService extends BaseService {

	private static List<Long> idList = new ArrayList<>();
	
	public static abstract class PermissionCallback extends Handler implements Callback {
		/**
		 * 开始同步网络权限回调
		 */
		public abstract void startSyncNetPermissionCallback();

		/**
		 * 结束同步网络权限回调
		 */
		public abstract void endSyncNetPermissionCallback();

		/**
		 * 分发开始同步网络权限消息
		 */
		public void dispatchStart() {
			// Posting moves the callback onto the thread that owns this Handler, so UI work in
			// start and end callbacks is allowed even though dispatch happens from doInBackground.
			post(new Runnable() {
				@Override
				public void run() {
					startSyncNetPermissionCallback();
				}
			});
		}

		/**
		 * 分发结束同步网络权限消息
		 */
		public void dispatchEnd() {
			post(new Runnable() {
				@Override
				public void run() {
					endSyncNetPermissionCallback();
				}
			});
		}

	}
	public static class ContactEntry{
		public int index;
		public Contact contact;
	}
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

		protected ContactEntry loadPermission(Long... longs) {
			// Expects at least one argument, the user's server id; an empty call throws
			// ArrayIndexOutOfBoundsException.
			AppLogger.debug("moaapplication login sid:" + longs[0] + "Permission type:" + (permissionType == null ? "null" : permissionType.name()));

			//是否已同步过权限信息
			boolean customReportSynchroned = LegWorkPermissionService.hasCustomReportConfig(this.permissionType);

			AppLogger.debug("hasSyncPermission:" + customReportSynchroned + " start time: " + System.currentTimeMillis() + "cpu:" + Runtime.getRuntime().availableProcessors());
			// The permission sync runs only when no config is stored yet; start and end are
			// dispatched around the blocking sync so the UI can show progress.
			if(!customReportSynchroned){
				if(callback!=null){
					callback.dispatchStart();
				}

				// The sync call blocks this background thread; its listener ignores progress, and
				// the database is read afterwards whatever the sync outcome.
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
				LegWorkPermission permission = dao.findPermission(longs[0].longValue(), this.permissionType);
				if(permission==null){
					entry.index = 0;
				}else{
					AppLogger.debug("loadPermissionToEnterCopy: " + permission.groupIds +"查询权限数据库耗时间："+(System.currentTimeMillis() - startTs));
					if (permission.groupIds != null) {
						Iterator<Long> iterator = permission.groupIds.iterator();
						while (iterator.hasNext()) {
							// Removing through the iterator avoids a
							// ConcurrentModificationException while dropping null group ids.
							if (iterator.next() == null) {
								iterator.remove();
							}
						}
					}
					// Null entries are stripped first so the check on the first id cannot unbox a
					// null; a list holding only nulls then counts as empty and falls through to
					// contactIds.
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
			return entry;
		}

		@Override
		protected void onPostExecute(ContactEntry result) {
			deliverResult(result);
		}

		protected void deliverResult(ContactEntry result) {
			AppLogger.debug("load permission end time: " + System.currentTimeMillis());
			if (callback != null) {
				Callback.CallbackInfo<ContactEntry> info = new Callback.CallbackInfo<ContactEntry>();
				// A negative index marks a failed lookup (-3 for a database error) and is passed
				// on as the error code; 0 means no permission, 1 limited by groups or contacts, 2
				// a group list starting with id 1.
				if (result.index < 0) {
					info.error = true;
					info.errorCode = result.index;
					AppLogger.info("load permission", "result is failed:" + info.errorCode);
					callback.deliver(info);
				} else {
					info.error = false;
					info.data = result;
					// Unreachable when result is null, since result.index above would already have
					// thrown.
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
		ContactEntry entry = new ContactEntry();
		try {
			entry.contact = ContactService.getAdmin();
			LegWorkPermissionDao dao = LegWorkPermissionDao.INSTANCE;
			long startTs = System.currentTimeMillis();
			// Same ranking as PermissionLoadTask.loadPermission, fixed to the customer permission
			// type and the current server id, without syncing first.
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
        // Any nonzero index grants permission, so a database error (-3) also returns true here.
        return entry.index != 0;
    }

	/**
	 * 获取免费短信
	 */
	public static void getFreeSms(final int smsType, final long serverId, final String name, final String smsContent, final Callback callback) {
		LOG("CustomerService", "getFreeSms", "smsType=" + smsType + ",serverId=" + serverId + ",cname=" + name);
		new BackgroundTask() {
			@Override
			public void runTask() {
				// smsType 1 picks the legwork visit type and any other value the talk type; a null
				// content is sent as an empty string.
				CustomerRequests.getReturnVisitSms((smsType == 1) ? PB_ReturnVisitType.CUSTOMER_LEGWOKR : PB_ReturnVisitType.CUSTOMER_TALK, serverId, name, smsContent == null ? "" : smsContent, callback);
			}
		}.start(callback);
	}

	public static void sendFreeSms(final int smsType, final long serverId, final String smsContent, final List<String> phoneNums, final Callback callback) {
		LOG("CustomerService", "sendFreeSms", "smsType=" + smsType + ",serverId=" + serverId + ",smsContent=" + smsContent + ",phoneNums=" + phoneNums);
		if (!NetChangeReciver.isNetworkAvailable()) {
			CallbackUtils.errorCallback(callback, 9);
			return;
		}
		// Only positive customer ids are accepted; network and argument errors are reported before
		// any thread starts.
		if (serverId <= 0) {
			CallbackUtils.errorCallback(callback, ErrorCodes.ARGUMENTS_ERROR);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				ReturnVisitSmsRequest.record(smsType, serverId);
				// Success is reported before the request is sent, so the caller is not told if the
				// send itself fails; the usage is recorded first.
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
		LOG("CustomerService", "getCustomerByMap", query.toString());
		new BackgroundTask() {
			@Override
			public void runTask() {
				PB_CustmStoreMapSearchReq req = new PB_CustmStoreMapSearchReq();
				req.top_left = query.topLeft;
				req.bottom_right = query.bottomRight;
				// Only the first 50 customers within the visible map bounds are requested.
				req.from = 0l;
				req.size = 50l;
				// A pid of zero or below is left unset in the request.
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
								// Customers the converter cannot turn into a marker are skipped,
								// so the marker list can be shorter than the server list.
								if (marker != null) {
									markers.add(marker);
								}
							}
						}
						OnReturnResult r = new OnReturnResult<>();
						r.dataList = markers;
						r.errorCode = callbackInfo.errorCode;
						r.error = callbackInfo.error;
						// The original query is returned as extra so the caller can match the
						// result to the map area it asked for.
						r.extra = query;
						logResult("CustomerService", "getCustomerByMap", r);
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
		runAsync(new Runnable() {
			@Override
			public void run() {
				try {
					final Callback.CallbackInfo<CustomerCount> info = new Callback.CallbackInfo<CustomerCount>();
					RequestAgentParam requestParam = new RequestAgentParam();
					requestParam.items = buildCustomerCountRequests(custmId);
					// All seven count requests share this one timeout.
					requestParam.timeout = 20;

					// The merge below reads info.data right after send returns, so it relies on
					// send delivering its results before returning; otherwise info.data would
					// still be null when merged.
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
					// Any failure, including a runtime error from the merge or send, is reported
					// with error code 10.
					CallbackUtils.errorCallback(callback, 10);
				}
			}
		},callback);
	}


	/**
	 * Builds one agent item per count type, all for the same customer; each request id is
	 * registered with its protocol code so CustomerCountCallback can tell the responses apart.
	 */
	public static List<RequestAgentParam.AgentParamItem> buildCustomerCountRequests(long custmId) {
		List<RequestAgentParam.AgentParamItem> items = new ArrayList<RequestAgentParam.AgentParamItem>();
		//产品
		PB_PdCusGetListReq r_product = new PB_PdCusGetListReq();
		r_product.count=0;
		r_product.custmid = custmId;
		RequestAgentParam.AgentParamItem item = new RequestAgentParam.AgentParamItem();
		item.body = r_product.toByteArray();
		item.command = ProtocolCodes.PD_CUS_GET_LIST;
		// The id-to-code mapping must be stored before sending, because deliver looks the code up
		// by request id and then removes it.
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
		// Counts customers near this customer within a radius of 5000.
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

	static class CustomerCountCallback extends AgentCallback {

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
			// The mapping is removed once the response is read, so each request id is handled at
			// most once.
			int code = RequestIdPool.getInstance().get(reqid);
			RequestIdPool.getInstance().remove(reqid);
			Wire wire = new Wire();
			if(code== ProtocolCodes.PD_CUS_GET_LIST){//产品
				PB_PdCusGetListRsp rsp = wire.parseFrom(new ByteArrayInputStream(data), PB_PdCusGetListRsp.class);
				// A missing result code is treated as success, the same as 0; on any other code
				// the count keeps its default value.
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
				// Only the first count is used, matching the single customer id sent in the
				// request.
				if (rsp != null && (rsp.result == null || rsp.result == 0) && CollectionUtils.isNotEmpty(rsp.cnts)) {
					counts.scheduleCount=rsp.cnts.get(0);
				}

			}else if(code== ProtocolCodes.SC_GET_COUNT_BY_CUSTMID){//商机数量
				PB_ScGetCountByCustmidRsp rsp = wire.parseFrom(new ByteArrayInputStream(data), PB_ScGetCountByCustmidRsp.class);
				if (rsp != null && (rsp.result == null || rsp.result == 0)) {
					counts.salesoppCount=rsp.count;
				}

			}else if(code== ProtocolCodes.CUSTM_STORE_NEAR_BY_COUNT){//附近的客户
				PB_CustmStoreNearByCountRsp rsp = wire.parseFrom(new ByteArrayInputStream(data), PB_CustmStoreNearByCountRsp.class);
				if (rsp != null && (rsp.result == null || rsp.result == 0)) {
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

	private static class StringPair {
		public String first;
		public String second;
	}
}
