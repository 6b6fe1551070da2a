/*
 * Lets the user edit a set of order products before returning it to the caller. Products arrive in
 * the "extra_data" intent extra and become one row each once loading finishes, and each row's
 * starting state is snapshotted so that cancelling can tell whether anything changed. There are
 * two kinds of row: catalog products with price, count and discount, and manual products that hold
 * only a description. The add button opens a product picker with request code 10300, and its
 * result either appends a manual row or is diffed against the current catalog products by
 * productId. Finishing validates every row and returns new CrmOrderProduct objects under
 * "extra_data".
 */
package com.garsadex.pocket.crm_product.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.common.util.LayoutTransitionUtils;
import com.garsadex.pocket.crm_order.pojo.CrmOrderProduct;
import com.garsadex.pocket.crm_order.wedgit.AutoCreateProductLayout;
import com.garsadex.pocket.crm_order.wedgit.BaseCreateProductLayout;
import com.garsadex.pocket.crm_order.wedgit.BaseCreateProductLayout.Backup;
import com.garsadex.pocket.crm_order.wedgit.BaseProductLayout;
import com.garsadex.pocket.crm_order.wedgit.ManuallyCreateProductLayout;
import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.pocket.crm_product.pojo.CrmProduct;
import com.garsadex.pocket.crm_product.vo.CrmProductLineVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseScrollActivity;
import com.garsadex.pocket.uin.widget.IsolatedFormButton;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class CrmProductSelectConcludeActivity extends BaseScrollActivity implements
		BaseProductLayout.OnRemoveListener {

	private LinearLayout productContainer;
	private IsolatedFormButton addProductButton;

	/**
	 * Holds the products in row order, and stays null until the intent or a picker result supplies
	 * at least one.
	 */
	private ArrayList<CrmOrderProduct> products;
	/**
	 * Snapshots taken from rows that were built for editing. They are kept in the same order as
	 * the rows so they can be compared by index.
	 */
	private ArrayList<Backup> backups = new ArrayList<Backup>();

	// 手动添加的产品 id 取已有手动产品中最大 id 加一
	private long nextServerId() {
		// Only manual products (fresh manual or with a description) are considered. For example,
		// ids 3 and 7 give 8, while with no manual products the result is Long.MIN_VALUE + 1.
		long max = Long.MIN_VALUE;
		if (products != null) {
			for (CrmOrderProduct p : products) {
				if (!p.isFreshManual() && !p.hasDesc()) {
					continue;
				}
				if (p.productId > max) {
					max = p.productId;
				}
			}
		}
		return max + 1;
	}

	@Override
	protected void onLeftButtonClick() {
		final boolean hasBackup = CollectionUtils.isNotEmpty(backups);
		final boolean hasIt = productContainer.getChildCount() > 0;
		// If exactly one of the snapshots and the rows is present, that counts as an edit and the
		// user is asked to confirm.
		if (hasBackup || hasIt) {
			if (hasBackup && !hasIt || !hasBackup && hasIt) {
				confirmQuit();
				return;
			}
		} else {
			super.onLeftButtonClick();
		}
		final int count = productContainer.getChildCount();
		// A differing count means rows were added or removed since the snapshots were taken.
		if (count != backups.size()) {
			confirmQuit();
			return;
		}
		if (count > 0) {
			for (int i = 0; i < count && i < backups.size(); ++i) {
				BaseCreateProductLayout layout = (BaseCreateProductLayout) productContainer.getChildAt(i);
				// Rows and snapshots are paired by position, so the first row whose content no
				// longer matches its snapshot brings up the prompt.
				if (layout.isBackupDifferent(backups.get(i))) {
					confirmQuit();
					return;
				}
			}
		}
		super.onLeftButtonClick();
	}

	private void confirmQuit() {
		// finish runs only from the dialog's click listener, so the editor stays open unless the
		// user confirms.
		showConfirmDialog(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, getString(R.string.sure_to_quit_editing));
	}

	@Override
	protected void onRightButtonClick() {
		// Rows are checked from top to bottom, and the first invalid one shows a toast and returns
		// without any result. The returned list holds fresh objects, not the ones in products.
		ArrayList<CrmOrderProduct> arrayList = new ArrayList<CrmOrderProduct>();
		for (int i = 0; i < productContainer.getChildCount(); ++i) {
			CrmOrderProduct data = new CrmOrderProduct();
			BaseCreateProductLayout layout = (BaseCreateProductLayout) productContainer.getChildAt(i);
			if (layout instanceof AutoCreateProductLayout) {
				AutoCreateProductLayout acplayout = (AutoCreateProductLayout) layout;
				if (!acplayout.hasCount()) {
					showToast(R.string.please_enter_count_of_product);
					return;
				}
				if (!acplayout.hasDiscount()) {
					showToast(R.string.please_enter_discount_of_product);
					return;
				}
				// hasCount only tells whether a count was entered, and this check also rejects
				// zero and negative counts.
				if (acplayout.getCount() <= 0) {
					showToast(R.string.product_count_cannot_be_0);
					return;
				}
				if (!acplayout.isDiscountValid()) {
					showToast(R.string.format_of_discount_of_product_wrong);
					return;
				}
				data.productId = acplayout.getServerId();
				data.productName = acplayout.getName();
				data.price = acplayout.getPrice();
				data.newSellCount = acplayout.getCount();
				data.discount = acplayout.getDiscount();
				data.version = acplayout.getVersion();
				// computeAmount receives the filled data object, so it runs only after the other
				// fields have been copied.
				data.sellMoney = CrmOrderProduct.computeAmount(data);
			} else {
				ManuallyCreateProductLayout mlayout = (ManuallyCreateProductLayout) layout;
				String desc = mlayout.getDesc();
				if (TextUtils.isEmpty(desc)) {
					showToast(getString(R.string.please_enter_info_of_product_s, mlayout.getTitle()));
					return;
				}
				// Manual rows carry only their description, and their productId is not copied into
				// the result.
				data.desc = desc;
			}
			arrayList.add(data);
		}
		Intent data = new Intent();
		data.putParcelableArrayListExtra("extra_data", arrayList);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		super.parseIntentExtras(intent);
		ArrayList<CrmOrderProduct> result = intent.getParcelableArrayListExtra("extra_data");
		// Incoming products are appended to any already held, and an empty or missing extra leaves
		// products unchanged.
		if (CollectionUtils.isNotEmpty(result)) {
			if (products == null) {
				products = new ArrayList<CrmOrderProduct>();
			}
			products.addAll(result);
		}
		return intent;
	}

	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
		// Rows are built with snapshots here, so cancelling compares against the state as it was
		// loaded.
		rebuildLayouts(true);
	}

	@Override
	protected boolean isPullRefreshEnabled() {
		return false;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_crm_product_select_conclude;
	}

	@Override
	public void onResume2() {
		super.onResume2();
		// productContainer is assigned here. rebuildLayouts, onLeftButtonClick and the other row
		// methods dereference it, so they depend on this having run first.
		productContainer = (LinearLayout) findViewById(R.id.ll_home_of_products);
		LayoutTransitionUtils.enableLayoutTransition(productContainer);
		addProductButton = (IsolatedFormButton) findViewById(R.id.afb_add_product);
		addProductButton.setOnClickListener(this);
		addProductButton.setFocusedWhenTouched(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.afb_add_product:
			ArrayList<CrmProductLineVo> selected = null;
			// Only catalog products are passed to the picker as the current selection. Manual
			// products are skipped, and selected stays null when none remain.
			if (CollectionUtils.isNotEmpty(products)) {
				for (CrmOrderProduct p : products) {
					if (p.hasDesc() || p.isFreshManual()) {
						continue;
					}
					if (selected == null) {
						selected = new ArrayList<CrmProductLineVo>();
					}
					CrmProductLineVo vo = new CrmProductLineVo();
					vo.product = new CrmProduct();
					vo.product.serverId = p.productId;
					vo.product.pdName = p.productName;
					vo.product.price = p.price;
					selected.add(vo);
				}
			}
			// 10300 is the request code that onActivityResult routes to handleSelectResult.
			CrmProductNavigator.selectList(this, selected, 10300);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void rebuildLayouts(boolean forEdit) {
		productContainer.removeAllViews();
		if (products != null) {
			for (CrmOrderProduct data : products) {
				BaseCreateProductLayout layout = null;
				if (data.isFreshManual || data.hasDesc()) {
					// 描述
					ManuallyCreateProductLayout mclayout = new ManuallyCreateProductLayout(this);
					mclayout.setDesc(data.desc);
					mclayout.moveCursorToEnd();
					layout = mclayout;
				} else {
					// 自动产品
					AutoCreateProductLayout template = new AutoCreateProductLayout(this);
					template.bindProduct(data.productId, data.productName, data.price, data.version);
					template.setDiscount(data.discount);
					template.setCount(data.newSellCount);
					layout = template;
				}
				// The child count is read before the row is added, so rows are numbered 1, 2, 3 in
				// list order.
				layout.setTitle(getString(R.string.product_d, productContainer.getChildCount() + 1));
				layout.setOnRemoveListener(this);
				if (forEdit) {
					// Snapshots are appended in the same order as the rows are added, and
					// onLeftButtonClick relies on this when pairing them by index.
					Backup backup = layout.getBackup();
					if (backups == null) {
						backups = new ArrayList<Backup>();
					}
					backups.add(backup);
				}
				productContainer.addView(layout);
				// setProduct ties the row to its data object, which removeProductLayout and
				// onRemove use to get from one to the other.
				layout.setProduct(data);
			}
		}
	}

	private void syncProducts(List<CrmOrderProduct> list, boolean forEdit) {
		// An empty or null list leaves rows and products untouched and only renumbers the titles.
		// For example, catalog ids {1, 2} against a list holding {2, 3} delete 1 and add 3, and
		// manual products are never removed here.
		if (CollectionUtils.isNotEmpty(list)) {
			if (products == null) {
				products = new ArrayList<CrmOrderProduct>();
			}
			List<CrmOrderProduct> deleted = null;
			// Differences are collected first and applied afterwards, so products is not modified
			// while it is being iterated.
			for (CrmOrderProduct p : products) {
				if (p.isFreshManual() || p.hasDesc()) {
					continue;
				}
				if (!containsProduct(list, p)) {
					if (deleted == null) {
						deleted = new ArrayList<CrmOrderProduct>();
					}
					deleted.add(p);
				}
			}
			List<CrmOrderProduct> added = null;
			for (CrmOrderProduct p : list) {
				if (p.isFreshManual() || p.hasDesc()) {
					continue;
				}
				if (!containsProduct(products, p)) {
					if (added == null) {
						added = new ArrayList<CrmOrderProduct>();
					}
					added.add(p);
				}
			}
			if (deleted != null) {
				for (CrmOrderProduct p : deleted) {
					removeProductLayout(p);
				}
				products.removeAll(deleted);
			}
			if (added != null) {
				for (CrmOrderProduct data : added) {
					BaseCreateProductLayout layout = null;
					if (data.isFreshManual || data.hasDesc()) {
						// 描述
						ManuallyCreateProductLayout mclayout = new ManuallyCreateProductLayout(this);
						mclayout.setDesc(data.desc);
						mclayout.moveCursorToEnd();
						layout = mclayout;
					} else {
						// 自动产品
						AutoCreateProductLayout template = new AutoCreateProductLayout(this);
						template.bindProduct(data.productId, data.productName, data.price, data.version);
						template.setDiscount(data.discount);
						template.setCount(data.newSellCount);
						layout = template;
					}
					// New rows get no title here, and the refreshTitles call at the end numbers
					// them.
					layout.setOnRemoveListener(this);
					if (forEdit) {
						Backup backup = layout.getBackup();
						if (backups == null) {
							backups = new ArrayList<Backup>();
						}
						backups.add(backup);
					}
					productContainer.addView(layout);
					layout.setProduct(data);
				}
				// Added products go to the end of the list, which matches the rows appended to the
				// container.
				products.addAll(added);
			}
		}
		refreshTitles();
	}

	private boolean containsProduct(List<CrmOrderProduct> list, CrmOrderProduct data) {
		if (list != null && data != null) {
			for (CrmOrderProduct p : list) {
				// Matching is by productId only, so two entries with the same id count as the same
				// product.
				if (p.productId == data.productId) {
					return true;
				}
			}
		}
		return false;
	}

	private void removeProductLayout(CrmOrderProduct data) {
		if (data == null) {
			return;
		}
		for (int i = 0; i < productContainer.getChildCount(); ++i) {
			BaseCreateProductLayout layout = (BaseCreateProductLayout) productContainer.getChildAt(i);
			// Only the first row bound to an equal product is removed.
			if (data.equals(layout.getProduct())) {
				productContainer.removeView(layout);
				break;
			}
		}
	}

	private void addManualProductLayout(CrmOrderProduct data, boolean forEdit) {
		// 描述
		ManuallyCreateProductLayout mclayout = new ManuallyCreateProductLayout(this);
		mclayout.setDesc(data.desc);
		mclayout.moveCursorToEnd();
		mclayout.setTitle(getString(R.string.product_d, productContainer.getChildCount() + 1));
		mclayout.setOnRemoveListener(this);
		if (forEdit) {
			Backup backup = mclayout.getBackup();
			if (backups == null) {
				backups = new ArrayList<Backup>();
			}
			backups.add(backup);
		}
		productContainer.addView(mclayout);
		refreshTitles();
	}

	private void handleSelectResult(Intent data) {
		if (data.getBooleanExtra("extra_is_manually_add", false)) {
			CrmOrderProduct p = new CrmOrderProduct();
			p.isFreshManual = true;
			// The id is derived from the manual products currently held in products.
			p.productId = nextServerId();
			addManualProductLayout(p, false);
			// The scroll is posted rather than run directly, so the new row can be laid out first.
			postToFrame(new Runnable() {
				@Override
				public void run() {
					scrollToBottom();
				}
			});
		} else {
			ArrayList<CrmProductLineVo> result = data.getParcelableArrayListExtra("extra_data");
			List<CrmOrderProduct> selected = new ArrayList<CrmOrderProduct>();
			if (CollectionUtils.isNotEmpty(result)) {
				for (CrmProductLineVo vo : result) {
					CrmOrderProduct p = new CrmOrderProduct();
					p.version = vo.product.version;
					p.productId = vo.product.serverId;
					p.productName = vo.product.pdName;
					p.price = vo.product.price;
					// Each picked product starts with count 1 and discount value 10000. Existing
					// catalog rows with the same id keep their values, because syncProducts only
					// adds ids not already present.
					p.discount = 10000;
					p.newSellCount = 1;
					selected.add(p);
				}
			}
			// forEdit is false, so rows added from the picker get no snapshot. Cancelling then
			// treats them as changes whenever the row and snapshot counts no longer match.
			syncProducts(selected, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results go to the base class, and successful results with any other request
		// code are ignored.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
		case 10300:
			handleSelectResult(data);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRemove(BaseProductLayout layout) {
		productContainer.removeView(layout);
		// The bound product is also dropped from products, so a later sync no longer sees it, and
		// the remaining rows are renumbered.
		CrmOrderProduct p = layout.getProduct();
		if (p != null) {
			products.remove(p);
		}
		refreshTitles();
	}

	private void refreshTitles() {
		for (int i = 0; i < productContainer.getChildCount(); ++i) {
			BaseCreateProductLayout layout = (BaseCreateProductLayout) productContainer.getChildAt(i);
			// Titles are 1-based and follow the current row order, so removing a middle row shifts
			// the numbers of the rows below it.
			layout.setTitle(getString(R.string.product_d, i + 1));
		}
	}

	@Override
	public Object[] getTitleArgs() {
		return new Object[] { TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER,
				TextView.class, R.string.title_finish };
	}

	@Override
	public String getTitleText() {
		return getString(R.string.title_add_product);
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same change check as the left title button.
		onLeftButtonClick();
	}
}
