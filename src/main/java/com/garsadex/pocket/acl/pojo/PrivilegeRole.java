package com.garsadex.pocket.acl.pojo;

/**特权角色类型定义*/
public enum PrivilegeRole {
	
	/**普通用户*/
	PRVLG_ROLE_NORMAL,
	/**企业的管理员*/
	PRVLG_ROLE_ADMIN,
	/**级联审批人*/
	PRVLG_ROLE_VERIFY
}
