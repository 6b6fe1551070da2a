/*
 * Keeps the article rows in the inherited items list and in the container layout, in the same
 * order, so row numbers and delete buttons can be redrawn after each add or remove. Callers add
 * rows, optionally prefilled. Before submitting, they call isValid, which shows a toast for the
 * first problem it finds, and then getArticles for the name and count pairs.
 */
package com.garsadex.pocket.workflow.activity.apply.office;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garsadex.pocket.workflow.activity.apply.overtime.TimeRangeFormBase;
import com.garsadex.pocket.workflow.base.BaseWorkflowFieldView;
import com.garsadex.pocket.workflow.widget.OfficeArticleView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an office supplies application, one article (name and count) each, numbered
 * 1, 2, ...; a row's delete button removes it.
 */
public class ArticleLayoutHelper extends TimeRangeFormBase {

	private final Context context;

	public ArticleLayoutHelper(Context context, LinearLayout container) {
		this.context = context;
		this.containerLayout = container;
	}

	public void addArticle(boolean scrollToEnd) {
		addArticle(null, null, scrollToEnd);
	}

	public void addArticle(String name, String count, boolean scrollToEnd) {
		// The row is given this helper as its owner.
		OfficeArticleView row = new OfficeArticleView(context, this);
		row.setEditFieldView01Label(context.getString(R.string.article));
		row.setEditFieldView02Label(context.getString(R.string.input_amount));
		// The count field takes only digits, yet isValid still parses the count before accepting
		// it.
		row.getEditField02().setFieldValueInputType(InputType.TYPE_CLASS_NUMBER);
		if (name != null) {
			row.setEditFieldView01Value(name);
		}
		if (count != null) {
			row.setEditFieldView02Value(count);
		}
		items.add(row);
		containerLayout.addView(row);
		// The container is made visible on each add, so a container that started hidden shows once
		// it has a row.
		containerLayout.setVisibility(View.VISIBLE);
		renumber();
		if (scrollToEnd) {
			scrollTo(View.FOCUS_DOWN);
		}
	}

	/** Removes the row whose delete button was pressed. */
	@Override
	public void removeItem(BaseWorkflowFieldView item) {
		items.remove(item);
		containerLayout.removeView(item);
		renumber();
	}

	private void renumber() {
		for (int i = 0; i < items.size(); i++) {
			OfficeArticleView row = (OfficeArticleView) items.get(i);
			row.setTitleNumText(String.valueOf(i + 1));
			// The delete button is hidden while only one row is left, so the buttons never remove
			// the last row. For example, with two rows both show it; after one is deleted, the
			// remaining row is numbered 1 and loses its button.
			row.setDeleteBtnVisible(items.size() > 1 ? View.VISIBLE : View.GONE);
		}
	}

	/** Whether any row has something entered. */
	public boolean hasArticles() {
		for (BaseWorkflowFieldView item : items) {
			OfficeArticleView row = (OfficeArticleView) item;
			if (!TextUtils.isEmpty(row.getEditFieldView01Value()) || !TextUtils.isEmpty(row.getEditFieldView02Value())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every row with a name needs a positive count, and at least one article is needed; a toast
	 * says what is missing.
	 */
	public boolean isValid() {
		int named = 0;
		for (BaseWorkflowFieldView item : items) {
			OfficeArticleView row = (OfficeArticleView) item;
			String name = row.getEditFieldView01Value();
			String count = row.getEditFieldView02Value();
			// Rows with neither a name nor a count are skipped rather than treated as errors.
			if (TextUtils.isEmpty(name) && TextUtils.isEmpty(count)) {
				continue;
			}
			// A count without a name fails, and so do counts such as "0", "-1" or "abc".
			if (TextUtils.isEmpty(name) || !isPositive(count)) {
				Toast.makeText(context, R.string.input_positive_num_tip, Toast.LENGTH_SHORT).show();
				return false;
			}
			named++;
		}
		// Reached when every row is blank, or when there are no rows at all.
		if (named == 0) {
			Toast.makeText(context, R.string.workflow_article_required, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private static boolean isPositive(String count) {
		try {
			// Surrounding spaces are trimmed before parsing, so " 2.5 " passes as positive.
			return !TextUtils.isEmpty(count) && Double.parseDouble(count.trim()) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The entered articles, rows left empty skipped. */
	public List<NamedCount> getArticles() {
		List<NamedCount> articles = new ArrayList<NamedCount>();
		for (BaseWorkflowFieldView item : items) {
			OfficeArticleView row = (OfficeArticleView) item;
			// Rows without a name are skipped. After isValid has passed, each returned article has
			// a positive count; without that check, a count may be empty.
			if (TextUtils.isEmpty(row.getEditFieldView01Value())) {
				continue;
			}
			NamedCount article = new NamedCount();
			article.name = row.getEditFieldView01Value().trim();
			// A null count becomes an empty string.
			article.count = row.getEditFieldView02Value() == null ? "" : row.getEditFieldView02Value().trim();
			articles.add(article);
		}
		return articles;
	}
}
