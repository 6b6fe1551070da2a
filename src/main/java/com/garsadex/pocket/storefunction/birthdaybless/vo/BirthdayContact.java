/*
 * Maps a birthday contact held under the birthinfo key of a JSON envelope. Its static helpers read
 * that contact, fill in its thumbnail label from the contact store, or swap in a new contact, each
 * going through BirthdayContactEnvelope.
 */
package com.garsadex.pocket.storefunction.birthdaybless.vo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;

import java.util.HashSet;
import java.util.Set;

public class BirthdayContact {
    @SerializedName("pid")
    public long pid;
    @SerializedName("pname")
    public String pname;
    @SerializedName("birth")
    public String birth;
    @SerializedName("thumb")
    public String thumb;
    /**
     * Stays false when the key is absent from the parsed JSON.
     */
    @SerializedName("hasSendBless")
    public boolean hasSendBless = false;

    /**
     * Returns the inner contact. Any exception yields an empty BirthdayContact, while a
     * well-formed envelope without birthinfo yields null.
     */
    public static BirthdayContact fromJson2(String json) {
        BirthdayContact birthdayInfoVo;
        try {
            Gson gson = new Gson();
            BirthdayContactEnvelope envelope = gson.fromJson(json.toString(), BirthdayContactEnvelope.class);
            birthdayInfoVo = envelope.birthInfo;
        } catch (Exception e) {
            AppLogger.logException("exception", e);
            e.printStackTrace();
            birthdayInfoVo = new BirthdayContact();
        }
        return  birthdayInfoVo;
    }

    /**
     * Loads the single pid through ContactService and copies the found contact's thumbLabel into
     * thumb. The output holds only what the envelope maps, so other top-level keys in the input
     * are dropped. On any exception the input comes back unchanged.
     */
    public static String fillThumbFromContact(String json) {
        // 这个方法要消耗时间, 所以不要在ui线程调用~
        String newJson;
        try {
            Gson gson = new Gson();
            BirthdayContactEnvelope envelope = gson.fromJson(json.toString(), BirthdayContactEnvelope.class);
            BirthdayContact birthdayInfoVo = envelope.birthInfo;
            Set<Long> targetSubset = new HashSet<Long>(1);
            targetSubset.add(birthdayInfoVo.pid);
            ContactService.loadContacts(targetSubset);
            Contact contact = ContactService.getByServerId(birthdayInfoVo.pid);
            if (contact != null) {
                birthdayInfoVo.thumb = contact.thumbLabel;
            }
            Gson newGson = new Gson();
            newJson = newGson.toJson(envelope);
        } catch (Exception e) {
            newJson = json;
            AppLogger.logException("exception", e);
            e.printStackTrace();
        }
        return newJson;

    }

    /**
     * Replaces the birthinfo object in oldContent with birthdayContact and serializes again; a
     * null contact or any exception returns oldContent as is.
     */
    public static String toJsonWithContact(String oldContent, BirthdayContact birthdayContact) {
        String json = oldContent;
        if (birthdayContact != null) {
            try {
                Gson gson = new Gson();
                BirthdayContactEnvelope envelope = gson.fromJson(oldContent, BirthdayContactEnvelope.class);
                envelope.birthInfo = birthdayContact;
                json = gson.toJson(envelope, BirthdayContactEnvelope.class);
            } catch (Exception e) {
                AppLogger.logException("exception", e);
                e.printStackTrace();
            }
        }

        return json;
    }


    public boolean isHasSendBless() {
        return hasSendBless;
    }

    public void setHasSendBless(boolean hasSendBless) {
        this.hasSendBless = hasSendBless;
    }
}
