/*
 * Declares the Reply DAO base, whose subclasses must load one Reply by its local integer id.
 */
package com.garsadex.pocket.reply.dao;

import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.reply.pojo.Reply;

import java.sql.SQLException;

/**
 * 评论的数据库操作基类
 */
public  abstract class BaseReplyDao extends BaseDao2<Reply>{

	public abstract Reply loadReply(int id) throws SQLException;
	
}
