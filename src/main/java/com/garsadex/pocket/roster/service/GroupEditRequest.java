/*
 * Mutable container passed to editGroups; null or empty lists skip that step.
 */
package com.garsadex.pocket.roster.service;

import com.garsadex.pocket.roster.pojo.Group;

import java.util.List;

/** 一次部门编辑：新增、修改的部门与删除的部门 id。 */
public class GroupEditRequest {
    public List<Group> addGroups;
    public List<Long> deleteIds;
    public List<Group> modifyGroups;
}
