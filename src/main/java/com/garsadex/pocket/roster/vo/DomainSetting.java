/*
 * Holds company settings: the company type, VIP level, a number-hiding flag, personal data status,
 * per-key app configs and a version.
 */
package com.garsadex.pocket.roster.vo;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.app.pojo.AppConfig;
import com.garsadex.pocket.protobuf.PB_PersonDataStatus;

import java.io.Serializable;
import java.util.Map;

/**
 * 公司设置信息
 */
public class DomainSetting implements Serializable {

    /**
     * Values for vip.
     */
    public static final int COMPANY_NORMAL = 0;
    public static final int COMPANY_VIP = 1;

    /**
     * Values for hideContentNumber.
     */
    public static int VISIBLE = 0;
    public static int HIDE = 1;

    /** 类型 */
    public String type;

    /** 0普通公司   1VIP公司 */
    public int vip;

    /** VISIBLE 或 HIDE */
    public int hideContentNumber;

    /** 个人数据状态 */
    public PB_PersonDataStatus personDataStatus;

    /**
     * Gson reads and writes this map under the JSON key "appConfig".
     */
    @SerializedName("appConfig")
    public Map<String, AppConfig> appConfig;

    public int version;
}
