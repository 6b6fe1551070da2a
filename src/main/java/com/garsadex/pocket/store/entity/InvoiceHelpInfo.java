/*
 * Carries one help entry, a question and its answer. Gson fills it from the "ask" and "answer"
 * keys, and it can be passed between Android components as a Parcelable.
 */
package com.garsadex.pocket.store.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InvoiceHelpInfo implements Parcelable {

    @SerializedName("ask")
    public String question;
    @SerializedName("answer")
    public String answer;


    public InvoiceHelpInfo() {
    }

    /**
     * Reads the two strings in the same order writeToParcel writes them: question first, then
     * answer. Swapping either side would swap the two values.
     */
    protected InvoiceHelpInfo(Parcel in) {
        question = in.readString();
        answer = in.readString();
    }

    public static final Creator<InvoiceHelpInfo> CREATOR = new Creator<InvoiceHelpInfo>() {
        @Override
        public InvoiceHelpInfo createFromParcel(Parcel in) {
            return new InvoiceHelpInfo(in);
        }

        @Override
        public InvoiceHelpInfo[] newArray(int size) {
            return new InvoiceHelpInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(question);
        dest.writeString(answer);
    }
}
