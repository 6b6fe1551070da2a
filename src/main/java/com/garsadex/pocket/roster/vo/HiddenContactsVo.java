/*
 * Holds whether hiding is enabled, whether all numbers are hidden, and the hidden contacts as ids
 * and as models.
 */
package com.garsadex.pocket.roster.vo;

import com.garsadex.pocket.common.vo.annotation.VoModels;
import com.garsadex.pocket.common.vo.annotation.VoSids;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.List;

/**
 * 查看权限隐藏的vo
 *
 */
public class HiddenContactsVo {

    /**
     * 是否权限隐藏了信息
     */
    public boolean enabled;
    /** 全员隐藏号码 */
    public boolean hideAll;

    /**
     * 被隐藏的联系人id
     */
    @VoSids(key = "hide", type = 1)
    public List<Long> hideIds;

    /**
     * Shares key "hide" and type 1 with hideIds, tying those ids to these Contact models.
     */
    @VoModels(key = "hide", type = 1)
    public List<Contact> hideContacts;
}
