/*
 * Shows a swipeable set of bar-chart pages, one per non-empty data series, with a circle page
 * indicator. initLayout finds the pager and its containers, sizes them, and wires a
 * TrendPagerAdapter and the indicator to the shared pages list. initLayout must therefore run
 * before setTrendData, because it creates the inflater, the pages list and the adapter.
 * setTrendData rebuilds pages by inflating one page per series and filling its title and BarChart
 * from buildBars, then asks the adapter to refresh. buildBars walks a series backwards from
 * intentData.startTime, labels each bar by day, week or month, then reverses the bars so they run
 * oldest to newest.
 */
package com.garsadex.pocket.subscribe.viewimpl;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.subscribe.common.BarChart;
import com.garsadex.pocket.subscribe.func.cda.CdaIntentData;
import com.garsadex.pocket.uin.widget.DiyWidget;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class TrendViewPager extends DiyWidget
{

    /**
     * Backing list for the adapter. setTrendData clears and refills it, and the adapter's count
     * and positions follow it directly.
     */
    private List<View> pages;
    private TrendPagerAdapter adapter;

    private ViewPager pager;
    CirclePageIndicator indicator;

    LayoutInflater inflater;

    private LinearLayout pagerContainer, titleContainer;
    /**
     * Scratch references reused while pages are built. After setTrendData they point at the last
     * page built, and instantiateItem also overwrites currentPage.
     */
    private View currentPage;
    private TextView titleText;
    private BarChart barChart;
    private List<List<Long>> trendData;
    public static double chartRatio = 0.026;

    public TrendViewPager(Context context)
    {
        super(context);
    }

    public TrendViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TrendViewPager(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public TrendViewPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout()
    {
        return R.layout.view_trend_viewpager;
    }

    @Override
    protected void initLayout(View containView)
    {
        super.initLayout(containView);
        pager = (ViewPager) findViewById(R.id.pager);
        pagerContainer = (LinearLayout) findViewById(R.id.ll_pager);
        titleContainer = (LinearLayout) findViewById(R.id.ll_titles);

        inflater = LayoutInflater.from(context);

        // adjustLayout reads pagerContainer and titleContainer, so it must come after the
        // findViewById calls above.
        adjustLayout();
        pages = new ArrayList<View>();

        adapter = new TrendPagerAdapter();
        pager.setAdapter(adapter);

        indicator = (CirclePageIndicator) findViewById(R.id.titles);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    /**
     * Lets the pager container wrap its content with zero margins, and fixes the title strip
     * height at 6 dp converted to pixels.
     */
    private void adjustLayout()
    {
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        ViewGroup.MarginLayoutParams pagerLp = (ViewGroup.MarginLayoutParams) pagerContainer.getLayoutParams();
        pagerLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        pagerLp.setMargins(0, 0, 0, 0);
        pagerContainer.setLayoutParams(pagerLp);

        double titleHeight = dpToPx(6);
        ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) titleContainer.getLayoutParams();
        titleLayoutParams.height = (int) titleHeight;
        titleContainer.setLayoutParams(titleLayoutParams);
    }

    /**
     * Hides the widget when data is null or empty; otherwise shows it and adds one page per
     * non-empty series. titles, colorList and lastColorList are indexed by series position i, so
     * each must have at least data.size() entries even when some series are skipped. A skipped
     * series adds no page, so page positions can differ from series indices.
     */
    public void setTrendData(List<List<Long>> data, List<String> titles, List<Integer> colorList, List<Integer> lastColorList, CdaIntentData intentData)
    {
        this.trendData = data;
        // Cleared before the empty check, so a call with no data also drops the old pages once the
        // adapter is notified.
        pages.clear();
        if (CollectionUtils.isNotEmpty(data))
        {
            setVisibility(VISIBLE);
            List<Long> srcPageData;
            for (int i = 0; i < data.size(); i++)
            {
                srcPageData = data.get(i);
                if (CollectionUtils.isNotEmpty(srcPageData))
                {
                    currentPage = inflater.inflate(R.layout.item_trend_viewpager, null);
                    titleText = (TextView) currentPage.findViewById(R.id.txt_trend);
                    barChart = (BarChart) currentPage.findViewById(R.id.barchart);
                    titleText.setText(titles.get(i));

                    // Bar heights are scaled between 2 dp and 71 + 62 = 133 dp, with 5 dp gaps
                    // between bars.
                    barChart.setBarHeightRange(dpToPx(2), dpToPx(71 + 62));
                    barChart.setSpace(dpToPx(5));
                    barChart.setBars(buildBars(srcPageData, colorList.get(i), lastColorList.get(i), intentData,
                            context), true);

                    pages.add(currentPage);
                }
            }
        }
        else
        {
            setVisibility(GONE);
        }

        // Runs in both branches. Because getItemPosition reports POSITION_NONE for views no longer
        // in pages, the stale pages get removed from the pager.
        adapter.notifyDataSetChanged();
    }

    /**
     * The cast truncates toward zero, so a pixel value of 7.5 becomes 7.
     */
    public int dpToPx(int dp)
    {
        float pix = DensityUtils.dpToPx(context.getResources(), dp);
        return (int) (pix);
    }

    /**
     * Returns an empty list for null data. Otherwise the calendar starts at intentData.startTime
     * and the loop walks data from its last item to its first, so the last value gets the
     * startTime label and each earlier value steps one period back. Example with period 1 and data
     * [a, b, c]: c is labelled day D, b is D-1 and a is D-2. Reversing gives a, b, c, and c then
     * takes colorLast. A period other than 1, 2 or 3 adds no bars.
     */
    public static List<BarChart.BarData> buildBars(List<Long> data, int colorResId, int colorLast, CdaIntentData intentData, Context context)
    {
        List<BarChart.BarData> bars = new ArrayList<BarChart.BarData>();
        String title = null;
        if (data != null)
        {
            Calendar cal = TimeUtils.getCalendar();
            // Weeks start on Monday, which the week case relies on when it snaps to MONDAY.
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            cal.setTimeInMillis(intentData.startTime);
            for (int i = data.size() - 1; i >= 0; i--)
            {
                long value = data.get(i);
                switch (intentData.period)
                {
                    case 1: // by day
                        title = TimeUtils.formatDay(cal);
                        bars.add(new BarChart.BarData(colorResId, title, value));
                        cal.add(Calendar.DAY_OF_YEAR, -1);
                        break;
                    case 2: // by week
                        // Moves the calendar to the Monday of the current week. The minimum-days
                        // setting of 7 makes week 1 the first full Monday-start week of the year,
                        // and the setting is the same on every iteration.
                        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        cal.setMinimalDaysInFirstWeek(7);
                        int week = cal.get(Calendar.WEEK_OF_YEAR);
                        // The label is the week number followed by the localized week string.
                        title = week + context.getString(R.string.week);
                        bars.add(new BarChart.BarData(colorResId, title, value));
                        cal.add(Calendar.WEEK_OF_YEAR, -1);
                        break;
                    case 3: // by month
                        // The month label uses the date pattern from resources and TimeUtils' time
                        // zone.
                        title = TimeUtils.formatTime(cal.getTimeInMillis(),
                                context.getString(R.string.date_format_month), TimeUtils.getTimeZone());
                        bars.add(new BarChart.BarData(colorResId, title, value));
                        cal.add(Calendar.MONTH, -1);
                        break;
                }
            }
            // Reverses the bars so they follow data order, oldest first and ending with the
            // startTime bar.
            Collections.reverse(bars);
            if (CollectionUtils.isNotEmpty(bars))
            { //每一个创建的数据 的最后一条作特殊处理: 现阶段显示方式

                // Only the final bar, the one at startTime, is recoloured with colorLast after it
                // is created.
                bars.get(bars.size() - 1).color = colorLast;
            }
        }
        return bars;
    }

    /**
     * Serves the already-built views in pages rather than creating new ones. instantiateItem adds
     * the stored view at child index 0 of the pager, and destroyItem removes it.
     */
    private class TrendPagerAdapter extends PagerAdapter
    {
        public TrendPagerAdapter()
        {
        }

        @Override
        public int getCount()
        {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Views still in pages keep their index. Views dropped by setTrendData report
            // POSITION_NONE, so the ViewPager discards them after notifyDataSetChanged.
            int index = pages.indexOf(object);
            return index >= 0 ? index : POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // This also overwrites the outer currentPage field.
            currentPage = pages.get(position);
            ((ViewPager) container).addView(currentPage, 0);
            return currentPage;
        }

    }
}
