/*
 * Lets the user mark a form field as required, optional or hidden. It reads the starting type and
 * field name from the intent, ticks the matching FormItem, and returns the chosen type under
 * "workflow_check_type" with RESULT_OK. Tapping any item, or going back, ends the screen with the
 * current type.
 */
package com.garsadex.pocket.workflow.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.workreport.wedgit.FormItem;
import com.garsadex.procuratorate.R;

public class ChoiceCheckTypeActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * title bar
     */
    private TitleBar titleBar;
    private FormItem requiredItem, optionalItem, notShowItem;

    /**
     * Shown as the title text; it becomes null when the extra is missing, because getStringExtra
     * returns null.
     */
    private String fieldName = "";
    // 0: 必填, 1: 选填, 2: 不显示
    private int checkType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_check_type);
        // Must run before initViews, which reads fieldName and checkType.
        readIntentExtras();
        initViews();

    }


    private void initViews() {
        titleBar = TitleBar.create(this, this, this, this, R.string.workflow_more_setting_title, this,
                ImageButton.class,
                R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER);
        titleBar.setCenterTextValue(fieldName);

        requiredItem = (FormItem) findViewById(R.id.fi_workflow_required);
        optionalItem = (FormItem) findViewById(R.id.fi_workflow_optional);
        notShowItem = (FormItem) findViewById(R.id.fi_workflow_not_show);

        requiredItem.setOnClickListener(this);
        optionalItem.setOnClickListener(this);
        notShowItem.setOnClickListener(this);

        // Values outside 0 to 2 match no case, so no item gets a tick set here.
        switch (checkType) {

            case 0:
                requiredItem.setSelectVis(true);
                optionalItem.setSelectVis(false);
                notShowItem.setSelectVis(false);
                break;
            case 1:
                requiredItem.setSelectVis(false);
                optionalItem.setSelectVis(true);
                notShowItem.setSelectVis(false);
                break;
            case 2:
                requiredItem.setSelectVis(false);
                optionalItem.setSelectVis(false);
                notShowItem.setSelectVis(true);
                break;
        }

    }

    protected void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0, required, when the extra is absent.
            checkType = intent.getIntExtra("workflow_check_type", 0);
            fieldName = intent.getStringExtra("workflow_field_name");
        }
    }


    private void handleBack() {
        setResultAndFinish();
    }


    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void setResultAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("workflow_check_type", checkType);
        this.setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_title_left) {
            handleBack();

        } else {
            if (v.getId() == R.id.fi_workflow_required) {
                requiredItem.setSelectVis(true);
                optionalItem.setSelectVis(false);
                notShowItem.setSelectVis(false);
                checkType = 0;

            } else if (v.getId() == R.id.fi_workflow_optional) {
                requiredItem.setSelectVis(false);
                optionalItem.setSelectVis(true);
                notShowItem.setSelectVis(false);
                checkType = 1;
            } else if (v.getId() == R.id.fi_workflow_not_show) {
                requiredItem.setSelectVis(false);
                optionalItem.setSelectVis(false);
                notShowItem.setSelectVis(true);
                checkType = 2;
            } else if (v.getId() == R.id.view_title_right) {
            }
            setResultAndFinish();
        }
    }
}
