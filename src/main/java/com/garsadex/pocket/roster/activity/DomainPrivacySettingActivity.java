/*
 * Shows and edits two domain privacy settings: which staff are hidden, and a list that limits who
 * can see whom. When loading ends, a background task fetches the hidden contacts and the limit-see
 * members, then fills two form rows. Tapping the hide row stages either an all-members group or
 * the current hidden contacts in application-wide chooser state, then opens the chooser. The
 * chooser's result arrives through onNewIntent, which submits the hide-all flag and, when visible
 * is chosen, syncs individual hidden contacts by diff. Tapping the limit row starts a settings
 * screen for a result and re-summarises the list it returns.
 */
package com.garsadex.pocket.roster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_DomainSet;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.activity.chooser.ContactSelection;
import com.garsadex.pocket.roster.activity.limitsee.LimitSeeSettingActivity;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.DomainPrivacyService;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.roster.vo.DomainSetting;
import com.garsadex.pocket.roster.vo.HiddenContactsVo;
import com.garsadex.pocket.roster.vo.LimitSeeNumberVo;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.widget.FormItem;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 域内隐私
 */
public class DomainPrivacySettingActivity extends BaseActivity {
	// 隐藏人员
	private FormItem hidePersonItem;
	/**
	 * 限制可见人数
	 */
	private FormItem limitSeeItem;
	/**
	 * Set in onContentViewAttach; onPreExecute hides it and handleResult shows it, so it must be
	 * attached before loadDomainSetting runs.
	 */
	View attachedContentView;
	private DomainService domainSetService;
	private final String tag = "DomainPrivacySettingActivity";
	/**
	 * Hidden contacts from the last load or last successful sync; null until loaded, and not
	 * refreshed when the server reports hide-all. syncHiddenContacts diffs the chooser selection
	 * against this list.
	 */
	List<Contact> contacts=null;

	//限制可见人数vo
	ArrayList<LimitSeeNumberVo> limitSeeList=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onShowLoading() {
		super.onShowLoading();
		// Views are bound here rather than in onCreate; handleResult and refreshHideCountLabel
		// write to these items, so this must run before any load finishes.
		hidePersonItem = (FormItem) findViewById(R.id.formToHidePerson);
		hidePersonItem.setOnClickListener(this);

		limitSeeItem = (FormItem)findViewById(R.id.formLimitSee);
		limitSeeItem.setOnClickListener(this);
	}

	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
		// The first fetch starts only once the base class reports loading finished.
		loadDomainSetting();
	}

	@Override
	protected String getLoggingTag() {
		return "DomainPrivacySettingActivity";
	}

	@Override
	public int getLayoutRes() {
		return R.layout.activity_domain_privacy_setting;
	}

	/**
	 * 加载该域隐私设置（异步加载）
	 */
	private void loadDomainSetting() {
		BackgroundTask2 task=new BackgroundTask2() {

			@Override
			protected void onPostExecute(Object result) {
				handleResult((CallbackInfo<HiddenContactsVo> )result);
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return loadInBackground(params);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				//去除上一次的错误画面
				showError("");
				//加载动画时 消除之前的画面 (否则会显示上一次的内容)
				attachedContentView.setVisibility(View.INVISIBLE);
			}

			// Runs off the UI thread. It calls the hidden-contacts load and then the limit-see
			// load, and an error from either sets the returned error flag. limitSeeList is
			// replaced only when dataList is non-null, so a failed second call keeps the previous
			// list.
			protected CallbackInfo<HiddenContactsVo> loadInBackground(Object... params) {
				// 1.获取隐藏信息
				CallbackInfo<HiddenContactsVo> cbInfo = DomainPrivacyService.loadHiddenContacts(getDomainSetting());
				// 2.获取 可供限制可见人数 设置的人员
				CallbackInfo info = DomainPrivacyService.loadLimitSeeMembers();
				if(info.dataList!=null)
				limitSeeList=(ArrayList<LimitSeeNumberVo>) info.dataList;

				if (info.error)
					cbInfo.error=true;

				return cbInfo;
			}

			protected void handleResult(CallbackInfo<HiddenContactsVo> cbInfo) {
				super.onPostExecute(cbInfo);
				// The activity may have closed while the task ran, so no views are touched then.
				if (isActivityDestroyed() || isFinishing()) {
					return;
				}
				showRefreshView();
				//获取数据失败
				if(cbInfo.error){
					// On failure the content view stays invisible from onPreExecute;
					// onRetryClicked clears this state and loads again.
					setProgressVisible(true);
					return;
				}

				//获取服务器设置的隐藏人员或【不隐藏】全员
				if(cbInfo.data.hideAll){
					hidePersonItem.setValue(R.string.all_member);
				}else{
					contacts=cbInfo.data.hideContacts;
					// A null list counts as zero, e.g. three hidden contacts give the staff-count
					// string with "3".
					int count = contacts==null?0: contacts.size();
					hidePersonItem.setValue(getString(R.string.domain_hide_staff_count, String.valueOf(count)));


				}
				updateLimitSeeSummary();
				attachedContentView.setVisibility(View.VISIBLE);

			}
		};
		task.execute(new Object[] {});
	}

	@Override
	public void onRetryClicked() {
		super.onRetryClicked();
		// Undoes the progress state set by a failed load before reloading.
		setProgressVisible(false);
		loadDomainSetting();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.formToHidePerson) {
			openHidePersonChooser();
		}
		//限制可见人数
		else if(id==R.id.formLimitSee){
			openLimitSeeSetting();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The chooser's result comes back here as a new intent, not through onActivityResult.
		handleIntent(intent);
	}


	/**
	 * 打开隐藏人员
	 */
	private void openHidePersonChooser() {
		if(!(checkNetwork())){
			return;
		}

		// Clears leftover chooser parameters before new ones are staged.
		ChooserParamHolder.resetAll();
		//如果获取当前人员信息失败 新建集合
		if(contacts==null){
			// Ensures the selection below and the later diff in syncHiddenContacts work on a list
			// and not null.
			contacts=new ArrayList<Contact>(0);
		}

		ChooserParamHolder holder = new ChooserParamHolder.Builder()
						.setChooseType(ChooserType.TYPE_CHOOSE_CUSTOMIZE)
						.setSingleChoice(false)
						.setActivity(this)
						.setShowSearch(false)
						.setMultiChoice(true)
						.setShowCustomers(false)
						.setShowSelf(false)
						.setSelectionType(ContactCheckState.TYPE_DISABLE)
						.setTitle(getString(R.string.domain_hide_select_title))
						.build();
		holder.enableSearch = true;
		holder.enableMultiCheck = true;
		DomainSetting ds = getDomainSetting();
		if (ds == null) {

			new ErrorMessages().showErrorToast(this,
					ErrorCodes.DOMAIN_SETTING_UNAVAILABLE);
			return;
		}
		// 隐藏全员
		if (ds.hideContentNumber == DomainSetting.HIDE) {
			Group g = new Group();
			g.setName(getString(R.string.all_member));
			g.serverId = 1L;
			MoaApplication.getInstance2().getPendingGroups().add(0, g);
		} else {
			// Otherwise the shared roster chooser is preloaded with the current hidden contacts,
			// so they start out selected.
			ContactSelection selection=MoaApplication.getInstance2().getRosterChooser();
			selection.clear();
			selection.addAll(contacts);
		}

		Intent intent = new Intent(this, CommonChooseActivity.class);
		intent.putExtra("choose_param", holder);
		intent.putExtra("animType", true);

		startActivity(intent);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops chooser parameters staged by this screen from outliving it.
		ChooserParamHolder.resetAll();
	}

	private boolean checkNetwork(){
		if (!NetChangeReciver.isNetworkAvailable()) {
			// The refresh and toast are posted through runOnUiThread so the view work runs on the
			// main thread whichever thread calls this.
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showRefreshView();
					new ErrorMessages().showErrorToast(DomainPrivacySettingActivity.this,
							9);
				}
			});

			return false;
		}
		return true;
	}

	/**
	 * Uses the session's cached setting and otherwise loads it through DomainService, caching only
	 * a non-null result. It is called from the background load and from the UI thread, and may
	 * return null.
	 */
	private DomainSetting getDomainSetting() {
		DomainSetting ds = AppSession.getInstance().domainSetting;
		if (ds == null) {
			ds = new DomainService().loadDomainSetting();
			if (ds != null) {
				AppSession.getInstance().domainSetting = ds;
			}
		}
		return ds;
	}

	/**
	 * 处理从选人界面返回的结果
	 * 
	 * @param intent
	 *            返回的intent
	 */
	public void handleIntent(Intent intent) {
		if (!checkNetwork())
			return;
		// A missing extra reads as 0, which is treated as not saved and shows the CHOOSE_NOT_SAVED
		// toast.
		int type = intent.getIntExtra("has_choose_type", 0);
		if (type != 1) {// 1保存选人列表
			new ErrorMessages().showErrorToast(DomainPrivacySettingActivity.this,
					ErrorCodes.CHOOSE_NOT_SAVED);
			return;
		} else {
			submitDomainSetting();
		}
	}

	/**
	 * Builds the change list between the old hidden list and the chooser selection. Example:
	 * contacts hold ids 1 and 2 and the selection holds ids 2 and 3; id 1 is marked VISIBLE, id 2
	 * is dropped as unchanged, id 3 is marked HIDE, so ids 1 and 3 are sent.
	 */
	private void syncHiddenContacts() {



		final List<Contact> toAdd = new LinkedList<Contact>();

		// The comparator orders by serverId only, so contains and remove match contacts by server
		// id rather than by object, and selected entries sharing an id collapse into one.
		Set<Contact> contactTreeSet=new TreeSet(new Comparator<Contact>(){

			@Override
			public int compare(Contact lhs, Contact rhs) {
                int ret = 0;//lhs == rhs
                if (lhs.serverId < rhs.serverId) {
                    ret = -1;
                } else if (lhs.serverId > rhs.serverId) {
                    ret = 1;
                } else if(lhs.serverId == rhs.serverId){
                    ret =0;
                }
                return ret;
			}
		});
		contactTreeSet.addAll(MoaApplication.getInstance2().getRosterChooser().getSelected());

		// Each old contact missing from the selection is un-hidden; each one present is removed
		// from the set, so the set ends up holding only newly hidden contacts.
		for (int i = 0; i < contacts.size(); i++) {
			Contact c = contacts.get(i);

				if (!contactTreeSet.contains(c)){
					c.hideAccount = DomainSetting.VISIBLE;
					toAdd.add(c);
				} else {
					contactTreeSet.remove(c);
				}
		}
		for(Contact c:contactTreeSet){
			c.hideAccount = DomainSetting.HIDE;
			AppLogger.info(tag, "新的待隐藏的员工 : PID = " + c.serverId + ", hideAccount = "
					+ c.hideAccount);
		}
		toAdd.addAll(contactTreeSet);

		
		// When nothing changed, no request is sent, but the screen is still refreshed and
		// relabelled.
		if(toAdd.size()<=0){
			onRefresh();
			refreshHideCountLabel();
			return;
			}
		

		ContactService.updateHideAccounts(toAdd, new Callback() {

			@Override
			public <T> void deliver(CallbackInfo<T> cbInfo) {
				AppLogger.info("Request", "callback success");
				boolean activityDead = isFinishing() || isActivityDestroyed();
				if (cbInfo.error) {
					if (!activityDead) {
						DomainPrivacySettingActivity.this
								.showErrorMessage(cbInfo.errorCode);
					}
				} else {
					try {
						// The local database is written only after the server accepts the change;
						// a database error still shows a message and then continues to the refresh
						// below.
						new ContactDaoImpl().saveAll(toAdd);
					} catch (SQLException e) {

						e.printStackTrace();
						AppLogger
								.info(tag,
										"隐私设置，数据库操作失败：批量修改本地联系人隐私失败："
												+ "erroCode = "
												+ e.getErrorCode()
												+ ", SqlState = "
												+ e.getSQLState()
												+ " , msg = " + e.getMessage());
						if (!activityDead) {
							showErrorMessage(ErrorCodes.DATABASE_ERROR);
						}
					}
					if (!activityDead) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								onRefresh();
							}
						});
						
						// The selection snapshot becomes the new hidden list, so the next diff
						// starts from what was saved.
						contacts = new ArrayList<Contact>(MoaApplication.getInstance2().getRosterChooser().getSelected());
						refreshHideCountLabel();
						
					}
				}
			}
		});
	}

	
	private void refreshHideCountLabel(){
		// Posted to the UI thread because this also runs from the update callback.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

                int count = contacts==null?0:contacts.size();
				hidePersonItem.setValue(getString(R.string.domain_hide_staff_count,String.valueOf(count)));
				hidePersonItem.invalidate();
			}
		});
	}
	
	
	
	/**
	 * 部分更新域内隐私
	 */
	private boolean submitDomainSetting() {
		showProgressMessage(getString(R.string.submitting));
		if (domainSetService == null) {
			domainSetService = new DomainService();
		}
		final PB_DomainSet ds = new PB_DomainSet();
		List<Group> groupList = MoaApplication.getInstance2().getPendingGroups();
		// Only the marker group staged by openHidePersonChooser, with serverId 1 at index 0,
		// selects HIDE; any other pending group, or none, submits VISIBLE.
		if (groupList != null && groupList.size() > 0
				&& groupList.get(0).getServerId() == 1l) {
			hidePersonItem.setValue(R.string.all_member);// 全员隐藏
			ds.hide_account = DomainSetting.HIDE;
		} else {
			ds.hide_account = DomainSetting.VISIBLE;

		}

		domainSetService.updateDomainSetPartially(ds,
				new Callback() {

					@Override
					public <T> void deliver(
							CallbackInfo<T> cbInfo) {
						AppLogger.info("DomainSetting", "callback success");
						boolean activityDead = isFinishing()
								|| isActivityDestroyed();
						if (cbInfo.error) {// 请求失败
							if (!activityDead) {
								showErrorMessage(cbInfo.errorCode);
							}
						} else {// 请求成功
							// On success the local setting's hide flag is updated from what was
							// sent and saved through DomainService; a new DomainSetting is used
							// when the session holds none.
							DomainSetting ds2 = AppSession.getInstance().domainSetting;
							if (ds2 == null) {
								ds2 = new DomainSetting();
							}
							ds2.hideContentNumber = ds.hide_account.intValue();
							DomainService.saveDomainSetting(ds2);
							// Individual hidden contacts are synced only when hide-all is off;
							// with hide-all on, the screen just refreshes.
							if (ds.hide_account.intValue() == DomainSetting.VISIBLE) {
								syncHiddenContacts();
							} else {
								onRefresh();
							}
						}
					}
				});

		// Returns true regardless of the outcome, since the result comes later through the
		// callback.
		return true;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.domain_privacy_setting,
				DomainService.getDomainType());
	}

	@Override
	public Object[] getTitleArgs() {
		return new Object[] {
				ImageButton.class,
				R.drawable.new_back_btn,
				com.garsadex.pocket.ui.common.TitleBarItem.EMPTY };
	}

	@Override
	public void onContentViewAttach(View internalView) {
		super.onContentViewAttach(internalView);
		attachedContentView=internalView;
		
	}
	public void showErrorMessage(final int errorCode) {
		// Ends any loading display before the error toast is shown.
		if (isLoadingShowing()) {
			onRefresh();
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new ErrorMessages().resolveErrorString(
						DomainPrivacySettingActivity.this, errorCode);
				new ErrorMessages().showErrorToast(
						DomainPrivacySettingActivity.this, errorCode);
			}
		});
	}

	/**
	 * 限制可见人数设置
	 */
	public void openLimitSeeSetting(){
		Intent intent=new Intent(this, LimitSeeSettingActivity.class);
		intent.putParcelableArrayListExtra("extra_vo_list", limitSeeList);
		// Request code 20300 is matched in onActivityResult, which reads the edited list back from
		// the same extra key.
		startActivityForResult(intent, 20300);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode){
				case 20300:
					// Only a RESULT_OK return replaces the list; cancelling keeps the old one.
					limitSeeList=data.getParcelableArrayListExtra("extra_vo_list");
					updateLimitSeeSummary();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 设置完成后页面刷新
	 */
	public void updateLimitSeeSummary(){
		// Entries of type 2 count as groups and all others, null entries included, count as
		// people. Example: types 2, 1 and 1 give one group and two people, shown as the group
		// string, a comma, then the people string; an empty or null list shows the people string
		// with "0".
		int personNum=0,groupNum=0;
		if(limitSeeList!=null){
			for (LimitSeeNumberVo vo: limitSeeList) {
				if(vo!=null&&vo.type==2)
					groupNum++;
				else personNum++;
			}
		}

		if(personNum==0&&groupNum==0){
			limitSeeItem.setValue(getString(R.string.domain_limit_see_number_number_people,"0"));
		}else if(personNum==0){
			limitSeeItem.setValue(getString(R.string.domain_limit_see_number_number_group,String.valueOf(groupNum)));
		}else if (groupNum==0){
			limitSeeItem.setValue(getString(R.string.domain_limit_see_number_number_people,String.valueOf(personNum)));
		}else{
			limitSeeItem.setValue(getString(R.string.domain_limit_see_number_number_group,String.valueOf(groupNum))
					+","+getString(R.string.domain_limit_see_number_number_people,String.valueOf(personNum)));
		}

	}

}
