/*
 * Parses a group of birthday contacts, with a type and a current month, from JSON and adds
 * thumbnail labels from the contact store to the first eighteen. parseGroup reads type and
 * curr_month directly and maps the birthinfo array through Gson into BlessContactItem rows. It
 * then takes getTopContacts(-1) as the rows to label, loads and queries their pids through
 * ContactService, and matches the results back by pid.
 */
package com.garsadex.pocket.storefunction.birthdaybless.vo;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayBlessGroup {
    @SerializedName("type")
    public String type;
    @SerializedName("curMonth")
    public int curMonth;
    @SerializedName("bContacts")
    public List<BlessContactItem> contacts;

    /**
     * Returns null when a key is missing or the text isn't valid JSON; only JSONException is
     * caught.
     */
    public static BirthdayBlessGroup parseGroup(String blessContactGroupJson) {
        BirthdayBlessGroup birthdayBlessGroup;
        try {
            birthdayBlessGroup = new BirthdayBlessGroup();
            JSONObject jsonObject = new JSONObject(blessContactGroupJson);
            birthdayBlessGroup.type = jsonObject.getString("type");
            birthdayBlessGroup.curMonth = jsonObject.getInt("curr_month");

            JSONArray infoArray = jsonObject.getJSONArray("birthinfo");
            Gson gson = new Gson();
            // The array is turned back into text so Gson can map it with a list TypeToken.
            List<BlessContact> contactList = gson.fromJson(infoArray.toString(), new TypeToken<List<BlessContact>>(){}.getType());
            List<BlessContactItem> items = new ArrayList<BlessContactItem>(contactList.size());
            for (BlessContact contact : contactList) {
                BlessContactItem item = new BlessContactItem();
                item.setContact(contact);
                items.add(item);
            }
            birthdayBlessGroup.contacts = items;

            //取出前18个item缩略label
            List<BlessContactItem> topItems = birthdayBlessGroup.getTopContacts(-1);
            // Duplicate pids collapse in the set, and the inner loop below stops at the first
            // match, so only the first item with a given pid gets a label.
            Set<Long> targetSubset = new HashSet<Long>(topItems.size());
            for (BlessContactItem item : topItems) {
                targetSubset.add(item.getContact().getPid());
            }
            // The pids are loaded before they are queried; a null query result leaves every label
            // unset.
            ContactService.loadContacts(targetSubset);
            List<Contact> contactList2 = ContactService.queryContacts(targetSubset);
            if (contactList2 != null) {
                for (Contact contact2 : contactList2) {
                    for (BlessContactItem item : topItems) {
                        if (contact2.serverId == item.getContact().getPid()) {
                            item.setThumbLabel(contact2.getThumbLabel());
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            AppLogger.logException("exception", e);
            birthdayBlessGroup = null;
            e.printStackTrace();
        }
        return birthdayBlessGroup;
    }

    /**
     * curMonth is a one-based index, so it must lie between 1 and the length of chinese_number;
     * for curMonth 3 the third entry is returned.
     */
    public String getChineseMonth(Resources resources) {
        String[] months = resources.getStringArray(R.array.chinese_number);
        return months[curMonth - 1];
    }

    /**
     * A non-positive topCount means 18, and the count is clamped to the list size, so for 5
     * contacts and -1 all 5 come back. The result is a subList view backed by contacts. A null
     * contacts gives a new empty list.
     */
    public List<BlessContactItem> getTopContacts(int topCount) {
        if (topCount <= 0) {
            topCount = 18;
        }
        List<BlessContactItem> items;
        if (contacts == null) {
            items = new ArrayList<BlessContactItem>();
        } else {
            topCount = topCount > contacts.size() ? contacts.size() : topCount;
            items = contacts.subList(0, topCount);
        }
        return items;
    }
}
