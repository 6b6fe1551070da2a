/*
 * Pairs a long id with a UserPermit type; no logic.
 */
package com.garsadex.pocket.roster.vo;

import com.garsadex.pocket.roster.pojo.UserPermit;

/**
 * Description:带类型的标识id对
 *
 */
public class ContactTypeVo {

	public long id;//标识id

	public UserPermit type;
}
