/*
 * Sends statistics and operations reports to the server and fetches public messages, each on a
 * background job so callers are not blocked. Webpage-use reports go out as JSON bytes and
 * channel-relate reports as a protobuf message. Both use a NoopCallback, so their replies are
 * ignored. Public-message fetching is the only path that reports back, through the caller's
 * callback.
 */
package com.garsadex.pocket.statistics.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.ApplicationUtils.BuildInfo;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.NoopCallback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.job.AsyncJob;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_OprtChannelRelate;
import com.garsadex.pocket.protobuf.PB_OprtManChannelRelateReq;
import com.garsadex.pocket.protobuf.PB_OprtManGetPublicMsgReq;
import com.garsadex.pocket.protobuf.PB_OprtManGetPublicMsgRsp;
import com.garsadex.pocket.statistics.vo.NetOprtManWebpageUseInfo;
import com.garsadex.pocket.utils.DeviceInfo;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.net.request.ProtoRequest;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OprtProto {
    /**
     * Log tag used when a public-message reply cannot be converted.
     */
    public final String tag = "OprtProto";

    /**
     * Source-only marker on relateType in reportChannelRelate. It declares no allowed values, so
     * it does not narrow what may be passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatisticsType {
    }

    /***
     * 上报H5统计信息
     *
     * @param webpagekey 事件key值
     */
    public void reportWebpageUse(String webpagekey) {
        // Delegates with no extra and no URL, so the device identifier is kept and url is reported
        // as null.
        reportWebpageUseInfo(webpagekey, null, null);
    }


    /***
     * 上报H5统计信息
     *
     * @param webpagekey 事件key值
     */
    public void reportWebpageUseInfo(final String webpagekey, final String extra, final String obj_url) {
        new BackgroundTask() {
            @Override
            public void run() {
                NetOprtManWebpageUseInfo info = new NetOprtManWebpageUseInfo();
                info.platform = 0;
                BuildInfo deviceinfo = AppSession.getInstance().getDeviceInfo();
                // Device fields and url are filled only when the session has build info. Without
                // it, a given obj_url is not sent either.
                if (deviceinfo != null) {
                    info.device = deviceinfo.extra;
                    info.version = deviceinfo.version;
                    info.identifier = deviceinfo.device;
                    info.network = deviceinfo.network;
                    info.url = obj_url;
                }
                info.webpagekey = webpagekey;
                if (!TextUtils.isEmpty(extra)) {
                    // A non-empty extra replaces the device identifier, so the identifier field
                    // carries either the device value or the caller's extra, never both.
                    info.identifier = extra;
                }
                // The report body is raw default-charset JSON bytes, so getBytes is overridden to
                // return them directly instead of building a message.
                final String json = new Gson().toJson(info);

                ProtoRequest req = new ProtoRequest() {
                    @Override
                    public byte[] getBytes() {
                        return json.getBytes();
                    }

                    // The reply is not read, so nothing about the outcome reaches any caller.
                    @Override
                    public void parseResponse(ByteArrayInputStream bin, Callback callback) throws IOException {

                    }
                };
                req.setDataType((short) 8);
                // With a NoopCallback, send failures are not reported back to the code that asked
                // for the report.
                req.send((short) 51, ProtocolCodes.OPRTMAN_WEBPAGE_USE, new NoopCallback(), 2);

            }
        }.start();
    }

    /***
     * 渠道号关联
     *
     * @param admin      管理员
     * @param did        所属公司did
     * @param relateType 操作种类
     * @param mobile     手机号码
     */
    public void reportChannelRelate(final boolean admin, final long did, final @StatisticsType int relateType,
    		final String mobile) {
        // The message is built inside the job, so the channel name and device unique code are read
        // on the background thread at send time.
        AsyncJob channelRelateJob = new AsyncJob() {

            @Override
            public void run() {
                ProtoRequest req = new ProtoRequest() {
                    @Override
                    public Message buildRequest() {
                    	PB_OprtChannelRelate relate = new PB_OprtChannelRelate();
                        String c = ActivityUtils.getChannelName(MoaApplication.getInstance2().getApplicationContext());
                        AppLogger.info("channel", "channel = " + c);
                        relate.channel = c;
                        relate.relate_type = relateType;
                        relate.unique_code = new DeviceInfo().getUniqueCode();
                        relate.admin = admin;
                        relate.mobile = mobile;
                        // did is set only when positive, so zero or a negative value leaves the
                        // field unset in the message.
                        if (did > 0) {
                        	relate.did = did;
                        }
                        PB_OprtManChannelRelateReq body = new PB_OprtManChannelRelateReq();
                        body.channel_relate = relate;
                        return body;
                    }
                };
                req.send((short) 51, ProtocolCodes.OPRTMAN_CHANNEL_RELATE, new NoopCallback(), 2);
            }
        };
        // Started with a null callback, and the request itself uses a NoopCallback, so nothing
        // reports completion or failure.
        channelRelateJob.start(null);
    }


    /**
     * 从服务器获取公共消息
     *
     * @param callback 当json转换对象错误返回ErrorCodes.JSON_TO_OBJECT_NULL
     */
    public void fetchPublicMessages(final Callback callback) {
        // Unlike the report methods, this passes the caller's callback to both the task and the
        // request.
        new BackgroundTask() {
            @Override
            public void run() {
                ProtoRequest2<PB_OprtManGetPublicMsgRsp> req = new ProtoRequest2<PB_OprtManGetPublicMsgRsp>() {
                    @Override
                    public Message buildRequest() {
                        return new PB_OprtManGetPublicMsgReq();

                    }

                    // Receives the reply already decoded. A null reply is treated as a conversion
                    // failure and reported with JSON_TO_OBJECT_NULL.
                    @Override
                    public void onResponse(PB_OprtManGetPublicMsgRsp response) throws IOException {
                        CallbackInfo<PB_OprtManGetPublicMsgRsp> info = new CallbackInfo<PB_OprtManGetPublicMsgRsp>();
                        if (response == null) {
                            AppLogger.info(tag, "json to Object error");
                            CallbackUtils.errorCallback(callback, ErrorCodes.JSON_TO_OBJECT_NULL);
                        } else {

                            Integer result = response.result;
                            // A negative result is delivered through deliver with error set and no
                            // data, not through errorCallback, so the numeric code is not passed
                            // along.
                            if (result != null && result < 0) {
                                info.error = true;
                                callback.deliver(info);
                            } else {
                                info.data = response;
                                callback.deliver(info);
                            }

                        }
                    }
                };
                req.send((short) 51, ProtocolCodes.OPRTMAN_GET_PUBLIC_MSG, callback);
            }
        }.start(callback);
    }

}
