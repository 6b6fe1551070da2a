/*
 * Non-instantiable holder whose only member is an empty subclass of reply.ComRecordReplyProvider,
 * reachable under this class's name.
 */
package com.garsadex.pocket.salesopp;

/**
 * 商机相关数据来源的入口.
 */
public class SalesOppRepository {

    private SalesOppRepository() {
    }

    /** 沟通记录回复的标题、摘要等 (即 salesopp.reply.ComRecordReplyProvider), 供其他模块继承 */
    public static class ComRecordReplyProvider extends com.garsadex.pocket.salesopp.reply.ComRecordReplyProvider {
    }
}
