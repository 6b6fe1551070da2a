/*
 * Shows help questions passed in the Intent as a vertical list of QuestionShowView rows inside a
 * pull-to-refresh scroll view. onCreate reads the title and items, builds the views, then calls
 * refreshContent, which renders questionItems into contentLayout5. loadQuestions does nothing here
 * and is reached from onRetry and from the pull-down listener. A subclass that loads data can fill
 * questionItems and call reload.
 */
package com.garsadex.pocket.uin.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.workflow.entity.QuestionItem;
import com.garsadex.pocket.workflow.widget.QuestionShowView;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;
import com.jalnenix.pullrefresh.ui.PullToRefreshScrollView;

import java.util.ArrayList;

/**
 * Shows a static list of help questions passed in the Intent. Subclasses can override loadQuestions,
 * refreshContent and onRetry to load data themselves.
 */
public class CommonUseHelpActivity extends BaseFragmentActivity implements View.OnClickListener {

    protected LinearLayout contentLayout5;
    protected PullToRefreshScrollView refreshView;
    protected TitleBar titleBar;
    protected View retryView;
    protected String title;
    /**
     * readIntentExtras replaces this list, and it becomes null when the Intent has no
     * extra_data_items.
     */
    protected ArrayList<QuestionItem> questionItems = new ArrayList<QuestionItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_usehelp);
        // Extras are read before initViews so the title is known when the title bar is set up.
        readIntentExtras();
        initViews();
        refreshContent();

    }

    protected void refreshContent() {
        renderQuestions();
    }

    protected void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("extra_data_title");
            questionItems = intent.getParcelableArrayListExtra("extra_data_items");
        }

    }

    protected void loadQuestions() {

    }

    protected void reload() {
        renderQuestions();
    }

    protected void initViews() {

        titleBar = TitleBar.create(this, this, this, this, R.string.workflow_user_help_title,
                this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);

        refreshView = (PullToRefreshScrollView) findViewById(R.id.pull_rsv);
        // Created in code and added as the scroll view's child; every question row goes into it.
        contentLayout5 = new LinearLayout(this);
        contentLayout5.setOrientation(LinearLayout.VERTICAL);
        refreshView.getRefreshableView().addView(contentLayout5);
        // Pull-down refresh is switched off here, so the listener below fires only if it is
        // enabled again.
        refreshView.setPullRefreshEnabled(false);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadQuestions();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });

        // Without a title extra the title bar keeps workflow_user_help_title.
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }

        retryView = findViewById(R.id.tv_touch_to_retry);
        retryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRetry();

            }
        });
    }

    protected void setTitleText(String titleText) {
        if (titleBar != null) {
            // Casts on the assumption that the title bar's centre view is a TextView.
            TextView text = (TextView) titleBar.getCenterView();
            if (text != null) {
                text.setText(titleText);
            }
        }
    }

    protected void renderQuestions() {

        // Clearing first stops repeated calls from reload or refreshContent from adding rows
        // twice; a null or empty list leaves the content empty.
        contentLayout5.removeAllViews();

        if (questionItems != null && questionItems.size() > 0) {
            for (QuestionItem item : questionItems) {
                QuestionShowView view = new QuestionShowView(this);
                view.setData(item);
                contentLayout5.addView(view);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_title_left) {
            finish();
        } else if (v.getId() == R.id.view_title_right) {
        }
    }

    /**
     * The retry view is hidden before loadQuestions runs, so a subclass can show it again if the load
     * fails.
     */
    protected void onRetry() {
        setRetryVisible(false);
        loadQuestions();
    }

    protected void setRetryVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden retry view takes no layout space.
        retryView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
