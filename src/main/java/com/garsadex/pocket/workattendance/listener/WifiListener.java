/*
 * Receives a Wi-Fi scan outcome: either no networks found, or the scanned list.
 */
package com.garsadex.pocket.workattendance.listener;

import com.garsadex.pocket.common.vo.WifiInfo;

import java.util.List;

public interface WifiListener {

    void onNoWifiScanned();

    void onWifiScanned(List<WifiInfo> wifiList);

}
