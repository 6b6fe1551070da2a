/*
 * Reads or writes one WEB_APP personal setting for a web page. A request with both key and value
 * saves the value and replies with empty data. A request with only key replies with the stored
 * configure JSON.
 */
package com.garsadex.pocket.webapp.caller;

import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigureCaller extends FetchBaseCaller {

    public ConfigureCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);
    }

    @Override
    public void execute(ResultCallback callback) {
        String requestData = this.getRequestData();
        JSONObject json;
        try {
            json = new JSONObject(requestData);
            // key is required; without it the JSONException below replies with a parse error.
            String key = json.getString("key");
            String value = null;
            // A missing value is not an error here, because it turns the call into a read.
            try {
                value = json.getString("value");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (value != null) {
                PersonalConfigureService.saveConfigure(ConfigureModule.WEB_APP, value, key);
                this.respondWithData("", callback);
            } else {
                this.respond(PersonalConfigureService.queryConfigure(ConfigureModule.WEB_APP, key).configureJson, false, callback);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            this.respondWithError("json解析失败", callback);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
