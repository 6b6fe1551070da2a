/*
 * Carries vote results: totalVotes, myVotes, the Vote they belong to, and one result per option.
 * Only the per-option VoteItemResult is Parcelable, so it can be passed in an Android Parcel on
 * its own.
 */
package com.garsadex.pocket.notify.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.notify.pojo.Vote;

import java.util.ArrayList;
import java.util.List;

public class GetVoteCountRsp {
    public int totalVotes;
    public int myVotes;
    public Vote vote;
    /**
     * Starts as an empty list, so results can be added without a null check.
     */
    public List<VoteItemResult> items = new ArrayList<VoteItemResult>();

    public static class VoteItemResult implements Parcelable {
        public int itemId;
        public String text;
        public int count;

        public VoteItemResult() {
        }

        public void setItemId(int itemId) {
            this.itemId = itemId;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order itemId, text, count must match the read order in the Parcel
            // constructor; changing one side alone shifts every field.
            dest.writeInt(this.itemId);
            dest.writeString(this.text);
            dest.writeInt(this.count);
        }

        private VoteItemResult(Parcel in) {
            this.itemId = in.readInt();
            this.text = in.readString();
            this.count = in.readInt();
        }

        public static final Parcelable.Creator<VoteItemResult> CREATOR = new Parcelable.Creator<VoteItemResult>() {
            public VoteItemResult createFromParcel(Parcel source) {
                return new VoteItemResult(source);
            }

            public VoteItemResult[] newArray(int size) {
                return new VoteItemResult[size];
            }
        };
    }
}
