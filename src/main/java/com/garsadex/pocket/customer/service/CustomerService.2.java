package com.garsadex.pocket.customer.service;
import android.text.TextUtils;
import com.garsadex.pocket.CurrentUser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.customer.dao.CustomerDao;
import com.garsadex.pocket.customer.dao.CustomerSortType;
import com.garsadex.pocket.customer.net.CustomerLineResult;
import com.garsadex.pocket.customer.net.CustomerListFilter;
import com.garsadex.pocket.customer.net.CustomerListResponse;
import com.garsadex.pocket.customer.net.CustomerNetApi;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.CustomerProperty;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.LogUtils;
import com.garsadex.pocket.protobuf.PB_CustContactCtrol;
import com.garsadex.pocket.protobuf.PB_CustmGetListWithLabelReq;
import com.garsadex.pocket.protobuf.PB_CustmSortType;
import com.garsadex.pocket.protobuf.PB_CustomerCtrol;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.ListUtils;
import com.garsadex.pocket.utils.StringDiffUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 客户相关服务中心
 */
public class CustomerService extends BaseService {
	public static class ContactEntry {
		public int index;
		public Contact contact;
	}

	public static void updateCustomer(final Customer customer, final List<Long> addList,
			final List<Long> delList, final String diffNotes, final ResultCallback callback) {
		// Without a callback there is nowhere to report to, so nothing is sent at all.
		if (callback == null) {
			return;
		}
		if (customer == null) {
			CallbackUtils.invalidCallback(callback);
			return;
		}
		new BackgroundTask() {

			@Override
			public void work() {
				try {
					PB_CustomerCtrol customerCtrol = new PB_CustomerCtrol();
					buildCustomerCtrol(customer, diffNotes, customerCtrol);

					// Any added or removed follower forces the followers flag. Null and empty
					// lists both count as no change.
					if (ListUtils.isNotEmpty(addList) || ListUtils.isNotEmpty(delList)) {
						// 成员变化了 涉及到修改跟进人 和 跟进人记录表的数据 不判null情况的变化
						customerCtrol.followers = true;
					}

					CustomerNetApi.modifyCustomer(customer, addList, delList, customerCtrol, new ResultCallback() {
						@Override
						public <T> void deliver(ResultCallback.Result<T> hr) {
							if (hr.isError) {
								CallbackUtils.errorCallback(callback, hr.errorCode);
							} else {
								// The server may return the saved customer. If it does, that copy
								// is stored. If not, the local edit is stored with a fresh update
								// time. A database failure is only logged, and the caller still
								// gets success.
								Customer modifiedCustomer = (Customer) hr.data;
								// 没有返回需要修改的客户 则使用我们修改完成的结果入库
								if (modifiedCustomer != null) {
									try {
										CustomerDao.INSTANCE.updateByServerId(modifiedCustomer, modifiedCustomer.serverId);
									} catch (SQLException e) {
										LogUtils.error("modifyCustomer", e);
									}
								} else {
									// 填充果结更新时间
									try {
										customer.updatedTime = System.currentTimeMillis();
										CustomerDao.INSTANCE.updateByServerId(customer, customer.serverId);
									} catch (SQLException e) {
										LogUtils.error("modifyCustomer", e);
									}
								}
								// Success carries the server id of the customer that was passed
								// in, not of the returned one.
								CallbackUtils.successCallback(callback, Long.valueOf(customer.serverId));
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					CallbackUtils.netErrorCallback(callback);
				} catch (Exception e) {
					CallbackUtils.exceptionCallback(callback);
					LogUtils.error("modifyCustomer", e);
				}
			}

			// Sets a flag on customerCtrol for each customer field that differs from the stored
			// copy. The stored copy is looked up by local id first, then by server id. If no
			// stored copy is found, or the query fails, every field is marked as changed instead.
			private void buildCustomerCtrol(Customer cus, String note, PB_CustomerCtrol customerCtrol) {

				try {
					Customer sqlCus = CustomerDao.INSTANCE.findCustomer(cus.id);
					if (sqlCus == null) {
						sqlCus = CustomerDao.INSTANCE.findCustomer(cus.serverId);
					}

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

					if (cus.position == null && sqlCus.position != null || cus.position != null
							&& !cus.position.equals(sqlCus.position)) {
						customerCtrol.post = true;
					}

					if (StringDiffUtils.isDifferent(cus.note, sqlCus.note)) {
						customerCtrol.note = true;
					}

					if (!TextUtils.isEmpty(note)) {
						customerCtrol.reason = note;
					}

					// The label flag is set only when the edited customer has labels and they
					// differ from the stored ones. Removing all labels leaves the flag unset.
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

					// The sharedUserNames list drives the websites flag. Only emptiness and the
					// first entry are compared.
					if ((ListUtils.isNotEmpty(cus.sharedUserNames) && !ListUtils.isNotEmpty(sqlCus.sharedUserNames))
							|| (!ListUtils.isNotEmpty(cus.sharedUserNames) && ListUtils.isNotEmpty(sqlCus.sharedUserNames))) {
						customerCtrol.websites = true;
					} else if (cus.sharedUserNames != null && sqlCus.sharedUserNames != null
							&& cus.sharedUserNames.size() > 0 && sqlCus.sharedUserNames.size() > 0) {
						if (StringDiffUtils.isDifferent(cus.sharedUserNames.get(0), sqlCus.sharedUserNames.get(0))) {
							customerCtrol.websites = true;
						}
					}

					// As with labels, an empty edited property list never sets the properties
					// flag.
					if (ListUtils.isNotEmpty(cus.properties)) {
						if (!isSamePropertyList(cus.properties, sqlCus.properties)) {
							customerCtrol.properties = true;
						}
					}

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
				if (cus.contacts == null) {
					cus.contacts = new ArrayList<Customer.CusContact>();
				}

				if (sqlCus.contacts == null) {
					sqlCus.contacts = new ArrayList<Customer.CusContact>();
				}

				List<PB_CustContactCtrol> ctrols = new ArrayList<PB_CustContactCtrol>();

				// 遍历 先删除
				for (int i = 0; i < sqlCus.contacts.size(); i++) {
					boolean contain = false;
					for (Customer.CusContact cc : cus.contacts) {
						if (cc.contactId >= 0 && cc.contactId == sqlCus.contacts.get(i).contactId) {
							contain = true;
						}
					}
					if (!contain) {
						// 不包含 移除
						PB_CustContactCtrol add = new PB_CustContactCtrol();
						add.contactid = sqlCus.contacts.get(i).contactId;
						ctrols.add(add);
						// 同步移除本地集合
						sqlCus.contacts.remove(i);
						// Stepping i back after remove keeps the next element from being skipped,
						// since removal shifts the later entries down by one.
						i--;
					}
				}

				// 再遍历 新增或者更新
				for (int i = 0; i < cus.contacts.size(); i++) {
					Customer.CusContact cusContact = cus.contacts.get(i);
					// A negative contactId, or a position past the end of the surviving stored
					// list, makes the contact count as new, with every non-empty field flagged.
					if (cusContact.contactId < 0 || i >= sqlCus.contacts.size()) {
						// 不是已存在的 则新增
						addNewContactCtrol(ctrols, cusContact);
					} else {
						// 是已存在的 则更新
						if (cusContact.contactId >= 0
								&& cusContact.contactId == sqlCus.contacts.get(i).contactId) {
							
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

							// For titles, IMs, emails, faxes, WeChat and Weibo lists, only
							// emptiness and the first element are compared. Later elements never
							// set a flag. Mobiles and phones are compared in full, element by
							// element, and a size change alone sets the flag.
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
								cctrol.birthday = true;
								changed = true;
							} else if (cusContact.birthday != null) {
								//这里两个都不为空，就比较是否相等咯
								if (cusContact.birthday.compareTo(oldCusContact.birthday)!=0) {
									cctrol.birthday = true;
									changed = true;
								}
							}
							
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
								if (!isSamePropertyList(cusContact.properties, oldCusContact.properties)) {
									cctrol.properties = true;
									changed = true;
								}
							}
							
							
							
							// Only contacts with at least one changed field are added, so an
							// unchanged existing contact sends nothing.
							if (changed) {// 修改了
								cctrol.contactid = cusContact.contactId;
								ctrols.add(cctrol);
							}
						}
					}
				}

				customerCtrol.contacts = ctrols;
			}

			/**
			 * 比较客户属性list是否相同
			 * @param nList
			 * @param oList
			 * @return  true:  相同
			 */
			private boolean isSamePropertyList(List<CustomerProperty> nList, List<CustomerProperty> oList) {
				return ListUtils.isSame(nList, oList, new ListUtils.ElementMatcher<CustomerProperty>() {
					@Override
					public boolean matches(CustomerProperty new1, CustomerProperty old1) {
						return new1 != null ? new1.isSameValue(old1) : old1 == null;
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
				// One placeholder contact entry with id -1 and every field flagged stands for "all
				// contacts changed". The customer-level properties flag is not set here.
				List<PB_CustContactCtrol> tempArray = new ArrayList<PB_CustContactCtrol>();
				PB_CustContactCtrol havechangeContact = new PB_CustContactCtrol();
				havechangeContact.contactid = -1;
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
	 * Shared static list, not read in this class.
	 */
	private static List<Long> cachedIds = new ArrayList<Long>();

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
		if (callback == null) {
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 先取当前数据库的数据
				final List<PB_CustmGetListWithLabelReq.PB_CustmIdver> reqIdvers = new ArrayList<PB_CustmGetListWithLabelReq.PB_CustmIdver>();
				final List<CustomerLineVo> cachedLine = new ArrayList<CustomerLineVo>();
				CustomerLineResult result = new CustomerLineResult();
				try {
					// Local followed customers are read and delivered first on the LOCALE channel.
					// Their ids and versions are then sent with the network request so the server
					// can answer with only what changed.
					List<Customer> dbCustomers = CustomerDao.INSTANCE.queryFollowedExcluding(null, groupId, limit);
					List<CustomerLineVo> linetemp = CustomerLineVo.CustomerLineVoFactory.fromCustomers(
							dbCustomers, CustomerSortType.FOLLOW_TIME);
					// cachedLine receives the lines before sorting. Only linetemp is sorted for
					// the local delivery, and cachedLine is the list that gets merged with network
					// results.
					cachedLine.addAll(linetemp);
					CustomerLineVo.CustomerLineVoFactory.sort(linetemp);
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
					// The total count comes from the value stored after the last successful
					// network load.
					result.count = MoaApplication.getInstance().getKvStore().getInt("followed_customer_count");
					si.data = result;
					si.channel = SendingListener.SendingChannel.LOCALE;
					callback.deliver(si);
				} catch (SQLException e) {
					LogUtils.error("getFollowCustomerLine", e);
					CallbackUtils.sqlExceptionErrorCallback(callback, SendingListener.SendingChannel.LOCALE);
				}
				// The network is queried only for an incremental load (updateTime > 0), when
				// forced, or when new follow data has been flagged. Otherwise the local result is
				// delivered again, labelled as NET, to close the request.
				if (updateTime > 0 || forceNet || new DataRefreshService().hasNewFollowData()) {
					// 把数据同步到本地
					final List<CustomerLineVo> cachedList = cachedLine;

					new BackgroundTask() {
						@Override
						public void work() {
							try {
								// 同步时 把是否有新的数据改了
								new DataRefreshService().clearNewFollowData();
								CustomerListFilter filter = new CustomerListFilter();
								filter.sortType = PB_CustmSortType.CST_FOLLOW_TIME;
								filter.userIds = new ArrayList<Long>();
								filter.userIds.add(CurrentUser.getServerId());
								CustomerNetApi.getListWithLabel(reqIdvers, filter, limit,
										updateTime, new ResultCallback() {
											@Override
											public <T> void deliver(ResultCallback.Result<T> hr) {
												if (hr.isError) {// 出现错误
													new DataRefreshService().markNewFollowData();
													CallbackUtils.errorCallback(callback, SendingListener.SendingChannel.NET, hr.errorCode);
												} else {
													CustomerListResponse result = (CustomerListResponse) hr.data;
													List<Long> deleteIds = result.deletedIds;
													List<Long> deleteCregist = result.deletedCregistIds;

													// 删除要删除的客户
													deleteFollowLines(cachedList, deleteIds,
															deleteCregist);

													List<Customer> newCustomers = result.customers;

													// 人家的客户名单里居然有联系人信息
													removeContacts(newCustomers);
													if (newCustomers != null) {
														CustomerLineVo newlistline = null;
														boolean hasUpdate = false;
														for (Customer customer : newCustomers) {
															newlistline = CustomerLineVo.CustomerLineVoFactory
																	.fromCustomer(customer,
																			CustomerSortType.FOLLOW_TIME);
															hasUpdate = false;
															// A returned customer replaces every cached line
															// with the same customerId. A customer with no
															// matching line is appended, so each merge costs
															// about cached size times returned size.
															for (int i = 0; i < cachedList.size(); i++) {
																if (cachedList.get(i).customerId == newlistline.customerId) {
																	// 更新已经存在的客户数据
																	cachedList.set(i, newlistline);
																	hasUpdate = true;
																}
															}
															if (!hasUpdate) {
																cachedList.add(newlistline);
															}
														}

														// 保存新的客户信息到数据库
														try {
															// A failed batch save is only logged. The merged
															// list is still delivered, so the screen can run
															// ahead of the database.
															if (!CustomerDao.INSTANCE
																	.batchInsertOrUpdate(newCustomers)) {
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
															.sort(cachedList);
													CustomerLineResult res = new CustomerLineResult();
													res.lines = cachedList;
													res.count = result.totalCount;
													si.data = res;
													// The server's total is stored so that the next
													// local delivery can show it before the network
													// answers.
													MoaApplication
															.getInstance()
															.getKvStore()
															.putInt("followed_customer_count",
																	res.count);
													callback.deliver(si);
												}

											}
										});
							} catch (Exception e) {
								// Any exception thrown while starting the request is reported as a
								// network error on the NET channel.
								CallbackUtils.netErrorCallback(callback, SendingListener.SendingChannel.NET);
								LogUtils.error("getFollowCustomerLine", e);
							}
						}
					}.start();
				} else {
					SendingListener.SendingInfo si = new SendingListener.SendingInfo<>();
					si.data = result;
					si.channel = SendingListener.SendingChannel.NET;
					callback.deliver(si);
				}

			}
		}).start();
	}

	private static class StringPair {
		public String first;
		public String second;
	}
}
