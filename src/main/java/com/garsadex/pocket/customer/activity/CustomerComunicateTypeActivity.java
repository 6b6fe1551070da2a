/*
 * Offers two follow-up actions for one customer, whose id comes from the "key_customer" extra and
 * is -1 if absent. Choosing communication starts CreateComunicateActivity with that id. Choosing
 * legwork first asks LegWorkRepository for a location mode, then starts the legwork location
 * screen with it and the id on the UI thread. In both paths this chooser closes itself 300 ms
 * after the start request. finish() follows the system finish with ActivityUtils.onActivityFinish.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.legwork.pojo.LocationMode;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

public class CustomerComunicateTypeActivity extends BaseUmengStatisActivity implements View.OnClickListener {
	private long customerId;

	private TextImageNormalForm createComunicateItem;
	private TextImageNormalForm createLegworkItem;

	/**
	 * Assigned only by a successful getLocationMode delivery. After an error it keeps its earlier
	 * value, null before any success, and that value is still passed to the legwork screen.
	 */
	private LocationMode location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_comunicate_type_choose);
		readExtras();
		initViews();
		ActivityUtils.applyTransition(this);
	}

	public void readExtras() {
		Intent dh = this.getIntent();
		customerId = dh.getLongExtra("key_customer", -1);
	}

	@Override
	public void finish() {
		super.finish();
		ActivityUtils.onActivityFinish(this);
	}

	public void initViews() {
		initTitleBar();
		createComunicateItem = (TextImageNormalForm) this.findViewById(R.id.item_create_comunicate);
		createComunicateItem.setOnClickListener(this);
		createLegworkItem = (TextImageNormalForm) this.findViewById(R.id.item_create_legwrk);
		createLegworkItem.setOnClickListener(this);
	}

	public void initTitleBar() {
		TitleBar.create(this, this, this, this, R.string.choose_follow_type, this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER);
	}

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;

		case R.id.item_create_comunicate:
			Intent cintent = new Intent(this, CreateComunicateActivity.class);
			cintent.putExtra("key_customer", customerId);
			startActivity(cintent);
			// new Handler() binds to the Looper of the thread running onClick. The isFinishing
			// check stops a second finish, and with it a second onActivityFinish, if the user
			// cancels within the 300 ms.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!CustomerComunicateTypeActivity.this.isFinishing()) {
						CustomerComunicateTypeActivity.this.finish();
					}
				}
			}, 300);
			break;
		case R.id.item_create_legwrk:
			LegWorkRepository.getLocationMode(new CompletionCallback() {

				@Override
				public void onComplete() {

				}

				@Override
				public <T> void deliver(CallbackInfo<T> callbackInfo) {
					// The delivery may come after the screen is gone; returning here keeps a
					// destroyed activity from starting another screen.
					if (isActivityDestroyed()) {
						return;
					}

					if (!callbackInfo.error) {
						location = (LocationMode) callbackInfo.data;
					}

					// The Handler below is created inside this runnable, so it binds to the Looper
					// of the thread that runs the runnable, not the callback's thread.
					ActivityUtils.runOnUiThread(CustomerComunicateTypeActivity.this, new Runnable() {

						@Override
						public void run() {

							AppRouter.LegworkIntents.startLegwrkLocation(CustomerComunicateTypeActivity.this, location, customerId);

							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if(!isFinishing()){
										finish();
									}
								}
							}, 300);
						}
					});
				}
			});
			break;
		default:
			break;
		}
	}

}
