package com.garsadex.pocket.salesopp.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.IntentManager;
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
import java.util.Locale;

/**
 * 商机详情: 名称、所属客户、销售阶段、预计成交金额与日期、备注; 标题栏右侧编辑.
 * 参数: key_sales_sid 商机 serverId.
 */
public class SalesOppDetailActivity extends BaseImageCacheActivity {

    private static final String TAG = "SalesOppDetailActivity";

    private long salesSid;
    private TitleBar titleBar;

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
        if (salesSid <= 0) {
            showCenterToastById(R.string.sales_opp_not_exist);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (salesSid > 0) {
            loadOpp();
        }
    }

    private void loadOpp() {
        new AsyncTask<Void, Void, SalesOpp>() {
            @Override
            protected SalesOpp doInBackground(Void... params) {
                SalesOpp opp = SalesStageService.getLocalOpp(salesSid);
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
                if (isFinishing()) {
                    return;
                }
                if (opp == null) {
                    showCenterToastById(R.string.sales_opp_load_failed);
                    finish();
                } else {
                    bind(opp);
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
        setText(R.id.tv_opp_deal_time, opp.deadline > 0
                ? new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(opp.deadline) : "");
        setText(R.id.tv_opp_note, opp.note);
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text == null ? "" : text);
    }
}
