/*
 * Keeps the user's purchase records in a local store and syncs them with a server. List reads go
 * through getSelfPurchaseLineNet, which sends the cached page's server ids and versions, applies
 * the server's deletions and records to the local store, then re-reads the page through
 * getSelfPurchaseLineLocal, which it also uses as a fallback when the network call fails.
 * Creating, editing and resending a record save it locally as SENDING, answer the caller, post an
 * EventBus event and hand the attachments to FileNetService. The upload outcome goes to
 * createOrModifyPurchaseByFileNet, which either marks the record FAILURE or sends it through
 * createPurchaseNet or modifyPurchaseNet; those store the server's answer and post a final event.
 */
package com.garsadex.pocket.expenses.service;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.event.ContactEvent;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.common.service.ServiceHelper;
import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.expenses.dao.PurchaseDaoImpl;
import com.garsadex.pocket.expenses.request.ConsumeParam;
import com.garsadex.pocket.expenses.net.ExpenseProtobufNet;
import com.garsadex.pocket.expenses.net.request.ConsumeListRequest;
import com.garsadex.pocket.expenses.net.request.IdsRequest;
import com.garsadex.pocket.expenses.net.request.RecordIdRequest;
import com.garsadex.pocket.expenses.net.response.ConsumeListResponse;
import com.garsadex.pocket.expenses.net.response.ConsumeResponse;
import com.garsadex.pocket.expenses.net.response.CreatedRecordResponse;
import com.garsadex.pocket.expenses.net.response.ModifyDateResponse;
import com.garsadex.pocket.expenses.pojo.Purchase;
import com.garsadex.pocket.expenses.vo.PurchaseDetailVo;
import com.garsadex.pocket.expenses.vo.PurchaseLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.BackgroundTask;
import org.greenrobot.eventbus.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消费逻辑层
 * 
 */
public class PurchaseService extends BaseService {

	/**
	 * 获取自己本地消费记录
	 * 
	 * @param prevPurchaseTime
	 *            当前列表最早一条的时间
	 * @param prevReqId
	 *            当前列表最早一条的id
	 * @param count
	 *            条数
	 * @param ignoreFail
	 *            是否忽略发送失败消费记录
	 */
	public static OnReturnResultWithCode<PurchaseLineVo> getSelfPurchaseLineLocal(long prevPurchaseTime, long prevReqId, int count, boolean ignoreFail) {
		logStart("PurchaseService", "getSelfPurchaseLineLocal", "prevPurchaseTime=" + prevPurchaseTime + ",prevReqId=" + prevReqId + ",count=" + count + ",ignoreFail=" + ignoreFail);
		OnReturnResultWithCode<PurchaseLineVo> result = new OnReturnResultWithCode<PurchaseLineVo>();
		// Extra records are collected first and the page is appended after them. The sort below
		// then sets the final order, so extra records are not forced to the top.
		List<PurchaseLineVo> voList = new ArrayList<PurchaseLineVo>();
		try {
			// 请求第一页且不忽略发送失败的消费记录时，加入本地保存的发送失败记录
			if (prevPurchaseTime <= 0 && prevReqId <= 0 && !ignoreFail) {
				// A call counts as the first page only when both cursor values are zero or less.
				// For example, prevPurchaseTime=0 and prevReqId=0 with ignoreFail=false merges the
				// queryAll records in. prevPurchaseTime=5000 and prevReqId=42 skips them and reads
				// only the page.
				List<Purchase> purchases;

				purchases = PurchaseDaoImpl.getInstance().queryAll();

				List<PurchaseLineVo> unsuccessVos = PurchaseLineVo.PurchaseLineFactory.fromPurchases(purchases);
				AppLogger.info("[getSelfPurchaseLineLocal]unsuccessVos=" + unsuccessVos);
				voList.addAll(unsuccessVos);
			}

			// 分页获取消费记录
			List<Purchase> purchases = PurchaseDaoImpl.getInstance().queryPage(prevPurchaseTime, prevReqId, count);
			// 转换
			List<PurchaseLineVo> successVos = PurchaseLineVo.PurchaseLineFactory.fromPurchases(purchases);
			voList.addAll(successVos);
			// 排序
			Collections.sort(voList);
			// Collections.sort needs PurchaseLineVo to be Comparable, and that compareTo decides
			// how merged and paged records interleave.
			result.dataList = voList;
			logEnd("PurchaseService", "getSelfPurchaseLineLocal", result);
		} catch (Exception e) {
			AppLogger.error("[getSelfPurchaseLineLocal]PurchaseDaoImpl.getPurchaseDao().queryByPage异常", e);
			// On any exception dataList is left unset and the result carries the SQL-exception
			// error, so callers must check the error flag before reading data.
			CallbackUtils.markSqlException(result);
		}
		return result;
	}

	/**
	 * 获取自己消费记录
	 * 
	 * @param prevPurchaseTime
	 *            当前列表最早一条的时间
	 * @param prevReqId
	 *            当前列表最早一条的id
	 * @param count
	 *            条数
	 */
	public static OnReturnResultWithCode<PurchaseLineVo> getSelfPurchaseLine(long prevPurchaseTime, long prevReqId, int count) {
		// Passes ignoreFail=false and readCache=true. The first page therefore includes the
		// queryAll records, and a network error falls back to the local page and count.
		return getSelfPurchaseLineNet(prevPurchaseTime, prevReqId, count, false, true);
	}

	/**
	 * 获取自己消费记录
	 * 
	 * @param prevPurchaseTime
	 *            当前列表最早一条的时间
	 * @param prevReqId
	 *            当前列表最早一条的id
	 * @param count
	 *            条数
	 * @param ignoreFail
	 *            是否忽略发送失败消费记录
	 * @param readCache
	 *            是否读取本地缓存
	 */
	public static OnReturnResultWithCode<PurchaseLineVo> getSelfPurchaseLineNet(final long prevPurchaseTime, final long prevReqId, final int count, final boolean ignoreFail, final boolean readCache) {
		logStart("PurchaseService", "getSelfPurchaseLineNet", "prevPurchaseTime=" + prevPurchaseTime + ",prevReqId=" + prevReqId + ",count=" + count + ",ignoreFail=" + ignoreFail + ",readCache=" + readCache);
		final OnReturnResultWithCode<PurchaseLineVo> result = new OnReturnResultWithCode<PurchaseLineVo>();
		// 组装请求参数
		final ConsumeListRequest request = new ConsumeListRequest();
		// The server cursor is sent only when both values are positive. With prevPurchaseTime=5000
		// and prevReqId=0 no cursor is sent, so the server is asked for its first page, while the
		// local queryPage still receives 5000 and 0.
		if (prevPurchaseTime > 0 && prevReqId > 0) {
			request.reqId = prevReqId;
			request.reqConsumeDate = prevPurchaseTime;
		}
		request.limit = count;
		// 分页获取本地消费记录，带上版本号
		List<Purchase> purchaseList = null;
		// A failing local read is only logged. The request still goes out with an empty
		// consumeList, so the server gets no versions for this page.
		try {
			purchaseList = PurchaseDaoImpl.getInstance().queryPage(prevPurchaseTime, prevReqId, count);
		} catch (Exception e) {
			AppLogger.error("[getSelfPurchaseLineNet]PurchaseDaoImpl.getPurchaseDao().queryByPage异常", e);
		}
		if (purchaseList != null && !purchaseList.isEmpty()) {
			// Each cached record adds its serverId and version, which tells the server which
			// records and versions the client already holds for this page.
			for (Purchase item : purchaseList) {
				ConsumeListRequest.ConsumeItemVersion itemVersion = new ConsumeListRequest.ConsumeItemVersion();
				itemVersion.itemId = item.serverId;
				itemVersion.version = item.version;
				request.consumeList.add(itemVersion);
			}
		}
		// 调用接口获取消费记录列表
		ExpenseProtobufNet.getConsumeList(request, new Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				// The error flag is copied in both branches before anything else, so callers can
				// always tell which path filled the result.
				result.error = info.error;
				if (info.error) {
					result.errorCode = info.errorCode;
					// With readCache false, a network error returns only error and errorCode, and
					// dataList stays unset.
					if (readCache) {
						OnReturnResultWithCode<PurchaseLineVo> localResult = PurchaseService.getSelfPurchaseLineLocal(prevPurchaseTime, prevReqId, count, ignoreFail);
						result.dataList = localResult.dataList;
						// total is reset to 0 first, so a failing countAll leaves 0 in the result
						// rather than a stale value.
						result.total = 0;
						try {
							result.total = (int) PurchaseDaoImpl.getInstance().countAll();
						} catch (Exception e) {
							AppLogger.error("[getSelfPurchaseLineNet]PurchaseDaoImpl.getPurchaseDao().queryPurcahseNum异常", e);
						}
					}
				} else {
					ConsumeListResponse dto = (ConsumeListResponse) info.data;
					// The server's deletions are applied before its records are saved. The page is
					// then re-read from the store, so the returned list reflects both changes.
					List<Purchase> purchaseList = ExpenseConverter.toPurchases(dto.consumeList);
					// 获取消费记录总数
					int total = dto.total;
					// 批量删除
					List<Long> deleteList = dto.consumeDelIds;
					if (deleteList != null && !deleteList.isEmpty()) {
						try {
							PurchaseDaoImpl.getInstance().deleteByIds(deleteList);
						} catch (Exception e) {
							PurchaseService.logError("PurchaseService", "getSelfPurchaseLineNet", "ImplDaoInstanceFactory.getPurchaseDao().batchDelete", e);
						}
					}
					// 保存获取的数据到本地
					if (purchaseList != null && !purchaseList.isEmpty()) {
						try {
							// Failures to delete or save are only logged. The re-read below still
							// runs and returns whatever the store holds.
							PurchaseDaoImpl.getInstance().savePurchase(null, purchaseList, -1L, false);
						} catch (Exception e) {
							PurchaseService.logError("PurchaseService", "getSelfPurchaseLineNet", "ImplDaoInstanceFactory.getPurchaseDao().batchInsertOrUpdateor", e);
						}
					}
					// 从本地重新读取当前页
					OnReturnResultWithCode<PurchaseLineVo> localResult = PurchaseService.getSelfPurchaseLineLocal(prevPurchaseTime, prevReqId, count, ignoreFail);
					result.dataList = localResult.dataList;
					// Both code and total take the server's total, not a local count, unlike the
					// error branch, which uses countAll.
					result.code = result.total = total;
				}
			}
		});
		// result is filled inside deliver. This line logs and returns the same object once
		// getConsumeList has returned.
		logEnd("PurchaseService", "getSelfPurchaseLineNet", result);
		return result;
	}

	/**
	 * 历史消费记录业务
	 */
	public static void createPurchase(final Purchase purchase, final ResultCallback<PurchaseLineVo> callback) {
		logStart("PurchaseService", "createPurchase", "purchase=" + purchase);
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// id stays 0 and is used as the save key only when purchase.id is not positive. A
				// new record is saved with key 0, and a record that already has a local id keeps
				// it. The long that save returns becomes purchase.id.
				int id = 0;
				try {
					ServiceHelper.prepareCreate(purchase);
					// 消费应用标识设置
					purchase.appFlagId = String.valueOf(System.currentTimeMillis());
					// 设置发送状态
					purchase.sendStatus = SendStatus.SENDING;
					// 持久化到本地
					purchase.id = (int) PurchaseDaoImpl.getInstance().save(purchase, purchase.id > 0 ? purchase.id : id);

					logEnd("PurchaseService", "createPurchase", "");

					// 构造返回ui的数据
					PurchaseLineVo vo = PurchaseLineVo.PurchaseLineFactory.fromPurchase(purchase);
					// 返回消费本地
					CallbackUtils.successCallback(callback, vo);
					// 发送事件通知
					EventBus.getDefault().post(new ContactEvent<PurchaseLineVo>(true, 0, vo));

					// 上传文件到文件服务器
					FileNetService.getInstance().uploadFiles(ServiceHelper.collectUploadFiles(purchase.attachments), purchase);
					return;
				} catch (Exception e) {
					// An exception from any step above, including preparation and the upload
					// start, is reported to the caller as an SQL error.
					logError("PurchaseService", "createPurchase", "ImplDaoInstanceFactory.getPurchaseDao().insertOrUpdate", e);
					CallbackUtils.sqlExceptionErrorCallback(callback);
				}
			}
		};
		runAsync(run, callback);
	}

	/**
	 * 编辑历史消费记录业务
	 */
	public static void modifyPurchase(final Purchase purchase, final ResultCallback<PurchaseLineVo> callback) {
		logStart("PurchaseService", "modifyPurchase", "purchase=" + purchase);
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					ServiceHelper.prepareModify(purchase);
					// 设置发送状态
					purchase.sendStatus = SendStatus.SENDING;
					// 持久化到本地
					purchase.id = (int) PurchaseDaoImpl.getInstance().save(purchase, purchase.serverId);
					logEnd("PurchaseService", "modifyPurchase", "");

					// 构造ui数据，返回本地
					PurchaseLineVo vo = PurchaseLineVo.PurchaseLineFactory.fromPurchase(purchase);
					CallbackUtils.successCallback(callback, vo);
					// 发送事件通知
					EventBus.getDefault().post(new ContactEvent<PurchaseLineVo>(true, 0, vo));

					// 上传文件到文件服务器
					FileNetService.getInstance().uploadFiles(ServiceHelper.collectUploadFiles(purchase.attachments), purchase);
					return;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		};
		runAsync(run, null);
	}

	/**
	 * 文件上传结束后调用：上传失败则标记为发送失败，否则把消费记录发送到服务器
	 * 
	 * @param purchase
	 *            消费记录
	 * @param uploadFileStatus
	 *            文件是否上传成功
	 */
	public static void createOrModifyPurchaseByFileNet(final Purchase purchase, final boolean uploadFileStatus) {
		logStart("PurchaseService", "createOrModifyPurchaseByFileNetService", "purchase=" + purchase + ",uploadFileStatus=" + uploadFileStatus);
		// When the upload fails the server is never contacted. The record is saved as FAILURE
		// under its local id, and a failure event with code 17 carries its vo.
		if (!uploadFileStatus) { // 若没有上传成功图片
			// 设置发送失败状态
			purchase.sendStatus = SendStatus.FAILURE;
			try {
				// 保存到数据库
				PurchaseDaoImpl.getInstance().save(purchase, purchase.id);
				AppLogger.info("[createOrModifyPurchaseByFileNetService]图片上次失败，重置失败状态，moment.id=" + purchase.id);
			} catch (Exception e) {
				AppLogger.error("[createOrModifyPurchaseByFileNetService]PurchaseDaoImpl.dao.insertOrUpdate异常", e);
			}

			PurchaseLineVo vo = PurchaseLineVo.PurchaseLineFactory.fromPurchase(purchase);
			// 发送事件通知
			EventBus.getDefault().post(new ContactEvent<PurchaseLineVo>(false, 17, vo));

			return;
		}

		new BackgroundTask() {

			@Override
			public void run() {
				// A serverId of 0 means the server never assigned an id, so the record is created
				// there. For example, serverId 0 goes to createPurchaseNet and serverId 88 goes to
				// modifyPurchaseNet, each on a BackgroundTask.
				if (purchase.serverId == 0) {
					createPurchaseNet(purchase);
				} else {
					modifyPurchaseNet(purchase);
				}

			}
		}.start();
	}

	/**
	 * Reloads a stored record by its local id, refreshes createdTime, marks it SENDING, saves it,
	 * answers the caller and restarts its attachment upload. The result then flows through
	 * createOrModifyPurchaseByFileNet like a new record.
	 */
	public static void resendPurchase(final int localId, final ResultCallback<PurchaseLineVo> callback) {
		logStart("PurchaseService", "resendPurchase", "localId=" + localId);
		runAsync(new Runnable() {

			@Override
			public void run() {
				Purchase purchase = null;
				try {
					purchase = PurchaseDaoImpl.getInstance().queryById(localId);
					// When queryById returns null, the callback receives neither success nor
					// error, and only the log line below runs.
					if (purchase != null) {
						// 设置创建时间
						purchase.createdTime = ApplicationUtils.getCurrentTime();
						purchase.sendStatus = SendStatus.SENDING;
						PurchaseDaoImpl.getInstance().save(purchase, localId);
						logEnd("PurchaseService", "resendPurchase", "");
						CallbackUtils.successCallback(callback, PurchaseLineVo.PurchaseLineFactory.fromPurchase(purchase));

						// 上传文件到文件服务器
						FileNetService.getInstance().uploadFiles(ServiceHelper.collectUploadFiles(purchase.attachments), purchase);
					}
				} catch (Exception e) {
					logError("PurchaseService", "resendPurchase", "ImplDaoInstanceFactory.getPurchaseDao().queryById", e);
					CallbackUtils.sqlExceptionErrorCallback(callback);
				}
				logEnd("PurchaseService", "resendPurchase", "");
			}
		}, callback);

	}

	public static void deletePurchaseLocal(final int localId, final ResultCallback<Integer> callback) {
		logStart("PurchaseService", "deletePurchaseLocal", "localId=" + localId);
		runAsync(new Runnable() {
			@Override
			public void run() {
				try {
					// Deletes by the given local id through deleteByType. The ConsumeParam event
					// and the success callback are sent only if this call does not throw.
					PurchaseDaoImpl.getInstance().deleteByType(localId);

					logEnd("PurchaseService", "deletePurchaseLocal", Integer.valueOf(localId));

					ConsumeParam consumeParam = new ConsumeParam();
					// A freshly constructed ConsumeParam with no fields set is posted after the
					// delete and before the callback.
					EventBus.getDefault().post(consumeParam);

					CallbackUtils.successCallback(callback, Integer.valueOf(localId));
				} catch (Exception e) {
					logError("PurchaseService", "deletePurchaseLocal", "ImplDaoInstanceFactory.getPurchaseDao().deleteById", e);
					CallbackUtils.sqlExceptionErrorCallback(callback);
				}
			}
		}, callback);
	}

	/**
	 * Runs synchronously on the calling thread. data can be null when no record matches the id,
	 * and that case is not marked as an error.
	 */
	public static OnReturnResultWithCode<Purchase> getPurchaseLocal(final int localId) {
		logStart("PurchaseService", "getPurchaseLocal", "localId=" + localId);
		OnReturnResultWithCode<Purchase> result = new OnReturnResultWithCode<Purchase>();
		try {
			result.data = PurchaseDaoImpl.getInstance().queryById(localId);
		} catch (Exception e) {
			logError("PurchaseService", "getPurchaseLocal", "ImplDaoInstanceFactory.getPurchaseDao().deleteById", e);
			CallbackUtils.markSqlException(result);
		}
		logEnd("PurchaseService", "getPurchaseLocal", result);
		return result;
	}

	/**
	 * Fetches one record from the server by serverId and converts it into a detail view. Nothing
	 * is written to the local store.
	 */
	public static OnReturnResultWithCode<PurchaseDetailVo> getPurchaseNet(final long serverId) {
		logStart("PurchaseService", "getPurchaseNet", "serverId=" + serverId);
		final OnReturnResultWithCode<PurchaseDetailVo> result = new OnReturnResultWithCode<PurchaseDetailVo>();
		RecordIdRequest request = new RecordIdRequest();
		request.recordId = serverId;
		ExpenseProtobufNet.getConsume(request, new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				if (info.error) {
					// On error, data stays null and only the error code is set on the result.
					CallbackUtils.setError(result, info.errorCode);
				} else {
					ConsumeResponse dto = (ConsumeResponse) info.data;
					Purchase purchase = ExpenseConverter.toPurchase(dto.consume);
					PurchaseDetailVo vo = PurchaseDetailVo.PurchaseDetailFactory.fromPurchase(purchase);
					try {
						// createdBy is a string parsed as an int. For example, "123" gives
						// createdById 123 and then loads the contact. A non-numeric value throws
						// before loadContact, is logged, and the vo is still returned without the
						// contact.
						vo.createdById = Integer.parseInt(purchase.createdBy);
						VoHelper.loadContact(vo);
					} catch (Exception e) {
						AppLogger.error("[getPurchaseNet]purchase.createdBy :" + purchase.createdBy + " parseInt catch Exception", e);
					}
					result.data = vo;
				}
			}
		});
		logEnd("PurchaseService", "getPurchaseNet", result);
		return result;
	}

	public static void deletePurchaseNet(final long serverId, final ResultCallback<Long> callback) {
		logStart("PurchaseService", "deletePurchaseNet", "serverId=" + serverId);
		new BackgroundTask() {

			@Override
			public void run() {
				// The delete request always carries exactly one id, the given serverId.
				IdsRequest request = new IdsRequest();
				request.ids = new ArrayList<Long>();
				request.ids.add(Long.valueOf(serverId));
				ExpenseProtobufNet.deleteConsumes(request, new Callback() {
					@Override
					public <T> void deliver(CallbackInfo<T> info) {
						CallbackInfo<Long> result = new CallbackInfo<Long>();
						if (info.error) {
							result.error = info.error;
							result.errorCode = info.errorCode;
						} else {
							try {
								// The local row is deleted by serverId only after the server
								// confirms. A local failure is logged, yet the callback still
								// receives data=serverId.
								PurchaseDaoImpl.getInstance().deleteById(serverId);
							} catch (Exception e) {
								PurchaseService.logError("PurchaseService", "deletePurchaseNet", "ImplDaoInstanceFactory.getPurchaseDao().deleteByServerId", e);
							}
							result.data = serverId;
						}
						PurchaseService.logEnd("PurchaseService", "deletePurchaseNet", "");
						// deliver is called on both the error and success paths, so callback must
						// not be null.
						callback.deliver(result);
					}
				});
			}
		}.start();
	}

	/** 发送新建的消费记录到服务器 */
	private static void createPurchaseNet(final Purchase purchase) {
		logStart("PurchaseService", "createPurchaseNet", "purchase=" + purchase);
		// On error the record is saved as FAILURE under its local id and the event carries the
		// server's errorCode. On success applyPurchaseSync merges the CreatedRecordResponse into
		// the record before it is saved as SUCCESS.
		ExpenseProtobufNet.createConsume(ExpenseConverter.toPurchaseDto(purchase), new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				ContactEvent<PurchaseLineVo> eventData;
				// 发送失败
				if (info.error) {
					// 设置发送状态
					purchase.sendStatus = SendStatus.FAILURE;
					try {
						// 保存到数据库
						PurchaseDaoImpl.getInstance().save(purchase, purchase.id);
						AppLogger.info("[createPurchaseNet]发送失败，重置失败状态，purchase.id=" + purchase.id + ", errorCode=" + info.errorCode);
					} catch (Exception e) {
						AppLogger.error("[createPurchaseNet]PurchaseDaoImpl.dao.insertOrUpdate异常", e);
					}

					PurchaseLineVo vo = PurchaseLineVo.PurchaseLineFactory.fromPurchase(purchase);
					eventData = new ContactEvent<PurchaseLineVo>(false, info.errorCode, vo);
				} else {// 发送成功
					CreatedRecordResponse dto = (CreatedRecordResponse) info.data;

					ExpenseConverter.applyPurchaseSync(purchase, dto);
					// 修改发送状态
					purchase.sendStatus = SendStatus.SUCCESS;
					// 保存到本地
					try {
						PurchaseDaoImpl.getInstance().save(purchase, purchase.id);
						AppLogger.info("[createPurchaseNet]发送成功，重置成功状态，purchase.id=" + purchase.id + ", purchase.serverId=" + purchase.serverId);
					} catch (Exception e) {
						AppLogger.error("[createPurchaseNet]PurchaseDaoImpl.dao.insertOrUpdateSynchronized", e);
					}

					PurchaseLineVo vo = PurchaseLineVo.PurchaseLineFactory.fromPurchase(purchase);
					eventData = new ContactEvent<PurchaseLineVo>(true, 0, vo);
				}
				// Exactly one event is posted per server response, with success true and code 0
				// only on the success branch.
				EventBus.getDefault().post(eventData);
			}
		});
	}

	/** 发送编辑后的消费记录到服务器 */
	private static void modifyPurchaseNet(final Purchase purchase) {
		logStart("PurchaseService", "modifyPurchaseNet", "purchase=" + purchase);
		ExpenseProtobufNet.modifyConsume(ExpenseConverter.toPurchaseUpdateDto(purchase), new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> info) {

				ContactEvent<PurchaseLineVo> eventData;
				// 发送失败
				if (info.error) {
					// 服务器上该记录已被删除
					if (info.errorCode == -502) {
						// 设置发送状态
						purchase.sendStatus = SendStatus.FAILURE;
						try {
							// 删除本地记录
							PurchaseDaoImpl.getInstance().deleteById(purchase.serverId);
							AppLogger.info("[modifyPurchaseNet]该消费记录已被删除，purchase.serverId=" + purchase.serverId + ", errorCode=" + info.errorCode);
						} catch (Exception e) {
							AppLogger.error("[modifyPurchaseNet]PurchaseDaoImpl.dao.deleteByServerId", e);
						}
					} else {
						// 设置发送状态
						purchase.sendStatus = SendStatus.FAILURE;
						try {
							// 保存到数据库
							PurchaseDaoImpl.getInstance().save(purchase, purchase.serverId);
							AppLogger.info("[modifyPurchaseNet]发送失败，重置失败状态，purchase.serverId=" + purchase.serverId + ", errorCode=" + info.errorCode);
						} catch (Exception e) {
							AppLogger.error("[modifyPurchaseNet]PurchaseDaoImpl.dao.insertOrUpdate异常", e);
						}
					}

					PurchaseLineVo vo = PurchaseLineVo.PurchaseLineFactory.fromPurchase(purchase);
					eventData = new ContactEvent<PurchaseLineVo>(false, info.errorCode, vo);
				} else {// 发送成功
					purchase.sendStatus = SendStatus.SUCCESS;
					// The status is set to SUCCESS before applyPurchaseUpdate copies in the
					// ModifyDateResponse. The record is then saved with serverId as the key.
					ExpenseConverter.applyPurchaseUpdate(purchase, (ModifyDateResponse) info.data);
					try {
						// 修改本地
						PurchaseDaoImpl.getInstance().save(purchase, purchase.serverId);
						AppLogger.info("[modifyPurchaseNet]发送成功，修改本地数据，purchase.id=" + purchase.id + ", purchase.serverId=" + purchase.serverId);
					} catch (Exception e) {
						AppLogger.error("[modifyPurchaseNet]PurchaseDaoImpl.dao.insertOrUpdate异常", e);
					}
					PurchaseLineVo vo = PurchaseLineVo.PurchaseLineFactory.fromPurchase(purchase);
					eventData = new ContactEvent<PurchaseLineVo>(true, 0, vo);
				}
				// 发送事件通知
				EventBus.getDefault().post(eventData);
			}
		});
	}

}
