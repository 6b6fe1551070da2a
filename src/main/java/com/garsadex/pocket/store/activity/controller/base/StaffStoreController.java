/*
 * Runs the member row of a staff service detail page, showing either how many people the service
 * covers or an all-members label, and routes taps to the right screen. memberCount and
 * allMembersSelected carry state between calls. They are set by updateView, by the update callback
 * in handleChooseResult and by onActivityResult, and onClick reads them to choose the member
 * chooser, the in-use list or the key-pay page. In profession mode, picks go through launchChooser
 * with request code 257 and are sent to ProfessionStoreService; otherwise, chosen contacts lead to
 * the submit-order screen.
 */
package com.garsadex.pocket.store.activity.controller.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.activity.chooser.ChooserParams;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.store.activity.BaseStoreDetailActivity;
import com.garsadex.pocket.store.activity.order.KeyPayActivity;
import com.garsadex.pocket.store.activity.profession.StoreProfessionStaffInUseActivity;
import com.garsadex.pocket.store.callback.OnViewClickCallback;
import com.garsadex.pocket.store.constants.StorePermissionHelper;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.entity.PersonInfo;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ProfessionStorePara;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.service.ProfessionStoreService;
import com.garsadex.pocket.uin.widget.LeftWrapContentTextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class StaffStoreController extends BaseStoreController implements View.OnClickListener {

	// 成员
	protected LeftWrapContentTextImageNormalForm staffItem;
	private ServerItemInfo serverItemInfo;
	/**
	 * Keeps its last value when updateView gets a null item, so onClick and the row's visibility
	 * can act on a count from an earlier bind.
	 */
	int memberCount = 0;
	/**
	 * Becomes true from a single person carrying StorePermissionHelper.defaultId, from a matching
	 * update result, or from the 1010 activity result.
	 */
	public boolean allMembersSelected;// 是否为全部成员
	
	public StaffStoreController(Product mProduct, BaseStoreDetailActivity activity) {
		super(mProduct, activity);
	}

	@Override
	public int getTitleRes() {
		return R.string.staff_service_detail;
	}

	@Override
	public View createView() {
		View view = LayoutInflater.from(activity).inflate(R.layout.store_common_server_item, null);
		// The period text and its divider are part of the shared layout, but this controller only
		// uses the second row, so both are hidden up front.
		view.findViewById(R.id.store_period).setVisibility(View.GONE);
		view.findViewById(R.id.store_period_line).setVisibility(View.GONE);

		staffItem = (LeftWrapContentTextImageNormalForm) view.findViewById(R.id.second_item);
		staffItem.setOnClickListener(this);
		staffItem.setName(R.string.buy_service_staff);
		staffItem.setNameTextColor(Color.parseColor("#4FB744"));
		return view;
	}

	@Override
	public void updateView(View view, ServerItemInfo item, boolean isStaffVisible) {
		// item may be null. The profession branch then skips the persons list.
		serverItemInfo = item;
		if (item != null && activity != null) {
			// The first value shown is the count from countExpiring; in profession mode it is
			// overwritten below by the full size of the persons list.
			memberCount = StoreTextHelper.countExpiring(item.persons);
			staffItem.setValue(memberCount + activity.getString(R.string.people));
		}
		// 判断动态
		if (StorePermissionHelper.isProfessionEnabled()) {
			staffItem.setName(R.string.store_professional_staff_in_use);
			if (item != null && item.persons != null) {
				memberCount = item.persons.size();
				if (memberCount == 1) {
					PersonInfo info = item.persons.get(0);
					// A lone entry matching defaultId, either by personId or by its contact's
					// serverId, stands for the whole company. Nothing in this method sets the flag
					// back to false.
					if (info.personId == StorePermissionHelper.defaultId.longValue() || info.contact != null && info.contact.serverId == StorePermissionHelper.defaultId.longValue()) {
						allMembersSelected = true;
					}
				}
			}
			if (allMembersSelected) {
				staffItem.setValue(activity.getString(R.string.all_member));
			} else {
				staffItem.setValue(memberCount + activity.getString(R.string.people));
			}
			view.setVisibility(View.VISIBLE);
		} else {
			// Outside profession mode, the row appears only when memberCount is above zero.
			view.setVisibility(memberCount > 0 ? View.VISIBLE : View.GONE);
		}
		if (isStaffVisible) {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public OnViewClickCallback createClickListener() {
		return new OnViewClickCallback() {

			@Override
			public void onClick(View v) {
				// 去选择
				MoaApplication.getInstance2().getRosterChooser().clear();
				ChooserParamHolder.resetAll();
				ChooserParamHolder.Builder b = new ChooserParamHolder.Builder();
				b.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL).setMaxNum(0).setChoiceMode(false).setEnabled(false).setActivity(activity).setConfirmRequired(false)
						.setSelectionType(ContactCheckState.TYPE_DISABLE).setTitle(activity.getString(R.string.customer_store_add_member));

				Intent it = new Intent(activity, CommonChooseActivity.class);
				it.putExtra("choose_param", b.build());
				it.putExtra("animType", true);
				activity.startActivity(it);
			}
		};
	}

	@Override
	public void handleIntent(Intent intent) {
		// 处理选择数据
		handleChooseResult(intent);
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	/** 处理选择成员的结果 */
	public void handleChooseResult(Intent data) {
		// Only a has_choose_type of 1 is handled; any other value, or a missing extra that reads
		// as 0, ignores the result.
		int chooseState = data.getIntExtra("has_choose_type", 0);
		if (chooseState == 1) {
			List<Contact> chosens = new ArrayList<Contact>();
			chosens.addAll(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts());
			// 257 is the request code set by launchChooser, marking a profession-mode member
			// update rather than a purchase.
			if (data.getIntExtra("request_code", 0) == 257) {
				// 更新生意数量
				ProfessionStorePara params = new ProfessionStorePara();
				// 判断是否全公司
				List<Group> groups = MoaApplication.getInstance2().getPendingGroups();
				// A first pending group with serverId 1L is the whole-company marker that
				// launchChooser(activity, true) builds. If all members are already selected, the
				// update is skipped.
				if (CollectionUtils.isNotEmpty(groups) && groups.get(0).serverId == 1L) {
					if (allMembersSelected) {
						ChooserParamHolder.resetAll();
						return;
					}
					params.productName = product.getFunctionName();
					List<Long> pids = new ArrayList<Long>();
					// The whole company is sent as a one-element pid list holding defaultId, the
					// same form that updateView and the success callback read back as all members.
					pids.add(StorePermissionHelper.defaultId);
					params.pids = pids;
					params.status = 1;
				} else {
					// 构造请求参数
					params.productName = product.getFunctionName();
					List<Long> pids = new ArrayList<Long>();
					for (Contact contact : chosens) {
						pids.add(contact.serverId);
					}
					params.pids = pids;
					params.status = 1;
				}
				// 服务调用
				if (!NetChangeReciver.isNetworkAvailable()) {
					activity.showCenterToastById(R.string.network_is_not_currently_available);
					ChooserParamHolder.resetAll();
					return;
				} else {
					activity.showProgressMessage(activity.getString(R.string.updating));
					ProfessionStoreService.updateProfessionPara(params, new ResultCallback<ProfessionStorePara>() {

						@Override
						public void onSuccess(final ProfessionStorePara result, List<ProfessionStorePara> items) {
							// The activity refresh is started from the callback itself, while the
							// row text and the fields are changed inside runOnUiThread.
							activity.onRefresh();
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (CollectionUtils.isNotEmpty(result.pids)) {
										// This compares boxed Long values by numeric value.
										if (result.pids.size() == 1 && StorePermissionHelper.defaultId.equals(result.pids.get(0))) {
											allMembersSelected = true;
											staffItem.setValue(activity.getString(R.string.all_member));
										} else {
											allMembersSelected = false;
											memberCount = result.pids.size();
											// 显示人数
											staffItem.setValue(result.pids.size() + activity.getString(R.string.people));
										}
									} else {
										allMembersSelected = false;
										memberCount = 0;
										staffItem.setValue("0" + activity.getString(R.string.people));
									}
								}
							});
						}

						@Override
						public void onError(int code) {
							new ErrorMessages().showError(activity, code);
						}
					});
				}
				// Runs right after the asynchronous update is started, not after it finishes.
				ChooserParamHolder.resetAll();
			} else {
				if (CollectionUtils.isNotEmpty(chosens)) {
					ArrayList<PersonInfo> extraPerson = new ArrayList<PersonInfo>();
					for (Contact contact : chosens) {
						// Null contacts are dropped, so each PersonInfo passed to the submit-order
						// screen has both its id and its contact set.
						if (contact == null) {
							continue;
						}
						PersonInfo personInfo = new PersonInfo();
						personInfo.personId = contact.serverId;
						personInfo.contact = contact;
						extraPerson.add(personInfo);
					}
					// If every chosen contact was null, the list stays empty and no order screen
					// opens.
					if (extraPerson != null && extraPerson.size() > 0) {
						// 跳转到提交生意界面
						IntentManager.StoreIntents.startSubmitOrder(activity, product, extraPerson, activity.getReturnWhenBoughtClass());
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.second_item:
			if (StorePermissionHelper.isProfessionEnabled()) {
				// 按钮专业版点击
				if (allMembersSelected) {
					StaffStoreController.launchChooser(activity, true);
				} else {
					if (memberCount <= 0) {
						StaffStoreController.launchChooser(activity, false);
					} else {
						Intent intent = new Intent(activity, StoreProfessionStaffInUseActivity.class);
						// 传入产品讯息
						intent.putExtra("product_info", product);
						activity.startActivityForResult(intent, 1010);
					}
				}
			} else {
				// The tap reads the persons on the activity's serverItemInfo, not the item last
				// passed to updateView, and starts the key-pay page with a copy of them.
				if (activity.serverItemInfo != null && CollectionUtils.isNotEmpty(activity.serverItemInfo.persons)) {
					ArrayList<PersonInfo> extraPersons = new ArrayList<PersonInfo>();
					extraPersons.addAll(activity.serverItemInfo.persons);
					Intent intent = new Intent(activity, KeyPayActivity.class);
					intent.putParcelableArrayListExtra("key_extra", extraPersons);
					intent.putExtra("extra_product_key", product);
					activity.startActivity(intent);
				} else {
					AppLogger.info(logTag, "数据不合法");
				}
			}
			break;
		}
	}

	@Override
	protected int getYearPriceRes() {
		return R.string.staff_price_of_year;
	}

	@Override
	protected int getMonthPriceRes() {
		return R.string.staff_price_of_month;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			// 10002 carries a list of PersonInfo under key_extra, which goes straight to the
			// submit-order screen with the current product.
			if (10002 == requestCode && data != null) {
				ArrayList<PersonInfo> extraPersons = data.getParcelableArrayListExtra("key_extra");
				if (extraPersons != null && extraPersons.size() > 0) {
					if (product != null) {
						// 跳转到提交生意界面
						IntentManager.StoreIntents.startSubmitOrder(activity, product, extraPersons, activity.getReturnWhenBoughtClass());
					} else {
						AppLogger.info(logTag, "mProduct == null");
					}
				}
			} else if (1010 == requestCode && data != null) {
				// 是否选择全部成员
				allMembersSelected = data.getBooleanExtra("is_all_selected", allMembersSelected);
				if (allMembersSelected) {
					staffItem.setValue(activity.getString(R.string.all_member));
				} else {
					int count = data.getIntExtra("num_code_select_person", 0);
					// 当前显示值不一致时才更新
					if (count != memberCount && staffItem != null) {
						memberCount = count;
						staffItem.setValue(memberCount + activity.getString(R.string.people));
					}
				}
			}
		}
	}

	/**
	 * 是否启动全部成员
	 */
	public static void launchChooser(Activity activity, boolean isAllComapny) {
		ChooserParamHolder.resetAll();
		ChooserParams p = new ChooserParams(activity, 0, activity.getString(R.string.title_choose_member));
		p.confirmRequired = false;
		p.singleChoice = true;
		p.enableFilter = false;
		// handleChooseResult checks this request code to send the selection to
		// ProfessionStoreService.
		p.requestCode = 257;
		if (isAllComapny) {
			// 全公司设置
			Group group = new Group();
			// serverId 1L is the value handleChooseResult looks for in the first pending group to
			// treat the pick as the whole company.
			group.serverId = 1L;
			List<Group> list = new ArrayList<Group>();
			list.add(group);
			p.groups = list;
		}
		IntentManager.MiscIntents.startChooserFromParam(activity, p);
	}
}
