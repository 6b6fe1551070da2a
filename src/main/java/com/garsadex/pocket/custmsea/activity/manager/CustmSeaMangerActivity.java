/*
 * List screen of customer pools, loaded 15 at a time through CustmSeaApi.fetchPage with a cursor
 * carried between pages. Every resume places a "create" row in the list header that opens type
 * selection. Tapping a pool opens the edit screen. CustmSeaVoMessage events from EventBus patch
 * the list in place: type 1 inserts at the top, type 2 replaces and type 3 removes.
 */
package com.garsadex.pocket.custmsea.activity.manager;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.custmsea.CustmSeaNavigator;
import com.garsadex.pocket.custmsea.service.CustmSeaApi;
import com.garsadex.pocket.custmsea.g.CustmSeaAdapter;
import com.garsadex.pocket.custmsea.message.CustmSeaVoMessage;
import com.garsadex.pocket.custmsea.vo.CustmSeaInfoVo;
import com.garsadex.pocket.custmsea.vo.CustmSeaItemVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 客户池管理
 */
public class CustmSeaMangerActivity extends BaseListTemplateNetActivity<CustmSeaItemVo> {
	public static final String TAG = CustmSeaMangerActivity.class.getSimpleName();

	/**
	 * Cursor returned in result.extra by the previous page fetch and passed into the next one. It
	 * is null before the first page.
	 */
	private Integer pageCursor = null;

	@Override
	protected Object getItemKey(@NonNull CustmSeaItemVo itemVo) {
		// The key is whatever wrapItem returns, which here is the item itself.
		return wrapItem(itemVo);
	}

	@Override
	public int getBackgroundColor() {
		return getResources().getColor(R.color.activity_bg2);
	}

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		return super.parseIntentExtras(intent);
	}

	@Override
	public void onResume2() {
		super.onResume2();
		// This runs on every resume, so addCreateButton has to replace the header row it added
		// last time.
		addCreateButton(true);
	}

	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
	}

	/** The 新建公海 row now in the list's header. */
	private View createRow;

	/**
	 * With create true the frame opens type selection on click. With false the row is white and
	 * disabled, and it has no listener.
	 */
	protected void addCreateButton(boolean create) {
		FrameLayout footView = new FrameLayout(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		Resources resources = getResources();
		lp.topMargin = lp.bottomMargin = resources.getDimensionPixelSize(R.dimen.public_form_margin);
		TextImageNormalForm createForm = new TextImageNormalForm(this);
		createForm.setNameTextColor(resources.getColor(R.color.public_dotting_color));
		createForm.setName(R.string.custmsea_create);
		createForm.setExtraIcon(R.drawable.title_add);
		createForm.showTopDivider(true);
		createForm.showBottomDivider(true);
		if (!create) {
			createForm.setBackgroundColor(Color.WHITE);
			createForm.setEnabled(create);
		} else {
			footView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CustmSeaNavigator.openSelectType(CustmSeaMangerActivity.this, 0, true, false, 0);
				}
			});
		}
		footView.addView(createForm, lp);
		// The row replaces the one of the last resume in the list's header (removeHeaderView alone
		// left the list without it).
		if (createRow != null) {
			removeHeaderView(createRow);
		}
		createRow = footView;
		addHeaderView(footView);
	}

	@Override
	public String getTitleText() {
		return getString(R.string.custmsea_manager);
	}

	@Override
	public Object[] getTitleArgs() {
		return new Object[] { ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, };
	}

	@Override
	protected void onLeftButtonClick() {
		finish();
	}

	@Override
	protected void onRightButtonClick() {

	}

	@Override
	public long getItemId2(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		// Row rendering is delegated to CustmSeaAdapter.ItemViews with the whole data list.
		return CustmSeaAdapter.ItemViews.getView(this, getDataList(), position, convertView, parent, inflater, 0);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Rapid repeated taps are dropped so one tap cannot open the edit screen twice.
		if (FastClickUtils.isFastClick()) {
			return;
		}

		// The header count (getListHeaderCount) is subtracted to turn the list position into a data
		// index. Negative or out-of-range indexes, such as header or footer rows, are ignored.
		int index = position - getListHeaderCount();
		if (index >= 0 && CollectionUtils.isValidIndex(getDataList(), index)) { // 不是 header footer
			CustmSeaItemVo itemVo = getItem2(index);
			// Only items that carry data are opened; they are converted with
			// CustmSeaInfoVo.fromItem for the editor.
			if (itemVo != null && itemVo.data != null) {
				CustmSeaNavigator.openEdit(this, CustmSeaInfoVo.fromItem(itemVo), false, null);
			}
		}
	}

	@Override
	protected boolean isLocalEnabled() {
		return true;
	}

	@Override
	protected boolean isNetEnabled() {
		return true;
	}

	protected Object wrapItem(@NonNull CustmSeaItemVo itemVo) {
		return itemVo;
	}

	@Override
	protected BaseListTemplateNetActivity<CustmSeaItemVo>.TaskResult newPageResult(Object currentLastObj) {
		// A null last item means the first page is being loaded, so the cursor is reset.
		if (currentLastObj == null) {
			pageCursor = null;
		}
		CustmSeaItemVo currentLast = (CustmSeaItemVo) currentLastObj;
		// The page size is 15, and the new cursor from result.extra must be an Integer or null.
		OnReturnResultWithCode result = CustmSeaApi.fetchPage(15, currentLast, pageCursor);
		pageCursor = (Integer) result.extra;
		return new BaseListTemplateNetActivity.TaskResult(result.error, result.errorCode, result.dataList, null);
	}

	@Override
	protected String getEmptyListText() {
		// No text is shown for an empty list.
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with unregistering in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(final CustmSeaVoMessage message) {
		AppLogger.info(TAG, "======onEventMainThread==>onEventMainThread======" + message.type + message.data);
		// A plain @Subscribe is delivered on the posting thread, so the list change is moved to
		// the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {

				// Messages without an item or without item data change nothing, but the loading
				// state below is still updated.
				if (message != null && message.data != null && message.data.data != null) {

					CustmSeaItemVo itemVo = message.data;
					// 添加
					if (message.type == 1) {
						getDataList().add(0, itemVo);
						notifyDataChanged();
					} else if (message.type == 3) {
						List<CustmSeaItemVo> items = getDataList();
						if (CollectionUtils.isNotEmpty(items)) {
							// List.indexOf matches by equals, so replace and remove depend on how
							// CustmSeaItemVo defines equality. A message for an item not in the
							// list is ignored.
							int index = items.indexOf(itemVo);
							if (index >= 0) {
								items.remove(index);
								notifyDataChanged();
							}
						}

					} else if (message.type == 2) {
						List<CustmSeaItemVo> items = getDataList();
						if (CollectionUtils.isNotEmpty(items)) {
							int index = items.indexOf(itemVo);
							if (index >= 0) {
								items.set(index, itemVo);
								notifyDataChanged();
							}
						}
					}
				}
				// After any message, the empty-list state is posted when no items remain, and
				// cleared otherwise.
				if (!CollectionUtils.isNotEmpty(getDataList())) {
					postLoadingState(true);
				} else {
					postLoadingState(false);
				}
			}
		});

	}

}
