/*
 * Serializable approval step of one expense record, holding approver and cashier id lists, the
 * record and step ids and a done flag; Expense writes it into a Parcel through Java serialization.
 */
package com.garsadex.pocket.expenses.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 审批的步骤，里面有谁审批过了，谁还没有审批
 *
 */
public class ApprovalStep implements Serializable {

	private static final long serialVersionUID = 3421040981288546389L;
	/** 审批人ID的列表 **/
	public List<Long> approvalPersons = new ArrayList<Long>();
	/** 报销记录的ID **/
	public long serverId;
	/** 审批步骤的ID **/
	public long pid;
	/** 是否完成 **/
	public boolean isDone;
	
    /**
     * 负责处理、审批相应的报销申请
     */
	public List<Long> cashier = new ArrayList<Long>();
	
	@Override
	public String toString() {
		return "ApprovalStep{" +
				"approvalPersons=" + approvalPersons +
				", serverId=" + serverId +
				", pid=" + pid +
				", isDone=" + isDone +
				", cashier=" + cashier +
				'}';
	}
}
