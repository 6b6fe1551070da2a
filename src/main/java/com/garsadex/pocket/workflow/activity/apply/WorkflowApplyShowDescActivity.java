/*
 * Read-only screen that shows the description already written for a workflow application. The
 * description extra is converted to emoji markup, then rendered as emoji spans into a single text
 * view. The title bar's only working button is a right-side finish item.
 */
package com.garsadex.pocket.workflow.activity.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.common.emoji.EmojiJsonLoader;
import com.garsadex.pocket.common.emoji.EmojiReplyParser;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.procuratorate.R;

/**
 * 显示工作流申请已写好的描述信息
 *
 */
public class WorkflowApplyShowDescActivity extends BaseWorkflowActivity {
    public static String EXTRA_WORKFLOW_TITLE = "extra_workflow_title";

    private TextView descView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_show_desc);
        setupTitleBar();
        descView = (TextView) findViewById(R.id.workflow_desc);

        Intent i = getIntent();

        if (null != i) {
            if (i.hasExtra("extra_workflow_desc")) {
                // Conversion happens in two steps: the raw text becomes emoji markup first, then
                // the markup is parsed into spans. Without the extra, the view keeps whatever text
                // the layout gives it.
                String content = EmojiJsonLoader.toEmojiMarkup(i.getStringExtra("extra_workflow_desc"));
                descView.setText(EmojiReplyParser.buildEmojiSpans(content, this, true));
            }
            if (i.hasExtra(EXTRA_WORKFLOW_TITLE)) {
            }
        }
    }

    /**
     * Only the right item is handled. The left item is dismissed, so the finish button and the
     * back key are the two exits, and both run ActivityUtils.onActivityFinish after finishing.
     */
    protected void setupTitleBar() {
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_title_right:
                        finish();
                        ActivityUtils.onActivityFinish(WorkflowApplyShowDescActivity.this);
                        break;
                }
            }
        };
        TitleBar.create(this, this, this, this, R.string.workflow_desc, clickListener,
                TextView.class, R.string.finish, TitleBar.LEFT_MARKER, TextView.class,
                R.string.finish).dismissLeftItem(0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs the same after-finish step as the title-bar finish button.
        ActivityUtils.onActivityFinish(this);
    }

}
