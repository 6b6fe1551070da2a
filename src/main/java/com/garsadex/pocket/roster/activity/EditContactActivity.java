/*
 * Shows one contact's fields as tappable rows. Each row opens a separate settings screen, which
 * returns an updated Contact parcel under the "contact" extra, and the rows are then rebound.
 * Cloud domain settings, read from the session or else the database, decide which standard rows
 * are hidden and which extra privacy rows are added. Those privacy rows are edited through request
 * codes 10000 plus their index and saved as contact extensions. An uninvited contact can be
 * deleted on the server after the user types a random four-digit code. Back and title-bar exits go
 * through returnContact, so the caller gets RESULT_OK with the current contact.
 */
package com.garsadex.pocket.roster.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.mine.activity.AddressSetting;
import com.garsadex.pocket.mine.activity.ComSelectSetting;
import com.garsadex.pocket.mine.activity.DeptAndPostionSetting;
import com.garsadex.pocket.mine.activity.EmailSetting;
import com.garsadex.pocket.mine.activity.ItemPrivacyInfo;
import com.garsadex.pocket.mine.activity.JobNumberSetting;
import com.garsadex.pocket.mine.activity.NameSetting;
import com.garsadex.pocket.protobuf.PB_PersonDataStatusDetail;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.EmailType;
import com.garsadex.pocket.roster.pojo.Sex;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.roster.vo.DomainSetting;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.KeyboardUtils;
import com.garsadex.pocket.utils.PrivacyUtil;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑通讯录
 */
public class EditContactActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextImageNormalForm nameForm;// 姓名
	private TextImageNormalForm depart;// 部门岗位
	private TextImageNormalForm emailForm;// 邮箱
	private TextImageNormalForm addressForm;// 工作地点
	private TextImageNormalForm sexForm;// 性别
	private TextImageNormalForm workStatusForm;// 在职，离职状态设置
	private Button deleteButton;// 删除联系人
	private View deleteLayout;// 删除layout
	private TitleBar titleBar;// 顶部条

	private Contact contact;// 当前联系人
	/**
	 * The subset of statusDetails kept by filterType3Details. Each entry's index i matches
	 * privacyItems.get(i) and request code 10000 + i, so both lists must stay in the same order.
	 */
	private List<PB_PersonDataStatusDetail> privacyDetails;

	private LinearLayout customAttributesLayout;// 隐私字段所在的linearlayout
	private TextImageNormalForm jobNumberForm;
	/**
	 * Row views created by populatePrivacyInfos. They are read by index in the click callback and
	 * in applyPrivacyResult.
	 */
	private List<ItemPrivacyInfo> privacyItems = new ArrayList<ItemPrivacyInfo>();
	private PrivacyUtil privacyUtil;
	//云端设置
	private DomainSetting domainSetting;
	//云端字段
	private List<PB_PersonDataStatusDetail> statusDetails = null;
	//工作地点是否被云端设置隐藏
	private boolean addressHidden = false;

	/**
	 * Opens the editor for the contact passed in the "contact" extra. initViews must run before
	 * loadPrivacy, because the privacy rows are added into customAttributesLayout and hidden
	 * fields are applied to the forms, and both views are only looked up in initViews.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_contact);
		contact = getIntent().getParcelableExtra("contact");
		privacyUtil = new PrivacyUtil();
		initViews();
		loadPrivacy();
	}

	/**
	 * @desc 初始化隐私字段信息
	 */
	private void loadPrivacy() {
		//读取存储在本地的云端字段
		statusDetails = loadStatusDetails();
		//配置隐私字段
		if (CollectionUtils.isNotEmpty(statusDetails)) {
			// Runs only when the cloud list is non-empty, so without domain settings no rows are
			// hidden and no privacy rows are added.
			setupPrivacyItems();
		}
	}
	/**
	 * 读取存储在本地的云端字段
	 * */
	private List<PB_PersonDataStatusDetail> loadStatusDetails() {
		// Starts as an empty list, so callers get a non-null result when neither the session nor
		// the database has domain settings, or when the setting has no personDataStatus details.
		List<PB_PersonDataStatusDetail> details = new ArrayList<PB_PersonDataStatusDetail>();
		// The in-memory session copy is preferred and the database is read only when the session
		// has none. The loaded value is kept in the domainSetting field but is not written back to
		// the session.
		domainSetting = AppSession.getInstance().domainSetting;
		//域设置在应用中查询不到，去数据库查询
		if ( domainSetting == null) {
			domainSetting = new DomainService().loadDomainSetting();
			if ( domainSetting != null) {
				if ( domainSetting.personDataStatus != null && domainSetting.personDataStatus.details != null) {
					details = domainSetting.personDataStatus.details;
				}
			}
		} else {
			//域设置在应用中查到
			if (domainSetting.personDataStatus != null && domainSetting.personDataStatus.details != null) {
				details = domainSetting.personDataStatus.details;
			}
		}
		return details;
	}
	
	/**
	 * 配置隐私字段
	 */
	private void setupPrivacyItems() {
		//在云端字段隐藏处理
		hideHiddenFields();
		// Hiding uses every cloud field, while only the filtered subset becomes editable rows.
		privacyDetails = privacyUtil.filterType3Details(statusDetails);
		privacyUtil.populatePrivacyInfos(this, contact, privacyDetails, customAttributesLayout, privacyItems, R.layout.item_privacy_info, true, new ItemPrivacyInfo.IClick() {
			/**点击事件*/
			@Override
			public void clickCallback(View v) {
				// The tapped row's tag is the field key. The loop finds its index in
				// privacyDetails and uses the same index into privacyItems, so the editor's result
				// comes back with request code 10000 + i and applyPrivacyResult can find the row
				// again.
				Object object = v.getTag();
				for(int i = 0;i<privacyDetails.size();i++){
					PB_PersonDataStatusDetail pb_p = privacyDetails.get(i);
					if(pb_p.key.equals(object)){
						ItemPrivacyInfo it = privacyItems.get(i);
						// The numeric arguments are passed to startContactExtendEdit as they are;
						// only 10000 + i is read back in this class.
						privacyUtil.startContactExtendEdit(EditContactActivity.this, it.getPrivacyTxt(),
								EditContactActivity.this.getString(R.string.enter_text_hint, it.getPrivacyTxt()),
								it.getPrivacyContent(), 2, 100, 1, 10000 + i,
								-1);
						break;
					}
				}
			}
		});
	}

	/**
	 * Looks up every form, routes all their clicks to onClick and fills them through bindContact.
	 * It runs before loadPrivacy so that hideHiddenFields has views to hide.
	 */
	public void initViews() {

		titleBar = TitleBar.create(this, this, this, this, R.string.title_null, this, ImageButton.class,
				R.drawable.new_back_btn);
		titleBar.setCenterTextValue(contact.name);

		emailForm = (TextImageNormalForm) findViewById(R.id.linear_mail_work);
		addressForm = (TextImageNormalForm) findViewById(R.id.linear_addr_work);
		sexForm = (TextImageNormalForm) findViewById(R.id.linear_sex);
		workStatusForm = (TextImageNormalForm) findViewById(R.id.linear_work_statue);
		nameForm = (TextImageNormalForm) findViewById(R.id.linear_name);
		depart = (TextImageNormalForm) findViewById(R.id.linear_depart);
		deleteButton = (Button) findViewById(R.id.btn_delete);
		deleteLayout = findViewById(R.id.delete_layout);
		jobNumberForm = (TextImageNormalForm)findViewById(R.id.linear_jobnumber);
		customAttributesLayout = (LinearLayout) findViewById(R.id.custom_base_attributes);//自定义字段linearlayout

		workStatusForm.setOnClickListener(this);
		addressForm.setOnClickListener(this);
		emailForm.setOnClickListener(this);
		sexForm.setOnClickListener(this);
		nameForm.setOnClickListener(this);
		depart.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		jobNumberForm.setOnClickListener(this);
		findViewById(R.id.txt_more_privacy).setOnClickListener(this);

		bindContact();
	}
	
	/**
	 * @desc 在云端字段中隐藏处理
	 */
	private void hideHiddenFields(){
		// Hidden fields are matched by their localized row titles, so a cloud name hides a row
		// only when it equals the resource text exactly, e.g. the text of R.string.mail_title for
		// the email row.
		List<String> namesShouldHidden= privacyUtil.collectHiddenFields(statusDetails); 
		if(CollectionUtils.isNotEmpty(namesShouldHidden)){
			if(namesShouldHidden.contains(getResources().getString(R.string.name_title))){
				nameForm.setVisibility(View.GONE);
			}
			if(namesShouldHidden.contains(getResources().getString(R.string.sex_title))){
				sexForm.setVisibility(View.GONE);
			}
			if(namesShouldHidden.contains(getResources().getString(R.string.depart_title))){
				depart.setVisibility(View.GONE);
			}
			if(namesShouldHidden.contains(getResources().getString(R.string.mail_title))){
				emailForm.setVisibility(View.GONE);
			}
			if(namesShouldHidden.contains(getResources().getString(R.string.address_title))){
				addressForm.setVisibility(View.GONE);
				// The flag survives later bindContact calls, which would otherwise make a
				// non-empty address row visible again.
				addressHidden = true;
			}
			if(namesShouldHidden.contains(getResources().getString(R.string.jobnumber_title))){
				jobNumberForm.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour so the possibly edited contact is handed back with
		// RESULT_OK.
		returnContact(contact);
	}

	private void returnContact(Contact contact) {
		// Also called with null after a successful delete, in which case the caller gets RESULT_OK
		// and a null "contact" extra.
		Intent i = new Intent();
		i.putExtra("contact", contact);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 绑定联系人
	 */
	private void bindContact() {

		// Called from initViews, from onResume and after most edit results, so it must tolerate
		// running repeatedly; it only sets values and visibility.
		if (contact == null) {
			this.showToastById(R.string.data_error);
			finish();
		} else {

			nameForm.setValue(contact.getName());
			
			StringBuilder sb = new StringBuilder();
			// A department of "/" counts as empty. For example, department "Sales" with post
			// "Lead" gives "Sales Lead", and department "/" with post "Lead" gives "Lead".
			sb.append(TextUtils.isEmpty(contact.getDepartment())||contact.getDepartment().equals("/")?"":contact.getDepartment()+" ");
			sb.append(TextUtils.isEmpty(contact.getPost())?"":contact.getPost());
			
			depart.setValue(sb.toString());
			
			Contact.ContactBlob contactBlob = contact.contactBlob;
			// Without a blob the email row is hidden. With a blob but no emails the row keeps its
			// previous value, and only the first email is ever shown.
			if (contactBlob != null) {
				List<EmailType> emailList = contactBlob.emailTypeList;
				if (emailList != null && emailList.size() > 0) {
					emailForm.setValue(emailList.get(0).value);
				}
			}
			else {
				emailForm.setVisibility(View.GONE);
			}

			// 工作地点设置
			if (!isEmptyString(contact.getAddress())) {
				// The address row is revealed here only when it has text and the cloud settings
				// did not hide it.
				if (!addressHidden) {
					addressForm.setVisibility(View.VISIBLE);
				}
				addressForm.setValue(contact.getAddress());
			}

			//职员编号
			if(!isEmptyString(contact.employeeId)){
				jobNumberForm.setValue(contact.employeeId);
			}

			// 性别设置
			if (contact.sex == Sex.FEMALE) {
				sexForm.setValue(R.string.female);
			} else if (contact.sex == Sex.MALE) {
				sexForm.setValue(R.string.male);
			}
			// 在职，离职设置
			workStatusForm.setVisibility(contact.serverId != MoaApplication.getInstance2().getCurrentUserId() ? View.VISIBLE
					: View.GONE);
			// The status row is visible only for contacts other than the signed-in user. A LEAVE
			// contact shows the off label and can't be tapped. An INIT (not yet invited) contact
			// hides the row and shows the delete button instead.
			if (contact.workStatus == WorkStatus.LEAVE) {// 离职状态
				workStatusForm.setValue(R.string.off_statue);
				workStatusForm.setEnabled(false);// 离职状态不可点
			} else if (contact.workStatus == WorkStatus.INIT) {// 未邀请状态
				workStatusForm.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				deleteLayout.setVisibility(View.VISIBLE);
			} else
				workStatusForm.setValue(R.string.on_statue);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.view_title_left:// 返回按钮
			returnContact(contact);
			finish();
			break;

		case R.id.btn_delete:// 删除按钮
			// Math.random() is in [0,1), so the value lies in [1000, 10000) and the cast gives a
			// code from 1000 to 9999; e.g. 0.5 gives 5500.
			String code = "" + (int) (Math.random() * 9000.0 + 1000.0);
			showDeleteDialog(code);
			break;

		case R.id.linear_depart:// 部门岗位赋值
			// Each editor gets the current contact and its own request code: 9 department, 8 name,
			// 6 sex, 17 job number, 11 email, 10 address, 18 privacy and 7 work status.
			// onActivityResult uses the code to choose between rebinding and an immediate return.
			// ComSelectSetting serves two rows, told apart by "extra_setting_select": 9 for sex
			// and 10 for work status.
			Intent deptIntent = new Intent(this, DeptAndPostionSetting.class);
			deptIntent.putExtra("contact", contact);
			startActivityForResult(deptIntent, 9);
			break;

		case R.id.linear_name:// 姓名
			Intent nameIntent = new Intent(this, NameSetting.class);
			nameIntent.putExtra("contact", contact);
			startActivityForResult(nameIntent, 8);
			break;
			
		case R.id.linear_sex:// 性别赋值
			Intent sexIntent = new Intent(this, ComSelectSetting.class);
			sexIntent.putExtra("extra_setting_select", 9);
			sexIntent.putExtra("contact", contact);
			startActivityForResult(sexIntent, 6);
			break;

		case R.id.linear_jobnumber:
			Intent intent = new Intent(this, JobNumberSetting.class);
			intent.putExtra("contact", contact);
			startActivityForResult(intent, 17);
			break;

		case R.id.linear_mail_work:// 邮箱赋值
			Intent emailIntent = new Intent(this, EmailSetting.class);
			emailIntent.putExtra("contact", contact);
			emailIntent.putExtra("extra_setting_select", 10);
			startActivityForResult(emailIntent, 11);
			break;

		case R.id.linear_addr_work:// 工作地址赋值
			Intent addressIntent = new Intent(this, AddressSetting.class);
			addressIntent.putExtra("contact", contact);
			startActivityForResult(addressIntent, 10);
			break;
			
		case R.id.txt_more_privacy: //更多隐私数据
			Intent privacyIntent = new Intent(this, PrivacyActivity.class);
			privacyIntent.putExtra("contact", contact);
			startActivityForResult(privacyIntent, 18);
			break;
		case R.id.linear_work_statue:
			Intent workStatusIntent = new Intent(this, ComSelectSetting.class);
			workStatusIntent.putExtra("extra_setting_select", 10);
			workStatusIntent.putExtra("contact", contact);
			startActivityForResult(workStatusIntent, 7);
			break;
		default:
			break;
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			// Codes in this list carry a whole updated Contact; any other OK result is treated as
			// a privacy-row edit.
			if ( 6 == requestCode || 7 == requestCode || 8 == requestCode ||
					9 == requestCode || 10 == requestCode ||
					18 == requestCode || 11 == requestCode ||
					13 == requestCode ||
					17 == requestCode) {
				if (data != null) {
					Contact updatedContact = data.getParcelableExtra("contact");
					if (updatedContact != null) {
						contact = updatedContact;
						// A work-status change ends the editor at once and passes the new contact
						// back instead of rebinding.
						if (7 == requestCode) {
							// 在职,离职状态时
							returnContact(contact);
						} else {
							bindContact();
						}
					}
				}
			}else{
				applyPrivacyResult(requestCode, data);
			}
		}
	}
	
	/**
	 * 处理隐私字段  
	 * 
	 */
	private void applyPrivacyResult(int requestCode,Intent data){
		// Compares requestCode with 10000 + i for each row. For example, code 10002 updates the
		// third row, then saves its text as a contact extension under that row's tag key.
		if(CollectionUtils.isNotEmpty(privacyDetails)){
			for(int i=0;i<privacyDetails.size();i++){
				if (requestCode == i + 10000) {
					String content = data.getStringExtra("content");					
					privacyItems.get(i).setPrivacyContent(content);
					privacyUtil.saveContactExtend(contact, (String)(privacyItems.get(i).getTag()), privacyItems.get(i).getPrivacyContent());
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds on every return to the screen, including right after onCreate, so the rows show
		// the latest contact.
		bindContact();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 删除提示对话框
	 * 
	 * @param code
	 *            四位随机数
	 */
	protected void showDeleteDialog(final String code) {

		// A progress dialog on screen means a delete is already running, so no second confirmation
		// dialog opens.
		if (progressDialog != null && progressDialog.isShowing()) {
			return;
		}

		LayoutInflater inflate = LayoutInflater.from(this);
		View layout = inflate.inflate(R.layout.view_level_dialog, null);

		TextView title = (TextView) layout.findViewById(R.id.title);
		title.setText(R.string.del_member);

		final EditText code_input = (EditText) layout.findViewById(R.id.code);

		TextView text = (TextView) layout.findViewById(R.id.msg);
		// The code is shown in red between the prompt and the trailing hint so the user can type
		// it into the input field.
		SpannableStringBuilder spannablehere = new SpannableStringBuilder(code);
		spannablehere.setSpan(new ForegroundColorSpan(Color.RED), 0, code.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		text.append(getString(R.string.del_member_msg));
		text.append(spannablehere);
		text.append(getString(R.string.level_hint_2));

		(new AlertDialog.Builder(this)).setView(layout)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					// AlertDialog buttons close the dialog after this handler runs. An empty or
					// wrong entry therefore needs a new tap on delete, which creates a new code.
					public void onClick(DialogInterface dialog, int whichButton) {
						String s_code = code_input.getText().toString().trim();
						if (TextUtils.isEmpty(s_code)) {
							Toast.makeText(EditContactActivity.this, R.string.enter_number, Toast.LENGTH_SHORT).show();
						} else if (!s_code.equals(code + "")) {
							Toast.makeText(EditContactActivity.this, R.string.number_err, Toast.LENGTH_SHORT).show();
						} else {
							showLoading(R.string.deleting);
							ContactNet.deleteContact(contact.serverId, new Callback() {
								@Override
								public <T> void deliver(final Callback.CallbackInfo<T> info) {
									// The network callback may arrive after the screen is gone, in
									// which case nothing is touched; otherwise UI work moves to
									// the main thread.
									if (isFinishing() || isActivityDestroyed()) {
										return;
									}
									runOnUiThread(new Runnable() {
										public void run() {
											onRefresh();
											if (info.error) {
												Toast.makeText(EditContactActivity.this, R.string.delete_err,
														Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(EditContactActivity.this, R.string.succeeddelete,
														Toast.LENGTH_SHORT).show();
												// After server success, the refresh start time is
												// reset, the caller gets a null contact and the
												// local row with the same server id is removed. A
												// database failure is only printed, and the screen
												// still closes.
												DataRefreshService.setAppStartTime(System.currentTimeMillis());
												returnContact(null);
												try {
													ContactService.deleteByServerId(contact.serverId);
												} catch (SQLException e) {
													e.printStackTrace();
												}
												EditContactActivity.this.finish();
											}

										}
									});
								}
							});
						}
					}
				}).create().show();

		// Posting with zero delay runs after the current message, when the dialog is already
		// shown, so the keyboard opens for the code field.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				KeyboardUtils.showKeyboard(EditContactActivity.this, code_input);
			}
		}, 0);

	}

}
