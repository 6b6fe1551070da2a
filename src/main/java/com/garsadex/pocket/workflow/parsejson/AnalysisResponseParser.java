/*
 * Turns a JSON response string into calls on a callback. The top-level "success" flag and "msg"
 * text are read first. A false or absent success goes to onFailure. Otherwise the "data" array is
 * mapped by Gson into a list of AnalysisDataEntity, which is passed to onSuccess. Any exception
 * thrown before a callback is reached is printed, and then neither callback runs.
 */
package com.garsadex.pocket.workflow.parsejson;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.workflow.entity.AnalysisDataEntity;

import java.util.ArrayList;
import java.util.List;

public class AnalysisResponseParser {
    public static void parseAnalysisResponse(String resp, ResultCallback callback) {
        // Defaults to false, so a response with no "success" key is sent to onFailure.
        boolean retBoolean = false;
        try {
            if (!TextUtils.isEmpty(resp)) {
                JsonParser jsonParser = new JsonParser();
                JsonElement response = jsonParser.parse(resp);
                JsonObject jsonObject = null;
                if (response != null) {
                    // getAsJsonObject throws for a top-level array or primitive. The outer catch
                    // then prints the error, and no callback runs.
                    jsonObject = response.getAsJsonObject();
                }
                if (jsonObject != null && !jsonObject.isJsonNull()) {
                    String retMsg = "";
                    if (jsonObject.has("success")) {
                        retBoolean = jsonObject.get("success").getAsBoolean();
                    }
                    if (jsonObject.has("msg")) {
                        retMsg = jsonObject.get("msg").getAsString();
                    }
                    // Failure is checked first, so with success false the "data" key is never
                    // read. A null callback skips both branches.
                    if (callback != null && !retBoolean) {
                        callback.onFailure(retBoolean, retMsg);
                        return;
                    } else if (callback != null && jsonObject.has("data")) {
                        JsonElement dataE = jsonObject.get("data");
                        // A JSON null or object under "data" makes getAsJsonArray throw, so
                        // onSuccess is not called for it.
                        JsonArray jsonArray = dataE != null ? dataE.getAsJsonArray() : null;
                        callback.onSuccess(retBoolean, parseAnalysisList(jsonArray));
                        return;
                    } else {
                        // Reached when success is true but there is no "data" key, or when the
                        // callback is null. It ends without any callback.
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null array and an empty list for a zero-size array. Otherwise it returns
     * the Gson mapping of every element. If mapping throws, the catch returns the empty list that
     * was set before the call.
     */
    private static List<AnalysisDataEntity> parseAnalysisList(JsonArray jsonArray) {
        List<AnalysisDataEntity> analysisList = null;
        if (jsonArray != null) {
            try {
                if (!jsonArray.isJsonArray()) {
                    return null;
                }
                analysisList = new ArrayList<>();
                if (jsonArray != null && jsonArray.size() > 0) {
                    analysisList = (List) new Gson().fromJson(jsonArray, new TypeToken<ArrayList<AnalysisDataEntity>>() {
                    }.getType());
                }
                return analysisList;
            } catch (Exception e) {
                e.printStackTrace();
                return analysisList;
            }
        }
        return null;
    }

    /**
     * The parser passes this callback raw, so the list given to onSuccess holds AnalysisDataEntity
     * items whatever T is.
     */
    public interface ResultCallback<T> {
        void onFailure(boolean success, String msg);

        void onSuccess(boolean success, List<T> list);
    }
}
