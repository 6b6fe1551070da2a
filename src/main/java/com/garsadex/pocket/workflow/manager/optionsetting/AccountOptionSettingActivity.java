/*
 * Builds and saves the extra form items (amount, reason, photo) for workflow type "5" as Gson
 * objects. collectOptions returns a fresh three-item array. saveOptions instead edits the
 * inherited optionSettings array in place: it adds any item that is missing, marks reason optional
 * and photo required, and writes amountLimit into the amount item's atts.max. amountLimit stays -1
 * until AmountConfirmListener stores a validated positive value, so until then the saved max is
 * -1.
 */
package com.garsadex.pocket.workflow.manager.optionsetting;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.DualContentDialogBuilder;
import com.garsadex.pocket.workflow.base.OptionSettingActivity;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.procuratorate.R;

public class AccountOptionSettingActivity extends OptionSettingActivity
{

    /**
     * Written into atts.max by both buildAmountItem and saveOptions; stays -1 until a positive
     * value is confirmed in the dialog.
     */
    protected long amountLimit = -1;
    protected DualContentDialogBuilder optionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Assigned before the layout and base views are set up, so the base class sees this
        // workflow's type from the start.
        workflowType = "5";
        setContentView(R.layout.activity_account_option_setting);
        super.initViews();
        titleBar.setCenterTextResource(R.string.account_option);
    }

    @Override
    protected void initLayout()
    {
    }

    @Override
    protected void initEvents()
    {
    }

    @Override
    protected void initData()
    {
        try
        {
            if (optionSettings != null)
            {
                ApplyRequestHelper.findElementById(optionSettings, "reason");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Private, so saveOptions and collectOptions are its only callers; each call returns a new
     * object, so callers can add it without sharing state.
     */
    private JsonObject buildReasonItem()
    {
        JsonObject reason = new JsonObject();
        reason.addProperty("label", getString(R.string.reason));
        reason.addProperty("id", "reason");
        reason.addProperty("xtype", "textfield");
        reason.addProperty("allowBlank", true);
        reason.addProperty("leaf", true);
        reason.addProperty("deleteAble", false);
        return reason;
    }

    public JsonObject buildPhotoItem()
    {
        JsonObject photo = new JsonObject();
        photo.addProperty("label", getString(R.string.photo_prove));
        photo.addProperty("id", "photo");
        photo.addProperty("xtype", "photofield");
        // Built with allowBlank false; saveOptions sets an existing photo item to false as well.
        photo.addProperty("allowBlank", false);
        photo.addProperty("leaf", true);
        photo.addProperty("deleteAble", false);
        return photo;
    }

    public JsonObject buildAmountItem()
    {
        JsonObject amount = new JsonObject();
        amount.addProperty("label", getString(R.string.account_amount));
        amount.addProperty("id", "amount");
        amount.addProperty("xtype", "amountfield");
        amount.addProperty("allowBlank", true);

        JsonObject atts = new JsonObject();
        // Reads amountLimit at call time, so an item built before the dialog is confirmed carries
        // -1.
        atts.addProperty("max", amountLimit);

        amount.add("atts", atts);
        amount.addProperty("leaf", true);
        amount.addProperty("deleteAble", false);
        return amount;
    }

    @Override
    protected JsonArray collectOptions()
    {
        JsonArray items = new JsonArray();
        items.add(buildAmountItem());
        items.add(buildReasonItem());
        items.add(buildPhotoItem());
        return items;
    }

    @Override
    public void saveOptions()
    {
        try
        {
            if (optionSettings != null)
            {
                // Each of the three lookups is independent: a missing item is appended, and an
                // existing one is changed in place without being moved.
                JsonElement reason = ApplyRequestHelper.findElementById(optionSettings, "reason");
                if (reason != null)
                {
                    reason.getAsJsonObject().addProperty("allowBlank", true);
                }
                else
                {
                    optionSettings.add(buildReasonItem());
                }

                JsonElement photo = ApplyRequestHelper.findElementById(optionSettings, "photo");
                if (photo != null)
                {
                    photo.getAsJsonObject().addProperty("allowBlank", false);
                }
                else
                {
                    optionSettings.add(buildPhotoItem());
                }

                JsonElement amount = ApplyRequestHelper.findElementById(optionSettings, "amount");
                if (amount != null)
                {
                    // Assumes an existing amount item already holds an "atts" object; without one,
                    // get returns null and the exception is caught below, after the reason and
                    // photo edits have already been applied.
                    amount.getAsJsonObject().get("atts").getAsJsonObject().addProperty("max", amountLimit);
                }
                else
                {
                    optionSettings.add(buildAmountItem());
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
