package com.garsadex.pocket.roster.net;

/**
 * Pairs a group id with its per-group result code from a create or delete reply.
 */
public class GroupResult {
    public long gid;
    public int result;

    @Override
    public String toString() {
        // Example: gid 12 and result 0 give "[result:0 gSId12]".
        return "[" + "result:" + result + " " + "gSId" + gid + "]";
    }
}
