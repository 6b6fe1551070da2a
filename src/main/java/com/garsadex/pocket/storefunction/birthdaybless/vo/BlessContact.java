/*
 * Holds one person read by Gson from the keys pid, pname and birth.
 */
package com.garsadex.pocket.storefunction.birthdaybless.vo;

import com.google.gson.annotations.SerializedName;

/**
 * 生日祝福分组中的一个人（服务端 birthinfo 数组的一项）
 */
public class BlessContact {

    @SerializedName("pid")
    long pid;

    @SerializedName("pname")
    String name;

    /** 生日 */
    @SerializedName("birth")
    String birth;

    public long getPid() {
        return pid;
    }

    /** 即 pid，联系人的服务端 id */
    public long getId() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public String getBirth() {
        return birth;
    }
}
