/*
 * Per-group outcome of a modify reply: result code, updated version, and the converted group when
 * the reply included one.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.pocket.roster.pojo.Group;

public class GroupModifyResult {
    public int result;
    public int version;
    public Group group;
}
