/*
 * Fetches and sets field-work and CRM permissions through LegWorkPermissionNet and copies the
 * server's results into the local LegWorkPermissionDao store. Most entry points first check the
 * listener or callback they are given. They then run the network call on a BackgroundTask and
 * report back through that Callback or SendingListener; getLegWorkPermissionSync runs on the
 * caller's thread instead. After a successful reply the records are saved locally, and the set
 * calls first delete the affected permission types. A local save failure is only logged, so the
 * caller still sees success. loadPermissionWithCache falls back to the local store when the
 * request fails, merging the stored CRM permissions into one record.
 */
package com.garsadex.pocket.legwork.permission2;

import android.text.TextUtils;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.callback.SendingListener.SendingChannel;
import com.garsadex.pocket.common.callback.SendingListener.SendingInfo;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.common.service.net.NetTask;
import com.garsadex.pocket.common.vo.ChangeType;
import com.garsadex.pocket.legwork.dto.LegWorkPermissionNet;
import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission.PermissionType;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_GetPermitNumReq;
import com.garsadex.pocket.protobuf.PB_GetPermitNumRsp;
import com.garsadex.pocket.protobuf.PB_PmtModule;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.BackgroundTask;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * description: 外勤权限服务类
 */

public class LegWorkPermissionService extends BaseService {

	/**
	 * 查询指定权限类型的许可数量
	 */
	public static CallbackInfo<Integer> fetchPermitNum(LegWorkPermission.PermissionType type) {
		// Shared by the error listener and the result processor below, which write error and
		// errorCode, or data, into it; the method returns this same object.
		final CallbackInfo<Integer> result = new CallbackInfo<Integer>();
		// On a server error only error and errorCode are set, and data stays unset.
		NetTask.ErrorListener<PB_GetPermitNumRsp> el = new NetTask.ErrorListener<PB_GetPermitNumRsp>() {
			@Override
			public void onError(Integer errorCode, PB_GetPermitNumRsp rsp, Callback callback) {
				result.error = true;
				result.errorCode = errorCode;
			}
		};
		new NetTask<PB_GetPermitNumReq, PB_GetPermitNumRsp>("getLegWorkPermitNum")
				.setRequestProvider(new NetTask.RequestProvider() {

					@Override
					public Object provide() {
						return buildRequest();
					}

					// The request carries exactly one module, built from the requested type, which
					// is why only the first entry of the reply's nums is read.
					public PB_GetPermitNumReq buildRequest() {
						PB_GetPermitNumReq request = new PB_GetPermitNumReq();

						List<PB_PmtModule> mes = new ArrayList<PB_PmtModule>();
						mes.add(LegWorkPermissionNet.toPmtModule(type));

						request.modules = mes;

						return request;
					}
				})
				.setCommand(
						(short) 56,
						ProtocolCodes.CMD_GET_PERMIT_NUM, PB_GetPermitNumRsp.class)
				.addErrorListener(el)
				.addResultProcessor(new NetTask.ResultProcessor<PB_GetPermitNumRsp>() {
					@Override
					public Object process(PB_GetPermitNumRsp src, Object pbObj, Callback callback) {
						// A missing nums list or a null count both give 0; otherwise only the
						// first entry counts, e.g. nums [{num: 7}] gives data 7.
						if (src.nums != null) {
							result.data = src.nums.get(0).num == null ? 0 :
									src.nums.get(0).num.intValue();
						} else {
							result.data = 0;
						}
						return null;
					}
				}).execute((Callback) null);

		// The task was run with a null callback, so callers read data, or error and errorCode,
		// from this object.
		return result;
	}

	/**
	 * 设置外勤权限，成功后更新本地记录
	 */
	public static void setLegWorkPermission(final List<LegWorkPermission> configs,
											final ChangeType changeType, final PermissionType type,
											final Callback callback) {
		// With no callback there is nowhere to report, so nothing is sent to the server.
		if (callback == null) {
			return;
		}

		// A null list is rejected locally with error code -1 before any network work.
		if (configs == null) {
			CallbackUtils.errorCallback(callback, -1);
			return;
		}

		new BackgroundTask() {
			@Override
			public void run() {
				try {
					LegWorkPermissionNet.setPermission(configs, changeType, type, new Callback() {
						@Override
						public <T> void deliver(CallbackInfo<T> resultInfo) {
							// A server error is forwarded unchanged and leaves the local records
							// untouched.
							if (resultInfo.error) {
								CallbackUtils.errorCallback(callback, resultInfo.errorCode);
								return;
							} else {
								try {
									// All stored records of this type are removed first, so the
									// local set ends up holding exactly the configs just sent;
									// anything left out of the list is dropped.
									LegWorkPermissionDao.INSTANCE.deletePermissions(type);
									AppLogger.info("LegWorkPermissionService", "setLegWorkPermission LegWorkPermissionDaoImp.dao.deleteAll()" + type);
									// Null entries are skipped rather than saved.
									for (LegWorkPermission permission : configs) {
										if (permission != null) {
											LegWorkPermissionDao.INSTANCE.savePermission(permission);
											AppLogger.info("LegWorkPermissionService", "setLegWorkPermission LegWorkPermissionDaoImp.dao.insertOrUpdate()" + permission);
										}
									}
								} catch (Exception e) {
									// A local database failure is only logged: the server already
									// accepted the change, so the caller still gets success.
									AppLogger.logException("LegWorkPermissionService", e);
								}
								// Success is reported with the value 0.
								CallbackUtils.successCallback(callback, 0);
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException from starting the request is reported as a network error, not
					// as a server error code.
					CallbackUtils.netErrorCallback(callback);
				}
			}
		}.start();
	}

	/**
	 * 获取外勤权限
	 */
	public static void getLegWorkPermission(final SendingListener sendingListener,
											final PermissionType type, final boolean isLoadDb) {
		// A null listener means nothing is fetched at all.
		if (sendingListener == null) {
			return;
		}
		new BackgroundTask() {
			@Override
			public void run() {
				try {
					// isLoadDb goes to the net layer and also decides whether the reply is saved
					// locally below.
					LegWorkPermissionNet.getPermission(new Callback() {
						@Override
						public <T> void deliver(CallbackInfo<T> resultInfo) {
							if (resultInfo.error) {
								CallbackUtils.errorCallback(sendingListener, SendingChannel.NET, resultInfo.errorCode);
							} else {

								List<T> configs = null;
								try {
									configs = resultInfo.dataList;
									// When isLoadDb is false, each non-null returned permission is
									// saved; when true, the list is only passed through.
									if (!isLoadDb) {
										// The list is cast to LegWorkPermission records. A null
										// dataList throws inside this loop, which is logged by the
										// catch below, and null is still delivered.
										for (LegWorkPermission permission : (List<LegWorkPermission>) (List) configs) {
											if (permission != null) {
												LegWorkPermissionDao.INSTANCE.savePermission(permission);
												AppLogger.info("LegWorkPermissionService", "getLegWorkPermission insertOrUpdate()" + permission);
											}
										}
									}
								} catch (Exception e) {
									AppLogger.logException("LegWorkPermissionService", e);
								}
								// Delivered on the NET channel even if local saving failed.
								SendingInfo<T> sendingInfo = new SendingInfo<T>();
								sendingInfo.channel = SendingChannel.NET;
								sendingInfo.dataList = configs;

								sendingListener.deliver(sendingInfo);
							}
						}
					}, type, isLoadDb);
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException becomes an I/O error on the NET channel.
					CallbackUtils.ioErrorCallback(sendingListener, SendingChannel.NET);
				}
			}
		}.start();
	}

	/**
	 * 在当前线程中获取外勤权限
	 */
	public static void getLegWorkPermissionSync(final SendingListener sendingListener,
												final PermissionType type, final boolean isLoadDb) {
		if (sendingListener == null) {
			return;
		}

		// Same flow as getLegWorkPermission, but without a BackgroundTask, so getPermission is
		// invoked on the calling thread.
		try {
			LegWorkPermissionNet.getPermission(new Callback() {
				@Override
				public <T> void deliver(CallbackInfo<T> resultInfo) {
					if (resultInfo.error) {
						CallbackUtils.errorCallback(sendingListener, SendingChannel.NET, resultInfo.errorCode);
					} else {
						List<T> configs = null;
						try {
							configs = resultInfo.dataList;
							if (!isLoadDb) {
								for (LegWorkPermission permission : (List<LegWorkPermission>) (List) configs) {
									if (permission != null) {
										LegWorkPermissionDao.INSTANCE.savePermission(permission);
										AppLogger.info("LegWorkPermissionService", "getLegWorkPermissionSync insertOrUpdate" + permission);
									}
								}
							}
						} catch (Exception e) {
							AppLogger.logException("LegWorkPermissionService", e);
						}
						SendingInfo<T> sendingInfo = new SendingInfo<T>();
						sendingInfo.channel = SendingChannel.NET;
						sendingInfo.dataList = configs;

						sendingListener.deliver(sendingInfo);
					}
				}
			}, type, isLoadDb);
		} catch (Exception e) {
			// Catches any Exception, not only IOException, and reports each one as an I/O error on
			// the NET channel.
			e.printStackTrace();
			CallbackUtils.ioErrorCallback(sendingListener, SendingChannel.NET);
		}
	}

	/**
	 * 当前用户的该类权限是否配置了部门或成员
	 */
	public static boolean hasLegWorkPermission(LegWorkPermission.PermissionType type) {
		boolean result = false;

		try {
			// Reads only the local store, looked up by the current user's ID and the type; no
			// network request is made.
			LegWorkPermission permission = LegWorkPermissionDao.INSTANCE.findPermission(MoaApplication.getInstance2().getCurrentUserId(), type);
			// True only if the record has at least one group or one contact: for example, groupIds
			// empty and contactIds [5] gives true, while both empty or both null gives false.
			if (permission != null
					&& ((permission.groupIds != null && permission.groupIds.size() > 0)
					|| (permission.contactIds != null && permission.contactIds.size() > 0))) {
				result = true;
			}
		} catch (SQLException e) {
			// A database error is swallowed and the method answers false.
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 是否存在该权限类型的个人配置
	 */
	public static boolean hasCustomReportConfig(PermissionType type) {

		// The personal configuration is looked up under the custom-report module, keyed by the
		// type's enum name; a null type does not throw here.
		PersonalConfigure configure = PersonalConfigureService.queryConfigure(ConfigureModule.PERMISSION_WRK_CUS_REPORT_MODULE, type != null ? type.name() : "");
		// True only when a configuration exists and its JSON is non-empty.
		return configure != null && !TextUtils.isEmpty(configure.configureJson);
	}

	/**
	 * Fetches CRM permissions in the background. Unless isLoadDb is true, each non-null result is
	 * saved locally, and the list is then delivered on the NET channel. Server errors and
	 * IOException reach the listener as errors.
	 */
	public static void getCrmPermission(final SendingListener sendingListener,
										final PermissionType type, final boolean isLoadDb) {
		if (sendingListener == null) {
			return;
		}

		new BackgroundTask() {
			@Override
			public void run() {
				try {
					LegWorkPermissionNet.getCrmPermission(new Callback() {
						@Override
						public <T> void deliver(CallbackInfo<T> resultInfo) {
							if (resultInfo.error) {
								CallbackUtils.errorCallback(sendingListener, SendingChannel.NET, resultInfo.errorCode);
							} else {
								List<T> permissions = null;
								try {
									permissions = resultInfo.dataList;
									if (!isLoadDb) {
										for (LegWorkPermission permission : (List<LegWorkPermission>) (List) permissions) {
											if (permission != null) {
												LegWorkPermissionDao.INSTANCE.savePermission(permission);
												AppLogger.info("LegWorkPermissionService", "getCrmPermission insertOrUpdate" + permission);
											}
										}
									}
								} catch (Exception e) {
									AppLogger.logException("LegWorkPermissionService", e);
								}
								SendingInfo<T> sendingInfo = new SendingInfo<T>();
								sendingInfo.channel = SendingChannel.NET;
								sendingInfo.dataList = permissions;

								sendingListener.deliver(sendingInfo);
							}
						}
					}, type, isLoadDb);
				} catch (IOException e) {
					e.printStackTrace();
					CallbackUtils.ioErrorCallback(sendingListener, SendingChannel.NET);
				}
			}
		}.start();
	}

	/**
	 * 从服务器读取CRM权限并更新本地记录；请求失败时从本地读取订单、回款、退款、客户、销售机会、合同权限，合并成一条权限返回
	 */
	public static void loadPermissionWithCache(SendingListener listener) {
		if (listener == null) {
			return;
		}

		// Tag passed to every logError call made by this method.
		final String tag = LegWorkPermissionService.class.getSimpleName();
		new BackgroundTask() {
			@Override
			public void run() {
				try {
					// Always requests with PERMISSION_CRM_ORDER and isLoadDb false, so a
					// successful reply is always saved locally.
					LegWorkPermissionNet.getCrmPermission(new Callback() {
						@Override
						public <T> void deliver(CallbackInfo<T> resultInfo) {
							// Failed request: the error is logged, then the locally stored records
							// for the six listed CRM-related types are used instead.
							if (resultInfo.error) {
								LegWorkPermissionService.logError(tag, "loadPermissionWithCache", "PB_GetCrmPermitReq", resultInfo.errorCode);

								List<LegWorkPermission.PermissionType> permissionTypes = Arrays.asList(
										LegWorkPermission.PermissionType.PERMISSION_CRM_ORDER,
										LegWorkPermission.PermissionType.PERMISSION_CRM_BACKPAY,
										LegWorkPermission.PermissionType.PERMISSION_CRM_REFUND,
										LegWorkPermission.PermissionType.PERMISSION_CUSTOMER,
										LegWorkPermission.PermissionType.PERMISSION_SALES_CHANGE,
										LegWorkPermission.PermissionType.PERMISSION_CRM_CONTRACT);

								List<LegWorkPermission> permissions = null;
								try {
									// Looked up by ApplicationUtils.getServerId(), not by the
									// current user ID that hasLegWorkPermission uses.
									permissions = LegWorkPermissionDao.INSTANCE.findPermissions(ApplicationUtils.getServerId(), permissionTypes);

								} catch (SQLException e) {
									LegWorkPermissionService.logError(tag, "loadPermissionWithCache", "LegWorkPermissionDaoImp.dao.queryPermissionsByPid", e);
									// Either kind of lookup failure reports a SQL error on the NET
									// channel and delivers no permission list.
									CallbackUtils.sqlExceptionErrorCallback(listener, SendingChannel.NET);
									return;
								} catch (Exception e) {
									LegWorkPermissionService.logError(tag, "loadPermissionWithCache", "LegWorkPermissionDaoImp.dao.queryPermissionsByPid", e);
									CallbackUtils.sqlExceptionErrorCallback(listener, SendingChannel.NET);
									return;
								}

								//去掉既没有成员也没有部门的权限
								if (permissions != null) {
									// Entries are removed through the iterator so the list can
									// shrink while it is being walked.
									for (Iterator<LegWorkPermission> it = permissions.listIterator(); it.hasNext(); ) {
										LegWorkPermission permission = it.next();
										if (!CollectionUtils.isNotEmpty(permission.contactIds) && !CollectionUtils.isNotEmpty(permission.groupIds)) {
											it.remove();
										}
									}
								}

								//合并权限
								List<LegWorkPermission> permissionList = new ArrayList<LegWorkPermission>(1);
								if (CollectionUtils.isNotEmpty(permissions)) {
									// The merged record takes contactIds, groupIds and pid from
									// the first surviving record only, and the others add just
									// their type. If ORDER and REFUND survive with ORDER first,
									// the result is one record with ORDER's IDs and
									// permissionTypes [ORDER, REFUND].
									LegWorkPermission permission = new LegWorkPermission();
									permission.contactIds = permissions.get(0).contactIds;
									permission.groupIds = permissions.get(0).groupIds;
									permission.pid = permissions.get(0).pid;
									// 5 is only the starting capacity; the list grows if all six
									// types survive.
									permission.permissionTypes = new ArrayList<PermissionType>(5);
									for (LegWorkPermission p : permissions) {
										permission.permissionTypes.add(p.type);
									}

									permissionList.add(permission);
								}
								// When nothing survives the filter, an empty list is delivered, so
								// the listener sees success with no permission rather than an
								// error.
								SendingInfo sendingInfo = new SendingInfo();
								sendingInfo.channel = SendingChannel.NET;
								sendingInfo.dataList = permissionList;

								listener.deliver(sendingInfo);
							} else {
								//根据结果更新数据库中的记录
								List<T> permissions = null;
								try {
									permissions = resultInfo.dataList;
									// Unlike getCrmPermission, saving here is unconditional,
									// because isLoadDb is always false for this request.
									for (LegWorkPermission permission : (List<LegWorkPermission>) (List) permissions) {
										if (permission != null) {
											LegWorkPermissionDao.INSTANCE.savePermission(permission);
											AppLogger.info("LegWorkPermissionService", "loadPermissionWithCache insertOrUpdate()" + permission);
										}
									}
								} catch (Exception e) {
									// A save failure is logged and the server's list is still
									// delivered.
									LegWorkPermissionService.logError(tag, "loadPermissionWithCache", "LegWorkPermissionDaoImp.dao.insertOrUpdate", e);
								}
								SendingInfo<T> sendingInfo = new SendingInfo<T>();
								sendingInfo.channel = SendingChannel.NET;
								sendingInfo.dataList = permissions;

								listener.deliver(sendingInfo);
							}
						}
					}, LegWorkPermission.PermissionType.PERMISSION_CRM_ORDER, false);
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException becomes an I/O error on the NET channel.
					CallbackUtils.ioErrorCallback(listener, SendingChannel.NET);
				}
			}
		}.start();
	}

	/**
	 * 设置CRM权限，成功后先删除本地对应类型的权限，再保存新的权限
	 */
	public static void setCrmPermission(final List<LegWorkPermission> permissions,
										final ChangeType changeType, final List<PermissionType> permissionTypes,
										final Callback callback) {
		if (callback == null) {
			return;
		}

		// A null list is rejected locally with error code -1 before any network work.
		if (permissions == null) {
			CallbackUtils.errorCallback(callback, -1);
			return;
		}

		new BackgroundTask() {
			@Override
			public void run() {
				try {
					LegWorkPermissionNet.setCrmPermission(permissions, changeType, permissionTypes, new Callback() {
						@Override
						public <T> void deliver(CallbackInfo<T> resultInfo) {
							if (resultInfo.error) {
								// A server error is forwarded unchanged and the local records are
								// left as they were.
								CallbackUtils.errorCallback(callback, resultInfo.errorCode);
								return;
							} else {
								try {
									// Every listed type is cleared locally before the new records
									// are saved. A null type list skips deletion, so the saves go
									// on top of whatever is already stored.
									if (permissionTypes != null) {
										for (PermissionType t : permissionTypes) {
											LegWorkPermissionDao.INSTANCE.deletePermissions(t);
											AppLogger.info("LegWorkPermissionService", "setCrmPermission deleteAll()" + t);
										}

									}
									for (LegWorkPermission permission : permissions) {
										if (permission != null) {
											LegWorkPermissionDao.INSTANCE.savePermission(permission);
											AppLogger.info("LegWorkPermissionService", "setCrmPermission insertOrUpdate()" + permission);
										}
									}
								} catch (Exception e) {
									AppLogger.logException("LegWorkPermissionService", e);
								}
								// Success with 0 is reported even if the local update threw,
								// because that exception is only logged.
								CallbackUtils.successCallback(callback, 0);
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException from starting the request is reported as a network error.
					CallbackUtils.netErrorCallback(callback);
				}
			}
		}.start();
	}

}
