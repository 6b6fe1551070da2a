/*
 * Holds similar-customer results, each pairing a customer or a CustomerLineVo row with the
 * MatchType and the value that matched. The line entity can be passed through an Android Parcel.
 * Its writeToParcel and Parcel constructor must keep the same field order: the line, then the
 * match type name, then the matched value.
 */
package com.garsadex.pocket.customer.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.vo.CustomerLineVo;

import java.util.List;

public class SimilarCustomerResponse {
    public List<SimilarCustomerLineEntity> similarCustomers;

    public static class SimilarCustomerItem {
        public Customer customer;
        public MatchType matchType;
        public String matchedValue;
    }

    public static class SimilarCustomerLineEntity implements Parcelable {

        public CustomerLineVo customerLine;

        public MatchType matchType;

        public String matchedValue;

        public SimilarCustomerLineEntity() {
        }

        public SimilarCustomerLineEntity(Parcel source) {
            customerLine = source.readParcelable(CustomerLineVo.class.getClassLoader());
            String typeName = source.readString();
            try {
                // valueOf throws on a null or unknown name, so the match type falls back to null
                // instead of failing the whole read; for example, a null written by writeToParcel
                // reads back as null.
                matchType = MatchType.valueOf(typeName);
            } catch (Exception e) {
                matchType = null;
            }
            matchedValue = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(customerLine, flags);
            // The enum is written by name, so reordering the MatchType constants keeps parcels
            // readable, but renaming one makes the reader return null.
            dest.writeString(matchType != null ? matchType.name() : null);
            dest.writeString(matchedValue);
        }

        public static final Creator<SimilarCustomerLineEntity> CREATOR = new Creator<SimilarCustomerLineEntity>() {
            @Override
            public SimilarCustomerLineEntity createFromParcel(Parcel source) {
                return new SimilarCustomerLineEntity(source);
            }

            @Override
            public SimilarCustomerLineEntity[] newArray(int size) {
                return new SimilarCustomerLineEntity[size];
            }
        };
    }
    public enum MatchType {
        NAME, PHONE, MOBILE;
    }
}
