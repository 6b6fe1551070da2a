/*
 * Shows one sales opportunity, identified by the serverId passed in the intent, together with its
 * follow-up records and its edit history. onCreate wires the title bar (back finishes, the right
 * button opens the editor) and sets up two list adapters over the records and history fields.
 * Every onResume reloads, so returning from the editor shows fresh data. loadOpp reads the
 * opportunity on a background task, local copy first and server second, then on the UI thread
 * binds the fields and starts the records and history requests, whose callbacks replace the list
 * contents on the UI thread.
 */
package com.garsadex.pocket.salesopp.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.customer.adapter.CustomerRecordAdapter;
import com.garsadex.pocket.customer.net.CustomerChangeLog;
import com.garsadex.pocket.customer.service.SalesOppLogBuilder;
import com.garsadex.pocket.legwork.permission2.ComRecordFetcher;
import com.garsadex.pocket.legwork.vo.ComRecordLineVo;
import com.garsadex.pocket.salesopp.net.SalesOppApi;
import com.garsadex.pocket.salesopp.vo.HistoryItemVo;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.salesopp.reply.SalesStageService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 商机详情: 名称、所属客户、销售阶段、预计成交金额与日期、备注 (本地没有时从服务端取),
 * 商机的跟进记录与修改历史; 标题栏右侧编辑.
 * 参数: key_sales_sid 商机 serverId.
 */
public class SalesOppDetailActivity extends BaseImageCacheActivity {

    private static final String TAG = "SalesOppDetailActivity";

    /**
     * Opportunity serverId from the intent; it is 0 when the extra is absent, and onResume then
     * skips loading.
     */
    private long salesSid;
    private TitleBar titleBar;
    /**
     * Backing lists handed to the adapters; they are only cleared and refilled on the UI thread,
     * each time followed by notifyDataSetChanged.
     */
    private final List<ComRecordLineVo> records = new ArrayList<ComRecordLineVo>();
    private final List<HistoryItemVo> history = new ArrayList<HistoryItemVo>();
    private CustomerRecordAdapter recordAdapter;
    private EditHistoryAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_opp_detail);
        salesSid = getIntent().getLongExtra("key_sales_sid", 0);
        titleBar = TitleBar.create(this, this, this, this, R.string.sales_opp_detail_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.view_title_left) {
                            finish();
                        } else if (v.getId() == R.id.view_title_right) {
                            IntentManager.SalesOppIntents.startOppEdit(SalesOppDetailActivity.this, salesSid);
                        }
                    }
                }, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                TextView.class, R.string.sales_opp_detail_edit);
        // An id of 0 or less cannot be looked up, so the user is told and the activity finishes;
        // onResume's own check then keeps loadOpp from running.
        if (salesSid <= 0) {
            showCenterToastById(R.string.sales_opp_not_exist);
            finish();
        }
        // The records adapter starts in opportunity mode with this serverId; loadRecords adds the
        // customer id and the opportunity name once the opportunity is known.
        recordAdapter = new CustomerRecordAdapter(this, records);
        recordAdapter.setSalesOppMode(true);
        recordAdapter.setSalesOppServerId(salesSid);
        recordAdapter.setAvatarWorker(imageCache);
        recordAdapter.setImageWorker(new ImageWorker2(this).imageFetcher);
        ((ListView) findViewById(R.id.lv_opp_records)).setAdapter(recordAdapter);
        historyAdapter = new EditHistoryAdapter(this, history);
        historyAdapter.setImageLoader(imageCache);
        ((ListView) findViewById(R.id.lv_opp_history)).setAdapter(historyAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so edits made in the editor opened from the
        // title bar show when the user comes back.
        if (salesSid > 0) {
            loadOpp();
        }
    }

    private void loadOpp() {
        new AsyncTask<Void, Void, SalesOpp>() {
            @Override
            protected SalesOpp doInBackground(Void... params) {
                // One-slot array so the anonymous callback can hand the server copy back;
                // SalesOppApi sends on the calling thread, which here is the task's worker thread.
                final SalesOpp[] fetched = new SalesOpp[1];
                // Local copy first; getLocalOpp also fills in the stage from the locally stored
                // stages.
                SalesOpp opp = SalesStageService.getLocalOpp(salesSid);
                if (opp == null) {
                    SalesOppApi.getSalesOpp(salesSid, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            fetched[0] = info.error ? null : (SalesOpp) info.data;
                        }
                    });
                    // getSalesOpp saves what it fetched, so re-reading the local row yields the
                    // copy with its stage attached; the fetched object is the fallback when that
                    // save or re-read fails.
                    opp = SalesStageService.getLocalOpp(salesSid);
                    opp = opp != null ? opp : fetched[0];
                }
                // The customer is read from the local customer table only when it is missing and
                // the opportunity names one (custSid > 0); a database error leaves it null, and
                // bind then shows an empty name.
                if (opp != null && opp.customer == null && opp.custSid > 0) {
                    try {
                        opp.customer = new CustomerDaoImpl().findById(opp.custSid);
                    } catch (SQLException e) {
                        AppLogger.error(TAG, "load customer " + opp.custSid, e);
                    }
                }
                return opp;
            }

            @Override
            protected void onPostExecute(SalesOpp opp) {
                // The user may have left while the task ran; binding views or finishing again
                // would then be pointless.
                if (isFinishing()) {
                    return;
                }
                // Null means that neither the local table nor the server produced the opportunity.
                if (opp == null) {
                    showCenterToastById(R.string.sales_opp_load_failed);
                    finish();
                } else {
                    bind(opp);
                    loadRecords(opp);
                    loadHistory();
                }
            }
        }.execute();
    }

    private void bind(SalesOpp opp) {
        Customer customer = opp.customer;
        setText(R.id.tv_opp_name, opp.content);
        setText(R.id.tv_opp_customer, customer != null ? customer.name : "");
        setText(R.id.tv_opp_stage, opp.stage != null ? opp.stage.toString() : "");
        setText(R.id.tv_opp_amount, MoneyFormatter.formatMoney(opp.salePrice));
        // A deadline of 0 counts as unset and shows blank; otherwise the millis are formatted as
        // year-month-day in the device locale.
        setText(R.id.tv_opp_deal_time, opp.deadline > 0
                ? new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(opp.deadline) : "");
        setText(R.id.tv_opp_note, opp.note);
    }

    /** The customer's follow-up records that belong to this opportunity. */
    private void loadRecords(SalesOpp opp) {
        // The adapter needs these for each row, and the fetch below uses the customer id because
        // records are requested per customer, not per opportunity.
        recordAdapter.setCustomerServerId(opp.custSid);
        recordAdapter.setSalesOppName(opp.content);
        // Requests the first page (offset 0, up to 20) of the customer's records and keeps only
        // those whose salesOppId equals this serverId, so matching records outside that page are
        // not listed.
        ComRecordFetcher.fetchRecords(opp.custSid, 0, 20, new SendingListener() {
            @Override
            public <T> void deliver(final SendingInfo<T> result) {
                // On error or with no data the current list stays as it is.
                if (result.error || result.dataList == null) {
                    return;
                }
                final List<ComRecordLineVo> mine = new ArrayList<ComRecordLineVo>();
                for (Object line : result.dataList) {
                    if (((ComRecordLineVo) line).salesOppId == salesSid) {
                        mine.add((ComRecordLineVo) line);
                    }
                }
                // The filtered list is built off the UI thread and swapped in on it, so the
                // adapter never sees a half-filled list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        records.clear();
                        records.addAll(mine);
                        recordAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /** The opportunity's history: who changed what, newest first. */
    private void loadHistory() {
        // Asks for up to 20 entries for this opportunity; the result data is a CustomerChangeLog,
        // which SalesOppLogBuilder turns into display rows.
        SalesOppLogBuilder.fetchContactThumbs(salesSid, 20, 0, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error || info.data == null) {
                    return;
                }
                final List<HistoryItemVo> items = SalesOppLogBuilder.buildLogs(SalesOppDetailActivity.this, (CustomerChangeLog) info.data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        history.clear();
                        history.addAll(items);
                        historyAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Null text shows as empty; every id passed here must be a TextView in
     * activity_sales_opp_detail.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text == null ? "" : text);
    }
}
