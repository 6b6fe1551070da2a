package com.garsadex.pocket.roster.service;

/** 取群组成员的方式：fromCache 为 true 时只读本地，否则先与服务器同步。 */
public class MemberLoadOptions {
    public boolean fromCache = true;
}
