/*
 * Plain holder for one permission's assignment: several contact lists and two texts in public
 * fields with no checks, so any field may be null.
 */
package com.garsadex.pocket.acl.vo;

import com.garsadex.pocket.roster.pojo.Contact;

import java.util.List;

/**
 * 一项权限的分配信息：管理员、审批人、助理与可见范围内的成员，以及说明文字。
 */
public class AssignInfo {

    /** 管理员 */
    public List<Contact> admins;
    /**
     * Separate from admins; nothing here keeps the two lists in step.
     */
    public List<Contact> adminContacts;

    /** 审批人 */
    public List<Contact> approvers;

    /** 助理 */
    public List<Contact> assistants;

    /** 拥有此权限的成员 */
    public List<Contact> members;
    public List<Contact> contacts;

    /** 可见范围 */
    public List<Contact> domainContacts;

    /** 权限说明 */
    public String description;

    /** 审批说明 */
    public String approvalDescription;
}
