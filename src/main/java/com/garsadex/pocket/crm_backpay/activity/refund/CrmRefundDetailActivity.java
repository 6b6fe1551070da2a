/*
 * Refund detail screen built on the shared back-payment detail screen. Its overrides relabel the
 * titles and messages for refunds, show a refund-reason row, add a delete dialog with a reason
 * box, ask for confirmation before revoking and open the refund editor. When an approval step is
 * checked, it asks the order config service for approvers. It opens ApprovalPersonPicker with a
 * CrmRefundInfo built from detailVo only when that list comes back non-empty. The reason views are
 * bound in bindViews and then read by bindBp.
 */
package com.garsadex.pocket.crm_backpay.activity.refund;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.crm_backpay.activity.CrmBpDetailActivity;
import com.garsadex.pocket.crm_backpay.pojo.CrmBp;
import com.garsadex.pocket.crm_backpay.pojo.CrmBpPayWay;
import com.garsadex.pocket.crm_backpay.vo.CrmBpDetailVo;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.crm_order.service.CrmOrderConfigService;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.SingleContentDialogBuilder;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.ApprovalPersonPicker;
import com.garsadex.pocket.workflow.entity.CrmOrderInfo;
import com.garsadex.pocket.workflow.entity.CrmRefundInfo;
import com.garsadex.procuratorate.R;

public class CrmRefundDetailActivity extends CrmBpDetailActivity {

    /**
     * Set in bindReasonViews and toggled in showRefundReason, so bindViews must have run before
     * bindBp, or these are still null.
     */
    private LinearLayout reasonLayout;
    private TextView reasonText;

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setCenterText(getString(R.string.crm_refund_detail));
    }

    @Override
    protected void bindViews(View view) {
        // The base views are bound first, so the shared title views exist before bindReasonViews
        // looks them up and relabels them.
        super.bindViews(view);

        bindReasonViews(view);
    }

    @Override
    protected void bindBp(CrmBp bp) {
        // The base fills the shared fields first; the refund reason row is then shown or hidden on
        // top of that.
        super.bindBp(bp);

        showRefundReason(bp);
    }

    @Override
    protected void handleDetailResult(OnReturnResultWithCode<CrmBpDetailVo> result, CrmBpDetailVo vo) {
        // The base handles the result first. For a deleted record this then replaces the empty tip
        // with the refund wording, after anything the base set.
        super.handleDetailResult(result, vo);
        if (result.errorCode == ErrorCodes.RECORD_DELETED) {// 已删除
            emptyTipText.setText(getString(R.string.crm_refund_has_delete));
        }
    }

    @Override
    protected SingleContentDialogBuilder buildDeleteDialog() {
        SingleContentDialogBuilder builder = new SingleContentDialogBuilder(this,false).finishSelf();
        builder.getTitlePart().setTitle(R.string.crm_delete_refund);
        builder.getContentPart().setHint(getString(R.string.please_input_reason_for_delete_customer));
        // The delete reason can be at most 500 characters, and the keyboard opens with the dialog
        // so the reason can be typed at once.
        builder.getContentPart().setMaxLength(500);
        builder.getContentPart().showKeyboard();
        return builder;
    }

    @Override
    protected void showRejectDialog() {
        // revokeBp runs only from the confirm button, so dismissing the dialog leaves the record
        // as it is.
        ConfirmDialog.show(this, R.string.crm_refund_is_revoke, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revokeBp();
            }
        });
    }

    @Override
    protected void checkBpStep() {
        showProgressMessage(getString(R.string.loading));
        // The progress message is shown before the request. The callback's handling is posted with
        // runOnUiThread because it touches views and starts an activity; null, 3 and true are
        // passed as given.
        CrmOrderConfigService.getApproverList(null, 3, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onLoadStart runs before the lifecycle check, so it is called even when
                        // the activity is already finishing.
                        onLoadStart();
                        // If the screen is finishing or destroyed, nothing more happens: no toast
                        // and no picker on a dead activity.
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        if (info.error) {
                            new ErrorMessages().showErrorToast(CrmRefundDetailActivity.this,
                                    info.errorCode);
                        } else {
                            // A non-empty approver list opens the picker with the refund data. An
                            // empty or null list only shows the no-refund-step toast, and an error
                            // shows the toast for its code.
                            if (CollectionUtils.isNotEmpty(info.dataList)) {
                                ApprovalPersonPicker.start(CrmRefundDetailActivity.this, buildRefundInfo());
                            } else {
                                showToast(getString(R.string.cancel_error_no_refund_step));
                            }
                        }
                    }
                });
            }
        }, true);
    }

    @Override
    protected void openEdit() {
        // Opens the refund editor for the current record with hasOrder, detailVo and bpId; 1 and 0
        // are passed as given.
        CrmBpNavigator.openRefundEdit(this, hasOrder, detailVo, bpId, 1, 0);
    }

    @Override
    protected String getDeletedMessage() {
        return getString(R.string.crm_refund_has_delete);
    }

    private void bindReasonViews(View view) {
        // Looks up the reason row, then swaps the four shared back-payment labels (money, date,
        // method, person) for refund wording.
        reasonLayout = (LinearLayout) view.findViewById(R.id.layout_crm_refund_detail_reason);
        reasonText = (TextView) view.findViewById(R.id.tv_crm_refund_detail_reason);
        TextView moneyTitle = (TextView) view.findViewById(R.id.tv_bp_money_title);
        TextView dateTitle = (TextView) view.findViewById(R.id.tv_bp_date_title);
        TextView methodTitle = (TextView) view.findViewById(R.id.tv_bp_pay_method_title);
        TextView personTitle = (TextView) view.findViewById(R.id.tv_bp_pay_person_title);
        moneyTitle.setText(getString(R.string.crm_refund_money_title));
        dateTitle.setText(getString(R.string.crm_refund_date));
        methodTitle.setText(getString(R.string.crm_refund_method));
        personTitle.setText(getString(R.string.crm_refund_person_detail));
    }

    private void showRefundReason(CrmBp bp) {
        // A null or empty reason sets the whole row to GONE, so it takes no space; otherwise the
        // row shows and holds the text.
        if (!TextUtils.isEmpty(bp.refundReason)) {
            reasonLayout.setVisibility(View.VISIBLE);
            reasonText.setText(bp.refundReason);
        } else {
            reasonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the record, pay way and order line from detailVo into a new CrmRefundInfo, checking
     * each level for null. Missing parts leave their fields at defaults, and info.order is always
     * a CrmOrderInfo object, possibly empty.
     */
    private CrmRefundInfo buildRefundInfo() {
        CrmRefundInfo info = new CrmRefundInfo();
        CrmOrderInfo orderInfo = new CrmOrderInfo();
        if (detailVo != null) {
            CrmBp bp = detailVo.bp;
            if (bp != null) {
                info.backpayId = bp.serverId;
                info.backpayAmount = bp.money;
                info.backpayDate = bp.bpTime;
                info.remark = bp.remark;
                info.ownerId = bp.ownerPid;
                // The contact comes from the activity's ownerContact field, not from the record.
                info.contact = ownerContact;
                info.reason = bp.refundReason;
            }
            CrmBpPayWay payWay = detailVo.payWay;
            // The pay type is set only when the pay way has a non-empty name; otherwise it keeps
            // its default.
            if (payWay != null && !TextUtils.isEmpty(payWay.name)) {
                info.payType = payWay.name;
            }
            CrmOrderLineVo linevo = detailVo.orderLine;
            if (linevo != null) {
                CrmOrder order = linevo.order;
                if (order != null) {
                    // The order id is written both on the refund info and on its nested order
                    // info.
                    info.orderId = order.serverId;// 关联订单
                    orderInfo.orderId = order.serverId;
                    orderInfo.orderDate = order.orderedTime;
                    orderInfo.orderNo = order.snumber;// 订单号
                }
                if (linevo.customer != null) {
                    orderInfo.customer = linevo.customer;
                    orderInfo.customerId = linevo.customer.serverId;
                }
            }
        }
        info.order = orderInfo;
        return info;
    }
}
