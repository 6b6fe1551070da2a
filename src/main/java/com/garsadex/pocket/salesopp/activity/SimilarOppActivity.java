/*
 * Shows existing sales opportunities that may duplicate one the user is about to create, and lets
 * the user go back or create it anyway. The similar list, the SalesOpp to create and the screen to
 * return to arrive as intent extras. The list is displayed read-only through an inner adapter
 * below a header line. The right title button submits the opportunity through SalesStageService.
 * When the result carries no store limit the screen returns to the origin screen; otherwise it
 * shows a limit dialog.
 */
package com.garsadex.pocket.salesopp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.util.StoreUnLimitDialogHelper;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.salesopp.reply.SalesStageService;
import com.garsadex.pocket.salesopp.vo.SalesOppSubmitResult;
import com.garsadex.pocket.salesopp.vo.SimilarOppVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener of its own title bar and dispatches on the clicked view's id in
 * onClick.
 */
public class SimilarOppActivity extends BaseFragmentActivity implements View.OnClickListener {
    /** 顶部标题 */
    private TitleBar titleBar;
    /** 销售机会列表 */
    private ListView listView;
    /** 适配器 */
    private SimilarOppAdapter adapter;
    /** 相似商机 */
    private List<SimilarOppVo> similarVos = new ArrayList<SimilarOppVo>();
    /** 要创建的商机 */
    private SalesOpp salesOpp;
    /** 跳转到来源界面 */
    private Class fromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_similar_opp);
        // Extras are read before initViews because the adapter is built over similarVos.
        readExtras();
        initViews();
    }

    protected void readExtras() {
        Intent intent = getIntent();
        // A missing list leaves similarVos empty, so the adapter still gets a non-null list.
        ArrayList<SimilarOppVo> tempVos = intent.getParcelableArrayListExtra("extra_similar_vos");
        if (tempVos != null) {
            similarVos.addAll(tempVos);
        }
        salesOpp = intent.getParcelableExtra("extra_sales_opp_to_create");
        // May be null, in which case createOpp falls back to SalesOppActivity.
        fromActivity = (Class) intent.getSerializableExtra("extra_from_activity");
    }


    protected void initViews() {
        titleBar = TitleBar.create(this, this, this, this, R.string.similar_opp, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.continue_to_create);

        listView = (ListView) findViewById(R.id.lv_opp_existed);
        LayoutInflater inflater = LayoutInflater.from(this);

        // This view is added as a list header carrying the explanatory title, so it scrolls with
        // the rows. ListView wraps the adapter, so positions in the adapter's getView still start
        // at the first opportunity.
        View emptyView = inflater.inflate(R.layout.view_similar_header, listView, false);
        TextView tvHeader = (TextView) emptyView.findViewById(R.id.tv_similar_title);
        tvHeader.setText(R.string.may_be_similar_to_these_opps);
        listView.addHeaderView(emptyView);

        adapter = new SimilarOppAdapter(this, similarVos);
        listView.setAdapter(adapter);

    }

    /**
     * 创建商机
     */
    private void createOpp() {
        showLoading(R.string.creating);
        SalesStageService.createOpp(salesOpp, true, new Callback() {
            @Override
            public <T> void deliver(Callback.CallbackInfo<T> info) {
                // Results that arrive after the screen has started closing are dropped.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                onRefresh();
                if (info.error) {
                    ErrorMessages errorMessages = new ErrorMessages();
                    errorMessages.showErrorToast(SimilarOppActivity.this, info.errorCode);
                } else {
                    final SalesOppSubmitResult result = (SalesOppSubmitResult) info.data;
                    // No result or no storeLimit counts as a plain success. The origin screen, or
                    // SalesOppActivity when none was passed, is brought to the front with
                    // CLEAR_TOP and SINGLE_TOP so screens above it close. A storeLimit instead
                    // opens the limit dialog, and the user stays here.
                    if (result == null || result.storeLimit == null) {
                        // Both outcomes are posted with runOnUiThread so the screen change runs on
                        // the main thread, whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Class targetActivity = (fromActivity == null ? SalesOppActivity.class : fromActivity);
                                Intent intent = new Intent(SimilarOppActivity.this, targetActivity);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                StoreUnLimitDialogHelper.createLimitDialog(SimilarOppActivity.this, 2, result.storeLimit).show();
                            }
                        });

                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                // The back button closes this screen without creating anything.
                finish();
                break;
            case R.id.view_title_right:
                // The continue button creates the opportunity despite the listed matches.
                createOpp();
                break;
            default:
                break;
        }
    }


    /**
     * Read-only adapter that holds the list reference passed in, so it sees similarVos as filled
     * by readExtras.
     */
    private class SimilarOppAdapter extends BaseAdapter {
        private Context ctx;
        private List<SimilarOppVo> vos;
        private LayoutInflater layoutInflater;
        private int dottingColor;
        private int greenColor;
        /** 客户名称前缀 */
        private String customerPrefix;
        /** 销售机会金额前缀 */
        private String amountPrefix;
        private ForegroundColorSpan colorSpan;


        private SimilarOppAdapter(Context ctx, List<SimilarOppVo> vos) {
            this.ctx = ctx;
            this.vos = vos;
            this.layoutInflater = LayoutInflater.from(ctx);
            // Colors are resolved once here rather than on every getView call.
            this.dottingColor = ctx.getResources().getColor(R.color.public_dotting_color);
            this.greenColor = ctx.getResources().getColor(R.color.similar_opp_green);
            customerPrefix = ctx.getString(R.string.customer) + ": ";
            amountPrefix = ctx.getString(R.string.amount_of_money) + ": ";
            colorSpan = new ForegroundColorSpan(dottingColor);

        }

        @Override
        public int getCount() {
            return vos.size();
        }

        @Override
        public Object getItem(int position) {
            return vos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OppViewHolder holder;
            // Text colors and line limits are set only when a row is created, since they are the
            // same for every item; rebinding changes only the three texts.
            if (convertView == null) {
                holder = new OppViewHolder();
                // listView is given as the parent so the row gets its layout params, but the row
                // is not attached to it.
                convertView = layoutInflater.inflate(R.layout.item_similar_opp, listView, false);
                holder.salesName = (TextView) convertView.findViewById(R.id.tv_sales_name);
                holder.customerName = (TextView) convertView.findViewById(R.id.tv_customer_name);
                holder.salesPrice = (TextView) convertView.findViewById(R.id.tv_sales_price);
                holder.customerName.setTextColor(dottingColor);
                holder.salesPrice.setTextColor(greenColor);

                holder.salesName.setMaxLines(2);
                holder.customerName.setSingleLine(true);
                holder.salesPrice.setSingleLine(true);
                convertView.setTag(holder);
            } else {
                holder = (OppViewHolder) convertView.getTag();
            }
            SimilarOppVo vo = (SimilarOppVo) getItem(position);

            holder.salesName.setText(vo.name);
            holder.customerName.setText(vo.customerName);
            // MoneyFormatter turns the raw price into display text.
            holder.salesPrice.setText(MoneyFormatter.format(vo.price));
            return convertView;
        }

        /**
         * Holds the three text views so recycled rows skip the findViewById lookups.
         */
        private class OppViewHolder {
            public TextView salesName;
            public TextView customerName;
            public TextView salesPrice;
        }

    }
}
