/*
 * Backs the Wi-Fi picker. refresh turns the system scan into WifiInfo entries and tells the
 * listener whether any were found. merge marks the scanned entries already chosen, mergeWithOld
 * keeps earlier entries the scan missed, and filterSelected picks out the chosen ones. Equality
 * between entries is whatever WifiInfo.equals defines, and merge and mergeWithOld set isSelected
 * on the given objects themselves.
 */
package com.garsadex.pocket.workattendance.api.presenter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.garsadex.pocket.common.vo.WifiInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.workattendance.listener.WifiListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤 Wi-Fi 选择页: 读取扫描结果, 与已选、原有的 Wi-Fi 合并 (同一 SSID 只算一个).
 */
public class WifiMergePresenter {

    private final Context context;
    private final WifiListener listener;

    public <T extends Context & WifiListener> WifiMergePresenter(T view) {
        this.context = view.getApplicationContext();
        this.listener = view;
    }

    /** 有扫描结果时交给 onWifiScanned, 没有时显示已有的 (onNoWifiScanned) */
    public void refresh() {
        List<WifiInfo> scanned = readScanResults();
        if (scanned.isEmpty()) {
            listener.onNoWifiScanned();
        } else {
            listener.onWifiScanned(scanned);
        }
    }

    /**
     * Yields an empty list when Wi-Fi is off, the service is missing, there are no results or
     * anything throws (the exception is logged); refresh treats each of these as an empty scan.
     */
    private List<WifiInfo> readScanResults() {
        List<WifiInfo> list = new ArrayList<WifiInfo>();
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> results = wm == null || !wm.isWifiEnabled() ? null : wm.getScanResults();
            if (results != null) {
                for (ScanResult r : results) {
                    // Entries with an empty SSID are left out.
                    if (TextUtils.isEmpty(r.SSID)) {
                        continue;
                    }
                    WifiInfo info = new WifiInfo();
                    info.ssid = r.SSID;
                    info.bssid = r.BSSID;
                    info.level = r.level;
                    // The first entry of each equal group wins, so its BSSID and level are the
                    // ones kept.
                    if (!list.contains(info)) {
                        list.add(info);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.error("WifiMergePresenter", e);
        }
        return list;
    }

    /** 扫描到的 Wi-Fi, 已选过的标为选中 */
    public List<WifiInfo> merge(List<WifiInfo> selected, List<WifiInfo> scanned) {
        List<WifiInfo> result = new ArrayList<WifiInfo>();
        if (scanned != null) {
            for (WifiInfo wifi : scanned) {
                if (wifi == null || result.contains(wifi)) {
                    continue;
                }
                // A scanned entry is selected only if the first equal entry in selected has
                // isSelected set; a null selected list clears every flag.
                wifi.isSelected = selected != null && indexSelected(selected, wifi);
                result.add(wifi);
            }
        }
        return result;
    }

    private static boolean indexSelected(List<WifiInfo> list, WifiInfo wifi) {
        int i = list.indexOf(wifi);
        return i >= 0 && list.get(i).isSelected;
    }

    /**
     * 原有的 Wi-Fi 中不在 current 里的 (这次没扫到), 选中状态以本页调整过的 (adjust) 为准.
     */
    public ArrayList<WifiInfo> mergeWithOld(List<WifiInfo> adjust, List<WifiInfo> old, List<WifiInfo> current) {
        ArrayList<WifiInfo> rest = new ArrayList<WifiInfo>();
        if (old != null) {
            for (WifiInfo wifi : old) {
                // Skips nulls, entries the current scan already shows, and repeats. For example,
                // old {A,B,C} with current {B} leaves A and C.
                if (wifi == null || (current != null && current.contains(wifi)) || rest.contains(wifi)) {
                    continue;
                }
                if (adjust != null && adjust.contains(wifi)) {
                    // The adjusted flag overrides the old one; entries not in adjust keep their
                    // own flag.
                    wifi.isSelected = adjust.get(adjust.indexOf(wifi)).isSelected;
                }
                rest.add(wifi);
            }
        }
        return rest;
    }

    /**
     * Returns a new list and leaves the input unchanged.
     */
    public List<WifiInfo> filterSelected(List<WifiInfo> list) {
        List<WifiInfo> selected = new ArrayList<WifiInfo>();
        if (list != null) {
            for (WifiInfo wifi : list) {
                if (wifi != null && wifi.isSelected) {
                    selected.add(wifi);
                }
            }
        }
        return selected;
    }
}
