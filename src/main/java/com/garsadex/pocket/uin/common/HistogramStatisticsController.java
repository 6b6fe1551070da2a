/*
 * Drives a statistics screen hosted by an Activity. Construction binds the activity's views and
 * builds the title bar. setStatisticsData stores a StatisticItem and fills the header texts and a
 * list from it. The list adapter is created on the first refresh that has data, and later
 * refreshes only notify it. So the adapter always shows the same items list that getItems returns.
 * Pull-up loading calls onLoadMore, and finishLoadMore ends that load. ViewProvider and WindowHost
 * calls are passed straight to the activity.
 */
package com.garsadex.pocket.uin.common;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class HistogramStatisticsController implements View.OnClickListener, ViewProvider, WindowHost {
    protected TitleBar titleBar;
    protected Activity activity;

    private PullListView listView;
    private TextView titleText;
    private ImageWorker imageFetcher;
    private ProgressListAdapter adapter;
    /**
     * Only setStatisticsData assigns this field, and it redraws the screen straight away.
     */
    protected HistogramStatisticsActivity.StatisticItem statisticsData;
    /**
     * The adapter holds a reference to this list. It is created early, so the adapter never gets
     * null.
     */
    private List<HistogramStatisticsActivity.ContactEntry> items;

    private ListView refreshableList;
    private TextView noDataText;
    private TextView yearMonthText;
    private TextView dayText;
    private TextView dayAppendText;
    private TextView customerNumberText;
    private TextView legworkNumberText;
    private ImageView forwardImage;
    private View reviewLine;
    private Button reviewButton;

    /**
     * The activity's content view must already be set, because the views are looked up by id
     * during construction.
     */
    public HistogramStatisticsController(Activity activity, ImageWorker imgFetcher) {
        this.activity = activity;
        this.imageFetcher = imgFetcher;
        initialize();
    }

    /**
     * Public, so it can be called again. A repeat call looks up the views and builds the title bar
     * again, but the null check keeps the existing item list.
     */
    public void initialize() {
        if (items == null) {
            items = new ArrayList<HistogramStatisticsActivity.ContactEntry>();
        }
        bindViews();
        initTitleBar();
    }

    /**
     * Caches every view the controller writes to, and draws both count texts in fake bold.
     * Pull-down refresh is turned off and pull-up loading on. The review line and button stay
     * hidden until showReviewButton is called.
     */
    private void bindViews() {
        titleText = (TextView) activity.findViewById(R.id.header_statistics);
        listView = (PullListView) activity.findViewById(R.id.pull);
        refreshableList = listView.getRefreshableView();
        noDataText = (TextView) activity.findViewById(R.id.txt_no_data);
        yearMonthText = (TextView) activity.findViewById(R.id.txt_time_year_month);
        dayText = (TextView) activity.findViewById(R.id.txt_time_day);
        customerNumberText = (TextView) activity.findViewById(R.id.txt_customer_person_number);
        customerNumberText.getPaint().setFakeBoldText(true);
        legworkNumberText = (TextView) activity.findViewById(R.id.txt_legwrk_number);
        legworkNumberText.getPaint().setFakeBoldText(true);
        dayAppendText = (TextView) activity.findViewById(R.id.txt_time_day_append);
        forwardImage = (ImageView) activity.findViewById(R.id.img_forward);
        reviewLine = activity.findViewById(R.id.line_review_daily_list);
        reviewButton = (Button) activity.findViewById(R.id.btn_review_daily_list);
        // Taps on the forward image go to this class's onClick, which does nothing here.
        forwardImage.setOnClickListener(this);

        listView.setPullRefreshEnabled(false);
        listView.setPullLoadEnabled(true);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                onLoadMore();
            }
        });

        reviewLine.setVisibility(View.GONE);
        reviewButton.setVisibility(View.GONE);
    }

    /**
     * The controller is the click listener and the view/window provider. The activity is passed as
     * status-bar host only when it implements TitleBar.StatusBarHost; otherwise null is passed.
     * The right-hand text item is created and then hidden.
     */
    public void initTitleBar() {
        titleBar = TitleBar.create(activity, this, activity instanceof TitleBar.StatusBarHost ? (TitleBar.StatusBarHost) activity : null, this, R.string.admin, this, ImageButton.class,
                R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.depart_choose);
        titleBar.hideRightItem(0);
    }

    public TextView getNoDataText() {
        return noDataText;
    }

    public HistogramStatisticsActivity.StatisticItem getStatisticsData() {
        return statisticsData;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    /**
     * Replaces the data and redraws at once through refreshContent.
     */
    public void setStatisticsData(HistogramStatisticsActivity.StatisticItem data) {
        this.statisticsData = data;
        refreshContent();
    }

    /**
     * Returns the same list the adapter displays. Add rows to it, then call refreshContent to show
     * them.
     */
    public List<HistogramStatisticsActivity.ContactEntry> getItems() {
        if (items == null) {
            items = new ArrayList<HistogramStatisticsActivity.ContactEntry>();
        }
        return items;
    }

    /**
     * The first call that has data creates the adapter over items and attaches it. Later calls
     * only notify the adapter. All header texts and the title text are then rewritten from
     * statisticsData.
     */
    public void refreshContent() {
        if (statisticsData != null) {
            if (adapter == null) {
                adapter = new ProgressListAdapter(activity, items);
                adapter.setImageFetcher(imageFetcher);
                refreshableList.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        titleBar.setCenterTextValue(statisticsData.subtitle);
        yearMonthText.setText(statisticsData.description);
        dayText.setText(statisticsData.footer);
        dayAppendText.setText(statisticsData.hint);
        // The count becomes text by concatenation before formatting, so the format resource needs
        // a placeholder that accepts a string. Example: a count of 12 turns into "12" and fills
        // that slot.
        String legworkText = String.format(activity.getString(R.string.person_number_format), statisticsData.count + "");
        legworkNumberText.setText(legworkText);
        String customerText = String.format(activity.getString(R.string.customer_number_format), statisticsData.total + "");
        customerNumberText.setText(customerText);
        titleText.setText(statisticsData.title);
    }

    /**
     * Positions given to the listener are those of the inner ListView, so they include any header
     * views it has.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableList.setOnItemClickListener(listener);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Called on pull-up and empty here. An override should call finishLoadMore when its load ends,
     * so the list learns the pull-up load is complete.
     */
    public void onLoadMore() {

    }

    public void finishLoadMore() {
        listView.onPullUpRefreshComplete();
    }

    public void setPullLoadEnabled(boolean isEnable) {
        listView.setPullLoadEnabled(isEnable);
    }

    /**
     * Shows the review line and button and points the button at the visit list for id. Each call
     * replaces the listener, so the last id given wins. Nothing in this class hides the button
     * again.
     */
    public void showReviewButton(final long id) {
        reviewLine.setVisibility(View.VISIBLE);
        reviewButton.setVisibility(View.VISIBLE);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.LegworkIntents.startLegWrkVisitList(activity, id);
            }
        });
    }

    /**
     * Does nothing before the view is bound. When clickable, the count turns group_bg_blue and
     * gets the listener, which may be null. Otherwise the count turns white and its listener is
     * removed.
     */
    public void setCustomerNumberClickable(boolean clickable, @Nullable View.OnClickListener onCustomerNumberClickedListener) {
        if (this.customerNumberText == null) return;
        if (clickable) {
            this.customerNumberText.setTextColor(activity.getResources().getColor(R.color.group_bg_blue));
            this.customerNumberText.setOnClickListener(onCustomerNumberClickedListener);
        } else {
            this.customerNumberText.setTextColor(Color.parseColor("#ffffff"));
            this.customerNumberText.setOnClickListener(null);
        }
    }

    /**
     * Both provider interfaces are served by delegating to the activity.
     */
    @Override
    public View getView2(int resId) {
        return activity.findViewById(resId);
    }

    @Override
    public Window getWindow2() {
        return activity.getWindow();
    }

    @Override
    public WindowManager getWindowManager2() {
        return activity.getWindowManager();
    }
}
