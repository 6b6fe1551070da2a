/*
 * Runs the create-customer screen on top of the shared customer edit activity. It reads launch
 * extras, fills the first contact frame from a scanned business card, and adds one tappable row
 * per label attribute. On save it sends the collected customer to CustomerService. After the
 * attributes load, the forms are backed up before the contact frame is created and the scanned
 * values are written. The create callback does one of three things: it shows a limit dialog, it
 * hands back the new customer, or it opens the similar-customer screen, whose result comes back
 * through onActivityResult.
 */
package com.garsadex.pocket.customer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.util.LayoutTransitionUtils;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.CustomerAttr;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc.CustomerLabelRecord;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.util.StoreUnLimitDialogHelper;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.customer.vo.SimilarCustomerVo;
import com.garsadex.pocket.customer.wedget.ContactInfoFrame;
import com.garsadex.pocket.legwork.activity.NewLegworkActivity;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.uin.common.VCardParser;
import com.garsadex.pocket.uin.widget.Form;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 新建客户
 */
public class CustomerNewActivity extends CustomerCommonEditActivity {

	/**
	 * Read from the launch intent and also passed straight to setNeedsRefresh.
	 */
	private boolean hideVisibleRange;
	/**
	 * Defaults to 0 when the extra is absent, and is copied into custmSeaId of every customer this
	 * screen submits.
	 */
	private long customerSeaSid;
	/**
	 * When null, a created customer is handed back through setResult. Otherwise that activity is
	 * started with the new customer preselected. The value is also passed on to the
	 * similar-customer screen and compared with NewLegworkActivity.
	 */
	private Class returnToClass;

	/**
	 * Attribute types the parent edit activity gets through getAttrTypes.
	 */
	protected final int[] visibleFormIndexes = { 0, 2, 4, 5 };

	/**
	 * readIntentFlags overwrites this with getStringExtra, which gives null when the extra is
	 * missing; TextUtils.isEmpty treats null and empty alike, so no parse happens in either case.
	 */
	private String scannerCustomerText = "";

	private Customer scannedCustomer;

	/**
	 * The frame handed over by onContactFrameCreated; label rows are appended to it.
	 */
	private ContactInfoFrame contactInfoFrame;

	/**
	 * One row per label attribute; onCancel reads these rows for unsaved input, and initTimeBounds
	 * reads them to build the label document.
	 */
	protected List<TextImageNormalForm> attrForms = new ArrayList<TextImageNormalForm>();

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
	}

	@Override
	protected int[] getAttrTypes() {
		return visibleFormIndexes;
	}

	/**
	 * Parses the card text and fills the forms only when scanned text exists. It must run after
	 * the contact frames exist, because fillCustomerForms reads contactFrames.get(0).
	 */
	public void reorderBasicAttrs() {
		// 如果扫描到的, 名片识别后再填充识别的字段
		if (!TextUtils.isEmpty(scannerCustomerText)) {
			scannedCustomer = VCardParser.parse(scannerCustomerText);
			fillCustomerForms(scannedCustomer);
		}
	}

	@Override
	protected void onAttrsLoaded() {
		super.onAttrsLoaded();

		// 获取最初备份
		backupAllForms();
		// Comes after the backup above, so the contact frame and any scanned values are added only
		// after the baseline snapshot is taken.
		createContactFrame(false);
		LayoutTransitionUtils.enableLayoutTransition(contactsContainer);
		reorderBasicAttrs();
	}

	@Override
	protected void initViews() {
		super.initViews();
		findViewById(R.id.btn_delete_wrapper).setVisibility(View.GONE);
	}

	@Override
	protected void onContactFrameCreated(ContactInfoFrame frame) {
		// For each label attribute not yet hidden, it marks the attribute hidden and appends a
		// row. An attrType that appears twice therefore gets one row, and a later frame creation
		// does not add the rows again.
		contactInfoFrame = frame;
		if (contactInfoFrame != null) {
			if (labelAttrs.size() > 0) {
				for (int i = 0; i < labelAttrs.size(); i++) {
					CustomerAttr labelAttr = labelAttrs.get(i);
					if (isAttrHidden(labelAttr.attrType)) {
						continue;
					}
					markAttrHidden(labelAttr.attrType);

					TextImageNormalForm labelName = new TextImageNormalForm(this);
					labelName.setFocusedWhenTouched(true);
					attrForms.add(labelName);
					labelName.setName(labelAttr.name);
					// The record for this attribute type is stored as the row's extra;
					// initTimeBounds later casts it back to CustomerLabelRecord.
					labelName.setExtra(labelRecords.get(labelAttr.attrType));
					labelName.useSingleLine();
					labelName.setValueEllipsize(TextUtils.TruncateAt.END);
					labelName.setOnClickListener(labelClickListener);
					labelName.showTopDivider(true);
					labelName.setTopDividerIndent(true);
					contactInfoFrame.addView(labelName);
				}
				// The closing divider is added only when at least one label attribute exists.
				contactInfoFrame.addDivider(false);
			}
		}
	}

	@Override
	protected void readIntentFlags() {
		super.readIntentFlags();
		final Intent it = getIntent();
		hideVisibleRange = it.getBooleanExtra("extra_hide_visible_range", false);
		customerSeaSid = it.getLongExtra("extra_custmsea_sid", 0);
		returnToClass = (Class) it.getSerializableExtra("extra_activity_return_to");

		setNeedsRefresh(hideVisibleRange);

		scannerCustomerText = it.getStringExtra("extra_customer_from_scanner");
	}

	/**
	 * Name and address are set only when non-null. Contact fields come only from the first
	 * contact, use only the first entry of each list, and are filled only when the attribute is
	 * shown and has a form in the first frame. Example: a card that parses to two contacts, each
	 * with two mobiles, puts only contacts[0].mobiles[0] into form 5.
	 */
	private void fillCustomerForms(Customer c) {
		if (c.name != null) {
			nameForm.setValue(c.name);
		}
		if (c.addr != null) {
			addressForm.setValue(c.addr);
		}
		// 填充第一联系人 的信息
		Map<Integer, Form> fm = contactFormMap.get(contactFrames.get(0));
		if (c.contacts != null && c.contacts.size() > 0) {
			Customer.CusContact ct = c.contacts.get(0);
			// 联系人姓名
			if (isAttrShown(4) && ct.name != null) {
				Form f = fm.get(4);
				if (f != null) {
					f.setValue(ct.name);
				}
			}
			// 手机号码
			if (isAttrShown(5) && ct.mobiles != null && ct.mobiles.size() > 0) {
				String mobile = ct.mobiles.get(0);
				if (mobile != null) {
					Form f = fm.get(5);
					if (f != null) {
						f.setValue(mobile);
					}
				}
			}
			// 固定电话
			if (isAttrShown(6) && ct.phones != null && ct.phones.size() > 0) {
				String phone = ct.phones.get(0);
				if (phone != null) {
					Form f = fm.get(6);
					if (f != null) {
						f.setValue(phone);
					}
				}
			}
			// 职位
			if (isAttrShown(7) && ct.titles != null && ct.titles.size() > 0) {
				String title = ct.titles.get(0);
				if (title != null) {
					Form f = fm.get(7);
					if (f != null) {
						f.setValue(title);
					}
				}
			}
			// QQ
			if (isAttrShown(9) && ct.qqs != null && ct.qqs.size() > 0) {
				String qq = ct.qqs.get(0);
				if (qq != null) {
					Form f = fm.get(9);
					if (f != null) {
						f.setValue(qq);
					}
				}
			}
			// Email
			if (isAttrShown(8) && ct.emails != null && ct.emails.size() > 0) {
				String email = ct.emails.get(0);
				if (email != null) {
					Form f = fm.get(8);
					if (f != null) {
						f.setValue(email);
					}
				}
			}
			// 传真
			if (isAttrShown(10) && ct.faxes != null && ct.faxes.size() > 0) {
				String fax = ct.faxes.get(0);
				if (fax != null) {
					Form f = fm.get(10);
					if (f != null) {
						f.setValue(fax);
					}
				}
			}
			// 备注
			if (isAttrShown(11) && !TextUtils.isEmpty(ct.note)) {
				Form f = fm.get(11);
				if (f != null) {
					f.setValue(ct.note);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);

		// Any result other than RESULT_OK is ignored.
		if (resCode != RESULT_OK) {
			return;
		}

		switch (reqCode) {
		// Same request code that onCustomerReady passes to startSimilarCustomer.
		case 65533: {
			// 处理 回跳到外勤
			if (data != null && data.getBooleanExtra("extra_to_modify", false)) {
				Customer customerToModify = data.getParcelableExtra("extra_customer_to_modify");
				long modifyCustomerSid = data.getLongExtra("extra_customer_sid_to_be_modify", 0);
				if (customerToModify != null && modifyCustomerSid > 0) {
					AppRouter.CustomerIntents.startCustomerOverride(CustomerNewActivity.this, modifyCustomerSid,
							customerToModify, NewLegworkActivity.class.equals(returnToClass));
				}
			}
			// Whether or not the override screen opened, this screen closes with RESULT_OK and
			// passes the received data on unchanged.
			setResult(Activity.RESULT_OK, data);
			finish();
			break;
		}
		}
	}

	@Override
	protected void onCancel() {
		// Checks in order: a chosen customer type or any basic text, then hasChanges, then label
		// rows, then every contact form in every frame. The screen closes silently only if all of
		// these are empty or unchanged. Name and address are not trimmed, so a name of only spaces
		// triggers the dialog, while a customer number of only spaces does not.
		if (customerType != null ||
				(nameForm != null && !TextUtils.isEmpty(nameForm.getValue())) || // 有填客户姓名
				(addressForm != null && !TextUtils.isEmpty(addressForm.getValue())) || // 有填客户地址
				(noForm != null && !TextUtils.isEmpty(noForm.getValue().trim())) || // 客户编号
				(websiteForm != null && !TextUtils.isEmpty(websiteForm.getValue().trim())) || // 客户网址
				(introForm != null && !TextUtils.isEmpty(introForm.getValue().trim()))) { // 客户简介
			showDiscardDialog();
			return;
		}

		if (hasChanges()) {
			showDiscardDialog();
			return;
		}

		if (attrForms != null) {
			for (TextImageNormalForm tif : attrForms) {
				if (!TextUtils.isEmpty(tif.getValue().trim())) {
					showDiscardDialog();
					return;
				}
			}
		}

		// 新建客户的时候, 如果有联系人的field都不是空的, 也弹出提示
		for (ContactInfoFrame frame : contactFrames) {
			Map<Integer, Form> forms = contactFormMap.get(frame);

			Collection<Form> formList = forms.values();
			Iterator<Form> iterator = formList.iterator();
			// 姓名，电话，手机，职位，QQ，Email，传真，备注
			while (iterator.hasNext()) {
				Form form = iterator.next();
				if (!TextUtils.isEmpty(form.getValue())) {
					showDiscardDialog();
					return;
				}
			}

			if (hasFrameChanges(frame)) {
				showDiscardDialog();
				return;
			}
		}

		finish();
	}

	/**
	 * Only the positive button has a listener, and it finishes the activity.
	 */
	private void showDiscardDialog() {
		MoaAlertDialog.AlertDialogBuilder builder = new MoaAlertDialog.AlertDialogBuilder(CustomerNewActivity.this);
		builder.setMessage(getString(R.string.is_cancel_create)).setPositiveText(getString(R.string.yes)).setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}).setNegativeText(getString(R.string.no));
		builder.show();
	}

	/**
     * 初始化顾客标签
     */
    protected CustomerLabelDoc initTimeBounds() {
    	// Builds one record for each label row with non-blank text. Each record takes its parent
    	// label from the row's extra and adds the row's extra2 as its only child. Example: three
    	// rows with one blank yield two records, each with one child.
    	CustomerLabelDoc customerLabelDoc = new CustomerLabelDoc();
		for(TextImageNormalForm form : attrForms) {
			if (TextUtils.isEmpty(form.getValue().trim())) {
				continue;
			}
			CustomerLabelRecord rawLabel = (CustomerLabelRecord)form.getExtra();
			CustomerLabelRecord childLabel = (CustomerLabelRecord)form.getExtra2();
			CustomerLabelRecord newLabel = new CustomerLabelRecord();
			newLabel.customerLabel = rawLabel.customerLabel;
			newLabel.childCustomerLabels.add(childLabel);
			customerLabelDoc.labelRecords.add(newLabel);
		}
		return customerLabelDoc;
    }
    
	@Override
	protected Customer collectCustomer() {
		// Extends the parent's customer with the label document and the customer sea id before
		// submission.
		Customer c = super.collectCustomer();
		c.customerLabelDoc = initTimeBounds();
		c.custmSeaId = customerSeaSid;
		return c;
	}

	@Override
	protected void onCustomerReady(final Customer customer) {

		// onRefresh is called once the callback arrives, whether the creation failed or succeeded.
		showProgress(R.string.customer_creating);

		CustomerService.createCustomer(customer, false, new Callback() {
			@Override
			public <T> void deliver(final Callback.CallbackInfo<T> info) {
                // A late callback is dropped once the activity is finishing or destroyed, so it
                // never touches a dead UI.
                if(isFinishing() || isActivityDestroyed()){
                    return;
                }

				onRefresh();
				if (info.error) {
					// 创建失败，显示错误信息
					new ErrorMessages().showErrorToast(CustomerNewActivity.this, info.errorCode);
				} else {
					// The success handling is posted to the UI thread because it shows dialogs and
					// starts activities.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SimilarCustomerVo vo = (SimilarCustomerVo) info.data;
							// similarCount set means the limit dialog is shown and the screen
							// stays open. A null response means the customer was created.
							// Otherwise the similar customers are shown with request code 65533.
							if (vo.similarCount != null) {
								// 商店满员
								StoreUnLimitDialogHelper.createLimitDialog(CustomerNewActivity.this, 1, vo.similarCount).show();
							} else if (vo.response == null) {

								if (returnToClass == null) {
									Intent intent = new Intent();
									intent.putExtra("extra_custm_sid_created", vo.customerId);
									intent.putExtra("extra_custm_just_created", CustomerLineVo.CustomerLineVoFactory
											.fromCustomer(customer, null));
									setResult(Activity.RESULT_OK, intent);
								} else {
									// 新建成功后，跳转到返回页面并选中客户
									long customerId = vo.customerId;
									Intent intent = new Intent(CustomerNewActivity.this, returnToClass);
									intent.putExtra("extra_customer_sid_selected", customerId);
									final ArrayList<Long> idList = new ArrayList<Long>();
									idList.add(customerId);
									intent.putExtra("extra_customer_sids_selected", idList);
									ArrayList<CustomerLineVo> vos = new ArrayList<CustomerLineVo>();
									vos.add(CustomerLineVo.CustomerLineVoFactory.fromCustomer(customer, null));
									intent.putExtra("extra_customer_vos_selected", vos);
									// With SINGLE_TOP and CLEAR_TOP, an existing instance of the
									// return activity in the task is brought forward and the
									// activities above it are removed.
									intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
								finish();
							} else {
								AppRouter.CustomerIntents.startSimilarCustomer(CustomerNewActivity.this, customer,
										(ArrayList) vo.response.similarCustomers, returnToClass, 65533);
							}
						}
					});
				}
			}
		});
	}

}
