/*
 * Plain holder pairing an int type code with the Group it concerns.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.pocket.roster.pojo.Group;

public class GroupChangeInfo {

    public int type;
    public Group group;
}
