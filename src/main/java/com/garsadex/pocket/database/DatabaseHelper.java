/*
 * Opens the app's main SQLCipher-encrypted SQLite database through ORMLite and keeps its schema in
 * line with the entity classes. On a fresh database, onCreate builds every table listed in
 * EntityClassGroups.rosterEntityClasses, runs the trigger scripts and then adds the draft index.
 * On a version change, onUpgrade either drops and rebuilds all tables, or runs the numbered
 * SchemaUpgrade steps from the stored version up to the constructor's version, rebuilding if a
 * step throws. The getters cache one DAO per entity, and close clears that cache, so the next
 * getter call after a close asks the helper for a fresh DAO. Static getDatabase and init reach the
 * shared instance through DbHelperManager.
 */
package com.garsadex.pocket.database;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.IM.pojo.MessageCache;
import com.garsadex.pocket.IM.pojo.MessageReadStatus;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.pojo.ACL;
import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.pojo.SyncTableStatus;
import com.garsadex.pocket.common.service.CrmConfigure2;
import com.garsadex.pocket.action.ImConfig;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.CustomerCommon;
import com.garsadex.pocket.datarefresh.pojo.DataRefresh;
import com.garsadex.pocket.download.model.DownloadInfo;
import com.garsadex.pocket.draft.pojo.Draft;
import com.garsadex.pocket.file.pojo.FileHashRelevance;
import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.model.pojo.Expression;
import com.garsadex.pocket.notepad.pojo.Note;
import com.garsadex.pocket.notify.pojo.Notice;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.notify.pojo.Vote;
import com.garsadex.pocket.remind.pojo.Remind;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.roster.pojo.Apply;
import com.garsadex.pocket.roster.pojo.CollectionRecently;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.Department;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.SearchDefinition;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendInfo;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendItem;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.pocket.workflow.pojo.WorkflowTypeEntity;
import com.garsadex.pocket.workreport.pojo.WrkReport;

import java.sql.SQLException;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
    /**
     * Tag passed to every AppLogger call in this class. It is an instance field, so it is only
     * reachable from instance code.
     */
    final String logTag = "DatabaseHelper";

    /**
     * Each DAO field stays null until its getter first runs, then holds the DAO returned by
     * getDao. close sets every field back to null.
     */
    private Dao<Department, Integer>                               departmentDao = null;
    private Dao<Group, Integer>                                    groupDao      = null;
    private Dao<Contact, Integer>                                  contactDao    = null;
    private Dao<ContactGroup, Integer>                             contactGroupDao = null;

    private Dao<MessageCache, Integer>                             messageCacheDao = null;

    private Dao<CollectionRecently, Integer>                       collectionRecentlyDao = null;

    private Dao<SearchDefinition, Integer>                         searchDefinitionDao = null;

    private Dao<IMChatContent, Integer>                            imChatContentDao = null;

    private Dao<IMUserChatMessage, Integer>                        imUserChatMessageDao = null;

    private Dao<IMGroupChatMessage, Integer>                        imGroupChatMessageDao = null;


    private Dao<Remind, Integer>                                   remindDao = null;

    private Dao<Notice, Integer>                                   noticeDao = null;

    private Dao<Notification, Integer>                             notificationDao = null;

    private Dao<Reply, Integer>                                    replyDao = null;

    private Dao<Vote, Integer>                                    voteDao = null;

    private Dao<Expression, Integer>                               expressionDao = null;

    private Dao<Draft, Integer>                                    draftDao = null;

    private Dao<SyncTableStatus, Integer>                          syncTableStatusDao = null;

    private Dao<FileHashRelevance, Integer>                          fileDao = null;

    private Dao<DownloadInfo, Integer>                          downloadDao = null;

    private Dao<Apply, Integer>                          applyDao = null;

    private Dao<FailedRequest, Integer>                          failedRequestDao = null;

    private Dao<DataRefresh, Integer>                          dataRefreshDao = null;

    private Dao<App, Integer>                          appDao = null;

    private Dao<Note, Integer>                          noteDao = null;

    private Dao<ACL, Integer>                          aclDao = null;

    private Dao<WorkflowEntity, Integer>                          workflowEntityDao = null;

    private Dao<WorkflowTypeEntity, Integer>                          workflowTypeEntityDao = null;

    private Dao<Customer, Integer>                          customerDao = null;

    private Dao<CustomerCommon, Integer>                          customerCommonDao = null;

    private Dao<LegWorkPermission, Integer>                          legWorkPermissionDao = null;

    private Dao<LegWork, Integer>                          legWorkDao = null;

    private Dao<WrkReport, Integer>                          wrkReportDao = null;

    private Dao<PersonalConfigure, Integer>                          personalConfigureDao = null;

    private Dao<Task, Integer>		                          taskDao = null;

    private Dao<ComRecord, Integer>		                          comRecordDao = null;

    private Dao<SalesOpp, Integer>		                          salesOppDao = null;

    private Dao<TwiceAttendItem, Integer>		                          twiceAttendItemDao = null;
    private Dao<TwiceAttendInfo, Integer>		                          twiceAttendInfoDao = null;
    
    private Dao<MessageReadStatus, Integer>                          messageReadStatusDao = null;
    
    /**
     * Holds the DAO for CrmConfigure2 despite the field name. getCrmConfigure2Dao fills it.
     */
    private Dao<CrmConfigure2, Integer>                          commonServiceDao = null;

    public DatabaseHelper(final Context context)
    {
        // The 55 passed here is the target version for onUpgrade, and the last step there is also
        // 55. If this number is raised to 56 without a matching step block, upgrading 55 to 56
        // runs no step, so v stays at 55, below 56, and the finally block rebuilds every table,
        // losing their data. The key from ImConfig.loadKey() is the same one getDatabase passes
        // when opening the writable database.
        super(context, AccountDbConfig.getMainDbName(), null, 55, ImConfig.loadKey());
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource){
        try {
            // Tables are created before the triggers and the draft index because both need their
            // target tables to exist already.
            createTables(database, connectionSource);
            afterCreate();
        } catch (SQLException e){
            AppLogger.error(logTag, e);
            // onCreate cannot throw the checked SQLException, so it is logged and rethrown
            // unchecked. A failed creation therefore aborts the open instead of leaving a
            // half-built database.
            throw new RuntimeException(e);
        }
    }

    private void createTables(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
        // The same class list drives dropTables, so a class added here is created on a fresh
        // install and on every rebuild. On an ordinary upgrade it is created only if a step does
        // so. TableUtils.createTable, not createTableIfNotExists, is used, so a table that is
        // still present makes this throw.
        for (Class<?> objClass : EntityClassGroups.rosterEntityClasses)
            TableUtils.createTable(connectionSource, objClass);
        execStatements(database);
    }

    private void afterCreate() throws SQLException {
        // Only onCreate calls afterCreate. rebuildTables goes through createTables alone.
        SchemaUpgrade.createDraftIndex(this);
    }

    /**
     * 执行建表语句
     */
    private void execStatements(SQLiteDatabase sqLiteDatabase) {
        // The statements run one at a time in list order. A failing execSQL raises the unchecked
        // net.sqlcipher exception, which the java.sql.SQLException catch in onCreate does not
        // intercept.
        final java.util.List<String> statements = SqlScripts.createTriggers();
        for (String statement : statements) {
            sqLiteDatabase.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oleVersion, int newVersion){
        // v counts completed steps, starting from the old version. Each successful step adds one,
        // so a full run from old 50 to new 55 ends with v at 55, and the finally block compares v
        // with newVersion to decide whether to rebuild.
        int v = oleVersion;
        // Two cases skip the step-by-step path and rebuild at once. One is a downgrade, for
        // example old 20 and new 18. The other is crossing 16 from below, for example old 12 and
        // new 55. An old version of exactly 16 goes through the steps. This early return is
        // outside the try, so the finally block does not run here.
        if (newVersion < oleVersion || (newVersion > 16 && oleVersion < 16)) {
            rebuildTables(sqLiteDatabase, connectionSource);
            return;
        }
        try {
            // After a failed upgrade has been rebuilt, the finally block stores the old/new pair
            // on the application object. A later call with the same pair finds the tables already
            // at the new schema, so it skips every step. Setting v to newVersion makes the finally
            // block only log success.
            if (MoaApplication.getInstance2().savedOldVersion == oleVersion && MoaApplication.getInstance2().savedNewVersion == newVersion) {
                v = newVersion;
                return;
            }

            // Each step N is guarded by old < N ≤ new, so it runs once for every N in that range,
            // in ascending order. Each step therefore sees the schema the earlier steps left. For
            // example, old 30 and new 33 run steps 31, 32 and 33.
            if (newVersion >= 17 && oleVersion < 17) {
                SchemaUpgrade.addNotificationMid(this);
                v++;
            }
            if (newVersion >= 18 && oleVersion < 18) {
                SchemaUpgrade.createFailedRequestTable(this, connectionSource);
                v++;
            }
            if (newVersion >= 19 && oleVersion < 19) {
                SchemaUpgrade.addChatDidColumns(this);
                v++;
            }
            if (newVersion >= 20 && oleVersion < 20) {
                SchemaUpgrade.recreateNotificationTable(this, connectionSource);
                v++;
            }
            if (newVersion >= 21 && oleVersion < 21) {
                SchemaUpgrade.upgradeGroupContactAndNotification(this, connectionSource);
                v++;
            }
            if (newVersion >= 22 && oleVersion < 22) {
                // This step gets both versions, as do a few later ones that take oleVersion, so it
                // can act on the starting version.
                SchemaUpgrade.upgradeGroupRelatedInfo(this, connectionSource, oleVersion, newVersion);
                try {
                    // A missing trigger makes this throw an unchecked net.sqlcipher exception. It
                    // is logged and swallowed so the step still counts and the later steps still
                    // run.
                    sqLiteDatabase.execSQL("DROP TRIGGER delete_group_on_delete_group_im");
                } catch (net.sqlcipher.SQLException e){
                    //ignore this
                    AppLogger.info(logTag, Log.getStackTraceString(e));
                }
                v++;
            }
            if (newVersion >= 23 && oleVersion < 23) {
                SchemaUpgrade.upgradeContactGroupPush(this, connectionSource);
                v++;
            }
            if (newVersion >= 24 && oleVersion < 24) {
                SchemaUpgrade.createCustomerAndLegworkTables(this, connectionSource);
                v++;
            }
            if (newVersion >= 25 && oleVersion < 25) {
                SchemaUpgrade.createWrkReportTable(this, connectionSource);
                v++;
            }
            if (newVersion >= 26 && oleVersion < 26) {
                SchemaUpgrade.createPersonalConfigureTable(this, connectionSource);
                v++;
            }
            if (newVersion >= 27 && oleVersion < 27) {
                SchemaUpgrade.createTaskTable(this, connectionSource);
                v++;
            }
            if (newVersion >= 28 && oleVersion < 28) {
                SchemaUpgrade.createComRecordTable(this, connectionSource, oleVersion);
                v++;
            }
            if (newVersion >= 29 && oleVersion < 29) {
                SchemaUpgrade.addUserChatMessageColumns2(this, connectionSource, oleVersion);
                v++;
            }
            if (newVersion >= 30 && oleVersion < 30) {
                SchemaUpgrade.addAppHandleCount(this, connectionSource);
                v++;
            }
            if (newVersion >= 31 && oleVersion < 31) {
                SchemaUpgrade.clearCachedRecords(this);
                v++;
            }
            if (newVersion >= 32 && oleVersion < 32) {
                SchemaUpgrade.addAppH5InfoAndSalesOpportunity(this, oleVersion);
                v++;
            }
            if (newVersion >= 33 && oleVersion < 33) {
                SchemaUpgrade.createTwiceTables(this, oleVersion);
                v++;
            }
            if (newVersion >= 34 && oleVersion < 34) {
                SchemaUpgrade.addLegworkLocationTimes(this);
                v++;
            }
            if (newVersion >= 35 && oleVersion < 35) {
                SchemaUpgrade.addSalesStepAndNotificationCounts(this);
                v++;
            }

            if (newVersion >= 36 && oleVersion < 36) {
                SchemaUpgrade.addChatSendToServerId(this);
                v++;
            }
            if (newVersion >= 37 && oleVersion < 37) {
                SchemaUpgrade.addTwiceItemExtraColumns(this);
                v++;
            }
            if (newVersion >= 38 && oleVersion < 38) {
                SchemaUpgrade.addReplySubUid(this);
                v++;
            }
            if (newVersion >= 39 && oleVersion < 39) {
                SchemaUpgrade.addGroupBlobColumn(this);
                v++;
            }
            if (newVersion >= 40 && oleVersion < 40) {
                SchemaUpgrade.clearCustomerCommon(this);
                v++;
            }
            if (newVersion >= 41 && oleVersion < 41) {
                SchemaUpgrade.resetTwiceTables(this);
                v++;

            }
            if (newVersion >= 42 && oleVersion < 42) {
                SchemaUpgrade.addReplyAttachs(this);
                v++;
            }
            if (newVersion >= 43 && oleVersion < 43) {
                SchemaUpgrade.resetReplyTable(this);
                v++;
            }
            if (newVersion >= 44 && oleVersion < 44) {
                SchemaUpgrade.addCustomerPropertiesColumns(this);
                v++;
            }
            if (newVersion >= 45 && oleVersion < 45) {
                SchemaUpgrade.resetUnreadCount(this);
                v++;
            }
            if (newVersion >= 46 && oleVersion < 46) {
                SchemaUpgrade.addWorkflowSortAndCleanup(this);
                v++;
            }

            if(newVersion >= 47 && oleVersion < 47) {
                SchemaUpgrade.addCustomerAttrCounts(this);
                v++;
            }

            if(newVersion >= 48 && oleVersion < 48) {
                SchemaUpgrade.resetTwiceAndRemoveThirdApps(this);
                v++;
            }

            if(newVersion >= 49 && oleVersion < 49) {
                SchemaUpgrade.addWorkflowCatalog(this);
                v++;
            }

            if(newVersion >= 50 && oleVersion < 50) {
                SchemaUpgrade.runImGroupMigration(this);
                v++;
            }

            if(newVersion >= 51 && oleVersion < 51) {
                SchemaUpgrade.addGroupUnreadCountAndMessageReadStatus(this);
                v++;
            }

            if(newVersion >= 52 && oleVersion < 52) {
                SchemaUpgrade.addCustomerSeaColumns(this);
                v++;
            }

            if(newVersion >= 53 && oleVersion < 53) {
                SchemaUpgrade.recreateDraftTable(this);
                v++;
            }

            if(newVersion >= 54 && oleVersion < 54) {
                SchemaUpgrade.addDraftAtColumns(this);
                v++;
            }

            if (newVersion >= 55 && oleVersion < 55){
                SchemaUpgrade.createFastConfigureTable(this);
                v++;
            }

        } catch (SQLException e) {
            AppLogger.info(logTag, Log.getStackTraceString(e));
        } finally {
            // The finally block also runs when an unchecked exception escapes a step. In that case
            // v is still below newVersion, so the rebuild happens before the exception propagates.
            if (v == newVersion) {
                AppLogger.info(logTag, "update database success; index = " + v + " ; newVersion = " + newVersion);
            } else if (v < newVersion) {
                AppLogger.info(logTag, "update database success; index = " + v + " ; newVersion = " + newVersion);
                // The rebuild drops every listed table and recreates it from the current entity
                // definitions, so the stored data is lost. The old/new pair is recorded so that a
                // repeated onUpgrade with the same pair skips the steps.
                rebuildTables(sqLiteDatabase, connectionSource);
                MoaApplication.getInstance2().savedOldVersion = oleVersion;
                MoaApplication.getInstance2().savedNewVersion = newVersion;
            } else if (v > newVersion) {
                AppLogger.info(logTag, "update database success; index = " + v + " ; newVersion = " + newVersion);
            }
        }
    }

    /**
     * 重建表结构
     */
    private void rebuildTables(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // Creation sits in finally so it runs even if dropping throws. dropTables already
            // catches errors per table.
            dropTables(connectionSource);
        } finally {
            try {
                createTables(sqLiteDatabase, connectionSource);
            } catch (SQLException e) {
                AppLogger.info(logTag, Log.getStackTraceString(e));
                // A failure to recreate the tables is rethrown unchecked, so the database is not
                // left without its tables.
                throw new RuntimeException(e);
            }
        }
    }

    public void dropTables(ConnectionSource connectionSource){
        for (Class<?> objClass : EntityClassGroups.rosterEntityClasses){
            try {
                if (!objClass.isAnnotationPresent(DatabaseTable.class)) continue;
                DatabaseTable annotation = objClass.getAnnotation(DatabaseTable.class);
                String sql = String.format("DROP TABLE `%s`;", annotation.tableName());
                DatabaseConnection connection = connectionSource.getReadWriteConnection(annotation.tableName());
                connection.executeStatement(sql, -1);
                AppLogger.info(logTag, "drop table " + annotation.tableName() + " success");
            } catch ( Exception ignored ){
                AppLogger.info(logTag, Log.getStackTraceString(ignored));
            }
        }
    }

    /**
     * The open main database, or null when no helper is open (never created, or released by
     * DbHelperManager.releaseInstance).
     */
    public static SQLiteDatabase getDatabase() {
        DatabaseHelper helper = DbHelperManager.peekInstance();
        // The isOpen check comes first, so a helper that has been closed but not released returns
        // null instead of opening the database again here.
        return helper != null && helper.isOpen() ? helper.getWritableDatabase(ImConfig.loadKey()) : null;
    }

    /**
     * Opens the main database again, e.g. for a background service after the app released it.
     */
    public static void init() {
        // The returned instance is discarded; the call is made only for
        // DbHelperManager.getInstance's side effect of creating and opening the helper.
        DbHelperManager.getInstance();
    }

    @Override
    public void onOpen(SQLiteDatabase db){
        super.onOpen(db);
    }

    /**
     * Each getter below fetches its DAO from getDao on the first call and caches it in the
     * matching field. Later calls return the cached DAO until close clears it. The getters do not
     * synchronize, so two threads calling a getter for the first time may both call getDao.
     */
    public Dao<Group, Integer> getGroupDao() throws SQLException{
        return groupDao == null ? groupDao = getDao(Group.class) : groupDao;
    }

    public Dao<Contact, Integer> getContactDao() throws SQLException{
        return contactDao == null ? contactDao = getDao(Contact.class) : contactDao;
    }

    public Dao<ContactGroup, Integer> getContactGroupDao() throws SQLException{
        return contactGroupDao == null ? contactGroupDao = getDao(ContactGroup.class) : contactGroupDao;
    }

    public Dao<SalesOpp, Integer> getSalesOppDao() throws SQLException{
        return salesOppDao == null ? salesOppDao = getDao(SalesOpp.class) : salesOppDao;
    }
    
    public Dao<MessageCache, Integer> getMessageCacheDao() throws SQLException{
        return messageCacheDao == null ? messageCacheDao = getDao(MessageCache.class) : messageCacheDao;
    }
    
    public Dao<MessageReadStatus, Integer> getMessageReadStatusDao() throws SQLException{
        return messageReadStatusDao == null ? messageReadStatusDao = getDao(MessageReadStatus.class) : messageReadStatusDao;
    }
    
    public Dao<CollectionRecently, Integer> getCollectionRecentlyDao() throws SQLException{
        return collectionRecentlyDao == null ? collectionRecentlyDao = getDao(CollectionRecently.class) : collectionRecentlyDao;
    }

    public Dao<SearchDefinition, Integer> getSearchDefinitionDao() throws SQLException{
        return searchDefinitionDao == null ? searchDefinitionDao = getDao(SearchDefinition.class) : searchDefinitionDao;
    }

    public Dao<Remind, Integer> getRemindDao() throws SQLException{
        return remindDao == null ? remindDao = getDao(Remind.class) : remindDao;
    }
    public Dao<Notice, Integer> getNoticeDao() throws SQLException{
        return noticeDao == null ? noticeDao = getDao(Notice.class) : noticeDao;
    }

    public Dao<Notification, Integer> getNotificationDao() throws SQLException{
        return notificationDao == null ? notificationDao = getDao(Notification.class) : notificationDao;
    }

    public Dao<Reply, Integer> getReplyDao() throws SQLException{
        return replyDao == null ? replyDao = getDao(Reply.class) : replyDao;
    }

    public Dao<Vote, Integer> getVoteDao() throws SQLException{
        return voteDao == null ? voteDao = getDao(Vote.class) : voteDao;
    }

    public Dao<IMUserChatMessage, Integer> getImUserChatMessageDao() throws SQLException{
        return imUserChatMessageDao == null ? imUserChatMessageDao = getDao(IMUserChatMessage.class) : imUserChatMessageDao;
    }
    
    public Dao<IMGroupChatMessage, Integer> getImGroupChatMessageDao() throws SQLException{
        return imGroupChatMessageDao == null ? imGroupChatMessageDao = getDao(IMGroupChatMessage.class) : imGroupChatMessageDao;
    }

    public Dao<SyncTableStatus, Integer> getSyncTableStatusDao() throws SQLException{
        return syncTableStatusDao == null ? syncTableStatusDao = getDao(SyncTableStatus.class) : syncTableStatusDao;
    }

    public Dao<Draft, Integer> getDraftDao() throws SQLException{
        return draftDao == null ? draftDao = getDao(Draft.class) : draftDao;
    }

    public Dao<FileHashRelevance, Integer> getFileHashRelevanceDao() throws SQLException{
        return fileDao == null ? fileDao = getDao(FileHashRelevance.class) : fileDao;
    }

    public Dao<DownloadInfo, Integer> getDownloadInfoDao() throws SQLException{
        return downloadDao == null ? downloadDao = getDao(DownloadInfo.class) : downloadDao;
    }

    public Dao<Apply, Integer> getApplyDao() throws SQLException{
        return applyDao == null ? applyDao = getDao(Apply.class) : applyDao;
    }

    public Dao<FailedRequest, Integer> getFailedRequestDao() throws SQLException{
        return failedRequestDao == null ? failedRequestDao = getDao(FailedRequest.class) : failedRequestDao;
    }

    public Dao<DataRefresh, Integer> getDataRefreshDao() throws SQLException{
        return dataRefreshDao == null ? dataRefreshDao = getDao(DataRefresh.class) : dataRefreshDao;
    }

    public Dao<App, Integer> getAppDao() throws SQLException{
        return appDao == null ? appDao = getDao(App.class) : appDao;
    }

    public Dao<Note, Integer> getNoteDao() throws SQLException{
        return noteDao == null ? noteDao = getDao(Note.class) : noteDao;
    }

    public Dao<ACL, Integer> getACLDao() throws SQLException{
        return aclDao == null ? aclDao = getDao(ACL.class) : aclDao;
    }

    public Dao<WorkflowEntity, Integer> getWorkflowEntityDao() throws SQLException{
        return workflowEntityDao == null ? workflowEntityDao = getDao(WorkflowEntity.class) : workflowEntityDao;
    }

    public Dao<WorkflowTypeEntity, Integer> getWorkflowTypeEntityDao() throws SQLException{
        return workflowTypeEntityDao == null ? workflowTypeEntityDao = getDao(WorkflowTypeEntity.class) : workflowTypeEntityDao;
    }

    public Dao<Customer, Integer> getCustomerDao() throws SQLException{
        return customerDao == null ? customerDao = getDao(Customer.class) : customerDao;
    }

    public Dao<CustomerCommon, Integer> getCustomerCommonDao() throws SQLException{
        return customerCommonDao == null ? customerCommonDao = getDao(CustomerCommon.class) : customerCommonDao;
    }

    public Dao<LegWorkPermission, Integer> getLegWorkPermissionDao() throws SQLException{
        return legWorkPermissionDao == null ? legWorkPermissionDao = getDao(LegWorkPermission.class) : legWorkPermissionDao;
    }

    public Dao<LegWork, Integer> getLegWorkDao() throws SQLException{
        return legWorkDao == null ? legWorkDao = getDao(LegWork.class) : legWorkDao;
    }

    public Dao<WrkReport, Integer> getWrkReportDao() throws SQLException{
        return wrkReportDao == null ? wrkReportDao = getDao(WrkReport.class) : wrkReportDao;
    }

    public Dao<PersonalConfigure, Integer> getPersonalConfigureDao() throws SQLException{
        return personalConfigureDao == null ? personalConfigureDao = getDao(PersonalConfigure.class) : personalConfigureDao;
    }

    public Dao<Task, Integer> getTaskDao() throws SQLException {
        return taskDao == null ? taskDao = getDao(Task.class) : taskDao;
    }

    public Dao<ComRecord, Integer> getComRecordDao() throws SQLException {
        return comRecordDao == null ? comRecordDao = getDao(ComRecord.class) : comRecordDao;
    }

    public Dao<TwiceAttendItem, Integer> getTwiceAttendItemDao() throws SQLException {
        return twiceAttendItemDao == null ? twiceAttendItemDao = getDao(TwiceAttendItem.class) : twiceAttendItemDao;
    }

    public Dao<TwiceAttendInfo, Integer> getTwiceAttendInfoDao() throws SQLException {
        return twiceAttendInfoDao == null ? twiceAttendInfoDao = getDao(TwiceAttendInfo.class) : twiceAttendInfoDao;
    }
    
    /**
     * The return type is a wildcard, so callers get a DAO whose entity type is not stated and must
     * cast to work with CrmConfigure2.
     */
    public Dao<?, Integer> getCrmConfigure2Dao() throws SQLException {
        return commonServiceDao == null ? commonServiceDao = getDao(CrmConfigure2.class) : commonServiceDao;
    }

    @Override
    public void close(){
        // The helper closes first, and then every cached DAO is dropped. A getter called after
        // close calls getDao again instead of returning a DAO obtained before the close.
        super.close();
        departmentDao = null;
        groupDao = null;
        contactDao = null;
        contactGroupDao = null;
        messageCacheDao = null;
        collectionRecentlyDao = null;
        searchDefinitionDao = null;
        imChatContentDao = null;
        imUserChatMessageDao = null;
        imGroupChatMessageDao = null;
        remindDao = null;
        noticeDao = null;
        notificationDao = null;
        replyDao = null;
        voteDao = null;
        expressionDao = null;
        draftDao = null;
        syncTableStatusDao = null;
        fileDao = null;
        downloadDao = null;
        applyDao = null;
        failedRequestDao = null;
        dataRefreshDao = null;
        appDao = null;
        noteDao = null;
        aclDao = null;
        workflowEntityDao = null;
        workflowTypeEntityDao = null;
        customerDao = null;
        customerCommonDao = null;
        legWorkPermissionDao = null;
        legWorkDao = null;
        wrkReportDao = null;
        personalConfigureDao = null;
        taskDao = null;
        comRecordDao = null;
        twiceAttendItemDao = null;
        twiceAttendInfoDao = null;
        commonServiceDao = null;
    }
    
    
}
