/*
 * Holds a product together with this enterprise's purchase state as parsed from JSON; linkPersons
 * is what fills the alias lists and the time fields from persons, endTime and expireTime after
 * loading.
 */
package com.garsadex.pocket.store.entity;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.List;

/**
 * 商品的服务信息：商品本身加上本企业的购买状态（有效期、已购买人员、配置值）。
 * 商品详情页、已购服务列表和支付结果页使用。
 */
public class ServerItemInfo extends Product {

    /** 对应的商品 */
    public Product product;

    /** 支付结果页显示的商品信息（含结论文案） */
    @SerializedName("productInfo")
    public Product productInfo;

    /** 支付结果提示 */
    @SerializedName("resultTip")
    public Product resultTip;

    /** 结果详情，支付结果页判断是否有内容 */
    @SerializedName("detail")
    public String detail;

    /** 服务截止时间（毫秒） */
    @SerializedName("endTime")
    public long endTime;

    /** 购买后的到期时间（毫秒） */
    @SerializedName("expireTime")
    public long expireTime;

    /** 有效期至（毫秒） */
    public long validTill;

    /** 已购买该服务的人员 */
    @SerializedName("persons")
    public List<PersonInfo> persons;

    /** 以下几个列表是不同页面对已购买人员的称呼，加载时与 persons 指向同一列表 */
    public List<PersonInfo> personInfos;
    public List<PersonInfo> items;
    public List<PersonInfo> purchaseKeys;

    /** 使用该服务的联系人 */
    public List<Contact> users;

    /** 审批人等附带的联系人 id */
    public Long verifierId;

    /** 成员列表（List&lt;Contact&gt;） */
    public Object members;

    /** 服务的配置值（开关状态等） */
    public Object value;

    /** 附加值（如可发短信条数） */
    public Object extraValue;

    /** 购买数量 */
    @SerializedName("quantity")
    public int quantity;

    /** 剩余数量（如短信条数） */
    @SerializedName("count")
    public int count;

    /** 服务条目数 */
    @SerializedName("itemCount")
    public int itemCount;

    /** 商品的功能键，购买人员页使用 */
    @SerializedName("productKey")
    public String productKey;

    /** 服务内容类型，如 "picture" */
    @SerializedName("typeInfo")
    public String typeInfo;

    public ServerItemInfo() {
    }

    /** 把 persons 同步到其他人员列表字段 */
    public void linkPersons() {
        // The three aliases point at the same list object as persons, so a change made through any
        // of them is seen through all four.
        personInfos = persons;
        items = persons;
        purchaseKeys = persons;
        // Whichever time is set fills the other: endTime 0 and expireTime 500 sets endTime to 500,
        // endTime 300 and expireTime 0 sets expireTime to 300, and two set values stay as they
        // are.
        if (endTime == 0 && expireTime > 0) {
            endTime = expireTime;
        } else if (expireTime == 0) {
            expireTime = endTime;
        }
        // validTill is filled from endTime only when unset, after endTime has been reconciled, so
        // in the first example it also becomes 500.
        if (validTill == 0) {
            validTill = endTime;
        }
    }
}
