/*
 * Tells t_contact_group rows apart; stored by constant name, so names must stay.
 */
package com.garsadex.pocket.roster.pojo;

/**
 * 联系人与群的关系类型
 */
public enum ContactRelatedType {
    Related_Group, Related_Contact
}
