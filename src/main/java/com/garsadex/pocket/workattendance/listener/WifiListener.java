package com.garsadex.pocket.workattendance.listener;

import com.garsadex.pocket.common.vo.WifiInfo;

import java.util.List;

/**
 * Receives the Wi-Fi scan results used for attendance.
 */
public interface WifiListener {

    void getItems();

    void onWifiScanned(List<WifiInfo> wifiList);

}
