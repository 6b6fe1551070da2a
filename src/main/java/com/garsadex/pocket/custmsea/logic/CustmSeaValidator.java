/*
 * Compares an edited customer sea with the stored one part by part and fills a
 * PB_CustmPsModifyControl with one flag per changed part. It writes the stored sea's sId and
 * version into the edited sea object itself and returns that edited info as updated, so the
 * caller's edited object is changed too. Lists are compared as sets of server ids or rule keys, so
 * order and repeats do not count.
 */
package com.garsadex.pocket.custmsea.logic;

import com.garsadex.pocket.custmsea.proto.CSTimerRule;
import com.garsadex.pocket.custmsea.proto.CustmSea;
import com.garsadex.pocket.custmsea.vo.CustmSeaInfoVo;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPsModifyControl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Compares an edited customer sea with the stored one: which parts changed, and the edited info
 * carrying the stored sea's id and version, ready to send.
 */
public class CustmSeaValidator {
    /**
     * True when any flag in control is set.
     */
    public boolean changed;
    public CustmSeaInfoVo updated;
    public PB_CustmPsModifyControl control;

    /** Null when either side is missing. */
    public static CustmSeaValidator compare(CustmSeaInfoVo edited, CustmSeaInfoVo stored) {
        if (edited == null || stored == null || edited.custmSea == null || stored.custmSea == null) {
            return null;
        }
        CustmSea now = edited.custmSea;
        CustmSea old = stored.custmSea;
        // edited is changed in place, not copied.
        now.sId = old.sId;
        now.version = old.version;

        PB_CustmPsModifyControl control = new PB_CustmPsModifyControl();
        control.name = !equal(now.name, old.name);
        control.type = now.type != old.type;
        control.max_aquire = now.maxAquire != old.maxAquire;
        control.limit_time = now.limitTime != old.limitTime;
        // Membership counts as changed when the all-members switch differs or the contact or group
        // id sets differ. A null list and an empty list both give an empty set. Example: contacts
        // 3, 5 and contacts 5, 3, 3 compare equal.
        control.member = edited.isAll != stored.isAll
                || !contactIds(edited.contacts).equals(contactIds(stored.contacts))
                || !groupIds(edited.groups).equals(groupIds(stored.groups));
        control.mng = !contactIds(edited.managers).equals(contactIds(stored.managers));
        control.autorecyclings = !rules(edited.timerRules).equals(rules(stored.timerRules));
        control.reminder = !rules(edited.remindRules).equals(rules(stored.remindRules));

        CustmSeaValidator validator = new CustmSeaValidator();
        validator.updated = edited;
        validator.control = control;
        // Example: when only the manager list differs, only mng is set, and changed is true.
        validator.changed = control.name || control.type || control.max_aquire || control.limit_time
                || control.member || control.mng || control.autorecyclings || control.reminder;
        return validator;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static Set<Long> contactIds(List<Contact> contacts) {
        Set<Long> ids = new HashSet<Long>();
        if (contacts != null) {
            for (Contact contact : contacts) {
                ids.add(contact.serverId);
            }
        }
        return ids;
    }

    private static Set<Long> groupIds(List<Group> groups) {
        Set<Long> ids = new HashSet<Long>();
        if (groups != null) {
            for (Group group : groups) {
                ids.add(group.serverId);
            }
        }
        return ids;
    }

    /**
     * Only enabled rules count, a disabled rule being sent as no rule; rules are compared by type
     * and limit, since a newly built rule has no id yet.
     */
    private static Set<String> rules(List<CSTimerRule> rules) {
        Set<String> keys = new HashSet<String>();
        List<CSTimerRule> enabled = CSTimerRule.filterEnabled(rules);
        if (enabled != null) {
            for (CSTimerRule rule : enabled) {
                // Two enabled rules with the same type and limit give one key, such as "1:30", so
                // adding such a duplicate is not seen as a change.
                keys.add(rule.type + ":" + rule.limit);
            }
        }
        return keys;
    }
}
