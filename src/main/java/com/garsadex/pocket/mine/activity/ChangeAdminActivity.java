/*
 * Screen for handing admin rights to one other contact, built on a shared contact-picking base
 * that supplies the primary and secondary chooser fragments. Tapping a contact other than the
 * current user records it, updates the alert banner and enables the right title button. Tapping a
 * group pushes its id and swaps which fragment is shown. Pressing the right button sends
 * ContactNet.transferAdmin with a progress dialog. On success it opens SucessAction with the
 * contact's name and closes; on error it shows the resolved error text as a toast.
 */
package com.garsadex.pocket.mine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.workflow.base.BaseChooseApprovalerActivity;
import com.garsadex.procuratorate.R;

/**
 * 转交权限界面
 * 
 */
public class ChangeAdminActivity extends BaseChooseApprovalerActivity {
	/**
	 * Starts true and is never changed in this class; it is exposed through isCanChange.
	 */
	protected boolean canChange = true;

	public boolean isCanChange() {
		return canChange;
	}
	protected ProgressDialog progressDialog4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both adapters are switched to single choice, because only one person can take over the
		// admin role.
		if(null != primaryChooseFragment && null != primaryChooseFragment.getChooseAdapter()){
			primaryChooseFragment.getChooseAdapter().setSingleChoice(true);
		}
		if(null != secondaryChooseFragment && null != secondaryChooseFragment.getChooseAdapter()){
			secondaryChooseFragment.getChooseAdapter().setSingleChoice(true);
		}

	}

	@Override
	protected void setupTitleBar() {
		// 设置标题栏信息
		titleBar = TitleBar.create(this, this, this, this, R.string.change_admin_title,
				titleClickListener, TextView.class, R.string.cancel,
				ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class,
				R.string.finish);
		// Left item 1 stays hidden at the top level; entering a group shows it and hides item 0.
		titleBar.hideLeftItem(1);
	}
	
	@Override
	public void loadExtraContacts() {
		try {
			getIntent();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    @Override
    public void onTitleRightBtnClick(View view) {
        // With nothing picked, selectContact shows a hint toast instead of sending a request.
        selectContact(selectedContact);
    }

    /**
	 * 刷新提示显示
	 */
	@Override
	protected void refreshSelection() {
		alertTextView.setTextColor(Color.WHITE);
		// Only a contact other than the current user changes the banner. Because onObjectSelected
		// never stores the current user, a stored contact always reaches the orange branch.
		if (null != selectedContact) {
			long myId = MoaApplication.getInstance2().getCurrentUserId();
			if (selectedContact.serverId != myId) {
				alertTextView.setBackgroundColor(Color.parseColor("#ef7510"));
				alertTextView.setText(getString(R.string.change_admin_hint1) + " "
						+ selectedContact.getName());
			}
		} else {
			alertTextView.setBackgroundColor(Color.parseColor("#757c8a"));
			alertTextView.setText(R.string.change_admin_hint2);
		}
	}

	/**
	 * 选择了具体对象后，应该干嘛
	 */
	@Override
	public void onObjectSelected(Object obj) {
		if (obj instanceof Contact && null != obj) {
			Contact selected = (Contact) obj;
			// Tapping the already-selected contact or the current user changes nothing. Any other
			// contact replaces the selection and enables right view 0.
			if (null != selectedContact && selectedContact.serverId != selected.serverId) {
				long myId = MoaApplication.getInstance2().getCurrentUserId();
				if (selected.serverId != myId) {
					this.selectedContact = selected;
					refreshSelection();
					titleBar.getRightView(0).setEnabled(true);
				}
			} else if(null == selectedContact) {
				long myId = MoaApplication.getInstance2().getCurrentUserId();
				if (selected.serverId != myId) {
					this.selectedContact = selected;
					refreshSelection();
					titleBar.getRightView(0).setEnabled(true);
				}
			}
		} else if(obj instanceof Group){
			Group group = (Group)obj;
			groupIdStack.push(group.getServerId());
			if(null != titleBar){
				titleBar.showLeftItem(1);
				titleBar.hideLeftItem(0);
			}
			// The two fragments take turns: whichever one is attached is removed, and the other is
			// shown for the tapped group's id, so each level down alternates between them.
			if(null != primaryChooseFragment && primaryChooseFragment.isAdded()){
				removeFragmentBack(primaryChooseFragment);
				showPrevSecondaryFragment(group.getServerId());
			}else if(null != secondaryChooseFragment && secondaryChooseFragment.isAdded()){
				removeFragmentBack(secondaryChooseFragment);
				showPrevFragment(group.getServerId());
			}
		}
	}

	/**
	 * 选中联系人
	 */
	private void selectContact(Contact contact) {
		if (null == contact) {
			showToastById(R.string.change_admin_hint2);
			return;
		}

		changeAdmin(contact);
	}
	private void showProgress(){
		// A new dialog is created only when none is showing, so repeated taps during a transfer do
		// not stack progress dialogs.
		if(null == progressDialog4 || !progressDialog4.isShowing()){
			progressDialog4 = new ProgressDialog(this);
			progressDialog4.setMessage(getString(R.string.move_now));
			progressDialog4.show();
		}
	}
	public void hideProgress(){
		// Skips the dismiss once the activity is finishing.
		if(!isFinishing() && null != progressDialog4 && progressDialog4.isShowing()){
			progressDialog4.dismiss();
		}
	}

	/**
	 * 变更管理者
	 */
	private void changeAdmin(final Contact contact) {
		if (null != contact) {
			showProgress();
			ContactNet.transferAdmin(contact.serverId, new Callback() {
				@Override
				public <T> void deliver(final Callback.CallbackInfo<T> info) {
					// Results that arrive after the screen is finishing or destroyed are dropped,
					// so no dialog or toast touches a dead activity.
					if(isFinishing() || isActivityDestroyed()){
						return;
					}
					// Dialog, toast and navigation work is posted to the UI thread before it
					// touches the screen.
					runOnUiThread(new Runnable(){
						public void run(){
							hideProgress();
							if(info.error){
								// The callback's errorCode is turned into a message by
								// ErrorMessages, and the screen stays open so another contact can
								// be tried.
								Toast.makeText(ChangeAdminActivity.this, new ErrorMessages().resolveErrorString(ChangeAdminActivity.this, info.errorCode), Toast.LENGTH_SHORT).show();
							}else{
								// 转让权限成功 去除权限管理界面
								Intent it = new Intent(ChangeAdminActivity.this, SucessAction.class);
								it.putExtra("name", contact.name);
								startActivity(it);
								finish();
							}
						}
					});
				}
			});
		}
	}
}
