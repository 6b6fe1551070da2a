package com.garsadex.pocket.customer.service;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.customer.net.CustomerLabelQuery;
import com.garsadex.pocket.customer.net.CustomerPropertyBundle;
import com.garsadex.pocket.customer.net.CustomerRequests;
import com.garsadex.pocket.customer.net.CustomerTypeList;
import com.garsadex.pocket.customer.pojo.CustomerAttr;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerPermission;
import com.garsadex.pocket.customer.pojo.CustomerProperty;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_CustmPermissionRsp;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CustomerService extends BaseService {
    private static List<Long> idList = new ArrayList<>();

    /**
     * Holds a contact together with an int index.
     */
    public static class ContactEntry {
        public int index;
        public Contact contact;
    }

    /**
     * 查询当前用户对某个客户的权限
     */
    public static void checkPermission(final long customerId, final Callback callback) {
        // With no callback there is nobody to report to, so no request is made.
        if (callback == null) {
            return;
        }

        // Ids of zero or below are rejected before any network work.
        if (customerId <= 0L) {
            CallbackUtils.invalidCallback(callback);
            return;
        }

        // The request takes a list of ids, so the single id is wrapped in a one-element list.
        final List<Long> customerIds = new ArrayList<>();
        customerIds.add(Long.valueOf(customerId));
        new BackgroundTask() {
            @Override
            public void runTask() {
                try {
                    CustomerRequests.checkPermission(customerIds, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            AppLogger.log("CustomerProtobufNet.checkPermission", GsonUtils.toJson(info));
                            if (info.error) {
                                CallbackUtils.errorCallback(callback, info.errorCode);
                            } else {
                                CustomerPermission permission = new CustomerPermission();
                                PB_CustmPermissionRsp rsp = (PB_CustmPermissionRsp) info.data;
                                // 命中该客户的无权限记录时标记为无权限
                                if (CollectionUtils.isNotEmpty(rsp.non_pemissions)) {
                                    for (PB_CustmPermissionRsp.PB_CustmPemissionRuslt ruslt : rsp.non_pemissions) {
                                        // Only the first record for this customer counts. A null
                                        // result, 0 or NO_PERMISSION marks the customer as not
                                        // permitted, and any other result code leaves the default.
                                        if (ruslt.custmid != null && ruslt.custmid.longValue() == customerId
                                                && (ruslt.result == null || ruslt.result.intValue() == 0
                                                || ruslt.result.intValue() == ErrorCodes.NO_PERMISSION)) {
                                            permission.hasPermission = false;
                                            break;
                                        }
                                    }
                                }
                                if (CollectionUtils.isNotEmpty(rsp.ops)) {
                                    for (PB_CustmPermissionRsp.PB_CustmPsPermitType type : rsp.ops) {
                                        if (type.custmid != null && type.custmid.longValue() == customerId) {
                                            // Both flags are true only when the field is present
                                            // and nonzero; a missing field reads as false.
                                            permission.isManager = type.is_mng != null && type.is_mng.intValue() != 0;
                                            permission.canGet = type.can_get != null && type.can_get.intValue() != 0;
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
        logMethodCall("CustomerService", "setCustomerAttr", "customerAttrs=" + customerAttrs + ", properties=" + properties);
        
    	if (callback == null) {
			return;
		}
		
		if (customerAttrs == null) {
			CallbackUtils.invalidCallback(callback);
			return;
		}

		new BackgroundTask() {
            @Override
            public void runTask() {
                try {
                    CustomerRequests.setAttributes(customerAttrs, properties, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            // A null or failed result is passed on to the caller unchanged.
                            if (info == null || info.error) {
                                callback.deliver(info);
                            } else {
                                try {
                                    CustomerPropertyBundle bundle = (CustomerPropertyBundle) info.data;
                                    long version = bundle.customerId;
                                    
                                    // 更新客户属性ID：按顺序用服务器返回的属性替换新建（id为负）的属性
                                    if (properties != null) {
                                    	// Only properties with a negative id are new, and they are
                                    	// replaced in order by the properties the server returns;
                                    	// m counts how many returned entries have been used. For
                                    	// example, ids [5, -1, 7, -2] with returned [A, B] become
                                    	// [5, A, 7, B]. If fewer entries come back than there are
                                    	// new properties, the loop stops and the remaining
                                    	// properties keep their negative ids.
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
                                    // The value read from bundle.customerId is stored as the
                                    // attribute version, narrowed to int.
                                    saveAttrs(customerAttrs, properties, (int) version);
                                } catch (Exception e) {
                                    // A failure while updating or saving locally is only logged,
                                    // so the caller still receives the server's success result.
                                    AppLogger.info(e.toString());
                                }
                                
                                callback.deliver(info);
                            }
                        }
                    });
                } catch (IOException e) {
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
			public void runTask() {
				try {
					PersonalConfigure confiure = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_LABEL, null);
					CustomerLabelDoc customerLabelDoc = null;
					if (confiure != null) {
						customerLabelDoc = new Gson().fromJson(confiure.configureJson, CustomerLabelDoc.class);
					} else {
						customerLabelDoc = new CustomerLabelDoc();						
					}

					boolean findIt = false;					
					// A negative label id means a new label, so no search is made and the record
					// is always appended.
					if (customerLabelRecord.customerLabel.id >= 0 && CollectionUtils.isNotEmpty(customerLabelDoc.labelRecords)) {
						for (int i=0; i<customerLabelDoc.labelRecords.size(); i++) {
							CustomerLabelDoc.CustomerLabelRecord record = customerLabelDoc.labelRecords.get(i);
							if (record.customerLabel == null) {
								continue;
							}
							
							if (record.customerLabel.id == customerLabelRecord.customerLabel.id) {
								// An existing label is replaced in place, which keeps its position
								// in the list.
								customerLabelDoc.labelRecords.set(i, customerLabelRecord);
								findIt = true;
								break;
							}
						}
					}
					
					if (!findIt) {
						// The stored JSON may not contain labelRecords, so the list can be null
						// after parsing.
						if (customerLabelDoc.labelRecords == null) {
							customerLabelDoc.labelRecords = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
						}
						customerLabelDoc.labelRecords.add(customerLabelRecord);
					}
										
					try {
						// Sort ids are renumbered before upload, so the server receives the
						// current list order.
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
											// The document returned by the server is saved locally
											// with the server's version. If that save fails, the
											// caller gets an SQL error instead of success.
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
			            CallbackUtils.ioExceptionErrorCallback(callback);
						AppLogger.error("[setCustomerLabel]setCustomerLabel fail!", e);
					}
				} catch (Exception e) {
		            CallbackUtils.unknownExceptionErrorCallback(callback);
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
			public void runTask() {
				try {
					PersonalConfigure confiure = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_LABEL, null);
					CustomerLabelDoc customerLabelDoc = null;
					// With no local label document there is nothing to delete from, so the call is
					// reported as invalid.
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
								// Only the first matching record is removed. The break also stops
								// the loop from continuing over shifted indexes. If no record
								// matches, the unchanged document is still uploaded.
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
										// The returned document is stored as JSON under the
										// server's version.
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
			            CallbackUtils.ioExceptionErrorCallback(callback);
						AppLogger.error("[deleteCustomerLabel]setCustomerLabel fail!", e);
					}
				} catch (Exception e) {
		            CallbackUtils.unknownExceptionErrorCallback(callback);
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
		AppLogger.info("[sortCustomerLabel]方法调用");
		
		if (callback == null) {
			return;
		}
				
		new BackgroundTask() {
			@Override
			public void runTask() {				
				// The caller's list becomes the whole label document, replacing the stored one
				// rather than merging with it. Its order decides the new sort ids.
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
			        AppLogger.error("CustomerProtobufNet.setCustomerLabel exception!!!", e);
			        CallbackUtils.ioExceptionErrorCallback(callback);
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
		// Unlike the label-editing methods, this method runs on the calling thread and starts no
		// BackgroundTask.
		if (callback == null) {
			return;
		}
		
		// The version stays 0 when there is no local copy or the local query fails.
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
			
			CustomerRequests.loadLabelDoc(version, new Callback() {
				@Override
				public <T> void deliver(CallbackInfo<T> info) {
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
			e.printStackTrace();
			AppLogger.error("getCustomerLabelSync", e);
            CallbackUtils.ioExceptionErrorCallback(callback);
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.error("getCustomerLabelSync", e);
            CallbackUtils.unknownExceptionErrorCallback(callback);
		}
	}

    /**
     * 获取客户类型列表数据
     * 
     * @param callback
     */
    @Deprecated
    public static void getCustomerType(final Callback callback) {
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
                                String content = new Gson().toJson(list.types);
                                // The total from the returned list is stored as the version of the
                                // type configuration.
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
        // Either version stays 0 when its configuration is missing or the local query fails. This
        // method does not check the callback; handleSyncResult does that.
        long customerAttrVersion = 0, customerLabelVersion = 0;
        
        try {
            try {
                PersonalConfigure configure = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_LABEL, null);
                CustomerLabelDoc doc = null;
                if (configure != null) {
                	customerLabelVersion = configure.version;
                	doc = new Gson().fromJson(configure.configureJson, CustomerLabelDoc.class);
                }

                // The attribute version is read only after the label configuration, so a failure
                // on the label query leaves the attribute version at 0 as well.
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
                            
                // The cache is rebuilt from the locally stored label document, attributes and
                // properties before the server is asked for changes. Any of them may be null here.
                updateAttrCache(attrs, properties, doc);
            } catch (Exception e) {
                AppLogger.info(e.toString());
            }

            // Both locally known versions are sent together in a single request.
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
        // The result is saved locally only on success. Save failures are logged, and the result is
        // still delivered.
        if (info != null && !info.error) {
            try {
                CustomerLabelQuery labelQuery = (CustomerLabelQuery) info.data;
                if (labelQuery != null) {
                	if (labelQuery.labelDoc != null) {
                		// The label document is stored with its own version.
                		saveLabel(labelQuery.labelDoc, (int) labelQuery.labelDoc.version);
                	}
                	
                	if (labelQuery.query != null) {
                		saveAttrs(labelQuery.query.labelDoc, labelQuery.query.customerIds, (int) labelQuery.query.sortType);
                	}
                }
            } catch (Exception e) {
                AppLogger.info(e.toString());
            }

            // A null callback is allowed, so results arriving from a sync started without one are
            // dropped after saving.
            if (callback != null) {
                callback.deliver(info);
            }
        } else if (callback != null) {
            callback.deliver(info);
        }
    }
}
