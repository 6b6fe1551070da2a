/*
 * Builds and sends the customer-module protobuf requests and turns each reply into the app's own
 * result objects before handing them to a Callback. Each request method creates a one-off
 * ProtoRequest2 subclass: buildRequest fills a Wire message from the method's final arguments, and
 * send passes it on with a command code from ProtocolCodes. The reply is read in one of two ways:
 * parseResponse reads it from raw bytes, while the typed ProtoRequest2<T> subclasses get an
 * already parsed message in onResponse. A failing result code goes to CallbackUtils.errorCallback
 * and stops there; otherwise a CallbackInfo carrying data or dataList is passed to
 * callback.deliver. CustomerConverter does most of the field mapping between protobuf and app
 * types, and the class keeps no fields, so calls share no state.
 */
package com.garsadex.pocket.customer.net;

import android.text.TextUtils;

import com.garsadex.pocket.common.LongUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.pojo.AttachmentConverter;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.customer.CustomerAttrUtils;
import com.garsadex.pocket.customer.dao.CustomerEditField;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.CustomerAttr;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerProperty;
import com.garsadex.pocket.customer.pojo.CustomerType;
import com.garsadex.pocket.customer.vo.FreeSmsVo;
import com.garsadex.pocket.protobuf.PB_CustContact;
import com.garsadex.pocket.protobuf.PB_CustmAttrs;
import com.garsadex.pocket.protobuf.PB_CustmAttrsDoc;
import com.garsadex.pocket.protobuf.PB_CustmCreateReq;
import com.garsadex.pocket.protobuf.PB_CustmCreateRsp;
import com.garsadex.pocket.protobuf.PB_CustmDeleteReq;
import com.garsadex.pocket.protobuf.PB_CustmDeleteRsp;
import com.garsadex.pocket.protobuf.PB_CustmEsSearchReq;
import com.garsadex.pocket.protobuf.PB_CustmEsSearchRsp;
import com.garsadex.pocket.protobuf.PB_CustmFilterReq;
import com.garsadex.pocket.protobuf.PB_CustmFilterRsp;
import com.garsadex.pocket.protobuf.PB_CustmGetCustmInfoReq;
import com.garsadex.pocket.protobuf.PB_CustmGetCustmInfoRsp;
import com.garsadex.pocket.protobuf.PB_CustmGetDeleteListReq;
import com.garsadex.pocket.protobuf.PB_CustmGetDeleteListRsp;
import com.garsadex.pocket.protobuf.PB_CustmGetLabelReq;
import com.garsadex.pocket.protobuf.PB_CustmGetLabelRsp;
import com.garsadex.pocket.protobuf.PB_CustmGetListWithLabelReq;
import com.garsadex.pocket.protobuf.PB_CustmGetListWithLabelRsp;
import com.garsadex.pocket.protobuf.PB_CustmGetTypeReq;
import com.garsadex.pocket.protobuf.PB_CustmGetTypeRsp;
import com.garsadex.pocket.protobuf.PB_CustmModifyReq;
import com.garsadex.pocket.protobuf.PB_CustmModifyRsp;
import com.garsadex.pocket.protobuf.PB_CustmNearByReq;
import com.garsadex.pocket.protobuf.PB_CustmNearByRsp;
import com.garsadex.pocket.protobuf.PB_CustmPermissionReq;
import com.garsadex.pocket.protobuf.PB_CustmPermissionRsp;
import com.garsadex.pocket.protobuf.PB_CustmRestoreReq;
import com.garsadex.pocket.protobuf.PB_CustmRestoreRsp;
import com.garsadex.pocket.protobuf.PB_CustmSearchPriority;
import com.garsadex.pocket.protobuf.PB_CustmSearchType;
import com.garsadex.pocket.protobuf.PB_CustmSetAttrbutesReq;
import com.garsadex.pocket.protobuf.PB_CustmSetAttrbutesRsp;
import com.garsadex.pocket.protobuf.PB_CustmSetLabelReq;
import com.garsadex.pocket.protobuf.PB_CustmSetLabelRsp;
import com.garsadex.pocket.protobuf.PB_CustmSimilar;
import com.garsadex.pocket.protobuf.PB_CustmSimilarType;
import com.garsadex.pocket.protobuf.PB_CustmSmsGetListReq;
import com.garsadex.pocket.protobuf.PB_CustmSmsGetListRsp;
import com.garsadex.pocket.protobuf.PB_CustmSmsSendReq;
import com.garsadex.pocket.protobuf.PB_CustmSmsSendRsp;
import com.garsadex.pocket.protobuf.PB_CustmStoreMapSearchReq;
import com.garsadex.pocket.protobuf.PB_CustmStoreMapSearchRsp;
import com.garsadex.pocket.protobuf.PB_CustmStoreNearByReq;
import com.garsadex.pocket.protobuf.PB_CustmStoreNearByRsp;
import com.garsadex.pocket.protobuf.PB_CustmSyncWithLabelsReq;
import com.garsadex.pocket.protobuf.PB_CustmSyncWithLabelsRsp;
import com.garsadex.pocket.protobuf.PB_CustmTypeRecord;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.protobuf.PB_CustomerCtrol;
import com.garsadex.pocket.protobuf.PB_GetCustmReq;
import com.garsadex.pocket.protobuf.PB_GetCustmRsp;
import com.garsadex.pocket.protobuf.PB_GetOptLogListReq;
import com.garsadex.pocket.protobuf.PB_GetOptLogListRsp;
import com.garsadex.pocket.protobuf.PB_GetReturnVisitSmsReq;
import com.garsadex.pocket.protobuf.PB_GetReturnVisitSmsRsp;
import com.garsadex.pocket.protobuf.PB_OptLogInfo;
import com.garsadex.pocket.protobuf.PB_OptLogRecord;
import com.garsadex.pocket.protobuf.PB_ReturnVisitType;
import com.garsadex.pocket.protobuf.PB_SendReturnVisitSmsRsp;
import com.garsadex.pocket.search.vo.CustomerSearchVo;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static request methods; each anonymous request captures its method's final parameters
 * and reads them when buildRequest runs.
 */
public class CustomerRequests {
	/**
	 * Sends the given id/version pairs, filter, page size and start id. A null list or filter, a
	 * count of 0 or less and a start id of 0 or less are all left unset on the message.
	 */
	public static void getListWithLabel(final List<PB_CustmGetListWithLabelReq.PB_CustmIdver> custmIds, final CustomerFilter filter, final int count,
			final long startCustmId, Callback callback) throws IOException {
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_CustmGetListWithLabelReq req = new PB_CustmGetListWithLabelReq();
				if (custmIds != null) {
					req.custms = custmIds;
				}

				if (filter != null) {
					req.filter = CustomerConverter.toPbFilter(filter);
				}

				if (count > 0) {
					req.count = count;
				}

				if (startCustmId > 0) {
					req.start_custmid = startCustmId;
				}
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
				// Wire parses the whole stream into the response type; a parse failure surfaces as
				// the IOException this method declares.
				PB_CustmGetListWithLabelRsp rsp = new Wire().parseFrom(in, PB_CustmGetListWithLabelRsp.class);

				// 处理服务端原因
				if (rsp.result != null && rsp.result != 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}

				CustomerNearbyResult result = new CustomerNearbyResult();
				CallbackInfo info = new CallbackInfo();

				// A missing total becomes 0 and ids carries not_in_pages unchanged; customers
				// stays unset when updates is null, so callers may see a null list.
				result.total = rsp.total != null ? rsp.total : 0;
				result.ids = rsp.not_in_pages;

				List<PB_Customer> pbCustomers = rsp.updates;
				if (pbCustomers != null) {
					List<Customer> customers = new ArrayList<Customer>();
					for (PB_Customer pbCustomer : pbCustomers) {
						// Customers that convert to null are skipped, so the delivered list can be
						// shorter than updates.
						Customer cust = CustomerConverter.toCustomer(pbCustomer);
						if (cust != null) {
							customers.add(cust);
						}
					}
					result.customers = customers;
				}
				info.data = result;
				callback.deliver(info);
			}
		}.send((short) 54, ProtocolCodes.NETCMD_CUSTM_GET_LIST_WITH_LABEL, callback);
	}

	/**
	 * Fetches one customer by id; a version of 0 or below is always sent as 0.
	 */
	public static void getCustomer(final long custmId, final int version, Callback callback) throws IOException {
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {

				PB_GetCustmReq req = new PB_GetCustmReq();
				req.custmid = custmId;
				if (version > 0) {
					req.version = version;
				} else {
					req.version = 0;
				}
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
				PB_GetCustmRsp rsp = new Wire().parseFrom(in, PB_GetCustmRsp.class);

				// 处理服务端原因
				if (rsp.result != null && rsp.result != 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}

				CallbackInfo info = new CallbackInfo();
				info.data = CustomerConverter.toCustomer(rsp.custm);
				callback.deliver(info);
			}
		}.send((short) 54, ProtocolCodes.NETCMD_CUSTM_GET_CUSTM, callback);
	}

	/**
	 * Creates a customer. With forceCreate only force_create = 1 is set; otherwise force_create is
	 * 0, new_similar is 1 and similarCount goes into similar_count.
	 */
	public static void createCustomer(final Customer customer, final boolean forceCreate, final int similarCount, Callback callback) throws IOException {
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_CustmCreateReq req = new PB_CustmCreateReq();
				req.custm = CustomerConverter.toPbCustomer(customer, null, null);
				if (forceCreate) {
					req.force_create = 1;
				} else {
					req.force_create = 0;
					req.new_similar = 1;
					req.similar_count = similarCount;
				}
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
				PB_CustmCreateRsp rsp = new Wire().parseFrom(in, PB_CustmCreateRsp.class);

				// 处理服务端原因
				if ((rsp.result != null && rsp.result != 0) && !(rsp.result == ErrorCodes.CUSTM_POSSIBLE_SIMILAR && CollectionUtils.isNotEmpty(rsp.similars))) {
					// CUSTM_COUNT_EXCEED_LIMIT with a limit_count is reported through
					// successCallback, not errorCallback, with only totalCount set to limit_count
					// and every other field left at its default.
					if (rsp.result == ErrorCodes.CUSTM_COUNT_EXCEED_LIMIT && rsp.limit_count != null) {
						CustomerListResult result = new CustomerListResult();
						result.totalCount = rsp.limit_count;
						CallbackUtils.successCallback(callback, result);
					} else {
						CallbackUtils.errorCallback(callback, rsp.result);
					}
					return;
				}

				CallbackInfo info = new CallbackInfo();
				CustomerListResult result = new CustomerListResult();
				// The new record's id, creation time and version are carried in the reused fields
				// startTime, endTime and limit; each is set only when present in the reply.
				if (rsp.custmid != null) {
					result.startTime = rsp.custmid;
				}
				if (rsp.create_time != null) {
					result.endTime = rsp.create_time;
				}
				if (rsp.version != null) {
					result.limit = rsp.version.intValue();
				}
				result.customers = new ArrayList<Customer>();
				if (CollectionUtils.isNotEmpty(rsp.similars)) {
					List<Customer> follows = new ArrayList<Customer>();
					List<Customer> ccs = new ArrayList<Customer>();
					List<Customer> possible = new ArrayList<Customer>();
					// Similar customers are appended in three groups: followers first, then
					// permitted (cc'd) ones, then plain possible matches. Server order is kept
					// within each group.
					for (PB_CustmSimilar ps : rsp.similars) {
						if (ps.custm != null) {
							Customer cust = CustomerConverter.toCustomer(ps.custm);
							if (cust != null) {
								// Each similar customer's version is lowered by one before it is
								// grouped.
								cust.version--;
								// A null type or CST_NONE counts as a plain possible match. A type
								// other than NONE, FOLLOWER or PERMIT is converted but added to no
								// group, so it does not appear in the result.
								if (ps.type != null && ps.type != PB_CustmSimilarType.CST_NONE.ordinal()) {
									if (ps.type == PB_CustmSimilarType.CST_FOLLOWER.ordinal()) {
										follows.add(cust);
										cust.isCCToMe = false;
										cust.isFollow = true;
									} else if (ps.type == PB_CustmSimilarType.CST_PERMIT.ordinal()) {
										ccs.add(cust);
										cust.isCCToMe = true;
										cust.isFollow = false;
									}
								} else {
									cust.isCCToMe = false;
									cust.isFollow = false;
									possible.add(cust);
								}
							}
						}
					}
					result.customers.addAll(follows);
					result.customers.addAll(ccs);
					result.customers.addAll(possible);
				}

				// customerIds is never null; it holds the contact ids of the returned customer and
				// is empty when the reply has no custm or no contacts.
				result.customerIds = new ArrayList<Long>();
				if (rsp.custm != null) {
					if (CollectionUtils.isNotEmpty(rsp.custm.contacts)) {
						List<Long> ids = new ArrayList<Long>();
						List<PB_CustContact> contacts = rsp.custm.contacts;
						for (PB_CustContact pc : contacts) {
							ids.add(pc.contactid);
						}
						result.customerIds.addAll(ids);
					}
				}

				info.data = result;
				callback.deliver(info);
				return;
			}
		}.send((short) 54, ProtocolCodes.NETCMD_CUSTM_CREATE, callback);
	}

	/**
	 * Sends the changed customer together with the member and transfer id lists, both handed to
	 * the converter, plus the control message as given; the reply's customer is converted and
	 * delivered as data.
	 */
	public static void modifyCustomer(final Customer customer, final List<Long> memberIds, final List<Long> transferIds, final PB_CustomerCtrol custrol,
			Callback callback) throws IOException {
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_CustmModifyReq req = new PB_CustmModifyReq();
				req.custm = CustomerConverter.toPbCustomer(customer, memberIds, transferIds);
				req.custctrol = custrol;
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
				PB_CustmModifyRsp rsp = new Wire().parseFrom(in, PB_CustmModifyRsp.class);

				// 处理服务端原因
				if (rsp.result != null && rsp.result != 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}

				CallbackInfo info = new CallbackInfo();
				info.data = CustomerConverter.toCustomer(rsp.custm);
				callback.deliver(info);
			}
		}.send((short) 54, ProtocolCodes.NETCMD_CUSTM_MODIFY, callback);
	}

	/**
	 * Deletes every given entry in one request. An overall nonzero result fails the call;
	 * otherwise rsp.fails is delivered unchanged as dataList and may be null or empty.
	 */
	public static void deleteCustomers(final List<PB_CustmDeleteReq.PB_CustmDel> dels, Callback callback) throws IOException {
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_CustmDeleteReq req = new PB_CustmDeleteReq();
				req.dels = dels;
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
				PB_CustmDeleteRsp rsp = new Wire().parseFrom(in, PB_CustmDeleteRsp.class);

				// 处理服务端原因
				if (rsp.result != null && rsp.result != 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}

				CallbackInfo info = new CallbackInfo();
				info.dataList = rsp.fails;
				callback.deliver(info);
			}
		}.send((short) 54, ProtocolCodes.NETCMD_CUSTM_DELETE, callback);
	}

	/**
	 * Pages through one customer's operation log. A startOptLogId of 0 or less is omitted, and
	 * count is sent whenever it is 0 or more, including 0.
	 */
	public static void getOptLogList(final long custmId, final long startOptLogId, final long count, Callback callback) throws IOException {
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_GetOptLogListReq req = new PB_GetOptLogListReq();
				// 客户ID
				req.custmid = custmId;
				// 请求的起始操作日志ID
				if (startOptLogId > 0) {
					req.start_optlogid = startOptLogId;
				}
				// 取的操作日志最大条数
				if (count >= 0) {
					req.count = count;
				}
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
				PB_GetOptLogListRsp rsp = new Wire().parseFrom(in, PB_GetOptLogListRsp.class);

				if (rsp.result != null && rsp.result != 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}

				List<PB_OptLogRecord> pbCustomerChangeLogList = rsp.records;
				Long pbNextOptLogId = rsp.next_optlogid;
				CustomerChangeLog changeLog = new CustomerChangeLog();
				// next_optlogid is stored in customerId, with -1 when the reply has none.
				changeLog.customerId = pbNextOptLogId == null ? -1 : pbNextOptLogId;
				List<CustomerChangeLog.CustomerChangeEntry> entries = new ArrayList<CustomerChangeLog.CustomerChangeEntry>();
				if (pbCustomerChangeLogList != null) {
					// 遍历所有日志
					for (PB_OptLogRecord pbCustomerChangeLogEntry : pbCustomerChangeLogList) {
						CustomerChangeLog.CustomerChangeEntry changeLogEntry = new CustomerChangeLog.CustomerChangeEntry();
						// Each record's custmid goes into seq and its id into id, with missing
						// numbers becoming 0. An absent opt_person still leaves a default operator
						// object rather than null.
						changeLogEntry.seq = pbCustomerChangeLogEntry.custmid == null ? 0 : pbCustomerChangeLogEntry.custmid;
						changeLogEntry.id = pbCustomerChangeLogEntry.id == null ? 0 : pbCustomerChangeLogEntry.id;
						CustomerChangeLog.CustomerChangeEntry.CustomerChangeOperator operator = new CustomerChangeLog.CustomerChangeEntry.CustomerChangeOperator();
						if (pbCustomerChangeLogEntry.opt_person != null) {
							operator.id = pbCustomerChangeLogEntry.opt_person.pid == null ? 0 : pbCustomerChangeLogEntry.opt_person.pid;
							operator.name = pbCustomerChangeLogEntry.opt_person.name;
						}
						changeLogEntry.operator = operator;

						changeLogEntry.timestamp = pbCustomerChangeLogEntry.opt_time == null ? 0 : pbCustomerChangeLogEntry.opt_time;
						List<CustomerChangeLog.CustomerChangeEntry.CustomerChangeDetail> details = new ArrayList<CustomerChangeLog.CustomerChangeEntry.CustomerChangeDetail>();
						if (pbCustomerChangeLogEntry.opt_logs != null) {
							for (PB_OptLogInfo pbCustomerChangeLogEntryInfo : pbCustomerChangeLogEntry.opt_logs) {
								CustomerChangeLog.CustomerChangeEntry.CustomerChangeDetail detail = new CustomerChangeLog.CustomerChangeEntry.CustomerChangeDetail();
								// For the field named "public_sea" the full type code is
								// converted, and toType and changed keep their defaults; every
								// other field goes through the mask logic below.
								if ("public_sea".equals(pbCustomerChangeLogEntryInfo.member_name))
									detail.fromType = CustomerChangeLog.CustomerChangeEntry.CustomerChangeType
											.fromCode(pbCustomerChangeLogEntryInfo.type == null ? 0 : pbCustomerChangeLogEntryInfo.type);

								else {
									// Because & binds tighter than ?:, a non-null type is ANDed
									// with USERDEFINE's code minus one before conversion, while a
									// null type converts 0. When that code is a power of two, only
									// the bits below it are kept, so a type that also carries the
									// USERDEFINE bit still maps to its base change type.
									detail.fromType = CustomerChangeLog.CustomerChangeEntry.CustomerChangeType
											.fromCode(pbCustomerChangeLogEntryInfo.type == null ? 0 : pbCustomerChangeLogEntryInfo.type
													& (CustomerChangeLog.CustomerChangeEntry.CustomerChangeType
															.toCode(CustomerChangeLog.CustomerChangeEntry.CustomerChangeType.USERDEFINE) - 1));
									// 如果是自定义
									if (pbCustomerChangeLogEntryInfo.type != null
											&& pbCustomerChangeLogEntryInfo.type >= CustomerChangeLog.CustomerChangeEntry.CustomerChangeType
													.toCode(CustomerChangeLog.CustomerChangeEntry.CustomerChangeType.USERDEFINE)) {
										// Types at or above PROPERTIES' code map to PROPERTIES,
										// and types from USERDEFINE's code up to that map to
										// USERDEFINE. This check runs first, so PROPERTIES wins
										// whenever both thresholds are met.
										if (pbCustomerChangeLogEntryInfo.type >= CustomerChangeLog.CustomerChangeEntry.CustomerChangeType
												.toCode(CustomerChangeLog.CustomerChangeEntry.CustomerChangeType.PROPERTIES)) {
											detail.toType = CustomerChangeLog.CustomerChangeEntry.CustomerChangeType.PROPERTIES;
										} else {
											detail.toType = CustomerChangeLog.CustomerChangeEntry.CustomerChangeType.USERDEFINE;
										}

									}
									// changed is true only when every bit of USERDEFINE's code is
									// set in type; a null type gives false.
									detail.changed = pbCustomerChangeLogEntryInfo.type != null && (pbCustomerChangeLogEntryInfo.type
											& CustomerChangeLog.CustomerChangeEntry.CustomerChangeType
													.toCode(CustomerChangeLog.CustomerChangeEntry.CustomerChangeType.USERDEFINE)) == CustomerChangeLog.CustomerChangeEntry.CustomerChangeType
													.toCode(CustomerChangeLog.CustomerChangeEntry.CustomerChangeType.USERDEFINE);
								}
								// Field name, old and new values, description and remark are
								// copied unchanged for every detail, including the public_sea
								// case.
								detail.field = pbCustomerChangeLogEntryInfo.member_name;
								detail.oldValues = pbCustomerChangeLogEntryInfo.org_value;
								detail.newValues = pbCustomerChangeLogEntryInfo.dest_value;
								detail.description = pbCustomerChangeLogEntryInfo.extend;
								detail.remark = pbCustomerChangeLogEntryInfo.reason;
								details.add(detail);
							}
						}
						// Details and note are attached even when empty or null, and
						// changeLog.entries is always a non-null list.
						changeLogEntry.details = details;
						changeLogEntry.note = pbCustomerChangeLogEntry.note;
						entries.add(changeLogEntry);
					}
				}
				changeLog.entries = entries;
				CallbackInfo info = new CallbackInfo();
				info.data = changeLog;

				callback.deliver(info);
			}
		}.send((short) 54, ProtocolCodes.NETCMD_CUSTM_GET_OPTLOG_LIST, callback);
	}

	/**
	 * Looks up several customers by id; a null id list is left unset.
	 */
	public static void getCustomerInfo(final List<Long> custmIds, Callback callback) throws IOException {
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_CustmGetCustmInfoReq req = new PB_CustmGetCustmInfoReq();
				if (custmIds != null) {
					req.custmids = custmIds;
				}
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
				PB_CustmGetCustmInfoRsp rsp = new Wire().parseFrom(in, PB_CustmGetCustmInfoRsp.class);
				if (rsp.result != null && rsp.result != 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}
				List<PB_CustmGetCustmInfoRsp.PB_CustmInfoResult> pbCustmInfoResults = rsp.cinfo;
				List<Customer> customers = new ArrayList<Customer>();
				// Entries without a customer are skipped. An entry whose own result is
				// CUSTM_IS_DEL is kept and marked IsDelete.YES, and any other nonzero entry result
				// drops the entry. Example: ids 1, 2 and 3 with results 0, CUSTM_IS_DEL and
				// another error give two customers, 1 as is and 2 flagged deleted.
				for (PB_CustmGetCustmInfoRsp.PB_CustmInfoResult pbCustomerInfoResult : pbCustmInfoResults) {
					if (pbCustomerInfoResult.custm == null) {
						continue;
					}
					Customer customer = CustomerConverter.toCustomer(pbCustomerInfoResult.custm);
					if (pbCustomerInfoResult.result != null && pbCustomerInfoResult.result != 0) {
						if (pbCustomerInfoResult.result == ErrorCodes.CUSTM_IS_DEL) {
							customer.isDelete = IsDelete.YES;
							customers.add(customer);
						}
						continue;
					}
					customers.add(customer);
				}
				// Customers are delivered as dataList in reply order.
				CallbackInfo info = new CallbackInfo();
				info.dataList = customers;
				callback.deliver(info);
			}
		}.send((short) 54, ProtocolCodes.NETCMD_CUSTM_GETINFO, callback);
	}

	/**
	 * Pages through deleted customers; a negative start id or count is clamped to 0 before
	 * sending.
	 */
	public static void getDeleteList(final long startCustmId, final int count, Callback callback) throws IOException {
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_CustmGetDeleteListReq req = new PB_CustmGetDeleteListReq();
				long custmId = startCustmId >= 0 ? startCustmId : 0;
				req.start_custmid = custmId;
				int reqCount = count < 0 ? 0 : count;
				req.count = reqCount;
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
				PB_CustmGetDeleteListRsp rsp = new Wire().parseFrom(in, PB_CustmGetDeleteListRsp.class);

				// 处理服务端原因
				if (rsp.result != null && rsp.result != 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}

				// Each deleted customer is wrapped in a search item whose name holds del_reason;
				// null entries are skipped.
				List<PB_Customer> customers = rsp.custms;
				List<CustomerSearchResult.CustomerSearchItem> items = new ArrayList<CustomerSearchResult.CustomerSearchItem>();
				if (CollectionUtils.isNotEmpty(customers)) {
					for (PB_Customer customer : customers) {
						if (customer != null) {
							Customer cust = CustomerConverter.toCustomer(customer);
							CustomerSearchResult.CustomerSearchItem item = new CustomerSearchResult.CustomerSearchItem();
							item.customer = cust;
							item.name = customer.del_reason;
							items.add(item);
						}
					}
				}
				CustomerSearchResult result = new CustomerSearchResult();
				result.items = items;
				// count carries total_count and total carries next_custmid, each 0 when absent.
				result.count = rsp.total_count == null ? 0 : rsp.total_count;
				result.total = rsp.next_custmid == null ? 0 : rsp.next_custmid;

				CallbackInfo info = new CallbackInfo();
				info.data = result;
				callback.deliver(info);
			}
		}.send((short) 54, ProtocolCodes.NETCMD_CUSTM_GET_DELETELIST, callback);
	}

	/**
	 * Restores a single customer, sending exactly one restore entry; a null or empty pids list is
	 * left unset on it.
	 */
	public static void restoreCustomer(final long custmId, final List<Long> pids, Callback callback) throws IOException {
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_CustmRestoreReq req = new PB_CustmRestoreReq();
				List<PB_CustmRestoreReq.PB_CustmRestoreInfo> restoreReqList = new ArrayList<PB_CustmRestoreReq.PB_CustmRestoreInfo>();
				PB_CustmRestoreReq.PB_CustmRestoreInfo info = new PB_CustmRestoreReq.PB_CustmRestoreInfo();
				info.custmids = custmId;
				if (CollectionUtils.isNotEmpty(pids)) {
					info.pids = pids;
				}
				restoreReqList.add(info);
				req.restores = restoreReqList;
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
				PB_CustmRestoreRsp rsp = new Wire().parseFrom(in, PB_CustmRestoreRsp.class);
				// 处理服务端原因
				if (rsp.result != null && rsp.result != 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}
				// If the reply lists a result for this custmId, that entry's code is passed to
				// errorCallback and the call ends. Only when no entry matches is success
				// delivered, with custmId as data.
				List<PB_CustmRestoreRsp.PB_CustmRestoreResult> restoreResults = rsp.crestores;
				if (CollectionUtils.isNotEmpty(restoreResults)) {
					for (PB_CustmRestoreRsp.PB_CustmRestoreResult restoreResult : restoreResults) {
						if (restoreResult != null) {
							if (LongUtils.equalsLong(restoreResult.custmid, custmId)) {
								CallbackUtils.errorCallback(callback, restoreResult.result);
								return;
							}
						}

					}
				}
				CallbackUtils.successCallback(callback, custmId);
				return;
			}
		}.send((short) 54, ProtocolCodes.NETCMD_CUSTM_RESTORE, callback);
	}

	/**
	 * Finds customers near a position. A null list or type, a count of 0 or less and a start id of
	 * 0 or less are left unset. Distance is sent as given, but only together with a non-null
	 * position.
	 */
	public static void getNearbyCustomers(final List<Long> localIds, final PB_CustmSearchType type, final int count, final long startCustmId,
			final MapPosition position, final int distance, Callback callback) throws IOException {
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				// 构造查询请求
				PB_CustmNearByReq req = new PB_CustmNearByReq();

				// 本地客户id列表
				if (localIds != null) {
					req.local_cids = localIds;
				}

				// 查询类型
				if (type != null) {
					req.type = type;
				}
				// 最大返回条数
				if (count > 0) {
					req.count = count;
				}

				// 起始客户ID
				if (startCustmId > 0) {
					req.start_custmid = startCustmId;
				}

				// 位置信息
				if (position != null) {
					req.current_pos = AttachmentConverter.toPbPosition(position);
					// 查询距离
					req.distance = distance;
				}

				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
				PB_CustmNearByRsp rsp = new Wire().parseFrom(in, PB_CustmNearByRsp.class);

				// 处理服务端原因
				if (rsp.result != null && rsp.result != 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}

				CallbackInfo info = new CallbackInfo();
				CustomerNearbyResult result = new CustomerNearbyResult();

				// total defaults to 0, and pids carries del_cids unchanged.
				result.total = rsp.total != null ? rsp.total : 0;
				result.pids = rsp.del_cids;

				List<PB_Customer> customers = rsp.custms;
				if (customers != null) {
					List<Customer> converted = new ArrayList<Customer>();
					for (PB_Customer pbCustomer : customers) {
						Customer cust = CustomerConverter.toCustomer(pbCustomer);
						// For the CSRCFT_PRIVILEGE search type every returned customer is flagged
						// isCCToMe.
						if (type == PB_CustmSearchType.CSRCFT_PRIVILEGE) {
							cust.isCCToMe = true;
						}
						if (cust != null) {
							converted.add(cust);
						}
					}
					result.customers = converted;
				}

				// scope_custms become CustomerDistance pairs of converted customer and server
				// distance; distances stays unset when the list is absent.
				if (rsp.scope_custms != null) {
					List<CustomerNearbyResult.CustomerDistance> scopeCustomers = new ArrayList<CustomerNearbyResult.CustomerDistance>();
					for (PB_CustmNearByRsp.PB_CustmScoped scpc : rsp.scope_custms) {

						Customer cust = CustomerConverter.toCustomer(scpc.custm);
						if (type == PB_CustmSearchType.CSRCFT_PRIVILEGE) {
							cust.isCCToMe = true;
						}
						CustomerNearbyResult.CustomerDistance cus = new CustomerNearbyResult.CustomerDistance();
						cus.customer = cust;
						cus.distance = scpc.distance;
						scopeCustomers.add(cus);
					}
					result.distances = scopeCustomers;
				}

				info.data = result;

				callback.deliver(info);
			}
		}.send((short) 54, ProtocolCodes.NETCMD_CUSTM_GET_NEARBY, callback);
	}

	/**
	 * Keyword search over customers, paged by from and size; empty keys, a null type or list and a
	 * size of 0 or less are left unset.
	 */
	public static void searchCustomers(final List<Long> localCustmIds, final PB_CustmSearchType type, final PB_CustmSearchPriority priority,
			final String key, final int size, final CustomerEditField scope, final int propId, final int from, Callback callback) throws IOException {
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_CustmEsSearchReq req = new PB_CustmEsSearchReq();

				// 本地客户id列表
				if (localCustmIds != null) {
					req.local_custmids = localCustmIds;
				}

				// 查询类型
				if (type != null) {
					req.type = type;
				}

				// 最大返回条数
				if (size > 0) {
					req.size = size;
				}

				// 搜索关键字
				if (!TextUtils.isEmpty(key)) {
					req.key = key;
				}

				// priority is sent as its enum ordinal plus one and scope as its plain ordinal;
				// propId is only sent when the scope is a customer or contact property. Example:
				// the second priority constant, ordinal 1, goes out as 2.
				if (priority != null) {
					req.priority = priority.ordinal() + 1;
				}
				if (scope != null) {
					req.scope = scope.ordinal();
					if (scope == CustomerEditField.CUSTOMER_PROPERTY || scope == CustomerEditField.CONTACT_PROPERTY) {
						req.prop_id = propId;
					}
				}

				// from is sent for any value of 0 or more, so 0 is sent explicitly, while negative
				// values leave it unset.
				if (from > -1) {
					req.from = from;
				}
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
				PB_CustmEsSearchRsp rsp = new Wire().parseFrom(in, PB_CustmEsSearchRsp.class);
				// 处理服务端原因
				if (rsp.result != null && rsp.result != 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}
				CallbackInfo info = new CallbackInfo();
				List<PB_Customer> pbCustomers = rsp.custms;
				List<Customer> customers = new ArrayList<Customer>();
				if (pbCustomers != null) {
					for (PB_Customer pbCustomer : pbCustomers) {
						Customer c = CustomerConverter.toCustomer(pbCustomer);
						// Any result not marked as followed is flagged isCCToMe, so each delivered
						// customer is either followed or cc'd.
						if (!c.isFollow) {
							c.isCCToMe = true;
						}
						customers.add(c);
					}
				}
				CustomerSearchVo customerList = new CustomerSearchVo();
				customerList.customers = customers;
				// totalCount takes rsp.type, and pageIndex takes rsp.ended, or 0 when absent.
				customerList.totalCount = rsp.type;
				if (rsp.ended == null) {
					customerList.pageIndex = 0;
				} else {
					customerList.pageIndex = rsp.ended;
				}
				info.data = customerList;
				callback.deliver(info);
			}
		}.send((short) 54, ProtocolCodes.NETCMD_CUSTM_ES_SEARCH, callback);
	}

	/**
	 * Asks for permissions on the given customers. The parsed reply itself is delivered as data,
	 * so callers read its fields directly.
	 */
	public static void getPermission(final List<Long> custmIds, Callback callback) throws IOException {
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_CustmPermissionReq req = new PB_CustmPermissionReq();
				if (custmIds != null) {
					req.custmids = custmIds;
				}
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
				PB_CustmPermissionRsp rsp = new Wire().parseFrom(in, PB_CustmPermissionRsp.class);
				// 处理服务端原因
				if (rsp.result != null && rsp.result != 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}
				CallbackInfo info = new CallbackInfo();
				info.data = rsp;
				callback.deliver(info);
				return;
			}
		}.send((short) 54, ProtocolCodes.NETCMD_CUSTM_PERMISSION, callback);
	}

	/**
	 * Saves the attribute and property configuration. It returns without sending or calling back
	 * when attrs or callback is null.
	 */
	public static void setAttributes(final List<CustomerAttr> attrs, final List<CustomerProperty> properties, Callback callback) throws IOException {
		if (attrs == null || callback == null) {
			return;
		}
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_CustmSetAttrbutesReq req = new PB_CustmSetAttrbutesReq();
				PB_CustmAttrsDoc doc = new PB_CustmAttrsDoc();
				List<PB_CustmAttrs> pbAttrs = new ArrayList<PB_CustmAttrs>();
				List<PB_CustmAttrs> pbUserAttrs = new ArrayList<PB_CustmAttrs>();
				// Attributes with userDef == 1 go to user_attrs and all others to attrs, each with
				// the same five fields copied; null entries are skipped. An empty attrs list
				// leaves both doc lists unset rather than sending empty lists.
				if (attrs.size() > 0) {
					for (CustomerAttr attr : attrs) {
						if (attr == null) {
							continue;
						}
						if (attr.userDef == 1) {
							PB_CustmAttrs pbAttr = new PB_CustmAttrs();
							pbAttr.attrtype = attr.attrType;
							pbAttr.off_on = attr.onOff;
							pbAttr.name = attr.name;
							pbAttr.disabled = attr.disable;
							pbAttr.user_def = attr.userDef;
							pbUserAttrs.add(pbAttr);
						} else {
							PB_CustmAttrs pbAttr = new PB_CustmAttrs();
							pbAttr.attrtype = attr.attrType;
							pbAttr.off_on = attr.onOff;
							pbAttr.name = attr.name;
							pbAttr.disabled = attr.disable;
							pbAttr.user_def = attr.userDef;
							pbAttrs.add(pbAttr);
						}
					}
					doc.attrs = pbAttrs;
					doc.user_attrs = pbUserAttrs;
				}
				// Properties are converted and sent on every call, even when the attribute lists
				// are empty, and clt_version is always the same fixed value.
				doc.properties = CustomerConverter.toPbProperties(properties);
				req.attrdocs = doc;
				req.clt_version = 210;
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
				PB_CustmSetAttrbutesRsp rsp = new Wire().parseFrom(in, PB_CustmSetAttrbutesRsp.class);
				if (rsp.result != null && rsp.result != 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}
				CallbackInfo info = new CallbackInfo();
				CustomerPropertyBundle bundle = new CustomerPropertyBundle();
				// The reply's version is stored in customerId next to the converted properties.
				bundle.customerId = rsp.version;
				bundle.properties = CustomerConverter.toProperties(rsp.properties);
				info.data = bundle;
				callback.deliver(info);
				return;
			}
		}.send((short) 54, ProtocolCodes.NETCMD_CUSTM_SET_ATTR, callback);
	}

	/**
	 * Fetches the customer type list, sending the caller's version; nothing is sent when callback
	 * is null.
	 */
	public static void getCustomerTypes(final long version, Callback callback) throws IOException {
		if (callback == null) {
			return;
		}
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_CustmGetTypeReq req = new PB_CustmGetTypeReq();
				req.version = version;
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
				PB_CustmGetTypeRsp rsp = new Wire().parseFrom(in, PB_CustmGetTypeRsp.class);
				if (rsp.result != null && rsp.result != 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}
				CustomerTypeList typeList = new CustomerTypeList();
				if (rsp.ctypes != null) {
					// total holds the type document's version. Each non-null record becomes a
					// CustomerType with type_id in index, and a missing id or name keeps that
					// CustomerType field's default.
					if (rsp.ctypes.version != null) {
						typeList.total = rsp.ctypes.version;
					}
					for (PB_CustmTypeRecord record : rsp.ctypes.ctypes) {
						if (record != null) {
							CustomerType type = new CustomerType();
							if (record.type_id != null) {
								type.index = record.type_id;
							}
							if (record.name != null) {
								type.name = record.name;
							}
							typeList.types.add(type);
						}
					}
				}
				CallbackInfo info = new CallbackInfo();
				info.data = typeList;
				callback.deliver(info);
				return;
			}
		}.send((short) 54, ProtocolCodes.NETCMD_CUSTM_GET_TYPE, callback);
	}

	/**
	 * Filters customers by type and, optionally, by distance from a position. count is sent
	 * whenever it is 0 or more, and the start id only when it is above 0.
	 */
	public static void filterCustomers(final List<PB_CustmTypeRecord> types, final int count, final long startCustmId, final MapPosition position,
			final int distance, Callback callback) throws IOException {
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_CustmFilterReq req = new PB_CustmFilterReq();

				// 查询类型
				if (types != null) {
					req.types = types;
				}
				// 最大返回条数
				if (count >= 0) {
					req.count = count;
				}

				// 起始客户ID
				if (startCustmId > 0) {
					req.start_custmid = startCustmId;
				}

				// 位置信息
				if (position != null) {
					req.current_pos = AttachmentConverter.toPbPosition(position);
					req.distance = distance > 0 ? distance : 0;
				} else {
					req.distance = 0;
				}

				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
				PB_CustmFilterRsp rsp = new Wire().parseFrom(in, PB_CustmFilterRsp.class);

				// 处理服务端原因
				if (rsp.result != null && rsp.result != 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}

				CallbackInfo info = new CallbackInfo();
				CustomerDistanceResult result = new CustomerDistanceResult();

				// count takes total, or 0 when absent; entries whose customer converts to null are
				// dropped.
				result.count = rsp.total != null ? rsp.total : 0;

				List<PB_CustmFilterRsp.PB_CustmFileted> pbCustomerFilters = rsp.fileted_custms;
				List<CustomerDistanceResult.CustomerDistanceItem> items = new ArrayList<CustomerDistanceResult.CustomerDistanceItem>();
				if (pbCustomerFilters != null) {
					for (PB_CustmFilterRsp.PB_CustmFileted pbCustomerFilter : pbCustomerFilters) {
						Customer c = CustomerConverter.toCustomer(pbCustomerFilter.custm);
						if (c != null) {
							CustomerDistanceResult.CustomerDistanceItem item = new CustomerDistanceResult.CustomerDistanceItem();
							item.customer = c;
							// A missing or negative distance is not copied, so the item keeps its
							// default distance.
							if (pbCustomerFilter.distance != null && pbCustomerFilter.distance >= 0) {
								item.distance = pbCustomerFilter.distance;
							}
							items.add(item);
						}
					}
				}
				result.items = items;
				info.data = result;
				callback.deliver(info);
				return;
			}
		}.send((short) 54, ProtocolCodes.NETCMD_CUSTM_FILTER, callback);
	}

	/**
	 * Fetches the label document for the given version; nothing is sent when callback is null.
	 */
	public static void getLabelDoc(final long version, Callback callback) throws IOException {
		if (callback == null) {
			return;
		}
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_CustmGetLabelReq req = new PB_CustmGetLabelReq();
				req.version = version;
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
				PB_CustmGetLabelRsp rsp = new Wire().parseFrom(in, PB_CustmGetLabelRsp.class);
				if (rsp.result != null && rsp.result != 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}
				CustomerLabelDoc doc = CustomerConverter.toLabelDoc(rsp.lbl_doc);
				CallbackInfo info = new CallbackInfo();
				info.data = doc;
				callback.deliver(info);
				return;
			}
		}.send((short) 54, ProtocolCodes.NETCMD_GET_CUSTM_LABEL, callback);
	}

	/**
	 * Uploads a label document and delivers the document from the reply, converted back; nothing
	 * is sent when callback is null.
	 */
	public static void setLabelDoc(final CustomerLabelDoc labelDoc, Callback callback) throws IOException {
		if (callback == null) {
			return;
		}
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_CustmSetLabelReq req = new PB_CustmSetLabelReq();
				req.lbl_doc = CustomerConverter.toPbLabelDoc(labelDoc);
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
				PB_CustmSetLabelRsp rsp = new Wire().parseFrom(in, PB_CustmSetLabelRsp.class);

				if (rsp.result != null && rsp.result != 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}
				CustomerLabelDoc doc = CustomerConverter.toLabelDoc(rsp.lbl_doc);
				CallbackInfo info = new CallbackInfo();
				info.data = doc;
				callback.deliver(info);
				return;
			}
		}.send((short) 54, ProtocolCodes.NETCMD_SET_CUSTM_LABEL, callback);
	}

	/**
	 * Requests attributes and labels in one call, sending both local versions. Reply handling
	 * lives in handleSyncWithLabels, which is public and static, so it can also be applied to a
	 * reply parsed elsewhere.
	 */
	public static void syncWithLabels(final long attrVersion, final long labelVersion, Callback callback) throws IOException {
		if (callback == null) {
			return;
		}
		new ProtoRequest2() {
			@Override
			public Message buildRequest() {
				PB_CustmSyncWithLabelsReq req = new PB_CustmSyncWithLabelsReq();
				req.attrversion = attrVersion;
				req.labelversion = labelVersion;
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
				PB_CustmSyncWithLabelsRsp rsp = new Wire().parseFrom(in, PB_CustmSyncWithLabelsRsp.class);
				handleSyncWithLabels(callback, rsp);
			}
		}.send((short) 54, ProtocolCodes.NETCMD_CUSTM_SYNC_WITH_LABELS, callback);
	}

	/**
	 * Converts a sync reply. labelDoc is set only when lbl_doc is present. When attr_doc is
	 * present, its version goes to customerId and its attributes and properties are converted;
	 * otherwise CustomerAttrUtils.fillConfigAttrs fills the result instead.
	 */
	public static void handleSyncWithLabels(Callback callback, PB_CustmSyncWithLabelsRsp rsp) {
		if (rsp.result != null && rsp.result != 0) {
			CallbackUtils.errorCallback(callback, rsp.result);
			return;
		}
		CustomerLabelQuery result = new CustomerLabelQuery();
		if (rsp.lbl_doc != null) {
			result.labelDoc = CustomerConverter.toLabelDoc(rsp.lbl_doc);
		}

		if (rsp.attr_doc != null) {
			CustomerAttrSet set = new CustomerAttrSet();
			if (rsp.attr_doc.version != null) {
				set.customerId = rsp.attr_doc.version;
			}
			set.attrList = CustomerAttrUtils.toCustomerAttrs(rsp.attr_doc);
			set.propertyList = CustomerAttrUtils.toCustomerProperties(rsp.attr_doc);
			result.query = set;
		} else {
			CustomerAttrUtils.fillConfigAttrs(result);
		}
		CallbackInfo info = new CallbackInfo();
		info.data = result;
		callback.deliver(info);
		return;
	}

	/**
	 * Sends an SMS to the customers matched by filter, excluding exceptIds. The typed
	 * ProtoRequest2 delivers the reply already parsed to onResponse. Only a negative result fails
	 * here, unlike the != 0 checks in the parseResponse methods, so positive codes reach the
	 * result.
	 */
	public static void sendSms(final CustomerFilter filter, final String message, final List<Long> exceptIds, Callback callback) {
		new ProtoRequest2<PB_CustmSmsSendRsp>() {

			@Override
			public Message buildRequest() {
				PB_CustmSmsSendReq req = new PB_CustmSmsSendReq();
				req.cond = CustomerConverter.toPbFilter(filter);
				req.message = message;
				req.except_cids = exceptIds;

				return req;
			}

			@Override
			public void onResponse(PB_CustmSmsSendRsp rsp) throws IOException {
				if (rsp.result != null && rsp.result < 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}

				SmsSendResult result = new SmsSendResult();
				CallbackInfo info = new CallbackInfo();

				// check_result becomes errorCode, remain becomes sendId and bill becomes
				// remainCount, with missing numbers giving 0. key_words is copied into a new list
				// of phone numbers.
				result.errorCode = rsp.check_result;

				result.sendId = (rsp.remain != null) ? rsp.remain : 0;
				result.remainCount = (rsp.bill != null) ? rsp.bill : 0;
				if (rsp.key_words != null) {
					result.phoneNums = new ArrayList<String>(rsp.key_words);
				}
				info.data = result;
				callback.deliver(info);

			}

		}.send((short) 54, ProtocolCodes.NETCMD_CUSTM_SMS_SEND, callback);
	}

	/**
	 * Lists customers matching a filter for SMS sending; count and startCustmId are sent as given,
	 * even when 0 or negative.
	 */
	public static void getSmsList(final CustomerFilter filter, final int count, final long startCustmId, Callback callback) {
		new ProtoRequest2<PB_CustmSmsGetListRsp>() {

			@Override
			public Message buildRequest() {
				PB_CustmSmsGetListReq req = new PB_CustmSmsGetListReq();
				req.cond = CustomerConverter.toPbFilter(filter);
				req.count = count;
				req.start_custmid = startCustmId;

				return req;
			}

			@Override
			public void onResponse(PB_CustmSmsGetListRsp rsp) throws IOException {
				if (rsp.result != null && rsp.result < 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}

				CallbackInfo info = new CallbackInfo();
				CustomerListResult2 result = new CustomerListResult2();
				result.customers = CustomerConverter.toCustomers(rsp.custms);
				// total takes custm_count and pageSize takes mobile_count, each 0 when absent.
				result.total = rsp.custm_count != null ? rsp.custm_count : 0;
				result.pageSize = rsp.mobile_count != null ? rsp.mobile_count : 0;

				info.data = result;
				callback.deliver(info);
			}
		}.send((short) 54, ProtocolCodes.NETCMD_CUSTM_SMS_GET_LIST, callback);

	}

	/**
	 * Finds stores within distance of one customer. Page size and start id are sent only when
	 * above 0, and the raw scope_custms list is delivered as dataList.
	 */
	public static void getStoreNearby(final int distance, final long custmId, final int pageSize, final long startCustmId, Callback callback) {
		new ProtoRequest2<PB_CustmStoreNearByRsp>() {

			@Override
			public Message buildRequest() {
				PB_CustmStoreNearByReq pbReq = new PB_CustmStoreNearByReq();
				pbReq.distance = distance;
				pbReq.custmid = custmId;
				if (pageSize > 0) {
					pbReq.page_size = pageSize;
				}
				if (startCustmId > 0) {
					pbReq.start_custmid = startCustmId;
				}
				return pbReq;
			}

			@Override
			public void onResponse(PB_CustmStoreNearByRsp rsp) throws IOException {
				if (rsp.result != null && rsp.result < 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}

				CallbackInfo info = new CallbackInfo();
				info.dataList = rsp.scope_custms;
				callback.deliver(info);
			}
		}.send((short) 54, ProtocolCodes.NETCMD_CUSTM_GET_STORE_NEARBY, callback);
	}

	/**
	 * Fetches the text of a return-visit SMS for a visit type, leaving a visit id of 0 or less
	 * unset. Content and url come from the reply, while the receiver is the customerName passed
	 * in. The first send argument is 55 rather than the 54 used by most methods here.
	 */
	public static void getReturnVisitSms(final PB_ReturnVisitType type, final long returnVisitId, final String customerName, final String ownerName,
			Callback callback) {
		new ProtoRequest2<PB_GetReturnVisitSmsRsp>() {

			@Override
			public Message buildRequest() {
				PB_GetReturnVisitSmsReq req = new PB_GetReturnVisitSmsReq();
				req.type = type;
				if (returnVisitId > 0) {
					req.rvid = returnVisitId;
				}
				req.cname = customerName;
				req.dname = ownerName;

				return req;
			}

			@Override
			public void onResponse(PB_GetReturnVisitSmsRsp rsp) throws IOException {
				if (rsp.result != null && rsp.result < 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}
				CallbackInfo info = new CallbackInfo();
				FreeSmsVo freeSmsVo = new FreeSmsVo();
				freeSmsVo.content = rsp.sms_content;
				freeSmsVo.url = rsp.url;
				freeSmsVo.receiver = customerName;
				info.data = freeSmsVo;
				callback.deliver(info);
			}
		}.send((short) 55, ProtocolCodes.NETCMD_GET_RETURN_VISIT_SMS, callback);
	}

	/**
	 * Sends the message built by ReturnVisitSmsParam.toProtobuf; on success the only data
	 * delivered is true.
	 */
	public static void sendReturnVisitSms(final ReturnVisitSmsParam param, Callback callback) {
		new ProtoRequest2<PB_SendReturnVisitSmsRsp>() {

			@Override
			public Message buildRequest() {
				return ReturnVisitSmsParam.toProtobuf(param);
			}

			@Override
			public void onResponse(PB_SendReturnVisitSmsRsp rsp) throws IOException {
				if (rsp.result != null && rsp.result < 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}
				CallbackInfo info = new CallbackInfo();
				info.data = true;
				callback.deliver(info);
			}
		}.send((short) 55, ProtocolCodes.NETCMD_SEND_RETURN_VISIT_SMS, callback);
	}

	/**
	 * Sends a caller-built request unchanged and delivers the raw custms list as dataList; only a
	 * negative result fails.
	 */
	public static void searchStoreOnMap(final PB_CustmStoreMapSearchReq request, Callback callback) {
		new ProtoRequest2<PB_CustmStoreMapSearchRsp>() {

			@Override
			public Message buildRequest() {
				return request;
			}

			@Override
			public void onResponse(PB_CustmStoreMapSearchRsp rsp) throws IOException {
				if (rsp.result != null && rsp.result < 0) {
					CallbackUtils.errorCallback(callback, rsp.result);
					return;
				}
				CallbackInfo callbackInfo = new CallbackInfo();
				callbackInfo.dataList = rsp.custms;
				callback.deliver(callbackInfo);
			}
		}.send((short) 54, ProtocolCodes.NETCMD_CUSTM_STORE_MAP_SEARCH, callback);
	}

}
