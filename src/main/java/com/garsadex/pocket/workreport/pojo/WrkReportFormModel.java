/*
 * Describes a report form template: whether it is active, which report type and version it belongs
 * to, and the list of forms with their required flags. The static helpers convert those form units
 * to and from JSON strings, one string per unit, so the list can be kept as plain strings.
 */
package com.garsadex.pocket.workreport.pojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作报告表单模型
 */
public class WrkReportFormModel {
    private static final String TAG = "WrkReportFormModel";

    public long doing;
    public WrkReport.ReportType type;
    public int version;
    public List<JsonDataModelUnit> formContents;

    public boolean isDoing() {
        // Only exactly 1 counts as doing. 0 and any other value are false.
        return doing == 1;
    }

    @Override
    public String toString() {
        return "WrkReportFormModel{" +
                "doing=" + doing +
                ", type=" + type +
                ", version=" + version +
                ", formContents=" + formContents +
                '}';
    }

    /**
     * One template entry: a form name and an integer required flag.
     */
    public static class JsonDataModelUnit {
        public String formName;
        public int required;
    }


    /**
     * A null input gives an empty list. Each string is parsed on its own, and one that is not a
     * JSON object or lacks a string formName or numeric required is skipped. For example, the
     * inputs {"formName":"A","required":1} and "bad" yield one unit, A with required 1.
     */
    public static List<JsonDataModelUnit> fromJson(List<String> jsons){
        List<JsonDataModelUnit> fromForms = new ArrayList<JsonDataModelUnit>();
        if(jsons != null){
            int size = jsons.size();
            for(int i = 0; i < size; i++) {
                try{
                    JsonDataModelUnit fromForm = new JsonDataModelUnit();
                    JSONObject object = new JSONObject(jsons.get(i));
                    fromForm.formName = object.getString("formName");
                    fromForm.required = object.getInt("required");
                    fromForms.add(fromForm);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
        return fromForms;
    }

    /**
     * A null input gives an empty list. Each unit becomes {"formName":…,"required":…}. Because
     * org.json's put drops a key whose value is null, a unit with a null formName produces JSON
     * that fromJson later skips.
     */
    public static List<String> toJson(List<JsonDataModelUnit> fromForms){
        List<String> jsons = new ArrayList<String>();
        if(fromForms != null){
            for(JsonDataModelUnit fromForm : fromForms){
                try{
                    JSONObject object = new JSONObject();
                    object.put("formName",fromForm.formName);
                    object.put("required",fromForm.required);
                    jsons.add(object.toString());
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }

        return jsons;
    }
}
