/*
 * Keeps the store's local account data in the application's KV store. Invoice details, VAT
 * details, regions and invoice help are stored as JSON text through the private read/write pair.
 * Pay type, flags and once-a-day tip records are stored as plain int, boolean and long values.
 * write removes the key for a null value, and read turns an absent or empty string back into null,
 * so each getDefault method can fall back to a new empty object. The daily tips store the day
 * number now / DAY and compare against it on each check.
 */
package com.garsadex.pocket.store.service;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.store.constants.StorePermissionHelper;
import com.garsadex.pocket.store.entity.DomainInfo;
import com.garsadex.pocket.store.entity.InvoiceDetail;
import com.garsadex.pocket.store.entity.InvoiceHelpInfo;
import com.garsadex.pocket.store.entity.RegionResponse;
import com.garsadex.pocket.utils.prefs.PreferenceStore;

import java.util.List;

/**
 * 商店账户的本地信息：发票资料、增值税资料、地区数据、支付方式、订单更新和各提示的显示标志。
 * 都存放在 KV 存储中。
 */
public class AccountService {

    /** 应用中心有新产品的标志，与 login.model.AccountService、MinePermissions 同一个键 */
    private static final String KEY_STORE_NEW_FLAG = "store_new_flag";
    private static final String KEY_INVOICE_DETAIL = "store_invoice_detail";
    private static final String KEY_DOMAIN_INFO = "store_domain_info";
    private static final String KEY_REGIONS = "store_invoice_regions";
    private static final String KEY_INVOICE_HELP = "store_invoice_help";
    private static final String KEY_PAY_TYPE = "store_pay_type";
    private static final String KEY_ORDER_UPDATE = "store_order_update";
    private static final String KEY_PROFESSIONAL_BOUGHT = "store_professional_bought";
    private static final String KEY_PROFESSIONAL_DIALOG_DAY = "store_professional_dialog_day";
    private static final String KEY_LEAVE_TIP_DAY = "store_leave_tip_day";

    /** 微信支付 */
    public static final int PAY_TYPE_WECHAT = 1;

    /**
     * Milliseconds per day. now / DAY turns a millisecond time into a whole-day number, so
     * 90,000,000 ms and 100,000,000 ms both give day 1.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private static PreferenceStore kv() {
        return MoaApplication.getInstance2().getKvStore();
    }

    private static <T> T read(String key, Class<T> clazz) {
        String json = kv().getString(key);
        // Absent text and zero-length text both yield null, so a stored empty string reads the
        // same as no record.
        return json == null || json.length() == 0 ? null : GsonUtils.parseJson(json, clazz);
    }

    private static void write(String key, Object value) {
        // Saving null deletes the key instead of storing JSON text, so a later read returns null.
        if (value == null) {
            kv().remove(key);
        } else {
            kv().putString(key, GsonUtils.toJson(value));
        }
    }

    // ---- 商店新标志 ----

    public static void setStoreFlag(boolean flag) {
        // Writes the same key that StorePrefs.isShowNew reads.
        kv().putBoolean(KEY_STORE_NEW_FLAG, flag);
    }

    /**
     * Writes the same key as setStoreFlag, so the two setters are interchangeable.
     */
    public static void setRedPointShown(boolean shown) {
        kv().putBoolean(KEY_STORE_NEW_FLAG, shown);
    }

    // ---- 发票 ----

    /** 保存的普通发票资料，未保存时为 null */
    public static InvoiceDetail getInvoiceDetail() {
        return read(KEY_INVOICE_DETAIL, InvoiceDetail.class);
    }

    /** 保存的普通发票资料，未保存时为空资料 */
    public static InvoiceDetail getDefaultInvoiceDetail() {
        InvoiceDetail detail = getInvoiceDetail();
        return detail != null ? detail : new InvoiceDetail();
    }

    public static void saveInvoiceDetail(InvoiceDetail detail) {
        write(KEY_INVOICE_DETAIL, detail);
    }

    /** 保存的增值税发票资料，未保存时为 null */
    public static DomainInfo getDomainInfo() {
        return read(KEY_DOMAIN_INFO, DomainInfo.class);
    }

    /** 保存的增值税发票资料，未保存时为空资料 */
    public static DomainInfo getDefaultDomainInfo() {
        DomainInfo info = getDomainInfo();
        return info != null ? info : new DomainInfo();
    }

    public static void saveDomainInfo(DomainInfo info) {
        write(KEY_DOMAIN_INFO, info);
    }

    /** 缓存的省市区数据，未缓存时为 null */
    public static RegionResponse getRegionResponse() {
        return read(KEY_REGIONS, RegionResponse.class);
    }

    public static void saveRegionResponse(RegionResponse regions) {
        write(KEY_REGIONS, regions);
    }

    /** 缓存的发票说明，未缓存时为 null */
    public static List<InvoiceHelpInfo> getInvoiceHelpInfos() {
        String json = kv().getString(KEY_INVOICE_HELP);
        // Parses through an array type because a List's element type cannot be passed as a Class,
        // unlike the single-object read helper.
        return json == null || json.length() == 0 ? null : GsonUtils.parseJsonArray(json, InvoiceHelpInfo[].class);
    }

    public static void saveInvoiceHelpInfos(List<InvoiceHelpInfo> infos) {
        write(KEY_INVOICE_HELP, infos);
    }

    // ---- 支付 ----

    /** 上次选择的支付方式：1 微信，2 支付宝 */
    public static int getPayType() {
        // Defaults to PAY_TYPE_WECHAT (1) when no choice was saved.
        return kv().getInt(KEY_PAY_TYPE, PAY_TYPE_WECHAT);
    }

    public static void savePayType(int payType) {
        kv().putInt(KEY_PAY_TYPE, payType);
    }

    public static void setProfessionalBought(boolean bought) {
        kv().putBoolean(KEY_PROFESSIONAL_BOUGHT, bought);
    }

    public static boolean isProfessionalBought() {
        return kv().getBoolean(KEY_PROFESSIONAL_BOUGHT, false);
    }

    // ---- 订单 ----

    public static boolean hasOrderUpdate() {
        // Set to true by InvoiceService.applyInvoice and StoreService3's invoice request after the
        // server accepts an invoice.
        return kv().getBoolean(KEY_ORDER_UPDATE, false);
    }

    public static void setOrderUpdate(boolean update) {
        kv().putBoolean(KEY_ORDER_UPDATE, update);
    }

    /** 企业版的商店管理权限 */
    public static Boolean fetchPrivilegeFlag() {
        // Delegates to StorePermissionHelper; no KV value is read.
        return StorePermissionHelper.hasStorePermission();
    }

    // ---- 每天最多一次的提示 ----

    /** 专业版说明框今天还没有显示过 */
    public static boolean shouldShowProfessionalDialog(long now) {
        // An unset record reads as -1, which differs from the day number of any non-negative time,
        // so the first check is true. A record of day 19000 keeps the check false until now / DAY
        // reaches 19001.
        return kv().getLong(KEY_PROFESSIONAL_DIALOG_DAY, -1) != now / DAY;
    }

    /** show 为 false 时记下今天已显示，true 时清除记录 */
    public static void setShowProfessionalDialog(long now, boolean show) {
        if (show) {
            // Removing the record makes the next shouldShowProfessionalDialog return true on any
            // day.
            kv().remove(KEY_PROFESSIONAL_DIALOG_DAY);
        } else {
            // Storing today's day number hides the dialog for the rest of that day.
            kv().putLong(KEY_PROFESSIONAL_DIALOG_DAY, now / DAY);
        }
    }

    /** 离开下单页的提示今天还没有显示过 */
    public static boolean needShowLeaveTip(long now) {
        // Uses the same day-number check as shouldShowProfessionalDialog, on its own key.
        return kv().getLong(KEY_LEAVE_TIP_DAY, -1) != now / DAY;
    }

    /**
     * When show is true the record is removed so the tip shows again; when false, today's day
     * number is stored so the tip is hidden until the next day.
     */
    public static void setNeedShowLeaveTip(long now, boolean show) {
        if (show) {
            kv().remove(KEY_LEAVE_TIP_DAY);
        } else {
            kv().putLong(KEY_LEAVE_TIP_DAY, now / DAY);
        }
    }
}
