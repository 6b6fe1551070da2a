/*
 * Gson wrapper holding a BirthdayContact under the birthinfo key.
 */
package com.garsadex.pocket.storefunction.birthdaybless.vo;

import com.google.gson.annotations.SerializedName;

public class BirthdayContactEnvelope {
    @SerializedName("birthinfo")
    public BirthdayContact birthInfo;
}
