/*
 * Shows invoice help as a list of questions, each with one answer. loadQuestions fetches the
 * entries through StoreService3, stores them on the UI thread and calls renderQuestions.
 * renderQuestions falls back to AccountService.getInvoiceHelpInfos when nothing was loaded, turns
 * each entry into a QuestionItem, and rebuilds contentLayout5 with one QuestionShowView per item.
 */
package com.garsadex.pocket.store.activity.setting;

import android.os.Bundle;
import android.view.View;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.entity.InvoiceHelpInfo;
import com.garsadex.pocket.store.service.AccountService;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.uin.common.CommonUseHelpActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.entity.QuestionItem;
import com.garsadex.pocket.workflow.widget.QuestionShowView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class InvoiceOfStore extends CommonUseHelpActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.about_invoice));
		loadQuestions();
	}

	@Override
	public void onClick(View paramView) {
		if (paramView.getId() == R.id.view_title_left) {
			finish();
		}
	}

	/**
	 * Null until a load succeeds; renderQuestions fills it from AccountService in that case.
	 */
	private List<InvoiceHelpInfo> invoiceHelpList;

	@Override
	protected void loadQuestions() {
		StoreService3.loadInvoiceHelp(new LoadCallback<List<InvoiceHelpInfo>>() {

			@Override
			public void onSuccess(final List<InvoiceHelpInfo> helpList) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Results that arrive after the activity is destroyed are ignored.
						if (isActivityDestroyed()) {
							return;
						}
						invoiceHelpList = helpList;
						renderQuestions();
					}
				});
			}

			@Override
			public void onError(final int error, final String desp) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AppLogger.error(InvoiceOfStore.class.getSimpleName(), "error=" + error + " message:" + desp);
						// A failed load only shows a toast; the content area is left as it was.
						showCenterToast(new ErrorMessages().resolveErrorMessage(InvoiceOfStore.this, error, desp));
					}
				});
			}
		});
	}

	@Override
	protected void renderQuestions() {
		if (invoiceHelpList == null) {
			invoiceHelpList = AccountService.getInvoiceHelpInfos();
		}
		// When the help list is empty, questionItems is not rebuilt, so whatever it already holds
		// is rendered.
		if (CollectionUtils.isNotEmpty(invoiceHelpList)) {
			questionItems = new ArrayList<QuestionItem>();
			for (int i = 0; i < invoiceHelpList.size(); i++) {
				QuestionItem questionItem = new QuestionItem();
				questionItem.questionText = invoiceHelpList.get(i).question;
				questionItem.answers = new ArrayList<QuestionItem.AnswerItem>();
				QuestionItem.AnswerItem answer = new QuestionItem.AnswerItem();
				answer.text = invoiceHelpList.get(i).answer;
				questionItem.answers.add(answer);
				questionItems.add(questionItem);
			}
		}

		// Clearing first keeps repeated renders from stacking duplicate views.
		contentLayout5.removeAllViews();
		if (questionItems != null && questionItems.size() > 0) {
			for (QuestionItem questionItem : questionItems) {
				QuestionShowView questionShowView = new QuestionShowView(this);
				questionShowView.setData(questionItem);
				contentLayout5.addView(questionShowView);
			}
		}
	}
}
