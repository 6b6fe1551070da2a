/*
 * Mutable holder: the three flags start false and the three lists start null until a caller fills
 * them, so readers must check both.
 */
package com.garsadex.pocket.roster.net;

import java.util.List;

/** 一次部门编辑的结果：各部分的逐项结果，以及哪一部分请求失败。 */
public class GroupBatchResult {
    public boolean addFailed;
    public boolean deleteFailed;
    public boolean updateFailed;
    public List<GroupResult> addResults;
    public List<GroupResult> deleteResults;
    public List<GroupModifyResult> updateResults;
}
