/*
 * Holds one page of search results: a total count and a list of ResultItem. Each ResultItem
 * describes a started process instance with its submitter, its definition and its display fields.
 * SearchResult itself is not Parcelable, while ResultItem and its ItemInfo entries are. Each of
 * those writes its fields in a fixed order that its Parcel constructor reads back in the same
 * order.
 */
package com.garsadex.pocket.workflow.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.List;

public class SearchResult {

    /**
     * Neither field here is annotated, so if Gson fills this class it matches them by their own
     * field names.
     */
    public long totalCount;

    public List<ResultItem> resultItems;

    public static class ItemInfo implements Parcelable {
        @SerializedName("id")
        public long itemId;

        @SerializedName("name")
        public String itemName;

        @SerializedName("value")
        public String itemValue;

        @SerializedName("type")
        public String itemType;

        /**
         * Every branch returns itemValue unchanged, so the result is the same for "textfield",
         * "officArticlelistItem" or any other type, including null.
         */
        public String getItemValue() {
            if("textfield".equals(itemType)) {
                return itemValue;
            }else if("officArticlelistItem".equals(itemType)){
                return itemValue;
            }
            return itemValue;
        }

        /**
         * This protected Parcel constructor is the only constructor ItemInfo declares. It reads
         * id, name, value and type in the order writeToParcel writes them.
         */
        protected ItemInfo(Parcel in) {
            this.itemId = in.readLong();
            this.itemName = in.readString();
            this.itemValue = in.readString();
            this.itemType = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.itemId);
            dest.writeString(this.itemName);
            dest.writeString(this.itemValue);
            dest.writeString(this.itemType);
        }

        public static final Creator<ItemInfo> CREATOR = new Creator<ItemInfo>() {

            @Override
            public ItemInfo createFromParcel(Parcel source) {
                return new ItemInfo(source);
            }

            @Override
            public ItemInfo[] newArray(int size) {
                return new ItemInfo[size];
            }
        };
    }

    public static class ResultItem implements Parcelable {
        @SerializedName("startUserId")
        public long startUserId;

        /**
         * Not annotated, so Gson uses the key "startContact". It is parceled right after
         * startUserId, and a null contact round-trips as null.
         */
        public Contact startContact;

        @SerializedName("defname")
        public String defName;

        @SerializedName("hide")
        public int hideFlag;

        @SerializedName("instId")
        public String instId;

        @SerializedName("submitTime")
        public long submitTime;

        @SerializedName("did")
        public long definitionId;

        @SerializedName("defid")
        public String definitionCode;

        @SerializedName("items")
        public List<ItemInfo> items;

        /**
         * The read calls must match each field's type and position in writeToParcel. instId and
         * definitionCode are strings, while definitionId and submitTime are longs.
         */
        protected ResultItem(Parcel in) {
            this.startUserId = in.readLong();
            this.startContact = in.readParcelable(Contact.class.getClassLoader());
            this.defName = in.readString();
            this.hideFlag = in.readInt();
            this.instId = in.readString();
            this.submitTime = in.readLong();
            this.definitionId = in.readLong();
            this.definitionCode = in.readString();
            // Items are rebuilt with ItemInfo.CREATOR, and a null list round-trips as null.
            this.items = in.createTypedArrayList(ItemInfo.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.startUserId);
            dest.writeParcelable(this.startContact, flags);
            dest.writeString(this.defName);
            dest.writeInt(this.hideFlag);
            dest.writeString(this.instId);
            dest.writeLong(this.submitTime);
            dest.writeLong(this.definitionId);
            dest.writeString(this.definitionCode);
            dest.writeTypedList(this.items);
        }

        public static final Creator<ResultItem> CREATOR = new Creator<ResultItem>() {

            @Override
            public ResultItem createFromParcel(Parcel source) {
                return new ResultItem(source);
            }

            @Override
            public ResultItem[] newArray(int size) {
                return new ResultItem[size];
            }
        };
    }
}
