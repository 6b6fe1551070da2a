package com.garsadex.pocket.IM.dao;
public class GroupChatMessageDaoImpl {
    public static GroupChatMessageDaoImpl instance, INSTANCE;
    public class SendRollbackCallback {}
    public class SendCallback {}
}
