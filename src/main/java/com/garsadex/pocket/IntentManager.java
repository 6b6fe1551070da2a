/*
 * Builds the Intents that open the app's screens and launches them, with the helpers grouped into
 * static nested holders by feature area. Each helper creates an Intent, stores its arguments as
 * extras under string keys, and hands it to startIntent or one of the startIntentForResult
 * overloads. The receiving screen must read each key back with the same key and type. The three
 * launchers catch every Exception and Error thrown by the launch call and only log it, so a failed
 * launch never reaches the caller. Several helpers choose the target screen from their inputs,
 * such as orientation, a count, a report type or a product type; nothing is stored between calls.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.transform.TransformChatActivity;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.app.module.ModuleNames;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.common.pojo.RichAttachment;
import com.garsadex.pocket.common.vo.AnnexViewItemVo;
import com.garsadex.pocket.constants.ActionNames;
import com.garsadex.pocket.customer.activity.CustmFilterMassTextingActivity;
import com.garsadex.pocket.customer.activity.CustmMassTextingActivity;
import com.garsadex.pocket.customer.activity.CustmMultipleSelectActivity;
import com.garsadex.pocket.customer.activity.CustmsSelectedActivity;
import com.garsadex.pocket.customer.activity.CustmsSelectedReViewActivity;
import com.garsadex.pocket.customer.activity.CustomerCopyToMeActivity;
import com.garsadex.pocket.customer.activity.CustomerCopyToMeSelectActivity;
import com.garsadex.pocket.customer.activity.CustomerFilterTypeActivity;
import com.garsadex.pocket.customer.activity.CustomerFilteredActivity;
import com.garsadex.pocket.customer.activity.CustomerListActivity;
import com.garsadex.pocket.customer.activity.CustomerListSelectActivity;
import com.garsadex.pocket.customer.activity.CustomerListWithNearbyActivity;
import com.garsadex.pocket.customer.activity.CustomerNewActivity;
import com.garsadex.pocket.customer.activity.CustomerRecordDetailActivity;
import com.garsadex.pocket.customer.activity.CustomerSearchActivity;
import com.garsadex.pocket.customer.activity.CustomerSearchWithNearbyActivity;
import com.garsadex.pocket.customer.activity.CustomerUpdateActivity;
import com.garsadex.pocket.customer.activity.PhoneContactSelectActivity;
import com.garsadex.pocket.customer.activity.ShowFollowmenActivity;
import com.garsadex.pocket.customer.activity.SimilarCustomerActivity;
import com.garsadex.pocket.customer.activity.choose.CustmChooseParam;
import com.garsadex.pocket.customer.activity.choose.CustmMultipleChooseActivity;
import com.garsadex.pocket.customer.activity.info.CustomerInfoActivity;
import com.garsadex.pocket.customer.dao.CustomerListType;
import com.garsadex.pocket.customer.net.DomainSmsPrerequisiteRsp;
import com.garsadex.pocket.customer.net.SimilarCustomerResponse;
import com.garsadex.pocket.customer.net.SmsCustmCount;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerType;
import com.garsadex.pocket.customer.dao.CustomerListType;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.legwork.activity.LegWrkCopyToActvity;
import com.garsadex.pocket.legwork.activity.LegWrkDetailActivity;
import com.garsadex.pocket.legwork.activity.LegWrkMainListActivity;
import com.garsadex.pocket.legwork.activity.LegWrkVisitListActivity;
import com.garsadex.pocket.legwork.activity.LegwrkLocationActivity;
import com.garsadex.pocket.legwork.activity.LegwrkPersonalActivity;
import com.garsadex.pocket.legwork.activity.LegwrkStatisticsActivity;
import com.garsadex.pocket.legwork.activity.NewLegworkActivity;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.legwork.pojo.LocationMode;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.log.AppLog;
import com.garsadex.pocket.login.activity.BarCodeLoginActivity;
import com.garsadex.pocket.login.activity.VerifyActivity;
import com.garsadex.pocket.login.activity.WebConsoleActivity;
import com.garsadex.pocket.map.MapActivity;
import com.garsadex.pocket.mine.activity.HelpAndFeedBackActivity;
import com.garsadex.pocket.mine.activity.QuichIntroduceSettingActivity;
import com.garsadex.pocket.mine.activity.UnModifyAdminActivity;
import com.garsadex.pocket.mine.activity.UnModifyHintActivity;
import com.garsadex.pocket.moment.activity.MomentBlacklistActivity;
import com.garsadex.pocket.moment.activity.MomentDetailActivity;
import com.garsadex.pocket.moment.activity.MomentLabelSettingActivity;
import com.garsadex.pocket.moment.activity.MomentManagementActivity;
import com.garsadex.pocket.moment.activity.MomentNewActivity;
import com.garsadex.pocket.moment.vo.MomentLineVo;
import com.garsadex.pocket.notepad.activity.CompressMultiplePhotoPicker;
import com.garsadex.pocket.notepad.activity.CompressMultiplePickerParams;
import com.garsadex.pocket.notepad.activity.NoteNewActivity;
import com.garsadex.pocket.notepad.activity.NoteViewDetailActivity;
import com.garsadex.pocket.notepad.activity.NotepadListActivity;
import com.garsadex.pocket.notepad.activity.PhotoPickerActivity;
import com.garsadex.pocket.notepad.activity.PhotoPickerMultipleSelectActivity;
import com.garsadex.pocket.notepad.activity.PhotoPickerSingleSelectActivity;
import com.garsadex.pocket.notify.activity.NotifyContentActivity;
import com.garsadex.pocket.notify.activity.NotifyNewAndEditActivity;
import com.garsadex.pocket.planwork.vo.PwLinkVo;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.roster.activity.ImageScaleNewActivity;
import com.garsadex.pocket.roster.activity.PersonDetailActivity;
import com.garsadex.pocket.roster.activity.chooser.ChooseType;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseLandActivity;
import com.garsadex.pocket.roster.activity.chooser.ItemStatusType;
import com.garsadex.pocket.roster.activity.chooser.common.CommonChooseParam;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.salesopp.activity.MySalesOppListActivity;
import com.garsadex.pocket.salesopp.activity.OppEditActivity;
import com.garsadex.pocket.salesopp.activity.OppNewActivity;
import com.garsadex.pocket.salesopp.activity.SalesOppActivity;
import com.garsadex.pocket.salesopp.activity.SalesOppDetailActivity;
import com.garsadex.pocket.salesopp.activity.SalesOppRecordDetailActivity;
import com.garsadex.pocket.salesopp.activity.SalesTargetPriceActivity;
import com.garsadex.pocket.salesopp.activity.SimilarOppActivity;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.salesopp.vo.SimilarOppVo;
import com.garsadex.pocket.share.ShareJsonParser;
import com.garsadex.pocket.store.activity.AskforInvoiceActivity;
import com.garsadex.pocket.store.activity.CommonStoreBuyActivity;
import com.garsadex.pocket.store.activity.CommonStoreDetailActivity;
import com.garsadex.pocket.store.activity.CommonStoreProbationActivity;
import com.garsadex.pocket.store.activity.CouponMissionActivity;
import com.garsadex.pocket.store.activity.EnterpriseAccountActivity;
import com.garsadex.pocket.store.activity.ExpressDetailListActivity;
import com.garsadex.pocket.store.activity.MyCouponListActivity;
import com.garsadex.pocket.store.activity.MyCouponSelectListActivity;
import com.garsadex.pocket.store.activity.PersonalAccountActivity;
import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.RecommendServiceActivity;
import com.garsadex.pocket.store.activity.SmsGroupSendsRecordActivity;
import com.garsadex.pocket.store.activity.StoreCatchImageActivity;
import com.garsadex.pocket.store.activity.StoreHintActivity;
import com.garsadex.pocket.store.activity.StoreMainListActivity;
import com.garsadex.pocket.store.activity.order.OrderDetailsActivity;
import com.garsadex.pocket.store.activity.order.OrderListActivity;
import com.garsadex.pocket.store.activity.order.PaymentActivity;
import com.garsadex.pocket.store.activity.order.ProfessionalPersonNumberUpgradeActivity;
import com.garsadex.pocket.store.activity.order.ProfessionalSubmitOrderActivity;
import com.garsadex.pocket.store.activity.order.SubmitOrderActivity;
import com.garsadex.pocket.store.activity.setting.InvoiceOfStore;
import com.garsadex.pocket.store.activity.setting.InvoiceSettingActivity;
import com.garsadex.pocket.store.activity.setting.ProductStatusSettingActivity;
import com.garsadex.pocket.store.activity.setting.ScalePreviewActivity;
import com.garsadex.pocket.store.activity.setting.ScaleTranslucentActivity;
import com.garsadex.pocket.store.activity.setting.WebAppStoreChooseIconActivity;
import com.garsadex.pocket.store.activity.setting.WebAppStoreManageSettingActivity;
import com.garsadex.pocket.store.activity.setting.WebAppStoreNewOrEditActivity;
import com.garsadex.pocket.store.entity.BuyPro;
import com.garsadex.pocket.store.entity.Coupon;
import com.garsadex.pocket.store.entity.DomainInfo;
import com.garsadex.pocket.store.entity.InvoiceDetail;
import com.garsadex.pocket.store.entity.Order;
import com.garsadex.pocket.store.entity.OrderDetail;
import com.garsadex.pocket.store.entity.PersonInfo;
import com.garsadex.pocket.store.entity.ProUserCnt;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ProductType;
import com.garsadex.pocket.store.service.StoreModuleService;
import com.garsadex.pocket.store.vo.WebAppStoreItemVo;
import com.garsadex.pocket.subscribe.func.WordExplainActivity;
import com.garsadex.pocket.task.activity.MissionCreateActivity;
import com.garsadex.pocket.task.activity.MissionDetailsActivity;
import com.garsadex.pocket.task.activity.MissionEditActivity;
import com.garsadex.pocket.task.activity.MissionMainListActvity;
import com.garsadex.pocket.task.activity.MissionMineReleaseListActvity;
import com.garsadex.pocket.task.activity.MissionSettingActivity;
import com.garsadex.pocket.task.activity.MissionSubCreateActivity;
import com.garsadex.pocket.task.activity.MissionSubEditActivity;
import com.garsadex.pocket.task.activity.MissionSubEditDetailsActivity;
import com.garsadex.pocket.task.pojo.SimpleContact;
import com.garsadex.pocket.task.vo.TaskVo;
import com.garsadex.pocket.ui.common.AnnexListActivity;
import com.garsadex.pocket.ui.common.FileDetailActivity;
import com.garsadex.pocket.ui.common.ImageShowActivity;
import com.garsadex.pocket.ui.common.IntentHelper;
import com.garsadex.pocket.ui.common.WebBrowserActivity;
import com.garsadex.pocket.uin.common.CommonUseHelpActivity;
import com.garsadex.pocket.uin.common.CreateReplyActivity;
import com.garsadex.pocket.uin.common.DirectMultipleSelectActivity;
import com.garsadex.pocket.uin.common.DirectSingleSelectActivity;
import com.garsadex.pocket.uin.common.FlexibleHelpUseActivity;
import com.garsadex.pocket.uin.common.GroupFilterChooseActivity;
import com.garsadex.pocket.uin.common.GroupFilterChooseLandActivity;
import com.garsadex.pocket.uin.common.HintActivity;
import com.garsadex.pocket.uin.common.ListContactsActivity;
import com.garsadex.pocket.uin.common.ListContactsWithActionActivity;
import com.garsadex.pocket.uin.common.LoadSingleSelectActivity;
import com.garsadex.pocket.uin.common.MultipleSelectActivity;
import com.garsadex.pocket.uin.common.PossitiveActivity;
import com.garsadex.pocket.uin.common.RevisitMsgKnowMoreActivity;
import com.garsadex.pocket.uin.common.SingleSelectActivity;
import com.garsadex.pocket.uin.common.UnreadCommentListActivity;
import com.garsadex.pocket.uin.common.chooserrefact.GiveGroupsActivity;
import com.garsadex.pocket.utils.ActivityAnimUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.ListUtils;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceDetailActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceUnNormalActivity;
import com.garsadex.pocket.workattendance.activity.overtime.WorkAttendanceOverTimeDetailActivity;
import com.garsadex.pocket.workattendance.activity.report.PersonalReportActivity;
import com.garsadex.pocket.workattendance.model.AttendanceDetail;
import com.garsadex.pocket.workattendance.net.AttendanceOrderRequest;
import com.garsadex.pocket.workattendance.pojo.WaPosition;
import com.garsadex.pocket.workflow.activity.WorkflowMainActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyFinishActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyBulkSmsActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyChangeBindPhoneActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyChangeNameActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyModifyDepartPosActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyPlanWorkPrivilegeActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyStorePrivilegeActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.CreateOutattendResultApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.CreateWorkattendResultApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.NewNotifyPrivilegeActivity;
import com.garsadex.pocket.workflow.activity.approval.NewWorkFlowApprovalActivity;
import com.garsadex.pocket.workflow.activity.approval.WorkflowCCToMeApprovalActivity;
import com.garsadex.pocket.workflow.base.BaseApplyActivity;
import com.garsadex.pocket.workflow.common.TaskType;
import com.garsadex.pocket.workflow.entity.QuestionItem;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.pocket.workreport.activity.CreateWorkReportActivity;
import com.garsadex.pocket.workreport.activity.DailyReportDepartSubmitStatActivity;
import com.garsadex.pocket.workreport.activity.DailyReportDepartUnsubmitStatActivity;
import com.garsadex.pocket.workreport.activity.DailyReportMonthlyStatActivity;
import com.garsadex.pocket.workreport.activity.DailyReportPerDayStatActivity;
import com.garsadex.pocket.workreport.activity.DailyReportPersonalMonthlyStatActivity;
import com.garsadex.pocket.workreport.activity.MonthlyReportDepartSubmitStatActivity;
import com.garsadex.pocket.workreport.activity.MonthlyReportDepartUnsubmitStatActivity;
import com.garsadex.pocket.workreport.activity.MonthlyReportPerMonthStatActivity;
import com.garsadex.pocket.workreport.activity.PersonalDailyReportListActivity;
import com.garsadex.pocket.workreport.activity.QueryReportCountActivity;
import com.garsadex.pocket.workreport.activity.WeeklyReportDepartSubmitActivity;
import com.garsadex.pocket.workreport.activity.WeeklyReportDepartUnsubmitStatActivity;
import com.garsadex.pocket.workreport.activity.WeeklyReportPerWeekStatActivity;
import com.garsadex.pocket.workreport.activity.WrkPeportLooksPeopleActivity;
import com.garsadex.pocket.workreport.activity.WrkReportCheckActivity;
import com.garsadex.pocket.workreport.activity.WrkReportDetailsActivity;
import com.garsadex.pocket.workreport.activity.WrkReportLegwrkActivity;
import com.garsadex.pocket.workreport.activity.WrkReportMainListActivity;
import com.garsadex.pocket.workreport.activity.WrkreportRecvedActivity;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.vo.WrkReportVo;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so nothing here is instantiated. The nested holders reach the launchers
 * below by simple name, or by qualifying them with IntentManager, so any change to those launchers
 * affects every screen opened from this class.
 */
public class IntentManager {

    /**
     * Reads the landscape flag from the ChooserParamHolder argument to pick between the portrait
     * and landscape chooser screens. Both intents are built by createChooserIntent with identical
     * extras, so the choice only changes which screen class receives them.
     */
    public static void startChooser(Context context, ChooserParamHolder h, boolean animate) {
        Intent intent;
        if (h.isLandscape()) {
            intent = createChooserIntent(context, CommonChooseLandActivity.class, h, animate);
        } else {
            intent = createChooserIntent(context, CommonChooseActivity.class, h, animate);
        }
        // Launches without a result, so any choice made in the chooser has to come back by some
        // other route than onActivityResult.
        startIntent(context, intent);
    }

    /**
     * Returns the intent without launching it, so a caller can add flags or extras before starting
     * it. The raw Class parameter accepts any class, so nothing checks that it really is a chooser
     * screen.
     */
    public static Intent createChooserIntent(Context context, Class clazz, ChooserParamHolder h,
                                             boolean animate) {
        Intent intent = new Intent(context, clazz);
        // choose_param is the key every chooser launcher in this class uses for the holder.
        // startPersonChooser and startChooserFromParam write it too, so renaming it means changing
        // all three places and the screens that read it.
        intent.putExtra("choose_param", h);
        // Only this path and startChooser send animType; startPersonChooser and
        // startChooserFromParam leave it absent, and the chooser then gets whatever default it
        // applies to a missing extra.
        intent.putExtra("animType", animate);
        return intent;
    }

    /**
     * 快速介绍界面
     *
     * @param startActivity Activity
     */
    public static void startQuickIntroduceSetting(Activity startActivity) {
        // The current contact must already be loaded, because pidType is read from it with no null
        // check. Only an ADMIN pidType gets the admin title text; any other value, null included,
        // gets the general title.
        PidType pidType = MoaApplication.getInstance2().getCurrentContact().pidType;
        Intent intent = new Intent(startActivity, QuichIntroduceSettingActivity.class);
        // The title is resolved to text here, in the caller's locale, and is not passed as a
        // resource id, so the settings screen shows exactly this string.
        intent.putExtra("quick_title",
                PidType.ADMIN == pidType ?
                        startActivity.getString(R.string.quick_introduction_all_app_admin_title)
                        : startActivity.getString(R.string.quick_introduction_all_app)
        );
        startIntent(startActivity, intent);
    }

    /**
     * 附件列表
     *
     * @param startActivity Activity
     * @param requestCode   请求码
     * @param baseModels    附件列表
     */
    public static void startAnnexList(Activity startActivity, int requestCode, List<RichAttachment> baseModels) {
        Intent intent = new Intent(startActivity, AnnexListActivity.class);
        // The List is cast to ArrayList because putParcelableArrayListExtra only accepts that
        // type. A caller passing another List implementation gets a ClassCastException on this
        // line, before startIntentForResult, so that failure is not caught or logged here.
        intent.putParcelableArrayListExtra("'data", (ArrayList<RichAttachment>) baseModels);
        // The annex list screen's answer comes back to the calling activity's onActivityResult
        // under the caller's requestCode.
        startIntentForResult(startActivity, intent, requestCode);
    }

    /**
     * Passes the caller's option object unchanged under extra_option and launches without a
     * result. A null option is stored as a null extra, and the screen then works from its own
     * defaults.
     */
    public static void startHelpAndFeedBack(Context context, HelpAndFeedBackActivity.IntentOption option) {
        Intent intent = new Intent(context, HelpAndFeedBackActivity.class);
        intent.putExtra("extra_option", option);
        startIntent(context, intent);
    }

    /**
     * Shared launch point for helpers that need no result. Any Exception or Error from
     * startActivity is logged and swallowed: an unresolved target, or an extra that cannot be
     * written while the intent is marshalled. The caller therefore gets no signal that nothing
     * opened. Helpers that take a plain Context pass it straight through, so the caller decides
     * whether that context may start an activity.
     */
    public static void startIntent(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // Errors are caught by a separate clause because Error is not a subclass of Exception.
            // Without it, an Error raised while launching would propagate to the caller.
            AppLog.error("exception", e);
        } catch (Error e) {
            AppLog.error("exception", e);
        }
    }

    /**
     * Result-returning variant for activities: the requestCode comes back to that activity's
     * onActivityResult. Failures are logged and swallowed exactly as in startIntent, so a caller
     * waiting for a result may never receive one and should not depend on it arriving.
     */
    public static void startIntentForResult(Activity context, Intent intent, int requestCode) {
        try {
            context.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            AppLog.error("exception", e);
        } catch (Error e) {
            AppLog.error("exception", e);
        }
    }

    /**
     * Support-library Fragment variant. Launching through the fragment lets the result be
     * delivered to the fragment's own onActivityResult instead of being left to the host activity.
     * Failures are swallowed and logged the same way as in the Activity overload.
     */
    public static void startIntentForResult(Fragment context, Intent intent, int requestCode) {
        try {
            context.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            AppLog.error("exception", e);
        } catch (Error e) {
            AppLog.error("exception", e);
        }
    }

    /**
     * 通讯录联系人选择
     *
     * @param startActivity 当前的activity
     * @param excludePerson 人员选择是排除的人员
     */
    public static void startPersonChooser(Activity startActivity, ArrayList<Contact> excludePerson,
                                          int openCotactSid, long layer) {
        // Builds a single-choice person chooser: search hidden, selected items shown, selection
        // type TYPE_DISABLE, the current user excluded, and excludePerson passed as the exclusion
        // list. openCotactSid and layer are forwarded unchanged.
        ChooserParamHolder.Builder b = new ChooserParamHolder.Builder();
        b.setChooseType(ChooseType.TYPE_CHOOSE_PERSON_NORMAL).setSelectionType(ItemStatusType.TYPE_DISABLE)
                .setOpenContactSid(openCotactSid)
                .setShowSearch(false).setMultiChoice(false).setActivity(startActivity).setShowSelected(true)
                .setExcludeContacts(excludePerson).setExcludeSelf(true).setLayer(layer);
        MoaApplication.getInstance2().getClientConfig().isSdk();
        // Always opens the portrait chooser, unlike startChooser, and never sets animType.
        Intent intent = new Intent(startActivity, CommonChooseActivity.class);
        intent.putExtra("choose_param", b.build());
        // Launched without a result, so the picked person is not returned through onActivityResult
        // to this caller.
        startIntent(startActivity, intent);
    }

    /**
     * Delegates with landscape set to false, so the portrait group filter screen opens.
     */
    public static void startGroupFilterChoose(Activity startActivity, List<Long> oldLongSids,
                                              List<Long> oldIntSids) {
        startGroupFilterChoose(startActivity, oldLongSids, oldIntSids, false);
    }

    public static void startGroupFilterChoose(Activity startActivity, List<Long> oldLongSids,
                                              List<Long> oldIntSids, boolean landscape) {
        // Each list is unboxed into a long array because Intent extras take primitive arrays. A
        // null or empty list leaves the array null, so the screen receives a null extra rather
        // than a zero-length array. A null element inside a non-empty list throws on unboxing,
        // before any launch.
        long[] longIds = null;
        if (ListUtils.isNotEmpty(oldLongSids)) {
            longIds = new long[oldLongSids.size()];
            for (int i = 0; i < oldLongSids.size(); i++) {
                longIds[i] = oldLongSids.get(i);
            }
        }
        long[] contactIds = null;
        if (ListUtils.isNotEmpty(oldIntSids)) {
            contactIds = new long[oldIntSids.size()];
            for (int i = 0; i < oldIntSids.size(); i++) {
                contactIds[i] = oldIntSids.get(i);
            }
        }
        // landscape only selects the Land variant of the filter screen; both variants receive the
        // same four extras.
        Intent intent = new Intent(startActivity,
                landscape ? GroupFilterChooseLandActivity.class
                        : GroupFilterChooseActivity.class);
        intent.putExtra("key_long_ids", longIds);
        intent.putExtra("key_contact_ids", contactIds);
        // The caller's fully qualified class name and package name travel with the intent, so the
        // filter screen knows who opened it. This mirrors startActivityWithSource but uses
        // different keys, so a screen reading from_activity will not find them here.
        intent.putExtra("key_class_name", startActivity.getClass().getName());
        intent.putExtra("key_package_name", startActivity.getPackageName());
        // Launched without a result, so the caller does not get the filter choice back through
        // onActivityResult.
        startIntent(startActivity, intent);
    }

    /**
     * 个人工作报告
     */
    public static void startPersonalReport(Context context, long date, long serverid, long pid) {
        // Returns silently unless all three values are positive. For example, a date of 0 or a pid
        // of -1 means no screen opens and nothing is logged, so callers must check their values
        // beforehand when the user expects a screen.
        if (date <= 0 || serverid <= 0 || pid <= 0)
            return;
        Intent intent = new Intent(context, PersonalReportActivity.class);
        intent.putExtra("date", date);
        intent.putExtra("serverid", serverid);
        // date, serverid and pid are all sent as long extras under these bare keys.
        intent.putExtra("pid", pid);
        startIntent(context, intent);
    }

    /**
     * 统一启动云文件的详细信息界面
     *
     * @param context
     * @param cloudData
     * @param annexVo
     */
    public static void startCloudFileDetail(Context context, CloudLineVo cloudData, AnnexViewItemVo annexVo) {
        // Marks the source as CLOUD and sends both the cloud record and the annex view item, so
        // the detail screen gets the file as a cloud line and as a generic annex entry at once.
        Intent intent = new Intent(context, FileDetailActivity.class);
        intent.putExtra("annex_data", annexVo);
        intent.putExtra("cloud_data", cloudData);
        intent.putExtra("type", FileDetailActivity.Source.CLOUD);
        startIntent(context, intent);
    }

    /**
     * Same extras as the three-argument overload, plus the boolean stored under EXTRA_PATTERN.
     * When the other overload is used that extra is absent, and the screen reads whatever default
     * it applies.
     */
    public static void startCloudFileDetail(Context context, CloudLineVo cllv, boolean patten, AnnexViewItemVo annexVo) {
        Intent intent = new Intent(context, FileDetailActivity.class);
        intent.putExtra("annex_data", annexVo);
        intent.putExtra("cloud_data", cllv);
        intent.putExtra("type", FileDetailActivity.Source.CLOUD);
        // This is the only helper here that writes EXTRA_PATTERN, in upper case, unlike the
        // lower-case keys around it; the reader must use the exact same spelling.
        intent.putExtra("EXTRA_PATTERN", patten);
        startIntent(context, intent);
    }

    /**
     * 文件详细信息界面
     *
     * @param context
     * @param annexVo
     */
    public static void startFileDetail(Context context, AnnexViewItemVo annexVo) {
        // Non-cloud entry: type DETAIL and no cloud_data extra, so the file detail screen has only
        // the annex item to work from.
        Intent intent = new Intent(context, FileDetailActivity.class);
        intent.putExtra("annex_data", annexVo);
        intent.putExtra("type", FileDetailActivity.Source.DETAIL);
        startIntent(context, intent);
    }

    /**
     * 文件详细信息界面
     *
     * @param context
     * @param annexVo
     * @param cloudId
     */
    public static void startFileDetail(Context context, AnnexViewItemVo annexVo, long cloudId) {
        // Like the two-argument overload but also passes cloudId under cloud_id, while the source
        // stays DETAIL rather than CLOUD.
        Intent intent = new Intent(context, FileDetailActivity.class);
        intent.putExtra("annex_data", annexVo);
        intent.putExtra("type", FileDetailActivity.Source.DETAIL);
        intent.putExtra("cloud_id", cloudId);
        startIntent(context, intent);
    }

    /**
     * 工作报告查看人员
     *
     * @param context
     * @param annexLookPeople
     * @param serverid        工作报告id
     */
    public static void startWrkPeportLooksPeople(Context context,
                                                 final List<Long> annexLookPeople, long serverid) {
        // A null context makes the whole call a no-op, with nothing logged.
        if (context != null) {
            Intent intent = new Intent(context, WrkPeportLooksPeopleActivity.class);
            // A null list leaves looks_people_ids absent, while an empty list sends a zero-length
            // array, so the receiver can tell the two cases apart. Every element must be non-null,
            // because unboxing a null Long throws before the launch.
            if (annexLookPeople != null) {
                int index = 0;
                long[] pids = new long[annexLookPeople.size()];
                for (Long pid : annexLookPeople) {
                    pids[index] = pid;
                    ++index;
                }
                intent.putExtra("looks_people_ids", pids);
            }
            // serverid is sent in all cases, including when the people list is null.
            intent.putExtra("serverid", serverid);
            startIntent(context, intent);
        }
    }

    /**
     * 跳转到群发短信记录列表
     *
     * @param startActivity
     */
    public static void startSmsGroupSendsRecord(Activity startActivity) {
        Intent intent = new Intent(startActivity, SmsGroupSendsRecordActivity.class);
        startIntent(startActivity, intent);
    }

    /**
     * 跳转到Activity的同时，传递来源数据
     *
     * @param context
     * @param intent
     */
    public static void startActivityWithSource(Activity context, Intent intent) {
        // Stamps the caller's package and fully qualified class name onto the caller's own intent,
        // mutating it, then launches it without a result. Helpers that want the target to know its
        // origin go through here, and startCustomerInfo writes the same two keys by hand.
        intent.putExtra("from_pkg", context.getPackageName());
        intent.putExtra("from_activity", context.getClass().getName());
        startIntent(context, intent);
    }
    /**
     * 启动 关键词解释功能
     *
     * @param activity
     * @param words
     */
    public static void startWordExplain(Activity activity, ArrayList<WordExplainActivity.Word> words) {
        // The words travel as a Parcelable list, and the launch goes through
        // startActivityWithSource, so the explanation screen also receives the caller's package
        // and class.
        Intent intent = new Intent(activity, WordExplainActivity.class);
        intent.putParcelableArrayListExtra("extra_words", words);
        startActivityWithSource(activity, intent);
    }

    /**
     * 常用帮助界面
     *
     * @param activity Activity
     * @param title    界面中心title
     * @param dataList 问题列表
     */
    public static void startCommonUseHelp(Activity activity, String title, ArrayList<QuestionItem> dataList) {
        // The title and question list are sent together with the caller's identity added by
        // startActivityWithSource; the list is written with putParcelableArrayListExtra.
        Intent intent = new Intent(activity, CommonUseHelpActivity.class);
        intent.putExtra("extra_data_title", title);
        intent.putParcelableArrayListExtra("extra_data_items", dataList);
        startActivityWithSource(activity, intent);
    }

    /**
     * 拜访消息了解更多
     *
     * @param activity
     * @param title
     * @param dataList
     */
    public static void startRevisitMsgKnowMore(Activity activity, String title, ArrayList<QuestionItem> dataList) {
        Intent intent = new Intent(activity, RevisitMsgKnowMoreActivity.class);
        intent.putExtra("extra_data_title", title);
        // The list is added here with plain putExtra, which for an ArrayList resolves to the
        // Serializable overload; the rest mirrors startCommonUseHelp, including the origin extras.
        intent.putExtra("extra_data_items", dataList);
        startActivityWithSource(activity, intent);
    }

    /**
     * No NEW_TASK flag is added. CLEAR_TOP with SINGLE_TOP brings back an existing instance and
     * pops the screens above it instead of stacking a duplicate.
     */
    public static void startIntentClearTop(Activity activity, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startIntent(activity, intent);
    }

    /**
     * Store screens: product detail, trial and purchase, orders, payment, invoices, coupons, web
     * apps and per-product status settings. The trial, purchase and product-detail helpers first
     * check the product type against a fixed list, then either do nothing, or show an update hint,
     * when the type is not listed.
     */
    public static class StoreIntents {
        public static void startStoreMainList(Activity startActivity) {
            Intent intent = new Intent(startActivity, StoreMainListActivity.class);
            startIntent(startActivity, intent);
        }

        /**
         * 起用户账户信息界面
         */
        public static void startAccount(Activity startActivity, boolean isEnterpriser) {
            Intent intent = new Intent();
            // The boolean alone chooses between the enterprise and the personal account screen; no
            // extras are added for either.
            Class<?> target = isEnterpriser ? EnterpriseAccountActivity.class : PersonalAccountActivity.class;
            intent.setClass(startActivity, target);
            startIntent(startActivity, intent);
        }

        public static void startProductInUseList(Activity startActivity) {
            // Delegates with a null privilege flag, which leaves extra_has_privilege out of the
            // intent entirely.
            startProductInUseList(startActivity, null);
        }

        /**
         * hasPrivilege is a Boolean so that three states can reach the screen: true, false, or no
         * extra at all when null.
         */
        public static void startProductInUseList(Activity startActivity, Boolean hasPrivilege) {
            Intent intent = new Intent(startActivity, ProductInUseListActivity.class);
            if (null != hasPrivilege) {
                intent.putExtra("extra_has_privilege", hasPrivilege);
            }
            startIntent(startActivity, intent);
        }

        public static void startOrderList(Activity startActivity) {
            Intent intent = new Intent(startActivity, OrderListActivity.class);
            startIntent(startActivity, intent);
        }


        public static void startOrderDetail(Activity startActivity, OrderDetail orderDetail) {
            Intent intent = new Intent(startActivity, OrderDetailsActivity.class);
            // The whole OrderDetail object goes as one extra, so the screen reads all order fields
            // from it rather than from separate keys.
            intent.putExtra("extra_order_detail", orderDetail);
            startIntent(startActivity, intent);
        }

        public static void startExpressDetailList(Activity startActivity, String expressId, long expressTime, String receiver, String phoneOfRec) {

            Intent intent = new Intent(startActivity, ExpressDetailListActivity.class);
            // All four tracking values are sent directly. startExpressDetailListByTrade opens the
            // same screen with a trade id and extra_query_by_trade_id set to true instead.
            intent.putExtra("extra_express_id", expressId);
            intent.putExtra("extra_express_time", expressTime);
            intent.putExtra("extra_receiver", receiver);
            intent.putExtra("extra_phone_of_rec", phoneOfRec);
            startIntent(startActivity, intent);
        }

        /**
         * Only the trade id and a true query flag are sent; none of the tracking extras of the
         * other overload are present.
         */
        public static void startExpressDetailListByTrade(Activity startActivity, String tradeId) {
            Intent intent = new Intent(startActivity, ExpressDetailListActivity.class);
            intent.putExtra("extra_trade_id", tradeId);
            // This flag is what separates the two ways of opening the tracking screen; the other
            // overload never sets it, so the screen sees it as absent.
            intent.putExtra("extra_query_by_trade_id", true);
            startIntent(startActivity, intent);
        }

        public static void startInvoiceSetting(Activity startActivity, InvoiceDetail invoiceDetailToShow,
                                               DomainInfo domainInfo, boolean animType, int requestCode) {
            // Both the invoice to show and the domain info may be null and are then stored as null
            // extras; the result comes back under requestCode.
            Intent intent = new Intent(startActivity, InvoiceSettingActivity.class);
            intent.putExtra("extra_invoice_detail", invoiceDetailToShow);
            intent.putExtra("extra_domain_info", domainInfo);
            intent.putExtra("extra_animate", animType);
            startIntentForResult(startActivity, intent, requestCode);
        }

        public static void startAskforInvoice(Activity startActivity, String tradeId, boolean hasLocalInvoice,
                                              int invoiceType, boolean animType, int requestCode) {
            Intent intent = new Intent(startActivity, AskforInvoiceActivity.class);
            intent.putExtra("extra_trade_id", tradeId);
            // hasLocalInvoice and invoiceType are passed through as given, together with the trade
            // id the invoice request is for.
            intent.putExtra("extra_local_exist", hasLocalInvoice);
            intent.putExtra("extra_invoice_type", invoiceType);
            intent.putExtra("extra_animate", animType);
            startIntentForResult(startActivity, intent, requestCode);
        }


        public static void startStoreHint(Activity startActivity, @NonNull String productID, @NonNull short productTag, @Nullable Class returnWhenBought, @NonNull String title, @Nullable int imgId, @NonNull String hint, @Nullable String btnHint) {
            // Opens only when the activity is non-null and productID is non-empty; otherwise it
            // returns quietly with no log. Unlike the purchase helpers, this hint does not check
            // the product id against supportedTypes.
            if (startActivity != null && !TextUtils.isEmpty(productID)) {
                Intent intent = new Intent(startActivity, StoreHintActivity.class);
                intent.putExtra("extra_title", title);
                intent.putExtra("extra_img", imgId);
                intent.putExtra("extra_hint", hint);
                intent.putExtra("extra_btn_hint", btnHint);
                // extra_type_to_list is always true in this helper, and productTag goes as a short
                // extra, so the screen must read it with the short getter.
                intent.putExtra("extra_type_to_list", true);
                intent.putExtra("extra_product_id", productID);
                intent.putExtra("extra_product_tag", productTag);
                // returnWhenBought is a Class, stored as a Serializable extra, and may be null.
                intent.putExtra("extra_product_retrun_class", returnWhenBought);
                startIntent(startActivity, intent);
            }

        }

        public static void startStoreBuy(Activity startActivity, String type, String productId, int trialType, Class returnWhenBought) {
            // Opens the trial screen only when the activity is non-null, both strings are
            // non-empty and the type appears in supportedTypes. An unlisted type is only logged by
            // the type line above the check and then dropped, with no message to the user.
            if (startActivity != null && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(productId)) {
                Intent intent = null;
                AppLog.info("IntentManager", "type:" + type);
                if (supportedTypes().contains(type)) {
                    intent = new Intent(startActivity, CommonStoreProbationActivity.class);
                    intent.putExtra("extra_product_id", productId);
                }

                if (intent != null) {
                    // extra_form_im is always true on this path, unlike startCommonStoreDetail,
                    // where it comes from the caller or the module flag.
                    intent.putExtra("extra_form_im", true);
                    intent.putExtra("extra_product_type", type);
                    intent.putExtra("extra_return_when_bought", returnWhenBought);
                    // trialType goes under product_trial_type; the purchase overload below sends a
                    // title instead and never sets this key.
                    intent.putExtra("product_trial_type", trialType);

                    startIntent(startActivity, intent);
                }
            }
        }

        /**
         * Same type gate as the trial overload above.
         */
        public static void startStoreBuy(Activity startActivity, String type, String productId, @Nullable String title, Class returnWhenBought) {
            if (startActivity != null && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(productId)) {
                Intent intent = null;
                AppLog.info("IntentManager", "type:" + type);
                if (supportedTypes().contains(type)) {
                    // Same gate and flow as the trial overload, but it opens the purchase screen
                    // and sends title under title_name instead of a trial type. A null title is
                    // stored as a null string extra.
                    intent = new Intent(startActivity, CommonStoreBuyActivity.class);
                    intent.putExtra("extra_product_id", productId);
                }

                if (intent != null) {
                    intent.putExtra("extra_form_im", true);
                    intent.putExtra("extra_product_type", type);
                    intent.putExtra("extra_return_when_bought", returnWhenBought);
                    intent.putExtra("title_name", title);
                    startIntent(startActivity, intent);
                }
            }
        }

        public static void startCommonStoreDetail(Activity startActivity, String type, String productId, Class returnWhenBought) {
            // Takes extra_form_im from whether the DC_PROFESSION module is enabled, evaluated on
            // each call, so the detail screen follows the current module configuration.
            startCommonStoreDetail(startActivity, type, productId, returnWhenBought, StoreModuleService.isModuleEnabled(ConfigureModule.DC_PROFESSION));

        }

        public static void startCommonStoreDetail(Activity startActivity, String type, String productId, Class returnWhenBought, boolean isForm) {
            // A null activity, an empty type or an empty product id still does nothing. Unlike the
            // trial and purchase helpers, an unlisted type is not dropped silently: the user is
            // shown a hint screen asking to update.
            if (startActivity != null && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(productId)) {
                Intent intent = null;
                AppLog.info("IntentManager", "type:" + type);
                if (supportedTypes().contains(type)) {
                    intent = new Intent(startActivity, CommonStoreDetailActivity.class);
                    intent.putExtra("extra_product_id", productId);
                }

                if (intent != null) {
                    // Here isForm comes from the caller, while the trial and purchase helpers
                    // always send true under this key.
                    intent.putExtra("extra_form_im", isForm);
                    intent.putExtra("extra_product_type", type);
                    intent.putExtra("extra_return_when_bought", returnWhenBought);
                    startIntent(startActivity, intent);
                } else {
                    // The hint is built from two string resources, with no bottom hint and with
                    // link start, link length, listener and click parameter all left at 0 or null.
                    MiscIntents.startHint(startActivity, startActivity.getString(R.string.please_update), startActivity.getString(R.string.please_update_to_the_latest_version), null, 0, 0, null, null);
                }
            }
        }

        /**
         * Builds a fresh list on every call through an anonymous ArrayList subclass with an
         * instance initializer. Callers may change the result without affecting anyone else, and
         * each lookup allocates a new list. contains compares with equals, so matching is exact
         * and case-sensitive: massText passes, masstext does not. A type missing here makes both
         * startStoreBuy overloads skip the screen and makes startCommonStoreDetail show the update
         * hint.
         */
        public static List<String> supportedTypes() {
            return new ArrayList<String>(){
                {
                    add("legworkExport");
                    add("startupSreen");
                    add("massText");
                    add("globalSearch");
                    add("workReportExport");
                    add("customerDailyReport");
                    add("nearbyCustomer");
                    add("customerFollowupTime");
                    add("workReportMerge");
                    add("customerPhotoAndAttachment");
                    add("attendanceBinding");
                    add("signatureForApproval");
                    add("reimburseExport");
                    add("showCustomerOnMap");
                    add("showLegworkOnMap");
                    add("webApp");
                    add("unreadNotifyRepeatRemind");
                    add("taskExport");

                    add("workReportRemind");
                    add("imRecordRoam");
                    add("happyBirthday");
                    add("fileSizeUnlimit");
                    add("photoTimeMark");
                    add("vipService");
                    add("seniorMgr");
                    add("hwSign");
                    add("planwork");
                    add("customerExport");
                    add("customerAnalyze");
                    add("crmOrderAnalyze");
                    add("crmBpAnalyze");
                    add("crmProductAnalyze");
                    add("crmOrderBpExport");
                    add("customerFollowupTimeComp");
                    this.add("appCustomer");
                    this.add("appSalesopp");
                    this.add("appOrderAndMore");
                    this.add("appCustmSea");
                    this.add("appWorkTrack");
                    this.add("nearbyCustomerComp");
                    this.add("customerUnLimit");
                    add("crmOrderUnLimit");
                    add("salesoppUnLimit");

                }
            };
        }

        public static void startProductDetail(Activity startActivity, Product product, Class returnWhenBought) {
            // Opens the product detail in non-manager mode.
            startProductDetail(startActivity, product, returnWhenBought, false);
        }

        public static void startProductDetail(Activity startActivity, Product product,
                                              Class returnWhenBought, boolean isManger) {
            // Both the activity and the product must be non-null for anything to happen.
            if (startActivity != null && product != null) {
                Intent intent = null;
                // getFunction() is dereferenced for this log line, so a product whose function is
                // null throws NullPointerException here, outside startIntent's catch, and nothing
                // opens.
                AppLog.info("IntentManager", "type:" + product.getFunction().name());
                // Like supportedTypes, this list is rebuilt on every call. It holds ProductType
                // constants while supportedTypes holds string names, so the two are separate
                // gates: a product must be in the list matching its entry point. Any function not
                // listed leaves intent null and nothing opens, with no message.
                if (new ArrayList<ProductType>() {
                    {
                        add(ProductType.WORK_REPORT_EXPORT);
                        add(ProductType.LEG_WORK_EXPORT);
                        add(ProductType.CUSTOMER_DAILY_REPORT);
                        add(ProductType.STARTUP_SREEN);
                        add(ProductType.MASS_TEXT);
                        add(ProductType.NEARBY_CUSTOMER);
                        add(ProductType.CUSTOMER_FOLLOWUP_TIME);
                        add(ProductType.GLOBALSEARCH);
                        add(ProductType.WORK_REPORT_AGGREGATION);
                        add(ProductType.CUSTOMER_PHOTO_AND_ATTACHMENT);
                        add(ProductType.EXPENSES_EXPORT);
                        add(ProductType.WORKFLOW_SIGN_APPROVE);
                        add(ProductType.WRKATT_BIND_PHONE);
                        add(ProductType.FILE_SIZE_UNlIMIT);
                        add(ProductType.HAPPY_BIRTHDAY);
                        add(ProductType.PHOTO_TIME_MARK);
                        add(ProductType.STORE_CUSTOMER_MAP);
                        add(ProductType.STORE_LEGWORK_MAP);
                        add(ProductType.MISSION_EXPORT);
                        add(ProductType.WORK_REPORT_REMIND);
                        add(ProductType.IM_RECORD_ROAM);
                        add(ProductType.WEB_APP);
                        add(ProductType.NOTIFY_REMIND);
                        add(ProductType.VIP_SERVICE);
                        add(ProductType.ADVANCED_CLOUD);
                        add(ProductType.WORKFLOW_HWSIGN);
                        add(ProductType.PLAN_WORK);
                        add(ProductType.CUSTOMER_EXPORT);
                        add(ProductType.CUSTOMER_ANALYZE);
                        add(ProductType.CRM_ORDER_ANALYZE);
                        add(ProductType.CRM_BP_ANALYZE);
                        add(ProductType.CRM_PRODUCT_ANALYZE);
                        add(ProductType.CRM_ORDER_BP_EXPORT);
                        add(ProductType.CUSTOMER_FOLLOWUP_TIME_COMP);
                        add(ProductType.CUSTOMER);
                        add(ProductType.SALESOPP);
                        add(ProductType.ORDERANDMORE);
                        add(ProductType.CUSTMSEA);
                        add(ProductType.WORKTRACK);
                        add(ProductType.NEARBY_CUSTOMER_COMP);
                        add(ProductType.CUSTOMER_UNLIMIT);
                        add(ProductType.ORDER_UNLIMIT);
                        add(ProductType.SALEOPP_UNLIMIT);


                    }
                }.contains(product.getFunction())) {


                    // Listed types all lead to the same CommonStoreDetailActivity that the
                    // string-type path opens.
                    intent = new Intent(startActivity, CommonStoreDetailActivity.class);

                }

                if (intent != null) {
                    // The whole Product object goes under product_info, while the string-type path
                    // sends extra_product_id and extra_product_type instead. The detail screen
                    // therefore receives one of two different extra sets depending on the entry
                    // point. Only this path sets extra_is_manager.
                    intent.putExtra("extra_is_manager", isManger);
                    intent.putExtra("product_info", product);

                    intent.putExtra("extra_return_when_bought", returnWhenBought);
                    startIntent(startActivity, intent);
                }


            }
        }


        /**
         * Payment with a coupon; compare the professional startPayment below.
         */
        public static void startPaymentWithCoupon(Activity startActivity, Order order, Coupon selectedCoupon, Class backClass) {
            if (startActivity != null) {
                // No professional_flag extra is set here, so the payment screen sees it as absent;
                // the coupon may be null and is then stored as a null extra.
                Intent intent = new Intent(startActivity, PaymentActivity.class);
                intent.putExtra("order", order);
                intent.putExtra("extra_coupon", selectedCoupon);
                intent.putExtra("extra_return_when_bought", backClass);
                startIntent(startActivity, intent);
            }
        }

        public static void startPayment(Activity startActivity, Order order, ArrayList<Integer> hidePayType, Class backClass) {
            if (startActivity != null) {
                Intent intent = new Intent(startActivity, PaymentActivity.class);
                intent.putExtra("order", order);
                // The flag is always true in this overload, and the payment types to hide go as an
                // Integer list; a null list is stored as a null extra.
                intent.putExtra("professional_flag", true);
                intent.putIntegerArrayListExtra("hide_pay_type", hidePayType);
                intent.putExtra("extra_return_when_bought", backClass);
                startIntent(startActivity, intent);
            }
        }


        /**
         * 提交订单
         *
         * @param startActivity     startActivity
         * @param product           product
         * @param itemCount         itemCount
         * @param lastWatchedIntent lastWatchedIntent
         */
        public static void startSubmitOrder(Activity startActivity, Product product, ArrayList<PersonInfo> itemCount, Class lastWatchedIntent) {
            if (startActivity != null) {
                // itemCount holds PersonInfo objects, sent as a Parcelable list under key_extra.
                // lastWatchedIntent is a Class and goes under extra_return_when_bought, like the
                // returnWhenBought arguments elsewhere in this holder.
                Intent intent = new Intent(startActivity, SubmitOrderActivity.class);
                intent.putExtra("extra_product_key", product);
                intent.putParcelableArrayListExtra("key_extra", itemCount);
                intent.putExtra("extra_return_when_bought", lastWatchedIntent);
                startIntent(startActivity, intent);
            }
        }


        /**
         * 提交专业版订单
         *
         * @param startActivity startActivity
         * @param defValue      defValue
         * @param fromAdvert    fromAdvert
         */
        public static void startProfessionalSubmitOrder(Activity startActivity, BuyPro defValue, boolean fromAdvert) {
            if (startActivity != null) {
                // The BuyPro defaults and the advert flag are passed unchanged; a null activity
                // makes this a no-op.
                Intent intent = new Intent(startActivity, ProfessionalSubmitOrderActivity.class);
                intent.putExtra("product_default_value", defValue);
                intent.putExtra("product_form_advert", fromAdvert);
                startIntent(startActivity, intent);
            }
        }

        public static void startProfessionalPersonNumberUpgrade(Activity startActivity, ProUserCnt cnt) {
            if (startActivity != null) {
                // The ProUserCnt goes under the same product_default_value key that
                // startProfessionalSubmitOrder uses for a BuyPro, so the type behind that key
                // depends on which screen reads it.
                Intent intent = new Intent(startActivity, ProfessionalPersonNumberUpgradeActivity.class);
                intent.putExtra("product_default_value", cnt);
                startIntent(startActivity, intent);
            }
        }


        public static void startScaleTranslucent(Activity startActivity) {
            if (startActivity != null) {
                Intent intent = new Intent(startActivity, ScaleTranslucentActivity.class);
                startIntent(startActivity, intent);
            }
        }

        /**
         * 图片预览，附件查看
         *
         * @param startActivity
         * @param attachments
         * @param pics
         */
        public static void startScalePreview(Activity startActivity, ArrayList<Attachment> attachments, ImJsonParser.ImPictureOrFile pics) {
            if (startActivity != null) {
                Intent intent = new Intent(startActivity, ScalePreviewActivity.class);
                intent.putParcelableArrayListExtra("attachment_extra", attachments);
                intent.putExtra("pic_extra", pics);
                // Uses the fixed request code 1001 instead of a caller-supplied one, so the
                // calling activity must check for that exact value in onActivityResult.
                startIntentForResult(startActivity, intent, 1001);
            }
        }

        public static void startInvoiceOfStore(Activity startActivity) {
            if (startActivity != null) {
                Intent intent = new Intent(startActivity, InvoiceOfStore.class);
                startIntent(startActivity, intent);
            }
        }

        /**
         * 网络应用商店管理设置活动
         *
         * @param context
         */
        public static void startWebAppStoreManageSetting(Context context) {
            Intent intent = new Intent(context, WebAppStoreManageSettingActivity.class);
            startIntent(context, intent);
        }

        /**
         * 新建网络应用活动
         *
         * @param context
         */
        public static void startWebAppStoreNewOrEdit(Activity context, int requestCode) {
            Intent intent = new Intent(context, WebAppStoreNewOrEditActivity.class);
            // 0 comes from the create overload, which sends no item; the edit overload below sends
            // 1 together with the item under extra_data.
            intent.putExtra("extra_mode", 0);
            startIntentForResult(context, intent, requestCode);
        }

        /**
         * 编辑网络应用活动
         *
         * @param context
         */
        public static void startWebAppStoreNewOrEdit(Activity context, WebAppStoreItemVo data, int requestCode) {
            Intent intent = new Intent(context, WebAppStoreNewOrEditActivity.class);
            // The item to edit is required in practice, since it is the only source of data in
            // edit mode; a null item is still stored as a null extra.
            intent.putExtra("extra_data", data);
            intent.putExtra("extra_mode", 1);
            startIntentForResult(context, intent, requestCode);
        }

        /**
         * 选择网络应用图标
         *
         * @param context
         */
        public static void startWebAppStoreChooseIcon(Activity context, int requestCode, String selectedIcon) {
            Intent intent = new Intent(context, WebAppStoreChooseIconActivity.class);
            // The current icon is only sent when non-empty, so an empty string, null, and no
            // selection all look the same to the icon chooser.
            if (!TextUtils.isEmpty(selectedIcon)) {
                intent.putExtra("extra_selected", selectedIcon);
            }
            startIntentForResult(context, intent, requestCode);
        }

        /**
         * 启用我的优惠券列表
         *
         * @param startActivity
         */
        public static void startMyCouponList(Activity startActivity) {
            Intent intent = new Intent(startActivity, MyCouponListActivity.class);
            startIntent(startActivity, intent);
        }

        /**
         * 启用我的优惠券选择列表
         *
         * @param startActivity
         */
        public static void startMyCouponSelectList(Activity startActivity, Coupon coupon, int requestCode) {
            Intent intent = new Intent(startActivity, MyCouponSelectListActivity.class);
            // The currently chosen coupon, possibly null, goes under extra_coupon_selected, and
            // the new choice comes back under requestCode.
            intent.putExtra("extra_coupon_selected", coupon);
            startIntentForResult(startActivity, intent, requestCode);
        }

        /**
         * 推荐服务
         *
         * @param startActivity
         */
        public static void startRecommendService(Activity startActivity, ArrayList<String> productIds, short initialTag) {
            Intent intent = new Intent(startActivity, RecommendServiceActivity.class);
            // extra_product_id holds a String list here, whereas other store helpers use the same
            // key for a single id string, so this screen must read it as a list.
            intent.putStringArrayListExtra("extra_product_id", productIds);
            // initialTag is a short, so the recommend screen must read it with the short getter.
            intent.putExtra("extra_initial_tag", initialTag);
            startIntent(startActivity, intent);
        }

        public static void startSignatureSetting(Activity startActivity, int status, int requestCode) {
            if (startActivity != null) {
                // Wraps the product status screen with a fixed title and the function name
                // signatureForApproval, the same string listed in supportedTypes.
                // startProductStatusSetting is the general form of this wrapper.
                Intent intent = new Intent(startActivity, ProductStatusSettingActivity.class);
                intent.putExtra("setting_status", status);
                intent.putExtra("setting_title", startActivity.getString(R.string.workflow_sign_approval));
                intent.putExtra("setting_function_name", "signatureForApproval");
                startIntentForResult(startActivity, intent, requestCode);
            }

        }

        public static void startAttendanceBindingSetting(Activity startActivity, int status, int requestCode) {
            if (startActivity != null) {
                // Same shape as startSignatureSetting, with the function name attendanceBinding,
                // which also appears in supportedTypes.
                Intent intent = new Intent(startActivity, ProductStatusSettingActivity.class);
                intent.putExtra("setting_status", status);
                intent.putExtra("setting_title", startActivity.getString(R.string.bind_phone_wrkatt));
                intent.putExtra("setting_function_name", "attendanceBinding");
                startIntentForResult(startActivity, intent, requestCode);
            }

        }

        public static void startSeniorMgrSetting(Activity startActivity, int status, int requestCode) {
            if (startActivity != null) {
                // Same shape again with the function name seniorMgr; only the title resource and
                // function name differ between the three wrappers.
                Intent intent = new Intent(startActivity, ProductStatusSettingActivity.class);
                intent.putExtra("setting_status", status);
                intent.putExtra("setting_title", startActivity.getString(R.string.form_text_cloud_advanced_manage));
                intent.putExtra("setting_function_name", "seniorMgr");
                startIntentForResult(startActivity, intent, requestCode);
            }

        }

        public static void startProductStatusSetting(Activity startActivity, int status, int requestCode, String title, String functionName) {
            if (startActivity != null) {
                // General form of the three wrappers above. The caller supplies the title and
                // function name, and nothing checks the function name against supportedTypes.
                Intent intent = new Intent(startActivity, ProductStatusSettingActivity.class);
                intent.putExtra("setting_status", status);
                intent.putExtra("setting_title", title);
                intent.putExtra("setting_function_name", functionName);
                startIntentForResult(startActivity, intent, requestCode);
            }

        }

        public static void startCouponMission(Activity startActivity) {
            Intent intent = new Intent(startActivity, CouponMissionActivity.class);
            startIntent(startActivity, intent);
        }

    }

    /**
     * Record detail screens opened by the record's server id, optionally with the reply keyboard
     * shown.
     */
    public static class RecordDetailIntents {
        /**
         * 机会点记录详情页面
         *
         * @param comrecordServerId
         * @param focusOnReply
         */
        public static void startSalesOppRecordDetail(Context startActivity,
                                                     final long comrecordServerId, boolean focusOnReply) {
            Intent intent = new Intent(startActivity, SalesOppRecordDetailActivity.class);
            // comrecordSid carries the record id as a long extra; the two placeholder ids below
            // are the only other identifiers sent.
            intent.putExtra("comrecordSid", comrecordServerId);
            intent.putExtra("extra_show_keyboard", focusOnReply);
            // The literal 0 is an int, so customerServerId and salesOppServerId are stored as int
            // extras with value zero, and any reader must use the int getter to see them.
            intent.putExtra("customerServerId", 0);
            intent.putExtra("salesOppServerId", 0);
            IntentManager.startIntent(startActivity, intent);
        }

        /**
         * 客户记录详情页面
         *
         * @param comrecordServerId
         * @param focusOnReply
         */
        public static void startCustomerRecordDetail(Context startActivity,
                                                     final long comrecordServerId, boolean focusOnReply) {
            Intent intent = new Intent(startActivity, CustomerRecordDetailActivity.class);
            // Same extras as the sales-opp record detail, aimed at the customer record screen
            // instead.
            intent.putExtra("comrecordSid", comrecordServerId);
            intent.putExtra("extra_show_keyboard", focusOnReply);
            intent.putExtra("customerServerId", 0);
            intent.putExtra("salesOppServerId", 0);
            IntentManager.startIntent(startActivity, intent);
        }
    }

    public static class MomentIntents {
        /**
         * 新建圈子
         *
         * @param startActivity activity
         */
        public static void startMomentNew(Activity startActivity, int requestCode) {
            // The new-moment screen is opened for a result, so the caller learns the outcome under
            // requestCode.
            startIntentForResult(startActivity, new Intent(startActivity, MomentNewActivity.class), requestCode);
        }

        /**
         * 显示圈子设置项
         *
         * @param startActivity activity
         */
        public static void startMomentManagement(Activity startActivity) {
            startIntent(startActivity, new Intent(startActivity, MomentManagementActivity.class));
        }

        /**
         * 圈子标签设置
         *
         * @param startActivity activity
         */
        public static void startMomentLabelSetting(Activity startActivity) {
            startIntent(startActivity, new Intent(startActivity, MomentLabelSettingActivity.class));
        }

        /**
         * 圈子黑名单
         *
         * @param startActivity activity
         */
        public static void startMomentBlacklist(Activity startActivity) {
            startIntent(startActivity, new Intent(startActivity, MomentBlacklistActivity.class));
        }

        /**
         * Accepts any Context, but only an Activity has its Class sent under fromActivity, so
         * launches from a non-Activity context carry no origin. sid is always sent, while the
         * shortcut view object is optional and only added when non-null.
         */
        public static void startMomentDetail(Context context, MomentLineVo shortcut, long sid) {
            Activity from = null;
            if (context instanceof Activity) {
                from = (Activity) context;
            }
            Intent intent = new Intent(context, MomentDetailActivity.class);
            intent.putExtra("sid", sid);
            if (shortcut != null) {
                intent.putExtra("shortcut", shortcut);
            }
            if (from != null) {
                // The origin is sent as a Class object, not as a name string, so the detail screen
                // receives the exact class of the caller.
                intent.putExtra("fromActivity", from.getClass());
            }
            IntentManager.startIntent(context, intent);
        }
    }

    public static class SalesOppIntents {

        /**
         * 跳转：新建机会点
         *
         * @param startActivity activity
         */
        public static void startOppNew(Activity startActivity) {
            Intent intent = new Intent(startActivity, OppNewActivity.class);
            startIntent(startActivity, intent);
        }

        /**
         * 跳转至：新建机会点页面，为直接已知客户的情况创建机会点
         *
         * @param startActivity activity
         */
        public static void startOppNew(Activity startActivity, long custmSid) {
            // Adds the known customer id and the caller's own class as the origin; the
            // one-argument overload opens the same screen with neither extra.
            Intent intent = new Intent(startActivity, OppNewActivity.class);
            intent.putExtra("extra_custm_sid", custmSid);
            intent.putExtra("extra_from_activity", startActivity.getClass());
            startIntent(startActivity, intent);
        }

        /**
         * 编辑机会点
         *
         * @param startActivity activity
         * @param sidOfSalesApp sid of sales opportunity
         */
        public static void startOppEdit(Activity startActivity, long sidOfSalesApp) {
            Intent intent = new Intent(startActivity, OppEditActivity.class);
            // Only the sales opportunity id is sent; the edit screen has no origin or return
            // extras.
            intent.putExtra("extra_sid_of_sales_app", sidOfSalesApp);
            startIntent(startActivity, intent);
        }

        /**
         * 机会点详情
         */
        public static void startSalesOppDetail(Activity startActivity, long salesServerId, int fromType, boolean fromSalesOppMainList) {
            Intent intent = new Intent(startActivity, SalesOppDetailActivity.class);
            intent.putExtra("key_sales_sid", salesServerId);
            intent.putExtra("sales_from_type", fromType);
            intent.putExtra("key_from_sales_main", fromSalesOppMainList);
            // IntentHelper.attach receives the caller and the intent before the launch; anything
            // it adds must happen before startIntent, because the intent is handed off there.
            IntentHelper.attach(startActivity, intent);
            startIntent(startActivity, intent);
        }

        /**
         * 销售额目标价格
         */
        public static void startSalesTargetPrice(Activity startActivity, long tagetSid, int year, String targetName, double targetPrice) {
            Intent intent = new Intent(startActivity, SalesTargetPriceActivity.class);
            // targetPrice is a double and year an int; each is stored with its primitive overload,
            // so the screen must read them with the matching getter.
            intent.putExtra("key_pid", tagetSid);
            intent.putExtra("key_year", year);
            intent.putExtra("key_name", targetName);
            intent.putExtra("key_price", targetPrice);
            startIntent(startActivity, intent);
        }

        public static void startSimilarOpp(Activity startActivity, Class returnTo, ArrayList<SimilarOppVo> similarSalesOppList, SalesOpp toCreate, int requestCode) {
            Intent intent = new Intent(startActivity, SimilarOppActivity.class);
            intent.putParcelableArrayListExtra("extra_similar_vos", similarSalesOppList);
            // The cast to Parcelable makes the compiler pick the Parcelable overload of putExtra,
            // so the screen must read extra_sales_opp_to_create as a Parcelable.
            intent.putExtra("extra_sales_opp_to_create", (Parcelable) toCreate);
            intent.putExtra("extra_from_activity", returnTo);
            startIntent(startActivity, intent);
        }
    }

    /**
     * Single and multiple choice list screens. The short overloads fill in defaults and funnel
     * into one full-parameter method per variant, which writes every extra through
     * putSingleSelectExtras or putMultipleSelectExtras.
     */
    public static class SelectIntents {

        /**
         * Button kinds for the left and right title slots. Only the constant's name travels in the
         * intent, so renaming a constant changes the string the select screens receive.
         */
        public enum ButtonType {
            TEXT_VIEW, IMAGE_BUTTON;
        }

        public static void startSingleSelect(Activity startActivity, final String centerTitle,
                                             ArrayList<Serializable> showData, final int defaultIndex, Serializable defaultSelected,
                                             final SingleSelectActivity.Action action, Serializable id, int itemLineCount,
                                             TextUtils.TruncateAt itemEllipsizeType, boolean animType, int requestCode) {
            // Activity shortcut: the left slot becomes an image button using the back drawable,
            // with no right button, no onBack and isForm false; everything else is forwarded.
            startSingleSelect(startActivity, centerTitle, showData, defaultIndex, defaultSelected, action,
                    id, ButtonType.IMAGE_BUTTON, R.drawable.new_back_btn, false, null, 0,
                    itemLineCount, itemEllipsizeType, animType, requestCode);
        }

        public static void startSingleSelect(Fragment startActivity, final String centerTitle,
                                             ArrayList<Serializable> showData, final int defaultIndex, Serializable defaultSelected,
                                             final SingleSelectActivity.Action action, Serializable id, int itemLineCount,
                                             TextUtils.TruncateAt itemEllipsizeType, boolean animType, int requestCode) {
            // Fragment shortcut. Unlike the Activity shortcut it leaves the left slot unset, with
            // a null type and resource 0, so the screen gets no left-type string.
            startSingleSelect(startActivity, centerTitle, showData, defaultIndex, defaultSelected,
                    action, id, null, 0, false, null, 0, null,
                    itemLineCount, itemEllipsizeType, animType, false, requestCode);
        }

        public static void startSingleSelect(Activity startActivity, final String centerTitle,
                                             ArrayList<Serializable> showData, final int defaultIndex, Serializable defaultSelected,
                                             final SingleSelectActivity.Action action, Serializable id, ButtonType leftType,
                                             int leftId, boolean submitOnRightClick, ButtonType rightType, int rightId,
                                             int itemLineCount, TextUtils.TruncateAt itemEllipsizeType, boolean animType,
                                             int requestCode) {
            // Adds explicit button configuration but fixes onBack to null and isForm to false.
            startSingleSelect(startActivity, centerTitle, showData, defaultIndex, defaultSelected,
                    action, id, leftType, leftId, submitOnRightClick, rightType, rightId, null,
                    itemLineCount, itemEllipsizeType, animType, false, requestCode);
        }

        public static void startSingleSelect(Activity startActivity, final String centerTitle,
                                             ArrayList<Serializable> showData, final int defaultIndex, Serializable defaultSelected,
                                             final SingleSelectActivity.Action action, Serializable id, ButtonType leftType,
                                             int leftId, boolean submitOnRightClick, ButtonType rightType, int rightId,
                                             final SingleSelectActivity.OnBack onBack, int itemLineCount,
                                             TextUtils.TruncateAt itemEllipsizeType, boolean animType, boolean isForm,
                                             int requestCode) {
            // Full Activity form. All extras are written through putSingleSelectExtras, so this
            // path and the Fragment path send identical extras and differ only in who receives the
            // result.
            Intent intent = new Intent(startActivity, DirectSingleSelectActivity.class);
            putSingleSelectExtras(centerTitle, showData, defaultIndex, defaultSelected, action, id,
                    leftType, leftId, submitOnRightClick, rightType, rightId, onBack, itemLineCount,
                    itemEllipsizeType, animType, isForm, intent);
            startIntentForResult(startActivity, intent, requestCode);
        }

        public static void startSingleSelect(Fragment fragment,
                                             final String centerTitle,
                                             ArrayList<Serializable> showData,
                                             final int defaultIndex,
                                             Serializable defaultSelected,
                                             final SingleSelectActivity.Action action,
                                             Serializable id,
                                             ButtonType leftType,
                                             int leftId,
                                             boolean submitOnRightClick,
                                             ButtonType rightType,
                                             int rightId,
                                             final SingleSelectActivity.OnBack onBack,
                                             int itemLineCount,
                                             TextUtils.TruncateAt itemEllipsizeType,
                                             boolean animType,
                                             boolean isForm,
                                             int requestCode
        ) {
            // getActivity returns null when the fragment is not attached; the method then only
            // logs and opens nothing, and the caller gets no result.
            Activity startActivity = fragment.getActivity();
            if (startActivity != null) {
                Intent intent = new Intent(startActivity, DirectSingleSelectActivity.class);
                putSingleSelectExtras(centerTitle, showData, defaultIndex, defaultSelected, action, id,
                        leftType, leftId, submitOnRightClick, rightType, rightId, onBack, itemLineCount,
                        itemEllipsizeType, animType, isForm, intent);
                // Launching through the fragment rather than its activity lets the result reach
                // the fragment's own onActivityResult.
                startIntentForResult(fragment, intent, requestCode);
            } else {
                AppLog.info("IntentManager", "activity == null");
            }

        }

        public static void startFormSingleSelect(Activity startActivity,
                                                 final String centerTitle,
                                                 Serializable showData,
                                                 final int defaultIndex,
                                                 long tag,
                                                 final int requestCode) {
            // Minimal form variant: only the title, data, default index, the form flag set to true
            // and a long tag are sent. There is no action, id, button or display extra, so the
            // screen uses its own defaults for those.
            Intent intent = new Intent(startActivity, DirectSingleSelectActivity.class);
            intent.putExtra("extra_title", centerTitle);
            intent.putExtra("extra_datas", showData);
            intent.putExtra("extra_default_index", defaultIndex);
            intent.putExtra("extra_is_form", true);
            // tag is a long here and is the only extra unique to this variant.
            intent.putExtra("extra_tag", tag);
            startIntentForResult(startActivity, intent, requestCode);
        }

        /**
         * Writes the full single-select set of extras; the intent comes last and is changed in
         * place. action, id and defaultSelected are Serializable extras, so everything they
         * reference must serialize too. Otherwise writing the intent throws inside startActivity,
         * which the launcher only logs.
         */
        private static void putSingleSelectExtras(String centerTitle, Serializable showData,
                                                  int defaultIndex, Serializable defaultSelected, Serializable action,
                                                  Serializable id, ButtonType leftType, int leftId, boolean submitOnRightClick,
                                                  ButtonType rightType, int rightId, SingleSelectActivity.OnBack onBack,
                                                  int itemLineCount, TextUtils.TruncateAt itemEllipsizeType, boolean animType,
                                                  boolean isForm, Intent intent) {
            intent.putExtra("extra_title", centerTitle);
            intent.putExtra("extra_datas", showData);
            intent.putExtra("extra_action", action);
            intent.putExtra("extra_id", id);
            intent.putExtra("extra_default_index", defaultIndex);
            intent.putExtra("extra_default_selected", defaultSelected);
            intent.putExtra("extra_submit_on_right_click", submitOnRightClick);
            // Button kinds go as their name strings, or null when no kind is given, never as enum
            // objects.
            intent.putExtra("extra_right_is", rightType != null ? rightType.name() : null);
            intent.putExtra("extra_right_res_id", rightId);
            intent.putExtra("extra_left_is", leftType != null ? leftType.name() : null);
            intent.putExtra("extra_left_res_id", leftId);
            intent.putExtra("extra_on_back", onBack);
            intent.putExtra("extra_item_max_line", itemLineCount);
            // The ellipsize type also goes as its name or null; startLoadSingleSelect instead
            // omits the key when the type is null.
            intent.putExtra("extra_item_ellipse", itemEllipsizeType != null ? itemEllipsizeType.name() : null);
            intent.putExtra("extra_animate", animType);
            intent.putExtra("extra_is_form", isForm);
        }

        public static void startLoadSingleSelect(Activity startActivity, final String centerTitle,
                                                 final SingleSelectActivity.Action action, Serializable id, LoadSingleSelectActivity.DataLoader dataLoader,
                                                 final int defaultIndex, Serializable defaultSelected,
                                                 int itemLineCount, TextUtils.TruncateAt itemEllipsizeType, int requestCode) {
            // Loader-based shortcut: a DataLoader replaces the data list, with the same
            // back-button defaults as startSingleSelect and animation off.
            startLoadSingleSelect(startActivity, centerTitle, action, id, dataLoader, defaultIndex,
                    defaultSelected, ButtonType.IMAGE_BUTTON, R.drawable.new_back_btn, false, null, 0,
                    itemLineCount, itemEllipsizeType, false, false, requestCode);
        }

        public static void startLoadSingleSelect(Activity startActivity, final String centerTitle,
                                                 final SingleSelectActivity.Action action, Serializable id, LoadSingleSelectActivity.DataLoader dataLoader,
                                                 final int defaultIndex, Serializable defaultSelected,
                                                 int itemLineCount, TextUtils.TruncateAt itemEllipsizeType, boolean isForm, int requestCode) {
            // Same defaults as above, but the caller can mark the screen as a form.
            startLoadSingleSelect(startActivity, centerTitle, action, id, dataLoader, defaultIndex,
                    defaultSelected, ButtonType.IMAGE_BUTTON, R.drawable.new_back_btn, false, null, 0,
                    itemLineCount, itemEllipsizeType, false, isForm, requestCode);
        }

        public static void startLoadSingleSelect(Activity startActivity, final String centerTitle,
                                                 final SingleSelectActivity.Action action, Serializable id, LoadSingleSelectActivity.DataLoader dataLoader,
                                                 final int defaultIndex, Serializable defaultSelected, ButtonType leftType,
                                                 int leftId, boolean submitOnRightClick, ButtonType rightType, int rightId,
                                                 int itemLineCount, TextUtils.TruncateAt itemEllipsizeType, boolean animType, boolean isForm,
                                                 int requestCode) {
            // Writes its extras inline instead of through putSingleSelectExtras: there is no
            // onBack and no data list, because the DataLoader supplies the items.
            Intent intent = new Intent(startActivity, LoadSingleSelectActivity.class);
            intent.putExtra("extra_title", centerTitle);
            intent.putExtra("extra_action", action);
            intent.putExtra("extra_id", id);
            intent.putExtra("extra_data_loader", dataLoader);
            intent.putExtra("extra_default_index", defaultIndex);
            intent.putExtra("extra_default_selected", defaultSelected);
            intent.putExtra("extra_submit_on_right_click", submitOnRightClick);
            intent.putExtra("extra_right_is", rightType != null ? rightType.name() : null);
            intent.putExtra("extra_right_res_id", rightId);
            intent.putExtra("extra_left_is", leftType != null ? leftType.name() : null);
            intent.putExtra("extra_left_res_id", leftId);
            intent.putExtra("extra_item_max_line", itemLineCount);
            // extra_item_ellipse is left out when no type is given rather than stored as null; a
            // getStringExtra read returns null either way.
            if (itemEllipsizeType != null) {
                intent.putExtra("extra_item_ellipse", itemEllipsizeType.name());
            }
            intent.putExtra("extra_animate", animType);
            intent.putExtra("extra_is_form", isForm);
            startIntentForResult(startActivity, intent, requestCode);
        }


        public static void startMultipleSelect(Activity startActivity, final String centerTitle,
                                               ArrayList<Serializable> showData, ArrayList<Integer> defaultSelectedIndexes,
                                               ArrayList<Serializable> defaultSelecteds,
                                               boolean usePrebuiltCheckController, MultipleSelectActivity.CheckController checkController, int itemLineCount,
                                               TextUtils.TruncateAt itemEllipsizeType, boolean animType, int requestCode) {
            // Only an Activity variant exists; the default selections and the check controller
            // reach the direct multiple-select screen through putMultipleSelectExtras.
            Intent intent = new Intent(startActivity, DirectMultipleSelectActivity.class);
            putMultipleSelectExtras(centerTitle, showData, defaultSelectedIndexes, defaultSelecteds,
                    usePrebuiltCheckController, checkController, itemLineCount, itemEllipsizeType,
                    animType, intent);
            startIntentForResult(startActivity, intent, requestCode);
        }

        private static void putMultipleSelectExtras(String centerTitle,
                                                    ArrayList<Serializable> showData, ArrayList<Integer> defaultSelectedIndexes,
                                                    ArrayList<Serializable> defaultSelecteds, boolean usePrebuiltCheckController,
                                                    MultipleSelectActivity.CheckController checkController, int itemLineCount,
                                                    TextUtils.TruncateAt itemEllipsizeType, boolean animType, Intent intent) {
            intent.putExtra("extra_title", centerTitle);
            intent.putExtra("extra_datas", showData);
            // Both default lists are copied into new ArrayLists, so later changes to the caller's
            // lists do not alter what this intent carries; null stays null.
            intent.putExtra("extra_default_selected_indexes", defaultSelectedIndexes != null ? new ArrayList<Integer>(
                    defaultSelectedIndexes) : null);
            intent.putExtra("extra_default_selecteds", defaultSelecteds != null ? new ArrayList<Serializable>(
                    defaultSelecteds) : null);
            // The prebuilt-controller flag and the controller object are both sent, and the screen
            // receives them side by side.
            intent.putExtra("extra_use_prebuilt_check_controller",
                    usePrebuiltCheckController);
            intent.putExtra("extra_check_controller", checkController);

            intent.putExtra("extra_item_max_line", itemLineCount);
            intent.putExtra("extra_item_ellipse",
                    itemEllipsizeType != null ? itemEllipsizeType.name() : null);

            intent.putExtra("extra_animate", animType);
        }

        public static void startLoadSingleSelectAnimated(Activity startActivity, String centerTitle,
                                                         SingleSelectActivity.Action action, Serializable id, LoadSingleSelectActivity.DataLoader dataLoader,
                                                         int defaultIndex, Serializable defaultSelected, int itemLineCount,
                                                         TextUtils.TruncateAt itemEllipsizeType, boolean animType, int requestCode) {
            // Same as the short startLoadSingleSelect, except the caller chooses the animation
            // flag.
            startLoadSingleSelect(startActivity, centerTitle, action, id, dataLoader, defaultIndex, defaultSelected,
                    ButtonType.IMAGE_BUTTON, R.drawable.new_back_btn, false, null, 0, itemLineCount,
                    itemEllipsizeType, animType, false, requestCode);
        }
    }


    public static class MissionIntents {
        /**
         * 新建任务
         *
         * @param startActivity
         * @param fromWhat      用于标记从哪个页面过来
         */
        public static void startMissionCreate(Activity startActivity, Class fromWhat) {
            // Delegates with no return target and both sids set to 0. The zeros are still sent, so
            // the create screen sees explicit 0 values rather than missing extras.
            startMissionCreate(startActivity, fromWhat, null, 0, 0);
        }

        /**
         * 新建任务
         *
         * @param startActivity
         * @param fromWhat      用于标记从哪个页面过来
         * @param returnTo      用于标记返回去的页面
         * @param groupSid
         * @param contactSid
         */
        public static void startMissionCreate(Activity startActivity, Class fromWhat, Class returnTo, long groupSid, long contactSid) {
            Intent intent = new Intent(startActivity, MissionCreateActivity.class);
            // fromWhat and returnTo are Class extras, each added only when non-null.
            if (fromWhat != null) {
                intent.putExtra("extra_from_what", fromWhat);
            }
            if (returnTo != null) {
                intent.putExtra("extra_return_to", returnTo);
            }
            intent.putExtra("extra_group_sid", groupSid);
            intent.putExtra("extra_contact_sid", contactSid);

            startIntent(startActivity, intent);
            // The enter animation runs after startIntent returns, even when the launch failed and
            // was only logged.
            ActivityAnimUtils.playEnterAnim(startActivity);
        }

        /**
         * Same extras as the five-argument overload, launched for a result under requestCode and
         * followed by the same enter animation.
         */
        public static void startMissionCreate(Activity startActivity, Class fromWhat, Class returnTo, long groupSid, long contactSid, int requestCode) {
            Intent intent = new Intent(startActivity, MissionCreateActivity.class);
            if (fromWhat != null) {
                intent.putExtra("extra_from_what", fromWhat);
            }
            if (returnTo != null) {
                intent.putExtra("extra_return_to", returnTo);
            }
            intent.putExtra("extra_group_sid", groupSid);
            intent.putExtra("extra_contact_sid", contactSid);

            startIntentForResult(startActivity, intent, requestCode);
            ActivityAnimUtils.playEnterAnim(startActivity);
        }

        /**
         * 编辑任务
         *
         * @param startActivity
         * @param taskSid
         * @param requestCode
         */
        public static void startMissionEdit(Activity startActivity, long taskSid, int requestCode) {
            Intent intent = new Intent(startActivity, MissionEditActivity.class);
            // Only the task sid is sent; the edit screen loads the rest itself and replies under
            // requestCode.
            intent.putExtra("extra_task_sid", taskSid);
            startIntentForResult(startActivity, intent, requestCode);
        }

        /**
         * 新建子任务
         *
         * @param startActivity
         * @param parentTask
         */
        public static void startMissionSubCreate(Activity startActivity, ArrayList<SimpleContact> staff, long parentTask, int requestCode) {
            Intent intent = new Intent(startActivity, MissionSubCreateActivity.class);
            // staff is added with plain putExtra, which for an ArrayList picks the Serializable
            // overload. parentTask, a long, goes under extra_parent_sid.
            intent.putExtra("extra_staff", staff);
            intent.putExtra("extra_parent_sid", parentTask);
            startIntentForResult(startActivity, intent, requestCode);
            ActivityAnimUtils.playEnterAnim(startActivity);
        }

        /**
         * 编辑子任务
         *
         * @param startActivity
         * @param subVo
         */
        public static void startMissionSubEdit(Activity startActivity, TaskVo subVo, ArrayList<SimpleContact> staff, int requestCode) {
            Intent intent = new Intent(startActivity, MissionSubEditActivity.class);
            // The sub-task view object and the staff list go together, and the result comes back
            // under requestCode.
            intent.putExtra("extra_task_vo", subVo);
            intent.putExtra("extra_staff", staff);
            startIntentForResult(startActivity, intent, requestCode);
        }

        /**
         * 编辑任务详情
         *
         * @param startActivity
         * @param task
         * @param requestCode
         */
        public static void startMissionSubEditDetails(Activity startActivity, TaskVo task, int requestCode) {
            Intent intent = new Intent(startActivity, MissionSubEditDetailsActivity.class);
            intent.putExtra("extra_task_vo", task);
            startIntentForResult(startActivity, intent, requestCode);
        }

        /**
         * Sent as its constant name by startMissionSetting, so the setting screen matches on the
         * name string, not on the enum object.
         */
        public static enum ViewType {
            CREATOR, PRINCIPAL, MEMBER
        }

        /**
         * 任务设置
         *
         * @param startActivity
         * @param parentTask
         * @param viewType
         * @param fromWhat      用于标记从哪个页面过来
         */
        public static void startMissionSetting(Activity startActivity, TaskVo parentTask, ViewType viewType, Class fromWhat, int requestCode) {
            Intent intent = new Intent(startActivity, MissionSettingActivity.class);
            // The parent task is always sent, even as null, while viewType and fromWhat are
            // skipped when null.
            intent.putExtra("extra_task_vo", parentTask);
            if (viewType != null) {
                intent.putExtra("extra_view_type", viewType.name());
            }
            if (fromWhat != null) {
                intent.putExtra("extra_from_what", fromWhat);
            }
            startIntentForResult(startActivity, intent, requestCode);
        }

        /**
         * 任务详情
         *
         * @param startActivity
         * @param taskSid
         * @param fromWhat      用于标记从哪个页面过来
         * @param returnTo      用于标记返回的页面
         */
        public static void startMissionDetails(Activity startActivity, long taskSid,
                                               Class fromWhat, Class returnTo, boolean showDiscussEntry) {
            Intent intent = new Intent(startActivity, MissionDetailsActivity.class);
            intent.putExtra("extra_task_sid", taskSid);
            if (fromWhat != null) {
                intent.putExtra("extra_from_what", fromWhat);
            }
            if (returnTo != null) {
                intent.putExtra("extra_return_to", returnTo);
            }
            // The discussion-entry flag is always sent; startMissionDetailsDefault fixes it to
            // true.
            intent.putExtra("extra_show_discuss_entry", showDiscussEntry);
            startIntent(startActivity, intent);
        }

        /**
         * 任务主列表
         *
         * @param startActivity
         */
        public static void startMissionMainList(Context startActivity) {
            // Plain list launch with no flags, so a new instance is stacked on top of any existing
            // one.
            Intent intent = new Intent(startActivity, MissionMainListActvity.class);
            startIntent(startActivity, intent);
        }

        public static void startMissionMainList(Activity startActivity, TaskVo deletedTask, TaskVo taskJustCreated) {
            Intent intent = new Intent(startActivity, MissionMainListActvity.class);
            // With CLEAR_TOP and SINGLE_TOP an existing list instance is reused and receives these
            // extras through onNewIntent instead of onCreate. The screen must handle both entry
            // points to see the deleted and just-created tasks.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The deleted and just-created task objects are each added only when non-null.
            if (deletedTask != null) {
                intent.putExtra("extra_task_deleted", deletedTask);
            }
            if (taskJustCreated != null) {
                intent.putExtra("extra_taskvo_just_created", taskJustCreated);
            }
            startIntent(startActivity, intent);
        }

        /**
         * 我发起的
         *
         * @param context
         */
        public static void startMissionMineRelease(Context context) {
            Intent intent = new Intent(context,
                    MissionMineReleaseListActvity.class);
            startIntent(context, intent);
        }

        public static void startMissionMineRelease(Context context, TaskVo deletedTask, TaskVo taskJustCreated) {
            Intent intent = new Intent(context, MissionMineReleaseListActvity.class);
            // Same reuse flags and optional task extras as the startMissionMainList overload with
            // tasks, applied to MissionMineReleaseListActvity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (deletedTask != null) {
                intent.putExtra("extra_task_deleted", deletedTask);
            }
            if (taskJustCreated != null) {
                intent.putExtra("extra_taskvo_just_created", taskJustCreated);
            }
            startIntent(context, intent);
        }


        /** 任务详情，显示讨论入口 */
        public static void startMissionDetailsDefault(Activity startActivity, long taskSid, Class fromWhat, Class returnTo) {
            startMissionDetails(startActivity, taskSid, fromWhat, returnTo, true);
        }
    }

    public static class WorkReportIntents {
        public static void startWrkReportMainList(Context context, boolean needRefresh) {
            Intent intent = new Intent(context, WrkReportMainListActivity.class);
            // needRefresh travels as key_refresh; the list is stacked without reuse flags.
            intent.putExtra("key_refresh", needRefresh);
            startIntent(context, intent);
        }

        /**
         * 新建工作报告
         *
         * @param context
         */
        public static void startCreateWorkReport(Context context, WrkReport.ReportType repotType) {
            Intent intent = new Intent(context, CreateWorkReportActivity.class);
            // The report type goes in as an object extra here, while startWrkReportCheck and
            // startWrkReportLegwrk send String.valueOf of the same kind of value, so the readers
            // differ.
            intent.putExtra("extra_work_report_type", repotType);
            startIntent(context, intent);
        }

        /**
         * @param startActivity
         * @param wrkReportVo
         * @param wrkReportSid
         * @param wrkReportServerId
         * @param focusOnReply
         */
        public static void startWrkReportDetails(Activity startActivity, WrkReportVo wrkReportVo, long wrkReportSid, int wrkReportServerId, boolean focusOnReply, int requestCode) {
            Intent intent = new Intent(startActivity, WrkReportDetailsActivity.class);
            // Sends the optional view object and both ids; the server id is an int while the sid
            // is a long, so each must be read with its matching getter.
            intent.putExtra("extra_wrkreport_vo", wrkReportVo);
            intent.putExtra("extra_wrkreport_sid", wrkReportSid);
            intent.putExtra("extra_wrkreport_id", wrkReportServerId);
            intent.putExtra("extra_show_keyboard", focusOnReply);
            startIntentForResult(startActivity, intent, requestCode);
        }

        /**
         * Lighter overload: only the sid and the keyboard flag, launched without a result.
         */
        public static void startWrkReportDetails(Activity startActivity, long wrkReportSid, boolean isNeedComment) {
            Intent intent = new Intent(startActivity,
                    WrkReportDetailsActivity.class);
            intent.putExtra("extra_wrkreport_sid", wrkReportSid);
            intent.putExtra("extra_show_keyboard", isNeedComment);
            startIntent(startActivity, intent);
        }


        /**
         * 工作报告 核对
         *
         * @param wrkReportDate
         */
        public static void startWrkReportCheck(Activity startActivity, final long wrkReportDate, WrkReport.ReportType repotType) {
            AppLog.info("IntentManager", "intentToWrkReportCheck wrkReportDate:" + wrkReportDate);
            Intent intent = new Intent(startActivity, WrkReportCheckActivity.class);
            intent.putExtra("key_date", wrkReportDate);
            // String.valueOf turns a null report type into the text null instead of throwing, so
            // the check screen then receives the four-letter string null.
            intent.putExtra("key_workreport", String.valueOf(repotType));
            // The check screen also gets the caller's package and class from
            // startActivityWithSource.
            startActivityWithSource(startActivity, intent);
        }

        /**
         * 跳转到工作报告中的签到折线图
         *
         * @param context
         * @param reportSid
         * @param date
         */
        public static void startWrkReportLegwrk(Context context, long reportSid, long date, WrkReport.ReportType repotType) {
            // A null context is ignored without logging.
            if (context != null) {
                Intent intent = new Intent(context, WrkReportLegwrkActivity.class);
                intent.putExtra("sid", reportSid);
                intent.putExtra("report_date", date);
                // Same String.valueOf rule as startWrkReportCheck: a null type arrives as the
                // string null.
                intent.putExtra("report_type", String.valueOf(repotType));
                startIntent(context, intent);
            }
        }

        /**
         * 每天工作报告统计 / 月统计
         *
         * @param startTime
         */
        public static void startDailyReportMonthlyStat(Activity startActivity, long startTime) {
            // Plain launch. The per-day, per-week and per-month stat screens go through
            // startActivityWithSource instead and also receive the caller's identity.
            Intent intent = new Intent(startActivity, DailyReportMonthlyStatActivity.class);
            intent.putExtra("extra_start_time", startTime);
            startIntent(startActivity, intent);
        }

        /**
         * 每天工作报告统计 / 日统计
         *
         * @param startTime
         * @param endTime
         */
        public static void startDailyReportPerDayStat(Activity startActivity, long startTime, long endTime) {
            Intent intent = new Intent(startActivity, DailyReportPerDayStatActivity.class);
            intent.putExtra("extra_start_time", startTime);
            intent.putExtra("extra_end_time", endTime);
            // Start and end times are sent as long extras together with the origin extras.
            startActivityWithSource(startActivity, intent);
        }

        /**
         * 每周工作报告统计 / 周统计
         *
         * @param startTime
         * @param endTime
         */
        public static void startWeeklyReportPerWeekStat(Activity startActivity, long startTime, long endTime) {
            Intent intent = new Intent(startActivity, WeeklyReportPerWeekStatActivity.class);
            intent.putExtra("extra_start_time", startTime);
            intent.putExtra("extra_end_time", endTime);
            startActivityWithSource(startActivity, intent);
        }

        /**
         * 每月工作报告统计 / 月统计
         *
         * @param startTime
         * @param endTime
         */
        public static void startMonthlyReportPerMonthStat(Activity startActivity, long startTime, long endTime) {
            Intent intent = new Intent(startActivity, MonthlyReportPerMonthStatActivity.class);
            intent.putExtra("extra_start_time", startTime);
            intent.putExtra("extra_end_time", endTime);
            startActivityWithSource(startActivity, intent);
        }


        public static void startDailyReportPersonalMonthlyStat(Activity startActivity, long date,
                                                               Contact contact, ArrayList<Long> dayOfSubmit) {
            // dayOfSubmit is an ArrayList of Long, so plain putExtra stores it via the
            // Serializable overload; the contact object is sent whole.
            Intent intent = new Intent(startActivity, DailyReportPersonalMonthlyStatActivity.class);
            intent.putExtra("extra_first_day_of_month", date);
            intent.putExtra("extra_contact", contact);
            intent.putExtra("extra_day_of_submit", dayOfSubmit);
            startIntent(startActivity, intent);
        }

        public static void startDailyReportPersonalMonthlyStatBySid(Activity startActivity, long date,
                                                                    long contactSid) {
            // Alternative entry with only the contact sid: the screen gets extra_contact_sid
            // instead of extra_contact and no submit days.
            Intent intent = new Intent(startActivity, DailyReportPersonalMonthlyStatActivity.class);
            intent.putExtra("extra_first_day_of_month", date);
            intent.putExtra("extra_contact_sid", contactSid);
            startIntent(startActivity, intent);
        }

        public static void startReportDepartStat(Activity startActivity, Long departSid, String departName,
                                                 List<Long> groupSids, String groupNames, boolean isDepart, long time, WrkReport.ReportType type,
                                                 int submitRatioMode) {

            Class c;
            // The report type picks the daily, weekly or monthly family, and submitRatioMode picks
            // within it: 0 gives the submitted screen, any other value the unsubmitted one. Any
            // type other than DAILY or WEEKLY, null included, falls to the monthly family. For
            // example, WEEKLY with mode 1 opens WeeklyReportDepartUnsubmitStatActivity.
            if (type == WrkReport.ReportType.DAILY) {
                c = submitRatioMode == 0 ? DailyReportDepartSubmitStatActivity.class : DailyReportDepartUnsubmitStatActivity.class;
            } else if (type == WrkReport.ReportType.WEEKLY) {
                c = submitRatioMode == 0 ? WeeklyReportDepartSubmitActivity.class : WeeklyReportDepartUnsubmitStatActivity.class;
            } else {
                c = submitRatioMode == 0 ? MonthlyReportDepartSubmitStatActivity.class : MonthlyReportDepartUnsubmitStatActivity.class;
            }
            Intent intent = new Intent(startActivity, c);
            // isDepart decides which half of the extras is sent: the department sid and name, or
            // the contact sids and names. The other half is never written.
            if (isDepart) {
                intent.putExtra("extra_deaprt_sid", departSid);
                intent.putExtra("extra_depart_name", departName);
            } else {
                // A null sid list becomes an empty list and a non-null one is copied, so in
                // contact mode the screen always receives a list.
                intent.putExtra("extra_contact_sids", groupSids != null ? new ArrayList<Long>(groupSids) : new ArrayList<Long>());
                intent.putExtra("extra_contact_names", groupNames);
            }
            intent.putExtra("extra_start_time", time);
            // The mode flag itself is sent as well, so the screen knows which half of the extras
            // to read.
            intent.putExtra("extra_by_depart", isDepart);
            startIntent(startActivity, intent);
        }

        /**
         * 个人日报汇总列表
         *
         * @param startActivity
         * @param leaderday
         * @param personName
         * @param time
         */
        public static void startPersonalDailyReportList(Activity startActivity, long leaderday, String personName, long time) {
            Intent intent = new Intent(startActivity, PersonalDailyReportListActivity.class);
            // The leaderday value is stored under extra_pid, next to the person's name and the
            // time.
            intent.putExtra("extra_pid", leaderday);
            intent.putExtra("extra_person_name", personName);
            intent.putExtra("extra_time", time);
            startIntent(startActivity, intent);
        }

        /**
         * 工作报告接收
         *
         * @param startActivity
         * @param leaderday
         */
        public static void startWrkreportRecved(Activity startActivity, long leaderday) {
            Intent intent = new Intent(startActivity, WrkreportRecvedActivity.class);
            // leaderday again goes under extra_pid, and the launch adds the caller's identity
            // through startActivityWithSource.
            intent.putExtra("extra_pid", leaderday);
            startActivityWithSource(startActivity, intent);
        }
    }

    public static class ReplyIntents {

        public static void startUnreadCommentList(Activity startActivity, Reply.ReplyModule module) {
            Intent intent = new Intent(startActivity, UnreadCommentListActivity.class);
            // module must be non-null because its name is taken directly; startCreateReply, by
            // contrast, accepts a null module.
            intent.putExtra("extra_module", module.name());
            startIntent(startActivity, intent);
        }

        public static void startCreateReply(Activity startActivity, Reply.ReplyModule module, long subSid, long subUid, Contact replyTo, ArrayList<Long> notifyWhom, String hint, int requestCode) {
            Intent intent = new Intent(startActivity, CreateReplyActivity.class);
            // A null module is sent as a null string. The reply-to contact and notify list are
            // optional, and the new reply comes back under requestCode.
            intent.putExtra("extra_module", module != null ? module.name() : null);
            intent.putExtra("extra_subSid", subSid);
            intent.putExtra("extra_subUid", subUid);
            intent.putExtra("extra_replyTo", replyTo);
            intent.putExtra("extra_notify_whom", notifyWhom);
            intent.putExtra("extra_hint", hint);
            startIntentForResult(startActivity, intent, requestCode);
        }
    }

    public static class LegworkIntents {
        public static void startLegWrkMainList(Activity startActivity) {
            Intent intent = new Intent(startActivity, LegWrkMainListActivity.class);
            startIntent(startActivity, intent);
        }

        /**
         * 外勤拜访 / 未拜访人列表
         *
         * @param startActivity
         * @param departOrContact
         */
        public static void startLegWrkVisitList(Activity startActivity, long departOrContact) {
            Intent intent = new Intent(startActivity, LegWrkVisitListActivity.class);
            // departOrContact, a long, is stored under title_str, and the caller's identity is
            // added by startActivityWithSource.
            intent.putExtra("title_str", departOrContact);
            startActivityWithSource(startActivity, intent);
        }

        /**
         * 外勤拜访 / 个人外勤统计
         *
         * @param startActivity
         * @param dayTime
         * @param contactName
         * @param contactSid
         */
        public static void startLegwrkPersonal(Activity startActivity, long dayTime, String contactName, long contactSid, boolean isStatics) {
            Intent intent = new Intent(startActivity, LegwrkPersonalActivity.class);
            intent.putExtra("contact_sid", contactSid);
            intent.putExtra("contact_name", contactName);
            intent.putExtra("key_day_time", dayTime);
            // isStatics is sent under key_statics together with the day, the contact name and the
            // contact sid.
            intent.putExtra("key_statics", isStatics);
            startIntent(startActivity, intent);
        }

        /**
         * 外勤/拜访统计
         *
         * @param startActivity
         * @param date
         */
        public static void startLegwrkStatistics(Activity startActivity, long date, boolean isLegwrkVisit) {
            Intent intent = new Intent(startActivity, LegwrkStatisticsActivity.class);
            intent.putExtra("date", date);
            // isLegwrkVisit maps to type 2, otherwise 1; the chat overload below uses the same 2
            // and 1 values.
            intent.putExtra("type", isLegwrkVisit ? 2 : 1);
            startActivityWithSource(startActivity, intent);
        }

        /**
         * 外勤 / 拜访统计，从聊天消息进入
         *
         * @param statistics
         */
        public static void startLegwrkStatistics(Context context, ImJsonParser.ImStatistics statistics) {
            // Filled from a chat statistics message, which must be non-null. type is 2 only when
            // the message type equals customervisitsDayStatistics exactly, and 1 for anything
            // else. A null type also gives 1, because the constant string is the receiver of
            // equals.
            Intent intent = new Intent(context, LegwrkStatisticsActivity.class);
            intent.putExtra("date", statistics.date);
            intent.putExtra("depart_name", statistics.departmentName);
            intent.putExtra("depart_sid", statistics.departmentSid);
            intent.putExtra("person_sid", statistics.personSid);
            // is_from_chat is always true on this path and absent on the other overload, so the
            // screen can tell where it was opened from.
            intent.putExtra("is_from_chat", true);
            intent.putExtra("type",
                    "customervisitsDayStatistics".equals(statistics.type) ? 2 : 1);
            startIntent(context, intent);
        }

        public static void startNewLegwork(Activity startActivity) {
            Intent intent = new Intent(startActivity, NewLegworkActivity.class);
            // The new form is opened with its animation flag set to true.
            intent.putExtra("extra_anim", true);
            startIntent(startActivity, intent);
        }


        public static void startLegwrkLocation(Activity startActivity, LocationMode lastLocation, long customerServerId) {
            // With no last location, or one whose locationTime is 0, the new legwork form opens
            // directly; otherwise the location screen opens first. Both targets get their
            // animation flag set to false.
            if (lastLocation == null || lastLocation.locationTime == 0) {
                Intent intent = new Intent(startActivity, NewLegworkActivity.class);
                // The customer id is only sent when positive, and under key_customer for the form,
                // whereas the location screen receives it under extra_customer_sid_selected.
                if (customerServerId > 0) {
                    intent.putExtra("key_customer", customerServerId);
                }
                intent.putExtra("extra_anim", false);
                startIntent(startActivity, intent);
            } else {
                Intent intent = new Intent(startActivity, LegwrkLocationActivity.class);
                if (customerServerId > 0) {
                    intent.putExtra("extra_customer_sid_selected", customerServerId);
                }
                intent.putExtra(LegwrkLocationActivity.EXTRA_ANIM, false);
                startIntent(startActivity, intent);
            }

        }

        public static void startEditLegwork(Activity startActivity, long legworkServerId, int requestCode) {
            // Defaults: not from communication, animation on.
            startEditLegwork(startActivity, legworkServerId, false, true, requestCode);
        }

        public static void startEditLegwork(Activity startActivity, long legworkServerId, boolean fromCommunication, boolean anim, int requestCode) {
            Intent intent = new Intent(startActivity, NewLegworkActivity.class);
            // The edit flag and the id to edit are always sent together, and the result comes back
            // under requestCode.
            intent.putExtra("extra_edit_state", true);
            intent.putExtra("extra_legwrk_sid_to_edit", legworkServerId);
            intent.putExtra("extra_anim", anim);
            intent.putExtra("extra_from_communication", fromCommunication);
            startIntentForResult(startActivity, intent, requestCode);
        }

        public static void startLegworkFromDraft(Activity startActivity, long draftId, int type, int requestCode) {
            Intent intent = new Intent(startActivity, NewLegworkActivity.class);
            // The long draft id is narrowed to int, so it must fit in an int: 5L stays 5, but
            // 2147483648L becomes -2147483648. The screen therefore reads it as an int.
            intent.putExtra("extra_legwork_draft_id", (int) draftId);
            intent.putExtra("extra_location_times", type);
            intent.putExtra("extra_anim", true);
            startIntentForResult(startActivity, intent, requestCode);
        }

        /**
         * 签退
         *
         * @param startActivity
         * @param draftId
         * @param customerServerId
         * @param type
         * @param requestCode
         */
        public static void startLegworkSignout(Activity startActivity, long draftId,
                                               long customerServerId, int type, int requestCode) {
            Intent intent = new Intent(startActivity, NewLegworkActivity.class);
            // Same int narrowing of the draft id as startLegworkFromDraft. The customer id is sent
            // even when 0, unlike startLegwrkLocation, and no extra_anim is set.
            intent.putExtra("extra_legwork_draft_id", (int) draftId);
            intent.putExtra("extra_legwork_signout", true);
            intent.putExtra("key_customer", customerServerId);
            intent.putExtra("extra_location_times", type);
            startIntentForResult(startActivity, intent, requestCode);
        }

        public static void startLegWrkDetail(Activity startActivity, long legworkServerId, long pid) {
            Intent intent = new Intent(startActivity, LegWrkDetailActivity.class);
            intent.putExtra("serverid", legworkServerId);
            // pid is only sent when non-zero, so a pid of 0 and a missing extra look alike to the
            // detail screen.
            if (pid != 0) {
                intent.putExtra("pid", pid);
            }
            startIntent(startActivity, intent);
        }
    }

    public static class CustomerIntents {
        public static void startCustomerSearchWithNearby(Activity startActivity, CustomerListType showType, Class returnTo) {
            Intent intent = new Intent(startActivity, CustomerSearchWithNearbyActivity.class);
            // returnTo is sent even when null. The list type goes as its toString text only when
            // non-null, and key_is_choose is always true.
            intent.putExtra("extra_activity_return_to", returnTo);
            if (showType != null) {
                intent.putExtra("key_search_type", showType.toString());
            }
            intent.putExtra("key_is_choose", true);
            startIntent(startActivity, intent);
        }

        /**
         * Result-returning form with no return class; the same list-type and choose extras are
         * sent.
         */
        public static void startCustomerSearchWithNearby(Activity startActivity, CustomerListType showType, int requestCode) {
            Intent intent = new Intent(startActivity, CustomerSearchWithNearbyActivity.class);
            if (showType != null) {
                intent.putExtra("key_search_type", showType.toString());
            }
            intent.putExtra("key_is_choose", true);
            startIntentForResult(startActivity, intent, requestCode);
        }

        public static void startCustomerSearchPublicSea(Activity startActivity, long publicSeaSid) {
            Intent intent = new Intent(startActivity, CustomerSearchActivity.class);
            // The search is fixed to the public-sea list type by enum name and carries the sea's
            // sid.
            intent.putExtra("key_search_type", CustomerListType.CUSTOMER_PUBLIC_SEA.name());
            intent.putExtra("key_public_sea_id", publicSeaSid);
            startIntent(startActivity, intent);
        }

        public static void startShowFollowmen(Activity startActivity, String title, ArrayList<Contact> contacts, ShowFollowmenActivity.FollowmenCallback action, Serializable extra) {
            Intent intent = new Intent(startActivity, ShowFollowmenActivity.class);
            intent.putExtra("extra_title", title);
            // The followers go as a Parcelable list; the callback and the opaque extra are stored
            // alongside under extra_action and extra_id.
            intent.putParcelableArrayListExtra("extra_followers", contacts);
            intent.putExtra("extra_action", action);
            intent.putExtra("extra_id", extra);
            startIntent(startActivity, intent);
        }

        public static void startUnModifyAdmin(Context context, String msg, String title) {
            // A null context is ignored; the message and title are sent as given.
            if (context != null) {
                Intent intent = new Intent(context, UnModifyAdminActivity.class);
                intent.putExtra("msg_extra", msg);
                intent.putExtra("title_extra", title);
                startIntent(context, intent);
            }
        }

        public static void startCustomerCopyTo(Activity startActivity, int customerAmount, Contact contact, MapPosition mapPos) {
            // customerAmount selects the screen: 0 opens a permission hint, 1 and 2 open a list,
            // and any other value, negatives included, opens nothing.
            switch (customerAmount) {
                case 0: {
                    Intent it = new Intent(startActivity, UnModifyHintActivity.class);
                    // In the 0 case, a SalesOppActivity caller gets the sales texts and
                    // contact_action 9, and every other caller the customer texts and
                    // contact_action 4. The content is passed as a string resource id rather than
                    // as text, unlike the title and button.
                    if (startActivity instanceof SalesOppActivity) {
                        it.putExtra("key_title", startActivity.getString(R.string.sales_could_permission));
                        it.putExtra("key_content_id", R.string.sales_not_permission_hit);
                        it.putExtra("key_btn", startActivity.getString(R.string.apply_no_leg_wrk_look_record_permission2));
                        it.putExtra("contact_action", 9);
                    } else {
                        it.putExtra("key_title", startActivity.getString(R.string.apply_no_customer_look_record_title));
                        it.putExtra("key_content_id", R.string.apply_no_customer_look_record_hint);
                        it.putExtra("key_btn", startActivity.getString(R.string.apply_no_leg_wrk_look_record_permission2));
                        it.putExtra("contact_action", 4);
                    }

                    // The map position is optional and is only added when non-null.
                    if (mapPos != null) {
                        it.putExtra("extra_map_position", mapPos);
                    }
                    startIntent(startActivity, it);
                    break;
                }
                case 1:
                case 2: {
                    Intent intent;
                    // The caller's type picks the list. A CustomerListWithNearbyActivity caller
                    // gets the copy-to-me select screen, a SalesOppActivity caller
                    // MySalesOppListActivity, and anyone else CustomerCopyToMeActivity. instanceof
                    // also matches subclasses, so the order of these checks decides which branch a
                    // subclass takes.
                    if (startActivity instanceof CustomerListWithNearbyActivity) {
                        intent = new Intent(startActivity, CustomerCopyToMeSelectActivity.class);
                        if (startActivity instanceof CustomerListSelectActivity) {
                            // The return target goes as a simple class name string, not a Class,
                            // so renaming NewLegworkActivity or OppNewActivity changes the value
                            // the select screen receives.
                            intent.putExtra("extra_activity_to_return_to", NewLegworkActivity.class.getSimpleName());
                        } else {
                            intent.putExtra("extra_activity_to_return_to", OppNewActivity.class.getSimpleName());
                        }
                        if (mapPos != null) {
                            intent.putExtra("extra_map_position", mapPos);
                        }
                    } else if (startActivity instanceof SalesOppActivity) {
                        intent = new Intent(startActivity, MySalesOppListActivity.class);
                    } else {
                        intent = new Intent(startActivity, CustomerCopyToMeActivity.class);
                    }
                    // None of the list screens is opened for a result, so the caller learns
                    // nothing back through onActivityResult.
                    startIntent(startActivity, intent);
                    break;
                }
            }
        }

        public static void startLegWrkCopyTo(Activity startActivity, int customerAmount, Contact contact) {
            // Same 0, 1 or 2 switch as startCustomerCopyTo: 0 opens the hint with fixed texts and
            // contact_action 5, 1 and 2 open the copy-to list, and any other value opens nothing.
            switch (customerAmount) {
                case 0: {
                    Intent it = new Intent(startActivity, UnModifyHintActivity.class);
                    it.putExtra("key_title", startActivity.getString(R.string.apply_no_leg_wrk_look_record_title));
                    it.putExtra("key_content_id", R.string.apply_no_leg_wrk_look_record_hint);
                    it.putExtra("key_btn", startActivity.getString(R.string.apply_no_leg_wrk_look_record_permission2));
                    it.putExtra("contact_action", 5);
                    startIntent(startActivity, it);
                    break;
                }
                case 1:
                case 2: {
                    Intent intent = new Intent(startActivity, LegWrkCopyToActvity.class);
                    startIntent(startActivity, intent);
                    break;
                }
            }
        }

        public static void startQueryReportCount(Activity startActivity, int customerAmount, Contact contact) {
            switch (customerAmount) {
                case 0: {
                    Intent it = new Intent(startActivity, UnModifyHintActivity.class);
                    // Looks up a custom display name for the module. When it is empty or null the
                    // default title is used; otherwise the name is formatted into the custom title
                    // text.
                    String queryname = ModuleNames.getCustomName((short) 57);
                    if (TextUtils.isEmpty(queryname)) {
                        it.putExtra("key_title", startActivity.getString(R.string.wrk_report_could_scan));
                    } else {
                        it.putExtra("key_title", startActivity.getString(R.string.wrk_report_could_scan_custom,queryname));
                    }

                    // The content is a string resource id, and the button and title are resolved
                    // text, matching the other hint cases.
                    it.putExtra("key_content_id", R.string.apply_no_work_report_look_record_hint);
                    it.putExtra("key_btn", startActivity.getString(R.string.apply_no_leg_wrk_look_record_permission2));
                    it.putExtra("contact_action", 8);
                    startIntent(startActivity, it);
                    break;
                }
                case 1:
                case 2: {
                    Intent intent = new Intent(startActivity, QueryReportCountActivity.class);
                    startIntent(startActivity, intent);
                    break;
                }
            }
        }

        /**
         * When the argument's static type is Activity, Java picks the Activity overload below,
         * which adds CLEAR_TOP and SINGLE_TOP. Only callers holding a plain Context reach this
         * flag-free version.
         */
        public static void startCustomerList(Context context) {
            Intent intent = new Intent(context, CustomerListActivity.class);
            startIntent(context, intent);
        }

        /**
         * 新加标记返回客户列表
         *
         * @param startActivity
         */
        public static void startCustomerList(Activity startActivity) {
            Intent intent = new Intent(startActivity, CustomerListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startIntent(startActivity, intent);
        }

        public static void startCustomerInfo(Activity startActivity, long customerSid, boolean isNeedComment) {
            // No customer view object is passed, so the info screen gets a null customer_data.
            startCustomerInfo(startActivity, customerSid, isNeedComment, null);
        }

        public static void startCustomerInfo(Activity startActivity, long customerSid, boolean isNeedComment, CustomerLineVo customerVoToShow) {
            Intent intent = new Intent(startActivity, CustomerInfoActivity.class);
            intent.putExtra("customer_sid", customerSid);
            // from_pkg and from_activity are written by hand with the same keys
            // startActivityWithSource uses; the launch then goes through plain startIntent.
            intent.putExtra("from_pkg", startActivity.getPackageName());
            intent.putExtra("from_activity", startActivity.getClass().getName());
            // customer_data may be null, and is then stored as a null extra.
            intent.putExtra("customer_data", customerVoToShow);
            startIntent(startActivity, intent);
        }

        public static void startCustomerSeaInfo(Activity startActivity, long customerSid) {
            Intent intent = new Intent(startActivity, CustomerInfoActivity.class);
            intent.putExtra("customer_sid", customerSid);
            intent.putExtra("from_pkg", startActivity.getPackageName());
            intent.putExtra("from_activity", startActivity.getClass().getName());
            // Same origin extras as startCustomerInfo plus IS_FROM_CUATOMER_SEA set to true, and
            // no customer view object.
            intent.putExtra("IS_FROM_CUATOMER_SEA", true);
            startIntent(startActivity, intent);
        }

        public static void startCustomerListSelect(Activity startActivity, Class returnTo, boolean showNearby, MapPosition mapPos, boolean showCC, int requestCode) {
            // Delegates with showSelected false and -1 as the selected id.
            startCustomerListSelect(startActivity, returnTo, showNearby, mapPos, showCC, false, -1, requestCode);
        }

        public static void startCustomerListSelect(Activity startActivity, Class returnTo, boolean showNearby, MapPosition mapPos, boolean showCC, boolean showSelected, long selectedSid, int requestCode) {
            startCustomerListSelect(startActivity, returnTo, showNearby, mapPos, showCC, false, -1, requestCode, "");
        }

        public static void startCustomerListSelect(Activity startActivity, Class returnTo, boolean showNearby, MapPosition mapPos, int requestCode, String selected_field_id) {
            startCustomerListSelect(startActivity, returnTo, showNearby, mapPos, false, false, -1, requestCode, selected_field_id);
        }

        /**
         * The field id is always sent, including an empty string. extra_position is only sent when
         * showNearby is true, so a map position passed with that flag off is dropped.
         */
        public static void startCustomerListSelect(Activity startActivity, Class returnTo, boolean showNearby, MapPosition mapPos, boolean showCC, boolean showSelected, long selectedSid, int requestCode, String selected_field_id) {
            Intent intent = new Intent(startActivity, CustomerListSelectActivity.class);
            intent.putExtra("extra_activity_return_to", returnTo);
            intent.putExtra("extra_show_nearby", showNearby);
            intent.putExtra("select_field_id", selected_field_id);
            if (showNearby) {
                intent.putExtra("extra_position", mapPos);
            }
            intent.putExtra("extra_show_cc", showCC);
            intent.putExtra("extra_show_selected_tag", showSelected);
            // extra_selected_id is only sent when showSelected is true, while the flag itself is
            // always sent.
            if (showSelected) {
                intent.putExtra("extra_selected_id", selectedSid);
            }
            startIntentForResult(startActivity, intent, requestCode);
        }

        /**
         * Each of the three selection lists is optional and only sent when non-null. The nearby
         * position follows the same showNearby rule as the single-select list.
         */
        public static void startCustmMultipleSelect(Activity startActivity, ArrayList<Long> selectedIds, ArrayList<CustomerLineVo> selectedVos, ArrayList<Customer> selectedCustms, Class returnTo, boolean showNearby, MapPosition mapPos, boolean showCC, int requestCode, String selected_field_id) {
            Intent intent = new Intent(startActivity, CustmMultipleSelectActivity.class);
            intent.putExtra("extra_activity_return_to", returnTo);
            intent.putExtra("select_field_id", selected_field_id);
            intent.putExtra("extra_show_nearby", showNearby);
            if (showNearby) {
                intent.putExtra("extra_position", mapPos);
            }
            intent.putExtra("extra_show_cc", showCC);
            if (selectedIds != null) {
                intent.putExtra("extra_selected_ids", selectedIds);
            }
            if (selectedVos != null) {
                intent.putExtra("extra_selected_vos", selectedVos);
            }
            if (selectedCustms != null) {
                intent.putExtra("extra_selected_custms", selectedCustms);
            }
            startIntentForResult(startActivity, intent, requestCode);
        }

        public static void startCustmMultipleChoose(Activity startActivity, int requestCode, @NonNull CustmChooseParam param) {
            // A disabled parameter opens nothing. param must not be null, because disabled is read
            // directly.
            if (!param.disabled) {
                Intent intent = new Intent(startActivity, CustmMultipleChooseActivity.class);
                intent.putExtra("extra_chooser_param", param);
                startIntentForResult(startActivity, intent, requestCode);
            }
        }

        /**
         * Short form: only the CC flag and the return class, with no nearby, selection or field-id
         * extras.
         */
        public static void startCustomerListSelect(Activity startActivity, Class returnTo, boolean showCC, int requestCode) {
            Intent intent = new Intent(startActivity, CustomerListSelectActivity.class);
            intent.putExtra("extra_show_cc", showCC);
            intent.putExtra("extra_activity_return_to", returnTo);
            startIntentForResult(startActivity, intent, requestCode);
        }

        public static void startCustomerNew(Activity startActivity) {
            Intent intent = new Intent(startActivity, CustomerNewActivity.class);
            // Uses the fixed request code 110, as does startCustomerNewFromScan.
            startIntentForResult(startActivity, intent, 110);
        }

        public static void startCustomerNewFromScan(Activity startActivity, String fromScan, Class returnTo) {
            Intent intent = new Intent(startActivity, CustomerNewActivity.class);
            // The scanned text is passed as one string, together with the return class.
            intent.putExtra("extra_customer_from_scanner", fromScan);
            intent.putExtra("extra_activity_return_to", returnTo);
            startIntentForResult(startActivity, intent, 110);
        }

        public static void startCustomerNew(Activity startActivity, Class returnTo) {
            Intent intent = new Intent(startActivity, CustomerNewActivity.class);
            // Unlike the other new-customer helpers, this one launches without a result and sets
            // extra_hide_visible_range to true.
            intent.putExtra("extra_hide_visible_range", true);
            intent.putExtra("extra_activity_return_to", returnTo);
            startIntent(startActivity, intent);
        }

        public static void startCustomerNewInSea(Activity startActivity, long sidOfSea, Class returnTo, Integer requestCode) {
            Intent intent = new Intent(startActivity, CustomerNewActivity.class);
            intent.putExtra("extra_hide_visible_range", true);
            intent.putExtra("extra_activity_return_to", returnTo);
            // The sea variant also sends extra_no_folloer set to true and the sea's sid.
            intent.putExtra("extra_no_folloer", true);
            intent.putExtra("extra_custmsea_sid", sidOfSea);
            // A null requestCode means a plain launch; otherwise the boxed value is unboxed for a
            // result launch.
            if (requestCode == null) {
                startIntent(startActivity, intent);
            } else {
                startIntentForResult(startActivity, intent, requestCode);
            }

        }

        public static void startCustomerUpdate(Activity startActivity, long customerSid) {
            Intent intent = new Intent(startActivity, CustomerUpdateActivity.class);
            intent.putExtra("extra_customer_sid", customerSid);
            startIntent(startActivity, intent);
        }

        public static void startCustomerOverride(Activity startActivity, long customerSid, Customer customerToOverride, boolean returnToNewLegwork) {
            Intent intent = new Intent(startActivity, CustomerUpdateActivity.class);
            intent.putExtra("extra_customer_sid", customerSid);
            // The cast picks the Parcelable overload of putExtra for the customer, and
            // extra_override is always true in this helper.
            intent.putExtra("extra_customer_to_override", (Parcelable) customerToOverride);
            intent.putExtra("extra_override", true);
            intent.putExtra("extra_return_to_new_legwork", returnToNewLegwork);
            startIntent(startActivity, intent);
        }

        public static void startSimilarCustomer(Activity startActivity, Customer customer, ArrayList<SimilarCustomerResponse.SimilarCustomerLineEntity> similarCustomers, Class returnTo, int requestCode) {
            Intent intent = new Intent(startActivity, SimilarCustomerActivity.class);
            // The same Parcelable cast is applied to the customer here, while the similar
            // customers go as a Parcelable list.
            intent.putExtra("extra_customer", (Parcelable) customer);
            intent.putParcelableArrayListExtra("extra_similar_customers", similarCustomers);
            intent.putExtra("extra_activity_return_to", returnTo);
            startIntentForResult(startActivity, intent, requestCode);
        }

        public static void startCustomerFilterType(Activity startActivity) {
            Intent intent = new Intent(startActivity, CustomerFilterTypeActivity.class);
            startIntent(startActivity, intent);
            // The enter animation runs after the launch, whether or not the launch succeeded.
            ActivityAnimUtils.playEnterAnim(startActivity);
        }

        public static void startCustomerFiltered(Activity startActivity, MapPosition mapPos, int customerDistance, ArrayList<CustomerType> customerTypeSelected,
                                                 ArrayList<CustomerLineVo> customerVosSelected, int amount, boolean contact) {
            Intent intent = new Intent(startActivity, CustomerFilteredActivity.class);
            intent.putParcelableArrayListExtra("extra_custm_filtered", customerVosSelected);
            // The boolean named contact is stored as extra_show_distance; the map position and
            // distance are always sent, even when null or 0.
            intent.putExtra("extra_show_distance", contact);
            intent.putExtra("extra_custm_amount", amount);
            intent.putParcelableArrayListExtra("extra_custm_type", customerTypeSelected);
            intent.putExtra("extra_position", mapPos);
            intent.putExtra("extra_distance", customerDistance);
            startIntent(startActivity, intent);
        }


        public static void startCustmFilterMassTexting(Activity startActivity, DomainSmsPrerequisiteRsp rsp) {
            Intent intent = new Intent(startActivity, CustmFilterMassTextingActivity.class);
            // The prerequisites response object is the only extra sent.
            intent.putExtra("extra_prerequisites", rsp);
            startIntent(startActivity, intent);
        }

        /**
         * 启动客户群发短信界面
         *
         * @param startActivity
         * @param labelDoc
         * @param custmType
         * @param custmCount
         * @param smsSurplusCount
         * @param smsSign
         * @param eachSmsLen
         * @param excludeCustmSids
         */
        public static void startCustmMassTexting(Activity startActivity, CustomerLabelDoc labelDoc, int custmType, SmsCustmCount custmCount, long smsSurplusCount, String smsSign, int eachSmsLen, ArrayList<Long> excludeCustmSids) {
            // smsSurplusCount goes under extra_sms_remaining_count, and the excluded customer sids
            // go as a list through the Serializable overload.
            Intent intent = new Intent(startActivity, CustmMassTextingActivity.class);
            intent.putExtra("extra_custm_label_doc", labelDoc);
            intent.putExtra("extra_custm_count", custmCount);
            intent.putExtra("extra_custm_type", custmType);
            intent.putExtra("extra_sms_remaining_count", smsSurplusCount);
            intent.putExtra("extra_sms_sign", smsSign);
            intent.putExtra("extra_each_sms_len", eachSmsLen);
            intent.putExtra("extra_custms_excluded", excludeCustmSids);
            startIntent(startActivity, intent);
        }

        /**
         * 提示界面
         *
         * @param startActivity
         * @param title
         * @param btn
         * @param resourceId
         */
        public static void startUnModifyHint(Activity startActivity, String title, String btn, int resourceId) {
            // Generic hint: the caller supplies the title, button text and a content string
            // resource id, and contact_action is fixed at 11.
            Intent intent = new Intent(startActivity, UnModifyHintActivity.class);
            intent.putExtra("key_title", title);
            intent.putExtra("key_btn", btn);
            intent.putExtra("key_content_id", resourceId);
            intent.putExtra("contact_action", 11);
            startIntent(startActivity, intent);
        }

        public static void startCustmsSelected(Activity startActivity, CustomerLabelDoc labelDoc, int custmType, String smsSign, int eachSmsLen) {
            Intent intent = new Intent(startActivity, CustmsSelectedActivity.class);
            intent.putExtra("extra_custm_label_doc", labelDoc);
            intent.putExtra("extra_custm_type", custmType);
            intent.putExtra("extra_sms_sign", smsSign);
            intent.putExtra("extra_each_sms_len", eachSmsLen);
            startIntent(startActivity, intent);
        }

        public static void startCustmsSelectedReView(Activity startActivity, CustomerLabelDoc labelDoc, int custmType, ArrayList<Long> excludeCustmSids, int requestCode) {
            // The review screen gets the label doc, type and excluded sids, and replies under
            // requestCode.
            Intent intent = new Intent(startActivity, CustmsSelectedReViewActivity.class);
            intent.putExtra("extra_custm_label_doc", labelDoc);
            intent.putExtra("extra_custm_type", custmType);
            intent.putExtra("extra_custms_excluded", excludeCustmSids);
            startIntentForResult(startActivity, intent, requestCode);
        }

        public static void startCustomerSearchNearby(Activity startActivity, CustomerListType listType, Class returnTo) {
            // Sends the same extras as the first startCustomerSearchWithNearby overload, under a
            // separate name.
            Intent intent = new Intent(startActivity, CustomerSearchWithNearbyActivity.class);
            intent.putExtra("extra_activity_return_to", returnTo);
            if (listType != null) {
                intent.putExtra("key_search_type", listType.toString());
            }
            intent.putExtra("key_is_choose", true);
            startIntent(startActivity, intent);
        }

        public static void startCustomerSearchNearbyForResult(Activity startActivity, CustomerListType listType, int requestCode) {
            // Sends the same extras as the result-returning startCustomerSearchWithNearby
            // overload.
            Intent intent = new Intent(startActivity, CustomerSearchWithNearbyActivity.class);
            if (listType != null) {
                intent.putExtra("key_search_type", listType.toString());
            }
            intent.putExtra("key_is_choose", true);
            startIntentForResult(startActivity, intent, requestCode);
        }
    }

    public static class WorkflowIntents {

        /**
         * 进入审批界面
         *
         * @param context Context
         * @param entity  审批对象
         */
        public static void startApprovalActivity(Context context, WorkflowEntity entity, String string) {
            AppLog.info("IntentManager", "intentToApprovalActivity, entity=" + entity);
            // A null entity opens nothing after the log line. Only a copyto task type goes to the
            // CC screen; a null taskType or any other value goes to the approval screen. Both
            // receive the entity under dataitem.
            if (entity != null) {
                // 判断是否抄送给我的
                if (entity.taskType != null && entity.taskType == TaskType.copyto) {
                    Intent intent = new Intent(context, WorkflowCCToMeApprovalActivity.class);
                    intent.putExtra("dataitem", entity);
                    startIntent(context, intent);
                } else {
                    Intent intent = new Intent(context, NewWorkFlowApprovalActivity.class);
                    intent.putExtra("dataitem", entity);
                    startIntent(context, intent);
                }

            }
        }

        public static void startApprovalActivity(Context context, String processInstanceId) {
            AppLog.info("IntentManager", "intentToApprovalActivity, processInstId=" + processInstanceId);
            // Opens the approval screen by process instance id only, with no task id, origin or
            // discussion flag.
            Intent intent = new Intent(context, NewWorkFlowApprovalActivity.class);
            intent.putExtra("EXTRA_PROCESSINSTID", processInstanceId);
            startIntent(context, intent);
        }

        /**
         * 进入审批界面
         *
         * @param context            Context
         * @param processInstanceId  申请/任务实例ID
         * @param taskInstId         任务实例ID
         * @param taskOrigin         任务实例原始状态
         * @param isShowDiscussIcon, 是否可以评论
         */
        public static void startApprovalActivity(Context context, String processInstanceId,
                                                 String taskInstId, String taskOrigin, boolean isShowDiscussIcon, String from) {
            AppLog.info("IntentManager", "intentToApprovalActivity, processId="
                    + processInstanceId + ", tid=" + taskInstId);
            // The task instance id, origin and discussion-icon flag accompany the process id,
            // using the same EXTRA_ keys as the other approval entries.
            Intent intent = new Intent(context, NewWorkFlowApprovalActivity.class);
            intent.putExtra("EXTRA_PROCESSINSTID", processInstanceId);
            intent.putExtra("EXTRA_TASKINSTID", taskInstId);
            intent.putExtra("EXTRA_TASKORIGIN", taskOrigin);
            intent.putExtra("extra_show_discuss_icon", isShowDiscussIcon);
            startIntent(context, intent);
        }

        public static void startApplyFinish(
                Context context,
                /** 申请/任务编号 */
                String taskInstanceId,
                /** 申请/任务实例ID */
                String processInstanceId,
                /** 任务实例原始状态 */
                String taskOrigin
        ) {
            AppLog.info("IntentManager", "startApplyFinish, taskInstanceId=" + taskInstanceId
                    + ", processInstanceId=" + processInstanceId);
            // Uses the same EXTRA_ keys as the approval screen but targets the apply-finish
            // screen.
            Intent intent = new Intent(context, WorkflowApplyFinishActivity.class);
            intent.putExtra("EXTRA_PROCESSINSTID", processInstanceId);
            intent.putExtra("EXTRA_TASKINSTID", taskInstanceId);
            intent.putExtra("EXTRA_TASKORIGIN", taskOrigin);
            startIntent(context, intent);
        }

        /**
         * 进入到更改消息提醒界面
         *
         * @param context Context
         */
        public static void startNewNotifyPrivilege(Context context, String workflow_type_id, LegWorkPermission.PermissionType permissionTypeNew) {
            Intent intent = new Intent(context, NewNotifyPrivilegeActivity.class);

            // Long.parseLong runs before startIntent, so a null or non-numeric id throws
            // NumberFormatException to the caller instead of being logged. For example, 42 becomes
            // 42L, while an empty string throws. Every apply helper below parses its type id the
            // same way.
            intent.putExtra("extra_workflow_type_id", Long.parseLong(workflow_type_id));
            // The permission type is stored under the generic data key.
            intent.putExtra("data", permissionTypeNew);

            startIntent(context, intent);
        }

        /**
         * 申请更改部门职位
         *
         * @param context         Context
         * @param workflow_typ_id
         */
        public static void startModifyDepartPos(Context context, String workflow_typ_id, String sid) {
            Intent intent = new Intent(context, ApplyModifyDepartPosActivity.class);
            intent.putExtra("extra_workflow_type_id", Long.parseLong(workflow_typ_id));
            startIntent(context, intent);
        }

        public static void startChangeBindPhone(Context context, String workflow_typ_id, String sid, String ref_string) {
            Intent intent = new Intent(context, ApplyChangeBindPhoneActivity.class);
            intent.putExtra("extra_workflow_type_id", Long.parseLong(workflow_typ_id));
            // ref_string is passed through under extra_device_info.
            intent.putExtra("extra_device_info", ref_string);
            startIntent(context, intent);
        }

        public static void startChangeName(Context context, String workflow_typ_id, String sid) {
            Intent intent = new Intent(context, ApplyChangeNameActivity.class);
            intent.putExtra("extra_workflow_type_id", Long.parseLong(workflow_typ_id));
            startIntent(context, intent);
        }

        public static void startStorePrivilege(Context context, String workflow_typ_id, String sid) {
            Intent intent = new Intent(context, ApplyStorePrivilegeActivity.class);
            intent.putExtra("extra_workflow_type_id", Long.parseLong(workflow_typ_id));
            startIntent(context, intent);
        }


        /**
         * 申请更改工作计划权限
         *
         * @param context         Context
         * @param workflow_typ_id
         */
        public static void startPlanWorkPrivilege(Context context, String workflow_typ_id, String sid, ArrayList<PwLinkVo> pw_links) {
            Intent intent = new Intent(context, ApplyPlanWorkPrivilegeActivity.class);
            intent.putExtra("extra_workflow_type_id", Long.parseLong(workflow_typ_id));
            // The apply mode goes as the CREATE constant's name, and the plan-work links are added
            // only when non-null.
            intent.putExtra("extra_create_or_edit_mode", BaseApplyActivity.ApplyMode.CREATE.name());
            if (pw_links != null) {
                intent.putParcelableArrayListExtra("extra_planwork_data_list", pw_links);
            }
            startIntent(context, intent);
        }

        /**
         * 群发短信申请
         *
         * @param context         Context
         * @param workflow_typ_id
         */
        public static void startBulkSms(Context context, String workflow_typ_id, String sid) {
            Intent intent = new Intent(context, ApplyBulkSmsActivity.class);
            intent.putExtra("extra_workflow_type_id", Long.parseLong(workflow_typ_id));
            startIntent(context, intent);
        }

        /**
         * 创建外勤处理结果
         */
        public static void startCreateOutattendResultApply(Context context, String typeId,
                                                           LegWorkPermission.PermissionType permissionTypeNew) {
            Intent intent = new Intent(context, CreateOutattendResultApplyActivity.class);
            intent.putExtra("extra_workflow_type_id", Long.parseLong(typeId));
            // The permission type is stored under the generic data key, as in
            // startNewNotifyPrivilege.
            intent.putExtra("data", permissionTypeNew);
            startIntent(context, intent);
        }

        /**
         * 创建考勤处理申请
         */
        public static void startCreateWorkattendResultApply(Context context, String typeId, String sid) {
            Intent intent = new Intent(context, CreateWorkattendResultApplyActivity.class);
            intent.putExtra("extra_workflow_type_id", Long.parseLong(typeId));
            startIntent(context, intent);
        }

        public static void startWorkflowMain(Context context, boolean backToFrom) {
            Intent intent = new Intent(context, WorkflowMainActivity.class);
            // backToFrom goes under back_to_from.
            intent.putExtra("back_to_from", backToFrom);
            startIntent(context, intent);
        }

        public static void startWorkFlowApproval(Context context, WorkflowEntity workflowEntity) {
            // Unlike startApprovalActivity with an entity, this always opens the approval screen,
            // even for a copyto task, and does not check the entity for null.
            AppLog.info("IntentManager", "intentToWorkFlowApprovalActivity, workflowEntity=" + workflowEntity);
            Intent intent = new Intent(context, NewWorkFlowApprovalActivity.class);
            intent.putExtra("dataitem", workflowEntity);
            startIntent(context, intent);
        }

        public static void startWorkflowDetail(Context context, String processInstanceId, String from) {
            // Opens by process instance id through the two-argument approval overload.
            startApprovalActivity(context, processInstanceId);
        }
    }

    public static class NoteIntents {
        public static final void startNewNote(Activity startActivity, String filePath, long gid) {
            Intent intent = new Intent(startActivity, NoteNewActivity.class);
            intent.putExtra("extra_gid", gid);
            // The filePath string is sent under text_content together with the gid.
            intent.putExtra("text_content", filePath);
            startIntent(startActivity, intent);
        }

        public static final void startNewNote(Activity startActivity, String filePath, long gid, int requestCode) {
            Intent intent = new Intent(startActivity, NoteNewActivity.class);
            intent.putExtra("extra_gid", gid);
            intent.putExtra("text_content", filePath);
            // Result-returning twin of the three-argument startNewNote.
            startIntentForResult(startActivity, intent, requestCode);
        }

        public static final void startNewNoteWithPictures(Activity startActivity, String url, String position, ArrayList<String> picturesString, long gid) {
            Intent intent = new Intent(startActivity, NoteNewActivity.class);
            // The pictures go as a list of strings; the url is stored under text_content and the
            // position string under extra_location.
            intent.putStringArrayListExtra("extra_picture_jsons", picturesString);
            intent.putExtra("extra_gid", gid);
            intent.putExtra("text_content", url);
            intent.putExtra("extra_location", position);
            startIntent(startActivity, intent);
        }

        public static final void startNoteViewDetail(Activity activity, long serverId, long gid, boolean transmitted) {
            // transmitted is forwarded as extra_transmitted alongside the note's server id and
            // gid.
            Intent i = new Intent(activity, NoteViewDetailActivity.class);
            i.putExtra("extra_note_server_id", serverId);
            i.putExtra("extra_gid", gid);
            i.putExtra("extra_transmitted", transmitted);
            startIntent(activity, i);
        }

        public static final void startNotepadList(Activity startActivity, long gid) {
            Intent i = new Intent(startActivity, NotepadListActivity.class);
            // Only the gid is sent to the notepad list.
            i.putExtra("extra_gid", gid);
            startIntent(startActivity, i);
        }
    }

    public static class PhotoPickerIntents {

        public static void startPhotoPickerMultiple(Activity startActivity, int photoLimit, int moduleLimitation,
                                                    int partSelected, List<String> originPathsSelectedPart,
                                                    int requestCode) {
            // Delegates with no callback, originals off by default and animation on.
            startPhotoPickerMultiple(startActivity, photoLimit, moduleLimitation, partSelected, originPathsSelectedPart, false, null, true, requestCode);
        }

        public static void startPhotoPickerMultiple(Activity startActivity, int photoLimit, int moduleLimitation,
                                                    PhotoPickerActivity.PhotoCallback action, int requestCode) {
            // Callback form: 0 selected elsewhere and no preselected paths.
            startPhotoPickerMultiple(startActivity, photoLimit, moduleLimitation, 0, null, false, action, true, requestCode);
        }

        public static void startPhotoPickerMultiple(
                Activity startActivity, int photoLimit, int moduleLimitation,
                int partSelected,
                List<String> originPathsSelectedPart,
                boolean originDefault, PhotoPickerActivity.PhotoCallback action, boolean animate,
                int requestCode) {
            Intent intent = new Intent(startActivity,
                    PhotoPickerMultipleSelectActivity.class);
            intent.putExtra("extra_photo_count_limit", photoLimit);
            intent.putExtra(
                    "extra_module_photo_count_limit",
                    moduleLimitation);
            intent.putExtra(
                    "extra_photo_other_part_selected_num",
                    partSelected);
            // The List is cast to ArrayList for putStringArrayListExtra. null passes through, but
            // a list of another type throws ClassCastException before the launch, outside
            // startIntentForResult's catch.
            intent.putStringArrayListExtra(
                    "extra_input_photos_selected",
                    (ArrayList<String>) originPathsSelectedPart);
            intent.putExtra("extra_original_default",
                    originDefault);
            intent.putExtra("extra_action", action);
            intent.putExtra("extra_anim", animate);
            startIntentForResult(startActivity, intent, requestCode);
            // The caller-side enter animation runs after every launch here, whatever value animate
            // has.
            ActivityAnimUtils.playEnterAnim(startActivity);
        }

        public static void startPhotoPickerSingle(Activity startActivity,
                                                  boolean scale, int requestCode) {
            Intent intent = new Intent(startActivity,
                    PhotoPickerSingleSelectActivity.class);
            // The scale flag is the only setting; the pass_data overload below adds a string that
            // the picker receives under pass_data.
            intent.putExtra("extra_scale", scale);
            startIntentForResult(startActivity, intent, requestCode);
            ActivityAnimUtils.playEnterAnim(startActivity);
        }

        public static void startPhotoPickerSingle(Activity startActivity,
                                                  boolean scale, String pass_data, int requestCode) {
            Intent intent = new Intent(startActivity,
                    PhotoPickerSingleSelectActivity.class);
            intent.putExtra("extra_scale", scale);
            intent.putExtra("pass_data", pass_data);
            startIntentForResult(startActivity, intent, requestCode);
            ActivityAnimUtils.playEnterAnim(startActivity);
        }

        /**
         * 裁剪图片
         *
         * @param startActivity
         * @param picturePath      拟裁剪的图片地址
         * @param mulitComponent   多组件传递参数
         * @param requestCode
         */
        public static void startImageScaleNew(Activity startActivity, String picturePath, String mulitComponent, int requestCode) {
            Intent intent = new Intent(startActivity,
                    ImageScaleNewActivity.class);
            // The picture path goes under bitmappath and the multi-component string under
            // multi_component_transfer_data.
            intent.putExtra("bitmappath", picturePath);
            intent.putExtra("multi_component_transfer_data", mulitComponent);
            startIntentForResult(startActivity, intent, requestCode);
        }

        public static void startCompressMultiplePhoto(Activity startActivity, int photoCountLimit, boolean generateMediumThumbWhenOriginal,
                                                      int rightBtnTextId,
                                                      int requestCode) {
            // Defaults: originals off, no action or extra, no thumb rules and no override.
            startCompressMultiplePhoto(startActivity, photoCountLimit, false, null, null, generateMediumThumbWhenOriginal, rightBtnTextId, null, requestCode);
        }

        public static void startCompressMultiplePhoto(Activity startActivity, int photoCountLimit, boolean originalDefault,
                                                      CompressMultiplePhotoPicker.CompressAction action,
                                                      Serializable actionExtra,
                                                      int requestCode) {
            // Delegates with generateMediumThumbWhenOriginal false.
            startCompressMultiplePhoto(startActivity, photoCountLimit, originalDefault, action, actionExtra, false, requestCode);
        }

        public static void startCompressMultiplePhoto(Activity startActivity, int photoCountLimit, boolean originalDefault,
                                                      CompressMultiplePhotoPicker.CompressAction action,
                                                      Serializable actionExtra,
                                                      boolean generateMediumThumbWhenOriginal,
                                                      int requestCode) {
            // Delegates with right-button text id 0 and no thumb rules.
            startCompressMultiplePhoto(startActivity, photoCountLimit, originalDefault, action, actionExtra, generateMediumThumbWhenOriginal, 0, null, requestCode);
        }

        public static void startCompressMultiplePhoto(Activity startActivity, int photoCountLimit,
                                                      boolean originalDefault,
                                                      CompressMultiplePhotoPicker.CompressAction action,
                                                      Serializable actionExtra,
                                                      boolean generateMediumThumbWhenOriginal,
                                                      int rightBtnTextId,
                                                      BitmapUtils.Rules createNewThumbRules,
                                                      boolean overrideIfExists,
                                                      int requestCode) {
            // Writes every compress-picker extra itself, with extra_anim fixed to true. The last
            // overload sends one CompressMultiplePickerParams object under extra_picker_params
            // instead of these keys.
            Intent intent = new Intent(startActivity,
                    CompressMultiplePhotoPicker.class);
            intent.putExtra("extra_photo_count_limit",
                    photoCountLimit);
            intent.putExtra("extra_business_action",
                    action);
            intent.putExtra("extra_extra",
                    actionExtra);
            intent.putExtra("extra_original_default",
                    originalDefault);
            intent.putExtra(
                    "extra_generate_medium_thumb_when_original",
                    generateMediumThumbWhenOriginal);
            intent.putExtra("extra_right_btn_text_id",
                    rightBtnTextId);
            intent.putExtra("extra_anim", true);
            intent.putExtra("extra_thumb_rules",
                    createNewThumbRules);
            intent.putExtra("extra_override_if_exists",
                    overrideIfExists);
            startIntentForResult(startActivity, intent, requestCode);
        }

        public static void startCompressMultiplePhoto(Activity startActivity, int photoCountLimit,
                                                      boolean originalDefault,
                                                      CompressMultiplePhotoPicker.CompressAction action,
                                                      Serializable actionExtra,
                                                      boolean generateMediumThumbWhenOriginal,
                                                      int rightBtnTextId,
                                                      BitmapUtils.Rules createNewThumbRules,
                                                      int requestCode) {
            // Delegates with overrideIfExists false.
            startCompressMultiplePhoto(startActivity, photoCountLimit, originalDefault, action, actionExtra, generateMediumThumbWhenOriginal,
                    rightBtnTextId, createNewThumbRules, false, requestCode);
        }

        public static void startCompressMultiplePhoto(Activity startActivity, CompressMultiplePickerParams params, int requestCode) {
            Intent intent = new Intent(startActivity, CompressMultiplePhotoPicker.class);
            intent.putExtra("extra_picker_params", params);
            startIntentForResult(startActivity, intent, requestCode);
        }
    }

    public static class ChatIntents {
        public static final void startTransformChat(Context context, ArrayList<IMBaseChatMessage> msg) {
            // Before forwarding, each message takes the content type of its first content;
            // messages with a null or empty content list keep their type. msg must be non-null,
            // since the loop throws otherwise, before the launch.
            for (IMBaseChatMessage message : msg) {
                if (ListUtils.isNotEmpty(message.contents)) {
                    IMChatContent content = message.contents.get(0);
                    // Logs each first content's type and text before the type is copied.
                    AppLog.info("IntentManager", "[分享] type:" + content.contentType + " text:" + content.text);
                    message.setContentType(content.contentType);
                }
            }

            Intent i = new Intent();
            // The messages are forwarded in their changed state, as a Parcelable list under
            // message.
            i.putParcelableArrayListExtra("message", msg);
            i.setClass(context, TransformChatActivity.class);
            startIntent(context, i);
        }
    }

    /** 旧调用处使用的名字 */
    public static class MiscIntentsHolder extends MiscIntents {
    }

    /**
     * Mixed helpers: group giving, the map screen in several modes, image viewing, contact lists,
     * hints, web pages and the generic chooser.
     */
    public static class MiscIntents {

        public static void startGiveGroups(Activity startActivity, String centerTitle, ArrayList<Group> groups,
                                           ArrayList<Contact> existContacts, int requestCode, boolean animate) {
            // The groups and already present contacts go as Parcelable lists, and the animation
            // flag is stored under animtype.
            Intent intent = new Intent(startActivity, GiveGroupsActivity.class);
            intent.putExtra("extraTitle", centerTitle);
            intent.putParcelableArrayListExtra("groups", groups);
            intent.putParcelableArrayListExtra("existContacts", existContacts);
            intent.putExtra("animtype", animate);
            startIntentForResult(startActivity, intent, requestCode);
        }

        public static void startMapShareLocation(Activity startActivity, int requestCode, String centerTitle) {
            Intent intent = new Intent();
            // Map intents are implicit: only ACTION_MAP is set, so the system resolves the target,
            // and a failure to find one is logged by the launcher. The mode travels as the ordinal
            // of a LocationMode2 constant, so reordering that enum changes the number every map
            // helper sends.
            intent.setAction(ActionNames.ACTION_MAP);
            intent.putExtra("type", MapActivity.LocationMode2.SHARE_LOCATION.ordinal());
            intent.putExtra("center_title", centerTitle);
            intent.putExtra("enter_animate", true);
            startIntentForResult(startActivity, intent, requestCode);
        }

        /**
         * Adds right_title; otherwise identical to the overload above.
         */
        public static void startMapShareLocation(Activity context, int requestCode, String title, String right) {
            Intent intent = new Intent();
            intent.setAction(ActionNames.ACTION_MAP);
            intent.putExtra("type", MapActivity.LocationMode2.SHARE_LOCATION.ordinal());
            intent.putExtra("center_title", title);
            intent.putExtra("right_title", right);
            intent.putExtra("enter_animate", true);
            startIntentForResult(context, intent, requestCode);
        }

        /**
         * 分享查看地图的方法
         *
         * @param startActivity
         * @param title
         * @param location
         */
        public static void startMapShareLocation(Activity startActivity, String title, String location) {
            // Viewing form without a result; the location string is passed as given.
            Intent intent = new Intent();
            intent.setAction(ActionNames.ACTION_MAP);
            intent.putExtra("type", MapActivity.LocationMode2.SHARE_LOCATION.ordinal());
            intent.putExtra("center_title", title);
            intent.putExtra("location", location);
            startIntent(startActivity, intent);
        }

        public static void startMapShareLocation(Activity startActivity, String title, double x, double y, String address) {
            Intent intent = new Intent();
            intent.setAction(ActionNames.ACTION_MAP);
            intent.putExtra("type", MapActivity.LocationMode2.SHARE_LOCATION.ordinal());
            intent.putExtra("center_title", title);
            // The values are joined with commas in x, y, address order: x 1.5, y 2.5 and address A
            // give 1.5,2.5,A.
            intent.putExtra("location", x + "," + y + "," + address);
            startIntent(startActivity, intent);
        }

        public static void startMapProcessUse(Activity startActivity, int requestCode, String title) {
            // Delegates with animation off.
            startMapProcessUse(startActivity, false, requestCode, title);
        }

        public static void startMapProcessUse(Activity startActivity, boolean animate, int requestCode, String title) {
            // Process-use mode with only a title; no location or delete-button extra is sent.
            Intent intent = new Intent();
            intent.setAction(ActionNames.ACTION_MAP);
            intent.putExtra("type", MapActivity.LocationMode2.PROCESS_USE.ordinal());
            intent.putExtra("center_title", title);
            intent.putExtra("enter_animate", animate);
            startIntentForResult(startActivity, intent, requestCode);
        }

        public static void startMapProcessUse(Activity startActivity, int requestCode, String title, String pos, boolean visDelete) {
            // Delegates with animation off.
            startMapProcessUse(startActivity, false, requestCode, title, pos, visDelete);
        }

        public static void startMapProcessUse(Activity startActivity, boolean animate, int requestCode, String title, String pos, boolean visDelete) {
            Intent intent = new Intent();
            intent.setAction(ActionNames.ACTION_MAP);
            intent.putExtra("type", MapActivity.LocationMode2.PROCESS_USE.ordinal());
            intent.putExtra("center_title", title);
            // The position string goes under location as given, and vis_delete carries the
            // delete-button flag.
            intent.putExtra("location", pos);
            intent.putExtra("vis_delete", visDelete);
            intent.putExtra("enter_animate", animate);
            startIntentForResult(startActivity, intent, requestCode);
        }

        public static void startMapProcessUse(Activity startActivity, int requestCode, String centerTitle, double x, double y, String address, boolean visibleDelete) {
            // Delegates with animation off.
            startMapProcessUse(startActivity, false, requestCode, centerTitle, x, y, address, visibleDelete);
        }

        /**
         * 外勤打开地图,刷新结果
         *
         * @param startActivity
         * @param time
         * @param mTopRightVisible
         * @param mMapAnim
         * @param requestCode
         * @param title
         * @param x
         * @param y
         * @param address
         */
        public static void startMapLegworkRefresh(Activity startActivity, long time, boolean mTopRightVisible, boolean mMapAnim, int requestCode, String title, double x, double y, String address) {
            // Legwork refresh mode builds the same x,y,address string as startMapShareLocation and
            // also sends the top-right visibility flag and a time.
            Intent intent = new Intent();
            intent.setAction(ActionNames.ACTION_MAP);
            intent.putExtra("type", MapActivity.LocationMode2.LEGWORK_REFRESH.ordinal());
            intent.putExtra("center_title", title);
            intent.putExtra("location", x + "," + y + "," + address);
            intent.putExtra("enter_animate", mMapAnim);
            intent.putExtra("extra_top_right_visible", mTopRightVisible);
            intent.putExtra("extra_time", time);
            startIntentForResult(startActivity, intent, requestCode);
        }

        public static void startMapProcessUse(Activity startActivity, boolean animate, int requestCode, String centerTitle, double x, double y,
                                              String address, boolean visibleDelete) {
            // Builds the same comma-joined location as the other coordinate helpers, in
            // process-use mode.
            Intent intent = new Intent();
            intent.setAction(ActionNames.ACTION_MAP);
            intent.putExtra("type", MapActivity.LocationMode2.PROCESS_USE.ordinal());
            intent.putExtra("center_title", centerTitle);
            intent.putExtra("location", x + "," + y + "," + address);
            intent.putExtra("enter_animate", animate);
            intent.putExtra("vis_delete", visibleDelete);
            startIntentForResult(startActivity, intent, requestCode);
        }

        /**
         * 跳转到地图流程 address(我当前的位置) rangeAddress（位置范围以内）
         *
         * @param startActivity
         * @param type
         * @param address
         * @param moreAddresses
         * @param rangeAddress
         */
        public static void startMapWorkflowLocation(Activity startActivity, MapActivity.SignType type, String address, ArrayList<WaPosition> moreAddresses, String rangeAddress) {
            // Delegates with animation off and inRangeCenter true. The argument order differs from
            // the next overload, where rangeAddress comes before inRangeCenter and the list.
            startMapWorkflowLocation(startActivity, false, type, address, rangeAddress, true, moreAddresses);
        }

        public static void startMapWorkflowLocation(Activity startActivity, MapActivity.SignType type, String address,
                                                    String rangeAddress, boolean inRangeCenter, ArrayList<WaPosition> moreAddresses) {
            startMapWorkflowLocation(startActivity, false, type, address, rangeAddress, inRangeCenter, moreAddresses);
        }

        public static void startMapWorkflowLocation(Activity startActivity, boolean animate, MapActivity.SignType type, String address,
                                                    String rangeAddress, boolean inRangeCenter, ArrayList<WaPosition> moreAddresses) {
            Intent intent = new Intent();
            intent.setAction(ActionNames.ACTION_MAP);
            intent.putExtra("type", MapActivity.LocationMode2.WORKFLOW_LOCATION.ordinal());
            // address goes under workflow_location and rangeAddress under location. The mode goes
            // as an ordinal and the extra addresses as a Parcelable list, and the screen is opened
            // without a result.
            intent.putExtra("workflow_location", address);
            intent.putExtra("location", rangeAddress);
            intent.putExtra("workflow_type", type);
            intent.putExtra("enter_animate", animate);
            intent.putExtra("is_in_sign_range", inRangeCenter);
            intent.putParcelableArrayListExtra("workflow_more_address", moreAddresses);
            startIntent(startActivity, intent);
        }

        /**
         * 外勤跳转到地图流程 myAddress(我当前的位置) rangeAddress（位置范围以内）
         *
         * @param startActivity
         * @param myAddress
         * @param rangeAddress
         */
        public static void startMapLegworkLocation(Activity startActivity, String myAddress, String rangeAddress) {
            // Delegates with animation off.
            startMapLegworkLocation(startActivity, false, myAddress, rangeAddress);
        }

        public static void startMapLegworkLocation(Activity startActivity, boolean animate, String myAddress, String rangeAddress) {
            Intent intent = new Intent();
            intent.setAction(ActionNames.ACTION_MAP);
            intent.putExtra("type", MapActivity.LocationMode2.LEGWORK_LOCATION.ordinal());
            // rangeAddress is stored under customer_location and myAddress under location.
            intent.putExtra("customer_location", rangeAddress);
            intent.putExtra("location", myAddress);
            intent.putExtra("enter_animate", animate);
            startIntent(startActivity, intent);
        }

        public static void startImageShow(Context startActivity, ArrayList<String> hashCodes, boolean cb) {
            // Defaults: delete button off and position -1.
            startImageShow(startActivity, hashCodes, cb, -1);
        }

        public static void startImageShow(Context startActivity, ArrayList<String> hashCodes, boolean cb, int position) {
            startImageShow(startActivity, hashCodes, cb, false, position);
        }

        public static void startImageShow(Context startActivity, ArrayList<String> hashCodes, boolean cb, boolean cb2, int position) {
            Intent intent = new Intent(startActivity, ImageShowActivity.class);

            // The first flag is stored as save_btn_visible and the second as delete_btn_visible;
            // the position goes under select_pos.
            intent.putStringArrayListExtra("hashcode", hashCodes);
            intent.putExtra("save_btn_visible", cb);
            intent.putExtra("delete_btn_visible", cb2);
            intent.putExtra("select_pos", position);

            startIntent(startActivity, intent);
        }

        public static void startImageShow(Activity context,
                                          ArrayList<String> hashCodes, boolean cb, String type,
                                          int position) {
            Intent intent = new Intent(context, ImageShowActivity.class);

            intent.putStringArrayListExtra("hashcode", hashCodes);
            intent.putExtra("save_btn_visible", cb);
            // This overload sends a type string in place of the delete flag.
            intent.putExtra("type", type);
            intent.putExtra("select_pos", position);

            startIntent(context, intent);
        }

        public static void startImageShow(final Context context, final ArrayList<String> hashCodes, final ArrayList<String> filenames, final boolean cb, final int position) {
            Intent intent = new Intent(context, ImageShowActivity.class);

            intent.putStringArrayListExtra("hashcode", hashCodes);
            // The file names go as a parallel string list under extra_info_list, with
            // extra_info_type fixed at 2; the result-returning overload below sets the same pair.
            intent.putStringArrayListExtra("extra_info_list", filenames);
            intent.putExtra("save_btn_visible", cb);
            intent.putExtra("select_pos", position);
            intent.putExtra("extra_info_type", 2);
            startIntent(context, intent);
        }

        public static void startImageShow(Activity startActivity,
                                          ArrayList<String> hashCodes, ArrayList<String> filenames,
                                          boolean cb, boolean cb2, int position, int requestCode) {
            Intent intent = new Intent(startActivity, ImageShowActivity.class);

            intent.putStringArrayListExtra("hashcode", hashCodes);
            intent.putStringArrayListExtra("extra_info_list", filenames);
            intent.putExtra("extra_info_type",
                    2);

            intent.putExtra("save_btn_visible", cb);
            intent.putExtra("delete_btn_visible", cb2);
            intent.putExtra("select_pos", position);
            startIntentForResult(startActivity, intent, requestCode);
        }

        public static void startImageShow(Activity startActivity,
                                          ArrayList<String> hashCodes, boolean cb, boolean cb2, int position, int requestCode) {
            // Delegates with delete_from_disc true.
            startImageShow(startActivity, hashCodes, cb, cb2, true, position, requestCode);
        }

        public static void startImageShow(Activity startActivity, ArrayList<String> hashCodes,
                                          boolean cb, boolean cb2,boolean fromFresco, int position, int requestCode) {
            Intent intent = new Intent(startActivity, ImageShowActivity.class);

            intent.putStringArrayListExtra("hashcode", hashCodes);
            intent.putExtra("save_btn_visible", cb);
            intent.putExtra("delete_btn_visible", cb2);
            intent.putExtra("delete_from_disc", fromFresco);
            intent.putExtra("select_pos", position);

            startIntentForResult(startActivity, intent, requestCode);
        }

        public static void startImageShow(Activity startActivity, int position,
                                          boolean showSave, long sessionId, long serverId,
                                          boolean isQueryByServer, String from, BaseModel model
        ) {
            Intent intent = new Intent(startActivity, ImageShowActivity.class);
            // sessionId is stored under start_id and serverId under end_id; the message model,
            // origin string and isQueryByServer flag go along.
            intent.putExtra("select_pos", position);
            intent.putExtra("save_btn_visible", showSave);
            intent.putExtra("start_id", sessionId);
            intent.putExtra("end_id", serverId);
            intent.putExtra("is_dynamic_query_message", isQueryByServer);
            intent.putExtra("from_where", from);
            intent.putExtra("message", model);
            startIntent(startActivity, intent);
        }

        public static void startListContacts(Activity startActivity, ArrayList<Contact> contacts, String centerTitle, int requestCode) {
            Intent intent = new Intent(startActivity, ListContactsActivity.class);
            // The title text is stored under extra_center_title_res although a String is passed;
            // the contacts go through the Serializable overload as an ArrayList.
            intent.putExtra("extra_center_title_res", centerTitle);
            intent.putExtra("extra_contacts", contacts);
            startIntentForResult(startActivity, intent, requestCode);
        }

        public static void startListContactsWithAction(Activity startActivity, ArrayList<Contact> contacts, String centerTitle,
                                                       ListContactsWithActionActivity.ContactAction action, Serializable extra, int requestCode) {
            Intent intent = new Intent(startActivity, ListContactsWithActionActivity.class);
            // The action and extra object are stored with the contacts, and the result returns
            // under requestCode.
            intent.putExtra("extra_contacts", contacts);
            intent.putExtra("extra_center_title_res", centerTitle);
            intent.putExtra("extra_action", action);
            intent.putExtra("extra_extra", extra);
            startIntentForResult(startActivity, intent, requestCode);
        }

        public static void startPhoneContactSelect(Activity startActivity, boolean withNameEntered, int requestCode) {
            Intent intent = new Intent(startActivity, PhoneContactSelectActivity.class);
            // withNameEntered is the only extra; the chosen phone contact comes back under
            // requestCode.
            intent.putExtra("extra_with_name_entered", withNameEntered);
            startIntentForResult(startActivity, intent, requestCode);
        }

        /**
         * 带条目编辑功能的单选多选通用
         *
         * @param startActivity
         * @param chooseParam
         */
        public static void startCommonChooser(Context startActivity, CommonChooseParam chooseParam) {
            // The Context is cast to Activity, so a non-Activity context throws ClassCastException
            // before the launch, outside startIntentForResult's catch. The intent comes from
            // CommonChooseParam.toIntent and the request code from the same parameter object.
            IntentManager.startIntentForResult((Activity) startActivity, CommonChooseParam.toIntent(chooseParam), chooseParam.requestCode);
        }

        /**
         * 启用扫码登陆界面
         *
         * @param startActivity
         * @param requestCode
         */
        public static void startBarCodeLogin(Activity startActivity, int requestCode) {
            Intent intent = new Intent(startActivity, BarCodeLoginActivity.class);
            // The NORMAL type is stored under type.
            intent.putExtra("type", BarCodeLoginActivity.Type.NORMAL);
            IntentManager.startIntentForResult(startActivity, intent, requestCode);
        }

        /**
         * 图片裁剪
         *
         * @param startActivity
         * @param creatPath
         */
        public static void startStoreCatchImage(Activity startActivity, String creatPath) {
            Intent intent = new Intent(startActivity, StoreCatchImageActivity.class);
            intent.putExtra("extra_image_path", creatPath);
            IntentManager.startIntent(startActivity, intent);
        }

        public static void startHint(Activity startActivity, String title, String hintText,
                                     String bottomHint, int startOfUrl, int lengthOfUrl,
                                     HintActivity.LinkClickListener onUrlClick, Parcelable clickParam) {
            // Delegates with image 0, which the full overload turns into no extra_img at all.
            startHint(startActivity, title, 0, hintText, bottomHint, startOfUrl, lengthOfUrl,
                    onUrlClick, clickParam);
        }

        public static void startHint(Activity startActivity, String title, int img, String hintText, String bottomHint,
                                     int startOfUrl, int lengthOfUrl, HintActivity.LinkClickListener onUrlClick, Parcelable clickParam) {
            Intent intent = new Intent(startActivity, HintActivity.class);
            intent.putExtra("extra_title", title);
            // extra_img is only added when the image id is non-zero.
            if (img != 0) {
                intent.putExtra("extra_img", img);
            }

            intent.putExtra("extra_hint", hintText);
            intent.putExtra("extra_bottom_hint", bottomHint);
            // The link range is given as a start offset and a length into hintText, and is sent
            // with the listener and its parameter.
            intent.putExtra("extra_link_start", startOfUrl);
            intent.putExtra("extra_link_len", lengthOfUrl);
            intent.putExtra("extra_onlinkclick", onUrlClick);
            intent.putExtra("extra_click_param", clickParam);
            startIntent(startActivity, intent);
        }

        public static void startPossitive(Activity startActivity, int logoId, String stateText, String infoText,
                                          int bottomColor, Class returnToClass) {
            Intent intent = new Intent(startActivity, PossitiveActivity.class);
            intent.putExtra("extra_logo", logoId);
            intent.putExtra("extra_state_text", stateText);
            intent.putExtra("extra_info_text", infoText);
            // bottomColor is stored under extra_top_color, and returnToClass under the shared
            // extra_activity_return_to key.
            intent.putExtra("extra_top_color", bottomColor);
            intent.putExtra("extra_activity_return_to", returnToClass);
            startIntent(startActivity, intent);
        }

        public static void startWebBrowser(Context startActivity, String url) {
            Intent intent = new Intent(startActivity, WebBrowserActivity.class);
            // The url is passed as given; nothing here checks its form.
            intent.putExtra("extra_url", url);
            startIntent(startActivity, intent);
        }

        public static void startFlexibleHelpUse(Activity startActivity, String centerTitle, FlexibleHelpUseActivity.HelpLoader helpLoader) {
            Intent intent = new Intent(startActivity, FlexibleHelpUseActivity.class);
            // The help loader object goes under extra_help_loader with the title.
            intent.putExtra("extra_title", centerTitle);
            intent.putExtra("extra_help_loader", helpLoader);
            startIntent(startActivity, intent);
        }

        public static void startChooserFromParam(Context context, ChooserParamHolder h) {
            // Like startChooser, but always portrait and without the animType extra.
            Intent intent = new Intent(context, CommonChooseActivity.class);
            intent.putExtra("choose_param", h);
            startIntent(context, intent);
        }
    }

    public static class NotifyIntents {
        /**
         * Opens by sid; the next method opens by id under notify_id, so the screen gets only one
         * of the two keys.
         */
        public static void startNotifyNewAndEdit(final Context startActivity, final long Sid) {
            Intent intent = new Intent(startActivity, NotifyNewAndEditActivity.class);
            intent.putExtra("sid", Sid);
            startIntent(startActivity, intent);
        }
        public static void startNotifyNewAndEditById(final Context startActivity, final long id) {
            Intent intent = new Intent(startActivity, NotifyNewAndEditActivity.class);
            intent.putExtra("notify_id", id);
            startIntent(startActivity, intent);
        }


        public static void startNotifyContent(final Context startActivity, final long serverid, String fromActivity,
                                              boolean showKeyboard) {
            Intent intent = new Intent(startActivity, NotifyContentActivity.class);
            // CLEAR_TOP is added without SINGLE_TOP, unlike the reuse helpers elsewhere in this
            // class; the result-returning overload below adds no flags.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("serverid", serverid);
            intent.putExtra("from_activity", fromActivity);
            intent.putExtra("showDiscuss", showKeyboard);
            startIntent(startActivity, intent);
        }

        public static void startNotifyContent(final Activity startActivity, final int requestCode, final long serverid,
                                              String fromClass, boolean showKeyboard) {
            Intent intent = new Intent(startActivity, NotifyContentActivity.class);
            intent.putExtra("serverid", serverid);
            intent.putExtra("from_activity", fromClass);
            intent.putExtra("showDiscuss", showKeyboard);
            // Sends the same three extras as the Context overload, launched for a result under
            // requestCode.
            startIntentForResult(startActivity, intent, requestCode);
        }
    }

    public static class AttendanceIntents {
        public static void startWorkAttendanceDetail(Context context,
                                                     ShareJsonParser.ShareWorkAttendance attendance) {
            // A null attendance opens nothing. overTime 0 opens the normal detail and any other
            // value the overtime detail; both get the same three extras.
            if (attendance != null) {
                Intent intent = null;
                if (0 == attendance.overTime) {
                    intent = new Intent(context, WorkAttendanceDetailActivity.class);
                } else {
                    intent = new Intent(context, WorkAttendanceOverTimeDetailActivity.class);
                }

                intent.putExtra("date", attendance.signDate);
                intent.putExtra("serverId", attendance.sid);
                intent.putExtra("groupname", attendance.content);
                startIntent(context, intent);
            }
        }

        public static void startWorkAttendanceUnNormal(Context context, AttendanceDetail detail) {
            // Opens nothing unless the detail, its position and a non-empty record list are
            // present. Only the first record is used, and its sign must be non-null.
            if (detail != null && detail.position != null && detail.records != null && detail.records.size() > 0) {
                LocationPointInfo point = new LocationPointInfo();
                point.latitude = detail.position.latitude;
                point.longitude = detail.position.longitude;
                String address = detail.position.address;

                // The request object only carries the order id into the intent.
                AttendanceOrderRequest request = new AttendanceOrderRequest();
                request.orderId = detail.records.get(0).sign.orderId;
                Intent intent = new Intent(context, WorkAttendanceUnNormalActivity.class);
                // The address is built longitude first: longitude 120.5, latitude 30.25 and
                // address X give 120.5,30.25,X.
                intent.putExtra("address", point.longitude + "," + point.latitude + "," + address);
                // type and worktype are fixed constants on this path.
                intent.putExtra("type", 4);
                intent.putExtra("time", detail.records.get(0).sign.signTime);
                intent.putExtra("worktype", 0);
                intent.putExtra("orderid", request.orderId);
                intent.putExtra("serverid", detail.position.serverId);
                // original_address repeats the same longitude, latitude and address string, taken
                // from the position.
                String oriAddress = detail != null ? detail.position.longitude + "," + detail.position.latitude + "," + detail.position.address : "";
                intent.putExtra("original_address", oriAddress);
                startIntent(context, intent);
            }
        }
    }

    public static class VerifyIntents {
        public static void startVerify(Context context, boolean isVerify) {
            Intent intent = new Intent(context, VerifyActivity.class);
            intent.putExtra("ifVerify", isVerify);
            startIntent(context, intent);
        }

        /**
         * @param context
         * @param pushNotifyData
         */
        public static Intent createVerifyIntent(Context context, Intent pushNotifyData) {
            // Returns the intent instead of launching it. The original push intent is nested as a
            // Parcelable extra, and ifVerify is false.
            Intent intent = new Intent(context, VerifyActivity.class);
            intent.putExtra("ifVerify", false);
            intent.putExtra("key_push_intent", pushNotifyData);
            return intent;
        }

        public static void startWebConsole(Context context, String title, String msg, String btn) {
            // console_link is always false here.
            Intent intent = new Intent(context, WebConsoleActivity.class);
            intent.putExtra("console_btn", btn);
            intent.putExtra("console_msg", msg);
            intent.putExtra("console_title", title);
            intent.putExtra("console_link", false);
            startIntent(context, intent);
        }
    }

    public static class PersonDetailIntents {
        /**
         * 联系人详情
         */
        public static void startPersonDetail(Context context, final Contact c, boolean isfinish, int... flags) {
            // c must be non-null. A contact whose server id equals "1" is skipped and nothing
            // opens.
            if (!"1".equals(c.getServerId())) {
                Intent i = new Intent(context, PersonDetailActivity.class);
                // Each flag in the varargs is added in turn; an empty array adds none.
                for (int j = 0; j < flags.length; j++) {
                    i.addFlags(flags[j]);
                }
                // The whole contact is only sent when isfinish is true, while contactId is always
                // sent.
                if (isfinish) {
                    i.putExtra("contact", c);
                }
                i.putExtra("contactId", c.getServerId());
                startIntent(context, i);
            }
        }
    }
}
