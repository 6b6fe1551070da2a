/*
 * Shared base for invoice details that carry a mailing address: six Gson-mapped address strings, a
 * validity flag, and helpers that render the address as one display line or as JSON, or check that
 * it is complete. Subclasses must supply toJson and their own Parcelable half.
 */
package com.garsadex.pocket.store.entity;

import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public abstract class InvoiceDetailBase implements Parcelable {

    @SerializedName("addressee")
    public String addressee;
    @SerializedName("phoneNumber")
    public String phoneNumber;
    @SerializedName("province")
    public String province;
    @SerializedName("city")
    public String city;
    @SerializedName("region")
    public String region;
    @SerializedName("detailAddress")
    public String detailAddress;

    /**
     * Starts true, so a detail counts as valid until setValid(false) is called, unless a subclass
     * overrides isValid.
     */
    protected boolean valid = true;

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    public abstract String toJson();


    /**
     * Null parts become empty strings. Addressee and phone are each followed by a space, and the
     * regional parts are joined with no separator. For example, A, 1, P, C, null, D gives "A 1
     * PCD".
     */
    public String getFullAddress() {
        StringBuffer sb = new StringBuffer();
        sb.append(addressee == null ? "" : addressee).append(" ")
                .append(phoneNumber == null ? "" : phoneNumber).append(" ")
                .append(province == null ? "" : province).append(city == null ? "" : city)
                .append(region == null ? "" : region).append(detailAddress == null ? "" : detailAddress);
        return sb.toString();
    }


    /**
     * Uses the same keys as the SerializedName annotations, so the output matches the names Gson
     * reads for these fields.
     */
    public String toAddressJson() {
        JsonObject object = new JsonObject();
        object.addProperty("addressee", addressee);
        object.addProperty("phoneNumber", phoneNumber);
        object.addProperty("province", province);
        object.addProperty("city", city);
        object.addProperty("region", region);
        object.addProperty("detailAddress", detailAddress);
        return object.toString();
    }

    // 区域不是必填项
    public boolean isAddressComplete() {
        // Requires five parts to be non-null and non-empty. Text made only of spaces still passes.
        return !TextUtils.isEmpty(addressee) && !TextUtils.isEmpty(phoneNumber)
                && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)
                && !TextUtils.isEmpty(detailAddress);
    }
}
