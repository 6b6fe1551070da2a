/*
 * Sets up a list screen titled for today's return-visit reminders, starting with a last remind
 * time of 0 and the owner id from the application's server id.
 */
package com.garsadex.pocket.schedule.activity;

import android.os.Bundle;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.uin.common.ListBaseActivity;

/**
 * 今日回访提醒列表页面.
 */
public class ReturnVisitRemindListActivity extends ListBaseActivity {

	private long lastRemindTime;
	private long ownerId;

	@Override
	public void initTitleBar() {
		super.initTitleBar();
		titleBar.setCenterTextValue("今日回访提醒");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastRemindTime = 0;
		ownerId = ApplicationUtils.getServerId();
		initViews();
	}

	private void initViews() {
	}
}
