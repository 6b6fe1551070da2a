/*
 * Shows a list of staff, each with a location-time record, plus a header row whose time area opens
 * location settings and a title-bar popup for adding or removing members. Local and network
 * loading are both off, so newPageResult takes its rows from createPageState, which subclasses
 * override. After each load, onLoadFinished2 rebuilds the header and the menu. viewMode switches
 * between normal mode (2), where row taps, the header and back act, and removal mode (1), where
 * per-row clicks go to onItemRemoveClick. The helpers edit the adapter's data list in place, so
 * callers must notify the adapter afterwards.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.worktrack.pojo.WtLocationTime;
import com.garsadex.pocket.worktrack.pojo.WtUserTime;
import com.garsadex.pocket.worktrack.util.WorkTrackViewUtils;
import com.garsadex.pocket.worktrack.vo.WtUserTimeLineVo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 需要进行定位的员工列表页面基类(包括管理者定位设置 和 自定义外勤)
 */
public class WorkTrackStaffListBaseActivity extends BaseListTemplateNetActivity<WtUserTimeLineVo> implements PopupWindow.OnDismissListener, StringListPopup.ItemSelectListener,
		WorkTrackViewUtils.WorkTrackStaffListController.OnClick {

	/**
	 * 列表模式: 2 为正常显示模式, 1 为移除成员模式
	 **/
	public int viewMode = 2;
	/**
	 * Rebuilt by setupPopupMenu after every load; its item positions (0 add members, 1 remove
	 * members) are the cases onItemSelected switches on.
	 */
	protected StringListPopup menu;
	/**
	 * Data-list index of the last tapped row, which is the list position minus one for the header;
	 * a subclass writes an incoming location into this row.
	 */
	protected int selectedIndex;
	/**
	 * Inflated anew on every load; hidden in removal mode and shown again by switchToNormalMode.
	 */
	private View headerView;

	/**
	 * 获取条目的key值
	 */
	@Override
	protected Object getItemKey(@NonNull WtUserTimeLineVo element) {
		// Uses toRowItem, which returns null here unless a subclass overrides it.
		return toRowItem(element);
	}

	/**
	 * 修改背景色
	 */
	@Override
	public int getBackgroundColor() {
		return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
	}

	/**
	 * 初始化标题栏
	 */
	@Override
	public Object[] getTitleArgs() {
		// The menu image is right item 0, as setRightItemResource(0, ...) swaps its drawable; the
		// finish text is right item 1, shown only in removal mode.
		return new Object[] { ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.menu_shrink,
				TextView.class, R.string.privilege_finish };
	}

	/**
	 * 设置标题栏文本
	 */
	@Override
	public String getTitleText() {

		return getString(R.string.work_track_need_location_staff_title);
	}

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		return super.parseIntentExtras(intent);
	}

	/**
	 * 不进行本地数据请求
	 */
	@Override
	protected boolean isLocalEnabled() {
		return false;
	}

	/**
	 * 不进行网络数据请求
	 */
	@Override
	protected boolean isNetEnabled() {
		return false;
	}

	/**
	 * 条目的key值, 默认返回null
	 */
	protected Object toRowItem(@NonNull WtUserTimeLineVo vo) {
		return null;
	}

	/**
	 * 列表数据由createPageState提供
	 */
	@Override
	protected BaseListTemplateNetActivity<WtUserTimeLineVo>.TaskResult newPageResult(@Nullable Object object) {
		// The loader's argument is ignored, and the default null from createPageState is passed on
		// unchanged.
		return createPageState();
	}

	/**
	 * 设置无数据时提示信息
	 */
	@Override
	protected String getEmptyListText() {
		return getResources().getString(R.string.work_track_no_location_staff);
	}

	/**
	 * 获取员工列表条目视图, 由WorkTrackStaffListController完成绑定逻辑
	 */
	@Override
	protected View createItemView(int position, View view, ViewGroup parent, LayoutInflater inflater) {
		// viewMode lets the controller bind rows per mode, and passing this routes per-row clicks
		// back through onClick(int, View).
		return WorkTrackViewUtils.WorkTrackStaffListController.getView(this, getDataList(), position, view, parent, inflater, viewMode, this);
	}

	/**
	 * 条目内移除按钮点击事件
	 */
	@Override
	public void onClick(int j, View view) {
		// j is the row index the controller reports; it is forwarded to the subclass hook.
		onItemRemoveClick(j);
	}

	/**
	 * 处理条目选择事件
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Gets the raw list position, in which the header occupies position 0.
		onStaffClick(position);
	}

	/**
	 * 数据加载完毕后初始化头部视图和右上角菜单
	 */
	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
		setupHeader();
		setupPopupMenu();
	}

	/**
	 * 标题栏逻辑处理
	 */
	@Override
	public void onTitleShown() {
		super.onTitleShown();
		// Normal-mode title: back and menu shown, finish hidden, the same state switchToNormalMode
		// restores.
		titleBar.showLeftItem(0);
		titleBar.showRightItem(0);
		titleBar.hideRightItem(1);
	}

	/**
	 * 标题栏及头部视图点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_right:
				showPopupMenu(v);
				break;
			case R.id.view_title_right2:
				switchToNormalMode();
				break;
			case R.id.ll_work_track_location_time_time:
				// The header time row does nothing in removal mode.
				if (viewMode == 2) {
					onLocationTimeClick();
				}
				break;
			default:
				super.onClick(v);
		}
	}

	@Override
	protected void onLeftButtonClick() {
		// In removal mode the left button is ignored, so the finish item is the only way out of
		// that mode.
		if (viewMode == 2) {
			onBack();
		}
	}

	@Override
	public void onBackPressed() {
		// super is never called, so the system back key never finishes the activity by itself; the
		// subclass's onBack decides.
		if (viewMode == 2) {
			onBack();
		}
	}

	@Override
	public void onItemSelected(int position, String item) {
		switch (position) {
			case 0:
				onAddMembers();
				break;
			case 1:
				// Removal mode hides back, the menu and the header, shows finish, and redraws the
				// rows for the new mode.
				viewMode = 1;
				titleBar.hideLeftItem(0);
				titleBar.showRightItem(1);
				titleBar.hideRightItem(0);
				headerView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
		}
		// Both choices reset the menu icon to its collapsed drawable and close the popup.
		titleBar.setRightItemResource(0, R.drawable.menu_shrink);
		menu.dismiss();
	}

	@Override
	public void onDismiss() {
		// Pairs with showPopupMenu, which sets the expanded drawable; this restores it however the
		// popup closes.
		titleBar.setRightItemResource(0, R.drawable.menu_shrink);
	}

	protected void onItemRemoveClick(int position) {
	}

	/**
	 * 初始化右上角菜单
	 */
	@SuppressWarnings("deprecation")
	private void setupPopupMenu() {
		// Shows the menu button once data is loaded, even where onTitleShown hid it.
		titleBar.showRightItem(0);
		String[] items = new String[] { getString(R.string.admin_add_member), getString(R.string.remove_member) };
		menu = new StringListPopup(this, items);
		menu.setOnDismissListener(this);
		menu.setItemSelectListener(this);
	}

	/**
	 * 菜单栏显示
	 * 
	 * @param v
	 *            右上角控件menu
	 */
	private void showPopupMenu(View v) {
		titleBar.setRightItemResource(0, R.drawable.menu_expand);
		// Right-aligns the popup under the anchor. With a popup 300 wide and an anchor 100 wide,
		// xOffset = -300 + 100 - 14 = -214, so the popup's right edge ends 14 px inside the
		// anchor's right edge.
		int xOffset = -menu.getWidth() + v.getWidth() - 14;
		menu.showAsDropDown(v, xOffset, 0);
	}

	/**
	 * 头部视图
	 */
	private void setupHeader() {
		LayoutInflater inflater = LayoutInflater.from(this);
		if (headerView != null) {
			removeHeaderView(headerView);
		}
		// The header row id is the same one onClick checks to open location times.
		headerView = inflater.inflate(R.layout.layout_work_track_need_loacton_staff_header, null, false);
		LinearLayout llHeader = (LinearLayout) headerView.findViewById(R.id.ll_work_track_location_time_time);
		llHeader.setOnClickListener(this);
		// Each load replaces the header of the one before; its time row opens the location times.
		addHeaderView(headerView);
	}

	/**
	 * 切换回正常模块，显示header,menu,等
	 */
	private void switchToNormalMode() {
		titleBar.showLeftItem(0);
		titleBar.showRightItem(0);
		titleBar.hideRightItem(1);
		viewMode = 2;
		headerView.setVisibility(View.VISIBLE);
		// Redraws rows back into normal-mode binding.
		notifyDataChanged();
	}

	// 列表第0项为头部视图, 条目下标需减1
	private void onStaffClick(int position) {
		if (viewMode == 2 && position > 0) {
			selectedIndex = position - 1;
			// A null row is skipped silently; a row without locationTime shows an error toast
			// instead of navigating.
			WtUserTimeLineVo vo = getItem2(selectedIndex);
			if (vo != null) {
				if (vo.locationTime != null)
					onLocationTimeSelect(vo.locationTime.id, vo.pid);
				else
					showCenterToast("数据异常,定位时间为空");
			}
		}
	}

	protected BaseListTemplateNetActivity<WtUserTimeLineVo>.TaskResult createPageState() {
		// Default supplies no page result; subclasses build it.
		return null;
	}
	
	/**
	 * Despite the name, this shows (true) or hides (false) the menu button. It is posted to the UI
	 * thread so it can be called off the main thread.
	 */
	protected void setLoading2(final boolean loading) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (loading) {
					titleBar.showRightItem(0);
				} else {
					titleBar.hideRightItem(0);
				}
			}
		});
	}

	protected void refreshEmptyHint() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The flag passed is true exactly when the data list is empty.
				if (CollectionUtils.isNotEmpty(getDataList())) {
					postLoadingState(false);
				} else {
					postLoadingState(true);
				}
			}
		});
	}

	protected void onLocationTimeClick() {
	}

	/**
	 * 进入定位设置信息
	 */
	protected void onLocationTimeSelect(long locationId, long pid) {
	}

	protected void onBack() {
	}

	protected void onAddMembers() {
	}

	/**
	 * Builds one WtUserTime per row that has a location, with recordId set to that location's id.
	 * Duplicates are dropped through list.contains, so the result depends on how WtUserTime
	 * defines equality.
	 */
	protected ArrayList<WtUserTime> getUserTimes() {
		ArrayList<WtUserTime> list = new ArrayList<WtUserTime>();
		if (CollectionUtils.isNotEmpty(getDataList())) {
			for (WtUserTimeLineVo vo : getDataList()) {
				if (vo.locationTime != null) {
					long recordId = vo.locationTime.id;
					WtUserTime ut = new WtUserTime();
					ut.recordId = recordId;
					if (!list.contains(ut))
						list.add(ut);
				}
			}
		}
		return list;
	}

	protected List<Contact> getContacts() {
		List<Contact> list = new ArrayList<Contact>();
		if (CollectionUtils.isNotEmpty(getDataList())) {
			for (WtUserTimeLineVo vo : getDataList()) {
				// Null rows and rows without a contact are skipped.
				if (vo != null && vo.contact != null)
					list.add(vo.contact);
			}
		}
		return list;
	}

	/**
	 * Replaces the location on every row sharing the id, not only the first, in place; the caller
	 * redraws.
	 */
	protected void updateLocationTime(WtLocationTime location) {
		if (CollectionUtils.isNotEmpty(getDataList()) && location != null) {
			for (WtUserTimeLineVo vo : getDataList()) {
				if (vo != null && vo.locationTime != null) {
					if (vo.locationTime.id == location.id) {
						vo.locationTime = location;
					}
				}
			}
		}
	}

	/**
	 * 更新定位数据
	 */
	protected boolean updateLocationById(WtLocationTime location, long pid) {
		if (location != null && CollectionUtils.isNotEmpty(getDataList())) {
			for (WtUserTimeLineVo vo : getDataList()) {
				if (vo != null && vo.pid == pid && vo.locationTime != null) {
					vo.locationTime = location;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A null or empty input returns false. Otherwise the rows are inserted at the head of the data
	 * list as they are, and addAll's result is returned.
	 */
	protected boolean distinct(List<WtUserTimeLineVo> data) {
		if (!CollectionUtils.isNotEmpty(data)) {
			return false;
		}
		return getDataList().addAll(0, data);
	}

	protected boolean prependLocation(ArrayList<WtLocationTime> locationList, WtLocationTime location) {

		if (locationList != null && location != null) {
			// New locations go to the front of the list.
			locationList.add(0, location);
			return true;
		}
		return false;
	}

	/**
	 * The first entry with a matching id is replaced at the same index; returns false if none
	 * matches.
	 */
	protected boolean replaceLocation(ArrayList<WtLocationTime> locationList, WtLocationTime location) {

		if (CollectionUtils.isNotEmpty(locationList) && location != null) {
			for (int i = 0; i < locationList.size(); i++) {
				WtLocationTime lo = locationList.get(i);
				if (lo != null) {
					if (lo.id == location.id) {
						locationList.set(i, location);
						return true;
					}
				}
			}
		}
		return false;
	}

	protected boolean removeLocation(ArrayList<WtLocationTime> locationList, WtLocationTime location) {
		if (CollectionUtils.isNotEmpty(locationList) && location != null) {
			for (WtLocationTime lo : locationList) {
				if (lo != null) {
					if (lo.id == location.id) {
						// Returns straight after remove, so the for-each loop never advances over
						// the modified list.
						return locationList.remove(lo);
					}
				}
			}
		}
		return false;
	}
}
