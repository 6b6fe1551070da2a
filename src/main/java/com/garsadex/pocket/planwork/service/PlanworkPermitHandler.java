package com.garsadex.pocket.planwork.service;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.planwork.pojo.PwStatComParam;
import com.garsadex.pocket.protobuf.PB_PwGetStatPermitReq;
import com.garsadex.pocket.protobuf.PB_PwGetStatPermitRsp;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.garsadex.pocket.utils.prefs.PreferenceStore;

import java.io.IOException;

/**
 * 计划工作统计: 查看统计的权限 (PW_GET_STAT_PERMIT, 启动同步时经 savePermit 存下, 推送时经 handle 重取)
 * 与统计列表的显示方式.
 * <p>
 * 权限状态: 1 需向服务端确认 (申请中), 2 可以查看, 3 无权限 (显示申请提示); 未取到时为 1.
 * 统计数据的查询 (PB_PwGetStatList, PB_PwGetDayClockStat*, PB_PwGetReportStat* ...) 没有协议码,
 * 不能发往服务端: 这些方法返回错误结果.
 */
public class PlanworkPermitHandler {

    private static final String TAG = "PlanworkPermitHandler";

    public static final int PERMIT_CHECK = 1;
    public static final int PERMIT_ALLOWED = 2;
    public static final int PERMIT_DENIED = 3;

    private static final String PREFS_NAME = "planwork_permit";
    private static final short SERVER_TYPE = (short) ProtocolCodes.toCategory(ProtocolCodes.PW_GET_STAT_PERMIT);

    /** 迟到/早退列表的时间显示: 1 打卡时间, 2 迟到/早退时长. */
    private static int showTimeType = 1;

    private PlanworkPermitHandler() {
    }

    // ======== 权限 ========

    /** 存下服务端返回的统计权限状态. */
    public static void savePermit(PB_PwGetStatPermitRsp rsp) {
        if (rsp == null || rsp.status == null) {
            return;
        }
        prefs().putInt(key(), rsp.status);
    }

    /** 本地的统计权限状态, 未取到时为 1 (需确认). */
    public static int getPermission() {
        return prefs().getInt(key(), PERMIT_CHECK);
    }

    /** 向服务端查询统计权限 (申请状态), 存下后回调 info.data 为状态 (Integer). */
    public static void queryApplyState(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ProtoRequest2<PB_PwGetStatPermitRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        return new PB_PwGetStatPermitReq();
                    }

                    @Override
                    public void onResponse(PB_PwGetStatPermitRsp rsp) throws IOException {
                        if (rsp == null) {
                            CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                        } else if (rsp.result != null && rsp.result < 0) {
                            CallbackUtils.errorCallback(callback, rsp.result);
                        } else {
                            savePermit(rsp);
                            CallbackUtils.successCallback(callback, rsp.status);
                        }
                    }
                }.send(SERVER_TYPE, ProtocolCodes.PW_GET_STAT_PERMIT, callback);
            }
        }, TAG).start();
    }

    // ======== 显示方式 ========

    public static void setShowTimeType(int type) {
        showTimeType = type;
    }

    public static int getPermitMode() {
        return showTimeType;
    }

    /** 时间显示方式的选中项 (从 1 起, 与 setShowTimeType 的值相同). */
    public static int getSelectIndex() {
        return showTimeType;
    }

    public static void setSelectIndex(int index) {
        showTimeType = index;
    }

    // ======== 统计查询 (无协议码) ========

    public static <T> OnReturnResultWithCode<T> queryLinks(long lastId, int count) {
        return PlanworkFormApi.fetchManList(new OnReturnResultWithCode<T>(), lastId, count);
    }

    public static <T> Callback.CallbackInfo<T> loadLinks() {
        return fail(new Callback.CallbackInfo<T>(), "links");
    }

    public static <T> Callback.CallbackInfo<T> queryOneDayDetail(PwStatComParam param) {
        return fail(new Callback.CallbackInfo<T>(), "one day detail");
    }

    public static <T> Callback.CallbackInfo<T> queryPersonList(PwStatComParam param, int actionType, long lastId,
                                                               int count) {
        return fail(new Callback.CallbackInfo<T>(), "person list");
    }

    public static <T> Callback.CallbackInfo<T> queryPersonReport(PwStatComParam param, long personId) {
        return fail(new Callback.CallbackInfo<T>(), "person report");
    }

    public static <T> Callback.CallbackInfo<T> queryPunchDetail(PwStatComParam param, int actionType, long personId) {
        return fail(new Callback.CallbackInfo<T>(), "punch detail");
    }

    public static <T> Callback.CallbackInfo<T> getPunchDetails(PwStatComParam param, long personId, int type) {
        return fail(new Callback.CallbackInfo<T>(), "punch details");
    }

    public static <T> Callback.CallbackInfo<T> getStatReports(PwStatComParam param, Long lastId, int count) {
        return fail(new Callback.CallbackInfo<T>(), "stat reports");
    }

    public static <T> Callback.CallbackInfo<T> getRecordTimes(long planworkPid, int planworkType, long lastTime,
                                                              int count) {
        return fail(new Callback.CallbackInfo<T>(), "record times");
    }

    // ======== 内部 ========

    private static <I extends Callback.CallbackInfo<?>> I fail(I info, String what) {
        AppLogger.warn(TAG, "planwork " + what + ": no protocol code for this query");
        info.error = true;
        info.errorCode = ErrorCodes.DEFAULT_ERROR;
        return info;
    }

    private static PreferenceStore prefs() {
        return new PreferenceStore(MoaApplication.getInstance2(), PREFS_NAME);
    }

    private static String key() {
        return "stat_permit_" + MoaApplication.getInstance2().getCurrentUserId();
    }
}
