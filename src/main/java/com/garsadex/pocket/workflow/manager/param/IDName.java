/*
 * Pairs a user id with a display name. json2IDName builds it from JSON, and the Parcelable methods
 * carry it between components; WorkflowStep keeps a list of these as its executors.
 */
package com.garsadex.pocket.workflow.manager.param;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.roster.pojo.Contact;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * id和name标识的类
 *
 */
public class IDName implements Parcelable {
    /**
     * Neither parcelled nor read from JSON, so it is null after a parcel round trip. Being
     * transient also keeps it out of Java serialization.
     */
    public transient Contact contact;
    public String id;
    public String realname;

    public static final Parcelable.Creator<IDName> CREATOR = new Parcelable.Creator<IDName>() {

        @Override
        public IDName createFromParcel(Parcel source) {
            return new IDName(source);
        }

        @Override
        public IDName[] newArray(int size) {
            return new IDName[size];
        }
    };

    public IDName() {
        super();
    }

    public IDName(Parcel in) {
        // Reads the two strings in the same order writeToParcel writes them.
        id = in.readString();
        realname = in.readString();
    }

    /**
     * json转成IDName
     *
     * @param json String
     * @return IDName
     */
    public static IDName json2IDName(String json) {
        // Returns an object even for malformed input, with id or realname left null for any key
        // not read.
        IDName idName = null;
        try {
            idName = new IDName();
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("id")) {
                idName.id = jsonObject.getString("id");
            }
            if (jsonObject.has("realname")) {
                idName.realname = jsonObject.getString("realname");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return idName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(realname);
    }

}
