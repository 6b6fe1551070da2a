/*
 * Lets the user pick people to take over work from a person going on leave, then asks the server
 * to change that person's work status. The person comes from the "extra_person_to_leave" extra.
 * The chosen contacts arrive through onNewIntent from the application's roster chooser, into a
 * list shared with HandOverFragment. The title's right action calls ContactNet.changeWorkStatus
 * with the first chosen person's server id. It marks the person LEAVE before the answer and
 * restores the old status on error or if the screen is gone; success opens PersonLeaveSetting.
 */
package com.garsadex.pocket.roster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.RequestScope;
import com.garsadex.pocket.mine.activity.PersonLeaveSetting;
import com.garsadex.pocket.protobuf.PB_PersonContral;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.fragment.HandOverFragment;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.net.PersonContralBuilder;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置工作交接人
 */

public class SetHandOverManActivity extends BaseFragmentActivity implements View.OnClickListener {


	/**
	 * Found in initViews from the layout; initHandOverMen hands it the shared list and the leaving
	 * person, so it must run after initViews.
	 */
	private HandOverFragment handOverFragment;
	private Contact personToLeave;
	/**
	 * The same list object is given to the fragment, so onNewIntent fills it in place instead of
	 * replacing it.
	 */
	private List<Contact> handOverMen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_handover_man);
        readExtras();
		initViews();
		initHandOverMen();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a result with has_choose_type 1 and extension_tag 15 replaces the list; the roster
        // chooser is then cleared so its selection does not carry over.
        int hasChooseType=intent.getIntExtra("has_choose_type",0);
        if(hasChooseType==1){
            List<Contact> chooseList = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
            int tag = intent.getIntExtra("extension_tag", -1);
            if (tag == 15) {
                handOverMen.clear();
                handOverMen.addAll(chooseList);
                handOverFragment.updateMenText();
                MoaApplication.getInstance2().getRosterChooser().clear();
            }
        }
    }

    private void readExtras() {
        personToLeave = getIntent().getParcelableExtra("extra_person_to_leave");
    }

	private void initHandOverMen() {
		handOverMen = new ArrayList<Contact>();
		handOverFragment.setMen(handOverMen);
		handOverFragment.setContact(personToLeave);
	}

	private void initViews() {
		TitleBar.create(this, this, this, this, 0, this,
				TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.title_next);
		handOverFragment = (HandOverFragment)getSupportFragmentManager().findFragmentById(R.id.frag_handover);
	}
	
	private boolean isHandOverSelected(){
		boolean isSelected=true;
		// A null or empty list shows a dialog asking for a handover person and blocks the submit.
		if((handOverMen==null || handOverMen.size()<=0)){
			DialogUtils.showMessage(this, R.string.please_select_handover_men);
			isSelected=false;
		}
		return isSelected;
	}

	private void submitLeave(){
		if(isHandOverSelected()){
            final WorkStatus previousStatus = personToLeave.workStatus;
            personToLeave.workStatus = WorkStatus.LEAVE; // 成功之前先显示休假状态
			
			PersonContralBuilder builder = new PersonContralBuilder();
			PB_PersonContral pbContral = builder.buildBasicContral(RequestScope.PART);
			pbContral.status = true;
			// Only the first chosen person's server id is sent, and the same id is passed on to
			// PersonLeaveSetting.
			long maId = handOverMen.get(0).serverId;
			ContactNet.changeWorkStatus(personToLeave, maId, pbContral,new Callback() {
				@Override
				public <T> void deliver(final CallbackInfo<T> info) {
					// If the screen is finishing or destroyed, the LEAVE status set above is
					// rolled back and no UI is touched.
					if (isFinishing() || isActivityDestroyed()) {
                        personToLeave.workStatus = previousStatus;
						return;
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// onRefresh runs for both outcomes before the result is handled.
							onRefresh();
							if (info.error) {
								new ErrorMessages().showErrorToast(SetHandOverManActivity.this, info.errorCode);
                                // 恢复状态
                                personToLeave.workStatus = previousStatus;
							} else {
								Intent intent = new Intent(SetHandOverManActivity.this, PersonLeaveSetting.class);
								intent.putExtra("contact", personToLeave);
								intent.putExtra("extra_handover_man_sid", handOverMen.get(0).serverId);
								intent.putExtra("extra_left_top_show_previous", true);
								startActivity(intent);
							}
						}
					});
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears ChooserParamHolder's shared state when this screen is destroyed.
		ChooserParamHolder.resetAll();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.view_title_right:
			submitLeave();
			break;

		default:
			break;
		}
	}


}
