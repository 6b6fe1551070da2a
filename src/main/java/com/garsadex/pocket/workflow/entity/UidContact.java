/*
 * Pairs a numeric user id from the uid key with a Contact.
 */
package com.garsadex.pocket.workflow.entity;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.roster.pojo.Contact;

public class UidContact {

    @SerializedName("uid")
    public long userId;

    public Contact contact;
}
