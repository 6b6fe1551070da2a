/*
 * Wires the mission export item. While the content view is enabled, a member list sub-controller
 * binds the second row, and a loader for the mission export type loads users on the first bind
 * only. A new intent whose request_code is 2 is passed to the loader to commit, after the base
 * handles it. When disabled, the second row is hidden.
 */
package com.garsadex.pocket.store.activity.controller.productused.enterprise;

import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.ProductInUseListActivity.ViewHolder;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedLoader;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.activity.controller.productused.base.ProductUsedSubController;
import com.garsadex.pocket.store.activity.controller.productused.subcontroller.MemberListController;
import com.garsadex.pocket.store.entity.ProductType;
import com.garsadex.pocket.store.entity.ServerItemInfo;

/**
 * 代办任务导出
 */
public class MissionExportController2 extends ProductUsedSubController {

	private ProductUsedLoader exportController;

	private MemberListController subController3;

	/**
	 * Never reset, so users load at most once per controller, even though the row is rebound on
	 * every list refresh.
	 */
	private boolean exportStarted = false;

	public MissionExportController2(ProductInUseListActivity activity, ProductUsedView contentView) {
		super(activity, contentView);
		exportController = new ProductUsedLoader(activity, ProductType.MISSION_EXPORT, 3);
		subController3 = new MemberListController(activity, 2);
	}

	@Override
	public void bindItem(ViewHolder h, ServerItemInfo info) {
		super.bindItem(h, info);
		if (contentView.isEnabled()) {
			subController3.bind(h, info);
			if (!exportStarted) {
				exportStarted = true;
				exportController.loadUsers();
			}
		} else {
			h.setSecondVisibility(View.GONE);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int cr = intent.getIntExtra("request_code", 0);
		// A missing request_code reads as 0, so only intents that explicitly carry 2 reach the
		// loader.
		if (cr == 2) {
			exportController.commit(intent);
		}
	}
}
