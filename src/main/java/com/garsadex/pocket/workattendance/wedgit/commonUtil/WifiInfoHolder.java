/*
 * Owns one list of WifiInfo with no nulls and no repeats, as judged by contains, that is, by
 * WifiInfo.equals. addAll and setWifis add the new entries in order. mergeInto instead trims the
 * caller's list down to the entries not yet held. The three getters return the live internal list,
 * not a copy.
 */
package com.garsadex.pocket.workattendance.wedgit.commonUtil;

import com.garsadex.pocket.common.vo.WifiInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 考勤 Wi-Fi 列表: 合并扫描到的与已选的 Wi-Fi 时去掉重复 (同一 SSID 只留先放进来的).
 */
public class WifiInfoHolder {

    private final ArrayList<WifiInfo> wifis = new ArrayList<WifiInfo>();

    public void clear() {
        wifis.clear();
    }

    /** 加入还没有的 */
    public void addAll(List<WifiInfo> list) {
        if (list == null) {
            return;
        }
        for (WifiInfo wifi : list) {
            // contains scans the whole list, so adding n items costs up to n times the current
            // size.
            if (wifi != null && !wifis.contains(wifi)) {
                wifis.add(wifi);
            }
        }
    }

    /** 从 list 中去掉已有的, 剩下的才是要加的 */
    public void mergeInto(List<WifiInfo> list) {
        if (list == null) {
            return;
        }
        Iterator<WifiInfo> it = list.iterator();
        while (it.hasNext()) {
            WifiInfo wifi = it.next();
            // Removing through the iterator lets entries drop out during the loop, but the
            // caller's list must support removal.
            if (wifi == null || wifis.contains(wifi)) {
                it.remove();
            }
        }
    }

    public ArrayList<WifiInfo> getAll() {
        return wifis;
    }

    public void setWifis(List<WifiInfo> list) {
        clear();
        addAll(list);
    }

    public List<WifiInfo> getWifis() {
        return wifis;
    }

    public ArrayList<WifiInfo> getWifiList() {
        return wifis;
    }

    /** 放进 Intent 用的列表 */
    public ArrayList<WifiInfo> toParcelable(List<WifiInfo> list) {
        // Always returns a new list, empty for null input, so adding to or removing from the
        // result leaves the argument unchanged.
        return list == null ? new ArrayList<WifiInfo>() : new ArrayList<WifiInfo>(list);
    }
}
