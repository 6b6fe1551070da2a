/*
 * Decodes create, delete and modify group replies from the raw stream with Wire and delivers
 * per-group results through the Callback. All three share one shape: a null or zero top-level
 * result is success, and anything else goes to CallbackUtils.errorCallback with that code. On
 * success the per-group list is converted item by item into dataList. A missing list still
 * delivers an empty list, so dataList is never null on success. Items lacking their key field are
 * dropped, not reported.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.protobuf.PB_Group;
import com.garsadex.pocket.protobuf.PB_RstCreateGroupResult;
import com.garsadex.pocket.protobuf.PB_RstCreateGroupsRsp;
import com.garsadex.pocket.protobuf.PB_RstDeleteGroupResult;
import com.garsadex.pocket.protobuf.PB_RstDeleteGroupsRsp;
import com.garsadex.pocket.protobuf.PB_RstModifyGroupResult;
import com.garsadex.pocket.protobuf.PB_RstModifyGroupsRsp;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 分组请求的分组信息解析
 * 
 */
public class GroupResponseParser {
    /**
     * 解析删除分组返回
     * 
     */
    public void parseDeleteGroupsRsp(ByteArrayInputStream in, final Callback callback) throws IOException {
        PB_RstDeleteGroupsRsp deletePropRsp = new Wire().parseFrom(in, PB_RstDeleteGroupsRsp.class);
        Integer result = deletePropRsp.result;
        // Success here is null or 0, unlike the domain-setting replies, which count positive codes
        // as success.
        if (result == null || result == 0) {
            Callback.CallbackInfo<GroupResult> callbackInfo = new Callback.CallbackInfo<GroupResult>();
            List<PB_RstDeleteGroupResult> pbDelGroupsRsp = deletePropRsp.results;

            if (pbDelGroupsRsp != null) {
                List<GroupResult> deleteInfos = new ArrayList<GroupResult>();
                PB_RstDeleteGroupResult pbDelTemp = null;
                GroupResult pGroup = null;
                for (Iterator<PB_RstDeleteGroupResult> iterator = pbDelGroupsRsp.iterator(); iterator.hasNext();) {
                    pbDelTemp = iterator.next();

                    pGroup = new GroupResult();
                    Long tempGid = pbDelTemp.gid;
                    // An item without a gid is dropped entirely, so dataList can be shorter than
                    // the number of ids sent.
                    if (tempGid != null) {
                        pGroup.gid = tempGid;
                    } else {
                        continue;
                    }

                    Integer tempResult = pbDelTemp.result;
                    // A missing per-group result counts as 0.
                    if (tempResult != null) {
                        pGroup.result = tempResult;
                    } else {
                        pGroup.result = 0;
                    }

                    deleteInfos.add(pGroup);
                }

                callbackInfo.dataList = deleteInfos;
                callback.deliver(callbackInfo);

                return;
            } else {
                // An absent results list still counts as success and delivers an empty list, not
                // an error.
                callbackInfo.dataList = new ArrayList<GroupResult>();
                callback.deliver(callbackInfo);

                return;
            }
        } else {
            CallbackUtils.errorCallback(callback, result);
            return;
        }
    }

    /**
     * 创建分组结果
     * 
     */
    public void parseCreateGroupsRsp(ByteArrayInputStream in, final Callback callback) throws IOException {
        PB_RstCreateGroupsRsp createGroupsRsp = new Wire().parseFrom(in, PB_RstCreateGroupsRsp.class);
        Integer result = createGroupsRsp.result;
        // Same top-level rule as delete: null or 0 is success, and any other code is passed to
        // errorCallback.
        if (result == null || result == 0) {
            Callback.CallbackInfo<GroupResult> callbackInfo = new Callback.CallbackInfo<GroupResult>();
            List<PB_RstCreateGroupResult> pbCreateGroupsRsp = createGroupsRsp.results;
            if (pbCreateGroupsRsp != null) {
                List<GroupResult> createInfos = new ArrayList<GroupResult>();
                PB_RstCreateGroupResult pbCreateTemp = null;
                GroupResult pGroupResult = null;
                for (Iterator<PB_RstCreateGroupResult> iterator = pbCreateGroupsRsp.iterator(); iterator.hasNext();) {
                    pbCreateTemp = iterator.next();

                    pGroupResult = new GroupResult();

                    Long tempGid = pbCreateTemp.gid;
                    // Items without a gid are skipped, as in the delete parser.
                    if (tempGid != null) {
                        pGroupResult.gid = tempGid;
                    } else {
                        continue;
                    }
                    Integer tempResult = pbCreateTemp.result;
                    // Null and 0 both yield 0, and any other code is kept as is, for example 5
                    // stays 5.
                    if (tempResult != null && tempResult != 0) {
                        pGroupResult.result = tempResult;
                    } else {
                        pGroupResult.result = 0;
                    }

                    createInfos.add(pGroupResult);
                }

                callbackInfo.dataList = createInfos;
                callback.deliver(callbackInfo);

                return;
            } else {
                callbackInfo.dataList = new ArrayList<GroupResult>();
                callback.deliver(callbackInfo);

                return;
            }
        } else {
            CallbackUtils.errorCallback(callback, result);
            return;
        }
    }

    /**
     * 解析修改分组返回
     * 
     */
    public void parseModifyGroupsRsp(ByteArrayInputStream in, final Callback callback) throws IOException {
        PB_RstModifyGroupsRsp rsp = new Wire().parseFrom(in, PB_RstModifyGroupsRsp.class);
        Integer result = rsp.result;
        if (result == null || result == 0) {
            Callback.CallbackInfo<GroupModifyResult> callbackInfo = new Callback.CallbackInfo<GroupModifyResult>();
            List<PB_RstModifyGroupResult> pbGroups = rsp.results;

            if (pbGroups != null) {
                GroupModifyResult gInfo;
                PB_RstModifyGroupResult gItem;

                // A single converter is reused for every item in the list.
                GroupConverter groupConverter = new GroupConverter();
                List<GroupModifyResult> grList = new ArrayList<GroupModifyResult>();

                for (Iterator<PB_RstModifyGroupResult> iterator = pbGroups.iterator(); iterator.hasNext();) {
                    gItem = iterator.next();

                    gInfo = new GroupModifyResult();

                    Integer tempVersion = gItem.udversion;
                    // udversion is the required field here: an item without a version is skipped
                    // even if it carries a group.
                    if (tempVersion != null) {
                        gInfo.version = tempVersion;
                    } else {
                        continue;
                    }

                    Integer tempResult = gItem.result;
                    if (tempResult != null) {
                        gInfo.result = tempResult;
                    } else {
                        gInfo.result = 0;
                    }

                    PB_Group group = gItem.group;
                    // The group is optional; when it is absent, gInfo.group stays null but the
                    // result and version are still reported.
                    if (group != null) {
                        gInfo.group = groupConverter.toGroup(group);
                    }

                    grList.add(gInfo);
                }

                callbackInfo.dataList = grList;
                callback.deliver(callbackInfo);

                return;
            } else {
                // An absent results list delivers an empty list as success.
                callbackInfo.dataList = new ArrayList<GroupModifyResult>();
                callback.deliver(callbackInfo);

                return;
            }
        } else {
            CallbackUtils.errorCallback(callback, result);
            return;
        }

    }
}
