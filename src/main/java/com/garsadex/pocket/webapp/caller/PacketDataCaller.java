/*
 * Collects stored data for each requested package that is installed and answers with it as a JSON
 * object keyed by package name.
 */
package com.garsadex.pocket.webapp.caller;

import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取包过来的数据
 * 输入参数为包名数组
 * 返回为以包名标识的包数据，JSON格式
 */
public class PacketDataCaller extends FetchBaseCaller {
    public PacketDataCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);
    }

    @Override
    public void execute(ResultCallback ac) {
        String data = getRequestData();
        try {
            JSONObject jb = new JSONObject(data);
            JSONArray jarr = jb.getJSONArray("packets");
            int size = jarr.length();
            JSONObject rst = new JSONObject();
            JSONObject dts = new JSONObject();
            for(int i = 0; i < size; i++) {
                String pk = jarr.getString(i);
                // Packages that are not installed are skipped, and a name listed twice overwrites
                // its own key.
                if(ActivityUtils.isPackageInstalled(getActivity(), pk)) {
                    dts.put(pk, ActivityUtils.getPacketData(getActivity(), pk));
                }
            }
            // The "data" key appears only when some package matched. For packets ["a","b"] with
            // only a installed, the answer is {"data":{"a":...}}; with none installed it is {}.
            if(dts.length() > 0) {
                rst.put("data", dts);
            }
            respondWithData(rst.toString(), ac);
        } catch (JSONException e) {
            e.printStackTrace();
            respondWithError("json解析失败", ac);
        }
    }
}
