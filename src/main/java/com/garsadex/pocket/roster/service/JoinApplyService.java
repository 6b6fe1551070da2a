/*
 * Syncs join applications with the server using a version number kept in SyncTableStatus, and
 * sends accept or reject decisions. Both public methods do their network work on a new Thread, so
 * callbacks run off the caller's thread.
 */
package com.garsadex.pocket.roster.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.dao.SyncTableStatusDaoImpl;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_SetJoinApplyReq;
import com.garsadex.pocket.roster.dao.ApplyManager;
import com.garsadex.pocket.roster.net.ApplyListResponse;
import com.garsadex.pocket.roster.net.ApplyNetwork;
import com.garsadex.pocket.roster.pojo.Apply;
import com.garsadex.pocket.roster.pojo.ApplyStatus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 申请服务
 */
public class JoinApplyService {

	static final String TAG = JoinApplyService.class.getSimpleName();

	/**
	 * 从服务器获取数据
	 * @param callback 回调
	 */
	public void syncApplies(final Callback callback) {

		// A null callback makes the call do nothing, since results could not be delivered.
		if (callback == null) {
			return;
		}

		try {
			long maxVersion = SyncTableStatusDaoImpl.INSTANCE.getVersion(new Apply());
			// A stored version that is not positive is sent as 0.
			final long localVersion = (maxVersion > 0) ?  maxVersion : 0;
			
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					ApplyNetwork.fetchApplies(localVersion, new Callback() {

						@Override
						public <T> void deliver(CallbackInfo<T> result) {

							// 网络错误， 直接回调错误
							if(result == null){
								CallbackInfo<Object> nul = new CallbackInfo<Object>();
								nul.error = true;
								callback.deliver(nul);
								return;
								
							}else if(!result.error){
								//服务器没有错误
								ApplyListResponse applyList = (ApplyListResponse) result.data;
								if (applyList != null) {
									// 服务器有正确返回数据
									if (localVersion == applyList.version) {
										// 服务器版本号和本地版本号一致，从DB里面捞取数据
										try {
											List<Apply> applies = ApplyManager.getInstance().listPendingApplies();
											CallbackInfo<Apply> cb = new CallbackInfo<Apply>();
											cb.dataList = applies;
											callback.deliver(cb);
										} catch (SQLException e) {
											e.printStackTrace();
										}
									} else {
										// 版本号不一致， 从服务器获取数据
										List<Apply> applies = applyList.applies;
										CallbackInfo<Apply> cb = new CallbackInfo<Apply>();
										cb.dataList = applies;
										callback.deliver(cb);
										// 做一次统一数据库更新
										if (applies != null) {
											for (Apply one : applies) {
												try {
													ApplyManager.getInstance().saveApply(one);
												} catch (SQLException e) {
													e.printStackTrace();
												}
											}
											try {
												// The version is cast to int before it is saved.
												SyncTableStatusDaoImpl.INSTANCE.saveVersion(new Apply(),
														(int) applyList.version);
											} catch (SQLException e) {
												e.printStackTrace();
											}
										}
									}
								}
								return;
							}else{
								
								CallbackInfo<Object> cb = new CallbackInfo<Object>();
								cb.error = true;
								cb.errorCode = result.errorCode;
								callback.deliver(cb);
							}
						}
					});
				}
			});
			t.start();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新申请的状态
	 * @param applyId 申请ID
	 * @param status 申请状态
	 * @param callback 回调
	 */
	public void updateApplyStatus(final long applyId, final ApplyStatus status, final Callback callback) {
		// Invalid arguments do nothing, and no callback is made.
		if(applyId > 0 && status != null && callback != null) {
			new Thread(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					List<Long> ids = new ArrayList<Long>();
					ids.add(applyId);
					PB_SetJoinApplyReq.PB_Action action = null;
					// Only ACCEPT and REJECT map to an action. Any other status is logged, and no
					// callback is made.
					if(status == ApplyStatus.ACCEPT) {
						action = PB_SetJoinApplyReq.PB_Action.ACCEPT;
					} else if(status == ApplyStatus.REJECT) {
						action = PB_SetJoinApplyReq.PB_Action.REJECT;
					} else {
						AppLogger.info(TAG, "illegual Applystatus arguments");
						return;
					}

					ApplyNetwork.setJoinApply(ids, action, new Callback() {
						@Override
						public <T> void deliver(CallbackInfo<T> result) {
							// The server result is passed through unchanged. The local apply
							// status is updated only on success, and before the callback.
							if(result == null) {
								callback.deliver(result);
								return;
							}

							if(result.error) {
								callback.deliver(result);
								return;
							}

							try {
								Apply apply = ApplyManager.getInstance().getApplyById(applyId);
								if(apply != null) {
									apply.applyStatus = status;
									ApplyManager.getInstance().saveApply(apply);
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}

							callback.deliver(result);
						}
					});
				}
			}).start();
			
		} 
	}

}
