/*
 * Lets the user edit a contact's department and post. The contact arrives as the "contact"
 * parcelable extra, and fillFields seeds the two fields from it. Tapping the department row
 * launches a single-department chooser. The chosen group comes back either through onNewIntent,
 * read from the application's pending-group list, or through onActivityResult, read from the
 * "receiver" extra. The finish button checks the network and the post text; saveDeptAndPost then
 * sends the update, copies the change onto the logged-in user's contact when it is the same
 * person, and returns the edited contact as the activity result.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.protobuf.PB_PersonContral;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.net.ContactNetResult;
import com.garsadex.pocket.roster.net.PersonContralBuilder;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DeptAndPostionSetting extends BaseFragmentActivity implements OnClickListener {


	private EditText postText;
	private TextView departText;

	private View departLayout;
	private Contact contact;

	/**
	 * Starts at 1 and is reset to 1 whenever a choice is cleared; onClick only preloads a
	 * department into the chooser when the id is above 1.
	 */
	private long departmentId = 1L;
	private String departmentName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_depart_position);
		initViews();
		fillFields();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		applyChooseResult(intent);
	}
	
	public void applyChooseResult(Intent data) {
		// A choose type of 1 means the chooser left its selection in the pending-group list. Any
		// other value, including a missing extra (default 0), clears the department.
		int choosetype = data.getIntExtra("has_choose_type", 0);
		if (choosetype == 1) { 
			List<Group> temp = MoaApplication.getInstance2().getPendingGroups();
			if (null != temp && temp.size() > 0) {
				// Only the first pending group is used, since the chooser is launched with single
				// choice and a maximum of one.
				departmentId = temp.get(0).serverId;
				departmentName = temp.get(0).getName();
			}
			// A name of "/" is treated like an empty one, and in both cases the label keeps its
			// previous text.
			if (!TextUtils.isEmpty(departmentName) && !departmentName.equals("/")) {
				departText.setText(departmentName);
			}
			// Empties the shared pending list so that the next chooser launch starts from nothing
			// but what onClick adds.
			temp.clear();
		} else {
			departmentId = 1L;
			departmentName = "";
			departText.setText("");
		}
	}

	/**
	 * 初始化界面并添加监听
	 */
	private void initViews() {
		TitleBar.create(this, this, this, this, 
				R.string.depart_title, this, TextView.class,
				R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
		// If the extra is absent, contact is null and fillFields finishes the activity before any
		// other field is used.
		contact = getIntent().getParcelableExtra("contact");
		departText = (TextView) findViewById(R.id.txt_depart);
		postText = (EditText) findViewById(R.id.txt_postion);
		departLayout = findViewById(R.id.linear_depart);
		departLayout.setOnClickListener(this);
	}

	/**
	 * Returns true only for text of two or more characters. Empty text shows one of two prompts,
	 * depending on whether the contact is the logged-in user; a single character such as "A" shows
	 * the too-short message.
	 */
	private boolean validatePost(String post) {
		if (TextUtils.isEmpty(post)) {
			if(contact.serverId == MoaApplication.getInstance2().getCurrentUserId()){
				showCenterToastById(R.string.enter_position);
			}else{
				showCenterToastById(R.string.enter_persion_position);
			}
		} else if (post.length() < 2) {
			showCenterToastById(R.string.post_less_two);
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * 初始化数据
	 */
	private void fillFields() {
		int maxLegth = 16;
		if (null == contact) {
			finish();
			return;
		}
		postText.setHint(R.string.enter_other_position);
		departmentName = contact.getDepartment();
		String post = contact.getPost();
		departmentId = contact.getDepartmentId();
		if (!TextUtils.isEmpty(post)) {
			postText.setText(post);
			// Places the cursor at the end, capped at 16; a 20-character post puts it at position
			// 16.
			postText.setSelection(post.length() <= maxLegth ? post.length() : maxLegth);
		}
		if(!TextUtils.isEmpty(departmentName)&& !departmentName.equals("/")){
			departText.setText(departmentName );
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.view_title_right:
			// The network check comes first, so an offline tap shows only the no-network toast and
			// never validates the post.
			if (!NetChangeReciver.isNetworkAvailable()) {
				showCenterToastById(R.string.error_no_net);
				break;
			}
			String post = postText.getText().toString().trim();
			if (validatePost(post)) {
				saveDeptAndPost();
			}
			break;
		case R.id.linear_depart:
			try {
				// Clears earlier chooser state, then puts the current department into the shared
				// pending list before launching. A SQLException from the lookup is printed and the
				// chooser is not started.
				ChooserParamHolder.resetAll();
				ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
				if (departmentId>1) {
					GroupDao groupDao = new GroupDao();
					Group group = groupDao.queryByServerId(departmentId);
					MoaApplication.getInstance2().getPendingGroups().add(group);
				}
				AppRouter.MiscIntents.startChooserFromParam(this, builder.setMultiChoice(false).setDepartOnly(true)
				.setChooseType(ChooserType.TYPE_CHOOSE_DEPART_SINGLE).setMaxSelectCount(1)
				.setActivity(this).build());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			if (null != data) {
				// The chooser can also answer through this result path with a "receiver" list;
				// only its first group is taken.
				ArrayList<Group> temp =data.<Group>getParcelableArrayListExtra("receiver");
				if (null != temp && temp.size() > 0) {
					departmentId = temp.get(0).serverId;
					departmentName = temp.get(0).getName();
				}
				if(!TextUtils.isEmpty(departmentName)&& !departmentName.equals("/")){
					departText.setText(departmentName);
				}
			} else {
				// RESULT_OK with no data clears the department back to id 1 and an empty label.
				departmentId = 1L;
				departmentName = "";
				departText.setText("");
			}
		}
	}

	/**
	 * 先把选中的部门和职务同步到服务器
	 */
	public void saveDeptAndPost() {
		// 如果自己本身的没有修改，你没有选择职位时用自己原本的职位显示
		String post = postText.getText().toString().trim();
		// An empty post leaves the contact's existing post unchanged rather than blanking it.
		if (!TextUtils.isEmpty(post)) {
			contact.setPost(post);
		}
		if (departmentId > 0) {
			contact.setDepartmentId(departmentId);
			contact.setDepartment(departmentName);
		}
		try {
			PB_PersonContral basicContral = new PersonContralBuilder()
					.buildBasicContral(CommonConstants.RequestScope.PART);
			// Starts from a PART-scope control and switches on the departments and position flags
			// on top of whatever buildBasicContral sets.
			basicContral.departments = true;
			basicContral.position = true;

			ContactNet
					.updateContact(contact,
							basicContral, new Callback() {
								
								@Override
								public <T> void deliver(CallbackInfo<T> callbackinfo) {
									// On error the callback returns without touching the version
									// or the refresh time.
									if (callbackinfo.error) return;
									List<T> contactResult = callbackinfo.dataList;
									if (contactResult != null && contactResult.size() == 1) {
										ContactNetResult localResult = (ContactNetResult) contactResult.get(0);
										if (localResult != null) {
											int version = localResult.version;
											// Only raises the local version, so an older version
											// in the reply never lowers it.
											if (version > contact.version)
												contact.version = version;
										}
									}
									DataRefreshService.setAppStartTime(System.currentTimeMillis());
									finish();
								}
							});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs straight after the request is sent, not after it succeeds, so the in-memory current
		// contact is updated whatever the server later answers.
		Contact currentContact = MoaApplication.getInstance2().getCurrentContact();
		if (currentContact != null && contact.getServerId() == currentContact.getServerId()) {
			if (departmentId > 0) {
				currentContact.setDepartmentId(departmentId);
				currentContact.setDepartment(departmentName);
			}
			if(!TextUtils.isEmpty(post)) {
				currentContact.setPost(post);
			}
		}
		// The result is set and the activity finishes here, without waiting for the network
		// callback.
		Intent intent = new Intent();
		intent.putExtra("contact", contact);
		setResult(RESULT_OK, intent);
		finish();
	}

}
