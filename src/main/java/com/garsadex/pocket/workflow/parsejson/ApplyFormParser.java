/*
 * Maps a form-template JSON string into a ProcessTemplate with Gson, then fills in each of its
 * item fields. Blank or "reason" ids are replaced by generated numeric ids. For templates with
 * useCustm "0" and processTypeId "0", a plain text field becomes a multi-line field labelled with
 * the apply-reason string. Each field's value is then taken from the template's data object under
 * its dataKey. Simple types copy the raw string, while radio, checkbox, photo, customer and
 * location fields store the JSON text of their value.
 */
package com.garsadex.pocket.workflow.parsejson;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.garsadex.pocket.workflow.custom.item.ItemField;
import com.garsadex.pocket.workflow.entity.ProcessTemplate;
import com.garsadex.procuratorate.R;

public class ApplyFormParser {
    /**
     * Returns null for empty text or when Gson maps it to null. A template missing data or items
     * is returned without its fields filled. Malformed JSON makes Gson throw, and that is not
     * caught here.
     */
    public static ProcessTemplate parseFormFields(Context context, String resp) {
        ProcessTemplate processTemplate = null;
        if (!TextUtils.isEmpty(resp)) {
            Gson gson = new Gson();
            ProcessTemplate processTemplate2 = gson.fromJson(resp, ProcessTemplate.class);
            if (processTemplate2 != null) {
                if (!(processTemplate2.data == null || processTemplate2.items == null)) {
                    // The counter advances for every item, not only for replaced ones. So an id
                    // comes from the item's position: the third item (index 2) gets "10002" if it
                    // needs one.
                    int idPrefix = 10000;
                    for (ItemField field : processTemplate2.items) {
                        if (TextUtils.isEmpty(field.id) || "reason".equals(field.id)) {
                            field.id = idPrefix + "";
                        }
                        idPrefix++;
                        // This conversion runs before the value lookup, so a converted field then
                        // takes its value through the textareafield branch below.
                        if ("0".equals(processTemplate2.useCustm) && "0".equals(processTemplate2.processTypeId) && "textfield".equals(field.fieldType)) {
                            field.fieldType = "textareafield";
                            field.label = context.getString(R.string.apply_reason);
                        }
                        // The data object is keyed by the string form of dataKey.
                        if (processTemplate2.data.has(field.dataKey + "")) {
                            try {
                                if ("textfield".equals(field.fieldType) || "textareafield".equals(field.fieldType) || "number".equals(field.fieldType) || "datefield".equals(field.fieldType) || "timefieldhour".equals(field.fieldType)) {
                                    // getAsString throws for an array or object value. The catch
                                    // below then leaves this field's value as mapped and moves on
                                    // to the next item.
                                    field.value = processTemplate2.data.get(field.dataKey + "").getAsString();
                                } else if ("radio".equals(field.fieldType) || "checkbox".equals(field.fieldType) || "photofield".equals(field.fieldType)) {
                                    JsonElement checkboxJson = processTemplate2.data.get(field.dataKey + "");
                                    if (checkboxJson != null && !checkboxJson.isJsonNull()) {
                                        // Stores JSON text: a checkbox value ["a","b"] becomes the
                                        // string ["a","b"]. A JSON null is skipped, so the field
                                        // keeps its mapped value.
                                        field.value = gson.toJson(processTemplate2.data.get(field.dataKey + ""));
                                    }
                                } else if ("customerfield".equals(field.fieldType) || "locationfield".equals(field.fieldType)) {
                                    JsonElement locationJson = processTemplate2.data.get(field.dataKey + "");
                                    if (locationJson != null && !locationJson.isJsonNull()) {
                                        field.value = gson.toJson(processTemplate2.data.get(field.dataKey + ""));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                processTemplate = processTemplate2;
            } else {
                processTemplate = null;
            }
        }
        return processTemplate;
    }
}
