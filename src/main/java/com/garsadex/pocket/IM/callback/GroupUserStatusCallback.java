/*
 * Merges a batch of group member status results into the caller-supplied users list, saves a JSON
 * snapshot of the merged list under serverId, and hands the list to the wrapped callback. Each
 * result is converted by ImProtobufApi and matched by pid through a lookup map built before the
 * loop, so entries appended during the loop are not found by later results in the same batch.
 * users, serverId and callback are public fields the caller sets before deliver runs, and callback
 * is called without a null check on every path.
 */
package com.garsadex.pocket.IM.callback;

import android.support.v4.util.LongSparseArray;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.dao.MessageReadStatusDao;
import com.garsadex.pocket.IM.model.ImProtobufApi;
import com.garsadex.pocket.IM.pojo.MessageReadStatus;
import com.garsadex.pocket.IM.vo.GroupMemberStatusVo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_ImGetGroupUserStatusResult;

import java.util.ArrayList;
import java.util.List;

public class GroupUserStatusCallback implements Callback {
    public List<GroupMemberStatusVo> users;
    public long serverId;
    public Callback callback;

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        // On error the downstream callback still gets the current users list, unmerged, together
        // with the error flag and code.
        if (info.error) {
            CallbackInfo<GroupMemberStatusVo> newInfo = new CallbackInfo<>();
            newInfo.error = info.error;
            newInfo.errorCode = info.errorCode;
            newInfo.dataList = users;
            callback.deliver(newInfo);
        } else {
            List<T> rtnObjs = info.dataList;
            // A success that carries no list is passed through unchanged.
            if (rtnObjs == null) {
                callback.deliver(info);
            } else {
                if (users == null) {
                    users = new ArrayList<>();
                }
                // The map holds only entries present before merging; when two entries share a pid,
                // the later one wins.
                LongSparseArray<GroupMemberStatusVo> uMap = new LongSparseArray<>(users.size());
                for (GroupMemberStatusVo u : users) {
                    if (u != null) {
                        uMap.put(u.pid, u);
                    }
                }
                // Unchecked cast: the success list is taken to hold PB_ImGetGroupUserStatusResult
                // items.
                List<PB_ImGetGroupUserStatusResult> ss = (List<PB_ImGetGroupUserStatusResult>) rtnObjs;
                List<GroupMemberStatusVo> delUse = new ArrayList<>();
                ImProtobufApi api = new ImProtobufApi();
                for (PB_ImGetGroupUserStatusResult s : ss) {
                    if (s != null) {
                        GroupMemberStatusVo vo = api.toGroupUserStatusVo(s);
                        // op 2 marks the matched entry and queues it in delUse; a result with no
                        // match is dropped.
                        if (vo.op == 2) {
                            GroupMemberStatusVo originUser = uMap.get(vo.pid);
                            if (originUser != null) {
                                originUser.op = 2;
                                delUse.add(originUser);
                            }
                        } else if (vo.op == 1) {
                            // op 1 always appends the converted result, even when its pid is
                            // already in the list.
                            users.add(vo);
                        }
                        else if (vo.op == 3) {
                            GroupMemberStatusVo originUser = uMap.get(vo.pid);
                            if (originUser != null) {
                                // op 3 passes the result and the matched entry to
                                // GroupMemberStatusVo.copy, or appends the result when nothing
                                // matches.
                                GroupMemberStatusVo.copy(vo, originUser);
                            } else {
                                users.add(vo);
                            }
                        }
                        else if(vo.op == 0){
                            // op 0 only resets the op of a matched entry, and unmatched results
                            // are dropped; any other op value is ignored.
                            GroupMemberStatusVo originUse = uMap.get(vo.pid);
                            if(originUse != null){
                                originUse.op = 0;
                            }
                        }
                    }
                }
                if (users != null) {
                    // members marked with op 2 are left out of the stored snapshot
                    List<GroupMemberStatusVo> tmpUser = new ArrayList(users);
                    tmpUser.removeAll(delUse);
                    String json = new Gson().toJson(tmpUser);
                    MessageReadStatus entity = new MessageReadStatus();
                    entity.serverId = serverId;
                    entity.info = json;
                    // A failed save is only logged, so the callback below still runs.
                    try {
                        MessageReadStatusDao.instance.save(entity, serverId);
                    } catch (Exception e) {
                        AppLogger.error("exception", e);
                    }
                }
                CallbackInfo<GroupMemberStatusVo> newInfo = new CallbackInfo<>();
                // The delivered list still contains the entries marked op 2; only the stored
                // snapshot leaves them out.
                newInfo.dataList = users;
                callback.deliver(newInfo);
            }
        }
    }
}
