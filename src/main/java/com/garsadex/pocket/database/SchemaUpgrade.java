/*
 * Holds the one-off schema migration steps for the app's local SQLite databases, each a static
 * method that alters, creates, drops or clears tables through ORMLite DAOs. Steps in
 * LegacyUpgrades take a CrmDatabaseHelper, steps in ModernUpgrades take a SecondaryDatabaseHelper,
 * and the top-level steps take a DatabaseHelper; the helper supplies the DAO and connection on
 * which raw SQL runs. Most steps send hand-written DDL through executeRaw, so the tables they
 * build must match the entity classes' column names. Several steps assume an earlier one has
 * already run, for example an index step after the matching table step or an UPDATE after its
 * column exists. Because an ADD COLUMN or CREATE TABLE on an object that already exists raises
 * SQLException, each step is meant to run once per database.
 */
package com.garsadex.pocket.database;

import android.support.annotation.NonNull;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.dao.MessageCacheDaoImpl;
import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.common.dao.SyncTableStatusDaoImpl;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.log.LogTags;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.roster.pojo.ContactRelatedType;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.AttendanceCacheManager;
import com.garsadex.pocket.workreport.pojo.WrkReport;

import java.sql.SQLException;

/**
 * Has no state; every member is static, so the steps can be called directly from whatever upgrade
 * routine decides which ones apply.
 */
public class SchemaUpgrade {

    /**
     * Groups the steps that take a CrmDatabaseHelper, so they act on the tables reached through
     * that helper's DAOs.
     */
    public static class LegacyUpgrades {
        /**
         * Adds a nullable new_sales column; rows already in t_crm_product get NULL there, since no
         * default is given.
         */
        public static void addCrmProductNewSales(CrmDatabaseHelper helper) throws SQLException {
            helper.getCrmBpDao().executeRaw("ALTER TABLE t_crm_product ADD COLUMN new_sales DOUBLE PRECISION;");
        }

        /**
         * Creates t_sustm_sea and widens t_crm_order and t_crm_bp, then marks every order row with
         * long_version 1. The ALTERs run one by one outside any transaction shown here, so if one
         * throws, the earlier ones stay applied.
         */
        public static void createSustmSeaAndCrmOrderColumns(CrmDatabaseHelper helper) throws SQLException {
            // Ends with the same trailing columns as most tables in this file (updated_by through
            // version), with is_delete NOT NULL and 'NO' by default, so rows inserted without it
            // count as not deleted.
            String createT_sustm_sea = "CREATE TABLE `t_sustm_sea` (`server_id` BIGINT , `name` VARCHAR , `type` INTEGER , `max_aquire` INTEGER , `limit_time` INTEGER , `alreay_get` INTEGER , `json_gids` VARCHAR , `json_pids` VARCHAR , `json_managers` VARCHAR , `json_autorecyclings` VARCHAR , `json_reminders` VARCHAR ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
            helper.getCustmSeaDao().executeRaw(createT_sustm_sea);
            // Each ALTER TABLE adds one column and throws if that column already exists, so this
            // group cannot run a second time on the same database.
            helper.getCrmOrderDao().executeRaw("ALTER TABLE t_crm_order ADD COLUMN diy_no_cancelled_refunds_money LONG;");
            helper.getCrmOrderDao().executeRaw("ALTER TABLE t_crm_order ADD COLUMN diy_all_refund_count INTEGER;");
            helper.getCrmOrderDao().executeRaw("ALTER TABLE t_crm_order ADD COLUMN diy_confirmed_refund__count INTEGER;");
            helper.getCrmOrderDao().executeRaw("ALTER TABLE t_crm_order ADD COLUMN diy_confirmed_refund__money LONG;");
            helper.getCrmBpDao().executeRaw("ALTER TABLE t_crm_bp ADD COLUMN bp_model INTEGER;");
            helper.getCrmBpDao().executeRaw("ALTER TABLE t_crm_bp ADD COLUMN refund_reason TEXT;");
            // Sets long_version on every row because the statement has no WHERE; the column is not
            // added in this method, so t_crm_order must already have it.
            helper.getCrmOrderDao().executeRaw("UPDATE t_crm_order SET long_version = 1 ;");
        }

        /**
         * Runs only the default index statement built for t_sustm_sea; the table comes from
         * createSustmSeaAndCrmOrderColumns, which has to run before this or the index statement
         * fails.
         */
        public static void createSustmSeaTable(CrmDatabaseHelper helper) throws SQLException {
            String query_sea = IndexHelpers.UniqueIndexBuilder.createDefaultIndex("t_sustm_sea");
            helper.getCustmSeaDao().executeRaw(query_sea);

        }

        /**
         * Creates the two t_wt tables; createWtIndexes depends on them existing.
         */
        public static void createWtTables(CrmDatabaseHelper helper) throws SQLException {
            String createTWtTrack = "CREATE TABLE `t_wt_track` (`pid` BIGINT , `date` BIGINT , `move_distance` BIGINT , `stay_time` BIGINT , `lost_time` BIGINT , `report_type` INTEGER , `p_join_time` BIGINT , `can_be_seen` INTEGER ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
            helper.getWtTrackDao().executeRaw(createTWtTrack);
            String createTWtUserPoint = "CREATE TABLE `t_wt_user_point` (`pid` BIGINT , `type` BIGINT , `exception_type` INTEGER , `no_need_type` INTEGER , `p_join_time` BIGINT , `p_lon` REAL , `p_lat` REAL , `p_pos` VARCHAR , `p_radius` REAL , `p_time` BIGINT ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
            helper.getWtUserPointDao().executeRaw(createTWtUserPoint);
        }

        /**
         * Adds unique indexes, so t_wt_track allows one row per (pid, date, own_id) and
         * t_wt_user_point one row per (pid, own_id); for example, a second track row with pid 7,
         * date 100 and own_id 3 is rejected. If existing rows already repeat a key, index creation
         * fails.
         */
        public static void createWtIndexes(CrmDatabaseHelper helper) throws SQLException {
            helper.getWtTrackDao().executeRaw(IndexHelpers.UniqueIndexBuilder.createUniqueIndex("t_wt_track", new String[]{"pid", "date", "own_id"}));
            helper.getWtUserPointDao().executeRaw(IndexHelpers.UniqueIndexBuilder.createUniqueIndex("t_wt_user_point", new String[]{"pid", "own_id"}));
        }

        /**
         * Creates t_schedule, the table that ModernUpgrades.dropScheduleTable later drops through
         * the Schedule entity's table name.
         */
        public static void createScheduleTable(CrmDatabaseHelper helper) throws SQLException {
            String createSql = "CREATE TABLE t_schedule ( `server_id` BIGINT , `json_attachments` VARCHAR , `begin_time` BIGINT , `end_time` BIGINT , `remind_time` BIGINT , `repeat_type` INTEGER , `repeat_frequency` INTEGER , `repeat_end_time` BIGINT , `last_awoke_time` BIGINT , `relate_server_id` BIGINT , `relate_module` INTEGER , `valid` BOOLEAN , `remind_pids` VARCHAR , `remind_gids` VARCHAR , `last_schedule_time` BIGINT , `next_schedule_time` BIGINT , `repeated_days` VARCHAR , `quit_status` INTEGER , `relate_ids` VARCHAR , `entry_type` INTEGER , `has_read` INTEGER ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER  );";
            helper.getScheduleDao().executeRaw(createSql);
        }

    }

    /**
     * Groups the steps that take a SecondaryDatabaseHelper; each uses a DAO from that helper only
     * as the carrier for its raw statement.
     */
    public static class ModernUpgrades {
        /**
         * Creates t_moment without send_status; addMomentSendStatus adds that column afterwards,
         * so the two run in that order.
         */
        public static void createMomentTable(SecondaryDatabaseHelper helper) throws SQLException {
            String sql = "CREATE TABLE `t_moment` (`server_id` BIGINT , `did` BIGINT , `content` VARCHAR , `json_attrs` VARCHAR , `json_categories` VARCHAR , `json_map_position` VARCHAR , `moment_type` INTEGER , `json_gids` VARCHAR , `json_pids` VARCHAR , `note` VARCHAR ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
            helper.getMomentDao().executeRaw(sql);
        }

        /**
         * The pieces of the string join to "ALTER TABLE t_moment ADD COLUMN send_status INTEGER;".
         */
        public static void addMomentSendStatus(SecondaryDatabaseHelper helper) throws SQLException {
            String sql = "ALTER TABLE t_moment ADD COLUMN " + "send_status" + " INTEGER;";
            helper.getMomentDao().executeRaw(sql);
        }

        /**
         * The concatenation leaves no space between the comma after sub_sid and `count`, which
         * SQLite accepts.
         */
        public static void createReplyCountTable(SecondaryDatabaseHelper helper) throws SQLException {
            String createT_reply = "CREATE TABLE `t_reply_count` (`sub_sid` BIGINT ," + "`count` INTEGER , `module` INTEGER , `type` INTEGER , `reserved` VARCHAR ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
            helper.getReplyCountDao().executeRaw(createT_reply);
        }

        /**
         * Creates three tables in sequence through one reused sql variable; if a later CREATE
         * fails, the tables made before it remain.
         */
        public static void createSubscribeAndProductOrderTables(SecondaryDatabaseHelper helper) throws SQLException {
            String sql;
            sql = "CREATE TABLE `t_subscribe` (`subscribe_id` BIGINT , `status` INTEGER , `name` VARCHAR , `json_logo` VARCHAR , `short_desc` VARCHAR , `long_desc` VARCHAR , `json_pictures` VARCHAR , `subscribe_time` BIGINT , `unsubscribe_desc` VARCHAR , `push_display` VARCHAR , `push_flag` BIGINT , `im_pid` BIGINT , `sort_id` BIGINT ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
            helper.getSubscribeDao().executeRaw(sql);

            // This first t_product keeps sort_id as text; createCouponAndProductTables later drops
            // and rebuilds the table with sort_id INTEGER and an added u_sort_id.
            sql = "CREATE TABLE `t_product` (`product_id` text , `name` text , `type` INTEGER , `tag` text , `stat` INTEGER , `on_time` BIGINT , `off_time` BIGINT , `desc_s` text , `desc_d` text , `logo_json` text , `pic_json` text , `conclusion` text , `tryout_time` text , `attr_json` text , `price` BIGINT , `fee_type` text , `oper_json` text , `is_new` INTEGER , `buy_type` text , `sort_id` text ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
            helper.getProductDao().executeRaw(sql);

            // Creates t_order, which stores money as BIGINT price with a separate text fee_type,
            // like t_product.
            sql = "CREATE TABLE `t_order` (`order_id` text , `trade_id` text , `product_id` text , `time` BIGINT , `num` INTEGER , `did` BIGINT , `pid` BIGINT , `attr_json` text , `price` BIGINT , `fee_type` text , `stat` INTEGER , `error_msg` text , `pay_time` BIGINT , `invoice_id` text , `express_info_json` text ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
            helper.getOrderDao().executeRaw(sql);
        }

        /**
         * Replaces t_subscribe with a fresh table of the same layout, so every subscription row
         * stored locally is lost and must come back from elsewhere.
         */
        public static void recreateSubscribeTable(SecondaryDatabaseHelper helper) throws SQLException {
            // 订阅表更新
            String sql = "DROP TABLE `t_subscribe`;";
            // The DROP has no IF EXISTS, so a missing t_subscribe throws here and the CREATE that
            // follows never runs.
            helper.getSubscribeDao().executeRaw(sql);
            sql = "CREATE TABLE `t_subscribe` (`subscribe_id` BIGINT , `status` INTEGER , `name` VARCHAR , `json_logo` VARCHAR , `short_desc` VARCHAR , `long_desc` VARCHAR , `json_pictures` VARCHAR , `subscribe_time` BIGINT , `unsubscribe_desc` VARCHAR , `push_display` VARCHAR , `push_flag` BIGINT , `im_pid` BIGINT , `sort_id` BIGINT ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
            helper.getSubscribeDao().executeRaw(sql);
        }

        /**
         * Creates t_com_template; the local variable reuses the name createT_reply but holds this
         * table's statement.
         */
        public static void createComTemplateTable(SecondaryDatabaseHelper helper) throws SQLException {
            String createT_reply = "CREATE TABLE `t_com_template` (`server_id` BIGINT , `did` BIGINT , `module` INTEGER ," + " `type` INTEGER , `json_gids` VARCHAR , `json_attachment` VARCHAR , `is_self` INTEGER ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
            helper.getComTemplateDao().executeRaw(createT_reply);
        }

        /**
         * Creates t_purchase and t_expense; amounts use the double type, while t_expense keeps
         * server_id as text rather than BIGINT.
         */
        public static void createPurchaseAndExpenseTables(SecondaryDatabaseHelper helper) throws SQLException {
            String sql;
            sql = "CREATE TABLE `t_purchase` (`server_id` BIGINT , `amount` double , `json_type` text , `purchase_date` BIGINT , `json_attachments` text , `description` text , `send_status` VARCHAR , `is_used` INTEGER , `appFlagId` text ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
            helper.getPurchaseDao().executeRaw(sql);

            sql = "CREATE TABLE `t_expense` (`server_id` text , `title` text , `total_amount` double , `assistance` double , `remark` text , `number` text , `json_purchases` text , `json_approval_step` text , `status` INTEGER , `execute_person` BIGINT , `cashier` BIGINT , `json_processes` text , `is_my_create` INTEGER , `is_my_approval` INTEGER , `is_my_pay` INTEGER , `last_approval_time` BIGINT , `group_id` BIGINT ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
            helper.getExpenseDao().executeRaw(sql);
        }

        /**
         * Creates t_coupon and rebuilds t_product from scratch, discarding any product rows cached
         * before.
         */
        public static void createCouponAndProductTables(SecondaryDatabaseHelper helper) throws SQLException {
            String sql;

            // 优惠券表
            sql = "CREATE TABLE t_coupon(`coupon_id` VARCHAR, `stat` INTEGER, `gained_time` BIGINT, `begin_time` BIGINT, `end_time` BIGINT, `name` VARCHAR, `type` INTEGER, `num` INTEGER, `conditions_json` VARCHAR,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
            helper.getCouponDao().executeRaw(sql);

            // 服务商品表
            sql = "DROP TABLE IF EXISTS t_product ;";
            helper.getProductDao().executeRaw(sql);

            // Compared with the first t_product layout, sort_id becomes INTEGER and u_sort_id is
            // new; the rest of the columns are the same.
            sql = "CREATE TABLE `t_product` (`product_id` text , `name` text , `type` INTEGER , `tag` text , `stat` INTEGER , `on_time` BIGINT , `off_time` BIGINT , `desc_s` text , `desc_d` text , `logo_json` text , `pic_json` text , `conclusion` text , `tryout_time` text , `attr_json` text , `price` BIGINT , `fee_type` text , `oper_json` text , `is_new` INTEGER , `buy_type` text , `sort_id` INTEGER , `u_sort_id` INTEGER ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
            helper.getProductDao().executeRaw(sql);
        }

        /**
         * Creates t_advert; the statement names its table itself, so the product DAO here just
         * supplies the connection it runs on.
         */
        public static void createAdvertTable(SecondaryDatabaseHelper helper) throws SQLException {
            String sql;
            // 广告表
            sql = "CREATE TABLE t_advert(`product_id` BIGINT, `product_name` text, `last_time` BIGINT, `url` text, `json_attachment` text, `appid` BIGINT, `is_closed` INTEGER,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
            helper.getProductDao().executeRaw(sql);
        }

        /**
         * Adds six nullable columns to t_cloud, one statement each; the string concatenation
         * yields plain "ALTER TABLE t_cloud ADD COLUMN name TYPE;" text.
         */
        public static void addCloudColumns(SecondaryDatabaseHelper helper) throws SQLException {
            // 加一个py_name字段
            helper.getCloudDao().executeRaw("ALTER TABLE t_cloud ADD COLUMN " + "py_name" + " TEXT;");

            // 加一个shared_permit字段
            helper.getCloudDao().executeRaw("ALTER TABLE t_cloud ADD COLUMN " + "shared_permit" + " INTEGER;");

            // 加一个root_group_id 字段
            helper.getCloudDao().executeRaw("ALTER TABLE t_cloud ADD COLUMN " + "root_group_id" + " LONG;");

            // 加一个 json_look 字段
            helper.getCloudDao().executeRaw("ALTER TABLE t_cloud ADD COLUMN " + "json_look" + " TEXT;");

            // 加一个 json_all 字段
            helper.getCloudDao().executeRaw("ALTER TABLE t_cloud ADD COLUMN " + "json_all" + " TEXT;");

            // 加一个 json_upload 字段
            helper.getCloudDao().executeRaw("ALTER TABLE t_cloud ADD COLUMN " + "json_upload" + " TEXT;");
        }

        /**
         * New column with default '0', so existing subscription rows read type 0 rather than NULL
         * after the ALTER.
         */
        public static void addSubscribeType(SecondaryDatabaseHelper helper) throws SQLException {
            String sql;
            sql = "ALTER TABLE t_subscribe ADD COLUMN type INTEGER DEFAULT '0';";
            helper.getSubscribeDao().executeRaw(sql);
        }

        public static void dropScheduleTable(SecondaryDatabaseHelper helper, ConnectionSource connectionSource) throws SQLException {
            try {
                final Class<Schedule> tableClass = Schedule.class;
                // Without the annotation there is no table name to drop, so the method returns
                // quietly.
                if (!tableClass.isAnnotationPresent(DatabaseTable.class)) return;

                final DatabaseTable dt = tableClass.getAnnotation(DatabaseTable.class);
                // The backticks quote the annotated name; with tableName "t_schedule" the text is
                // "DROP TABLE IF EXISTS `t_schedule` ;".
                String sql = String.format("DROP TABLE IF EXISTS `%s` ;", dt.tableName());
                // Runs on a read-write connection from the ConnectionSource directly instead of a
                // DAO, since the Schedule DAO is not used here.
                connectionSource.getReadWriteConnection(dt.tableName()).executeStatement(sql, -1);

                // Logged only when the drop succeeds; any failure goes to the catch below, which
                // logs the stack trace under the same tag and returns.
                AppLogger.info("UpdateHandle", "drop table " + dt.tableName() + " success");
            } catch (Exception | Error e) {
                //未知异常，不处理
                AppLogger.info("UpdateHandle", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Adds a mid column and fills it from server_id for every existing notification row.
     */
    public static void addNotificationMid(DatabaseHelper helper) throws SQLException {
        // SQLite accepts "Long" as a type name; it is not one of the type words the engine treats
        // specially.
        String sql = "ALTER TABLE t_notification" + " ADD COLUMN mid Long;";
        helper.getNotificationDao().executeRaw(sql);
        // WHERE 1=1 matches all rows, so each row gets mid equal to its own server_id; this must
        // come after the ALTER, or the column does not yet exist.
        sql = "UPDATE t_notification SET mid=server_id WHERE 1=1;";
        helper.getNotificationDao().executeRaw(sql);
    }

    /**
     * Drops the table mapped by FailedRequest and recreates t_failed_request with an id index,
     * discarding every stored failed request.
     */
    public static void createFailedRequestTable(DatabaseHelper helper, ConnectionSource connectionSource) throws SQLException {
        final String createT_failed_request = "CREATE TABLE `t_failed_request` ( `byte_array` BLOB NOT NULL , `operate_detail_type` VARCHAR , `retry_count` INTEGER NOT NULL , `oper_type` INTEGER NOT NULL , `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
        // The finally block runs after the try or the catch, including when the catch returns, so
        // the CREATE and index statements are attempted in both cases.
        try {
            // The true argument tells ORMLite to ignore errors from the drop, so a missing table
            // does not reach the catch.
            TableUtils.dropTable(connectionSource, FailedRequest.class, true);
        } catch (Exception e) {
            // If something does throw here, it is logged and the return takes effect only after
            // the finally block has run; a failure there throws SQLException out of the method
            // instead.
            AppLogger.info("UpdateHandle", Log.getStackTraceString(e));
            return;
        } finally {
            // byte_array, retry_count and oper_type are NOT NULL, so rows written later must fill
            // all three.
            helper.getFailedRequestDao().executeRaw(createT_failed_request);
            // An explicit index on id, which is already the INTEGER PRIMARY KEY; several create
            // steps in this file add the same kind of `<table>_id_idx` index.
            String sql = "CREATE INDEX `t_failed_request_id_idx` ON `t_failed_request` ( `id` );";
            helper.getFailedRequestDao().executeRaw(sql);
        }
    }

    /**
     * Adds sender and receiver did columns to both chat message tables, then extends
     * t_sync_table_status and the two workflow tables; the statements are independent and run in
     * the order written.
     */
    public static void addChatDidColumns(DatabaseHelper helper) throws SQLException {
        //增加群聊和用户聊天消息的 did 字段
        String sql = "ALTER TABLE t_user_chat_message ADD COLUMN from_did Long;";
        helper.getImUserChatMessageDao().executeRaw(sql);

        sql = "ALTER TABLE t_user_chat_message ADD COLUMN to_did Long;";
        helper.getImUserChatMessageDao().executeRaw(sql);

        sql = "ALTER TABLE t_group_chat_message ADD COLUMN from_did Long;";
        helper.getImGroupChatMessageDao().executeRaw(sql);

        sql = "ALTER TABLE t_group_chat_message ADD COLUMN to_did Long;";
        helper.getImGroupChatMessageDao().executeRaw(sql);

        // type and column_2 are new text columns on the sync status table; both start NULL for
        // existing rows.
        sql = "ALTER TABLE t_sync_table_status ADD COLUMN type TEXT;";
        helper.getSyncTableStatusDao().executeRaw(sql);

        helper.getSyncTableStatusDao().executeRaw("ALTER TABLE t_sync_table_status ADD COLUMN column_2 TEXT;");

        // Table and column names here are camel case (t_WorkflowTypeEntity, processTypeId), unlike
        // the snake_case used elsewhere, so later steps that touch these tables must match that
        // exact spelling.
        helper.getWorkflowTypeEntityDao().executeRaw("ALTER TABLE t_WorkflowTypeEntity ADD COLUMN processTypeId TEXT;");
        helper.getWorkflowTypeEntityDao().executeRaw("ALTER TABLE t_WorkflowTypeEntity ADD COLUMN listType TEXT;");
        helper.getWorkflowEntityDao().executeRaw("ALTER TABLE t_WorkflowEntity ADD COLUMN processTypeId TEXT;");
    }

    /**
     * Drops t_notification and builds it again with its id index, so all cached notifications are
     * removed.
     */
    public static void recreateNotificationTable(DatabaseHelper helper, ConnectionSource connectionSource) throws SQLException {
        // 公告表更新
        TableUtils.dropTable(connectionSource, Notification.class, false);
        // title, server_id and mid are NOT NULL, so rows inserted after this must carry all three;
        // `order` is quoted because ORDER is an SQL keyword.
        String sql = "CREATE TABLE `t_notification` ( `answer` VARCHAR ,  `attachmtent_blob` BLOB ,  `pub_groups` BLOB ,  `f_sign_id` BLOB ,  `pub_users` BLOB ,  `f_vote_id` BLOB ,  `content` VARCHAR ,  `title` VARCHAR NOT NULL ,  `notify_send_status` INTEGER ,  `question` VARCHAR ,  `is_in_range` VARCHAR ,  `like_count` INTEGER ,  `f_create_by_did` BIGINT , `last_remind_time` BIGINT , `expired_time` BIGINT , `server_id` BIGINT NOT NULL , `question_expire` BIGINT , `gid` BIGINT , `mid` BIGINT NOT NULL , `modify_time` BIGINT , `order` BIGINT , `publish_time` BIGINT , `archive_status` SMALLINT , `is_complete` SMALLINT , `read_status` SMALLINT , `reply_count` INTEGER , `is_obstain` SMALLINT , `vote_status` SMALLINT , `like_status` SMALLINT , `ver` INTEGER , `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
        helper.getNotificationDao().executeRaw(sql);
        // Gives the rebuilt table the same id index name used by the other notification rebuild
        // steps in this file.
        String query_notify = "CREATE INDEX `t_notification_id_idx`  ON `t_notification` ( `id` );";
        helper.getNotificationDao().executeRaw(query_notify);
    }

    /**
     * Adds sub_group_count to t_group and employee_id to t_contact before rebuilding
     * t_notification; if either ALTER throws, the notification table is left as it was.
     */
    public static void upgradeGroupContactAndNotification(DatabaseHelper helper, ConnectionSource connectionSource) throws SQLException {
        //为部门表增加属性：sub_group_count
        String sql = "ALTER TABLE t_group ADD COLUMN sub_group_count INTEGER;";
        // Existing groups get NULL for sub_group_count until they are written again.
        helper.getGroupDao().executeRaw(sql);

        //联系人表增加工号属性
        sql = "ALTER TABLE t_contact ADD COLUMN employee_id TEXT;";
        // employee_id is TEXT, so values keep any leading zeros or letters.
        helper.getContactDao().executeRaw(sql);

        // 公告表更新
        TableUtils.dropTable(connectionSource, Notification.class, false);
        // Same notification layout as recreateNotificationTable; the drop just above empties the
        // table first.
        sql = "CREATE TABLE `t_notification` ( `answer` VARCHAR ,  `attachmtent_blob` BLOB ,  `pub_groups` BLOB ,  `f_sign_id` BLOB ,  `pub_users` BLOB ,  `f_vote_id` BLOB ,  `content` VARCHAR ,  `title` VARCHAR NOT NULL ,  `notify_send_status` INTEGER ,  `question` VARCHAR ,  `is_in_range` VARCHAR ,  `like_count` INTEGER ,  `f_create_by_did` BIGINT , `last_remind_time` BIGINT , `expired_time` BIGINT , `server_id` BIGINT NOT NULL , `question_expire` BIGINT , `gid` BIGINT , `mid` BIGINT NOT NULL , `modify_time` BIGINT , `order` BIGINT , `publish_time` BIGINT , `archive_status` SMALLINT , `is_complete` SMALLINT , `read_status` SMALLINT , `reply_count` INTEGER , `is_obstain` SMALLINT , `vote_status` SMALLINT , `like_status` SMALLINT , `ver` INTEGER , `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
        helper.getNotificationDao().executeRaw(sql);
        String query_notify = "CREATE INDEX `t_notification_id_idx`  ON `t_notification` ( `id` );";
        helper.getNotificationDao().executeRaw(query_notify);
    }

    /**
     * Adds related_info to t_group, rebuilds t_notification, and adds ordering and workflow
     * columns; the two int parameters are not read in the body.
     */
    public static void upgradeGroupRelatedInfo(DatabaseHelper helper, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {
        //为部门表增加属性：related_info
        String sql = "ALTER TABLE t_group ADD COLUMN related_info TEXT;";
        // Runs before the notification drop, so a failure here stops the method with
        // t_notification untouched.
        helper.getGroupDao().executeRaw(sql);

        // 公告表更新
        TableUtils.dropTable(connectionSource, Notification.class, false);
        // Same rebuilt layout as the other notification steps.
        sql = "CREATE TABLE `t_notification` ( `answer` VARCHAR ,  `attachmtent_blob` BLOB ,  `pub_groups` BLOB ,  `f_sign_id` BLOB ,  `pub_users` BLOB ,  `f_vote_id` BLOB ,  `content` VARCHAR ,  `title` VARCHAR NOT NULL ,  `notify_send_status` INTEGER ,  `question` VARCHAR ,  `is_in_range` VARCHAR ,  `like_count` INTEGER ,  `f_create_by_did` BIGINT , `last_remind_time` BIGINT , `expired_time` BIGINT , `server_id` BIGINT NOT NULL , `question_expire` BIGINT , `gid` BIGINT , `mid` BIGINT NOT NULL , `modify_time` BIGINT , `order` BIGINT , `publish_time` BIGINT , `archive_status` SMALLINT , `is_complete` SMALLINT , `read_status` SMALLINT , `reply_count` INTEGER , `is_obstain` SMALLINT , `vote_status` SMALLINT , `like_status` SMALLINT , `ver` INTEGER , `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
        helper.getNotificationDao().executeRaw(sql);
        String query_notify = "CREATE INDEX `t_notification_id_idx`  ON `t_notification` ( `id` );";
        helper.getNotificationDao().executeRaw(query_notify);

        //聊天记录表增加 order_by 字段
        sql = "ALTER TABLE t_user_chat_message ADD COLUMN order_by LONG;";
        helper.getImUserChatMessageDao().executeRaw(sql);
        sql = "ALTER TABLE t_group_chat_message ADD COLUMN order_by LONG;";
        helper.getImGroupChatMessageDao().executeRaw(sql);

        // 增加工作流关联字段
        sql = "ALTER TABLE t_WorkflowEntity ADD COLUMN jobRelatedId TEXT;";
        helper.getWorkflowEntityDao().executeRaw(sql);

        // 增加工作流代审信息
        sql = "ALTER TABLE t_WorkflowEntity ADD COLUMN replaceInfo TEXT;";
        helper.getWorkflowEntityDao().executeRaw(sql);
    }

    /**
     * Adds type and push columns to t_contact_group, rebuilds t_notification, then records version
     * 0 for App through SyncTableStatusDaoImpl.
     */
    public static void upgradeContactGroupPush(DatabaseHelper helper, ConnectionSource connectionSource) throws SQLException {
        // 增加联系人组新字段
        String sql = "ALTER TABLE t_contact_group ADD COLUMN type TEXT DEFAULT '" + ContactRelatedType.Related_Group.name() + "' ;";
        helper.getContactGroupDao().executeRaw(sql);

        sql = "ALTER TABLE t_contact_group ADD COLUMN push INTEGER ;";
        helper.getContactGroupDao().executeRaw(sql);


        // Writes the same value into every row's type, whatever the default supplied, because the
        // statement has no WHERE.
        sql = "UPDATE  t_contact_group SET  type = '" + ContactRelatedType.Related_Group.name() + "' ;";
        helper.getContactGroupDao().executeRaw(sql);

        // 公告表更新
        TableUtils.dropTable(connectionSource, Notification.class, false);
        sql = "CREATE TABLE `t_notification` ( `answer` VARCHAR ,  `attachmtent_blob` BLOB ,  `pub_groups` BLOB ,  `f_sign_id` BLOB ,  `pub_users` BLOB ,  `f_vote_id` BLOB ,  `content` VARCHAR ,  `title` VARCHAR NOT NULL ,  `notify_send_status` INTEGER ,  `question` VARCHAR ,  `is_in_range` VARCHAR ,  `like_count` INTEGER ,  `f_create_by_did` BIGINT , `last_remind_time` BIGINT , `expired_time` BIGINT , `server_id` BIGINT NOT NULL , `question_expire` BIGINT , `gid` BIGINT , `mid` BIGINT NOT NULL , `modify_time` BIGINT , `order` BIGINT , `publish_time` BIGINT , `archive_status` SMALLINT , `is_complete` SMALLINT , `read_status` SMALLINT , `reply_count` INTEGER , `is_obstain` SMALLINT , `vote_status` SMALLINT , `like_status` SMALLINT , `ver` INTEGER , `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
        helper.getNotificationDao().executeRaw(sql);
        String query_notify = "CREATE INDEX `t_notification_id_idx`  ON `t_notification` ( `id` );";
        helper.getNotificationDao().executeRaw(query_notify);
        // Runs last, after the schema changes succeed; an exception in any earlier statement means
        // this call is skipped.
        SyncTableStatusDaoImpl.INSTANCE.saveVersion(new App(), 0);
    }

    /**
     * Both t_customer and t_legwork name their column server_id. Later
     * migrations here index t_customer.server_id, so those depend on the column name as written.
     */
    public static void createCustomerAndLegworkTables(DatabaseHelper helper, ConnectionSource connectionSource) throws SQLException {

        // server_id is NOT NULL in t_customer, so any customer row inserted later must carry one.
        String sql = "CREATE TABLE `t_customer` (`f_addr` VARCHAR , `b_contacts` BLOB , `b_followers` BLOB , `b_name_swords` BLOB , `b_position` BLOB , `f_note` VARCHAR , `f_name` VARCHAR , `f_is_follow` SMALLINT , `server_id` BIGINT NOT NULL , `f_follow_time` BIGINT , `f_is_cc_to_me` SMALLINT ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER  );";
        helper.getCustomerDao().executeRaw(sql);

        // The first index on t_customer; the index on server_id is added in createTwiceTables.
        String query = "CREATE INDEX `t_customer_id_idx` ON `t_customer` ( `id` );";
        helper.getCustomerDao().executeRaw(query);

        // t_customercommon holds one BLOB column beyond the shared columns; clearCustomerCommon
        // later empties it.
        sql = "CREATE TABLE `t_customercommon` (`customer_common_control` BLOB ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
        helper.getCustomerCommonDao().executeRaw(sql);

        query = "CREATE INDEX `t_customercommon_id_idx` ON `t_customercommon` ( `id` );";
        helper.getCustomerCommonDao().executeRaw(query);

        // Creates the legwork permission table; later steps add permission_type and contact_blob
        // to it.
        sql = "CREATE TABLE `t_legwork_permission` (`group_blob` BLOB , `order_id` INTEGER , `pid` BIGINT ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
        helper.getLegWorkPermissionDao().executeRaw(sql);

        query = "CREATE INDEX `t_legwork_permission_id_idx`  ON `t_legwork_permission` ( `id` );";
        helper.getLegWorkPermissionDao().executeRaw(query);

        // Unlike t_customer, server_id in t_legwork allows NULL.
        sql = "CREATE TABLE `t_legwork` (`b_attachments` BLOB , `b_ccs` BLOB , `b_position` BLOB , `f_send_status` INTEGER , `f_data_type` INTEGER , `f_lwtime` BIGINT , `f_customer_id` BIGINT , `server_id` BIGINT ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
        helper.getLegWorkDao().executeRaw(sql);

        query = "CREATE INDEX `t_legwork_id_idx` ON `t_legwork` ( `id` );";
        helper.getLegWorkDao().executeRaw(query);

        // hide is added to t_WorkflowTypeEntity here, before sortNo and catalog are added by later
        // steps.
        sql = "ALTER TABLE t_WorkflowTypeEntity ADD COLUMN hide INTEGER;";
        helper.getWorkflowTypeEntityDao().executeRaw(sql);

        // Creates the message cache table that several later steps update or delete from by
        // server_id and im_type.
        sql = "CREATE TABLE `t_message_cache_table` (`send_status` VARCHAR , `draft_content` VARCHAR , `im_type` VARCHAR , `name` VARCHAR ," + "`label` VARCHAR , `latest_content` VARCHAR , `latest_message_from_name` VARCHAR , `latest_message_id` BIGINT , `server_id` BIGINT , `delete_server_id` BIGINT , `unread_count` INTEGER ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
        helper.getMessageCacheDao().executeRaw(sql);
        query = "CREATE INDEX `t_message_cache_table_id_idx`  ON `t_message_cache_table` ( `id` );";
        helper.getMessageCacheDao().executeRaw(query);
        // 创建缓存表的索引
        query = "CREATE INDEX `t_message_cache_table_server_id_im_type_own_id_idx` ON `t_message_cache_table` ( `server_id`,`im_type`,`own_id` );";
        helper.getMessageCacheDao().executeRaw(query);

        // system_message_type is added to group chat messages only.
        sql = "ALTER TABLE t_group_chat_message ADD COLUMN system_message_type TEXT;";
        helper.getImGroupChatMessageDao().executeRaw(sql);

    }

    /**
     * Creates t_wrk_report with its id index, then adds module to t_reply and sets it to 0 on
     * every existing reply.
     */
    public static void createWrkReportTable(DatabaseHelper helper, ConnectionSource connectionSource) throws SQLException {

        // f_data_type defaults to 'NORMAL', so report rows inserted without it get that value.
        String sql = "CREATE TABLE `t_wrk_report` (`f_send_status` VARCHAR , `f_report_content` VARCHAR , `f_data_type` VARCHAR DEFAULT 'NORMAL' , `f_report_type` VARCHAR , `b_attachments` VARCHAR , `f_customer_num` INTEGER , `f_report_time` BIGINT , `f_depart_id` BIGINT , `f_err_code` BIGINT , `server_id` BIGINT , `f_comment_num` INTEGER ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER  );";
        helper.getWrkReportDao().executeRaw(sql);
        String query = "CREATE INDEX `t_wrk_report_id_idx` ON `t_wrk_report` ( `id` );";
        helper.getWrkReportDao().executeRaw(query);

        // The UPDATE below needs this column, so the ALTER must come first.
        String alterReplyTableSql = "ALTER TABLE t_reply ADD COLUMN module INTEGER;";
        helper.getReplyDao().executeRaw(alterReplyTableSql);
        // 已有回复的 module 统一置为 0
        String sqlUpdate = "UPDATE t_reply SET module = 0 WHERE 1=1;";
        helper.getReplyDao().executeRaw(sqlUpdate);
    }

    /**
     * Creates t_personal_configure; clearCachedRecords and addWorkflowCatalog later delete rows
     * from it by f_configure_module.
     */
    public static void createPersonalConfigureTable(DatabaseHelper helper, ConnectionSource connectionSource) throws SQLException {
        String sql = "CREATE TABLE `t_personal_configure` (`f_configure_data` VARCHAR , `f_configure_module` VARCHAR , `f_configure_option` VARCHAR ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
        helper.getPersonalConfigureDao().executeRaw(sql);
        String query = "CREATE INDEX `t_personal_configure_id_idx` ON `t_personal_configure` ( `id` );";
        helper.getPersonalConfigureDao().executeRaw(query);
    }

    /**
     * Creates t_task with its id index; later steps add reply_count, file_attach and priority to
     * it.
     */
    public static void createTaskTable(DatabaseHelper helper, ConnectionSource connectionSource) throws SQLException {
        String sql = "CREATE TABLE `t_task` (`f_task_subs` BLOB , `f_cre_person` VARCHAR , `f_ctrl` VARCHAR , `f_task_status` VARCHAR , `f_task_content` VARCHAR , `f_send_status` VARCHAR , `f_head_person` VARCHAR , `b_attachments` VARCHAR , `f_member_person` VARCHAR , `parent_serverid` BIGINT , `group_id` BIGINT , `server_id` BIGINT , `f_task_finish_time` BIGINT , `f_task_finish_id` BIGINT , `f_dead_time` BIGINT ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
        helper.getTaskDao().executeRaw(sql);
        String query = "CREATE INDEX `t_task_id_idx` ON `t_task` ( `id` );";
        helper.getTaskDao().executeRaw(query);
    }

    /**
     * Creates t_com_record and adds f_property to t_customer; the connection source and oldVersion
     * are passed in but not read.
     */
    public static void createComRecordTable(DatabaseHelper helper, ConnectionSource connectionSource, int oldVersion) throws SQLException {
        String sql = "CREATE TABLE `t_com_record` (`f_content` VARCHAR , `f_json_attachments` VARCHAR , `f_customer_server_id` BIGINT , `server_id` BIGINT ,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
        helper.getComRecordDao().executeRaw(sql);
        String query = "CREATE INDEX `t_com_record_id_idx` ON `t_com_record` ( `id` );";
        helper.getComRecordDao().executeRaw(query);

        // t_customer must already exist, from createCustomerAndLegworkTables.
        sql = "ALTER TABLE t_customer ADD COLUMN f_property TEXT;";
        helper.getCustomerDao().executeRaw(sql);

    }

    /**
     * Adds two columns to the user chat table only; the group chat table does not get them here.
     */
    public static void addUserChatMessageColumns2(DatabaseHelper helper, ConnectionSource connectionSource, int oldVersion) throws SQLException {
        String sql = "ALTER TABLE t_user_chat_message ADD COLUMN other_side_is_read INTEGER;";
        helper.getImUserChatMessageDao().executeRaw(sql);
        sql = "ALTER TABLE t_user_chat_message ADD COLUMN associate_id LONG;";
        helper.getImUserChatMessageDao().executeRaw(sql);
    }

    /**
     * Adds handle_count to t_app; existing apps start with NULL.
     */
    public static void addAppHandleCount(DatabaseHelper helper, ConnectionSource connectionSource) throws SQLException {
        String sql = "ALTER TABLE t_app ADD COLUMN handle_count INTEGER;";
        helper.getAppDao().executeRaw(sql);
    }

    /**
     * The new column is named blob, the same word as its type; SQLite allows that.
     */
    public static void addGroupBlobColumn(DatabaseHelper helper) throws SQLException {
        String sql = "ALTER TABLE t_group ADD COLUMN blob BLOB;";
        helper.getGroupDao().executeRaw(sql);
    }

    /**
     * Adds h5AppInfo to t_app, creates t_sales_opportunity with its id index, and links
     * communication records to sales opportunities.
     */
    public static void addAppH5InfoAndSalesOpportunity(DatabaseHelper helper, int oldVersion) throws SQLException {
        String sql = "ALTER TABLE t_app ADD COLUMN h5AppInfo BLOB;";
        helper.getAppDao().executeRaw(sql);
        // The statement has no trailing semicolon, which executeRaw accepts for a single
        // statement; server_id is NOT NULL here.
        sql = "CREATE TABLE `t_sales_opportunity` (`f_sale_followers` BLOB , `f_content` VARCHAR , `f_sale_note` VARCHAR , `f_is_follow` SMALLINT , `f_follow_time` BIGINT , `f_sale_deadline` BIGINT , `f_sale_price` DOUBLE PRECISION , `f_customer_sid` BIGINT , `server_id` BIGINT NOT NULL , `f_sale_step` INTEGER , `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER )";
        helper.getSalesOppDao().executeRaw(sql);
        String query = "CREATE INDEX `t_sales_opportunity_id_idx` ON `t_sales_opportunity` ( `id` )";
        helper.getSalesOppDao().executeRaw(query);
        // 增加商机字段
        sql = "ALTER TABLE t_com_record ADD COLUMN f_sales_opp_server_id LONG;";
        helper.getAppDao().executeRaw(sql);
    }

    /**
     * Creates the two t_twice tables and then runs a long series of ALTERs and one index on other
     * tables; the helper's app and legwork-permission DAOs carry many statements meant for other
     * tables.
     */
    public static void createTwiceTables(DatabaseHelper helper, int oldVersion) throws SQLException {
        // The column list ends with a comma, so whatever SqlScripts.getColumnDefinition() returns
        // must complete the list and close the statement.
        String sql = "CREATE TABLE t_twice_item(server_id BIGINT,latitude DOUBLE PRECISION,longitude DOUBLE PRECISION,errvalue DOUBLE PRECISION,address VARCHAR,is_auto SMALLINT,data BIGINT,over_time VARCHAR,json VARCHAR,result VARCHAR," + SqlScripts.getColumnDefinition();
        helper.getTwiceAttendItemDao().executeRaw(sql);
        String query = "CREATE INDEX `t_twice_item_id_idx` ON `t_twice_item` ( `id` )";
        helper.getTwiceAttendItemDao().executeRaw(query);

        // exclude_pids, gids, look_up_pids and exclude_days are BLOB columns; the settings as a
        // whole are kept in the three *_json text columns.
        sql = "CREATE TABLE t_twice_info(server_id BIGINT,latitude DOUBLE PRECISION,longitude DOUBLE PRECISION,errvalue DOUBLE PRECISION,address VARCHAR,is_valid SMALLINT,exclude_pids BLOB,gids BLOB,look_up_pids BLOB,base_info_json VARCHAR,repeat_info_json VARCHAR,define_info_json VARCHAR,exclude_days BLOB," + SqlScripts.getColumnDefinition();
        helper.getTwiceAttendInfoDao().executeRaw(sql);
        query = "CREATE INDEX `t_twice_info_id_idx` ON `t_twice_info` ( `id` )";
        helper.getTwiceAttendInfoDao().executeRaw(query);

        // Each ALTER in this run is separate; if one throws, the rest of the method, including the
        // customer index, is skipped.
        sql = "ALTER TABLE t_customer ADD COLUMN json_customer_label_doc TEXT;";
        helper.getAppDao().executeRaw(sql);

        // f_json_look_ids on t_wrk_report and json_look_ids on t_legwork are separate columns with
        // different names.
        sql = "ALTER TABLE t_wrk_report ADD COLUMN f_json_look_ids TEXT;";//查看权限数据
        helper.getAppDao().executeRaw(sql);

        sql = "ALTER TABLE t_legwork ADD COLUMN json_look_ids TEXT;";//查看权限
        helper.getAppDao().executeRaw(sql);

        sql = "ALTER TABLE t_wrk_report ADD COLUMN b_json_form_data BLOB;";
        helper.getAppDao().executeRaw(sql);
        //外勤表添加签退位置和签退时间
        sql = "ALTER TABLE t_legwork ADD COLUMN signout_position BLOB;";
        helper.getLegWorkDao().executeRaw(sql);
        sql = "ALTER TABLE t_legwork ADD COLUMN signout_time LONG;";
        helper.getLegWorkDao().executeRaw(sql);

        //权限组表添加 permissionType
        sql = "ALTER TABLE t_legwork_permission ADD COLUMN permission_type VARCHAR;";
        helper.getLegWorkPermissionDao().executeRaw(sql);
        //外勤表添加 回复数
        sql = "ALTER TABLE t_legwork ADD COLUMN reply_count INTEGER;";
        helper.getLegWorkPermissionDao().executeRaw(sql);
        //客户表添加 编号
        sql = "ALTER TABLE t_customer ADD COLUMN no VARCHAR;";
        helper.getLegWorkPermissionDao().executeRaw(sql);
        //客户表添加 公司网址存储
        sql = "ALTER TABLE t_customer ADD COLUMN json_websites VARCHAR;";
        helper.getLegWorkPermissionDao().executeRaw(sql);
        //客户表添加 公司简介存储
        sql = "ALTER TABLE t_customer ADD COLUMN introduction VARCHAR;";
        helper.getLegWorkPermissionDao().executeRaw(sql);
        //客户id查询加上索引
        String index = "CREATE INDEX `i_customer_serverid` ON `t_customer` ( `server_id` )";
        helper.getCustomerDao().executeRaw(index);
        //下载表添加已下载文件大小和总文件大小
        sql = "ALTER TABLE t_download_task ADD COLUMN current_size LONG;";
        helper.getLegWorkPermissionDao().executeRaw(sql);
        sql = "ALTER TABLE t_download_task ADD COLUMN totle_size LONG;";
        helper.getLegWorkPermissionDao().executeRaw(sql);
    }

    /**
     * Adds location_times to t_legwork; existing rows get NULL.
     */
    public static void addLegworkLocationTimes(DatabaseHelper helper) throws SQLException {
        //为外勤表添加一个定位次数字段
        String sql = "ALTER TABLE t_legwork ADD COLUMN location_times Integer;";
        helper.getLegWorkDao().executeRaw(sql);
    }

    /**
     * Adds the sales stage JSON to t_sales_opportunity and read and unread counts to
     * t_notification.
     */
    public static void addSalesStepAndNotificationCounts(DatabaseHelper helper) throws SQLException {
        //为商机表添加销售阶段的属性
        String sql = "ALTER TABLE t_sales_opportunity ADD COLUMN json_step_stage VARCHAR;";
        helper.getSalesOppDao().executeRaw(sql);
        //公告表添加已读数和未读
        sql = "ALTER TABLE t_notification ADD COLUMN read_count Integer;";
        helper.getNotificationDao().executeRaw(sql);
        sql = "ALTER TABLE t_notification ADD COLUMN unread_count Integer;";
        helper.getNotificationDao().executeRaw(sql);
    }

    /**
     * Adds send_to_server_id to both chat message tables, user first, then group.
     */
    public static void addChatSendToServerId(DatabaseHelper helper) throws SQLException {
        //为聊天消息表添加发送到服务器的id
        String sql = "ALTER TABLE t_user_chat_message ADD COLUMN send_to_server_id Long;";
        helper.getImUserChatMessageDao().executeRaw(sql);
        sql = "ALTER TABLE t_group_chat_message ADD COLUMN send_to_server_id Long;";
        helper.getImGroupChatMessageDao().executeRaw(sql);
    }

    /**
     * Adds two VARCHAR columns to t_twice_item; t_twice_info is not changed here.
     */
    public static void addTwiceItemExtraColumns(DatabaseHelper helper) throws SQLException {
        //增加json格式的补充字段和补充计算结果
        String sql = "ALTER TABLE t_twice_item ADD COLUMN extra_json VARCHAR;";
        helper.getTwiceAttendItemDao().executeRaw(sql);
        sql = "ALTER TABLE t_twice_item ADD COLUMN extra_result VARCHAR;";
        helper.getTwiceAttendItemDao().executeRaw(sql);
    }

    // 为'回复'表添加sub_uid字段
    public static void addReplySubUid(DatabaseHelper helper) throws SQLException {
        // sub_uid is a nullable "Long" column on t_reply.
        String sql = "ALTER TABLE t_reply ADD COLUMN sub_uid Long;";
        helper.getReplyDao().executeRaw(sql);
    }

    // 清理缓存的数据，要删除掉推荐相关的缓存
    public static void clearCachedRecords(DatabaseHelper helper) throws SQLException {
        // 清理掉推荐缓存
        String sql = "delete from t_personal_configure where f_configure_module = '"
                + ConfigureModule.RECOMMEND_CACHE + "';";
        // The enum's string value is embedded in the quotes, so only rows whose f_configure_module
        // equals that text are deleted; the reply DAO only carries the statement.
        helper.getReplyDao().executeRaw(sql);
        // Marks matching chat messages as deleted by writing IsDelete.YES.name() into is_delete
        // rather than removing rows; updateRaw returns the affected row count, which is not used.
        sql = "update t_user_chat_message set is_delete = '" + IsDelete.YES.name() + "' where  f_from = 1055495";
        helper.getImUserChatMessageDao().updateRaw(sql);
        // Deletes only cache rows whose server_id equals the fixed value and whose im_type is the
        // USER enum's name.
        sql = "delete from t_message_cache_table where server_id = 1055495 and im_type = '" + ImListVO.ImType.USER.name() + "'";
        helper.getMessageCacheDao().executeRaw(sql);
    }

    // 清理客户公共控制表的数据
    public static void clearCustomerCommon(DatabaseHelper helper) throws SQLException {
        // Removes every row; the table and its index stay.
        String sql = "delete from t_customercommon";
        helper.getCustomerCommonDao().executeRaw(sql);
    }

    // 清除一键考勤数据，并为考勤、沟通记录和任务表增加字段
    public static void resetTwiceTables(DatabaseHelper helper) throws SQLException {
        // 清楚一键考勤数据
        String sql = "delete from t_twice_item";
        // Both attendance tables are emptied and the attendance cache cleared before any columns
        // are added, so nothing stale remains once the new columns exist.
        helper.getTwiceAttendItemDao().executeRaw(sql);
        sql = "delete from t_twice_info";
        helper.getTwiceAttendInfoDao().executeRaw(sql);
        // Clears the in-memory attendance cache as well, so it does not keep data that is no
        // longer in the tables.
        AttendanceCacheManager.getInstance().clear();

        // wifi_json and loc_type are added to both t_twice_item and t_twice_info, so the two
        // tables keep matching fields.
        sql = "ALTER TABLE t_twice_item ADD COLUMN wifi_json VARCHAR;";
        helper.getTwiceAttendItemDao().executeRaw(sql);

        sql = "ALTER TABLE t_twice_item ADD COLUMN loc_type Integer;";
        helper.getTwiceAttendItemDao().executeRaw(sql);

        sql = "ALTER TABLE t_twice_info ADD COLUMN wifi_json VARCHAR;";
        helper.getTwiceAttendInfoDao().executeRaw(sql);

        sql = "ALTER TABLE t_twice_info ADD COLUMN loc_type Integer;";
        helper.getTwiceAttendInfoDao().executeRaw(sql);

        // 动态增加回复和查看权限id字段
        sql = "ALTER TABLE t_com_record ADD COLUMN json_look_ids VARCHAR;";
        // json_look_ids and reply_count go on t_com_record; t_task gets only reply_count.
        helper.getComRecordDao().executeRaw(sql);
        // 动态增加回复回复数量
        sql = "ALTER TABLE t_com_record ADD COLUMN reply_count INTEGER;";
        helper.getComRecordDao().executeRaw(sql);

        // 任务增加回复数量
        sql = "ALTER TABLE t_task ADD COLUMN reply_count INTEGER;";
        helper.getTaskDao().executeRaw(sql);
    }

    /**
     * attachs is a nullable VARCHAR on t_reply.
     */
    public static void addReplyAttachs(DatabaseHelper helper) throws SQLException {
        // 动态增加回复附件字段
        String sql = "ALTER TABLE t_reply ADD COLUMN attachs VARCHAR;";
        helper.getReplyDao().executeRaw(sql);
    }

    public static void resetReplyTable(DatabaseHelper helper) throws SQLException {
        // Deletes every reply before the schema change, so no existing row has an empty
        // reply_to_str.
        helper.getReplyDao().executeRaw(" DELETE FROM t_reply;");

        // 修改回复表格，增加回复给谁字段
        String sql = " ALTER TABLE t_reply  ADD COLUMN reply_to_str VARCHAR;";
        // The leading and doubled spaces in the statement are harmless to SQLite.
        helper.getReplyDao().executeRaw(sql);
    }

    /**
     * Adds columns to four tables and then empties t_failed_request; if an ALTER throws, the
     * delete never happens.
     */
    public static void addCustomerPropertiesColumns(DatabaseHelper helper) throws SQLException {
        // 客户表添加 json_properties 字段
        String sql = " ALTER TABLE t_customer  ADD COLUMN json_properties VARCHAR;";
        helper.getCustomerDao().executeRaw(sql);

        // 联系人表添加 hide_account 字段
        sql = " ALTER TABLE t_contact  ADD COLUMN hide_account INTEGER;";
        helper.getContactDao().executeRaw(sql);

        // 外勤权限表添加联系人字段
        sql = " ALTER TABLE t_legwork_permission  ADD COLUMN contact_blob BLOB;";
        helper.getLegWorkPermissionDao().executeRaw(sql);

        // 为任务表添加关联附件column
        sql = " ALTER TABLE t_task  ADD COLUMN file_attach VARCHAR;";
        helper.getTaskDao().executeRaw(sql);

        // 删除失败请求
        sql = " DELETE FROM t_failed_request;";
        // Removes every queued failed request, leaving the table in place.
        helper.getFailedRequestDao().executeRaw(sql);
    }

    // 将指定会话的未读数置为0
    public static void resetUnreadCount(DatabaseHelper helper) throws SQLException {
        // The two strings join with the space at the start of where, giving "update
        // t_message_cache_table set unread_count = 0 where  im_type = 'USER' and server_id =
        // 1442328".
        String updateTable = "update t_message_cache_table set unread_count = 0";
        // Without this clause every cached session would get an unread count of 0; with it, only
        // USER rows with that server_id change.
        String where = " where  im_type = 'USER' and server_id = 1442328";
        // Concatenation alone builds the statement, so nothing is bound as a parameter.
        String sql = updateTable + where;
        helper.getMessageCacheDao().executeRaw(sql);
    }

    // 为工作流类型表添加排序信息字段, 并增加其他字段、清理消息缓存
    public static void addWorkflowSortAndCleanup(DatabaseHelper helper) throws SQLException {
        // 添加 排序字段信息
        String sql = "ALTER TABLE t_WorkflowTypeEntity ADD COLUMN sortNo INTEGER;";
        // sortNo is added to t_WorkflowTypeEntity with no default.
        helper.getWorkflowTypeEntityDao().executeRaw(sql);

        // 沟通记录和外勤表添加 sms_uid 字段
        sql = "ALTER TABLE t_com_record ADD COLUMN sms_uid Long;";
        helper.getComRecordDao().executeRaw(sql);
        sql = "ALTER TABLE t_legwork ADD COLUMN sms_uid Long;";
        helper.getLegWorkDao().executeRaw(sql);

        // 加字段 moreset_json
        sql = "ALTER TABLE t_twice_info ADD COLUMN moreset_json TEXT;";
        helper.getTwiceAttendInfoDao().executeRaw(sql);

        // 清除重复的群会话缓存
        runDuplicateCacheCleanup(helper);

        // 客户表添加 最近跟进时间
        sql = "ALTER TABLE t_customer ADD COLUMN last_followed_time BIGINT;";
        // The duplicate cleanup call just above sits between schema changes; a failure there stops
        // the method before last_followed_time and the later columns are added.
        helper.getCustomerDao().executeRaw(sql);

        // 联系人表添加 did 字段
        sql = "ALTER TABLE t_contact ADD COLUMN did LONG;";
        helper.getContactDao().executeRaw(sql);

        // 应用表添加 thirdAppInfo 字段
        sql = "ALTER TABLE t_app ADD COLUMN thirdAppInfo BLOB;";
        helper.getAppDao().executeRaw(sql);

        // 清除指定会话的缓存数据
        String where = " where  server_id in  (2297988,2297990) and im_type = 'USER'";
        // Joins to "delete from t_message_cache_table where  server_id in  (2297988,2297990) and
        // im_type = 'USER'".
        sql = "delete from t_message_cache_table" + where;
        helper.getMessageCacheDao().executeRaw(sql);
    }

    /**
     * Wraps the statement built by buildDeleteDuplicateCacheSql so it runs on the message cache
     * DAO.
     */
    private static void runDuplicateCacheCleanup(DatabaseHelper helper) throws SQLException {
        String sql = buildDeleteDuplicateCacheSql();
        helper.getMessageCacheDao().executeRaw(sql);
    }

    /**
     * Returns a fixed string, never null, so callers can run or inspect it without building the
     * query themselves.
     */
    @NonNull
    public static String buildDeleteDuplicateCacheSql() {
        // Counts rows per server_id across all im_types, then deletes every IM_GROUP row whose
        // server_id appears more than once. Example: rows (5, USER), (5, IM_GROUP), (7, IM_GROUP)
        // give counts 5→2 and 7→1, so (5, IM_GROUP) is deleted, and none of the duplicates is
        // kept.
        return "delete from t_message_cache_table" +
                " where  server_id in " +
                "(select server_id" +
                " from (select server_id" +
                " ,count(server_id) as count_num" +
                " from t_message_cache_table" +
                " group by server_id" +
                " ) where count_num > 1) " +
                " and im_type = 'IM_GROUP'";
    }

    /**
     * Adds counters to t_customer and t_wrk_report, changes one cache entry's im_type, and deletes
     * every WEBAPP row from t_app.
     */
    public static void addCustomerAttrCounts(DatabaseHelper helper) throws SQLException {
        // 给客户表中增加属性字段数量
        String sql = "ALTER TABLE t_customer ADD COLUMN attr_count INTEGER;";
        helper.getCustomerDao().executeRaw(sql);

        // 为工作报告添加客户相关的变更的数字
        helper.getCustomerDao().executeRaw("ALTER TABLE t_wrk_report ADD COLUMN new_customer_count LONG;");
        helper.getCustomerDao().executeRaw("ALTER TABLE t_wrk_report ADD COLUMN new_legwork_count LONG;");
        helper.getCustomerDao().executeRaw("ALTER TABLE t_wrk_report ADD COLUMN new_customer_talk_count LONG;");
        helper.getCustomerDao().executeRaw("ALTER TABLE t_wrk_report ADD COLUMN new_sale_opp_count LONG;");
        helper.getCustomerDao().executeRaw("ALTER TABLE t_wrk_report ADD COLUMN new_sales_opp_talk_count LONG;");
        // From here the report columns go through the report's own DAO; the earlier ones used the
        // customer DAO's connection.
        Dao<WrkReport, Integer> dao = helper.getWrkReportDao();
        dao.executeRaw("ALTER TABLE t_wrk_report ADD COLUMN f_show_in_recved BOOLEAN;");
        dao.executeRaw("ALTER TABLE t_wrk_report ADD COLUMN f_recved_type_all BOOLEAN;");
        dao.executeRaw("ALTER TABLE t_wrk_report ADD COLUMN f_recved_type_replied BOOLEAN;");
        dao.executeRaw("ALTER TABLE t_wrk_report ADD COLUMN f_recved_type_unreplied BOOLEAN;");
        // 将指定会话的类型由 COMMENT 改回 USER
        sql = "update t_message_cache_table set im_type = 'USER' where server_id = 1055495 and im_type = 'COMMENT'";
        // Only rows that are both that server_id and type COMMENT change; the USER row for the
        // same id that clearCachedRecords targets is not involved.
        helper.getMessageCacheDao().executeRaw(sql);

        // The ORMLite delete builder compares app_type with the WEBAPP enum, so the stored form of
        // the enum decides which rows match; delete() runs the statement and returns the count,
        // which is ignored.
        DeleteBuilder<App, Integer> deleteBuilder = helper.getAppDao().deleteBuilder();
        Where<App, Integer> where = deleteBuilder.where();
        where.eq("app_type", App.AppType.WEBAPP);
        // Nothing is deleted until this call; the where clause alone only builds the condition.
        deleteBuilder.delete();
    }

    /**
     * 清除一键考勤数据，增加位置列表字段，并删除第三方应用
     */
    public static void resetTwiceAndRemoveThirdApps(DatabaseHelper helper) throws SQLException {
        // 清楚一键考勤数据
        String sql = "delete from t_twice_item";
        // Empties both attendance tables and the attendance cache first, as resetTwiceTables does,
        // before adding the position list columns.
        helper.getTwiceAttendItemDao().executeRaw(sql);
        sql = "delete from t_twice_info";
        helper.getTwiceAttendInfoDao().executeRaw(sql);
        // Clears the in-memory attendance cache so it matches the emptied tables.
        AttendanceCacheManager.getInstance().clear();
        // 增加位置列表字段
        sql = "ALTER TABLE t_twice_info ADD COLUMN position_list_json TEXT;";
        // position_list_json is added to both tables so they stay alike.
        helper.getTwiceAttendInfoDao().executeRaw(sql);
        sql = "ALTER TABLE t_twice_item ADD COLUMN position_list_json TEXT;";
        helper.getTwiceAttendItemDao().executeRaw(sql);

        // Deletes every t_app row with app_type THIRD; addWorkflowCatalog runs the same deletion.
        DeleteBuilder<App, Integer> deleteBuilder = helper.getAppDao().deleteBuilder();
        Where<App, Integer> where = deleteBuilder.where();
        where.eq("app_type", App.AppType.THIRD);
        deleteBuilder.delete();
    }

    // 工作流类型的增加分类字段
    public static void addWorkflowCatalog(DatabaseHelper helper) throws SQLException {
        // 工作流类型的增加分类字段
        String sql = "ALTER TABLE t_WorkflowTypeEntity ADD COLUMN catalog TEXT;";
        // catalog is a TEXT column on t_WorkflowTypeEntity.
        helper.getWorkflowTypeEntityDao().executeRaw(sql);

        // Removes THIRD apps again, in case any were stored after an earlier step did.
        DeleteBuilder<App, Integer> deleteBuilder = helper.getAppDao().deleteBuilder();
        Where<App, Integer> where = deleteBuilder.where();
        where.eq("app_type", App.AppType.THIRD);
        deleteBuilder.delete();

        // Builds a new MessageCacheDaoImpl and calls resetSessions on it; what that does to stored
        // sessions is defined in that class.
        MessageCacheDaoImpl impl = new MessageCacheDaoImpl();
        impl.resetSessions();

        // 销售阶段的缓存数据需要删。
        sql = "delete from t_personal_configure where f_configure_module = '"
                + ConfigureModule.SALES_OPP_STAGES + "';";
        // Deletes only the personal configure rows whose module text equals SALES_OPP_STAGES,
        // through the reply DAO's connection.
        helper.getReplyDao().executeRaw(sql);

    }

    /**
     * Makes no schema change; the helper is not read, and the work happens in
     * MessageCacheDaoImpl.reloadGroupSessions.
     */
    public static void runImGroupMigration(DatabaseHelper helper) throws SQLException {

        // A fresh instance is created on each call rather than one held in a field.
        MessageCacheDaoImpl impl = new MessageCacheDaoImpl();
        impl.reloadGroupSessions();
    }

    /**
     * Adds an unread count to group messages, creates t_message_read_status, and adds two columns
     * to t_customer.
     */
    public static void addGroupUnreadCountAndMessageReadStatus(DatabaseHelper helper) throws SQLException {
        String sql;

        // 为群聊增加一个“有多少未读”字段，默认 -1
        sql = "ALTER TABLE t_group_chat_message ADD COLUMN msg_unread_count INTEGER  DEFAULT -1";
        // DEFAULT -1 gives every existing group message -1 instead of NULL, so -1 stands apart
        // from a real count of 0.
        helper.getImGroupChatMessageDao().executeRaw(sql);

        // 保存消息的服务器已读状态
        sql = "CREATE TABLE t_message_read_status(`server_id` BIGINT, `info` text,  `updated_by` VARCHAR , `created_by` VARCHAR , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `created_time` BIGINT , `own_id` BIGINT , `client_id` BIGINT , `updated_time` BIGINT , `version` INTEGER );";
        // t_message_read_status keeps server_id and a text info column on top of the shared
        // columns.
        helper.getMessageReadStatusDao().executeRaw(sql);

        // 客户表增加订单数量字段
        sql = "ALTER TABLE t_customer ADD COLUMN order_count INTEGER  DEFAULT -1";
        // order_count also defaults to -1, so customers whose order count is not yet known are not
        // shown as having 0 orders.
        helper.getCustomerDao().executeRaw(sql);

        // 客户表增加额外信息字段
        sql = "ALTER TABLE t_customer ADD COLUMN json_extra_info TEXT ";
        helper.getCustomerDao().executeRaw(sql);
    }

    // 添加了 公海、订单等字段
    static void addCustomerSeaColumns(DatabaseHelper helper) throws SQLException {

        // Package-private, so only code in this package can call it.
        String sql;

        // 客户表添加字段 记录公海id
        sql = "ALTER TABLE t_customer ADD COLUMN custmsea_id LONG; ";
        // custmsea_id ties a customer to a sea record; it starts NULL for existing customers.
        helper.getCustomerDao().executeRaw(sql);
        // Two report counters are added through the customer DAO's connection; the table name in
        // the text is what counts.
        helper.getCustomerDao().executeRaw("ALTER TABLE t_wrk_report ADD COLUMN new_order_count LONG;");
        helper.getCustomerDao().executeRaw("ALTER TABLE t_wrk_report ADD COLUMN new_bp_count LONG;");

        // 客户表添加字段 是否显示在公海
        sql = "ALTER TABLE t_customer ADD COLUMN is_show_in_sea SMALLINT; ";
        helper.getCustomerDao().executeRaw(sql);

        // 应用表添加字段 应用配置信息
        sql = "ALTER TABLE t_app ADD COLUMN json_app_config TEXT;";
        helper.getAppDao().executeRaw(sql);

        // 删除 app_id 为 86 的应用
        sql = "DELETE FROM t_app WHERE app_id = 86 ;";
        // Removes only the app row whose app_id is 86; other apps stay.
        helper.getAppDao().executeRaw(sql);

        // 客户表版本号置为1
        sql = "UPDATE t_customer SET version = 1 ;";
        // Sets version to 1 on every customer row because there is no WHERE.
        helper.getCustomerDao().executeRaw(sql);
    }

    // 重建草稿箱表
    static void recreateDraftTable(DatabaseHelper helper) throws SQLException {
        // Drops and rebuilds t_draft, adds its index, clears draft text from the message cache,
        // and resets every app's version to 0.
        String sql;
        // 删除草稿箱表
        helper.getDraftDao().executeRaw("Drop table t_draft");
        // 新建表
        sql = "CREATE TABLE `t_draft` (`draft_content` VARCHAR ,  `draft_type` INTEGER ,  `draft_server_id` VARCHAR , `client_id` BIGINT , `created_by` VARCHAR , `created_time` BIGINT , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `is_delete` VARCHAR DEFAULT 'NO' NOT NULL , `own_id` BIGINT , `updated_by` VARCHAR , `updated_time` BIGINT , `version` INTEGER ) ";
        // Shared columns come first in alphabetical order here, unlike the other CREATE
        // statements; draft_server_id is VARCHAR.
        helper.getDraftDao().executeRaw(sql);
        // createDraftIndex swallows its own errors, so a failed index does not stop the steps
        // below.
        createDraftIndex(helper);

        // 再清除草稿箱原有数据
        sql = "Delete from t_draft";
        // Runs against the table just created, so it removes any rows added since the CREATE.
        helper.getDraftDao().executeRaw(sql);

        // 清除消息缓存表里面的草稿箱
        sql = "update t_message_cache_table set  draft_content = '' ";
        // Sets draft_content to the empty string on every cached session, not NULL.
        helper.getMessageCacheDao().executeRaw(sql);

        // 所有应用的版本号重置
        sql = "UPDATE t_app SET version = 0 ;";
        // Every app row gets version 0, with no WHERE.
        helper.getAppDao().executeRaw(sql);
    }

    /**
     * 草稿箱和消息缓存表增加 at 相关字段，任务和外勤增加新字段，并重置所有应用的版本号
     */
    static void addDraftAtColumns(DatabaseHelper helper) throws SQLException {
        // Adds the at-mention columns to t_draft and t_message_cache_table, task priority and
        // legwork schedule_time, then resets every app's version to 0.
        String sql;

        // 增加草稿箱存储 at json的字段
        sql = "ALTER TABLE t_draft ADD COLUMN draft_json_at TEXT;";
        // t_draft must already exist in the rebuilt form from recreateDraftTable.
        helper.getDraftDao().executeRaw(sql);

        // 消息缓存表中增加一个at我的字段
        sql = "ALTER TABLE t_message_cache_table ADD COLUMN is_someone_at_me TEXT;";
        helper.getMessageCacheDao().executeRaw(sql);

        // 任务增加优先级，外勤增加 schedule_time 字段
        sql = " ALTER TABLE t_task  ADD COLUMN priority INTEGER DEFAULT 0;";
        // priority DEFAULT 0 gives existing tasks 0 rather than NULL.
        helper.getTaskDao().executeRaw(sql);
        sql = " ALTER TABLE t_legwork  ADD COLUMN schedule_time LONG;";
        helper.getLegWorkDao().executeRaw(sql);

        // 所有应用的版本号重置
        sql = "UPDATE t_app SET version = 0 ;";
        // Same full reset of app versions as in recreateDraftTable.
        helper.getAppDao().executeRaw(sql);
    }

    /**
     * Declares no checked exception; any failure is logged and the method returns normally.
     */
    static void createDraftIndex(DatabaseHelper helper) {
        String query_draft;
        try {
            // The index text comes from IndexHelpers.UniqueIndexBuilder.createDefaultIndex for
            // t_draft.
            query_draft = IndexHelpers.UniqueIndexBuilder.createDefaultIndex("t_draft");
            helper.getDraftDao().executeRaw(query_draft);
        } catch (Exception | Error e) {
            // Logs only a fixed message under the index tag, not the exception, so the cause is
            // not recorded.
            AppLogger.info(LogTags.Database.INDEX, "create index error: draft");
        }
    }

    /**
     * Creates t_fast_configure without the shared AUTOINCREMENT id, using a composite key instead.
     */
    public static void createFastConfigureTable(DatabaseHelper helper) throws SQLException {
        // PRIMARY KEY(type, own_id) allows one row per type per owner; inserting a second row
        // with, say, type 2 and own_id 10 fails unless the insert replaces the row.
        String sql = "CREATE TABLE `t_fast_configure` (`type` INTEGER , `content` VARCHAR , `own_id` BIGINT , `client_id` BIGINT , `version` INTEGER , PRIMARY KEY(type,own_id) );";
        // Runs through getCrmConfigure2Dao on the main DatabaseHelper; the statement names its own
        // table.
        helper.getCrmConfigure2Dao().executeRaw(sql);
    }
}
