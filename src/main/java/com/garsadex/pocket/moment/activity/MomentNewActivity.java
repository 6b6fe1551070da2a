/*
 * Creates a new moment on the submit screen from MomentBaseSubmitActivity, filling in the
 * create-specific parts: submit type "0", request mode 0, the title, a cancel confirmation dialog
 * and the create call. When the form is not in edit mode, the visibility list starts with a
 * whole-company group. MomentService.createMoment's reply is handled on the UI thread. An error
 * shows a toast. Success stores a timeline line in MomentMainActivity.pendingLine and returns the
 * new moment's server id with RESULT_OK.
 */
package com.garsadex.pocket.moment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.annotation.FormEntity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.moment.pojo.Moment;
import com.garsadex.pocket.moment.service.MomentService;
import com.garsadex.pocket.moment.vo.MomentLineVo;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * 新建公告.
 * @ClassName: MomentNewActivity 
 */
@FormEntity(a = Moment.class)
public class MomentNewActivity extends MomentBaseSubmitActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.applyTransition(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so every exit through finish, including the dialog and the back
		// action, goes through it.
		ActivityUtils.onActivityFinish(this);
	}

	@Override
	protected String getSubmitType() {
		return "0";
	}

	@Override
	public String getTitleText() {
		return getString(R.string.create_moment);
	}

	@Override
	public void initGroupList() {
		super.initGroupList();
		// 新建公告是，默认全公司可见
		if (!isEditMode()) {
			Group group = new Group();
			// The group is built locally with server id 1 and the all_member name rather than
			// loaded.
			group.serverId = 1L;
			group.name = getString(R.string.all_member);
			selectedGroups.add(group);
		}
	}

	@Override
	public void onPageShown() {
		super.onPageShown();
		// Re-evaluates the submit state each time the page is shown.
		updateSubmitState();
	}

	@Override
	protected void showCancelDialog() {
		new MoaAlertDialog.Builder(this).setMessage(getString(R.string.cancel_new))
							.setPositiveText(getString(R.string.yes))
							.setNegativeText(getString(R.string.no))
							.setPositiveListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									finish();
								}
							})
							.create()
							.show();
	}

	@Override
	protected void onBackAction() {
		// Here the back action finishes directly, without calling showCancelDialog.
		finish();
	}

	@Override
	protected int getRequestMode() {
		return 0;
	}

	@Override
	protected void submitMoment(Object datas) {
		super.submitMoment(datas);
		showProgress(R.string.submitting);
		MomentService.createMoment((Moment)datas, new Callback() {

			@Override
			public <T> void deliver(final Callback.CallbackInfo<T> info) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The reply can arrive after the user has left the page, so nothing is
						// updated on a finishing or destroyed activity.
						if (isFinishing() || isActivityDestroyed()) {
							return;
						}
						// onRefresh is called on both the error and the success path, before the
						// result is handled.
						onRefresh();
						if (info.error) {
							new ErrorMessages().showErrorToast(MomentNewActivity.this, info.errorCode);
						} else {
							Moment moment = (Moment) info.data;
							if (moment != null) {
								// The new line, built with an empty list, is left for
								// MomentMainActivity to pick up through its static pendingLine
								// field.
								MomentMainActivity.pendingLine = MomentLineVo.Factory.create(moment, new ArrayList());
							}
							Intent resultIntent = new Intent();
							// When the server returns no moment, -1 is sent as the id, and the
							// caller still gets RESULT_OK.
							resultIntent.putExtra("extra_moment_sid",
									moment != null ? moment.serverId : -1L);
							setResult(RESULT_OK, resultIntent);
							finish();
						}
					}
				});

			}
		});
		
	}

}
