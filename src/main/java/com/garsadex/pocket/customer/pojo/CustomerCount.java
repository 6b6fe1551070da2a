/*
 * Gson-mapped holder for counts of items related to a customer. Each count is a nullable Long, so
 * an absent value stays distinct from zero. merge fills the gaps in one instance from another, so
 * counts arriving from separate sources can be combined field by field.
 */
package com.garsadex.pocket.customer.pojo;

import com.google.gson.annotations.SerializedName;

/** 关联表统计数信息辅助类 */
public class CustomerCount {


    /** 行动数量 */
    @SerializedName("scheduleCount")
    public Long scheduleCount;

    /** 附近的人数量 */
    @SerializedName("nearCount")
    public Long nearCount;

    /** 合同数量 */
    @SerializedName("contractCount")
    public Long contractCount;

    /** 工作报告数量 */
    @SerializedName("bpCount")
    public Long bpCount;

    /** 销售机会数量 */
    @SerializedName("salesoppCount")
    public Long salesoppCount;

    /** 照片数量 */
    @SerializedName("photoCount")
    public Long photoCount;

    /** 产品数量 */
    @SerializedName("productCount")
    public Long productCount;

    /** 报单数量 */
    @SerializedName("orderCount")
    public Long orderCount;

    /**
     * Fills each null count in dst from src and never overwrites a value dst already holds, so dst
     * wins on conflict. For example, dst.orderCount 5 against src.orderCount 9 keeps 5, while a
     * null dst.photoCount takes src's 3. dst is changed in place and returned.
     */
    public static CustomerCount merge(CustomerCount dst, CustomerCount src) {
        // A null dst returns src itself rather than a copy, so later changes to the result also
        // change src.
        if (dst == null) {
            dst = src;
            return dst;
        }
        // A null src returns dst unchanged; when both are null the result is null.
        if (src == null) {
            return dst;
        }
        if (dst.orderCount == null && src.orderCount != null) {
            dst.orderCount = src.orderCount;
        }
        if (dst.bpCount == null && src.bpCount != null) {
            dst.bpCount = src.bpCount;
        }
        if (dst.contractCount == null && src.contractCount != null) {
            dst.contractCount = src.contractCount;
        }
        if (dst.productCount == null && src.productCount != null) {
            dst.productCount = src.productCount;
        }
        if (dst.salesoppCount == null && src.salesoppCount != null) {
            dst.salesoppCount = src.salesoppCount;
        }
        if (dst.scheduleCount == null && src.scheduleCount != null) {
            dst.scheduleCount = src.scheduleCount;
        }
        if (dst.nearCount == null && src.nearCount != null) {
            dst.nearCount = src.nearCount;
        }
        if (dst.photoCount == null && src.photoCount != null) {
            dst.photoCount = src.photoCount;
        }
        return dst;
    }
}
