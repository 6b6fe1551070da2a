/*
 * Two-valued sex of a contact, FEMALE first and then MALE, convertible to the roster-package enum
 * through toNew.
 */
package com.garsadex.pocket.model.pojo;

public enum Sex {
    FEMALE, // 女 0
    MALE;// 男 1


    public com.garsadex.pocket.roster.pojo.Sex toNew(){
        com.garsadex.pocket.roster.pojo.Sex newSex = null;
        if(this == FEMALE){
            newSex = com.garsadex.pocket.roster.pojo.Sex.FEMALE;
        } else if (this == MALE) {
            newSex = com.garsadex.pocket.roster.pojo.Sex.MALE;
        }

        return newSex;
    }
}
