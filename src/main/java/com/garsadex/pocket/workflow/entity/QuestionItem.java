/*
 * Models a question with its index, its text and a list of AnswerItem choices, passed between
 * components as a Parcelable. Each answer carries its text, a selected flag, an optional Intent
 * and a list of string values. Both types write their fields in a fixed order, and their Parcel
 * constructors read them back in that order. The question writes its answers as a typed list.
 */
package com.garsadex.pocket.workflow.entity;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class QuestionItem implements Parcelable {

    public int questionIndex;

    public String questionText;

    public List<AnswerItem> answers;

    public QuestionItem() {
    }

    protected QuestionItem(Parcel in) {
        this.questionIndex = in.readInt();
        this.questionText = in.readString();
        // A null answers list comes back null and an empty one comes back empty. Elements are
        // rebuilt through AnswerItem.CREATOR, so the element type must stay AnswerItem.
        this.answers = in.createTypedArrayList(AnswerItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.questionIndex);
        dest.writeString(this.questionText);
        dest.writeTypedList(this.answers);
    }

    public static final Creator<QuestionItem> CREATOR = new Creator<QuestionItem>() {

        @Override
        public QuestionItem createFromParcel(Parcel source) {
            return new QuestionItem(source);
        }

        @Override
        public QuestionItem[] newArray(int size) {
            return new QuestionItem[size];
        }
    };

    public static class AnswerItem implements Parcelable {

        public String text;

        public boolean selected = false;

        /**
         * Null by default. writeParcelable accepts null and readParcelable returns null for it, so
         * answers without an Intent round-trip.
         */
        public Intent intent = null;

        /**
         * A null list round-trips as null through writeStringList and createStringArrayList.
         */
        public List<String> values;

        public AnswerItem() {
        }

        protected AnswerItem(Parcel in) {
            this.text = in.readString();
            // selected is written as byte 1 or 0, and any non-zero byte reads back as true.
            this.selected = in.readByte() != 0;
            this.intent = in.readParcelable(Intent.class.getClassLoader());
            this.values = in.createStringArrayList();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.text);
            dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
            dest.writeParcelable(this.intent, flags);
            dest.writeStringList(this.values);
        }

        public static final Creator<AnswerItem> CREATOR = new Creator<AnswerItem>() {

            @Override
            public AnswerItem createFromParcel(Parcel source) {
                return new AnswerItem(source);
            }

            @Override
            public AnswerItem[] newArray(int size) {
                return new AnswerItem[size];
            }
        };
    }
}
