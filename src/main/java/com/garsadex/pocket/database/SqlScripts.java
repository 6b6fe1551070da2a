/*
 * Supplies raw SQL text: trigger statements that keep t_notice, t_vote and the group tables
 * consistent, and a shared column list for table definitions.
 */
package com.garsadex.pocket.database;

import java.util.ArrayList;
import java.util.List;

public class SqlScripts {
		
	/**
	 * Returns six CREATE TRIGGER statements in list order. None uses IF NOT EXISTS, so running
	 * them twice on the same database fails.
	 */
	public static List<String> createTriggers(){
		// The insert trigger copies the newest type-1 sibling's created_time to the parent; for a
		// new type-0 row it takes the value from that row's newest type-1 child. The update and
		// delete triggers recompute the parent's created_time from its newest child, and the
		// delete trigger leaves out the row being removed. The read-status trigger sets a parent
		// to '0' once none of its children has read_status '1'.
		List<String> sql = new ArrayList<String>();
		//删除投票问题同时也要删除投票
		sql.add("CREATE TRIGGER delete_vote BEFORE DELETE ON t_notice BEGIN DELETE from t_vote where f_notice_id = OLD.server_id ; END ;");
		//更新公告和任务的已读状态
		sql.add("CREATE TRIGGER update_announcement_read_status AFTER UPDATE "
						+ " ON t_notice BEGIN UPDATE t_notice set read_status = '0' "
						+ "where server_id = NEW.parent_id and"
						+ "(SELECT count(id) from t_notice WHERE read_status = '1' "
							+ "AND parent_id = NEW.parent_id) = 0 ;"
						+ "END ;");
		//删除通讯录分组对应联系人
		sql.add("CREATE TRIGGER delete_contactgroup_on_delete_group "
						+ "AFTER DELETE ON t_group BEGIN DELETE FROM t_contact_group where group_server_id = OLD.server_id ; END ;"
				);
		//插入进度，日志，任务
		sql.add("CREATE TRIGGER trigger_after_insert_notice AFTER INSERT ON t_notice BEGIN"+

						" update t_notice"
						+ " set created_time= (select created_time from t_notice where parent_id=(select parent_id from t_notice where server_id=new.server_id) and type = 1 order by created_time DESC limit 1)"
						+ " where server_id=(select parent_id from t_notice where server_id=new.server_id and new.type = 1);"
						+ " update t_notice"
							+ " set created_time = (select created_time from t_notice where parent_id= new.server_id and type = 1 order by created_time DESC limit 1)"
							+ " where server_id = new.server_id and new.type = 0;"
						+ " END ;");

		//修改进度，日志，任务
		sql.add(" CREATE TRIGGER trigger_after_update_notice AFTER UPDATE ON t_notice FOR EACH ROW BEGIN"+

						" update t_notice"
						+ " set created_time="
						+ " (select created_time from t_notice where parent_id=(select parent_id from t_notice where server_id=old.server_id) order by created_time DESC limit 1)"
						+ " where server_id=(select parent_id from t_notice where server_id=old.server_id);"
				+ " END;");

		//删除进度,日志，任务
		sql.add(" CREATE TRIGGER trigger_before_delete_notice BEFORE DELETE ON t_notice FOR EACH ROW BEGIN"+

						" update t_notice"
						+ " set created_time= (select created_time from t_notice where server_id<>old.server_id and parent_id="
						+ " (select parent_id from t_notice where server_id=old.server_id) order by created_time DESC limit 1)"
						+ "  where server_id=(select parent_id from t_notice where server_id=old.server_id); END;");
				
		return sql;
	}
	
	/**
	 * Returns only the columns plus a closing parenthesis, so the caller must prepend the CREATE
	 * TABLE clause with its opening parenthesis and any other columns. is_delete defaults to 'NO'.
	 */
	public static String getColumnDefinition(){
		String columnDefinition =
    			"id INTEGER PRIMARY KEY AUTOINCREMENT," +
    			"created_time BIGINT," +
    			"created_by VARCHAR," +
    			"updated_time BIGINT," +
    			"updated_by VARCHAR," +
    			"version INTEGER," +
    			"is_delete VARCHAR DEFAULT 'NO' NOT NULL," +
    			"own_id BIGINT," +
    			"client_id BIGINT)";

		return columnDefinition;
	}
}
