/*
 * Thin entry points for roster syncing: group sync is handed to a fresh GroupConverter and member
 * sync to a fresh GroupService2, with the callback and isFromPush flag passed through unchanged,
 * so RosterSync itself keeps no state between calls.
 */
package com.garsadex.pocket.roster;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.net.GroupConverter;
import com.garsadex.pocket.roster.service.GroupService2;

import java.util.Collection;
import java.util.List;

public class RosterSync{

	public void syncRoster(final List<Long> requestIdsNeedCached,List<Long> modifyServerGroupIds,final Callback callback,boolean isFromPush){
		GroupConverter converter = new GroupConverter();
		converter.syncGroups(requestIdsNeedCached, modifyServerGroupIds, callback, isFromPush);
	}

	public void syncRosterMembers(final Collection<Long> requestReosterMemberSids,final Callback callback,boolean isFromPush){
		GroupService2 groupService = new GroupService2();
		groupService.syncGroupMembers(requestReosterMemberSids, callback, isFromPush);
	}
}
