/*
 * Asks AppRouter to show the detail screen for an attachment described by the page, and replies
 * with a JSON object holding success and msg. The constructor copies hash, name, size and idx out
 * of params.data, keeping the defaults for absent keys. execute checks name and hash, then routes
 * and answers.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.vo.AnnexViewItemVo;
import com.garsadex.procuratorate.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用附件查看
 */
public class AnnexViewCall extends BaseJsCall implements JsCallable {
    private String hash;
    private String name;
    private int size = 0;
    private int idx = 0;

    public AnnexViewCall(Context context, JSONObject params, JsCallback callback) {
        super(context, params, callback);
        try {
            if (null != params) {
                // A missing data object throws here, so every field keeps its default and execute
                // reports a failure.
                JSONObject dataJson = params.getJSONObject("data");

                if (null != dataJson && dataJson.has("hash")) {
                    hash = dataJson.getString("hash");
                }

                if (null != dataJson && dataJson.has("name")) {
                    name = dataJson.getString("name");
                }

                if (null != dataJson && dataJson.has("idx")) {
                    idx = dataJson.getInt("idx");
                }
                if (null != dataJson && dataJson.has("size")) {
                    size = dataJson.getInt("size");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String buildResult(Object result) {
        String str = "{}";
        try {
            // Expects the JSONObject built by the private overload; any other value falls back to
            // {}.
            str = ((JSONObject) result).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    protected String getCallbackName() {
        String name = "";
        try {
            name = params.getString("appCallBack");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return name;
    }

    private JSONObject buildResult(boolean success, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("success", success);
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void execute() {
        String msg = "";

        //参数验证
        if (null == name || "".equals(name)) {
            msg = context.getResources().getString(R.string.filename_isnull);
        }
        // When both name and hash are missing, this message overwrites the name message, so only
        // the hash message is returned.
        if (null == hash || "".equals(hash)) {
            msg = context.getResources().getString(R.string.hashcode_isnull);
        }
        // Fails whenever name or hash is null or empty; for example data {"name":"a.pdf"} with no
        // hash replies success false with the hashcode_isnull text.
        if (!"".equals(msg) || "".equals(name) || "".equals(hash)) {
            JSONObject jsonObject = buildResult(false, msg);
            onResult(jsonObject);

        } else {
            AnnexViewItemVo vo = AnnexViewItemVo.AnnexConverter.create(hash, name, size);
            //传入一个对象
            AppRouter.startFileDetail(context, vo);
            // Success is reported right after the navigation request, with an empty msg.
            JSONObject jsonObject = buildResult(true, "");
            onResult(jsonObject);
        }
    }
}
