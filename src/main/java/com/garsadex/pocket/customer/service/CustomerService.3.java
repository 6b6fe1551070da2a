package com.garsadex.pocket.customer.service;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.callback.SendingListener.SendingChannel;
import com.garsadex.pocket.common.callback.SendingListener.SendingInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.dao.CustomerSortType;
import com.garsadex.pocket.customer.net.CustomerFilter;
import com.garsadex.pocket.customer.net.CustomerLineGroup;
import com.garsadex.pocket.customer.net.CustomerNearbyResult;
import com.garsadex.pocket.customer.net.CustomerRequests;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.util.CustomerSortConverter;
import com.garsadex.pocket.customer.vo.CustomerDetailVo;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_CustmGetListWithLabelReq;
import com.garsadex.pocket.protobuf.PB_CustmSortType;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CustomerService extends BaseService {

	private static List<Long> cachedIds = new ArrayList<Long>();

	/**
	 * A contact paired with an int position.
	 */
	public static class ContactEntry {
		public int index;
		public Contact contact;
	}

	private static class StringPair {
		public String first;
		public String second;
	}

	
	/**
	 * 获取我的客户
	 */
	public static void getFollowCustomerLine(final long ownerId, final MapPosition mapPosition, final int limit,
			final CustomerLabelDoc labelDoc, final CustomerSortType sortType, final Long time, final Callback callback) {
		// With no callback nothing is fetched at all, because no one could receive the result.
		if (callback != null) {
			// idvers stays empty here, so the request carries no locally cached versions.
			final List<PB_CustmGetListWithLabelReq.PB_CustmIdver> idvers = new ArrayList<PB_CustmGetListWithLabelReq.PB_CustmIdver>();
			final List<CustomerLineVo> lines = new ArrayList<CustomerLineVo>();

			new BackgroundTask() {
				@Override
				public void doInBackground() {
					try {
						PB_CustmSortType type = CustomerSortConverter.toProtoSortType(sortType);
						CustomerFilter filter = new CustomerFilter();
						filter.customerIds = new ArrayList<Long>();
						filter.customerIds.add(ApplicationUtils.getServerId());
						filter.position = mapPosition;
						filter.sortType = type;
						filter.labelDoc = labelDoc;
						filter.interval = time;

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

									// updateFollowLines runs before the new customers are merged,
									// so lines changed by the id lists are then overwritten by the
									// fresh server objects.
									updateFollowLines(lines, ids, pids);

									List<Customer> customers = result.customers;
									fillCustomers(customers);

									if (customers != null) {
										for (Customer customer : customers) {
											CustomerLineVo customerLine = CustomerLineVo.CustomerLineVoFactory
													.create(customer, sortType);
											boolean exist = false;
											// The loop does not stop at the first match. Every
											// line with the same id is overwritten by the newly
											// built line.
											for (int i = 0; i < lines.size(); i++) {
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
											// Saving to the local database happens after the
											// in-memory merge. A failed save is only logged and
											// the caller still receives the server data.
											boolean actionResult = CustomerDaoImpl.INSTANCE.saveAll(customers);
											
											if(!actionResult) {
												AppLogger.log("[getFollowCustomerLine]execute batch insert or update fail!");
											}
										} catch (SQLException e) {
											AppLogger.error("getFollowCustomerLine", e);
										}
									}

									CallbackInfo<T> callbackInfo = new CallbackInfo<T>();

									// Sorting happens after the merge so that appended lines are
									// ordered together with the existing ones.
									if (sortType == CustomerSortType.NEAR_BY) {// 周边
										CustomerLineVo.CustomerLineVoFactory.sortByDistance(lines);
									} else if (sortType == CustomerSortType.LAST_FOLLOW_TIME) {
										CustomerLineVo.CustomerLineVoFactory.sortByLastFollowTime(lines);
									} else {
										CustomerLineVo.CustomerLineVoFactory.sortDefault(lines);
									}

									CustomerLineGroup group = new CustomerLineGroup();
									group.lines = lines;
									// total comes from the server result, not from lines.size(),
									// so it can be larger than the number of lines delivered.
									group.total = result.total;
									callbackInfo.data = (T) group;
									callback.deliver(callbackInfo);
								}
							}
						});

					} catch (Exception e) {
						// An exception thrown while building or sending the request reaches the
						// caller as a generic exception callback. Errors reported by the server
						// arrive through the inner callback instead.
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
		if (listener != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The id/version pairs are built from the local rows, so the request can name
					// what is already cached together with each version.
					List<PB_CustmGetListWithLabelReq.PB_CustmIdver> idvers = new ArrayList<PB_CustmGetListWithLabelReq.PB_CustmIdver>();

					List<CustomerLineVo> ccLines = new ArrayList<CustomerLineVo>();
					// This stays null until the local query succeeds. The branch below reads it
					// after the try block.
					List<CustomerLineVo> lines = null;
					try {
						Customer customer = null;
						if(customerId>0){
							customer = CustomerDaoImpl.INSTANCE.findById(customerId);
						}
						
						// A customerId of 0 or less leaves the anchor null, so queryFollowAfter
						// starts from the beginning rather than after a given customer.
						List<Customer> customers = CustomerDaoImpl.INSTANCE.queryFollowAfter(null, customer, limit);
						lines = CustomerLineVo.CustomerLineVoFactory.createLines(customers, CustomerSortType.LAST_FOLLOW_TIME);
						CustomerLineVo.CustomerLineVoFactory.sortDefault(lines);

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

					// The network request is skipped only when no anchor customer is given, the
					// caller did not ask for a remote fetch and the refresh timer says the
					// next-page data is still fresh. In that case the local lines are delivered a
					// second time on the NET channel, so the listener still gets its NET delivery.
					if (customerId <= 0 && !fetchRemote && !new DataRefreshService().shouldRefreshHcNext()) {
						SendingInfo info = new SendingInfo();
						info.channel = SendingChannel.NET;
						info.dataList = lines;
						listener.deliver(info);
					} else {
						new BackgroundTask() {

							@Override
							public void doInBackground() {
								try {
									// The refresh mark is set before the request is sent. If the
									// request fails, resetHcNext below clears it so the next call
									// will fetch again.
									new DataRefreshService().markHcNext();
									CustomerFilter filter = new CustomerFilter();
									filter.sortType = PB_CustmSortType.CST_LAST_FOLLOW_TIME;

									CustomerRequests.getListWithLabel(idvers, filter, limit, customerId, new Callback() {
										@SuppressWarnings("unchecked")
										@Override
										public <T> void deliver(CallbackInfo<T> info) {
											if (info.error) {
												// Clearing the mark on error makes
												// shouldRefreshHcNext report that a refresh is due,
												// so a failed fetch is not treated as fresh data.
												new DataRefreshService().resetHcNext();
												CallbackUtils.errorCallback(listener, SendingChannel.NET, info.errorCode);
											} else {
												CustomerNearbyResult result = (CustomerNearbyResult) info.data;

												List<Long> ids = result.ids;
												List<Long> pids = result.pids;

												// ccLines already holds the locally loaded lines.
												// updateCcLines runs against the server id lists
												// before the returned customers are merged in.
												updateCcLines(ccLines, ids, pids);

												List<Customer> customers = result.customers;
												fillCustomers(customers);

												if (customers != null) {
													for (Customer customer : customers) {
														customer.isCCToMe = true;
														CustomerLineVo customerLine = CustomerLineVo.CustomerLineVoFactory.create(customer,
																CustomerSortType.LAST_FOLLOW_TIME);
														boolean exist = false;
														// Lines are matched by id. A server customer
														// replaces the local line with the same id, or is
														// appended when no such line exists, so each id
														// appears once per customer when ids were unique
														// before the merge.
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
															AppLogger.log("[getCCCustomerLine]execute batch insert or update fail!");
														}
													} catch (SQLException e) {
														AppLogger.error("getCCCustomerLine", e);
													}
												}

												SendingInfo sinfo = new SendingInfo();
												sinfo.channel = SendingChannel.NET;

												CustomerLineVo.CustomerLineVoFactory.sortDefault(ccLines);
												sinfo.dataList = ccLines;
												listener.deliver(sinfo);
											}

										}
									});

								} catch (IOException e) {
									CallbackUtils.networkErrorCallback(listener,SendingChannel.NET);
								} catch (Exception e) {
									CallbackUtils.exceptionCallback(listener,SendingChannel.NET);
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
		if (callback != null) {
			final List<PB_CustmGetListWithLabelReq.PB_CustmIdver> idvers = new ArrayList<PB_CustmGetListWithLabelReq.PB_CustmIdver>();
			final List<CustomerLineVo> lines = new ArrayList<CustomerLineVo>();
			new BackgroundTask() {
				@Override
				public void doInBackground() {
					try {
						// A null sort type falls back to MODIFY_TIME. The same resolved value is
						// used both for the request and for the final local sort.
						CustomerSortType type = sortType;
						if (type == null) {
							type = CustomerSortType.MODIFY_TIME;
						}
						// This local variable shadows the sortType parameter. Any CustomerSortType
						// not listed below leaves the proto sort type null.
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
						// Captured as a final copy so the anonymous callback can use the resolved
						// sort type.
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

									updateCcLines(lines, ids, pids);
									List<Customer> customers = result.customers;
									fillCustomers(customers);

									if (customers != null) {
										for (Customer customer : customers) {
											// Every customer returned by this request is marked as
											// CC'd to the current user before it is turned into a
											// line and saved.
											customer.isCCToMe = true;
											CustomerLineVo customerLine = CustomerLineVo.CustomerLineVoFactory.create(customer, finalSort);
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
												AppLogger.log("[getCCCustomerLine]execute batch insert or update fail!");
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
										CustomerLineVo.CustomerLineVoFactory.sortDefault(lines);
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
						// An IOException here is reported as a JNI error, not as a network error.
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
		if (listener != null) {
			// Ids of 0 or less are rejected at once on the LOCALE channel, without starting a
			// thread.
			if (customerId <= 0) {
				CallbackUtils.invalidCallback(listener,SendingChannel.LOCALE);
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {

						Customer customer = null;
						try {
							customer = CustomerDaoImpl.INSTANCE.findById(customerId);
							// This runs even when findById returns nothing. What the listener then
							// receives on the LOCALE channel is decided by fromCustomer.
							final CustomerDetailVo cvo = CustomerDetailVo.CustomerDetailConverter.fromCustomer(customer);
							SendingInfo info = new SendingInfo();
							info.data = cvo;
							info.channel = SendingChannel.LOCALE;
							listener.deliver(info);
						} catch (SQLException e) {
							AppLogger.error("getCustomer", e);
							CallbackUtils.sqlExceptionErrorCallback(listener,SendingChannel.LOCALE);
						}

						// With fetchRemote false, only the local result is ever delivered.
						if (!fetchRemote) {
							return;
						}

						final Customer customer2 = customer;
						new BackgroundTask() {
							@Override
							public void doInBackground() {
								try {
									// A version of 0 is sent when there is no local copy, so the
									// server can tell there is nothing cached for this customer.
									CustomerRequests.getCustomer(customerId, customer2 == null ? 0 : customer2.version, new Callback() {
										@Override
										public <T> void deliver(CallbackInfo<T> info) {
											if (info.error) {
												// Any error resets the per-customer refresh state,
												// so the next call will try the server again.
												new DataRefreshService().resetHe(customerId);
												// A customer that does not exist is removed from the
												// local database, while a deleted customer is only
												// marked as deleted. In both cases the error is then
												// passed on.
												if (info.errorCode == ErrorCodes.CUSTOMER_NOT_EXIST) {
													try {
														CustomerDaoImpl.INSTANCE.deleteByServerId2(customerId);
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
												SendingInfo info2 = new SendingInfo();
												info2.channel = SendingChannel.NET;

												Customer fc = (Customer) info.data;
												// A null body with no error means there is nothing
												// new to send. The listener is told only when force
												// is set; otherwise no NET delivery happens.
												if (fc == null) {
													if (force) {
														info2.data = null;
														listener.deliver(info2);
													}
													return;
												}
												fillCustomer(fc);
												try {
													// The local copy is updated before conversion, and a
													// failed save is logged without blocking the
													// delivery.
													CustomerDaoImpl.INSTANCE.saveOrUpdate(fc, customerId);
												} catch (SQLException e) {
													AppLogger.error("getCustomer", e);
												}

												info2.data = CustomerDetailVo.CustomerDetailConverter.fromCustomer(fc);
												listener.deliver(info2);
											}

										}

									});

								} catch (IOException e) {
									e.printStackTrace();
									CallbackUtils.networkErrorCallback(listener,SendingChannel.NET);
								} catch (Exception e) {
									CallbackUtils.exceptionCallback(listener,SendingChannel.NET);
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
	 * Same as getCustomer, but a null server reply is never forwarded to the listener.
	 */
	public static void getCustomerOrFetch(final long customerId, final SendingListener listener, final boolean fetchRemote) {
		getCustomer(customerId, listener, fetchRemote, false);
	}


	public static void getCustomerVisitingCard(final long customerId, final SendingListener listener) {
		if (listener != null) {
			if (customerId <= 0) {
				CallbackUtils.invalidCallback(listener,SendingChannel.LOCALE);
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
							// A local hit ends the lookup here, so the server is queried only when
							// the local copy is missing or could not be read.
							if(cvo != null){
								return;
							}
						} catch (SQLException e) {
							AppLogger.error("getCustomer", e);
							CallbackUtils.sqlExceptionErrorCallback(listener,SendingChannel.LOCALE);
						}

						final Customer customer2 = customer;
						new BackgroundTask() {
							@Override
							public void doInBackground() {
								try {
									CustomerRequests.getCustomer(customerId, customer2 == null ? 0 : customer2.version, new Callback() {
										@Override
										public <T> void deliver(CallbackInfo<T> info) {
											if (info.error) {
												if (info.errorCode == ErrorCodes.CUSTOMER_NOT_EXIST) {
													try {
														CustomerDaoImpl.INSTANCE.deleteByServerId2(customerId);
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
												// A null server body sends nothing on the NET
												// channel, and this path never writes the fetched
												// customer to the database.
												if(fc != null){
													fillCustomer(fc);

													SendingInfo info2 = new SendingInfo();
													info2.data = CustomerDetailVo.CustomerDetailConverter.fromCustomer(fc);
													info2.channel = SendingChannel.NET;
													listener.deliver(info2);
												}
											}

										}

									});

								} catch (IOException e) {
									e.printStackTrace();
									CallbackUtils.networkErrorCallback(listener,SendingChannel.NET);
								} catch (Exception e) {
									CallbackUtils.exceptionCallback(listener,SendingChannel.NET);
									AppLogger.error("getCustomerVisitingCard", e);
								}

							}

						}.execute();
					}
				}).start();
			}
		}
	}

	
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
							// A missing row is reported as an SQL error callback, not as an
							// invalid-argument callback.
							if (customer != null) {
								CustomerLineVo cvo = CustomerLineVo.CustomerLineVoFactory.create(customer, sortType);
								CallbackInfo info2 = new CallbackInfo();
								// A row marked as deleted is delivered as null data rather than as
								// an error.
								if(customer.isDelete != IsDelete.YES){
									info2.data = cvo;
								}else{
									info2.data = null;//当查询到的数据被删除时，应当返回null,而不是被删除的数据。
								}
								callback.deliver(info2);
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
		// Ids of 0 or less skip the database and return null.
		Customer cu = null;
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
		// Returns null for a null set or on an SQL error, so callers must handle null as well as
		// an empty list.
		List<Customer> cuList = null;
		if (customerIds != null) {
			try {
				cuList = CustomerDaoImpl.INSTANCE.queryByServerIds(customerIds);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return cuList;
	}

	public static void modifyFollowers(final long customerId, final List<Long> followerIds, final List<Long> ccIds,
			final List<Long> deleteIds, final Callback callback) {
		if (callback != null) {
			if (customerId <= 0) {
				CallbackUtils.invalidCallback(callback);
			} else if (!CollectionUtils.isEmpty(followerIds)) {
				CallbackUtils.invalidCallback(callback);
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Customer customer = CustomerDaoImpl.INSTANCE.findById(customerId);
							if (customer != null) {
								// ccIds is not passed on here. updateFollowers receives null in
								// its place and reports back through the callback itself.
								updateFollowers(customer, followerIds, deleteIds, null, callback);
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
}
