/*
 * Parses a request carrying a cmpId and a data array of path strings, and formats a list of paths
 * as the reply. execute copies cmpId and the paths into a GetPhotosCallParam, a Parcelable that
 * writes and reads both fields in the same order. buildResult reads cmpId from params again and
 * wraps the given list with it.
 */
package com.garsadex.pocket.utils.jscall;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPhotosCall extends BaseJsCall implements JsCallable {


    public GetPhotosCall(Context context, JSONObject params, JsCallback callback) {
        super(context, params, callback);
    }

    @Override
    public void execute() {
        try {
            // cmpId and data are both required; a missing one throws JSONException, which ends
            // execute quietly.
            String cmpId = params.getString("cmpId");
            ArrayList<String> data = new ArrayList<String>();
            JSONArray dataArray = params.getJSONArray("data");
            for(int i = 0; i < dataArray.length(); i++){
                String path = dataArray.getString(i);
                data.add(path);
            }

            GetPhotosCallParam param = new GetPhotosCallParam(cmpId, data);

            // The context must be an Activity, or this cast throws ClassCastException, which the
            // catch does not handle.
            Activity activity = (Activity) context;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String buildResult(Object result) {
        String str = "";
        try {
            String cmpId = params.getString("cmpId");
            // result must be an ArrayList of strings; for cmpId c1 and paths /a.jpg and /b.jpg the
            // reply is {"cmpId":"c1","data":["/a.jpg","/b.jpg"]}. If params lack cmpId the reply
            // is an empty string.
            ArrayList<String> pathList = (ArrayList<String>) result;
            JSONObject jsonObject = new JSONObject();
            JSONArray itemArray = new JSONArray(pathList);
            try {
                jsonObject.put("cmpId", cmpId);
                jsonObject.put("data", itemArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            str = jsonObject.toString();
        } catch (JSONException e) {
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

    public static class GetPhotosCallParam implements Parcelable {

        private String cmpId;
        private ArrayList<String> data;

        /**
         * Used by the CREATOR, which then fills the fields through the setters.
         */
        public GetPhotosCallParam() {

        }

        public GetPhotosCallParam(String cmpId, ArrayList<String> data) {
            this.cmpId = cmpId;
            this.data = data;
        }

        public void setCmpId(String cmpId) {
            this.cmpId = cmpId;
        }

        public void setData(ArrayList<String> data) {
            this.data = data;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order, cmpId then data, must match the read order in readFromParcel.
            dest.writeString(cmpId);
            dest.writeList(data);
        }

        /**
         * Required by the Parcelable contract to rebuild instances from a Parcel.
         */
        public static final Creator<GetPhotosCallParam> CREATOR = new Creator<GetPhotosCallParam>() {
            @Override
            public GetPhotosCallParam createFromParcel(Parcel in) {
                return readFromParcel(in);
            }

            @Override
            public GetPhotosCallParam[] newArray(int size) {
                return newArrayOf(size);
            }

            public GetPhotosCallParam readFromParcel(Parcel in) {
                GetPhotosCallParam param = new GetPhotosCallParam();
                param.setCmpId(in.readString());
                // readArrayList uses the String class loader to rebuild the path list.
                param.setData(in.readArrayList(String.class.getClassLoader()));
                return param;
            }

            public GetPhotosCallParam[] newArrayOf(int size) {
                return new GetPhotosCallParam[size];
            }
        };
    }
}
