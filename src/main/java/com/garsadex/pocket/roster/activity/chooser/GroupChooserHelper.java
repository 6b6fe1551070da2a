/*
 * Prunes the group-status list held by the chooser parameters' wa entity when groups are chosen or
 * unchosen, reading that entity's parent-id and sub-group-id maps and the app's pending and recent
 * group lists. The two sole-ancestor methods walk the parent chain up to group 1 and drop the
 * status of each ancestor that has exactly one sub-group. removeMembersNotUnder drops the statuses
 * of the group's parent server ids unless a recent group still lists that id as a parent. Every
 * list is changed in place through its iterator, and the pending-group list is shared app-wide.
 */
package com.garsadex.pocket.roster.activity.chooser;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.workattendance.net.WorkAttendanceGroupStatueResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GroupChooserHelper {
	public static void removeSoleAncestorMembers(Group group, ChooserParamHolder paramHolder) {
		// Any positive request code leaves the statuses untouched.
		if (paramHolder.requestCode > 0) {
			return;
		}
		List<Long> ids = new ArrayList<Long>();
		HashMap<Long, List<Long>> subGroupIDs = paramHolder.getWaEntity().getSubGroupIds();
		HashMap<Long, Long> parentIDs = paramHolder.getWaEntity().getParentIds();
		// The group's own pid is checked before the walk starts, so that id is also dropped when
		// it has exactly one sub-group.
		List<Long> subIds = subGroupIDs.get(group.pid);
		if (subIds != null && subIds.size() == 1) {
			ids.add(group.pid);
		}
		long currentId = group.pid;
		// walk up to the root group (id 1)
		do {
			// An id with no parent entry counts as the root 1, which ends the loop; the chain must
			// reach 1 or such an id, or the loop never ends. Example: parents {5→3, 3→1},
			// sub-groups {3:[5]}, pid 5 gives ids [3]; group 1 is itself checked on the last pass.
			Long i = parentIDs.get(currentId);
			if (i == null) {
				currentId = 1;
			} else {
				currentId = i;
			}
			// Id 0 is never collected.
			if (currentId != 0) {
				List<Long> subIds2 = subGroupIDs.get(currentId);
				if (subIds2 != null && subIds2.size() == 1) {
					ids.add(currentId);
				}
			}
		} while (currentId != 1);
		List<WorkAttendanceGroupStatueResponse> waEntities = paramHolder.getWaEntity().getGroupStatuses();
		Iterator<WorkAttendanceGroupStatueResponse> it = waEntities.iterator();
		while (it.hasNext()) {
			WorkAttendanceGroupStatueResponse w = it.next();
			if (ids.contains(w.groupId)) {
				it.remove();
			}
		}
	}

	public static void removeMembersNotUnder(Group group, ChooserParamHolder paramHolder) {
		if (group == null || paramHolder == null) {
			return;
		}
		List<WorkAttendanceGroupStatueResponse> waEntities = paramHolder.getWaEntity().getGroupStatuses();
		List<Group> pendingGroups = MoaApplication.getInstance2().getPendingGroups();
		// Swaps in the pending list's instance that equals the given group, so its parentServerids
		// are the ones read below.
		if (pendingGroups.contains(group)) {
			group = pendingGroups.get(pendingGroups.indexOf(group));
		}
		if (group.parentServerids == null) {
			// The empty list is written onto the shared group object, not onto a copy.
			group.parentServerids = new ArrayList<Long>();
		}
		Iterator<WorkAttendanceGroupStatueResponse> it = waEntities.iterator();
		while (it.hasNext()) {
			WorkAttendanceGroupStatueResponse w = it.next();
			if (group.parentServerids.contains(w.groupId)) {
				// An ancestor's status is kept while any recent group still names it as a parent.
				if (isParentOfAnyGroup(w.groupId) == false) {
					it.remove();
				}
			}
		}
	}

	public static boolean isParentOfAnyGroup(long groupId) {
		List<Group> recentGroups = MoaApplication.getInstance2().getRecentGroups();
		boolean found = false;
		for (Group group : recentGroups) {
			// Every recent group must have non-null parentServerids, because this reads them
			// without a check.
			if (group.parentServerids.contains(groupId)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Like removeSoleAncestorMembers, but it starts from the parent of groupId instead of from a
	 * pid field, and it does not check the request code.
	 */
	public static void removeSoleAncestorMembersById(long groupId, ChooserParamHolder paramHolder) {
		List<Long> ids = new ArrayList<Long>();
		HashMap<Long, List<Long>> subGroupIDs = paramHolder.getWaEntity().getSubGroupIds();
		HashMap<Long, Long> parentIDs = paramHolder.getWaEntity().getParentIds();
		Long parent = parentIDs.get(groupId);
		if (parent == null) {
			// A group id with no parent entry changes nothing.
			return;
		}
		long currentId = parent.longValue();
		List<Long> subIds = subGroupIDs.get(currentId);
		if (subIds != null && subIds.size() == 1) {
			ids.add(currentId);
		}
		// walk up to the root group (id 1)
		do {
			Long i = parentIDs.get(currentId);
			if (i == null) {
				currentId = 1;
			} else {
				currentId = i;
			}
			if (currentId != 0) {
				List<Long> subIds2 = subGroupIDs.get(currentId);
				if (subIds2 != null && subIds2.size() == 1) {
					ids.add(currentId);
				}
			}
		} while (currentId != 1);
		List<WorkAttendanceGroupStatueResponse> waEntities = paramHolder.getWaEntity().getGroupStatuses();
		Iterator<WorkAttendanceGroupStatueResponse> it = waEntities.iterator();
		while (it.hasNext()) {
			WorkAttendanceGroupStatueResponse w = it.next();
			if (ids.contains(w.groupId)) {
				it.remove();
			}
		}
	}

	/** 该部门是否在待选部门里 */
	public static boolean isGroupChosen(long groupServerId) {
		for (Group g : MoaApplication.getInstance2().getPendingGroups()) {
			// Null entries are skipped, and matching is by server id, not by equals.
			if (g != null && g.serverId == groupServerId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 取消选择该部门：从待选部门中移除，并去掉其上级里只因它而标记的状态。
	 */
	public static void removeGroup(Group group, ChooserParamHolder paramHolder) {
		// The group leaves the pending list first; the statuses are pruned only when the
		// parameters carry a wa entity, and they are still skipped when the request code is
		// positive.
		MoaApplication.getInstance2().getPendingGroups().remove(group);
		if (paramHolder != null && paramHolder.getWaEntity() != null) {
			removeSoleAncestorMembers(group, paramHolder);
		}
	}
}
