/*
 * Maps the permit response into a WtPermit of three int flags, which Gson can also read through
 * needLocation's serialized name.
 */
package com.garsadex.pocket.worktrack.pojo;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.protobuf.worktrack.PB_WtGetPermitRsp;

/**
 * 定位权限
 */
public class WtPermit {

    // 是否允许定位
    public int permit;

    // 是否允许查看定位信息
    public int lookup;

    // 是否强制要求上传位置信息
    @SerializedName("needLocation")
    public int needLocation;

    /**
     * Returns null for a null response. A null field in the response leaves its flag at the int
     * default 0, so an absent flag reads the same as an explicit 0.
     */
    public static WtPermit fromResponse(PB_WtGetPermitRsp rsp) {
        if (rsp == null) {
            return null;
        }
        WtPermit perm = new WtPermit();
        if (rsp.permit != null) {
            perm.permit = rsp.permit;
        }

        if (rsp.lookup != null) {
            perm.lookup = rsp.lookup;
        }

        if (rsp.need_location != null) {
            perm.needLocation = rsp.need_location;
        }
        return perm;
    }

    @Override
    public String toString() {
        return "WtPermit{" +
                "permit=" + permit +
                ", lookup=" + lookup +
                ", needLocation=" + needLocation +
                '}';
    }
}
