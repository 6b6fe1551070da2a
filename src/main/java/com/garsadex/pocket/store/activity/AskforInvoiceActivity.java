/*
 * Lets the user request an invoice for one trade, reading the trade id from the launching intent.
 * On submit, the form is turned into either an ordinary invoice detail or a DomainInfo, depending
 * on the form id, and shown in a confirmation dialog. Confirming calls finishWithResult. That
 * method sends the request through InvoiceService.applyInvoice and, on success, returns the detail
 * and trade id to the caller. Both callback branches post back to the UI thread and do nothing
 * once the activity is finishing or destroyed.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.annotation.FormUtils;
import com.garsadex.pocket.common.vo.form.FormDetailFields;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.activity.setting.InvoiceSettingActivity;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.entity.DomainInfo;
import com.garsadex.pocket.store.entity.Invoice;
import com.garsadex.pocket.store.entity.InvoiceDetail;
import com.garsadex.pocket.store.entity.InvoiceDetailBase;
import com.garsadex.pocket.store.service.InvoiceService;
import com.garsadex.pocket.store.widget.InvoiceDetailDialog;
import com.garsadex.pocket.store.widget.InvoiceDialog;
import com.garsadex.procuratorate.R;

/**
 * 申请发票
 */
public class AskforInvoiceActivity extends InvoiceSettingActivity {
	// 该笔交易的交易id
	private String tradeId;

	// 是否本地就能拿到发票详情信息
	private boolean localExist;

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		super.parseIntentExtras(intent);

		// When an extra is missing, tradeId stays null and localExist stays false.
		tradeId = intent.getStringExtra("extra_trade_id");
		localExist = intent.getBooleanExtra("extra_local_exist", false);
		return intent;
	}

	@Override
	protected void onSubmitData() {
		// Form id 1 builds an InvoiceDetail and form id 2 builds a DomainInfo; any other value
		// only shows a toast and logs the error.
		int activityState = getFormId();
		try {
			// Any exception from building the entity or the dialogs is caught below and only
			// logged, so the user gets no on-screen message for it.
			FormDetailFields field = (FormDetailFields) FormUtils.buildEntity(this, getFormData2(), activityState);
			if (activityState == 1) {
				final InvoiceDetail invDetail = new InvoiceDetail(field);
				final InvoiceDetailDialog dialog = StoreTextHelper.createInvoiceDialog(this, invDetail);
				dialog.setLeftClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// Confirming closes the dialog, shows the submitting progress and starts the
				// request; the left button only dismisses, leaving the form as it was.
				dialog.setRightClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showProgress(R.string.submitting);
						finishWithResult(invDetail);
					}
				});
				dialog.show();
			} else if (activityState == 2) {
				final DomainInfo domainInfo = new DomainInfo(field);
				final InvoiceDialog dialog = StoreTextHelper.createValueAddedInvoiceDialog(this, domainInfo);
				dialog.setLeftClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setRightClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showProgress(R.string.submitting);
						finishWithResult(domainInfo);
					}
				});
				dialog.show();
			} else {
				showCenterToastById(R.string.illegal_state_of_activity);
				AppLogger.error("AskforInvoiceActivity", "illegal activityState : " + activityState);
			}
		} catch (Exception e) {
			AppLogger.error("AskforInvoiceActivity", Log.getStackTraceString(e));
		}
	}

	@Override
	protected void finishWithResult(final InvoiceDetailBase detailInfo) {
		// The type code comes from the runtime class: InvoiceDetail gives 1 and DomainInfo gives
		// 2. A null argument or any other subclass leaves -1, and the method returns without
		// sending anything.
		int invoiceType = -1;
		if (detailInfo instanceof InvoiceDetail) {
			invoiceType = 1;
		} else if (detailInfo instanceof DomainInfo) {
			invoiceType = 2;
		}
		if (invoiceType == -1) {
			AppLogger.error("AskforInvoiceActivity", "Illegal invoice type  " + invoiceType);
			return;
		}
		// The callback may run off the UI thread, so both branches use runOnUiThread before
		// touching views or finishing.
		InvoiceService.applyInvoice("", tradeId, 2, invoiceType, detailInfo, new LoadCallback<Invoice>() {

			@Override
			public void onSuccess(Invoice t) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (isActivityDestroyed() || isFinishing()) {
							return;
						}
						// onRefresh runs for success and failure alike, before the outcome is
						// handled.
						onRefresh();
						Intent intent = new Intent();
						// The caller gets back the same detail object that was submitted, together
						// with the trade id, under RESULT_OK.
						intent.putExtra("extra_invoice_detail", detailInfo);
						intent.putExtra("extra_trade_id", tradeId);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}

			@Override
			public void onError(final int errorCode, final String message) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (isActivityDestroyed() || isFinishing()) {
							return;
						}
						onRefresh();
						// 该错误码按提交成功处理
						if (-55678735 == errorCode) {
							Intent intent = new Intent();
							intent.putExtra("extra_invoice_detail", detailInfo);
							intent.putExtra("extra_trade_id", tradeId);
							setResult(RESULT_OK, intent);
							finish();
						}
						// 提交失败提示信息
						else if (!TextUtils.isEmpty(message)) {
							showCenterToast(message);
						} else {
							ErrorMessages errorMessage = new ErrorMessages();
							errorMessage.showErrorToast(AskforInvoiceActivity.this, errorCode);
						}

					}
				});
			}
		});
	}

}
