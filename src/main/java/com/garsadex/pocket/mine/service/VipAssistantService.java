package com.garsadex.pocket.mine.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.log.AppLogger;

/**
 * 企业的 VIP 专属客服 (助手).
 * <p>
 * 查询 (PB_DcGetVipAssistant) 与咨询记录 (PB_DcVipAssistantConsult) 在协议码表中没有协议码,
 * 不能发往服务端: 查询回调错误 (界面保留空白信息), 咨询记录只写日志.
 */
public final class VipAssistantService {

    private static final String TAG = "VipAssistantService";

    private VipAssistantService() {
    }

    /** 当前企业的 VIP 助手; 成功时 info.data 为 VipAssistantVo. */
    public static void fetchVipAssistant(Callback callback) {
        AppLogger.warn(TAG, "vip assistant query has no protocol code");
        CallbackUtils.errorCallback(callback, ErrorCodes.DEFAULT_ERROR);
    }

    /** 记下用户联系了该助手 (打电话/QQ). */
    public static void recordContact(long vipId) {
        AppLogger.warn(TAG, "vip assistant consult has no protocol code, vip=" + vipId);
    }
}
