/*
 * Pairs a Group with an OpType selection state. fromGroups builds the initial list, with every
 * entry marked NOCHANGE.
 */
package com.garsadex.pocket.roster.vo;

import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/** 联系人组选择项 */
public class GroupChoice implements Cloneable {
	/** 被选择的对象 */
	public Group group;

	/** 选择的状态 */
	public OpType choice;

	public GroupChoice(Group group, OpType choice) {
		this.group = group;
		this.choice = choice;
	}

	/**
	 * Compares against a Group, not another GroupChoice: true when the wrapped group equals it.
	 * Any other object falls back to identity.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Group) {
			Group dest = (Group) o;
			return group.equals(dest);
		} else {
			return super.equals(o);
		}
	}

	@Override
	public String toString() {
		return group != null ? "[" + group.serverId + " name:" + group.name + "]\n" : "";
	}

	/**
	 * Object.clone is shallow, so the copy shares the same Group and OpType references.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public static List<GroupChoice> fromGroups(List<Group> groups) {
		List<GroupChoice> choices = new ArrayList<GroupChoice>();
		// A null or empty input yields an empty list.
		if (CollectionUtils.isNotEmpty(groups)) {
			for (Group group : groups) {
				choices.add(new GroupChoice(group, OpType.NOCHANGE));
			}
		}
		return choices;
	}
}
