/*
 * Describes one store product that Gson fills from server JSON, OrmLite stores in t_product, and
 * Android passes between components as a Parcelable. Structured parts travel as JSON strings
 * (logoJson, picJson, attrJson, operJson), which are what the columns and JSON keys hold. logo,
 * pictureInfos and attrMap are parsed caches: getLogo, getPictureList and getAttrMap refill them
 * from those strings, and serializeFields writes them back. The attr JSON also feeds getFunction,
 * which maps its function member through parseFunction to a ProductType, and the readers for
 * period count and buy limit.
 */
package com.garsadex.pocket.store.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.common.pojo.StoreAttachment;
import com.garsadex.pocket.log.AppLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@DatabaseTable(tableName = "t_product")
public class Product extends BaseModel implements Parcelable {

    /**
     * 商品Id
     */
    @SerializedName("id")
    @DatabaseField(columnName = "product_id")
    public String productId;

    /**
     * 商品名称
     */
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    public String name;

    /**
     * 商品类型
     */
    @SerializedName("type")
    @DatabaseField(columnName = "type")
    public int type;

    /**
     * 商品标签
     */
    @SerializedName("tag")
    @DatabaseField(columnName = "tag")
    public String tag;

    /**
     * 客户端显示的tag内容
     */
    public String showingTag;

    /**
     * 产品状态
     */
    @SerializedName("stat")
    @DatabaseField(columnName = "stat")
    public int stat = 0;

    /**
     * 生效时间
     */
    @SerializedName("onTime")
    @DatabaseField(columnName = "on_time")
    public long onTime;

    /**
     * 失效时间
     */
    @SerializedName("offTime")
    @DatabaseField(columnName = "off_time")
    public long offTime;

    /**
     * 简要描述
     */
    @SerializedName("descS")
    @DatabaseField(columnName = "desc_s")
    public String descS;

    /**
     * 详述
     */
    @SerializedName("descD")
    @DatabaseField(columnName = "desc_d")
    public String descD;

    /**
     * 商品logo
     */
    @SerializedName("logo")
    @DatabaseField(columnName = "logo_json")
    public String logoJson;

    /**
     * Not a column or JSON key; getLogo fills it from logoJson, and serializeFields turns it back
     * into logoJson.
     */
    public StoreAttachment logo;

    /**
     * 图片
     */
    public List<StoreAttachment> pictureInfos;
    /**
     * JSON form of pictureInfos: getPictureList parses it as a list of StoreAttachment, and
     * serializeFields rewrites it from a non-null pictureInfos.
     */
    @SerializedName("pic")
    @DatabaseField(columnName = "pic_json")
    public String picJson;

    /**
     * 总结
     */
    @SerializedName("conclusion")
    @DatabaseField(columnName = "conclusion")
    public String conclusion;


    /**
     * 试用截止时间
     */
    @SerializedName("tryoutTime")
    @DatabaseField(columnName = "tryout_time")
    public String tryOutTime;

    /**
     * 商品属性（JSON），如周期数、功能名、购买人数限制等
     */
    @SerializedName("attr")
    @DatabaseField(columnName = "attr_json")
    public String attrJson;
    /**
     * Parsed copy of attrJson as string pairs, with no JSON key or column of its own. getAttrMap
     * and getPictureList overwrite it only when attrJson is non-empty and parses, so it can stay
     * null or keep an earlier value.
     */
    public HashMap<String, String> attrMap;

    /**
     * 单一商品的价格
     */
    @SerializedName("price")
    @DatabaseField(columnName = "price")
    public long price;

    /**
     * 收费类型
     **/
    @SerializedName("feeType")
    @DatabaseField(columnName = "fee_type")
    public String feeType = "CNY";

    /**
     * Kept as a raw string: this class stores, parcels and prints it but never parses it.
     */
    @SerializedName("oper")
    @DatabaseField(columnName = "oper_json")
    public String operJson;


    /**
     * 是否为新版商品
     */
    @SerializedName("isNew")
    @DatabaseField(columnName = "is_new")
    public boolean isNew;

    /**
     * 一次性购买还是周期购买
     */
    @SerializedName("buyType")
    @DatabaseField(columnName = "buy_type")
    public String buyType;

    @SerializedName("sortId")
    @DatabaseField(columnName = "sort_id")
    public int sortId;

    @SerializedName("uSortId")
    @DatabaseField(columnName = "u_sort_id")
    public int uSortId;

    // Parcelable

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }

        // Delegates to the Parcel constructor, which has to read fields in the order writeToParcel
        // wrote them.
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }
    };


    public int describeContents() {
        return 0;
    }

    /**
     * Writes the superclass state first, then the fields below in a fixed order that the Parcel
     * constructor mirrors one for one. Any field added, removed or moved must change in both
     * places. showingTag and tryOutTime are not part of this order, so they come back as null.
     */
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        // version is not declared in this class; it is written right after the superclass data.
        dest.writeInt(version);
        dest.writeString(productId);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(tag);
        dest.writeInt(stat);
        dest.writeLong(onTime);
        dest.writeLong(offTime);
        dest.writeString(descS);
        dest.writeString(descD);
        dest.writeString(logoJson);
        // writeParcelable records the class name with the object, and a null logo as a null
        // marker, so reading back needs a class loader that can see StoreAttachment.
        dest.writeParcelable(logo, flags);

        // A null list is written as a -1 count, which createTypedArrayList turns back into null
        // rather than an empty list.
        dest.writeTypedList(pictureInfos);
        dest.writeString(picJson);
        dest.writeString(conclusion);
        dest.writeString(attrJson);
        // writeMap also writes -1 for a null map, and readHashMap then returns null.
        dest.writeMap(attrMap);
        dest.writeLong(price);
        dest.writeString(feeType);
        dest.writeString(operJson);
        // The boolean is one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeString(buyType);
        dest.writeInt(sortId);

        dest.writeInt(uSortId);
    }

    /**
     * OrmLite needs a no-argument constructor to build rows. Gson uses it too, so field defaults
     * such as stat 0 and feeType CNY apply when a key is absent.
     */
    public Product() {

    }

    /**
     * Reads in the exact order writeToParcel writes; one step out of place shifts every later
     * value into the wrong field or type.
     */
    protected Product(Parcel in) {

        super(in);

        version = in.readInt();
        productId = in.readString();
        name = in.readString();
        type = in.readInt();
        tag = in.readString();
        stat = in.readInt();
        onTime = in.readLong();
        offTime = in.readLong();
        descS = in.readString();
        descD = in.readString();
        logoJson = in.readString();

        logo = in.readParcelable(StoreAttachment.class.getClassLoader());

        pictureInfos = in.createTypedArrayList(StoreAttachment.CREATOR);
        picJson = in.readString();
        conclusion = in.readString();
        attrJson = in.readString();
        attrMap = in.readHashMap(HashMap.class.getClassLoader());
        price = in.readLong();
        feeType = in.readString();
        operJson = in.readString();
        isNew = in.readByte() != 0;
        buyType = in.readString();
        sortId = in.readInt();
        uSortId = in.readInt();
    }

    /**
     * Reads periodTimeNum through getAttrMap, which also refreshes attrMap. The result is 1 when
     * the map is null, the key is absent or empty, or the text is not an int. For example, attr
     * {"periodTimeNum":"12"} gives 12 and {"periodTimeNum":"x"} gives 1.
     */
    public int getPeriodTimeNum() {
        HashMap<String, String> mapTemp = getAttrMap();
        int num = 1;
        if (null != mapTemp) {
            String value = mapTemp.get("periodTimeNum");
            if (!TextUtils.isEmpty(value)) {
                try {
                    num = Integer.parseInt(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return num;
    }

    /**
     * Reparses attrJson on every call and stores the result in attrMap. If attrJson is empty or
     * parsing throws, the earlier attrMap is returned unchanged, so a map set directly or read
     * from a Parcel stays until a non-empty attrJson replaces it.
     */
    public HashMap<String, String> getAttrMap() {
        try {
            Gson gson = new Gson();
            if (!TextUtils.isEmpty(attrJson)) {
                Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                attrMap = gson.fromJson(attrJson, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("Product", "getAttrMap-->" + e.toString());
        }

        return attrMap;
    }

    /**
     * Parses attrJson like getAttrMap but keeps value types and caches nothing. Gson yields
     * numbers as Double, objects as maps and arrays as lists, so {"n":3} maps n to 3.0. An empty
     * or unparsable attrJson gives null.
     */
    public HashMap<String, Object> getAttrObjectMap() {
        try {
            Gson gson = new Gson();
            if (!TextUtils.isEmpty(attrJson)) {
                Type type = new TypeToken<HashMap<String, Object>>() {
                }.getType();
                return gson.fromJson(attrJson, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("Product", "getAttrMap-->" + e.toString());
        }
        return null;
    }

    /**
     * Refreshes pictureInfos from picJson and, as a side effect, attrMap from attrJson, then
     * returns pictureInfos. Both parses share one try, so a bad picJson also skips the attrMap
     * refresh. An empty picJson keeps the earlier list, which may be null.
     */
    public List<StoreAttachment> getPictureList() {
        try {
            Gson gson = new Gson();

            if (!TextUtils.isEmpty(picJson)) {
                Type lis = new TypeToken<ArrayList<StoreAttachment>>() {
                }.getType();
                pictureInfos = gson.fromJson(picJson, lis);
            }

            if (!TextUtils.isEmpty(attrJson)) {
                Type lis = new TypeToken<HashMap<String, String>>() {
                }.getType();
                attrMap = gson.fromJson(attrJson, lis);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pictureInfos;
    }

    /**
     * Parses logoJson into logo on each call; an empty or unparsable logoJson leaves the earlier
     * logo in place and returns that.
     */
    public StoreAttachment getLogo() {

        try {
            Gson gson = new Gson();

            if (!TextUtils.isEmpty(logoJson)) {
                logo = gson.fromJson(logoJson, StoreAttachment.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logException("Product", e);
        }

        return logo;

    }

    /**
     * 从logoJson中解析bgLogo字段
     */
    public StoreAttachment getBgLogo() {

        try {

            // Only the bgLogo member of the logo object is decoded, and nothing is cached. An
            // empty string, a missing key, or JSON that is not an object all end in null, the last
            // through the catch.
            if (!TextUtils.isEmpty(logoJson)) {
                JsonParser parser = new JsonParser();
                JsonObject logoJo = parser.parse(logoJson).getAsJsonObject();
                if (logoJo != null && logoJo.has("bgLogo")) {
                    Gson gson = new Gson();
                    return gson.fromJson(logoJo.get("bgLogo"), StoreAttachment.class);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logException("Product", e);
        }

        return null;
    }

    /**
     * Reverse of the getters: each non-null cache is written back over its JSON string, so the
     * columns and parcel carry edits made to the objects. A null cache leaves its string as it
     * was, so setting pictureInfos to null does not clear picJson.
     */
    public void serializeFields() {

        try {

            Gson gson = new Gson();
            if (pictureInfos != null) {
                picJson = gson.toJson(pictureInfos);
            }
            if (attrMap != null) {
                attrJson = gson.toJson(attrMap);
            }
            if (logo != null) {
                logoJson = gson.toJson(logo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the function member of attrJson and maps it with parseFunction, without touching
     * attrMap. An empty attrJson, non-object JSON, a missing key or an error gives UNKNOWN.
     * Example: {"function":"massText"} gives MASS_TEXT.
     */
    public ProductType getFunction() {
        try {
            if (!TextUtils.isEmpty(attrJson)) {
                JsonParser parser = new JsonParser();
                // isJsonObject guards getAsJsonObject, which throws for arrays and primitives.
                if (parser.parse(attrJson).isJsonObject()) {
                    JsonObject jo = parser.parse(attrJson).getAsJsonObject();
                    if (jo != null && jo.has("function")) {
                        String function = jo.get("function").getAsString();
                        return parseFunction(function);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("sotre", "product->> attrJson=" + attrJson + " " + e.toString());
        }

        return ProductType.UNKNOWN;
    }

    /**
     * Same lookup as getFunction but returns the raw text, so a name parseFunction does not know
     * still comes back as is. The failure cases give null instead of UNKNOWN.
     */
    public String getFunctionName(){
        try {
            if (!TextUtils.isEmpty(attrJson)) {
                JsonParser parser = new JsonParser();
                if (parser.parse(attrJson).isJsonObject()) {
                    JsonObject jo = parser.parse(attrJson).getAsJsonObject();
                    if (jo != null && jo.has("function")) {
                        String function = jo.get("function").getAsString();
                        return function;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("sotre", "product->> attrJson=" + attrJson + " " + e.toString());
        }

        return null;
    }


    /**
     * 获取购买人数限制，未配置或解析失败时为1
     */
    public int getBuyCntLimit() {
        // Goes through getAttrMap, so each call reparses attrJson and refreshes attrMap; a value
        // of "5" gives 5.
        HashMap<String, String> mapTemp = getAttrMap();
        if (null != mapTemp && !TextUtils.isEmpty(mapTemp.get("buyCntLimit"))) {
            try {
                return Integer.parseInt(mapTemp.get("buyCntLimit"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 1;
    }

    /**
     * Matches by exact, case-sensitive string equality, calling equals on the literal so a null
     * argument gives UNKNOWN instead of throwing. Any unlisted name also gives UNKNOWN. Some keys
     * differ from their enum names, such as workReportMerge to WORK_REPORT_AGGREGATION and
     * seniorMgr to ADVANCED_CLOUD.
     */
    public static ProductType parseFunction(String function) {
        if ("workReportExport".equals(function)) {
            return ProductType.WORK_REPORT_EXPORT;
        } else if ("legworkExport".equals(function)) {
            return ProductType.LEG_WORK_EXPORT;
        } else if ("startupSreen".equals(function)) {
            return ProductType.STARTUP_SREEN;
        } else if ("customerDailyReport".equals(function)) {
            return ProductType.CUSTOMER_DAILY_REPORT;
        } else if ("massText".equals(function)) {
            return ProductType.MASS_TEXT;
        } else if ("nearbyCustomer".equals(function)) {
            return ProductType.NEARBY_CUSTOMER;
        } else if ("customerFollowupTime".equals(function)) {
            return ProductType.CUSTOMER_FOLLOWUP_TIME;
        } else if ("globalSearch".equals(function)) {
            return ProductType.GLOBALSEARCH;
        } else if ("workReportMerge".equals(function)) {
            return ProductType.WORK_REPORT_AGGREGATION;
        } else if ("reimburseExport".equals(function)) {
            return ProductType.EXPENSES_EXPORT;
        } else if ("attendanceBinding".equals(function)) {
            return ProductType.WRKATT_BIND_PHONE;
        } else if ("signatureForApproval".equals(function)) {
            return ProductType.WORKFLOW_SIGN_APPROVE;
        } else if ("customerPhotoAndAttachment".equals(function)) {
            return ProductType.CUSTOMER_PHOTO_AND_ATTACHMENT;
        } else if ("fileSizeUnlimit".equals(function)) {
            return ProductType.FILE_SIZE_UNlIMIT;
        } else if ("happyBirthday".equals(function)) {
            return ProductType.HAPPY_BIRTHDAY;
        } else if ("photoTimeMark".equals(function)) {
            return ProductType.PHOTO_TIME_MARK;
        } else if ("showCustomerOnMap".equals(function)) {
            return ProductType.STORE_CUSTOMER_MAP;
        } else if ("showLegworkOnMap".equals(function)) {
            return ProductType.STORE_LEGWORK_MAP;
        } else if ("taskExport".equals(function)) {  //任务导出
            return ProductType.MISSION_EXPORT;
        } else if ("workReportRemind".equals(function)) { //工作报告提醒功能
            return ProductType.WORK_REPORT_REMIND;
        } else if ("imRecordRoam".equals(function)) {
            return ProductType.IM_RECORD_ROAM;
        } else if ("webApp".equals(function)) {
            return ProductType.WEB_APP;
        } else if ("unreadNotifyRepeatRemind".equals(function)) {
            return ProductType.NOTIFY_REMIND;
        } else if ("vipService".equals(function)) {
            return ProductType.VIP_SERVICE;
        } else if ("seniorMgr".equals((function))) {
            return ProductType.ADVANCED_CLOUD;
        } else if ("hwSign".equals(function)) {
            return ProductType.WORKFLOW_HWSIGN;
        } else if ("planwork".equals(function)) {
            return ProductType.PLAN_WORK;
        } else if ("customerExport".equals(function)) {
            return ProductType.CUSTOMER_EXPORT;
        } else if ("customerAnalyze".equals(function)) {
            return ProductType.CUSTOMER_ANALYZE;
        } else if ("crmOrderAnalyze".equals(function)) {
            return ProductType.CRM_ORDER_ANALYZE;
        } else if ("crmBpAnalyze".equals(function)) {
            return ProductType.CRM_BP_ANALYZE;
        } else if ("crmProductAnalyze".equals(function)) {
            return ProductType.CRM_PRODUCT_ANALYZE;
        } else if ("crmOrderBpExport".equals(function)) {
            return ProductType.CRM_ORDER_BP_EXPORT;
        } else if ("customerFollowupTimeComp".equals(function)) {
            return ProductType.CUSTOMER_FOLLOWUP_TIME_COMP;
        } else if ("appCustomer".equals(function)) {
            return ProductType.CUSTOMER;
        } else if ("appSalesopp".equals(function)) {
            return ProductType.SALESOPP;
        } else if ("appOrderAndMore".equals(function)) {
            return ProductType.ORDERANDMORE;
        } else if ("appCustmSea".equals(function)) {
            return ProductType.CUSTMSEA;
        } else if ("appWorkTrack".equals(function)) {
            return ProductType.WORKTRACK;
        } else if ("nearbyCustomerComp".equals(function)) {
            return ProductType.NEARBY_CUSTOMER_COMP;
        } else if ("customerUnLimit".equals(function)) {
            return ProductType.CUSTOMER_UNLIMIT;
        } else if ("crmOrderUnLimit".equals(function)) {
            return ProductType.ORDER_UNLIMIT;
        } else if ("salesoppUnLimit".equals(function)) {
            return ProductType.SALEOPP_UNLIMIT;
        }
        return ProductType.UNKNOWN;
    }

    /**
     * Prints each JSON string beside its parsed cache without calling the getters, so the output
     * shows whether a cache is in step with its string.
     */
    @Override
    public String toString() {
        return "Product{" +
               "productId='" + productId + '\'' +
               ", name='" + name + '\'' +
               ", type=" + type +
               ", tag='" + tag + '\'' +
               ", showingTag='" + showingTag + '\'' +
               ", stat=" + stat +
               ", onTime=" + onTime +
               ", offTime=" + offTime +
               ", descS='" + descS + '\'' +
               ", descD='" + descD + '\'' +
               ", logoInfo=" + logo +
               ", logoJson='" + logoJson + '\'' +
               ", pictureInfoList=" + pictureInfos +
               ", picJson='" + picJson + '\'' +
               ", conclusion='" + conclusion + '\'' +
               ", tryOutTime='" + tryOutTime + '\'' +
               ", attrMap=" + attrMap +
               ", attrJson='" + attrJson + '\'' +
               ", price=" + price +
               ", feeType='" + feeType + '\'' +
               ", operJson='" + operJson + '\'' +
               ", isNew=" + isNew +
               ", buyType='" + buyType + '\'' +
               ", sortId=" + sortId +
               ", uSortId=" + uSortId +
               '}';
    }
}
