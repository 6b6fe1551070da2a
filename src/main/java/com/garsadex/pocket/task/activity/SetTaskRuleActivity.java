/*
 * Edits the task rule, which takes one of two values. 0 is marked by the all layout and 1 by the
 * header layout, and whichever form is editable counts as the marked option. On creation the
 * current rule is loaded through TaskService, and the screen closes if loading fails. The finish
 * item saves only when the marking differs from the loaded rule, and leaving with an unsaved
 * change asks for confirmation.
 */
package com.garsadex.pocket.task.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.task.pojo.TaskRule;
import com.garsadex.pocket.task.service.TaskService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

/**
 * 任务设置
 */
public class SetTaskRuleActivity extends BaseUmengStatisActivity implements OnClickListener {
	private TextImageNormalForm allLayout;
	private TextImageNormalForm headerLayout;
	/**
	 * The rule as loaded; it stays null until a successful load, and hasRuleChanged compares the
	 * marking against it.
	 */
	private TaskRule rule;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_task);
		initViews();
		loadRule();
	}
	
	private void loadRule(){
		TaskService.loadTaskRule(new CompletionCallback() {
			
			@Override
			public void onComplete() {
				
			}
			
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				// The result is dropped once the activity is destroyed. On error the rule stays
				// null, so applyLoadedRule shows a data-error toast and closes.
				if(isActivityDestroyed()){
					return;
				}
				if(!info.error){
					rule = (TaskRule)info.data;
				}
				ActivityUtils.runOnUiThread(SetTaskRuleActivity.this,new Runnable() {
					
					@Override
					public void run() {
						applyLoadedRule();
					}
				});
			}
		});
	}

	private void applyLoadedRule(){
		if(rule==null){
			showToastById(R.string.data_error);
			finish();
		}else{
			selectRule(rule.taskRule);
		}
	}
	
	/**
	 * The editable flag doubles as the selection mark: 0 or 1 leaves exactly one form editable,
	 * and other values change nothing.
	 */
	private void selectRule(int which){
		if(which == 0){
			allLayout.setEditable(true);
			headerLayout.setEditable(false);
		}else if(which == 1){
			allLayout.setEditable(false);
			headerLayout.setEditable(true);
		}
	}
	private void initViews(){
		TitleBar.create(this, this, this, this, 
				R.string.complete_setting,
				this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
		
		allLayout = (TextImageNormalForm)findViewById(R.id.all_layout);
		headerLayout = (TextImageNormalForm)findViewById(R.id.header_layout);

		allLayout.setOnClickListener(this);
		headerLayout.setOnClickListener(this);
	}

	@Override
	public String getPageName() {
		return getString(R.string.location_setting);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.view_title_left:
			handleBack();
			break;
		case R.id.view_title_right:
			// An unchanged marking, or a rule that has not loaded, just closes without saving.
			if(hasRuleChanged()){
				submitRule();
			}else{
				finish();
			}
			break;  
		case R.id.header_layout:
			selectRule(1);
			break;
		case R.id.all_layout:
			selectRule(0);
			break;
		}
	}
	
	private void submitRule(){
		showProgress(R.string.commiting);
		TaskRule rule = new TaskRule();
		// All marked gives 0; any other state, including header marked, gives 1.
		rule.taskRule = allLayout.isEditable()?0:1;
		TaskService.saveTaskRule(rule,new Callback() {
			
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				if(isFinishing() || isActivityDestroyed()){
					return;
				}
				// Runs for both outcomes. On error the screen stays open with a message resolved
				// from the error code; on success it closes.
				onRefresh();
				if(info.error){
					showCenterToast(new ErrorMessages().resolveErrorString(SetTaskRuleActivity.this, info.errorCode));
				}else{
					finish();
				}
			}
		});
	}

    /**
     * True unless the marked option matches the loaded rule, e.g. "all" marked with a loaded rule
     * of 0 gives false. Gives false while the rule has not loaded yet.
     */
    private boolean hasRuleChanged(){
    	if(rule == null){
    		return false;
    	}
    	return (!allLayout.isEditable() || rule.taskRule !=0 )
    			&& (!headerLayout.isEditable() || rule.taskRule !=1);
    }
    
	private void handleBack(){
		if (hasRuleChanged()){
			showQuitDialog();
		}else{
			finish();
		}
	}

	/**
	 * The system back key goes through the same confirmation path as the title cancel item.
	 */
	@Override
	public void onBackPressed() {
		handleBack();
	}

	/**
	 * Yes dismisses the dialog and discards the change by finishing; no only dismisses it.
	 */
	private void showQuitDialog(){
		String quitText = getString(R.string.quit_modify);
		final MoaAlertDialog dialog = new MoaAlertDialog(this);
		dialog.setTitle(quitText);
		dialog.setMessage("");
		dialog.setNegativeText(getString(R.string.no));
		dialog.setNegativeListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismissDialog();
			}
		});
		dialog.setPositiveText(getString(R.string.yes));
		dialog.setPositiveListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismissDialog();
				finish();
			}
		});
		dialog.showDialog();
	}
}
