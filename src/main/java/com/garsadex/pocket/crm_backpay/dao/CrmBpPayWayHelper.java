/*
 * Converts a CrmBp's pay way between the payWay object and its jsonPayWay column with Gson.
 * serializePayWay runs before writes and parsePayWay after reads.
 */
package com.garsadex.pocket.crm_backpay.dao;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.crm_backpay.pojo.CrmBp;
import com.garsadex.pocket.crm_backpay.pojo.CrmBpPayWay;
import com.garsadex.pocket.log.AppLogger;

public class CrmBpPayWayHelper {
    /**
     * 序列化
     */
    public static void serializePayWay(CrmBp bp) {
        if (bp == null) return;

        // A null payWay leaves any earlier jsonPayWay in place.
        if (bp.payWay != null) {
            bp.jsonPayWay = new Gson().toJson(bp.payWay);
        }
    }

    /**
     * 反序列化
     */
    public static CrmBpPayWay parsePayWay(CrmBp bp) {
        if (bp == null) return null;

        // A null or empty string returns null without touching payWay. Malformed JSON is logged
        // and returns null, leaving payWay unchanged.
        if (!TextUtils.isEmpty(bp.jsonPayWay)) {
            try {
                bp.payWay = new Gson().fromJson(bp.jsonPayWay, CrmBpPayWay.class);
                return bp.payWay;
            } catch (JsonSyntaxException e) {
                AppLogger.logException("new Gson().fromJson(crmBp.jsonPayWay, CrmBpPayWay.class) fail!!!", e);
                return null;
            }
        }

        return null;
    }
}
