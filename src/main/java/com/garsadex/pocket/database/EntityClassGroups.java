/*
 * Groups the persisted entity classes into three fixed arrays, by the database holder that
 * DaoResolver uses for them. All 11 business classes resolve through DaoAccessor, and all 9 CRM
 * classes resolve through the CRM helper of CommonDatabaseHolder. The 37 roster classes are mostly
 * served by DbHelperManager, but MessageReadStatus and the entries from LegWorkPermission onward
 * come from DaoAccessor.
 */
package com.garsadex.pocket.database;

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

public class EntityClassGroups {

    /**
     * 37 roster-side entity classes. The order of entries does not follow the branch order in
     * DaoResolver. Adding a class here without a matching branch in DaoResolver makes daoFor
     * return null for it.
     */
    public static Class<?> rosterEntityClasses[] = new Class<?>[] {
        Group.class,
        Contact.class,
        ContactGroup.class,
        CollectionRecently.class,
        SearchDefinition.class,
        MessageCache.class,
        MessageReadStatus.class,
        Remind.class,
        Notice.class,
        Notification.class,
        Reply.class,
        Vote.class,
        IMUserChatMessage.class,
        IMGroupChatMessage.class,
        SyncTableStatus.class,
        FileHashRelevance.class,
        DownloadInfo.class,
        Draft.class,
        Apply.class,
        FailedRequest.class,
        DataRefresh.class,
        Note.class,
        App.class,
        ACL.class,
        WorkflowEntity.class,
        WorkflowTypeEntity.class,
        Customer.class,
        CustomerCommon.class,
        LegWorkPermission.class,
        LegWork.class,
        WrkReport.class,
        PersonalConfigure.class,
        Task.class,
        ComRecord.class,
        SalesOpp.class,
        TwiceAttendItem.class,
        TwiceAttendInfo.class
    };

    /**
     * 11 business entity classes. Every entry resolves in DaoResolver through a DaoAccessor static
     * getter, with no DbHelperManager or CRM helper involved.
     */
    public static Class<?> businessEntityClasses[] = new Class<?>[] {
        Cloud.class,
        Moment.class,
        ReplyCount.class,
        Subscribe.class,
        Product.class,
        Order.class,
        ComTemplate.class,
        Purchase.class,
        Expense.class,
        Coupon.class,
        Advert.class
    };

    /**
     * 9 CRM entity classes. Each one resolves through
     * CommonDatabaseHolder.getInstance().getCrmHelper(), so a lookup for any of them depends on
     * that helper being available.
     */
    public static Class<?> crmEntityClasses[] = new Class<?>[] {
            CrmConfigure.class,
            CrmOrder.class,
            CrmBp.class,
            CrmContract.class,
            CrmProduct.class,
            CustmSea.class,
            WtTrack.class,
            WtUserPoint.class,
            Schedule.class
    } ;
}
