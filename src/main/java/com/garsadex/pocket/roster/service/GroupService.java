/*
 * Loads the organization group tree from the server in pages, keeps it as a GroupRef list, and
 * answers ancestor lookups on that list. Other members pass single-group work on to GroupService2.
 * getAncestorGids returns null until loadAllGroups has succeeded. fetchGroupPage blocks until its
 * reply is in, so the background loop can page in order using next_gid as the cursor.
 */
package com.garsadex.pocket.roster.service;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestScope;
import com.garsadex.pocket.common.service.net.NetTask;
import com.garsadex.pocket.protobuf.PB_Group;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.protobuf.PB_GroupType;
import com.garsadex.pocket.protobuf.PB_RstGetAllGroupReq;
import com.garsadex.pocket.protobuf.PB_RstGetAllGroupRsp;
import com.garsadex.pocket.roster.net.GroupContralBuilder;
import com.garsadex.pocket.roster.pojo.GroupRef;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.BackgroundTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupService {

	/**
	 * Null until a load succeeds; it is replaced only when every page has loaded without error.
	 */
	private List<GroupRef> groups;
	
	
	public void loadAllGroups(final Callback callback) {
		new BackgroundTask() {
			@Override
			public void run() {
				CallbackInfo<List<PB_Group>> result = new CallbackInfo<List<PB_Group>>();
				Long next = 0L;
				List<PB_Group> groups = new ArrayList<PB_Group>();
				int count = 0;
				// Requests at most 5 pages, each asking for up to 2000 groups. The loop stops on a
				// null next_gid, on an error, or after the fifth page.
				do {
					count++;
					CallbackInfo<PB_RstGetAllGroupRsp> rsp = fetchGroupPage(next);
					if (rsp.error || rsp.data == null) {
						next = null;
						result.error = true;
						result.errorCode = rsp.errorCode;
						// In a do-while, continue jumps to the condition, and the null next ends
						// the loop.
						continue;
                    }

					next = rsp.data.next_gid;
					if (CollectionUtils.isNotEmpty(rsp.data.groups)) {
						groups.addAll(rsp.data.groups);
					}
				} while (next != null && count < 5);
				// Groups already fetched are discarded on error. The callback result never gets
				// data; only error and errorCode are set.
				if (!result.error) {
					GroupService.this.groups = GroupRef.fromGroupList(groups);
				}
				callback.deliver(result);
			}
		}.start();
	}
	
	
	/**
	 * Collects gid and each parent above it. The walk stops at a null parent, at an unknown gid,
	 * or at a gid already collected, which prevents looping on a cycle. For example, 7 with parent
	 * 3 and 3 with parent 1, where 1 has no parent, gives {7, 3, 1}.
	 */
	public Set<Long> getAncestorGids(long gid) {
		if (groups == null) {
			return null;
		}
		Long current = gid;
		Set<Long> ancestorGids = new HashSet<Long>();
		do {
			ancestorGids.add(current);
			current = findParentGid(current);
		} while (current != null && !ancestorGids.contains(current));
		return ancestorGids;
	}
	
	private Long findParentGid(Long gid) {
		if (gid == null) {
			return null;
		}
		for (GroupRef one : groups) {
			if (one != null && gid.equals(one.groupId)) {
				// The list is scanned linearly on each step. A departmentGroupId of -454 ends the
				// walk, just as a missing parent does.
				return one.departmentGroupId == -454 ? null : (Long) one.departmentGroupId;
			}
		}
		return null;
	}

	
	
	/**
	 * Runs synchronously: execute gets a null callback, and the listeners fill result before it is
	 * returned. A null start_gid is sent as is; the first call passes 0L.
	 */
	private CallbackInfo<PB_RstGetAllGroupRsp> fetchGroupPage(Long next) {
		final CallbackInfo<PB_RstGetAllGroupRsp> result = new CallbackInfo<PB_RstGetAllGroupRsp>();
		final PB_RstGetAllGroupReq request = new PB_RstGetAllGroupReq();
        request.did = ApplicationUtils.getDid();
        request.start_gid = next;
        request.count = 2000;
        request.gtype = PB_GroupType.GT_ORGAN;

        // department_gid is requested in addition to the brief fields, because findParentGid reads
        // it.
        request.gc = new GroupContralBuilder().buildBriefContral(RequestScope.PART);
        request.gc.department_gid = true;
        NetTask<PB_RstGetAllGroupReq, PB_RstGetAllGroupRsp> getAllGroup = new NetTask<PB_RstGetAllGroupReq, PB_RstGetAllGroupRsp>("getAllGroupRelation");
        getAllGroup.setRequest(request)
        .setCommand((short) 3, ProtocolCodes.RST_GET_ALL_GROUP, PB_RstGetAllGroupRsp.class)
        .addErrorListener(new NetTask.ErrorListener<PB_RstGetAllGroupRsp>() {
        	@Override
        	public void onError(Integer code, PB_RstGetAllGroupRsp rsp, Callback cb) {
        		result.error = true;
        		result.errorCode = code;
        	}
        })
        .addResultProcessor(new NetTask.ResultProcessor<PB_RstGetAllGroupRsp>() {
        	@Override
        	public Object process(PB_RstGetAllGroupRsp rsp, Object passThroughObj, Callback cb) {
        		result.data = rsp;
        		return null;
        	}
        }).execute((Callback) null);
        return result;
	}

	/** 本地群组，没有或出错时为 null */
	public Group findById(long serverId) {
		return new GroupService2().getGroup(serverId);
	}

	/** 本地保存 */
	public int updateGroup(Group group) {
		return new GroupService2().updateGroup(group);
	}

	/** 从服务器取该群组并存入本地，回调 data 为群组 */
	public void fetchGroup(Group group, Callback callback) {
		new GroupService2().fetchGroup(group.serverId, callback);
	}

	/** 从服务器同步该群组及其成员，回调 data 为群组 */
	public void syncGroup(final Group group, final Callback callback) {
		// Members are synced only after the group fetch succeeds. callback receives the fetch
		// result in both cases.
		new GroupService2().fetchGroup(group.serverId, new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				if (!info.error) {
					new com.garsadex.pocket.roster.callback.AddMembersTask().syncMembers(group.serverId);
				}
				callback.deliver(info);
			}
		});
	}
}
