/*
 * Wires the expenses export item. While the content view is enabled, a member list sub-controller
 * binds the second row, and a loader for the expenses export type loads users once. A new intent
 * carrying request_code 1 goes to the loader to commit, after the base controller has handled the
 * intent. When disabled, the second row is hidden and nothing is loaded.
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
 * 报销导出控制器
 */
public class ExpensesExportController2 extends ProductUsedSubController {

	private ProductUsedLoader exportController;

	private MemberListController subController2;

	/**
	 * One-shot guard so list refreshes do not reload users; it is never cleared, so a load that
	 * fails is not retried from here.
	 */
	private boolean exportStarted = false;

	public ExpensesExportController2(ProductInUseListActivity activity, ProductUsedView contentView) {
		super(activity, contentView);
		exportController = new ProductUsedLoader(activity, ProductType.EXPENSES_EXPORT, 2);
		subController2 = new MemberListController(activity, 1);
	}

	@Override
	public void bindItem(ViewHolder h, ServerItemInfo info) {
		super.bindItem(h, info);
		if (contentView.isEnabled()) {
			subController2.bind(h, info);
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
		// Only code 1 commits; a missing extra reads as 0 and is ignored along with every other
		// code.
		if (cr == 1) {
			exportController.commit(intent);
		}
	}
}
