package com.garsadex.pocket.acl.model;

/**
 * 授予人员的一条模块权限规则: 模块号 (如 27 短信群发).
 */
public class PrivilegeRule {

    public int type;

    public PrivilegeRule() {
    }
}
