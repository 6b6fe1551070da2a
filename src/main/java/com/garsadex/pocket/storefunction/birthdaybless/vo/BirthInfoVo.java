/*
 * Reads a birth-info record out of a JSON string, keeping the raw text instead when that JSON
 * can't be read.
 */
package com.garsadex.pocket.storefunction.birthdaybless.vo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.log.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class BirthInfoVo {
    //pname info
    @SerializedName("pname")
    public String pname;

    @SerializedName("info")
    public String info;


    /**
     * Expects an object whose birthinfo key holds an object with pname and info. Only
     * JSONException is caught; on it the result carries the whole input string in info, and pname
     * stays null.
     */
    public static BirthInfoVo parseBirthInfo(String birthinfo) {
        BirthInfoVo birthInfoVo = null;
        try {
            JSONObject jsonObject = new JSONObject(birthinfo);
            JSONObject infoObj = jsonObject.getJSONObject("birthinfo");
            Gson gson = new Gson();
            birthInfoVo = gson.fromJson(infoObj.toString(), BirthInfoVo.class);
        } catch (JSONException e) {
            AppLogger.logException("exception", e);
            //not worry
            e.printStackTrace();
        }

        if (birthInfoVo == null) {
            //如果有异常, 直接用字符串来解析吧
            birthInfoVo = new BirthInfoVo();
            birthInfoVo.info = birthinfo;
        }
        return birthInfoVo;
    }

}
