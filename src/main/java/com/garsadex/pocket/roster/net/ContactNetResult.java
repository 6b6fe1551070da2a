/*
 * Mutable holder with public fields; every value starts at zero until a caller sets it.
 */
package com.garsadex.pocket.roster.net;

/** 修改联系人的单条结果：联系人 id、结果码（0 为成功）和新的版本号。 */
public class ContactNetResult {
    public long pid;
    public int resultCode;
    public int version;
}
