/*
 * Wraps one order as the server returns it, together with its product, its invoice and the raw
 * expressInfo JSON object, and lets the whole thing travel in a Parcel. Getters pull values out of
 * detailJson. time and stat are plain members, while addressDetail and expressInfo are JSON text
 * nested inside it, which is parsed again on each call. Each getter returns 0 or "" instead of
 * throwing when a key is missing or its content cannot be read.
 */
package com.garsadex.pocket.store.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

public class OrderDetail implements Parcelable {

    @SerializedName("order")
    public Order order;

    @SerializedName("product")
    public Product product;

    @SerializedName("invoice")
    public Invoice invoice;

    /**
     * Held as a Gson JsonObject, which is not Parcelable, so the Parcel code writes it as text and
     * parses it back.
     */
    @SerializedName("expressInfo")
    public JsonObject detailJson;

    /**
     * Not written to the Parcel, so an instance rebuilt from a Parcel always has it false.
     */
    public boolean selected;

    /**
     * Returns 0 when detailJson is null, has no time, or time is not numeric.
     */
    public long getTime(){
        long time = 0;
        try {
            if (detailJson!=null && detailJson.has("time")){
                time = detailJson.get("time").getAsLong();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return time;
    }

    /**
     * addressDetail must be a JSON string that contains an object. If it is an object itself,
     * getAsString throws, the error is printed and "" is returned.
     */
    public String getAddressee(){
        String addressee = "";
        try {
            if (detailJson!=null && detailJson.has("addressDetail")){
                JsonElement addJson = detailJson.get("addressDetail");
                String addStr = addJson.getAsString();
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(addStr);
                JsonObject addObj = element.getAsJsonObject();
                if(addObj!=null){
                    if (addObj.has("addressee")){
                        addressee = addObj.get("addressee").getAsString();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return addressee;
    }


    /**
     * Uses the same two-step parse as getAddressee but reads phoneNumber. It returns "" on any
     * miss or error.
     */
    public String getPhoneNumber(){
        String phoneNumber = "";
        try {
            if (detailJson!=null && detailJson.has("addressDetail")){
                JsonElement addJson = detailJson.get("addressDetail");
                String addStr = addJson.getAsString();
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(addStr);
                JsonObject addObj = element.getAsJsonObject();
                if(addObj!=null){
                    if (addObj.has("phoneNumber")){
                        phoneNumber = addObj.get("phoneNumber").getAsString();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return phoneNumber;
    }


    /**
     * Reads trackingId from the expressInfo text nested inside detailJson, with the same
     * parse-then-read steps and "" as the fallback.
     */
    public String getTrackingId(){
        String trackingId = "";
        try {
            if (detailJson!=null && detailJson.has("expressInfo")){
                JsonElement addJson = detailJson.get("expressInfo");
                String addStr = addJson.getAsString();
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(addStr);
                JsonObject addObj = element.getAsJsonObject();
                if(addObj!=null){
                    if (addObj.has("trackingId")){
                        trackingId = addObj.get("trackingId").getAsString();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return trackingId;
    }


    /**
     * Returns 0 when detailJson is null, stat is missing, or stat is not numeric.
     */
    public int getStat(){
        int stat = 0;
        try {
            if (detailJson!=null && detailJson.has("stat")){
                stat = detailJson.get("stat").getAsInt();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return stat;
    }

    public OrderDetail() {
    }

    /**
     * Reads the three parcelables in the order writeToParcel writes them, then the JSON text. A
     * null or empty string, or text that fails to parse, leaves detailJson null.
     */
    public OrderDetail(Parcel in) {
        order = in.readParcelable(Order.class.getClassLoader());
        product = in.readParcelable(Product.class.getClassLoader());
        invoice = in.readParcelable(Invoice.class.getClassLoader());
        String json = in.readString();
        if (!TextUtils.isEmpty(json)){
            try {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(json);
                detailJson = element.getAsJsonObject();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(order, flags);
        dest.writeParcelable(product, flags);
        dest.writeParcelable(invoice, flags);
        // A null string is still written when there is no JSON, so the reader always has a string
        // to consume and gets back null.
        if (detailJson!=null){
            dest.writeString(detailJson.toString());
        } else {
            dest.writeString(null);
        }
    }

    public static final Creator<OrderDetail> CREATOR = new Creator<OrderDetail>() {
        @Override
        public OrderDetail createFromParcel(Parcel in) {
            return new OrderDetail(in);
        }

        @Override
        public OrderDetail[] newArray(int size) {
            return new OrderDetail[size];
        }
    };
}
