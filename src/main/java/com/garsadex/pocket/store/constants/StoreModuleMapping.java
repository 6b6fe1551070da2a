/*
 * Translates feature keys from the function list into store ConfigureModule values and back.
 * keyToModule is the main table and is used by getModule, getKey and getAllKeys. paraKeyToModule
 * is a smaller, separate table that only getParaModule reads. Both are static HashMaps filled once
 * by initializer blocks when the class loads. getDefaultKeys builds the starting key list, and one
 * of its entries depends on whether the profession module is enabled.
 */
package com.garsadex.pocket.store.constants;

import com.garsadex.pocket.common.pojo.ConfigureModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 达芬奇功能列表与商店模块对应关系
 */
public class StoreModuleMapping {
    /**
     * Each module should appear once. getKey returns the first key it finds with a matching value,
     * and when two keys share a module, HashMap iteration order decides which one that is.
     */
    private static final Map<String, ConfigureModule> keyToModule = new HashMap<String, ConfigureModule>() {
        {
			/*
             * !!!!!!!!!!!!!!!!!!!!!!!!!!!!!注意！！！！！！！！！！！！！！！！！！！！!!！！！！！！！！！！！！！！！！！！！！！！.
			 * -- ConfigureModule不要冲突！！！！不要重复.如果不知道，就写在注释里.
			 * -- key请认真填写
			 */
            put("legworkExport", ConfigureModule.DC_LEGWORK_EXPORT);
            put("startupSreen", ConfigureModule.DC_STARTUP_SREEN);
            put("massText", ConfigureModule.DC_MASSTEXT);
            put("globalSearch", ConfigureModule.GLOBAL_SEARCH_STATUS);
            put("workReportExport", ConfigureModule.DC_WORKREPORT_EXPORT);
            put("customerDailyReport", ConfigureModule.DC_CUSTOMER_DAILY_REPORT);
            //客户附近入口控制
            put("nearbyCustomer", ConfigureModule.CUSTM_STORE_STATUS_NEARBY);
            //商店小秘书追客记录
            put("customerFollowupTime", ConfigureModule.CUSTM_STORE_STATUS_FOLLOWUP_TIME);
            put("workReportMerge", ConfigureModule.WORKREPORT_BINDDATA);
            put("customerPhotoAndAttachment", ConfigureModule.CUSTOMER_PHOTOANDATTACHMENT);
            put("attendanceBinding", ConfigureModule.DC_ATTENDANCE_BINDING);
            put("signatureForApproval", ConfigureModule.DC_SIGNATURE_APPROVAL);
            put("reimburseExport", ConfigureModule.DC_EXPENSES_EXPORT);
            put("showCustomerOnMap", ConfigureModule.CUSTOMER_MAP);
            put("webApp", ConfigureModule.DC_WEB_APP_CONFIG);
            put("unreadNotifyRepeatRemind", ConfigureModule.DC_NOTIFY_REMIND);
            put("taskExport", ConfigureModule.MISSION_EXPORT);

            put("imRecordRoam",ConfigureModule.IM_RECORD_ROAM);
            put("happyBirthday",ConfigureModule.DC_HAPPY_BIRTHDAY);
            put("fileSizeUnlimit",ConfigureModule.DC_File_SIZE_UNLIMIT);
            put("photoTimeMark",ConfigureModule.DC_PHOTO_TIMEMARK);
            put("vipService",ConfigureModule.DC_VIP_SERVICE);
            put("showLegworkOnMap",ConfigureModule.LEGWORK_MAP);
            put("workReportRemind",ConfigureModule.DC_WORK_REPORT_REMIND);
            put("kdzlPro",ConfigureModule.DC_PROFESSION);
            put("seniorMgr",ConfigureModule.DC_ADVANCED_CLOUD);
            put("hwSign",ConfigureModule.DC_WORKFLOW_HWSIGN);
            put("planwork", ConfigureModule.DC_PLAN_WORK);
            put("customerExport", ConfigureModule.DC_CUSTOMER_EXPORT);
            put("customerAnalyze", ConfigureModule.DC_CUSTOMER_ANALYZE);
            put("crmOrderAnalyze", ConfigureModule.DC_CRM_ORDER_ANALYZE);
            put("crmBpAnalyze", ConfigureModule.DC_CRM_BP_ANALYZE);
            put("crmProductAnalyze", ConfigureModule.DC_CRM_PRODUCT_ANALYZE);
            put("crmOrderBpExport", ConfigureModule.DC_CRM_ORDER_BP_EXPORT);
            //商店小秘书追客记录-企业版
            put("customerFollowupTimeComp", ConfigureModule.DC_CUSTOMER_FOLLOWUP_TIME_COMP);
			//客户
			put("appCustomer", ConfigureModule.DC_CUSTOMER);
			//销售机会
			put("appSalesopp", ConfigureModule.DC_SALESOPP);
			//订单
			put("appOrderAndMore", ConfigureModule.DC_ORDERANDMORE);
			//客户公海；
			put("appCustmSea", ConfigureModule.DC_CUSTMSEA);
			//工作计划；
			put("appWorkTrack", ConfigureModule.DC_WORKTRACK);
            //附近客户
            put("nearbyCustomerComp", ConfigureModule.DC_NEARBY_CUSTOMER_COMP);
            //客户数量
            put("customerUnLimit", ConfigureModule.DC_CUSTOMER_UNLIMIT);
            put("crmOrderUnLimit", ConfigureModule.DC_ORDER_UNLIMIT);
            put("salesoppUnLimit", ConfigureModule.DC_SALEOPP_UNLIMIT);
        }
    };

    // 功能键对应的参数模块
    private static final Map<String, ConfigureModule> paraKeyToModule = new HashMap<String, ConfigureModule>() {
        {
            // Only seniorMgr and hwSign have parameter modules; every other key gives null from
            // getParaModule.
            put("seniorMgr", ConfigureModule.PARA_DC_ADVANCED_CLOUD);
            put("hwSign", ConfigureModule.PARA_DC_WORKFLOW_HWSIGN);
        }
    };

    /**
     * 初始时默认添加的强推功能键列表
     */
    public static List<String> getDefaultKeys() {
        // A new list is built on each call, so callers may modify it.
        List<String> list = new ArrayList<>();
        list.add("kdzlPro");
        // massText is added only when the DC_PROFESSION module is enabled. kdzlPro, which maps to
        // that same module, is always added first.
        if (StorePermissionHelper.isProfessionEnabled()) {
            list.add("massText");
        }
        return list;
    }

    /**
     * 获取功能列表中功能键对应的商店模块
     *
     * @param key 功能键
     * @return 商店模块，如果未找到对应的商店模块，返回null
     */
    public static ConfigureModule getModule(String key) {
        // A null key and an unknown key both give null. For example, "webApp" gives
        // DC_WEB_APP_CONFIG and "foo" gives null.
        return key == null ? null : keyToModule.get(key);
    }

    /**
     * 反向查找，通过模块找到主键
     *
     * @param module 模块
     * @return key, 如果未找到对应key，返回null
     */
    public static String getKey(ConfigureModule module) {
        if (module == null || keyToModule == null || keyToModule.size() == 0) {
            return null;
        }
        // Linear scan with identity comparison, so it matches only the very same constant object
        // that was stored.
        for (Map.Entry<String, ConfigureModule> entry : keyToModule.entrySet()) {
            if (entry.getValue() == module) {
                return entry.getKey();
            }
        }
        return null;
    }

    public static ConfigureModule getParaModule(String key) {
        return key == null ? null : paraKeyToModule.get(key);
    }

    /**
     * 获取所有对应商店的key
     */
    public static List<String> getAllKeys() {
        // The order follows HashMap iteration, not the order of the put calls.
        List<String> keys = new ArrayList<>();

        if (keyToModule != null) {
            Set<Map.Entry<String, ConfigureModule>> sets = keyToModule.entrySet();
            for (Map.Entry<String, ConfigureModule> e : sets) {
                if (e != null)
                    keys.add(e.getKey());
            }
        }
        return keys;
    }
}
