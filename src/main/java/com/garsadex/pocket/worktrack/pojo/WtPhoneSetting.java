/*
 * Copies protobuf phone settings into WtPhoneSetting objects that hold two strings, one at a time
 * or as a list.
 */
package com.garsadex.pocket.worktrack.pojo;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.protobuf.worktrack.PB_WtPhoneSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机设置
 */
public class WtPhoneSetting {

    @SerializedName("bread")
    public String bread;

    @SerializedName("model")
    public String model;


    /**
     * Always returns a list, empty when the input is null or empty. Null entries are dropped
     * because fromSetting returns null for them.
     */
    public static List<WtPhoneSetting> fromSettings(List<PB_WtPhoneSetting> settings) {
        List<WtPhoneSetting> list = new ArrayList<WtPhoneSetting>();
        if (settings == null || settings.size() <= 0) {
            return list;
        }
        for (PB_WtPhoneSetting s : settings) {
            WtPhoneSetting setting = fromSetting(s);
            if (setting != null) {
                list.add(setting);
            }
        }
        return list;
    }

    public static WtPhoneSetting fromSetting(PB_WtPhoneSetting setting) {
        if (setting == null) {
            return null;
        }

        WtPhoneSetting s = new WtPhoneSetting();
        // The strings are copied as given, so null fields stay null.
        s.bread = setting.bread;
        s.model = setting.model;
        return s;
    }

}
