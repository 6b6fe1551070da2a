/*
 * Read-only detail screen for a deleted sales opportunity, which arrives as a parcelable under
 * "customer_obj", with the customer name as a string under "data". onCreate binds the views, reads
 * both extras, and then loadFollowers runs a background task that gathers follower ids and loads
 * their contacts. When the task returns, bindDetails fills each row that has a value and shows the
 * member strip if contacts were collected. Each shown row stores its text as a view tag, which the
 * long-press copy menu reads; onDestroy cancels a task that is still running.
 */
package com.garsadex.pocket.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.MemberLayout;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SalesDeleteDetailActivity extends BaseImageCacheActivity implements
        OnClickListener, OnLongClickListener {

    /**
     * Configured in showMembers as a display-only list; onStart relies on it having been assigned
     * in initViews.
     */
    protected MemberLayout memberLayout;

    private View linearSaleName;
    private View linearCustomerName;
    private View linearSaleStep;
    private View linearSaleMoney;
    private View linearSaleTime;
    private View linearSaleNote;

    private TextView saleNameView;
    private TextView customerNameView;
    private TextView saleStepView;
    private TextView saleMoneyView;
    private TextView saleTimeView;
    private TextView saleNoteView;

    private SalesOpp salesOpp;
    /**
     * Customer name from the "data" extra; the customer row is filled only when this is non-empty
     * and the sales opportunity is present.
     */
    private String extraData;

    private BackgroundTask loadTask;
    /**
     * Filled by the ContactService callback and read by bindDetails; it stays empty when there is
     * no sales opportunity or it has no followers.
     */
    private List<Contact> contacts = new ArrayList<Contact>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_sales_detail);
        initViews();
        loadFollowers();
    }

    private void initViews() {
        TitleBar.create(this, this, this, this, R.string.sale_detail, this,
                ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER);

        linearSaleName = findViewById(R.id.linear_sale_name);
        linearCustomerName = findViewById(R.id.linear_customer_name);
        linearSaleStep = findViewById(R.id.linear_sale_step);
        linearSaleMoney = findViewById(R.id.linear_sale_money);
        linearSaleTime = findViewById(R.id.linear_sale_time);
        linearSaleNote = findViewById(R.id.linear_sale_note);

        memberLayout = (MemberLayout) findViewById(R.id.ml_member);

        saleNameView = (TextView) findViewById(R.id.sale_name_name);
        customerNameView = (TextView) findViewById(R.id.customer_name_name);
        saleStepView = (TextView) findViewById(R.id.sale_step_name);
        saleMoneyView = (TextView) findViewById(R.id.sale_money_content);
        saleTimeView = (TextView) findViewById(R.id.sale_time_content);
        saleNoteView = (TextView) findViewById(R.id.sale_note_content);

        // Null when the extra is missing; loadFollowers and bindDetails both check for that case
        // and then fill no rows.
        salesOpp = (SalesOpp) getIntent().getParcelableExtra(
                "customer_obj");
        extraData = getIntent().getStringExtra("data");

        // Every row gets a long-click listener, but a row copies something only after bindDetails
        // has set its tag.
        linearSaleName.setOnLongClickListener(this);
        linearCustomerName.setOnLongClickListener(this);
        linearSaleStep.setOnLongClickListener(this);
        linearSaleMoney.setOnLongClickListener(this);
        linearSaleTime.setOnLongClickListener(this);
        linearSaleNote.setOnLongClickListener(this);
    }

    private void loadFollowers() {
        showProgress(R.string.load_data);
        loadTask = new BackgroundTask() {
            @Override
            protected Object doInBackground(Object... params) {
                List<Long> ids = new ArrayList<Long>();
                // Null followers are skipped, and the ids are passed as a HashSet, so a person
                // listed twice is loaded once; for example, pids 5, 7, 5 become the set {5, 7}.
                if (salesOpp != null && CollectionUtils.isNotEmpty(salesOpp.followerList)) {
                    for (SalesOpp.Follower follower : salesOpp.followerList) {
                        if (follower != null)
                            ids.add(follower.pid);
                    }

                    ContactService.loadContacts(new HashSet<Long>(ids), new Callback() {
                        @Override
                        public <T> void deliver(Callback.CallbackInfo<T> info) {
                            // A null or error delivery adds nothing to contacts, and on its own it
                            // leads bindDetails to skip showMembers.
                            if (null != info
                                    && !info.error) {
                                contacts.addAll((List<Contact>) info.dataList);
                            }
                        }
                    });
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Called when the background step returns; onRefresh comes first, and then the
                // rows and members are bound.
                onRefresh();
                bindDetails();
            }
        };
        loadTask.execute(new Object[0]);
    }

    /**
     * A row is made visible only when its value is present, and its displayed text is also stored
     * as the row's tag for copying. Rows without a value are left as the layout defines them and
     * get no tag.
     */
    private void bindDetails() {
        // 绑定数据
        if (salesOpp != null) {

            // 销售机会名称
            if (!TextUtils.isEmpty(salesOpp.content)) {
                saleNameView.setText(salesOpp.content);
                linearSaleName.setVisibility(View.VISIBLE);
                linearSaleName.setTag(salesOpp.content);
            }
            // 客户名称
            if (!TextUtils.isEmpty(extraData)) {
                customerNameView.setText(extraData);
                linearCustomerName.setVisibility(View.VISIBLE);
                linearCustomerName.setTag(extraData);
            }
            // 销售阶段
            if (salesOpp.stage != null) {
                String stepName;
                // Stage type -99 shows the bare name; any other type appends the percent cut to an
                // int, so a name "Negotiation" with percent 62.5 gives "Negotiation(62%)".
                if (salesOpp.stage != null
                        && salesOpp.stage.type == -99) {
                    stepName = salesOpp.stage.name;
                } else {
                    stepName = salesOpp.stage.name + "("
                            + (int) salesOpp.stage.percent + "%)";
                }
                saleStepView.setText(stepName);
                linearSaleStep.setVisibility(View.VISIBLE);
                linearSaleStep.setTag(stepName);
            }
            // 销售金额
            if (salesOpp.salePrice > 0) {
                saleMoneyView.setText(MoneyFormatter.format(salesOpp.salePrice));
                linearSaleMoney.setVisibility(View.VISIBLE);
                linearSaleMoney.setTag(saleMoneyView.getText().toString());
            }
            // 成交时间
            if (salesOpp.deadline > 0) {
                String dateFormat = getString(R.string.date_format_day_month_year);
                String stepName = TimeUtils.formatTime(salesOpp.deadline, dateFormat);
                saleTimeView.setText(stepName);
                linearSaleTime.setVisibility(View.VISIBLE);
                linearSaleTime.setTag(stepName);
            }
            // 备注
            if (!TextUtils.isEmpty(salesOpp.note)) {
                saleNoteView.setText(salesOpp.note);
                linearSaleNote.setVisibility(View.VISIBLE);
                linearSaleNote.setTag(salesOpp.note);
            }
        }

        // Contacts are counted at the moment bindDetails runs, so only entries already delivered
        // by then appear in the member strip.
        if (contacts.size() > 0) {
            // 绑定数据
            showMembers();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left: {
                finish();
                break;
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press even when the row has no tag and no menu appears.
        showCopyMenu(v);
        return true;
    }

    /**
     * 显示复制菜单
     */
    private void showCopyMenu(View v) {
        final Object tag = v.getTag();
        // A missing or non-String tag shows nothing. The dialog has one entry, so position 0 is
        // the only choice, and it copies the row text.
        if (tag != null && tag instanceof String) {
            final String text = (String) tag;
            String[] strs = new String[] { getString(R.string.copy) };
            MoaSelectDialog dialog = new MoaSelectDialog(this,
                    R.string.operation, strs,
                    new MoaSelectDialog.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(int position, String value) {
                            switch (position) {
                                case 0:
                                    ClipboardUtils.copy((CharSequence) text);
                                    break;
                            }
                        }
                    });
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * 显示相关人员
     */
    private void showMembers() {
        findViewById(R.id.member_layout).setVisibility(View.VISIBLE);
        // Configures the strip as display-only: both item checks return false, canRemoveContact
        // refuses every removal, the watcher ignores changes, and the add and delete texts are
        // empty.
        memberLayout.setActivity(this);
        memberLayout.setImageWorker(imageCache);
        memberLayout.setCanSelfDelete(true);
        memberLayout
                .setItemManager(new MemberLayout.ItemManager() {
                    @Override
                    public boolean shouldShowDeleteItem(
                            List<Contact> contacts) {
                        return false;
                    }

                    @Override
                    public boolean shouldShowAddItem(List<Contact> contacts) {
                        return false;
                    }
                });
        memberLayout.setContactWatcher(new MemberLayout.ContactWatcher() {
            @Override
            public void onContactRemoved(Contact contact) {
            }

            @Override
            public void onContactAdded(Contact contact) {
            }

            @Override
            public boolean canRemoveContact(Contact contact) {
                return false;
            }
        });
        memberLayout.setTextSetter(new MemberLayout.TextSetter() {
            @Override
            public String getDeleteText() {
                return "";
            }

            @Override
            public String getAddText() {
                return "";
            }
        });
        // Contacts are set last, after the item manager, watcher and text setter are in place.
        memberLayout.setContacts(contacts);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // memberLayout is assigned in onCreate, which always precedes onStart.
        memberLayout.resetClickLock();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a task that has not finished is cancelled, with interruption allowed; a finished
        // task is left alone.
        if (loadTask != null && !loadTask.isFinished()) {
            loadTask.cancel(true);
        }
    }
}
