/*
 * Maps an entity class to its ORMLite DAO so that callers can ask for storage by type without
 * knowing which database holder owns it. daoFor hands the class to find, which compares it against
 * a fixed chain of entity classes and returns the DAO from one of three sources: the
 * DbHelperManager singleton, the static DaoAccessor getters, or the CRM helper held by
 * CommonDatabaseHolder. No DAO is cached here, so every lookup fetches it again from its source.
 * An unknown class yields null rather than an exception.
 */
package com.garsadex.pocket.database;

import com.j256.ormlite.dao.Dao;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.IM.pojo.MessageCache;
import com.garsadex.pocket.IM.pojo.MessageReadStatus;
import com.garsadex.pocket.acl.pojo.ACL;
import com.garsadex.pocket.advert.pojo.Advert;
import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.common.business.template.ComTemplate;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.pojo.SyncTableStatus;
import com.garsadex.pocket.common.service.CrmConfigure;
import com.garsadex.pocket.common.service.CrmConfigure2;
import com.garsadex.pocket.crm_backpay.pojo.CrmBp;
import com.garsadex.pocket.crm_contract.pojo.CrmContract;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.crm_product.pojo.CrmProduct;
import com.garsadex.pocket.custmsea.proto.CustmSea;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.CustomerCommon;
import com.garsadex.pocket.datarefresh.pojo.DataRefresh;
import com.garsadex.pocket.download.model.DownloadInfo;
import com.garsadex.pocket.draft.pojo.Draft;
import com.garsadex.pocket.expenses.pojo.Expense;
import com.garsadex.pocket.expenses.pojo.Purchase;
import com.garsadex.pocket.file.pojo.FileHashRelevance;
import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.moment.pojo.Moment;
import com.garsadex.pocket.notepad.pojo.Note;
import com.garsadex.pocket.notify.pojo.Notice;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.notify.pojo.Vote;
import com.garsadex.pocket.remind.pojo.Remind;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.pojo.ReplyCount;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.roster.pojo.Apply;
import com.garsadex.pocket.roster.pojo.CollectionRecently;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.SearchDefinition;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.store.entity.Coupon;
import com.garsadex.pocket.store.entity.Order;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.subscribe.model.Subscribe;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendInfo;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendItem;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.pocket.workflow.pojo.WorkflowTypeEntity;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.worktrack.pojo.WtTrack;
import com.garsadex.pocket.worktrack.pojo.WtUserPoint;

import java.sql.SQLException;

/**
 * Stateless lookup table whose static methods can be called from anywhere. Every DAO it returns is
 * typed with an Integer id, so each listed entity is assumed to use an Integer primary key.
 */
public class DaoResolver {

    /**
     * Typed entry point: daoFor(Note.class) returns the Note DAO as Dao<Note, Integer>. The cast
     * cannot be checked at runtime because of erasure, so type safety depends on find pairing each
     * class with that class's own DAO. An unlisted class returns null, and the caller sees a
     * NullPointerException on first use. Any SQLException raised by a getter passes straight
     * through, because nothing here catches it.
     */
    @SuppressWarnings("unchecked")
    public static <T> Dao<T, Integer> daoFor(Class<T> cls) throws SQLException {
        return (Dao<T, Integer>) find(cls);
    }

    /**
     * Checks run top to bottom and the first match wins. Each branch calls getInstance() or a
     * static getter again, so the holder's current state is read on every call.
     */
    private static Dao<?, Integer> find(Class<?> cls) throws SQLException {

        // Comparison is by class identity, not instanceof. A subclass or proxy of a listed entity
        // matches no branch and falls through to null.
        if (cls == ContactGroup.class) {
            return DbHelperManager.getInstance().getContactGroupDao();
        }
        if (cls == Contact.class) {
            return DbHelperManager.getInstance().getContactDao();
        }
        if (cls == Group.class) {
            return DbHelperManager.getInstance().getGroupDao();
        }
        if (cls == MessageCache.class) {
            return DbHelperManager.getInstance().getMessageCacheDao();
        }
        if (cls == SearchDefinition.class) {
            return DbHelperManager.getInstance().getSearchDefinitionDao();
        }
        if (cls == Notice.class) {
            return DbHelperManager.getInstance().getNoticeDao();
        }
        if (cls == Notification.class) {
            return DbHelperManager.getInstance().getNotificationDao();
        }
        if (cls == Reply.class) {
            return DbHelperManager.getInstance().getReplyDao();
        }
        if (cls == CollectionRecently.class) {
            return DbHelperManager.getInstance().getCollectionRecentlyDao();
        }
        if (cls == IMGroupChatMessage.class) {
            return DbHelperManager.getInstance().getImGroupChatMessageDao();
        }
        if (cls == IMUserChatMessage.class) {
            return DbHelperManager.getInstance().getImUserChatMessageDao();
        }
        if (cls == Draft.class) {
            return DbHelperManager.getInstance().getDraftDao();
        }
        if (cls == FileHashRelevance.class) {
            return DbHelperManager.getInstance().getFileHashRelevanceDao();
        }
        if (cls == DownloadInfo.class) {
            return DbHelperManager.getInstance().getDownloadInfoDao();
        }
        if (cls == Apply.class) {
            return DbHelperManager.getInstance().getApplyDao();
        }
        if (cls == FailedRequest.class) {
            return DbHelperManager.getInstance().getFailedRequestDao();
        }
        if (cls == DataRefresh.class) {
            return DbHelperManager.getInstance().getDataRefreshDao();
        }
        if (cls == Vote.class) {
            return DbHelperManager.getInstance().getVoteDao();
        }
        if (cls == SyncTableStatus.class) {
            return DbHelperManager.getInstance().getSyncTableStatusDao();
        }
        if (cls == Remind.class) {
            return DbHelperManager.getInstance().getRemindDao();
        }
        if (cls == App.class) {
            return DbHelperManager.getInstance().getAppDao();
        }
        if (cls == Note.class) {
            return DbHelperManager.getInstance().getNoteDao();
        }
        if (cls == ACL.class) {
            return DbHelperManager.getInstance().getACLDao();
        }
        if (cls == WorkflowEntity.class) {
            return DbHelperManager.getInstance().getWorkflowEntityDao();
        }
        if (cls == WorkflowTypeEntity.class) {
            return DbHelperManager.getInstance().getWorkflowTypeEntityDao();
        }
        if (cls == Customer.class) {
            return DbHelperManager.getInstance().getCustomerDao();
        }
        if (cls == CustomerCommon.class) {
            return DbHelperManager.getInstance().getCustomerCommonDao();
        }
        // From here on, DAOs come from DaoAccessor's static getters instead of the DbHelperManager
        // instance. These cover the later roster entities and all of the business entities.
        if (cls == LegWorkPermission.class) {
            return DaoAccessor.getLegWorkPermissionDao();
        }
        if (cls == LegWork.class) {
            return DaoAccessor.getLegWorkDao();
        }
        if (cls == WrkReport.class) {
            return DaoAccessor.getWrkReportDao();
        }
        if(cls == PersonalConfigure.class){
            return DaoAccessor.getPersonalConfigureDao();
        }
        if(cls == Task.class){
            return DaoAccessor.getTaskDao();
        }
        if(cls == ComRecord.class){
            return DaoAccessor.getComRecordDao();
        }
        if(cls == SalesOpp.class){
            return DaoAccessor.getSalesOppDao();
        }
        if(cls == TwiceAttendItem.class){
            return DaoAccessor.getTwiceAttendItemDao();
        }
        if(cls == TwiceAttendInfo.class){
            return DaoAccessor.getTwiceAttendInfoDao();
        }
        if(cls == Cloud.class){
            return DaoAccessor.getCloudDao();
        }
        if(cls == Moment.class){
            return DaoAccessor.getMomentDao();
        }
        if(cls == ReplyCount.class){
            return DaoAccessor.getReplyCountDao();
        }
        if(cls == Subscribe.class){
            return DaoAccessor.getSubscribeDao();
        }
        if(cls == Product.class){
            return DaoAccessor.getProductDao();
        }
        if(cls == Order.class){
            return DaoAccessor.getOrderDao();
        }
        if(cls == ComTemplate.class){
            return DaoAccessor.getComTemplateDao();
        }
        if(cls==Purchase.class){
            return DaoAccessor.getPurchaseDao();
        }
        if(cls==Expense.class){
            return DaoAccessor.getExpenseDao();
        }
        if(cls==Coupon.class){
            return DaoAccessor.getCouponDao();
        }
        if(cls==Advert.class){
            return DaoAccessor.getAdvertDao();
        }

        // CRM entities resolve through the helper exposed by CommonDatabaseHolder, which is a
        // separate holder from the one used for the roster DAOs. The chain
        // getInstance().getCrmHelper() is evaluated on each such lookup.
        if (cls == CrmConfigure.class){
            return CommonDatabaseHolder.getInstance().getCrmHelper().getCrmConfigureDao();
        }

        if (cls == CrmOrder.class){
            return CommonDatabaseHolder.getInstance().getCrmHelper().getCrmOrderDao();
        }
        if (cls == CrmProduct.class){
            return CommonDatabaseHolder.getInstance().getCrmHelper().getCrmProductDao();
        }
        if (cls == CrmContract.class){
            return CommonDatabaseHolder.getInstance().getCrmHelper().getCrmContractDao();
        }

        if (cls == CrmBp.class){
            return CommonDatabaseHolder.getInstance().getCrmHelper().getCrmBpDao();
        }
        // MessageReadStatus sits among the CRM branches but still comes from DaoAccessor, not from
        // the CRM helper. Moving it into the CRM block would change which source serves it.
        if (cls == MessageReadStatus.class){
            return DaoAccessor.getMessageReadStatusDao();
        }
        if(cls ==CustmSea.class){
            return CommonDatabaseHolder.getInstance().getCrmHelper().getCustmSeaDao();
        }
        if (cls == WtTrack.class){
            return CommonDatabaseHolder.getInstance().getCrmHelper().getWtTrackDao();
        }
        if (cls == WtUserPoint.class){
            return CommonDatabaseHolder.getInstance().getCrmHelper().getWtUserPointDao();
        }
        if (cls == Schedule.class){
            return CommonDatabaseHolder.getInstance().getCrmHelper().getScheduleDao();
        }
        // CrmConfigure2 resolves through DbHelperManager, while CrmConfigure above resolves
        // through the CRM helper. The two similarly named classes therefore live behind different
        // holders.
        if (cls == CrmConfigure2.class){
            return DbHelperManager.getInstance().getCrmConfigure2Dao();
        }

        // Reached for any class without a branch, including null, since null equals none of the
        // listed class literals. daoFor passes this null on unchanged.
        return null;
    }
}
