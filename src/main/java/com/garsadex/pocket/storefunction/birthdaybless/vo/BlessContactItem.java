/*
 * Pairs a BlessContact with the thumbnail label found for it in the contact store.
 */
package com.garsadex.pocket.storefunction.birthdaybless.vo;

import com.google.gson.annotations.SerializedName;

public class BlessContactItem {
    /**
     * Gson reads and writes this field only under the key thumbleLable, spelled exactly so.
     */
    @SerializedName("thumbleLable")
    String thumbLabel;

    @SerializedName("contact")
    BlessContact contact;

    public String getThumbLabel() {
        return thumbLabel;
    }

    public void setThumbLabel(String thumbLabel) {
        this.thumbLabel = thumbLabel;
    }

    /**
     * A null contact gives an empty name.
     */
    public String getContactName() {
        return contact == null ? "" : contact.getName();
    }
    public BlessContact getContact() {
        return contact;
    }

    public void setContact(BlessContact contact) {
        this.contact = contact;
    }
}
