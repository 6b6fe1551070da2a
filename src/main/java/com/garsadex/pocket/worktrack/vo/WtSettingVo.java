/*
 * Plain mutable container for a first-time work-track setup. Every list starts empty, not null, so
 * values can be added without a check.
 */
package com.garsadex.pocket.worktrack.vo;

import com.garsadex.pocket.legwork.vo.LegWorkPermissionVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次开启轨迹时一并提交的设置：定位频率、需定位的人员与部门、可查看位置的范围。
 */
public class WtSettingVo {
    /** 定位频率(分钟) */
    public int frequency;
    /**
     * Kept next to contactIds. Nothing in this class keeps the two lists in step.
     */
    public List<Contact> contacts = new ArrayList<Contact>();
    /** contacts 的服务器 id */
    public List<Long> contactIds = new ArrayList<Long>();
    public List<Group> groups = new ArrayList<Group>();
    public List<LegWorkPermissionVo> ranges = new ArrayList<LegWorkPermissionVo>();
}
