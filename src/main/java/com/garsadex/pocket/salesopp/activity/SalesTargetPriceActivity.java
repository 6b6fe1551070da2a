/*
 * Drives a two-step screen for setting one person's monthly sales targets for a year. On creation
 * it reads the person id, year, name and yearly amount from the intent. It then sets up a step-one
 * fragment for entering monthly targets and a hidden step-two fragment for confirming them, and
 * loads existing targets and the person's contact through a single-thread executor. The title
 * bar's right button advances from step one after validation and submits from step two, while its
 * left button and Back step back or leave. A successful submit broadcasts the year and returns to
 * SalesOppAnalysisActivity, and a year picked through onActivityResult reloads targets for that
 * year.
 */
package com.garsadex.pocket.salesopp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.protobuf.PB_ScFilterCond;
import com.garsadex.pocket.protobuf.PB_ScMonthServiceTarget;
import com.garsadex.pocket.protobuf.PB_ScServiceTarget;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.salesopp.reply.SalesStageService;
import com.garsadex.pocket.salesopp.vo.SalesTargetVo;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 销售目标（金额）界面 
 * 
 */
public class SalesTargetPriceActivity extends BaseUmengStatisActivity {

	/**
	 * The step fragments are either found again in the fragment manager or created in
	 * initFragments. Which of the two is hidden is what tells the other methods which step is
	 * showing.
	 */
	private SalesStepOneFragment stepOneFragment;
	private SalesStepTwoFragment stepTwoFragment;
	private TitleBar titleBar;
	
	/**
	 * Person whose targets are edited; 0 when the extra is absent, in which case loadContact does
	 * nothing.
	 */
	public long pid;
	/** 默认显示年份 */
	public int year;
	public String name;
	/**  年金额 */
	public double price;
	
	private TextView emptyView;
	/**
	 * A single-thread executor runs its tasks one at a time in submission order. It is passed to
	 * the SalesStageService calls, used by loadContact and shut down in onDestroy.
	 */
	private ExecutorService executor;
	/**
	 * Last successful load result; onActivityResult uses it to refill step one for a newly chosen
	 * year while the fresh request is pending.
	 */
	private List<PB_ScServiceTarget> serviceTargets;
	/**
	 * Filter of the latest request, rebuilt on every loadTargets call.
	 */
	private PB_ScFilterCond filterCond;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.applyTransition(this);
		setContentView(R.layout.activity_sales_target);
		
		// Extras are read first because initFragments passes pid, year and name to the new
		// fragments.
		readExtras();
		executor = Executors.newSingleThreadExecutor();
		serviceTargets = new ArrayList<PB_ScServiceTarget>();
		initTitleBar();
		initEmptyView();
		initFragments();
		
		// loadTargets needs emptyView and stepOneFragment, so it runs after initEmptyView and
		// initFragments.
		loadTargets();
		loadContact();		
	}
	
	public void readExtras(){
		final Intent intent = getIntent();
		// Missing extras default to 0 or null; a year of 0 makes loadTargets request the current
		// calendar year.
		pid = intent.getLongExtra("key_pid", 0);
		year = intent.getIntExtra("key_year", 0);
		name = intent.getStringExtra("key_name");
		price = intent.getDoubleExtra("key_price",0);
	}
	
	public void initTitleBar(){
		
		titleBar = TitleBar.create(this, this, this, this,
				R.string.business_target_set, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks are ignored until both step fragments exist.
				if (stepOneFragment == null || stepTwoFragment == null) {
					return;
				}
				switch (v.getId()) {
					case R.id.view_title_left:
						handleLeftClick();
						break;
					case R.id.view_title_right:
						// The step is read from fragment visibility. Step two hidden means step
						// one, whose input must validate before moving on. Step one hidden means
						// the confirmation step, which submits.
						if (stepTwoFragment.isHidden()) {
							if (stepOneFragment.validateAndCollect()) {
								showStepTwo();
							}
						} else if (stepOneFragment.isHidden()) {
							submitTargets();
						}
						break;
				}
			}
		}, TextView.class, R.string.cancel,TitleBar.LEFT_MARKER,TextView.class,R.string.next_step);
		
	}
	
	/**
	 * 标题按钮左键点击处理
	 */
	public void handleLeftClick() {
		if (stepTwoFragment.isHidden()) {// 第一步
			// With no unsaved input, the analysis screen is brought back with CLEAR_TOP and
			// SINGLE_TOP along with the year. With unsaved input, the user must first confirm
			// discarding it.
			if (!stepOneFragment.hasUnsavedInput()) {
				Intent intent = new Intent(this,SalesOppAnalysisActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("key_year", year);
				startActivity(intent);
				finish();
				ActivityUtils.onActivityFinish(this);
			} else {
				showAbortDialog(stepOneFragment.hasTargets());
			}
		} else if (stepOneFragment.isHidden()) {// 第二步
			// On step two the left button returns to step one instead of leaving.
			showStepOne();
		}
	}
	
	public void loadContact(){
		
		// The executor is created in onCreate, so this guard skips the work only once shutdown has
		// completed.
		if(!executor.isTerminated()){
			
			executor.execute(new Runnable() {
				
				@Override
				public void run() {
					if (pid > 0) {
						// The contact is refreshed and read on the worker thread, then handed to
						// step two on the UI thread unless the activity is finishing.
						ContactService.refreshContact(pid);
						final Contact contact = ContactService.getContact(pid);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (!isFinishing()) {
									stepTwoFragment.setContact(contact);
								}
							}
						});
					}					
				}
			});
		}
	}
	
	/**
	 * 显示放弃编辑提示对话框
	 * 
	 * @param hasTargets 是否有目标数据
	 */
	public void showAbortDialog(boolean hasTargets) {
		MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
		// The message depends on whether step one holds targets. Yes closes this screen without
		// reopening the analysis screen, and No leaves the user editing.
		builder.setMessage(getString(hasTargets ? R.string.note_abort_edot_comunicate : R.string.if_cancel_set) )
		.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				ActivityUtils.onActivityFinish(SalesTargetPriceActivity.this);
			}
		}).setNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		}).setPositiveText(getResources().getString(R.string.yes)).setNegativeText(getResources().getString(R.string.no));
		builder.create().showDialog();
	}
	
	public void initEmptyView() {
		emptyView = (TextView)findViewById(R.id.txt_null_fresh);
	}
	
	/**
	 * 初始化各个界面显示
	 */
	public void initFragments(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		// When the manager already holds the step fragments they are picked up here rather than
		// added a second time.
		List<Fragment> fragments = fragmentManager.getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof SalesStepTwoFragment) {
					stepTwoFragment = (SalesStepTwoFragment) fragment;
				} else if (fragment instanceof SalesStepOneFragment) {
					stepOneFragment = (SalesStepOneFragment) fragment;
				}
			}
		}

		// Step two is added first and hidden at once without animation, leaving step one as the
		// visible step.
		if (stepTwoFragment == null) {
			stepTwoFragment = SalesStepTwoFragment.newInstance(pid, name);
			stepTwoFragment.setYearTarget(year);
			addFragment(stepTwoFragment, 0, 0);
			hideFragment(stepTwoFragment, 0, 0);
		}
		// The avatar loader is set on both new and reused step-two fragments.
		stepTwoFragment.setAvatarLoader(imageCache);
		
		if (stepOneFragment == null) {
			stepOneFragment = SalesStepOneFragment.newInstance(year, name);
			addFragment(stepOneFragment, 0, 0);
		}
				
	}
	
	/**
	 * 加载销售目标
	 */
	public void loadTargets(){
		// While loading, the empty view is shown blank with no click handler, which clears any
		// retry handler left by an earlier failure.
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setOnClickListener(null);
		emptyView.setText("");
		ProgressDialogUtils.showProgress(this, 0);
		
		PB_ScFilterCond cond = new PB_ScFilterCond();
		cond.pids = new ArrayList<Long>();
		cond.pids.add(pid);
		PB_ScFilterCond.PB_ScYearCond timeCond = new PB_ScFilterCond.PB_ScYearCond();
		// A non-positive year falls back to the current calendar year, e.g. year 0 requests this
		// year's targets.
		timeCond.year = year > 0 ? year : Calendar.getInstance().get(Calendar.YEAR);
		cond.time_cond = timeCond;
		filterCond = cond;
		SalesStageService.getServiceTargets(executor, filterCond, new RequestSingleCallbackImpl() {

			@Override
			public void onResult(Callback.CallbackInfo<?> info) {

				ProgressDialogUtils.dismissProgress();
				emptyView.setVisibility(View.INVISIBLE);
				// On success, step one receives the monthly targets of the first result entry
				// whose year matches and whose month list is non-null. With no such entry it gets
				// an empty list.
				if (!info.error) {
					serviceTargets = (List<PB_ScServiceTarget>) info.dataList;
					List<PB_ScMonthServiceTarget> targets = new ArrayList<PB_ScMonthServiceTarget>();
					for (PB_ScServiceTarget serviceTarget : serviceTargets) {
						if (serviceTarget.year == year) {
							if (serviceTarget.mon_targets != null) {
								targets.addAll(serviceTarget.mon_targets);
								break;
							}
						}
					}
					stepOneFragment.fillTargets(targets);
					updateTitleText();
				} else {
					// On failure the empty view becomes a tap-to-retry prompt that reruns this
					// method.
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setText(R.string.touch_the_screen_to_retry);
					emptyView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 加载失败，点击重新请求
							loadTargets();
						}
					});
					// Any exception raised while showing the error toast is only printed.
					try {
						ErrorMessages errorMess = new ErrorMessages();
						errorMess.showErrorToast(SalesTargetPriceActivity.this, info.errorCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			
			}
		});
		
	}

	/**
	 * 显示第二步界面
	 */
	public void showStepTwo() {
		// Step two receives step one's current targets before the views switch, so it shows what
		// was just validated.
		List<SalesTargetVo> targets = stepOneFragment.getTargets();
		stepTwoFragment.setTargets(targets);
		hideFragment(stepOneFragment, R.anim.slide_right_in_slow,R.anim.slide_left_out_slow);
		showFragment(stepTwoFragment, R.anim.slide_right_in_slow,R.anim.slide_left_out_slow);
		
		// The title buttons are relabeled for step two; showStepOne restores them.
		titleBar.setLeftItemResource(0, R.string.pre_step);
		titleBar.setRightItemResource(0, R.string.finish);
		titleBar.setCenterTextResource(R.string.business_target_confirm);
	}

	/** 更新标题：业绩目标（设置 or 编辑） */
	public void updateTitleText() {
		// The guards allow this to be called before the title bar or step one exists.
		if (titleBar != null && stepOneFragment != null) {
			int resId = stepOneFragment.hasTargets() ? R.string.business_target_edit : R.string.business_target_set;
			titleBar.setCenterTextResource(resId);
		}
	}
	
	/**
	 * 显示第一步界面
	 */
	public void showStepOne() {
		hideFragment(stepTwoFragment, R.anim.slide_left_in_slow,R.anim.slide_right_out_slow);
		showFragment(stepOneFragment, R.anim.slide_left_in_slow,R.anim.slide_right_out_slow);
		
		titleBar.setLeftItemResource(0, R.string.cancel);
		titleBar.setRightItemResource(0, R.string.next_step);
		int resId = stepOneFragment.hasTargets() ? R.string.business_target_edit : R.string.business_target_set;
		titleBar.setCenterTextResource(resId);
	}
	
	/**
	 * 隐藏fragment
	 * 
	 * @param fragment
	 * @param enter
	 * @param exit
	 */
	public void hideFragment(Fragment fragment, int enter, int exit) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Custom animations apply only when both ids are positive; passing 0 commits without
		// animation, as initFragments does.
		if (enter > 0 && exit > 0) {
			transaction.setCustomAnimations(enter, exit);
		}
		transaction.hide(fragment);
		FragmentUtils.commit(transaction);
	}
	
	/**
	 * 显示Fragment
	 * 
	 * @param fragment
	 * @param enter
	 * @param exit
	 */
	public void showFragment(Fragment fragment, int enter, int exit) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		if (enter > 0 && exit > 0) {
			transaction.setCustomAnimations(enter, exit);
		}
		transaction.show(fragment);
		FragmentUtils.commit(transaction);
	}
	
	/**
	 * 添加Fragment
	 * 
	 * @param fragment
	 * @param enter
	 * @param exit
	 */
	public void addFragment(Fragment fragment, int enter, int exit) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager
				.beginTransaction();
		if (enter > 0 && exit > 0) {
			transaction.setCustomAnimations(enter, exit);
		}
		// Both steps live in R.id.fragment_container; hideFragment and showFragment then toggle
		// them there without removing either.
		transaction.add(R.id.fragment_container, fragment);
		FragmentUtils.commit(transaction);
	}
	
    /**
     * 提交销售目标
     */
    public void submitTargets() {
        ProgressDialogUtils.createProgress(this, R.string.submitting);
        // The request body is built from step two's targets by buildTargets. On error the screen
        // stays open and shows a toast.
        SalesStageService.submitServiceTarget(executor, buildTargets(), new RequestSingleCallbackImpl() {

					@Override
					public void onResult(Callback.CallbackInfo<?> info) {
						ProgressDialogUtils.dismissProgress();

						if (info.error) {
							ErrorMessages errorMsg = new ErrorMessages();
							errorMsg.showErrorToast(SalesTargetPriceActivity.this, info.errorCode);
						} else {
							// The YEAR broadcast carries the submitted year, and the analysis
							// screen is then brought back with the same flags and year as in
							// handleLeftClick.
							Intent yearBroadcast = new Intent(BroadcastActions.YEAR);
				            yearBroadcast.putExtra("key_year", year);
				            sendBroadcast(yearBroadcast);
				            
				            Intent intent = new Intent(SalesTargetPriceActivity.this, SalesOppAnalysisActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				            intent.putExtra("key_year", year);
				            startActivity(intent);
				            ActivityUtils.onActivityFinish(SalesTargetPriceActivity.this);
				            finish();		            
						}
					}
				});
	}
    
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// For request 4112 the chosen year is pushed into both steps and into the field before
		// loadTargets, which reads the field. A missing extra gives -1, which loadTargets turns
		// into a request for the current year.
		if (requestCode == 4112 && data != null) {
			int year = data.getIntExtra("year", -1);
			if (stepOneFragment != null) {
				stepOneFragment.setYear(year);
			}
			if (stepTwoFragment != null) {
				stepTwoFragment.setYearTarget(year);
			}
			this.year = year;
			loadTargets();
			
			// Rebuilds the list from the cached targets until the new year's request answers; here
			// every matching entry's months are merged.
			if(serviceTargets!=null){
				List<PB_ScMonthServiceTarget> targets = new ArrayList<PB_ScMonthServiceTarget>();
				for (PB_ScServiceTarget serviceTarget : serviceTargets) {
					if (serviceTarget.year == year) {
						if (serviceTarget.mon_targets != null) {
							targets.addAll(serviceTarget.mon_targets);
						}
					}
				}
				stepOneFragment.fillTargets(targets);
				updateTitleText();
			}
		}
	}

	/**
	 * Builds the submit payload from step two's list: one month entry per SalesTargetVo, plus this
	 * screen's year and pid.
	 */
	public PB_ScServiceTarget buildTargets() {
		PB_ScServiceTarget target = new PB_ScServiceTarget();
		List<SalesTargetVo> salesTargets = stepTwoFragment.getTargets();
		List<PB_ScMonthServiceTarget> monServiceTargets = new ArrayList<PB_ScMonthServiceTarget>();
		for (SalesTargetVo salesTarget : salesTargets) {
			PB_ScMonthServiceTarget monTarget = new PB_ScMonthServiceTarget();
			// The month is turned into text and parsed, e.g. 3 becomes "3" and then 3L. A value
			// whose text is not a whole number throws NumberFormatException.
			monTarget.month = Long.parseLong("" + salesTarget.month);
			monTarget.price = salesTarget.price;
			monServiceTargets.add(monTarget);
		}
		target.mon_targets = monServiceTargets;
		target.year = year;
		target.pid = pid;
		return target;
	}

	@Override
	public void onBackPressed() {
		// Back follows the same step logic as the left title button once both fragments exist.
		if (stepOneFragment != null && stepTwoFragment != null) {
			handleLeftClick();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets already queued tasks finish but rejects new ones; loadContact's UI step
		// checks isFinishing before touching step two.
		executor.shutdown();
	}

	@Override
	public String getPageName() {
		return null;
	}
}
