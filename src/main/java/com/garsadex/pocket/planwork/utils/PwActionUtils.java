/*
 * Shared helpers for the scheduling screens: two-button confirm dialogs, the person chooser that
 * starts a new schedule, checks on shift count and on/off-duty times, and wiring of the shift
 * select panel. showShiftDialog or the public showShiftSelect binds the add button and fills the
 * panel from the given list. When that list is empty, they ask the caller to load through
 * refreshCallback, and the caller hands the result to setShiftLinks or refreshShiftDialog. Adding
 * a shift goes through CreateShiftDialog, checkShiftGroups and PwMonthDataLoader.createShift. The
 * helpers keep no state of their own.
 */
package com.garsadex.pocket.planwork.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.R;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.planwork.activity.PwChoosePeriodActivity;
import com.garsadex.pocket.planwork.activity.entity.PwFormEntity;
import com.garsadex.pocket.planwork.activity.shift.ShiftDisplayFormat;
import com.garsadex.pocket.planwork.service.PwMonthDataLoader;
import com.garsadex.pocket.planwork.vo.PwShiftGroupVo;
import com.garsadex.pocket.planwork.vo.PwShiftItemVo;
import com.garsadex.pocket.planwork.vo.PwShiftLinkVo;
import com.garsadex.pocket.planwork.widget.ShiftSelectLayout;
import com.garsadex.pocket.planwork.widget.dialog.CreateShiftDialog;
import com.garsadex.pocket.planwork.widget.dialog.ShiftEditDialog;
import com.garsadex.pocket.planwork.widget.dialog.ShiftSelectDialog;
import com.garsadex.pocket.roster.activity.chooser.ChooserFactory;
import com.garsadex.pocket.roster.activity.chooser.ChooserParams;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.utils.ToastUtils;

import java.util.List;

/**
 * 排班界面共用的操作: 确认对话框, 班次选择与班次检查.
 */
public class PwActionUtils {

	/** 班次最多的个数. */
	private static final int MAX_SHIFTS = 20;

	/** 新建排班时选人员的请求. */
	private static final int REQ_CHOOSE_PERSONS = 0x5057;

	/** 点选了某个班次. */
	public interface OnPwShiftClickListener {
		void onClick(PwShiftLinkVo shiftVo);
	}

	/** 在选择面板中新建了班次. */
	public interface OnPwShiftLayoutListener {
		void onShiftSelected(ShiftSelectLayout view, PwShiftLinkVo shiftVo);
	}

	// ======== 确认对话框 ========

	private static void confirm(Activity activity, String message, String confirmText, final View.OnClickListener onConfirm) {
		final MoaAlertDialog dialog = new MoaAlertDialog(activity, MoaAlertDialog.ButtonStyle.TWO);
		dialog.setMessage(message);
		dialog.setNegativeText(activity.getString(R.string.cancel));
		dialog.setPositiveText(confirmText);
		dialog.setNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before onConfirm runs; a null onConfirm makes the button
				// only close the dialog.
				dialog.dismiss();
				if (onConfirm != null) onConfirm.onClick(v);
			}
		});
		dialog.show();
	}

	/** 放弃正在编辑的排班表. */
	public static void c(Activity activity, View.OnClickListener onQuit) {
		// The confirm button uses the quit label, as do the two discard dialogs below; only
		// showModifyConfirmDialog uses finish.
		confirm(activity, activity.getString(R.string.planwork_discard_table_tip), activity.getString(R.string.quit), onQuit);
	}

	public static void showDiscardCreateDialog(Activity activity, View.OnClickListener onDiscard) {
		confirm(activity, activity.getString(R.string.planwork_discard_create_shift_tip), activity.getString(R.string.quit), onDiscard);
	}

	public static void showDiscardEditDialog(Activity activity, View.OnClickListener onDiscard) {
		confirm(activity, activity.getString(R.string.planwork_discard_edit_shift_tip), activity.getString(R.string.quit), onDiscard);
	}

	public static void showModifyConfirmDialog(Activity activity, View.OnClickListener onConfirm) {
		confirm(activity, activity.getString(R.string.planwork_modify_shift_tip), activity.getString(R.string.finish), onConfirm);
	}

	// ======== 新建排班 ========

	/** 新建排班: 先在通讯录选择器中选人员, 选定后回到 activity (onPersonsChosen). */
	public static void createPlanWork(Activity activity) {
		MoaApplication.getInstance2().getRosterChooser().clear();
		ChooserParams params = ChooserFactory.create(activity, activity.getString(R.string.planwork_core_choose_persons_title), null, false);
		// onPersonsChosen only proceeds when the result's request_code equals this value.
		params.requestCode = REQ_CHOOSE_PERSONS;
		params.returnResult = true;
		params.setEnabled(false); // 选择器关闭后保留所选的人员, 排班周期页取用
		AppRouter.MiscIntents.startChooserFromParam(activity, params);
	}

	/** 选择器选定人员后的 intent: 选择排班周期 (人员取通讯录选择器中已选的). */
	public static void onPersonsChosen(Activity activity, Intent data) {
		// Returns without action unless has_choose_type is 1 and request_code is
		// REQ_CHOOSE_PERSONS. data must not be null.
		if (data.getIntExtra("has_choose_type", 0) != 1 || data.getIntExtra("request_code", -1) != REQ_CHOOSE_PERSONS) return;
		Bundle bundle = new Bundle();
		// The period page gets a new, empty PwFormEntity; the chosen people are not put in the
		// intent.
		bundle.putParcelable("extra_pw_data", new PwFormEntity());
		Intent intent = new Intent(activity, PwChoosePeriodActivity.class);
		intent.putExtra("request_bundle", bundle);
		activity.startActivity(intent);
	}

	// ======== 班次 ========

	/** 班次已达上限时提示并返回 true (不再新建). */
	public static boolean interceptAddShift(Activity activity, List<PwShiftLinkVo> shifts) {
		// Only non-null shifts whose serverId is not -1 are counted, so entries with serverId -1
		// never count toward the limit. With 20 counted shifts, the max tip shows and the method
		// returns true.
		int count = 0;
		if (shifts != null) {
			for (PwShiftLinkVo s : shifts) {
				if (s != null && s.serverId != -1L) count++;
			}
		}
		if (count >= MAX_SHIFTS) {
			ToastUtils.show(activity, activity.getString(R.string.planwork_shift_max_tip, MAX_SHIFTS));
			return true;
		}
		return false;
	}

	/** 各班组都有上下班, 下班晚于上班, 后一班组晚于前一班组; 不合理时提示并返回 false. */
	public static boolean checkShiftGroups(Activity activity, List<PwShiftGroupVo> groups) {
		// A null or empty list fails with the same tip as bad times.
		if (groups == null || groups.isEmpty()) {
			ToastUtils.show(activity, R.string.planwork_shift_time_invalid);
			return false;
		}
		// last starts at Long.MIN_VALUE, so the first group only needs off later than on; after
		// that, each on time must be strictly later than the previous off time. Example:
		// 09:00-12:00 then 12:00-18:00 fails because 12:00 <= 12:00, while 13:00-18:00 would pass.
		long last = Long.MIN_VALUE;
		for (PwShiftGroupVo g : groups) {
			if (g == null || g.onWorkItem == null || g.offWorkItem == null
					|| g.offWorkItem.time <= g.onWorkItem.time || g.onWorkItem.time <= last) {
				ToastUtils.show(activity, R.string.planwork_shift_time_invalid);
				return false;
			}
			last = g.offWorkItem.time;
		}
		return true;
	}

	private static boolean sameTime(PwShiftItemVo a, PwShiftItemVo b) {
		// Two nulls match and one null does not. Only time is compared, so items that differ only
		// in startTime or endTime count as equal.
		if (a == null || b == null) return a == b;
		return a.time == b.time;
	}

	/** 两组班组的上下班时间完全相同. */
	public static boolean isSameShiftGroups(List<PwShiftGroupVo> l1, List<PwShiftGroupVo> l2) {
		// Groups are matched by position, so the same groups in another order count as different.
		// Both lists null counts as the same.
		if (l1 == null || l2 == null) return l1 == l2;
		if (l1.size() != l2.size()) return false;
		for (int i = 0; i < l1.size(); i++) {
			PwShiftGroupVo a = l1.get(i), b = l2.get(i);
			if (a == null || b == null) {
				if (a != b) return false;
				continue;
			}
			if (!sameTime(a.onWorkItem, b.onWorkItem) || !sameTime(a.offWorkItem, b.offWorkItem)) return false;
		}
		return true;
	}

	/** 以同一 ID 的班次替换, 没有时加到最后. */
	public static void updateShiftLinks(List<PwShiftLinkVo> shifts, PwShiftLinkVo shift) {
		if (shifts == null || shift == null) return;
		for (int i = 0; i < shifts.size(); i++) {
			// Matches on id with ==, not on serverId. shifts must be modifiable, since it is
			// either changed in place or grown by one.
			if (shifts.get(i) != null && shifts.get(i).id == shift.id) {
				shifts.set(i, shift);
				return;
			}
		}
		shifts.add(shift);
	}

	/** 班次列表加载完后更新面板; 出错时提示. */
	public static void setShiftLinks(ShiftSelectLayout layout, Callback.CallbackInfo info) {
		if (layout == null || info == null) return;
		if (info.error) {
			// Errors show through ErrorMessages and leave the panel's items as they were.
			new ErrorMessages().showError(layout.getContext(), info.errorCode);
			return;
		}
		// Reads data when it is a List and dataList otherwise; PwMonthDataLoader.load fills both
		// with the same list.
		List<PwShiftLinkVo> list = info.data instanceof List ? (List<PwShiftLinkVo>) info.data : (List<PwShiftLinkVo>) info.dataList;
		layout.setDatas(ShiftDisplayFormat.ShiftLinkAdapterHelper.buildLinkItems(layout.getContext(), list));
	}

	public static void refreshShiftDialog(Activity activity, ShiftSelectDialog dialog, Callback.CallbackInfo info) {
		if (dialog == null || info == null) return;
		setShiftLinks(dialog.getShiftLayout(), info);
	}

	/** 面板中的新建班次: 编辑上下班时间后提交, 成功后交给 layoutListener. */
	private static void bindAdd(final Activity activity, final ShiftSelectLayout layout, final OnPwShiftLayoutListener layoutListener) {
		layout.setAddShiftListener(new ShiftSelectLayout.OnAddShiftListener() {
			@Override
			public void onAddShift() {
				final CreateShiftDialog create = new CreateShiftDialog(activity);
				create.setConfirmListener(new ShiftEditDialog.OnConfirmListener() {
					@Override
					public void onConfirm() {
						// Bad times keep the create dialog open after the tip. It closes only once
						// the times pass and the request is sent.
						if (!checkShiftGroups(activity, create.getShiftGroups())) return;
						create.dismiss();
						PwMonthDataLoader.createShift(create.getShiftGroups(), new Callback() {
							@Override
							public <T> void deliver(final CallbackInfo<T> info) {
								// runOnUiThread makes the handling run on the UI thread, whatever
								// thread delivers the reply.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (info.error) {
											new ErrorMessages().showErrorToast(activity, info.errorCode);
										} else if (info.data instanceof PwShiftLinkVo && layoutListener != null) {
											layoutListener.onShiftSelected(layout, (PwShiftLinkVo) info.data);
										}
									}
								});
							}
						});
					}
				});
				create.show();
			}
		});
	}

	/** 班次选择窗口; 还没有班次列表时经 refreshCallback 请求. 返回所用的窗口. */
	public static ShiftSelectDialog showShiftDialog(Activity activity, ShiftSelectDialog dialog, List<PwShiftLinkVo> shifts,
			Callback refreshCallback, final OnPwShiftClickListener clickListener, OnPwShiftLayoutListener layoutListener) {
		// A passed dialog is reused, so repeated calls rebind the same panel. The returned dialog
		// is the one to keep and to hand to refreshShiftDialog.
		final ShiftSelectDialog d = dialog != null ? dialog : new ShiftSelectDialog(activity);
		ShiftSelectLayout layout = d.getShiftLayout();
		layout.setOnShiftClickListener(new OnPwShiftClickListener() {
			@Override
			public void onClick(PwShiftLinkVo shiftVo) {
				// Picking a shift closes the dialog before clickListener runs.
				d.dismiss();
				if (clickListener != null) clickListener.onClick(shiftVo);
			}
		});
		showShiftSelect(activity, layout, shifts, refreshCallback, layoutListener);
		d.show();
		return d;
	}

	/** 页面中的班次选择面板. */
	public static void showShiftSelect(ShiftSelectLayout layout, List<PwShiftLinkVo> shifts, Callback refreshCallback,
			OnPwShiftClickListener clickListener, OnPwShiftLayoutListener layoutListener) {
		layout.setOnShiftClickListener(clickListener);
		// When the layout's context is not an Activity, bindAdd is skipped and no add listener is
		// set here.
		Activity activity = layout.getContext() instanceof Activity ? (Activity) layout.getContext() : null;
		showShiftSelect(activity, layout, shifts, refreshCallback, layoutListener);
	}

	private static void showShiftSelect(Activity activity, ShiftSelectLayout layout, List<PwShiftLinkVo> shifts,
			Callback refreshCallback, OnPwShiftLayoutListener layoutListener) {
		// bindAdd runs on every call, so each call sets the add listener anew with the current
		// layoutListener.
		if (activity != null) bindAdd(activity, layout, layoutListener);
		// The panel is filled and shown with whatever list was passed, even an empty one, before
		// any load is requested.
		layout.setDatas(ShiftDisplayFormat.ShiftLinkAdapterHelper.buildLinkItems(layout.getContext(), shifts));
		layout.show();
		if ((shifts == null || shifts.isEmpty()) && refreshCallback != null) {
			// The empty CallbackInfo is only a signal to load; the loaded list must come back
			// through setShiftLinks or refreshShiftDialog to update this panel. A non-empty list
			// never triggers a load.
			refreshCallback.deliver(new Callback.CallbackInfo<Object>());
		}
	}
}
