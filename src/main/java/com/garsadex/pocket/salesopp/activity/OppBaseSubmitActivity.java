/*
 * Shared form screen for creating and editing a sales opportunity. onCreate sets the layout, then
 * runs findViews, buildLayouts and readExtras in that order, so subclasses fill fields only after
 * the six items exist and have their listeners. Each ItemLayout holds shown text plus an extra
 * object: the chosen SalesStage, the deal date in milliseconds, and whatever customer value a
 * subclass stores; the filled checks and fillOpp read those extras back. Saving goes through
 * validate, which reports the first failed check through onValidated, and subclasses supply the
 * title, cancel handling and customer picking.
 */
package com.garsadex.pocket.salesopp.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.salesopp.pojo.SalesStage;
import com.garsadex.pocket.salesopp.reply.SalesStageService;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.EditableLayout;
import com.garsadex.pocket.uin.widget.ItemLayout;
import com.garsadex.pocket.uin.widget.TextTouchableLayout;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 新建与编辑商机的公共页面: 名称、所属客户、销售阶段、预计成交金额、预计成交日期、备注各一项,
 * 标题栏左侧取消, 右侧保存 (先校验, 结果交给 onValidated).
 */
public abstract class OppBaseSubmitActivity extends BaseImageCacheActivity {

    protected TitleBar titleBar;

    /**
     * buildLayouts casts name, amount and note to EditableLayout and customer, stage and deal time
     * to TextTouchableLayout, so the layout's views must be of those types or a ClassCastException
     * follows.
     */
    protected ItemLayout nameItem;
    protected ItemLayout customerItem;
    protected ItemLayout stageItem;
    protected ItemLayout amountItem;
    protected ItemLayout dealTimeItem;
    protected ItemLayout noteItem;

    /** 跟进人 */
    protected List<Contact> followerContacts = new ArrayList<Contact>();

    /** 选中的所属客户 sid */
    protected long anchorTime;

    /**
     * Set to the inherited imageCache during onCreate; it is null before that.
     */
    protected ImageWorker imageWorker;

    /**
     * Items marked here make validate fail until clear is called; initFlags clears it at the start
     * of onCreate.
     */
    protected ItemValidator itemValidator = new ItemValidator();

    /** 校验通过 (ok) 或不通过 (error 为提示) 时调用 */
    protected abstract void onValidated(boolean ok, String error);

    /** 标题文字的资源 id */
    protected abstract int getTitleBarLayoutId();

    /** 取消 (返回键或标题栏左侧) */
    protected abstract void onCancel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opp_submit);
        imageWorker = imageCache;
        initFlags();
        findViews();
        buildLayouts();
        // Runs last, so a subclass reading the intent can already write into the found and
        // configured items.
        readExtras();
    }

    protected void initFlags() {
        itemValidator.clear();
    }

    /** 读取页面参数 */
    protected void readExtras() {
    }

    protected void findViews() {
        // The left button cancels and the right text button only starts validate; nothing is saved
        // in this class.
        titleBar = TitleBar.create(this, this, this, this, getTitleBarLayoutId(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.view_title_left) {
                            onCancel();
                        } else if (v.getId() == R.id.view_title_right) {
                            validate();
                        }
                    }
                }, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                TextView.class, R.string.opp_submit_save);
        nameItem = (ItemLayout) findViewById(R.id.el_opp_name);
        customerItem = (ItemLayout) findViewById(R.id.tl_opp_customer);
        stageItem = (ItemLayout) findViewById(R.id.tl_opp_stage);
        amountItem = (ItemLayout) findViewById(R.id.el_opp_amount);
        dealTimeItem = (ItemLayout) findViewById(R.id.tl_opp_deal_time);
        noteItem = (ItemLayout) findViewById(R.id.el_opp_note);
    }

    protected void buildLayouts() {
        ((EditableLayout) nameItem).setTitle(R.string.opp_item_name);
        ((TextTouchableLayout) customerItem).setTitle(getString(R.string.opp_item_customer));
        ((TextTouchableLayout) stageItem).setTitle(getString(R.string.opp_item_stage));
        ((EditableLayout) amountItem).setTitle(R.string.opp_item_amount);
        ((EditableLayout) amountItem).setInputtype(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        ((EditableLayout) amountItem).addInputFilter(new EditableLayout.DecimalLimitFilter(2));
        ((TextTouchableLayout) dealTimeItem).setTitle(getString(R.string.opp_item_deal_time));
        ((EditableLayout) noteItem).setTitle(R.string.opp_item_note);

        customerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a disabled customer item are ignored.
                if (customerItem.isEnabled()) {
                    onCustomerClick();
                }
            }
        });
        stageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseStage();
            }
        });
        dealTimeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDealTime();
            }
        });
    }

    /** 选择所属客户; 子类打开客户选择页面 */
    protected void onCustomerClick() {
    }

    private void chooseStage() {
        // Deleted and null stages are dropped; if none remain, a toast is shown and no dialog
        // opens.
        final List<SalesStage> stages = new ArrayList<SalesStage>();
        List<SalesStage> local = SalesStageService.getSalesStages();
        if (local != null) {
            for (SalesStage stage : local) {
                if (stage != null && !stage.isDeleted) {
                    stages.add(stage);
                }
            }
        }
        if (stages.isEmpty()) {
            showCenterToastById(R.string.opp_stage_empty);
            return;
        }
        String[] names = new String[stages.size()];
        for (int i = 0; i < names.length; i++) {
            // Names come from the filtered list in the same order, so the dialog index which picks
            // the matching stage from stages.
            names[i] = stages.get(i).toString();
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SalesStage stage = stages.get(which);
                stageItem.setValue(stage.toString());
                // The SalesStage extra is what isStageFilled and fillOpp read; the shown text
                // alone would not count as a chosen stage.
                stageItem.setExtra(stage);
                onStageChosen(stage, today());
            }
        }).show();
    }

    private void chooseDealTime() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the date already chosen, or on today when none is set.
        if (dealTimeItem.getExtra() instanceof Long) {
            calendar.setTimeInMillis((Long) dealTimeItem.getExtra());
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar picked = Calendar.getInstance();
                // clear zeroes the time fields, so the stored value is local midnight of the
                // picked day; month is zero-based in both DatePicker and Calendar.
                picked.clear();
                picked.set(year, month, day);
                setDealTime(picked.getTimeInMillis());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void setDealTime(long time) {
        dealTimeItem.setValue(createDateFormat().format(time));
        // The Long extra is what isDealTimeFilled, chooseDealTime and fillOpp read.
        dealTimeItem.setExtra(time);
    }

    private static long today() {
        // Today's date at 00:00:00.000 in the default time zone, matching the midnight values the
        // date picker stores.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 选定阶段后调用, time 为今天. 选成交 (WIN) 而还没有成交日期时, 成交日期设为今天.
     */
    protected void onStageChosen(SalesStage stage, long time) {
        // Only the WIN stage with no date yet fills in the deal date; a date already picked is
        // kept.
        if (stage.type == SalesStage.WIN && !isDealTimeFilled()) {
            setDealTime(time);
        }
    }

    /** 成交日期的格式 */
    protected SimpleDateFormat createDateFormat() {
        // This format also produces the shown deal date, so an override changes that text too.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    protected MoaAlertDialog createDialog() {
        return new MoaAlertDialog(this);
    }

    protected boolean isNameFilled() {
        return !TextUtils.isEmpty(nameItem.getValueTrim());
    }

    protected boolean isCustomerFilled() {
        // Any non-null extra counts as filled, though fillOpp copies only a Long extra into
        // custSid.
        return customerItem.getExtra() != null;
    }

    protected boolean isStageFilled() {
        return stageItem.getExtra() instanceof SalesStage;
    }

    protected boolean isAmountFilled() {
        return !TextUtils.isEmpty(amountItem.getValueTrim());
    }

    protected boolean isDealTimeFilled() {
        return dealTimeItem.getExtra() instanceof Long;
    }

    protected boolean isNoteFilled() {
        return !TextUtils.isEmpty(noteItem.getValueTrim());
    }

    /** 跟进人不止自己一个 */
    protected boolean hasMultipleFollowers() {
        return followerContacts.size() > 1;
    }

    /** 把各项的值填入 opp 并返回它 */
    protected SalesOpp fillOpp(SalesOpp opp) {
        opp.content = nameItem.getValueTrim();
        Object customer = customerItem.getExtra();
        if (customer instanceof Long) {
            // Fields without a value keep whatever the passed opp already had, so an edit keeps
            // its existing customer, stage and deadline.
            opp.custSid = (Long) customer;
        }
        if (stageItem.getExtra() instanceof SalesStage) {
            opp.stage = (SalesStage) stageItem.getExtra();
            // salesStep mirrors the stage type, so code that reads only salesStep sees the chosen
            // stage.
            opp.salesStep = opp.stage.type;
        }
        // An empty amount saves as 0; unparseable text gives -1 from parseAmount.
        opp.salePrice = isAmountFilled() ? parseAmount() : 0;
        if (isDealTimeFilled()) {
            opp.deadline = (Long) dealTimeItem.getExtra();
        }
        opp.note = noteItem.getValueTrim();
        // The follower list is rebuilt on every call, skipping null contacts and stamping each
        // follower with the current time.
        List<SalesOpp.Follower> followers = new ArrayList<SalesOpp.Follower>();
        for (Contact contact : followerContacts) {
            if (contact != null) {
                followers.add(new SalesOpp.Follower(contact.serverId, System.currentTimeMillis(), contact));
            }
        }
        opp.followerList = followers;
        return opp;
    }

    private double parseAmount() {
        try {
            // Commas are stripped first, so "1,234.5" parses as 1234.5; any failure returns -1 as
            // an invalid marker.
            return Double.parseDouble(amountItem.getValueTrim().replace(",", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** 保存前的校验, 结果交给 onValidated */
    protected void validate() {
        // Checks run in a fixed order and only the first failure is reported, e.g. a missing name
        // and a missing stage report only the name; an empty amount passes.
        String error = null;
        if (!isNameFilled()) {
            error = getString(R.string.opp_name_required);
        } else if (!isCustomerFilled()) {
            error = getString(R.string.opp_customer_required);
        } else if (!isStageFilled()) {
            error = getString(R.string.opp_stage_required);
        } else if (isAmountFilled() && parseAmount() < 0) {
            error = getString(R.string.opp_amount_invalid);
        } else if (itemValidator.hasInvalid()) {
            error = getString(R.string.opp_item_invalid);
        }
        onValidated(error == null, error);
    }

    @Override
    public void onBackPressed() {
        // Back goes through onCancel, like the title bar's left button, instead of finishing
        // directly.
        onCancel();
    }

    /** 记下无效 (如已删除的客户) 的项, 校验时不通过 */
    public static class ItemValidator {
        /**
         * Because this is a set, marking the same item twice still needs only one clear to pass.
         */
        private final Set<ItemLayout> invalidItems = new HashSet<ItemLayout>();

        public void markInvalid(ItemLayout item) {
            invalidItems.add(item);
        }

        public boolean hasInvalid() {
            return !invalidItems.isEmpty();
        }

        public void clear() {
            invalidItems.clear();
        }
    }
}
