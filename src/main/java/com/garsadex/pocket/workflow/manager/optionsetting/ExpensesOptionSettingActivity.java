/*
 * Configures the expense form for workflow type "11", where a switch turns an amount limit on or
 * off and a dialog collects its value. initData reads a saved amount item's atts.max back into the
 * switch and amountLimit. showLimitDialog validates input, updates amountLimit and shows the value
 * on the switch's text row. saveOptions and collectOptions rebuild the whole amount, reason and
 * photo array from the switch state, so the saved max is amountLimit when the switch is on and -1
 * when it is off. Cancelling a dialog that was opened by switching on turns the switch back off.
 */
package com.garsadex.pocket.workflow.manager.optionsetting;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.CompoundButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.DualContentDialogBuilder;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.workflow.base.OptionSettingActivity;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.widget.SwitchTextFieldView;
import com.garsadex.procuratorate.R;

public class ExpensesOptionSettingActivity extends OptionSettingActivity {
    private SwitchTextFieldView amountSwitch;
    private TextImageNormalForm moneyField;
    private TextImageNormalForm reasonField;
    /**
     * -1 until initData finds a saved max of 0 or more, or the dialog confirms a positive value;
     * turning the switch off does not reset it.
     */
    protected long amountLimit = -1;
    protected DualContentDialogBuilder optionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        workflowType = "11";
        setContentView(R.layout.activity_expenses_option_setting);
        super.initViews();
        titleBar.setCenterTextResource(R.string.expenses_option);
    }

    @Override
    protected void initLayout() {
        moneyField = (TextImageNormalForm) findViewById(R.id.tfv_expenses_money);
        reasonField = (TextImageNormalForm) findViewById(R.id.tfv_expenses_reason);
        amountSwitch = (SwitchTextFieldView) findViewById(R.id.stfv_amount_limit);
    }

    @Override
    protected void initEvents() {
        // Switching on opens the dialog in AMOUNT_OPEN mode, so cancelling undoes the switch.
        // Switching off only hides the value row, and amountLimit keeps the old value to prefill
        // the next dialog.
        amountSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            showLimitDialog(AMOUNT_OPEN);
                        } else {
                            amountSwitch
                                    .setTextItemViewVisible(View.GONE);
                        }
                    }
                });
        // Tapping the shown value reopens the dialog in AMOUNT_UPDATE mode, where cancel leaves
        // the switch on.
        amountSwitch.setOnTextItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLimitDialog(AMOUNT_UPDATE);
            }
        });
    }

    @Override
    protected void initData() {
        try {
            JsonElement amount = null;
            if (optionSettings != null) {
                ApplyRequestHelper.findElementById(optionSettings, "reason");
                amount = ApplyRequestHelper.findElementById(optionSettings, "amount");
            }
            // With no saved amount item, the switch keeps whatever state the layout gives it.
            if (amount != null) {
                JsonObject attObj = amount.getAsJsonObject().get("atts")
                        .getAsJsonObject();
                // For example, a max of 500 turns the switch on, shows "500" plus the yuan unit
                // and sets amountLimit to 500, while -1 turns it off. A missing "atts" or "max"
                // throws, and the exception is caught below.
                long amountLimit = attObj.get("max").getAsLong();
                if (amountLimit >= 0) {
                    amountSwitch.setChecked(true);
                    amountSwitch.setTextItemViewVisible(View.VISIBLE);
                    amountSwitch.setTextItemValue(amountLimit
                            + getString(R.string.unit_yuan));
                    this.amountLimit = amountLimit;
                } else {
                    amountSwitch.setChecked(false);
                    amountSwitch.setTextItemViewVisible(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JsonArray collectOptions() {
        JsonArray items = new JsonArray();
        items.add(buildAmountItem());
        items.add(buildReasonItem());
        items.add(buildPhotoItem());
        return items;
    }

    private JsonObject buildReasonItem() {
        JsonObject reason = new JsonObject();
        reason.addProperty("label", getString(R.string.reason));
        reason.addProperty("id", "reason");
        reason.addProperty("xtype", "textfield");
        reason.addProperty("allowBlank", true);
        reason.addProperty("leaf", true);
        reason.addProperty("deleteAble", false);
        return reason;
    }

    public JsonObject buildAmountItem() {
        JsonObject amount = new JsonObject();
        amount.addProperty("label", getString(R.string.expenses_amount));
        amount.addProperty("id", "amount");
        amount.addProperty("xtype", "amountfield");
        amount.addProperty("allowBlank", true);

        // Reads the switch, so this must run only after initLayout has found amountSwitch; before
        // that, this line throws a NullPointerException.
        boolean openLimit = amountSwitch.isChecked();
        JsonObject atts = new JsonObject();
        if (openLimit) {
            atts.addProperty("max", amountLimit);
        } else {
            atts.addProperty("max", -1);
        }

        amount.add("atts", atts);
        amount.addProperty("leaf", true);
        amount.addProperty("deleteAble", false);
        return amount;
    }

    public JsonObject buildPhotoItem() {
        JsonObject photo = new JsonObject();
        photo.addProperty("label", getString(R.string.photo_prove));
        photo.addProperty("id", "photo");
        photo.addProperty("xtype", "photofield");
        photo.addProperty("allowBlank", false);
        photo.addProperty("leaf", true);
        photo.addProperty("deleteAble", false);
        return photo;
    }

    @Override
    protected void saveOptions() {
        try {
            JsonArray items = new JsonArray();
            boolean openLimit = amountSwitch.isChecked();
            JsonObject amount = buildAmountItem();
            JsonObject att = amount.get("atts").getAsJsonObject();
            // Applies the same on/off rule that buildAmountItem used, so max is amountLimit when
            // on and -1 when off.
            if (openLimit) {
                att.addProperty("max", amountLimit);
            } else {
                att.addProperty("max", -1);
            }
            items.add(amount);
            items.add(buildReasonItem());
            items.add(buildPhotoItem());
            // Replaces the whole array, so any item besides these three that was in optionSettings
            // is dropped, unlike the in-place edit in the account screen.
            optionSettings = items;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static final int AMOUNT_OPEN = 0;
    protected static final int AMOUNT_UPDATE = 1;

    public void showLimitDialog(final int mode) {
        // A new builder is created on every call and replaces optionDialog, so the button
        // listeners below always act on the dialog being shown.
        optionDialog = new DualContentDialogBuilder(this, false).finishSelf();
        optionDialog.getTitlePart().setTitle(R.string.expenses_amount_limit);
        optionDialog.getFieldPart().setText(R.string.account_amount_limit_msg);
        // The field is prefilled only with a positive limit; with -1 it opens empty.
        if (amountLimit > 0) {
            optionDialog.getContentPart().setText(amountLimit + "");
        }
        // Input is capped at 11 characters, and AmountInputFilter rejects edits that would start
        // the text with "0". Eleven digits stay well inside the long range, so parseLong does not
        // overflow here.
        optionDialog.getContentPart().setInputFilters(
                new InputFilter[] {
                        new InputFilter.LengthFilter(11),
                        new AmountInputFilter() });
        optionDialog.getButtonPart().setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String amountStr = optionDialog.getContentPart().getEditText().getText().toString()
                        .trim();
                long amount = -1;
                try {
                    // A decimal such as "12.5", an empty field or other non-digit text fails to
                    // parse; the toast is shown and the dialog stays open.
                    amount = Long.parseLong(amountStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    showCenterToastById(R.string.input_positive_num);
                    return;
                }

                // Zero or a negative number such as "-5" parses but is rejected with the same
                // toast.
                if (amount <= 0) {
                    showCenterToastById(R.string.input_positive_num);
                } else {
                    // On success, for example 300, the limit is stored, the dialog closes and the
                    // row shows "300" followed by the yuan unit.
                    amountLimit = amount;
                    optionDialog.dismiss();
                    amountSwitch.setTextItemValue(amountLimit
                            + getString(R.string.unit_yuan));
                    amountSwitch.setTextItemViewVisible(View.VISIBLE);
                }
            }
        });
        optionDialog.getButtonPart().setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the dialog opened by switching on reverts the switch; in update mode the
                // previous limit remains.
                if (mode == AMOUNT_OPEN) {
                    amountSwitch.setChecked(false);
                }
                optionDialog.dismiss();
            }
        });
        optionDialog.show();
        optionDialog.getContentPart().setEditable(true);
    }

    /**
     * Rejects an edit when the text it would produce begins with "0", so a limit cannot have a
     * leading zero.
     */
    static class AmountInputFilter implements InputFilter {
        String decimalPattern = "(\\d*)(\\.\\d{0,2})?";

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            // Rebuilds the text as it would be after the edit: the old text before dstart, the new
            // characters, then the old text from dend on. For example, typing "0" into an empty
            // field gives "0" and is rejected, typing "0" after "25" gives "250" and is kept, and
            // typing "0" before "25" gives "025" and is rejected.
            StringBuffer sb = new StringBuffer();
            sb.append(dest.subSequence(0, dstart));
            sb.append(source.subSequence(start, end));
            sb.append(dest.subSequence(dend, dest.length()));
            if (sb.length() > 0) {
                if ("0".equals(sb.substring(0, 1))) {
                    return "";
                }
            }
            // Returning null keeps the edit as typed; returning "" above replaces the inserted
            // characters with nothing.
            return null;
        }
    }
}
