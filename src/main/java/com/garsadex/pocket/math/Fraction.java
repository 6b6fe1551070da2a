/*
 * Represents a mixed number as a whole part plus numerator over denominator, with the denominator
 * defaulting to 100. toBigDecimal folds the three fields into one decimal value, and equals first
 * compares the fields and then compares those decimal values. The class can be carried through a
 * Parcel. The Parcel constructor reads the three fields in the same order that writeToParcel
 * writes them.
 */
package com.garsadex.pocket.math;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.utils.NumberUtils;

import java.math.BigDecimal;

/**
 * 假分数，用数字表达就是 10又3/4这样的，用Bigdecimal表达为10.75, 10 的意思是wholePart, 3/4的意思是
 * numerator/denominator
 */
public class Fraction implements Parcelable {

    public long wholePart;
    public long numerator;
    /**
     * Defaults to 100, so a bare instance treats numerator as hundredths: numerator 75 with
     * wholePart 10 stands for 10.75.
     */
    public int denominator = 100;

    public Fraction() {

    }

    /**
     * Adds wholePart to the quotient that NumberUtils.divideDecimal gives for numerator over
     * denominator; for wholePart 10, numerator 3 and denominator 4 this is 10 plus 3/4.
     */
    public BigDecimal toBigDecimal() {
        BigDecimal whold = null;
        BigDecimal xiao = null;
        whold = BigDecimal.valueOf(wholePart);
        xiao = NumberUtils.divideDecimal(BigDecimal.valueOf(numerator), BigDecimal.valueOf(denominator));
        return whold.add(xiao);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        if (!(object instanceof Fraction)) {
            return false;
        } else {
            Fraction other = (Fraction) object;
            if (wholePart == other.wholePart && numerator == other.numerator && denominator == other.denominator) {
                return true;
            }

            // BigDecimal.equals also compares scale, so values that are numerically equal but
            // carry different scales do not match here.
            return toBigDecimal().equals(other.toBigDecimal());
        }

    }

    /**
     * Reads long, long, int, which must match the write order in writeToParcel, or the fields will
     * be mixed up.
     */
    protected Fraction(Parcel in) {
        wholePart = in.readLong();
        numerator = in.readLong();
        denominator = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(wholePart);
        dest.writeLong(numerator);
        dest.writeInt(denominator);
    }

    public static final Creator<Fraction> CREATOR = new Creator<Fraction>() {
        @Override
        public Fraction createFromParcel(Parcel in) {
            return new Fraction(in);
        }

        @Override
        public Fraction[] newArray(int size) {
            return new Fraction[size];
        }
    };
}
