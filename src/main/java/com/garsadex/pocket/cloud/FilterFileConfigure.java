package com.garsadex.pocket.cloud;

import com.garsadex.pocket.action.MimeTypes;

import java.util.EnumSet;
import java.util.Set;

/**
 * 上传到云盘的文件限制：不允许的类型和大小上限(MB)
 */
public class FilterFileConfigure {
    /**
     * WiFi下单个文件的上限
     */
    public int wifiLimitMb = 100;
    /**
     * 非WiFi下超过这个大小要确认后才上传
     */
    public int noWifiLimitMb = 10;
    /**
     * 不允许上传的类型
     */
    public Set<MimeTypes.FileType> blockedTypes = EnumSet.of(MimeTypes.FileType.VIDEO);
}
