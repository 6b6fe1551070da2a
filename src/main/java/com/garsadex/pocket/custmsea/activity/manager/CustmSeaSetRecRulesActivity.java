/*
 * Edits two timer rules, one for follow-up and one for deals, and returns them to the calling
 * screen as CSTimerRule objects. Each rule has an on/off switch and a day count. onResume2 binds
 * the views, and onLoadFinished2 attaches listeners and paints the stored fields onto them.
 * Tapping a day field opens a numeric dialog that is built on first use and writes followDays or
 * dealDays. Leaving through the left title button or back runs collectRules, which re-reads the
 * day text, converts days to milliseconds and puts the list in the result under extra_data.
 */
package com.garsadex.pocket.custmsea.activity.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.custmsea.proto.CSTimerRule;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.SingleContentDialogBuilder;
import com.garsadex.pocket.uin.common.BaseScrollActivity;
import com.garsadex.pocket.uin.widget.SelectView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class CustmSeaSetRecRulesActivity extends BaseScrollActivity {

    public static final String TAG = CustmSeaSetRecRulesActivity.class.getSimpleName();

    @SaveInstance
    protected boolean followChecked = false;
    /**
     * Day count for the follow rule; 7 until the dialog or collectRules replaces it.
     */
    @SaveInstance
    protected int followDays = 7;

    /**
     * Shows followDays as text; collectRules parses this text again instead of relying on
     * followDays alone.
     */
    protected TextView followDayView;
    protected SelectView followSelect;

    @SaveInstance
    protected boolean dealChecked = false;
    @SaveInstance
    protected int dealDays = 15;

    protected TextView dealDayView;
    protected SelectView dealSelect;

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.activity_bg2);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        return super.parseIntentExtras(intent);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.custmsea_custm_auto_rec_setting);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER};
    }

    /**
     * The left title button and back both end here, so the result is set on either route out of
     * the screen.
     */
    @Override
    protected void onLeftButtonClick() {
        ArrayList<CSTimerRule> rules = collectRules();
        finishWithRules(rules);
    }

    /**
     * An ArrayList is Serializable, so the list goes through the Serializable putExtra overload
     * and is set as the RESULT_OK data before the screen closes.
     */
    protected void finishWithRules(ArrayList<CSTimerRule> rules) {
        //设置返回参数
        Intent intent = new Intent();
        intent.putExtra("extra_data", rules);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onRightButtonClick() {
    }

    @Override
    public void onBackPressed() {
        onLeftButtonClick();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_custmsea_manager_set_recrules;
    }

    @Override
    protected boolean isFillViewport() {
        return true;
    }

    @Override
    protected String getLoggingTag() {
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

    /**
     * The four view fields are assigned only here and stay null until this runs, so
     * onLoadFinished2 and the refresh methods depend on it having run first.
     */
    @Override
    public void onResume2() {
        super.onResume2();
        //关注/联系
        followDayView = (TextView) findViewById(R.id.et_follow);
        followSelect = (SelectView) findViewById(R.id.sv_follow);
        //成交
        dealDayView = (TextView) findViewById(R.id.et_deal);
        dealSelect = (SelectView) findViewById(R.id.sv_deal);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // Both day labels send clicks to this activity's onClick, which tells them apart by view
        // id.
        followDayView.setOnClickListener(this);
        dealDayView.setOnClickListener(this);

        // Keeps followChecked in step with the switch whether or not the user made the change,
        // because changedByUser is ignored.
        followSelect.setOnSelectChangeListener(new SelectView.OnSelectChangeListener() {
            @Override
            public void onSelectChanged(SelectView selectView, boolean selected, boolean changedByUser) {
                followChecked = selected;
            }
        });
        // Same syncing for the deal switch into dealChecked.
        dealSelect.setOnSelectChangeListener(new SelectView.OnSelectChangeListener() {
            @Override
            public void onSelectChanged(SelectView selectView, boolean selected, boolean changedByUser) {
                dealChecked = selected;
            }
        });

        // Copies the current fields onto the views after the listeners are attached.
        refreshFollowDays();
        refreshFollowSelect();
        refreshDealDays();
        refreshDealSelect();

    }

    protected void refreshFollowDays() {
        followDayView.setText(followDays + "");
    }

    protected void refreshFollowSelect() {
        followSelect.setSelected(followChecked);
    }

    protected void refreshDealDays() {
        dealDayView.setText(dealDays + "");
    }

    protected void refreshDealSelect() {
        dealSelect.setSelected(dealChecked);
    }

    /**
     * Built on the first tap and kept, so later taps reuse the same dialog and its confirm
     * listener.
     */
    private SingleContentDialogBuilder followDialog;
    private SingleContentDialogBuilder dealDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_follow:
                if (followDialog == null) {
                    followDialog = new SingleContentDialogBuilder(this, false).finishSelf();
                    followDialog.getTitlePart().setTitle(R.string.custmsea_custm_edit_day_num);
                    // The dialog cannot be dismissed by cancelling; it closes through its buttons,
                    // and the confirm path closes it only on valid input.
                    followDialog.setCancelable(false);
                    // The text is limited to three characters and numeric input, so the largest
                    // value that can be typed is 999.
                    followDialog.getContentPart().setMaxLength(3);
                    followDialog.getContentPart().getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(3),
                            new CustmSeaBaseCreateEditActivity.PositiveIntegerFilter()});
                    followDialog.getContentPart().getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                    followDialog.getContentPart().setEditable(true);
                    followDialog.getButtonPart().setNegativeVisible(true);
                    followDialog.getButtonPart().setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Empty text shows a warning and leaves the dialog open. A number
                            // updates followDays and the label, then dismisses the dialog. If
                            // parsing throws, the text is logged, followDays is unchanged and the
                            // dialog stays open.
                            try {
                                String s = followDialog.getContentPart().getEditText().getText().toString();
                                if (TextUtils.isEmpty(s)) {
                                    showToast(getString(R.string.custmsea_custm_limit_day_warn));
                                } else {
                                    followDays = Integer.valueOf(s);
                                    refreshFollowDays();
                                    followDialog.dismiss();
                                }
                            } catch (Exception | Error e) {
                                AppLogger.error(TAG, "doubleDialogRecFollow 转化错误：" + followDialog.getContentPart().getEditText().getText().toString());
                            }
                        }
                    });
                }
                // The text is reset to the current value on every open, so an unconfirmed edit
                // from an earlier open does not carry over.
                followDialog.getContentPart().setText(followDays + "");
                followDialog.getContentPart().moveCursorToEnd();
                followDialog.show();
                break;
            // Mirrors the follow dialog but reads and writes dealDays and the deal label.
            case R.id.et_deal:
                if (dealDialog == null) {
                    dealDialog = new SingleContentDialogBuilder(this, false).finishSelf();
                    dealDialog.getTitlePart().setTitle(R.string.custmsea_custm_edit_day_num);
                    dealDialog.setCancelable(false);
                    dealDialog.getContentPart().setMaxLength(3);
                    dealDialog.getContentPart().getEditText()
                            .setFilters(new InputFilter[]{new InputFilter.LengthFilter(3), new CustmSeaBaseCreateEditActivity.PositiveIntegerFilter()});
                    dealDialog.getContentPart().getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                    dealDialog.getContentPart().setEditable(true);
                    dealDialog.getButtonPart().setNegativeVisible(true);
                    dealDialog.getButtonPart().setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String s = dealDialog.getContentPart().getEditText().getText().toString();
                                if (TextUtils.isEmpty(s)) {
                                    showToast(getString(R.string.custmsea_custm_limit_day_warn));
                                } else {
                                    dealDays = Integer.valueOf(s);
                                    refreshDealDays();
                                    dealDialog.dismiss();
                                }
                            } catch (Exception | Error e) {
                                AppLogger.error(TAG, "doubleDialogRecDeal 转化错误：" + dealDialog.getContentPart().getEditText().getText().toString());
                            }
                        }
                    });
                }
                dealDialog.getContentPart().setText(dealDays + "");
                dealDialog.getContentPart().moveCursorToEnd();
                dealDialog.show();
                break;
            default:
                // Clicks on any other view go to the base class.
                super.onClick(v);
                break;
        }
    }

    /**
     * Adds a rule only for each switch that is on, so with both off the list is empty. Returns
     * null after a warning toast if an enabled rule's day text is empty or parses below 1.
     */
    protected ArrayList<CSTimerRule> collectRules() {
        ArrayList<CSTimerRule> list = new ArrayList<>();
        //关注
        if (followChecked) {
            try {
                // Empty text becomes 0, which fails the check below. A parse failure is only
                // logged, and followDays keeps its last value.
                String s = followDayView.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    followDays = 0;
                } else {
                    followDays = Integer.valueOf(s);
                }
            } catch (Exception | Error e) {
                AppLogger.error(TAG, Log.getStackTraceString(e));
            }
            if (followDays < 1) {
                showToast(getString(R.string.custmsea_custm_limit_day_warn));
                return null;
            }
            CSTimerRule rule = new CSTimerRule();
            // Days become milliseconds through long arithmetic because of the long literal, so 999
            // days gives 86,313,600,000 and does not overflow int; the default 7 days gives
            // 604,800,000.
            rule.limit = followDays * 86400000l;
            rule.enabled = true;
            // Type 0 here and 1 for the deal rule tell the two rules apart in the list.
            rule.type = 0;
            list.add(rule);
        }
        //成交
        if (dealChecked) {
            try {
                String s = dealDayView.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    dealDays = 0;
                } else {
                    dealDays = Integer.valueOf(s);
                }
            } catch (Exception | Error e) {
                AppLogger.error(TAG, Log.getStackTraceString(e));
            }
            if (dealDays < 1) {
                showToast(getString(R.string.custmsea_custm_limit_day_warn));
                return null;
            }
            CSTimerRule rule = new CSTimerRule();
            // With the default 15 days this gives 1,296,000,000.
            rule.limit = dealDays * 86400000l;
            rule.enabled = true;
            rule.type = 1;
            list.add(rule);
        }
        // When both rules are on, the follow rule comes before the deal rule.
        return list;
    }
}
