/*
 * Maps each privilege kind to a fixed integer code and back: getCode returns the code given in the
 * constant's declaration, and fromCode looks a code up through a switch.
 */
package com.garsadex.pocket.acl.pojo;

/**特权类型定义*/
public enum PrivilegeType {
	
	/**操作提示权限*/
	PRVLG_OP_NOTIFY(1),
	
	/**员工管理员权限*/
	PRVLG_MNG_ROSTER(10),
	
	/**考勤管理员权限*/
	PRVLG_MNG_WORKATD(11),
	
	/**签到管理员权限*/
	PRVLG_MNG_WORKFLOW(12),
	
	/**公告管理员权限*/
	PRVLG_MNG_NOTIFY(13),
	
	/**日志管理员权限*/
	PRVLG_MNG_WORKREPORT(14),
	
	/**产品管理员权限*/
	PRVLG_MNG_PRODUCT(8),
	
	/**客户管理员权限*/
	PRVLG_MNG_CRM(15),
	
	/**网盘管理员权限*/
	PRVLG_MNG_CLOUDDISK(16),
	
	/**仓库管理员权限*/
	PRVLG_MNG_STORE(17),
	
	/**大事记管理员权限*/
	PRVLG_MNG_MONMENT(20),
	
	/**费用报销管理员权限*/
	PRVLG_MNG_EXPENSE(21),
	
	/**主页管理员权限*/
	PRVLG_MNG_HOMEPAGE(22),
	
	/**协同网盘群组管理员权限*/
	PRVLG_MNG_CLOUDDISKGROUP(4),
	
	/**计划工作管理员权限*/
	PRVLG_MNG_PLANWORK(6),
	
	/**外勤管理员权限*/
	PRVLG_MNG_LEGWORK(7),
	
	/**轨迹管理员权限*/
	PRVLG_MNG_WORKTRACK(24);
	
	
	/**
	 * Codes are not in declaration order and skip values such as 2, 3, 5 and 9, so ordinal()
	 * cannot stand in for the code.
	 */
	PrivilegeType(int code){
		this.code=code;
	}
	
	private int code;
	
	/**获取特权类型对应的编码类型*/
	public int getCode(){
		return code;
	}
	
	/**根据编码获取对应的特权类型枚举值*/
	public static PrivilegeType fromCode(int code){
		// Each constant needs its own case here; a code with no case, for example 9, falls to
		// default and yields null, so callers must check the result before use.
		switch (code) {
		case 1:
			return PRVLG_OP_NOTIFY;
		case 10:
			return PRVLG_MNG_ROSTER;			
		case 11:
			return PRVLG_MNG_WORKATD;			
		case 12:
			return PRVLG_MNG_WORKFLOW;
		case 13:
			return PRVLG_MNG_NOTIFY;
		case 14:
			return PRVLG_MNG_WORKREPORT;
		case 8:
			return PRVLG_MNG_PRODUCT;
		case 15:
			return PRVLG_MNG_CRM;
		case 16:
			return PRVLG_MNG_CLOUDDISK;
		case 17:
			return PRVLG_MNG_STORE;
		case 20:
			return PRVLG_MNG_MONMENT;
		case 21:
			return PRVLG_MNG_EXPENSE;
		case 22:
			return PRVLG_MNG_HOMEPAGE;
		case 4:
			return PRVLG_MNG_CLOUDDISKGROUP;
		case 6:
			return PRVLG_MNG_PLANWORK;
		case 7:
			return PRVLG_MNG_LEGWORK;
		case 24:
			return PRVLG_MNG_WORKTRACK;
		default:
			return null;
		}
	}
}
