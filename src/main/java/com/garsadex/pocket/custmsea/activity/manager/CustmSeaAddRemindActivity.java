/*
 * Lets the user enter a number of days and pick one of two reminder types, then returns them as an
 * enabled CSTimerRule. Views are found in onResume2 and filled in onLoadFinished2, so both must
 * run before clicks or building the rule. Tapping the type label opens a two-item dialog that sets
 * remindTypeIndex. The right title button checks the input through buildTimerRule and, when it is
 * valid, returns the rule with RESULT_OK; the left button closes without a result. The number
 * field is limited to three characters and may only hold a positive integer without a leading
 * zero.
 */
package com.garsadex.pocket.custmsea.activity.manager;

import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsadex.pocket.custmsea.proto.CSTimerRule;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.common.TitleItems;
import com.garsadex.pocket.uin.common.BaseScrollActivity;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

/**
 * 提醒时间设置界面
 *
 */
public class CustmSeaAddRemindActivity extends BaseScrollActivity {
    public static final String TAG = CustmSeaAddRemindActivity.class.getSimpleName();

    protected EditText remindNumInput;
    protected TextView remindTypeView;

    /**
     * Read from "is_scale_anim", default true, and also decides the exit transition in finish.
     */
    private boolean isScaleAnim;

    /**
     * The default of 5 days is written into the input in onLoadFinished2, and index 0 is the first
     * dialog option.
     */
    private int remindDays = 5;
    private int remindTypeIndex = 0;


    @Override
    public void finish() {
        super.finish();
        // The finish transition runs after super.finish, and only when the entry transition was
        // applied.
        if (isScaleAnim) {
            ActivityUtils.onActivityFinish(this);
        }
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.activity_bg2);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        isScaleAnim = intent.getBooleanExtra("is_scale_anim", true);
        if (isScaleAnim) {
            ActivityUtils.applyTransition(this);
        }
        return super.parseIntentExtras(intent);
    }

    @Override
    public boolean shouldFocusInput() {
        return true;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.custmsea_custm_remind_add_title);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{TextView.class, R.string.cancel, TitleItems.NONE, TextView.class, R.string.title_ok};
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    protected void returnRule(CSTimerRule rule) {
        final Intent intent = new Intent();
        intent.putExtra("extra_data", rule);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onRightButtonClick() {
        CSTimerRule rule = buildTimerRule();
        if (rule != null) {
            returnRule(rule);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_custmsea_manager_add_remind;
    }

    @Override
    protected boolean isFillViewport() {
        return true;
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected boolean isPullLoadEnabled() {
        return false;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    public void onResume2() {
        super.onResume2();

        remindNumInput = (EditText) findViewById(R.id.tv_remind_num);
        // The length filter runs before the digit filter, so the largest value that can be typed
        // is 999 days.
        remindNumInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3), new PositiveIntegerFilter()});
        remindTypeView = (TextView) findViewById(R.id.tv_remind_type);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();

        remindNumInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        remindTypeView.setOnClickListener(this);
        updateTypeText();
        updateDaysText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_remind_type:
                showTypeDialog();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    protected void updateTypeText() {
        // Any index other than 0 or 1 leaves the label unchanged; the dialog only ever sets 0 or
        // 1.
        if (remindTypeIndex == 0) {
            remindTypeView.setText(R.string.not_followed);
        } else if (remindTypeIndex == 1) {
            remindTypeView.setText(R.string.not_dealed);
        }
    }

    private void showTypeDialog() {
        final MoaSelectDialog dialog = new MoaSelectDialog(this, R.string.operation, new int[]{R.string.not_followed, R.string.not_dealed},
                new MoaSelectDialog.OnItemSelectListener() {

                    @Override
                    public void onItemSelected(int index, String label) {
                        switch (index) {
                            case 0:
                                remindTypeIndex = 0;
                                break;
                            case 1:
                                remindTypeIndex = 1;
                                break;
                            default:
                                break;
                        }

                        updateTypeText();

                    }
                });
        dialog.show();
    }

    protected void updateDaysText() {
        // Concatenating with an empty string turns the int into its decimal text.
        remindNumInput.setText("" + remindDays);
    }

    /**
     * 只允许输入以非零数字开头的正整数
     */
    public static class PositiveIntegerFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text the edit would produce: dest before dstart, then the inserted source
            // slice, then dest after dend. Typing "0" after "5" gives "50" and is kept; typing "0"
            // into an empty field gives "0" and is rejected.
            String resultingTxt = new StringBuffer().append(dest.subSequence(0, dstart)).append(source.subSequence(start, end))
                    .append(dest.subSequence(dend, dest.length())).toString();
            // Returning null keeps the edit, and returning "" replaces the inserted text with
            // nothing. A pure deletion already inserts nothing, so it always goes through, which
            // is why the field can be emptied and buildTimerRule has to handle empty input.
            return resultingTxt.matches("^[1-9]+\\d*$") ? null : "";
        }
    }

    protected CSTimerRule buildTimerRule() {
        try {
            String dayStr = remindNumInput.getText().toString().trim();
            if (TextUtils.isEmpty(dayStr)) {
                // An empty field becomes 0, and the check below turns that into the warning toast.
                remindDays = 0;
            } else {
                remindDays = Integer.valueOf(dayStr);
            }
        } catch (Exception | Error e) {
            // If parsing throws, the error is logged and remindDays keeps its earlier value, for
            // example the default 5.
            AppLogger.error(TAG, Log.getStackTraceString(e));
        }

        // For values below 1 the method returns null, so onRightButtonClick leaves the page open.
        if (remindDays < 1) {
            showToast(R.string.custmsea_custm_limit_day_warn);
            return null;
        }

        CSTimerRule rule = new CSTimerRule();
        // 天数换算为毫秒
        rule.limit = remindDays * 86400000L;
        rule.enabled = true;
        // The rule type is the dialog index, 0 or 1.
        rule.type = remindTypeIndex;

        return rule;
    }
}
