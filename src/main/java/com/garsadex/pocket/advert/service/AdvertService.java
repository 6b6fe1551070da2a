/*
 * Gives the app its advert from local storage or from the server. getAdvertNet sends the stored
 * advert's version and saves any advert the server returns through AdvertDaoImpl. It then rereads
 * the local copy, so callers receive the stored form with parsed attachments. closeAdvertLocal
 * marks an advert closed on a background task and reports through a ResultCallback. Results travel
 * in OnReturnResultWithCode with data, error, errorCode and code fields.
 */
package com.garsadex.pocket.advert.service;

import com.garsadex.pocket.advert.dao.AdvertDaoImpl;
import com.garsadex.pocket.advert.net.AdvertRequest;
import com.garsadex.pocket.advert.pojo.Advert;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.AttachmentConverter;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.protobuf.PB_AppAd;
import com.garsadex.pocket.protobuf.PB_AppGetAdReq;
import com.garsadex.pocket.protobuf.PB_AppGetAdRsp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AdvertService extends BaseService {

	/** 本地获取广告数据 */
	public static OnReturnResultWithCode<Advert> getAdvertLocal(final long appid) {
		// 打印请求日志
		logRequest("AdvertService", "getAdvertLocal", "appID=" + appid);
		// 结果
		final OnReturnResultWithCode<Advert> d = new OnReturnResultWithCode<Advert>();
		// Any exception, not only SQL ones, is recorded as an SQL error on the result; data stays
		// null when no advert is stored.
		try {
			Advert advert = AdvertDaoImpl.getInstance().queryLastByAppId(appid);
			d.data = advert;

		} catch (Exception e) {
			logError("AdvertService", "getAdvertLocal", "ImplDaoInstanceFactory.getAdvertDao().queryLastByAppId", e);
			CallbackUtils.markSqlException(d);
		}
		logEnd("AdvertService", "getAdvertLocal", d);
		return d;
	}

	/** 取远程广告 */
	public static OnReturnResultWithCode<Advert> getAdvertNet(final long appid, final boolean refresh) {
		logRequest("AdvertService", "getAdvertNet", "appID=" + appid);
		// 结果
		final OnReturnResultWithCode<Advert> d = new OnReturnResultWithCode<Advert>();
		// 请求
		PB_AppGetAdReq request = new PB_AppGetAdReq();
		request.appid = appid;
		// Version 0 is sent when no advert is stored or the lookup fails; otherwise the stored
		// advert's version is sent.
		request.version = 0;

		try {
			Advert advert = AdvertDaoImpl.getInstance().queryLastByAppId(appid);
			// 如果有广告信息，更新上次广告记录的版本
			if (advert != null) {
				request.version = advert.version;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// 获取广告接口
		AdvertRequest.send(request, new Callback() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> void deliver(CallbackInfo<T> cinfo) {
				d.error = cinfo.error;
				if (cinfo.error) {
					d.errorCode = cinfo.errorCode;
					// code becomes 1 only for ErrorCodes.NET_ERROR. It is written to d only in the
					// refresh branch, which also replaces the error fields with those of the local
					// read.
					boolean isNetError = d.errorCode == ErrorCodes.NET_ERROR;
					int code = isNetError ? 1 : 0;

					// 如果强制刷新
					if (refresh) {
						// 返回本地的
						OnReturnResultWithCode<Advert> localResult = getAdvertLocal(appid);
						d.data = localResult.data;
						d.error = localResult.error;
						d.errorCode = localResult.errorCode;
						d.code = code;
					}
				} else {
					PB_AppGetAdRsp rsp = (PB_AppGetAdRsp) cinfo.data;
					Advert advert = null;
					if (rsp != null && rsp.ad != null) {
						PB_AppAd ad = rsp.ad;
						advert = new Advert();
						// Missing numeric fields default to 0, and the single pic becomes the only
						// attachment.
						advert.appID = ad.appid == null ? 0 : ad.appid;
						advert.productID = ad.adid == null ? 0 : ad.adid;
						advert.productName = ad.ad_name;
						advert.lastTime = ad.v_time == null ? 0 : ad.v_time;
						advert.url = ad.url;
						advert.version = ad.version == null ? 0 : ad.version;

						List<Attachment> attatchments = new ArrayList<Attachment>();
						attatchments.add(AttachmentConverter.toAttachment(ad.pic));
						advert.attachments = attatchments;
					}
					if (advert != null) {
						try {
							AdvertDaoImpl.getInstance().insertOrUpdateByAppId(advert, appid);
						} catch (Exception e) {
							logError("AdvertService", "getAdvertNet", " AdvertDaoImpl.getAdvertDao().insertOrUpdateByAppid", e);
						}
					}
					// Rereading after the save means that a response without an ad, or a failed
					// save, still returns whatever is stored for appid; code 1 marks a successful
					// network reply.
					OnReturnResultWithCode<Advert> localResult = getAdvertLocal(appid);
					d.data = localResult.data;
					d.error = localResult.error;
					d.errorCode = localResult.errorCode;
					d.code = 1;
				}
			}
		});

		logEnd("AdvertService", "getAdvertNet", d);
		return d;
	}

	/**
	 * The flag is written through insertOrUpdateByAppId, so it lands on the row that
	 * queryLastByAppId finds for the advert's appID, and the advert takes that row's id.
	 */
	public static void closeAdvertLocal(final int localId, final ResultCallback<Integer> cb) {
		logRequest("AdvertService", "closeAdvertLocal", "localId=" + localId);
		runAsync(new Runnable() {
			@Override
			public void run() {
				try {
					Advert advert = AdvertDaoImpl.getInstance().findById(Advert.class, localId);
					advert.is_closed = 1;
					AdvertDaoImpl.getInstance().insertOrUpdateByAppId(advert, advert.appID);
					logEnd("AdvertService", "closeAdvertLocal", localId);
					CallbackUtils.successCallback(cb, localId);
				} catch (Exception e) {
					logError("AdvertService", "closeAdvertLocal",
							"ImplDaoInstanceFactory.getAdvertDao().insertOrUpdateByAppid", e);
					CallbackUtils.sqlExceptionErrorCallback(cb);
				}
			}
		}, cb);
	}

}
