/*
 * Help question-and-answer screen whose questions come from a HelpLoader passed in the intent as a
 * Parcelable. refreshContent and loadQuestions both run the loader. On success its result replaces
 * questionItems before reload; on failure the retry control is shown.
 */
package com.garsadex.pocket.uin.common;

import android.content.Intent;
import android.os.Parcelable;

import com.garsadex.pocket.common.callback.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载帮助问答的loader可配置
 */
public class FlexibleHelpUseActivity extends CommonUseHelpActivity {
    private String helpTitle;
    private HelpLoader helpLoader;

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Intent intent = getIntent();
        // The loader is required. loadQuestions calls it without a null check, so a missing extra fails
        // when content loads.
        helpLoader = intent.getParcelableExtra("extra_help_loader");
        // The title is optional and is applied in initViews only when present, so the extras must
        // be read before initViews.
        helpTitle = intent.getStringExtra("extra_title");
    }

    @Override
    protected void initViews() {
        super.initViews();
        if(helpTitle != null)
            setTitleText(helpTitle);
    }

    @Override
    protected void refreshContent() {
        loadQuestions();
    }

    @Override
    protected void loadQuestions() {
        showError("");
        helpLoader.load(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // deliver may run off the UI thread, so the work is moved there and skipped once
                // the activity is finishing or destroyed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isFinishing() || isActivityDestroyed()) {
                            return;
                        }

                        // onRefresh runs for both outcomes, before the error branch.
                        onRefresh();

                        if(info.error) {
                            // On error the existing questions stay as they were.
                            setRetryVisible(true);
                        } else {
                            List result = info.dataList;
                            if(questionItems == null) {
                                questionItems = new ArrayList<>();
                            }
                            // The list is created on first use, then cleared and refilled, so a
                            // null dataList leaves an empty list.
                            questionItems.clear();
                            if(result != null) {
                                questionItems.addAll(result);
                            }
                            reload();
                        }
                    }
                });
            }
        });
    }

    /**
     * Must be Parcelable so it can travel in the intent; load reports its questions through the
     * callback's dataList.
     */
    public interface HelpLoader extends Parcelable{
        public void load(Callback callback);
    }
}
