/*
 * Base for task list screens. It provides a sort by task status, plus one lazily created loading
 * dialog that showLoading and hideLoading share.
 */
package com.garsadex.pocket.task.activity;

import com.garsadex.pocket.IM.activity.ImComparators;
import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.sangforwidget.dialog.LoadingDialog;
import com.garsadex.pocket.task.vo.MissionListVo;

import java.util.Collections;
import java.util.List;

public abstract class MissionListBaseActivity extends BaseUmengStatisActivity {

	/***
	 * 对任务进行排序 这个排序具体的排序规则由 TaskStatusComparator 中定义的具体策略进行排序 所有的策略都定义在
	 * TaskStatusComparator中
	 * 
	 * @param list
	 *            需要排序的
	 * @param sortType
	 *            默认的排序规则
	 */
	public void sortRecords(List<MissionListVo> list, int sortType) {
		try {
			// Any Exception or Error raised during sorting is caught and dropped, so callers get
			// no signal and the list keeps whatever order the sort left.
			Collections.sort(list, new ImComparators.TaskStatusComparator(sortType));
		} catch (Exception e) {

		} catch (Error e) {

		}
	}

	private LoadingDialog progressDialog6;

	/***
	 * 显示正在加载的对话框
	 */
	public void showLoading() {
		// Nothing is shown once finishing; otherwise the dialog is created on first use with an
		// empty message and reused on later calls.
		if (this.isFinishing()) {
			return;
		}
		if (this.progressDialog6 != null) {
			this.progressDialog6.show();
		} else {
			this.progressDialog6 = new LoadingDialog(this);
			this.progressDialog6.setMessage("");
			this.progressDialog6.show();
		}
	}

	/***
	 * 隐藏正在加载的对话框
	 */
	public void hideLoading() {
		try {
			// Dismissal is skipped while finishing, and anything the dismiss throws is dropped.
			if (this.isFinishing()) {
				return;
			}
			if (this.progressDialog6 != null && this.progressDialog6.isShowing()) {
				this.progressDialog6.dismiss();
			}
		} catch (Exception e) {
			
		} catch (Error e) {
		}
	}

	@Override
	public String getPageName() {
		return null;
	}

	private boolean finishOnDismiss;

	protected void setFinishOnDismiss(boolean b) {
		this.finishOnDismiss = b;
	}

}
