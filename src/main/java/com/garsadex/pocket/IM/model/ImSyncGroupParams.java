/*
 * Plain parameter holder for a group sync request. The boxed fields may be left null, unlike count
 * and version.
 */
package com.garsadex.pocket.IM.model;

import com.garsadex.pocket.protobuf.PB_ImSyncGroupType;

public class ImSyncGroupParams {
    
    public Long ownerId;
    public Long groupId;
    public PB_ImSyncGroupType syncType;
    public Long lastMsgId;
    public int count; // 无效字段
    public long version;
}
