/*
 * Parses and builds the JSON strings that carry a server's ip, port and type. extractIps turns a
 * list of ip-port-type JSON items into distinct ips and also saves their ports, with remapped
 * types, under the key-value entry "port_and_type". buildPortAndTypeJson writes the same list
 * shape for a single port, and parseFirstPort reads a port back out of such a list. extractIp and
 * isIpPortFormat handle single address strings.
 */
package com.garsadex.pocket.connect;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.log.AppLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * ip port帮助类
 */
public class IpPortUtils {

    /**
     * 是否支持的类型
     */
    public static boolean isSupportedType(int type) {
        return type == ErrorCodes.LOCAL_NETWORK || type == ErrorCodes.EXTERNAL_NETWORK;
    }

    /**
     * 解析私有云的ip port type，并保存
     */
    public static List<String> extractIps(List<String> data) {
        final List<String> ips;
        if (data == null) {
            AppLogger.info("connect", "handlePrivateCloudIp param is null");
            // A null input still yields an empty, mutable list and leaves the stored port_and_type
            // entry untouched.
            ips = new ArrayList<>();
        } else {
            Gson gson = new Gson();
            ArrayList<PortAndType> portAndTypeList = new ArrayList<PortAndType>();
            ips = new ArrayList<String>();
            for (String strIpPortType : data) {
                // Empty items are skipped, and an item that fails to parse is logged and skipped
                // without stopping the loop.
                if (!TextUtils.isEmpty(strIpPortType)) {
                    try {
                        IpPortProtocol result = gson.fromJson(strIpPortType,
                                IpPortProtocol.class);
                        if (result != null) {
                            // The ip is collected before the type check, so an item with an
                            // out-of-range type still contributes its ip; duplicates are dropped
                            // and first-seen order is kept.
                            if (!ips.contains(result.ip)) {
                                ips.add(result.ip);
                            }
                            // Incoming types 0 and 1 are stored as 1 and 2, the same type values
                            // buildPortAndTypeJson writes; e.g. an item with type 0 and port 8080
                            // becomes a PortAndType with type 1 and port "8080".
                            if(result.type >= 0 && result.type <= 1) {
                                PortAndType portAndType = new PortAndType();
                                portAndType.type = result.type + 1;
                                portAndType.port = String.valueOf(result.port);
                                portAndTypeList.add(portAndType);
                            }else {
                                AppLogger.info("connect", "下发的数据错误：" +strIpPortType);
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.error("exception", e);
                    }
                }
            }
            // The stored entry is overwritten only when at least one item had a valid type, so a
            // batch where every type is invalid keeps whatever was saved before.
            if (portAndTypeList.size() > 0) {
                String strIpPortType = gson.toJson(portAndTypeList);
                MoaApplication.getInstance2().getKvStore().put("port_and_type", strIpPortType);
                AppLogger.info("connect", strIpPortType);
            } else {
                AppLogger.info("error: connect", "私有云下发的ip port type 错误");
            }
        }
        return ips;
    }

    /**
     * 从ip port type字符串中取出ip
     */
    public static String extractIp(String strIpPortType) {
        Gson gson = new Gson();
        String ip;
        try {
            IpPortProtocol result = gson.fromJson(strIpPortType, IpPortProtocol.class);
            // Gson gives a null result for null or empty input; that case and a parse exception
            // both end in a null ip.
            if (result == null) {
                AppLogger.info("connect", " IpPortProtocol fromJson " +
                                "error: get result is null, strIpPortType = " + strIpPortType
                );
                ip = null;
            } else {
                ip = result.ip;
            }
        } catch (Exception e) {
            AppLogger.error("exception", e);
            ip = null;
        }
        return ip;
    }

    /**
     * 分辨地址字符串的类型：
     *
     * @return true表示ip port格式，false表示是纯粹的ip格式
     */
    public static boolean isIpPortFormat(String address) {
        if (TextUtils.isEmpty(address)) {
            AppLogger.info("connect", "判断字符串格式类型 参数为空");
            return false;
        }
        // This is a plain substring test, not a parse: any text containing both "ip" and "port",
        // such as a JSON object with those keys, counts as the ip-port format.
        if (address.contains("ip") && address.contains("port")) {
            return true;
        }
        return false;
    }

    /**
     * 构造端口类型数组的json字符串：
     * <br>同一端口分别以类型 1，2 各添加一次
     */
    public static String buildPortAndTypeJson(String port) {
        // Both entries share the port, so "8080" yields a two-element array holding type 1 and
        // type 2, each with port "8080".
        ArrayList<PortAndType> portAndTypeList = new ArrayList<>();
        PortAndType modulePortAndType = new PortAndType();
        modulePortAndType.port = port;
        modulePortAndType.type = 1;
        portAndTypeList.add(modulePortAndType);
        PortAndType defaultPortAndType = new PortAndType();
        defaultPortAndType.port = port;
        defaultPortAndType.type = 2;
        portAndTypeList.add(defaultPortAndType);
        Gson gson = new Gson();
        return gson.toJson(portAndTypeList);
    }

    /**
     * 从json字符串中获取第一个的port值
     */
    public static int parseFirstPort(String portAndTypeJson) {
        try {
            // The TypeToken keeps the generic element type so Gson builds PortAndType objects
            // rather than generic maps.
            Type type = new TypeToken<ArrayList<PortAndType>>() {}.getType();
            ArrayList<PortAndType> portAndTypeList = new Gson().fromJson(portAndTypeJson, type);
            if (portAndTypeList != null) {
                // Null entries and entries with an empty port are skipped, and the first remaining
                // port is parsed; if that port is not numeric, parseInt throws and the method
                // returns -1 without trying later entries.
                for (PortAndType pt : portAndTypeList) {
                    if (pt != null) {
                        if (!TextUtils.isEmpty(pt.port)) {
                            return Integer.parseInt(pt.port);
                        }
                    }
                }
            }
        } catch (Exception e){
            AppLogger.error("exception", e);
        }
        // -1 means no usable port was found, which includes null, empty or malformed JSON.
        return -1;
    }

}
