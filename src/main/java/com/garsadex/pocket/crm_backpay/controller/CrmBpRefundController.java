/*
 * Runs the refund form as a specialization of the shared payment-record controller. It validates
 * the inputs, builds a CrmBp whose amount is scaled by 100, and then either saves a new record or
 * submits an edit through a converter that flags only the changed fields. Before either save it
 * asks for confirmation when the refunded total would exceed the order price. The refund reason
 * loaded from the detail serves as the baseline for change checks, which also decide whether
 * leaving the screen needs confirmation. initViews must run before any other method here, because
 * it assigns the reason input they all read.
 */
package com.garsadex.pocket.crm_backpay.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.crm_backpay.pojo.CrmBp;
import com.garsadex.pocket.crm_backpay.service.CrmBpPaymentConverter;
import com.garsadex.pocket.crm_backpay.vo.CrmBpDetailVo;
import com.garsadex.pocket.crm_contract.ContractNavigator;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.uin.widget.FormEditText;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.procuratorate.R;

/**
 * 退款控制器
 */
public class CrmBpRefundController extends CrmBpController {

	/**
	 * Baseline reason for isReasonChanged. It starts empty, so any non-empty reason on a new
	 * record counts as a change. It must stay non-null because equals is called on it, which is
	 * why restoreState defaults it to "".
	 */
	private String defaultRefundReason = "";
	private FormEditText refundReasonInput;

	public CrmBpRefundController(BaseFragmentActivity activity) {
		super(activity);
	}

	@Override
	protected void initViews() {
		super.initViews();
        // Assigned after the base views are set up. Every later read of the reason depends on this
        // assignment, so calling any of those methods before initViews would hit a null field.
        refundReasonInput = (FormEditText) activity.findViewById(R.id.et_refund_reason);
		approvalView.setSpecializedText(activity.getString(R.string.crm_commit_refund_info));
	}

	@Override
	public void submit(int actionType, long serverId) {
        // Validation runs in a fixed order and stops at the first failure, showing one toast, so
        // the reason is reported missing before any other field.
        final CrmBp bp = new CrmBp();

        String customerName = customNameForm.getValue();
        String orderNumber = orderInfoForm.getValue();
        String money = moneyForm.getValueTrim();
        String time = dateForm.getValue();
        String crmPayWay = payMethodForm.getValue();
        String remark = remarksForm.getValueTrim();
        String reason = refundReasonInput.getTextTrim();

        if (TextUtils.isEmpty(reason)) {
            activity.showCenterToastById(R.string.crm_refund_please_input_reason);
            return;
        }

        // Customer name and order number are required only when isEditMode is true; otherwise they
        // are not checked.
        if (isEditMode) {
            if (TextUtils.isEmpty(customerName)) {
                activity.showCenterToastById(R.string.crm_refund_choose_custom_name);
                return;
            }

            if (TextUtils.isEmpty(orderNumber)) {
                activity.showCenterToastById(R.string.bp_choose_order_info);
                return;
            }            
        }

        if (TextUtils.isEmpty(money)) {
            activity.showCenterToastById(R.string.crm_refund_please_input_money);
            return;
        }

        // Only the exact text "0." is rejected here; values such as "0" or "0.00" pass this check.
        if (!TextUtils.isEmpty(money) && "0.".equals(money)) {
            activity.showCenterToastById(R.string.crm_refund_input_money_error);
            return;
        }

        if (TextUtils.isEmpty(time)) {
            activity.showCenterToastById(R.string.crm_refund_please_choose_date);
            return;
        }

        if (TextUtils.isEmpty(crmPayWay)) {
            activity.showCenterToastById(R.string.crm_refund_please_choose_method);
            return;
        }

        // A value of -1 or lower means nothing was selected, so the bp field keeps its default.
        if (orderId > -1) {
            bp.orderId = orderId;
        }

        if (customerId > -1) {
            bp.customerId = customerId;
        }

		// The amount text is multiplied by 100 into a long, so "12.34" becomes 1234. Time, pay way
		// and owner come from inherited fields set by the pickers; the text values read above were
		// used only for the emptiness checks.
		bp.money = NumberUtils.multiplyToLong(money, "100");
		bp.bpTime = bpTime;
		bp.payWay = payWay;
		bp.ownerPid = ownerId;
		bp.remark = remark;
		bp.bpModel = 1;

        bp.refundReason = reason;

        final CrmBpPaymentConverter converter;

        // An actionType of 0 creates a new record; any other value edits the record identified by
        // serverId.
        if (actionType == 0) {
            // Example: with orderPrice 10000, refundedMoney 8000 and bp.money 3000, the sum 11000
            // exceeds 10000, so the dialog shows the excess of 1000 / 100.00 = 10.00. Confirming
            // the dialog still saves the record.
            if (bp.money + refundedMoney > orderPrice) {
                showConfirmDialog(String.format(activity.getString(R.string.crm_refund_money_than_order_money),
                        MoneyFormatter.format((bp.money + refundedMoney - orderPrice) / 100.00, 2)), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        saveNewBp(bp);
                    }
                }).show();
            } else {
                saveNewBp(bp);
            }
        } else {
           // With no changes the screen simply closes and nothing is sent.
           if (hasChanges()) {
               // The include flags tell the converter which fields to send. Fields that did not
               // change are left out even though bp carries their current values.
               converter = new CrmBpPaymentConverter();
               bp.serverId = serverId;
               converter.bp = bp;

               if (isMoneyChanged()) {
                   converter.includeMoney = true;
               }

               if (isTimeChanged()) {
                   converter.includeRpTime = true;
               }

               if (isPayWayChanged()) {
                   converter.includePayWay = true;
               }

               if (isPersonChanged()) {
                   converter.includeOwner = true;
               }

               if (isRemarkChanged()) {
                   converter.includeRemark = true;
               }

               if (isReasonChanged()) {
                   converter.includeRefundReason = true;
               }

               // The record's previously stored amount, bpMoney, is subtracted so the new amount
               // replaces it in the total. Example: orderPrice 10000, refundedMoney 9000, bpMoney
               // 2000 and a new amount of 3000 give 10000, which is not greater, so no dialog
               // appears.
               if (bp.money + refundedMoney - bpMoney > orderPrice) {
                   showConfirmDialog(String.format(activity.getString(R.string.crm_refund_money_than_order_money),
                           MoneyFormatter.format((bp.money + refundedMoney - bpMoney - orderPrice) / 100.00, 2)), new View.OnClickListener() {

                       @Override
                       public void onClick(View v) {
                           submitChange(converter);
                       }
                   }).show();
               } else {
                   submitChange(converter);
               }

            } else {
                activity.finish();
            }
        }
	}

	@Override
	public void fillDetail(CrmBpDetailVo detail) {
		super.fillDetail(detail);
		// The baseline is replaced only when the loaded reason is non-empty; otherwise the
		// previous baseline stays and is written into the input. The cursor is then placed at the
		// end of the text.
		if (detail != null && detail.bp != null) {
			CrmBp bp = detail.bp;
			if (!TextUtils.isEmpty(bp.refundReason)) {
				defaultRefundReason = bp.refundReason;
			}
            refundReasonInput.setTextValue(defaultRefundReason);
			refundReasonInput.setSelection(refundReasonInput.getTextTrim().length());
		}
	}

	@Override
	protected void updateBpStatus(CrmBp bp) {
		if (bp != null) {
			bpStatus = bp.bpStatus;
			// Statuses 2 and 3 show the title bar, each with its own title and action text. Every
			// other status hides the bar and uses the modify action text.
			switch (bpStatus) {

			case 2:
				titleView.setText(activity.getString(R.string.crm_refund_edit_top));
				titleLayout.setVisibility(View.VISIBLE);
				actionText = activity.getString(R.string.crm_refund_edit);
				break;
			case 3:
				titleView.setText(activity.getString(R.string.crm_refund_modify_top));
				titleLayout.setVisibility(View.VISIBLE);
				actionText = activity.getString(R.string.crm_refund_modify);
				break;
			default:
				actionText = activity.getString(R.string.crm_refund_modify);
				titleLayout.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	public void loadApproval(int sourceType, int sourceId) {
		// The sourceId argument is ignored and 3 is always passed instead.
		super.loadApproval(sourceType, 3);
	}

	@Override
	protected boolean hasChanges() {
		String customerName = customNameForm.getValue();
		String orderNumber = orderInfoForm.getValue();
		
        boolean result = false;

        if (isEditMode) {
            // In edit mode the customer name and order number are also compared against their
            // defaults. defaultCustomName and orderSnumber must be non-null here, because equals
            // is called on them.
            result = !defaultCustomName.equals(customerName) || !orderSnumber.equals(orderNumber) || isMoneyChanged() || isTimeChanged() || isPayWayChanged() || isPersonChanged() || isRemarkChanged() || isReasonChanged();
        } else {
            result = isMoneyChanged() || isTimeChanged() || isPayWayChanged() || isPersonChanged() || isRemarkChanged() || isReasonChanged();
        }

        return result;
    }

    @Override
    protected boolean hasUserInput() {

        boolean result = false;

        String customerName = customNameForm.getValue();
        String orderNumber = orderInfoForm.getValue();
        String money = moneyForm.getValueTrim();
        String remark = remarksForm.getValueTrim();
        String time = dateForm.getValue();
        String crmPayWay = payMethodForm.getValue();
        String refundReason = refundReasonInput.getTextTrim();
        // A missing person extra counts as 0, so any selected person other than ownerId counts as
        // input.
        long person = personForm.getExtra() != null ? (long) personForm.getExtra() : 0;

        if (isEditMode) {
            // When the customer field cannot be clicked, its value is excluded from the check.
            if (customNameForm.isClickable()) {
                result = !TextUtils.isEmpty(customerName) || !TextUtils.isEmpty(orderNumber) ||
                        !TextUtils.isEmpty(money) || !TextUtils.isEmpty(time) ||
                        !TextUtils.isEmpty(crmPayWay) || !TextUtils.isEmpty(remark) ||
                        !TextUtils.isEmpty(refundReason) || person != ownerId;
            } else {
                result = !TextUtils.isEmpty(orderNumber) || !TextUtils.isEmpty(money) ||
                        !TextUtils.isEmpty(time) || !TextUtils.isEmpty(crmPayWay) ||
                        !TextUtils.isEmpty(remark) || !TextUtils.isEmpty(refundReason) ||
                        person != ownerId;
            }
        } else {
            result = !TextUtils.isEmpty(money) || !TextUtils.isEmpty(time) ||
                    !TextUtils.isEmpty(crmPayWay) || !TextUtils.isEmpty(remark) ||
                    !TextUtils.isEmpty(refundReason) || person != ownerId;
        }

        return result;
    }

    /**
     * 退出界面的时候数据有编辑过的处理
    */
    @Override
    public void handleCancel() {
        // Confirmation is asked only when some field holds content or the person differs; an
        // untouched form closes at once.
        if (hasUserInput()) {
            ConfirmDialog.show(activity, R.string.bp_is_cancel_create, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        } else {
            activity.finish();
        }
    }

    /**
     * 编辑状态下返回按钮的处理
     */
    @Override
    public void handleGiveUp() {
        // When isEmptyTipShown is set, the screen closes without checking for changes.
        if (!isEmptyTipShown){
            if (hasChanges()) {
                ConfirmDialog.show(activity, R.string.giveup_msg, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
            } else {
                activity.finish();
            }
        }else {
            activity.finish();
        }
    }

	protected boolean isReasonChanged() {
		// The trimmed text is compared, so adding only surrounding whitespace does not count as a
		// change.
		String reason = refundReasonInput.getTextTrim();
		return !defaultRefundReason.equals(reason);
	}

	@Override
	protected String getDatePickerTitle() {
		return activity.getString(R.string.crm_refund_choose_date);
	}

	@Override
	protected String getPersonChooserTitle() {
		return activity.getString(R.string.crm_refund_choose_person);
	}

	@Override
	protected void choosePayWay() {
		CrmBpNavigator.openRefundChoosePayMethod(activity, payWay, 1003);
	}

	@Override
	protected void chooseCustomer() {
		ContractNavigator.startOrderCustomerSelect(activity, 1002, activity
				.getString(R.string.crm_refund__choose_custom), 2);
	}

	@Override
	protected void finishWithResult(final CrmBpPaymentConverter converter) {
		// An empty Intent is set as RESULT_OK, the refund detail screen is opened for the saved
		// server id, and then this screen finishes.
		Intent intent = new Intent();
		activity.setResult(Activity.RESULT_OK, intent);
		CrmBpNavigator.openRefundDetailWithPermit(activity, converter.bp.serverId, true, false, true);
		activity.finish();
	}

	@Override
	protected void showSaveError(int errorCode) {
		// The two leave-office codes and NO_REFUND_STEP use a message dialog, the other listed
		// codes use a toast, and unlisted codes are resolved through ErrorMessages. The code is
		// logged in every branch.
		if (errorCode == ErrorCodes.APPROVER_LEAVE_OFFICE || errorCode == ErrorCodes.VERIFIER_LEAVE_OFFICE) {
			showMessageDialog(activity.getString(R.string.approver_person_leave_office));
		} else if (errorCode == ErrorCodes.REFUND_DELETED) {
			activity.showCenterToast(activity.getString(R.string.crm_refund_has_delete));
		} else if (errorCode == ErrorCodes.REFUND_NO_VERIFY_PERSONS) {
			activity.showCenterToast(activity.getString(R.string.error_refund_no_verify_persons));
		} else if (errorCode == ErrorCodes.REFUND_CREATE_WORKFLOW_ERROR) {
			activity.showCenterToast(activity.getString(R.string.error_refund_create_workflow_err));
		} else if (errorCode == ErrorCodes.REFUND_CONFIRMING) {
			activity.showCenterToast(activity.getString(R.string.error_refund_comfirming));
		} else if (errorCode == ErrorCodes.REFUND_CANCELLED) {
			activity.showCenterToast(activity.getString(R.string.error_refund_cancelled_err));
		} else if (errorCode == ErrorCodes.ORDER_REFUND_OWNER_DIMISSION) {
			activity.showCenterToast(activity.getString(R.string.error_order_refund_owner_dimission));
		} else if (errorCode == ErrorCodes.NO_REFUND_STEP) {
			showMessageDialog(activity.getString(R.string.commit_error_no_refund_step));
		} else {
			activity.showCenterToast(new ErrorMessages().resolveErrorString(activity, errorCode));
		}

		AppLogger.info(getLogTag(), "错误码:" + errorCode);
	}

	@Override
	protected void showSubmitError(int errorCode) {
		// Covers a smaller set of codes than showSaveError. ORDER_REFUND_NOT_ALLOWED is handled
		// only here, while the deleted, confirming, cancelled and no-step codes fall through to
		// ErrorMessages.
		if (errorCode == ErrorCodes.APPROVER_LEAVE_OFFICE || errorCode == ErrorCodes.VERIFIER_LEAVE_OFFICE) {
			showMessageDialog(activity.getString(R.string.approver_person_leave_office));
		} else if (errorCode == ErrorCodes.ORDER_REFUND_NOT_ALLOWED) {
			activity.showCenterToast(activity.getString(R.string.crm_order_could_add_refund));
		} else if (errorCode == ErrorCodes.REFUND_NO_VERIFY_PERSONS) {
			activity.showCenterToast(activity.getString(R.string.error_refund_no_verify_persons));
		} else if (errorCode == ErrorCodes.REFUND_CREATE_WORKFLOW_ERROR) {
			activity.showCenterToast(activity.getString(R.string.error_refund_create_workflow_err));
		} else if (errorCode == ErrorCodes.ORDER_REFUND_OWNER_DIMISSION) {
			activity.showCenterToast(activity.getString(R.string.error_order_refund_owner_dimission));
		} else {
			activity.showCenterToast(new ErrorMessages().resolveErrorString(activity, errorCode));
		}

		AppLogger.info(getLogTag(), "错误码:" + errorCode);
	}

	@Override
	public void saveState(Bundle outState) {
		super.saveState(outState);
        String refundReason = refundReasonInput.getTextTrim();
		// Both reason keys are written only when non-empty; the refunded total is always written.
		if (!TextUtils.isEmpty(refundReason)) {
			outState.putString("refund_reason", refundReason);
		}
		if (!TextUtils.isEmpty(defaultRefundReason)) {
			outState.putString("default_refund_reason", defaultRefundReason);
		}
		outState.putLong("order_refund_total_money", refundedMoney);
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);
		// getLong returns 0 for a missing key, and the default-reason lookup falls back to "" so
		// the baseline stays non-null. A saved reason overwrites the input only when it is
		// non-empty.
		refundedMoney = savedInstanceState.getLong("order_refund_total_money");
		defaultRefundReason = savedInstanceState.getString("default_refund_reason", "");
		String refundReason = savedInstanceState.getString("refund_reason");
		if (!TextUtils.isEmpty(refundReason)) {
            refundReasonInput.setTextValue(refundReason);
		}
	}
}
