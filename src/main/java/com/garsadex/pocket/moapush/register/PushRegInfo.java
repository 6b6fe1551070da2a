/*
 * Plain holder for the data sent when binding a device to the push server; pushType decides which
 * vendor identifier or channel info is read.
 */
package com.garsadex.pocket.moapush.register;

import com.garsadex.pocket.moapush.service.PushType;

public class PushRegInfo {

    /**
     * 设备类型，默认为0
     */
    public int deviceType = 0;

    public PushType pushType;

    /**
     * Read only when pushType is none of the three vendor types, and then without a null check.
     */
    public ChannelInfo channelInfo;

    /**
     * 小米推送唯一标记
     */
    public String xiaomiRegId;

    /**
     * 华为推送唯一标记
     */
    public String huaweiDeviceToken;

    /**
     * 魅族推送唯一标记
     */
    public String meizuPushId;

    public static class ChannelInfo {

        /**
         * 推送id 进行绑定
         */
        public String userId;

        public long channelId;
    }
}
