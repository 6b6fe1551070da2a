/*
 * Converts approval steps between an editable form, lists of Group and Contact objects, and a
 * workflow form, lists of group ids and approver ids. toWorkFlows reads only the server ids.
 * fromWorkFlows resolves ids through the local group and contact stores and, when a lookup fails,
 * keeps a placeholder carrying just the id, so an unknown id is not lost on the way back. toString
 * renders the ids only.
 */
package com.garsadex.pocket.crm_order.vo;

import com.garsadex.pocket.crm_order.pojo.CrmOrderSingleWorkFlow;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.ContactService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * One approval step: the approvers (contacts) and the groups the step applies to. Group server id 1
 * stands for "everyone".
 */
public class CrmOrderStepGroup {

    public static final long GROUP_ALL = 1L;

    public List<Group> groups = new ArrayList<Group>();

    public List<Contact> contacts = new ArrayList<Contact>();

    public CrmOrderStepGroup() {
    }

    /** One workflow per step: gids from the groups, vpids from the approvers. */
    public static List<CrmOrderSingleWorkFlow> toWorkFlows(List<CrmOrderStepGroup> steps) {
        // A null input gives an empty list and null steps are skipped, so the result can be
        // shorter than the input.
        List<CrmOrderSingleWorkFlow> flows = new ArrayList<CrmOrderSingleWorkFlow>();
        if (steps != null) {
            for (CrmOrderStepGroup step : steps) {
                if (step == null) {
                    continue;
                }
                CrmOrderSingleWorkFlow flow = new CrmOrderSingleWorkFlow();
                // Null groups and contacts are skipped; ids keep their list order.
                for (Group g : step.groups) {
                    if (g != null) {
                        flow.gids.add(g.serverId);
                    }
                }
                for (Contact c : step.contacts) {
                    if (c != null) {
                        flow.vpids.add(c.serverId);
                    }
                }
                // A step with no groups and no approvers still yields an empty flow.
                flows.add(flow);
            }
        }
        return flows;
    }

    /** The reverse of toWorkFlows; groups and approvers are looked up locally (unknown ones keep their id only). */
    public static List<CrmOrderStepGroup> fromWorkFlows(List<CrmOrderSingleWorkFlow> flows) {
        List<CrmOrderStepGroup> steps = new ArrayList<CrmOrderStepGroup>();
        if (flows != null) {
            for (CrmOrderSingleWorkFlow flow : flows) {
                if (flow == null) {
                    continue;
                }
                CrmOrderStepGroup step = new CrmOrderStepGroup();
                if (flow.gids != null) {
                    for (Long gid : flow.gids) {
                        if (gid == null) {
                            continue;
                        }
                        Group g = null;
                        // A database error is handled like a group that is not stored locally.
                        try {
                            g = GroupDao.RosterGroupService.getGroupByServerId(gid);
                        } catch (SQLException e) {
                            g = null;
                        }
                        // The placeholder holds only the server id, which is all toWorkFlows
                        // reads, so the id survives a round trip.
                        if (g == null) {
                            g = new Group();
                            g.serverId = gid;
                        }
                        step.groups.add(g);
                    }
                }
                if (flow.vpids != null) {
                    for (Long pid : flow.vpids) {
                        // A null approver id is dropped; an id with no local contact becomes a
                        // placeholder Contact holding only that id.
                        Contact c = pid == null ? null : ContactService.getContact(pid);
                        if (c == null && pid != null) {
                            c = new Contact();
                            c.serverId = pid;
                        }
                        if (c != null) {
                            step.contacts.add(c);
                        }
                    }
                }
                // Steps are added even when empty, so the step count matches the number of
                // non-null flows.
                steps.add(step);
            }
        }
        return steps;
    }

    /** Covers every edited field, as the step screen compares snapshots of it. */
    @Override
    public String toString() {
        // Nulls print as 0 and every id is followed by a comma: groups 3 and 5 with approver 9
        // give {groups=[3,5,], contacts=[9,]}; the same ids in another order give a different
        // string.
        StringBuilder sb = new StringBuilder("{groups=[");
        for (Group g : groups) {
            sb.append(g == null ? 0 : g.serverId).append(',');
        }
        sb.append("], contacts=[");
        for (Contact c : contacts) {
            sb.append(c == null ? 0 : c.serverId).append(',');
        }
        return sb.append("]}").toString();
    }
}
