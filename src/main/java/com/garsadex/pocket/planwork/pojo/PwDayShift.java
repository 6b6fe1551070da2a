/*
 * One calendar day's shift, with flags for blank, shift-free and in-use days, plus a validity
 * check.
 */
package com.garsadex.pocket.planwork.pojo;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.protobuf.PB_PwShift;

/**
 * 某天的班次信息
 */
public class PwDayShift {
    /** 日期 */
    @SerializedName("date")
    public long date;
    /** 是否空白的日期 */
    @SerializedName("blank")
    public boolean blank;
    /** 是否当天无班次,如休息 */
    @SerializedName("none")
    public boolean none;
    /** 是否在使用的班次 */
    @SerializedName("using")
    public boolean using;
    /** 班次信息 */
    @SerializedName("pwShift")
    public PB_PwShift pwShift;

    /**
     * 是否有效的班次数据
     */
    public static boolean isValidShift(@Nullable PB_PwShift pwShift) {
        // Valid means non-null with a nonzero sf_id, and either sf_id is -1 or details exist:
        // sf_id 5 with null details fails, and sf_id -1 with null details passes.
        return  (pwShift != null && pwShift.sf_id != null && pwShift.sf_id != 0 && (pwShift.sf_id == -1 || pwShift.details != null));
    }
}
