/*
 * Shows invoice questions and answers in a scroll view. onCreate renders the bundled defaults from
 * DefaultInvoiceFactory at once, then asks InvoiceService for the current list. A successful reply
 * replaces the content on the UI thread unless the activity is already gone. An error is turned
 * into a message by ErrorHandler. Both outcomes end any running pull-down refresh.
 */
package com.garsadex.pocket.store.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorHandler;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.callback.ResultCallback;
import com.garsadex.pocket.store.service.DefaultInvoiceFactory;
import com.garsadex.pocket.store.service.InvoiceService;
import com.garsadex.pocket.store.entity.InvoiceHelpInfo;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DpUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;
import com.jalnenix.pullrefresh.ui.PullToRefreshScrollView;

import java.util.List;

public class InvoiceOfStore extends BaseFragmentActivity implements View.OnClickListener {

    private PullToRefreshScrollView scrollView;
    private LinearLayout container;
    private TextView questionView;
    private TextView answerView;
    private LinearLayout invoiceTypeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_invoice);
        initViews();
        showInvoiceHelp(DefaultInvoiceFactory.getInvoiceHelp());
        loadInvoiceHelp();
    }

    private void initViews() {
        TitleBarHelper.create(this, R.string.about_invoice, this, ImageButton.class, R.drawable.new_back_btn, TitleBarHelper.DEFAULT_STYLE);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.pull_view);
        container = (LinearLayout) findViewById(R.id.container);
        // Pull-to-refresh is disabled here; the listener only reloads from the service, and
        // pull-up does nothing.
        scrollView.getRefreshableView().setBackgroundResource(com.jalnenix.pullrefresh.R.color.white);
        scrollView.setPullRefreshEnabled(false);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadInvoiceHelp();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the title bar's back button is handled.
        if (view.getId() == R.id.view_title_left) {
            finish();
        }
    }


    private void loadInvoiceHelp() {

        InvoiceService.fetchInvoiceHelp(new ResultCallback<List<InvoiceHelpInfo>>() {
            @Override
            public void onSuccess(final List<InvoiceHelpInfo> invoiceHelpInfos) {

                // View updates are posted to the UI thread, and the isActivityGone check skips
                // them once the screen has closed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityGone()) {
                            return;
                        }
                        scrollView.onPullDownRefreshComplete();
                        showInvoiceHelp(invoiceHelpInfos);
                    }
                });
            }

            @Override
            public void onError(final int errCode, final String message) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.onPullDownRefreshComplete();
                        AppLogger.info("InvoiceOfStore", "error=" + errCode + " message:" + message);
                        ErrorHandler handler = new ErrorHandler();
                        showError(handler.build(InvoiceOfStore.this, errCode, message));
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the whole list on each call: a fresh container is inflated and the scroll view's
     * old children are removed first, so a second call replaces rather than appends. An empty list
     * leaves the scroll view blank.
     */
    private void showInvoiceHelp(List<InvoiceHelpInfo> invoiceHelpInfos) {

        container = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.store_linear,null);
        scrollView.getRefreshableView().removeAllViews();

        if (CollectionUtils.isNotEmpty(invoiceHelpInfos)) {
            for (int i = 0; i < invoiceHelpInfos.size(); i++) {
                View contentView = LayoutInflater.from(this).inflate(R.layout.view_about_invoice, null);
                questionView = (TextView) contentView.findViewById(R.id.invoice_type_q);
                answerView = (TextView) contentView.findViewById(R.id.invoice_type_a);
                questionView.setText(invoiceHelpInfos.get(i).question);
                answerView.setText(invoiceHelpInfos.get(i).answer);
                invoiceTypeLayout = (LinearLayout) contentView.findViewById(R.id.invoice_type);
                // Every entry after the first gets a 28 dp top margin; the cast requires the
                // invoice_type view to sit in a LinearLayout.
                if (i != 0) {
                    ((LinearLayout.LayoutParams) invoiceTypeLayout.getLayoutParams()).topMargin = (int) DpUtils.dpToPx(getResources(), 28);
                }
                container.addView(contentView);
            }
            // The container is attached only after all rows are added, and only when there was at
            // least one entry.
            scrollView.getRefreshableView().addView(container);
        }
    }
}
