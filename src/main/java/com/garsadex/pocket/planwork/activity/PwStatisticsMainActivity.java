/*
 * Lists plan-work links, fetching 15 per page after the last row's link id, and decides whether
 * the title bar's right "want more" item is shown. onResume2 hides that item and reads the
 * management privilege before the base resume. Each page load posts handleResult to the UI thread,
 * which shows the item only for a successful page with data that is not marked code 1, and only
 * for a user without the privilege. Tapping the item hands every loaded row to
 * PwStatisticsMoreActivity.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.adapter.PwManageAdapter;
import com.garsadex.pocket.planwork.service.PlanworkPermitHandler;
import com.garsadex.pocket.planwork.vo.PwLinkVo;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * 统计页
 */
public class PwStatisticsMainActivity extends BaseListTemplateNetActivity {
	/**
	 * Read again on each resume, before super.onResume2, so it is current when later loads reach
	 * handleResult.
	 */
	private boolean hasPermission;
	protected PwManageAdapter adapter5;
	/**
	 * Key of the last page request; 0 means the first page.
	 */
	private long lastId = 0l;//对应linkid

	@Override
	protected Object getItemKey(@NonNull Object o) {
		// newPageResult casts the paging key to Long, so this planWork id is what drives paging.
		return getLinkId((PwLinkVo) o);
	}

	protected Object getLinkId(@NonNull PwLinkVo item) {
		return item.planWork.id;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.planwork_statistics);
	}

	@Override
	public Object[] getTitleArgs() {
		return new Object[] { ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.want_more };
	}

	@Override
	protected BaseListAdapter<PwLinkVo> createAdapter() {
		adapter5 = new PwManageAdapter(this, new ArrayList<PwLinkVo>());
		return adapter5;
	}

	@Override
	protected void onRightButtonClick() {
		// Hands the loaded rows and the last row's link id to the "more" page, which continues
		// paging after that id; with no rows it starts from 0.
		ArrayList<PwLinkVo> dataList = (ArrayList<PwLinkVo>) getDataList();
		Intent intent = new Intent(this, PwStatisticsMoreActivity.class);
		PwLinkVo foot = getCount2() > 0 ? (PwLinkVo) getItem2(getCount2() - 1) : null;
		intent.putParcelableArrayListExtra("PwLinkVo_list", dataList);
		intent.putExtra("lastId", foot != null ? foot.planWork.id : 0l);
		startActivity(intent);
	}

	@Override
	public void onResume2() {
		// The item starts hidden, and only a successful load may show it.
		titleBar.hideRightItem(0);
		hasPermission = PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_WORKATD);
		super.onResume2();
	}

	@Override
	protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		return null;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The click position is shifted back by one before the row is looked up.
		PwNavigator.openLinkDetail(this, (PwLinkVo) getItem2(position - 1));
	}

	@Override
	protected boolean isLocalEnabled() {
		return true;
	}

	@Override
	protected boolean isNetEnabled() {
		return true;
	}

	@Override
	protected BaseListTemplateNetActivity<PwLinkVo>.TaskResult newPageResult(Object lastKey) {
		// A null key means the first page, so paging starts from id 0.
		lastId = lastKey == null ? 0 : (Long) lastKey;
		OnReturnResultWithCode<PwLinkVo> results =PlanworkPermitHandler.queryLinks(lastId,15);
		TaskResult taskResult = new TaskResult(results.error, results.errorCode, results.dataList);
		// The page result is built first and the title bar update is posted to the UI thread
		// separately.
		handleResult(results);
		return taskResult;
	}

	@Override
	protected String getEmptyListText() {
		return getString(R.string.no_data);
	}

	private void handleResult(final OnReturnResultWithCode<PwLinkVo> result) {
		ActivityUtils.runOnUiThread(this, new Runnable() {
			@Override
			public void run() {
				// Checked in order. An error, the privilege, or code 1 hides the item. A null list
				// hides it only on the first page, and on later pages the item stays as it was.
				// For example, a user without the privilege who gets a non-null list with code 0
				// sees the item.
				if (result.error) {
					titleBar.hideRightItem(0);
				} else if (hasPermission) {
					titleBar.hideRightItem(0);
				} else if (result.dataList == null) {
					if (lastId == 0) {
						titleBar.hideRightItem(0);
					}
				} else if (result.code == 1) {
					titleBar.hideRightItem(0);
				} else {
					titleBar.showRightItem(0);
				}
			}
		});
	}

	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
		// The row selector is set to transparent after every load.
		this.getListView().setSelector(R.color.transparent);
	}
}
