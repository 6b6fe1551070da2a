package com.garsadex.pocket.customer.service;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.callback.SendingListener.SendingChannel;
import com.garsadex.pocket.common.callback.SendingListener.SendingInfo;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.customer.CustomerCacheManager;
import com.garsadex.pocket.customer.CustomerCacheManager.CustomerCache;
import com.garsadex.pocket.customer.callback.CustomerCallback;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.net.CustomerRequests;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.CustomerAttr;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc.CustomerLabel;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc.CustomerLabelRecord;
import com.garsadex.pocket.customer.pojo.CustomerProperty;
import com.garsadex.pocket.customer.pojo.CustomerType;
import com.garsadex.pocket.customer.vo.CustomerAttrVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_CustomerCtrol;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CustomerService extends BaseService {

	public static class ContactEntry {
		public Contact contact;
		public int index;
	}

	private static List<Long> cachedIds = new ArrayList<Long>();

	/**
	 * 保存客户标签列表与客户自定义属性列表，并刷新缓存
	 */
	public static void saveAttrs(List<CustomerAttr> customerAttrList, List<CustomerProperty> customerPropertyList, int version) throws SQLException {
		AppLogger.info("[saveCustomerAttr]接口调用, customerAttrList=" + customerAttrList + ", customerPropertyList=" + customerPropertyList
		        + ", version=" + version);

		// 更新客户标签
		String modulName = ConfigureModule.CUSTOMER_ATTR;
		// Each configure module keeps the JSON of its own list, tagged with the server version, so
		// it can be compared later.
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
		AppLogger.info("[saveCustomerLabel]接口调用, customerLabelDoc=" + customerLabelDoc + ", version=" + version);

		// 更新客户标签
		String modulName = ConfigureModule.CUSTOMER_LABEL;
		Gson gson = new Gson();
		String content = gson.toJson(customerLabelDoc);
		PersonalConfigureService.saveConfigureVersion(modulName, content, null, version);

		// 刷新缓存信息
		refreshAttrCache(customerLabelDoc);
	}

	/**
	 * Missing configure modules become empty lists, so the cache build never sees null for an
	 * absent module.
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

	private static void reloadAttrCache(List<CustomerAttr> customerAttrList, List<CustomerProperty> customerPropertyList) {
		// 客户标签组列表
		CustomerLabelDoc customerLabelDoc;
		PersonalConfigure configureLabel = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_LABEL, null);
		// With no stored label document, an empty one is used instead of null.
		if (configureLabel != null) {
			customerLabelDoc = new Gson().fromJson(configureLabel.configureJson, CustomerLabelDoc.class);
		} else {
			customerLabelDoc = new CustomerLabelDoc();
		}

		updateAttrCache(customerAttrList, customerPropertyList, customerLabelDoc);
	}

	/**
	 * Rebuilds the value object and replaces the shared cache. It does not write to storage.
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
		if (listener != null) {
			// The listener is called from the background thread, not the main thread.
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
								// Re-reads local storage rather than using the callback result, so
								// the NET delivery has a null dataList if the fetch stored
								// nothing.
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

				// A null return means no label configure exists, even after the fetch.
				protected CustomerLabelDoc loadLabelDocInBackground(Void... params) {
					CustomerLabelDoc result = null;
					PersonalConfigure configureLabel = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_LABEL, null);
					if (configureLabel == null) {
						// Runs on the background thread before the network fetch, so callers see
						// onComplete ahead of the result and must not assume the main thread here.
						callback.onComplete();
						// Expected to write the label configure locally before returning; the
						// re-query below depends on that, and if nothing is stored the delivered
						// document is null.
						getCustomerLabelSync(new Callback() {
							@Override
							public <T> void deliver(CallbackInfo<T> info) {
							}
						});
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

	public static void loadLabelRecord(int labelId, Callback callback) {
		if (callback != null) {
			PersonalConfigure configureLabel = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_LABEL, null);
			// With no stored label configure, configureLabel is null and this line throws; the
			// same happens if labelRecords is null.
			CustomerLabelDoc customerLabelDoc = new Gson().fromJson(configureLabel.configureJson, CustomerLabelDoc.class);
			CustomerLabelDoc result = new CustomerLabelDoc();
			for (CustomerLabelRecord record : customerLabelDoc.labelRecords) {
				// Only the first matching record is copied. If none matches, result.labelRecords
				// keeps its default value rather than becoming an empty list.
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
						// Same ordering as loadLabelDocAsync: onComplete fires off the main
						// thread, before the fetch and before deliver.
						callback.onComplete();
						getCustomerType(new Callback() {

							@Override
							public <T> void deliver(CallbackInfo<T> info) {
							}
						});
						// The re-query only finds data if getCustomerType stored it synchronously;
						// otherwise deliver gets a null list.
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
	 * Builds a label document from the user attrs so older attr data can be shown as labels. On
	 * error it passes the error flag through with null data.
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
					// Keeps the loop below from failing when the attr list was never filled.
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

	/**
	 * Never returns null. Any module that is missing is treated as empty.
	 */
	@NonNull
	private static CustomerAttrVo loadAttrVo(CompletionCallback callback) {
		boolean needRefreshed = false;

		List<CustomerAttr> customerAttrList = new ArrayList<CustomerAttr>();
		List<CustomerProperty> customerPropertyList = new ArrayList<CustomerProperty>();
		CustomerLabelDoc customerLabelDoc = new CustomerLabelDoc();

		// 客户标签列表，本地没有时先同步
		PersonalConfigure configureAttr = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_ATTR, null);
		if (configureAttr == null) {
			// Passed on to refreshCache so the cache can tell a freshly synced load from a purely
			// local one.
			needRefreshed = true;
			if (callback != null) {
				// Signals that a network sync is starting; it is skipped when called with null
				// from getAttrVoHolder.
				callback.onComplete();
			}

			// The re-query below depends on this sync having written the attr configure locally
			// before it returns.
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

		CustomerAttrVo customerAttrVo = CustomerAttrVo.Builder.build(customerLabelDoc, customerAttrList, customerPropertyList);
		// 刷新缓存
		CustomerCache cache = CustomerCacheManager.getInstance();
		cache.refreshCache(customerAttrVo.systemAttrs, customerAttrVo.attrs, customerAttrVo.labelRecords, customerAttrVo.properties,
		        customerAttrVo.extraProperties, needRefreshed);
		return customerAttrVo;
	}

	/**
	 * Uses the in-memory cache when it is filled. Otherwise it loads asynchronously, and
	 * onComplete may then fire before deliver.
	 */
	public static void loadAttrVoCached(CompletionCallback callback) {
		CustomerCache cache = CustomerCacheManager.getInstance();
		// The cache only counts as usable when attrs, userAttrs and labelRecords are all
		// non-empty. Properties may still be empty, so an empty property list alone never triggers
		// a reload.
		if (cache.attrs == null || cache.attrs.size() <= 0 || cache.userAttrs == null || cache.userAttrs.size() <= 0 || cache.labelRecords == null
		        || cache.labelRecords.size() <= 0) {
			loadAttrVoAsync(callback);
		} else {
			CallbackInfo<CustomerAttrVo> info = new CallbackInfo<CustomerAttrVo>();
			CustomerAttrVo customerAttrVo = new CustomerAttrVo();
			// Copies into a new value object so callers cannot change the cache's own lists.
			customerAttrVo.systemAttrs.addAll(cache.attrs);
			customerAttrVo.attrs.addAll(cache.userAttrs);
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
		// Same cache test as loadAttrVoCached. A miss reads local storage and may sync over the
		// network on the calling thread, so this must not run on the main thread.
		if (cache.attrs == null || cache.attrs.size() <= 0 || cache.userAttrs == null || cache.userAttrs.size() <= 0 || cache.labelRecords == null
		        || cache.labelRecords.size() <= 0) {
			holder.result = loadAttrVo(null);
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
			holder.result = customerAttrVo;
		}

		return holder;
	}

	/**
	 * All callbacks happen on a new worker thread. An unknown serverId leads to invalidCallback.
	 */
	public static void modifyLabel(final long serverId, final CustomerLabelDoc doc, final Callback callback) {
		if (callback != null) {
			// Only the first label record is applied, so at least one record is required.
			if (serverId <= 0 || doc == null || !CollectionUtils.hasElements(doc.labelRecords)) {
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
								if (CollectionUtils.hasElements(customerT.customerLabelDoc.labelRecords)) {
									int labelId = record.customerLabel.id;
									for (int i = 0; i < customerT.customerLabelDoc.labelRecords.size(); i++) {
										CustomerLabelRecord originRecord = customerT.customerLabelDoc.labelRecords.get(i);
										// Every record with the same label id is replaced, not
										// only the first one.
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
								customerT.updatedTime = ApplicationUtils.getCurrentTime();

								long result = CustomerDaoImpl.INSTANCE.updateCustomer(customerT, customerT.serverId);
								if (result > 0) {
									// Success is reported once the local update is written, before
									// the server request is sent. A server failure does not reach
									// this callback.
									CallbackUtils.successCallback(callback, customerT.serverId);
									PB_CustomerCtrol requestCtrol = new PB_CustomerCtrol();
									requestCtrol.lbl = true;
									// 只把修改的标签发送到服务器
									customerT.customerLabelDoc.labelRecords.clear();
									customerT.customerLabelDoc.labelRecords.add(record);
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

	@Deprecated
	public static void modifyProperty(final long serverId, final String property, final int priority, final Callback callback) {
		if (callback != null) {
			// Unlike modifyLabel, no other argument is checked here.
			if (serverId <= 0) {
				CallbackUtils.invalidCallback(callback);
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Customer customerT = CustomerDaoImpl.INSTANCE.findById(serverId);

							if (customerT != null) {
								// This overwrites the stored property and priority with no checks,
								// so a null property clears it.
								customerT.property = property;
								customerT.priority = priority;
								customerT.updatedTime = ApplicationUtils.getCurrentTime();
								long result = CustomerDaoImpl.INSTANCE.updateCustomer(customerT, customerT.serverId);
								if (result > 0) {
									CallbackUtils.successCallback(callback, customerT.serverId);
									PB_CustomerCtrol requestCtrol = new PB_CustomerCtrol();
									// The ctype flag marks which fields the server should apply,
									// the same way lbl does in modifyLabel.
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
}
