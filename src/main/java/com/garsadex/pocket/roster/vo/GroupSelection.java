/*
 * Pairs a Group with an OpType choice; fields only.
 */
package com.garsadex.pocket.roster.vo;

import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.roster.pojo.Group;

/** 分组选择 */
public class GroupSelection {
	public Group group;
	public OpType choice;
}
