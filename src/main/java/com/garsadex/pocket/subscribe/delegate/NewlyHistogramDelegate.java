/*
 * Drives a statistics screen for one period and type, with a header showing the date and a total,
 * and a paged list of per-person counts for the chosen department. Setup order matters:
 * createHeaderView and createListAdapter create the views and adapter that onRestoreState and
 * setListController use, and onRestoreState creates the executor that loadGroupStatistics needs.
 * loadGroupStatistics fetches department groups on a single background thread and, when at least
 * two remain, adds a title bar item that opens a department chooser. The chooser's answer returns
 * through onActivityResult under request code 51 and reloads the list. Pages go through loader 0
 * into personLines, and person clicks or the see-all button open NewlyListActivity with the shared
 * intentData.
 */
package com.garsadex.pocket.subscribe.delegate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.roster.vo.DepartChooseGroup;
import com.garsadex.pocket.subscribe.adapter.PersonStatisticsAdapter;
import com.garsadex.pocket.subscribe.common.BaseListLoaderActivity;
import com.garsadex.pocket.subscribe.func.ListLoaderHelper;
import com.garsadex.pocket.subscribe.func.cda.CdaIntentData;
import com.garsadex.pocket.subscribe.func.cda.NewlyListActivity;
import com.garsadex.pocket.subscribe.loader.NewlyHistogramLoader;
import com.garsadex.pocket.subscribe.model.StatisticsModel;
import com.garsadex.pocket.subscribe.vo.GroupStatisticsLineVo;
import com.garsadex.pocket.subscribe.vo.PersonStatisticsLineVo;
import com.garsadex.pocket.subscribe.vo.StatisticsVo;
import com.garsadex.pocket.uin.common.CommonDepartChooseActivity;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 新建柱状图
 */
public class NewlyHistogramDelegate extends ListLoaderHelper {
    /**
     * Shared with the screens opened from here: onItemClick and the see-all button write dates,
     * clickDates and name into this object before passing it on.
     */
    protected CdaIntentData intentData;
    /**
     * Created in onRestoreState and shut down in destroy; it runs group queries off the UI thread,
     * one at a time.
     */
    protected ExecutorService executor;

    // 查看全部
    protected Button seeAllButton;
    /**
     * Department filter, where 0 means none; read from the "chooseDepart" extra and replaced by
     * the chooser result.
     */
    protected long departId;
    protected String departName;
    /**
     * Read from the "pid" extra and passed to every NewlyHistogramLoader.
     */
    protected long parentId;
    private PersonStatisticsAdapter personAdapter;
    private TextView statisticsText;
    private TextView yearMonthText;
    private TextView dayText;
    private TextView contentText;
    private TextView subText;
    private ImageView forwardImage;

    private View headerView;
    /**
     * Backs the adapter; load callbacks clear or append to it in place rather than replacing it.
     */
    private List<PersonStatisticsLineVo> personLines;

    /**
     * Kept only to hand to the adapter in setListController.
     */
    private ImageWorker listController;

    public NewlyHistogramDelegate(BaseListLoaderActivity activity, CdaIntentData intentData) {
        super(activity);
        this.intentData = intentData;
        personLines = new ArrayList<PersonStatisticsLineVo>();
        Intent intent = activity.getIntent();
        departId = intent.getLongExtra("chooseDepart", 0);
        departName = intent.getStringExtra("chooseName");
        parentId = intent.getLongExtra("pid", 0);
    }

    public void reload() {
        // Reloads both the groups and the first list page with the progress dialog, ignoring
        // intentData.checked, unlike onRestoreState.
        loadGroupStatistics();
        loadList(false);
    }

    @Override
    public void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);
        // The executor must exist before loadGroupStatistics runs; a new one is created on each
        // restore.
        executor = Executors.newSingleThreadExecutor();

        // When intentData.checked is set, the group query is skipped and the chooser item is not
        // set up by this call.
        if (!intentData.checked) {
            loadGroupStatistics();
        }

        loadList(false);
        updateDateText();

        // The header title gets the department name in brackets only when a department is chosen.
        if (departId > 0) {
            statisticsText.setText(R.string.member_list);
            statisticsText.append("(" + departName + ")");
        }
        // 查看全部
        seeAllButton = (Button) activity.findViewById(R.id.btn_cus_analysis_bottom);
        seeAllButton.setVisibility(View.VISIBLE);
        updateButtonText();

    }

    public void setListController(ImageWorker listController) {
        this.listController = listController;
        // createListAdapter must run first, because personAdapter is only set there.
        personAdapter.setImageLoader(listController);
    }

    public void updateDateText() {
        long time;
        // Only periods 1, 2 and 3 update the date texts; any other period leaves them as they are.
        switch (intentData.period) {
            case 2:
                time = intentData.startTime;
                yearMonthText.setText(TimeUtils.formatTime(time,
                        activity.getString(R.string.year_month), TimeUtils.getTimeZone()));
                // Period 2 fills the second line with TimeUtils.formatPeriod rather than a date
                // pattern.
                dayText.setText(TimeUtils.formatPeriod(time, 2));
                break;
            case 3:
                time = intentData.startTime;
                yearMonthText.setText(TimeUtils.formatTime(time,
                        activity.getString(R.string.date_format_year), TimeUtils.getTimeZone()));
                String month = TimeUtils.formatTime(time, activity.getString(R.string.date_format_month),
                        TimeUtils.getTimeZone());
                SpannableString span = new SpannableString(month);
                if (month != null && month.length() > 0) {
                    // Only the month text's last character is set to 17 dp; for a three-character
                    // string the span covers index 2 to 3.
                    span.setSpan(new AbsoluteSizeSpan(17, true), month.length() - 1, month.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                dayText.setText(span);
                break;
            case 1:
                time = intentData.startTime;
                yearMonthText.setText(TimeUtils.formatTime(time,
                        activity.getString(R.string.year_month), TimeUtils.getTimeZone()));
                String day = TimeUtils.formatTime(time, activity.getString(R.string.date_format_day),
                        TimeUtils.getTimeZone());
                SpannableString span1 = new SpannableString(day);
                // The same one-character 17 dp span applies to the day text, and a null or empty
                // string gets no span.
                if (day != null && day.length() > 0) {
                    span1.setSpan(new AbsoluteSizeSpan(17, true), day.length() - 1, day.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                dayText.setText(span1);
                break;
            default:
                break;
        }
    }

    public void loadGroupStatistics() {
        // After destroy shuts the executor down, calls return at once instead of submitting work.
        if (executor.isShutdown())
            return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread; an error result returns and leaves the title bar
                // unchanged.
                Callback.CallbackInfo info = StatisticsModel.queryGroupStatistics(
                        intentData.type, intentData.startTime, intentData.endTime);
                if (info.error) {
                    return;
                }
                final List<GroupStatisticsLineVo> groups = info.dataList;
                // Groups with no group record or marked deleted are removed in place before the UI
                // thread sees the list.
                for (Iterator<GroupStatisticsLineVo> iterator = groups.iterator(); iterator
                        .hasNext(); ) {
                    GroupStatisticsLineVo groupStatisticsLineVo = iterator.next();
                    if (groupStatisticsLineVo.group == null
                            || groupStatisticsLineVo.group.isDelete == IsDelete.YES) {
                        iterator.remove();
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With fewer than two remaining groups, right item 1 is hidden; otherwise
                        // it is shown as the chooser entry.
                        if (groups == null || groups.size() < 2) {
                            activity.getTitleBar().hideRightItem(1);
                        } else {
                            activity.getTitleBar().showRightItem(1);
                            activity.getTitleBar().setRightItemResource(1, R.string.depart_choose);
                            activity.getTitleBar().getRightView(1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity, CommonDepartChooseActivity.class);
                                    // The chooser gets the filtered groups, the current department
                                    // and a flag; its answer comes back through onActivityResult
                                    // under request code 51.
                                    intent.putParcelableArrayListExtra("departs",
                                            DepartChooseGroup.DepartGroupFactory.fromStatisticsLines(groups));
                                    intent.putExtra("cur_gid", departId);
                                    intent.putExtra("extra_is_only_show_num", true);
                                    activity.startActivityForResult(intent, 51);
                                }
                            });
                        }
                    }
                });
            }
        });

    }

    public void updateCountText(Integer count) {
        // A null total is shown as 0.
        if (count == null) {
            count = 0;
        }
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        switch (intentData.type) {
            case 1:
                // Types 1, 3, 5, 6, 7 and 8 hide the second text, while types 2 and 4 set it to a
                // label instead.
                subText.setVisibility(View.INVISIBLE);
                spannable.append(activity.getString(R.string.newly_customer_number, count + ""));
                break;
            case 2:
                subText.setText(R.string.customer);
                spannable.append(activity.getString(R.string.newly_record_number, count + ""));
                break;
            case 3:
                subText.setVisibility(View.INVISIBLE);
                spannable.append(activity.getString(R.string.newly_sales_number, count + ""));
                break;
            case 4:
                subText.setText(R.string.sales_opportunity);
                spannable.append(activity.getString(R.string.newly_record_number, count + ""));
                break;
            case 5:
            case 6:
                subText.setVisibility(View.INVISIBLE);
                spannable.append(activity.getString(R.string.newly_order_number, count + ""));
                break;
            case 7:
            case 8:
                subText.setVisibility(View.INVISIBLE);
                spannable.append(activity.getString(R.string.newly_bp_number, count + ""));
                break;
            // Any other type leaves the builder empty, so no span is applied and contentText is
            // cleared.
            default:
                break;
        }


        // The first place the count's digits appear gets the size and color spans; for count 12 in
        // "New 12", start is 4 and the span ends at 6, and an earlier match of those digits in the
        // template would receive it instead.
        int start = spannable.toString().indexOf(count + "");
        if (start != -1) {
            // The 25 dp size is converted to pixels here, because this AbsoluteSizeSpan
            // constructor takes pixels.
            spannable.setSpan(
                    new AbsoluteSizeSpan(DensityUtils.dpToPx(activity.getResources(), 25)),
                    start, (count + "").length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")),
                    start, (count + "").length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        contentText.setText(spannable);


    }

    public void loadList(boolean isRefresh) {
        // Paging is re-enabled on every load, undoing the switch-off that onLoadFinished does
        // after an empty page.
        activity.getListController().setPullLoadEnabled(true);
        // A non-refresh load shows the progress dialog, resets the list controller and blanks the
        // empty view text; a pull refresh skips all three.
        if (!isRefresh) {
            ProgressDialogUtils.showProgress(activity, 0);
            activity.getListController().reset();
            activity.getListController().getEmptyView().setText("");
        }

        // A new list each time, so an earlier department id is not carried into this request.
        intentData.clickDates = new ArrayList<Long>();
        if (departId > 0) {
            intentData.clickDates.add(departId);
        }
        // Start 0 makes onLoadFinished clear personLines before adding the page.
        Bundle params = BaseLoader.createBundle(0, isRefresh, 20, intentData);
        activity.getSupportLoaderManager().restartLoader(0, params, activity);
    }

    @Override
    public void onLoadMore() {
        // startId here is the count of rows already loaded, e.g. 20 after one full page, not a row
        // id; with no rows, nothing is requested.
        if (CollectionUtils.isNotEmpty(personLines)) {
            Bundle params = BaseLoader.createBundle(personLines.size(), false, 20, intentData);
            activity.getSupportLoaderManager().restartLoader(0, params, activity);
        }
    }

    public void onActivityResult(int reqCode, int resCode, Intent data) {
        // Only accepted results are handled, so a cancelled chooser changes nothing.
        if (resCode == Activity.RESULT_OK) {
            switch (reqCode) {
                case 51:
                    if (data == null) {
                        return;
                    }
                    DepartChooseGroup group = data.getParcelableExtra("choose_depart");
                    // Picking the current department again does nothing; a new one resets the
                    // title, empties the list and loads from the start.
                    if (group.groupId != departId) {
                        departId = group.groupId;
                        departName = group.groupName;
                        statisticsText.setText(R.string.member_list);
                        if (departId > 0) {
                            statisticsText.append("(" + departName + ")");
                        }
                        personLines.clear();
                        activity.clearController();
                        loadList(false);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // A pull refresh reloads from start 0 without the progress dialog.
        loadList(true);
    }

    @Override
    public Loader createLoader(int id, Bundle params) {
        NewlyHistogramLoader loader = null;
        if (params != null) {
            LoaderRequest request = params.getParcelable("params");
            // Null when no bundle is given; otherwise the loader gets the request and parentId.
            loader = new NewlyHistogramLoader(activity, request, parentId);
        }
        return loader;
    }

    public View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
        headerView = inflater.inflate(R.layout.header_subscribe_histogram, parent, false);
        statisticsText = (TextView) headerView.findViewById(R.id.header_statistics);
        statisticsText.setText(R.string.member_list);
        yearMonthText = (TextView) headerView.findViewById(R.id.txt_time_year_month);
        dayText = (TextView) headerView.findViewById(R.id.txt_time_day2);
        // The header's first day text is hidden, and txt_time_day2 receives the day text from
        // updateDateText.
        headerView.findViewById(R.id.txt_time_day).setVisibility(View.GONE);
        subText = (TextView) headerView.findViewById(R.id.txt_sub);
        contentText = (TextView) headerView.findViewById(R.id.txt_content);
        forwardImage = (ImageView) headerView.findViewById(R.id.img_forward);
        // The forward image starts hidden, and its click goes to onForwardClick, which does
        // nothing in this class.
        forwardImage.setVisibility(View.GONE);
        forwardImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onForwardClick();
            }
        });

        return headerView;
    }

    public void onForwardClick() {

    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        // A null result returns before the pull refresh is completed or the progress dialog is
        // dismissed.
        if (result == null) {
            return;
        }
        activity.getListController().completePullRefresh();
        ProgressDialogUtils.dismissProgress();
        final NewlyHistogramLoader personLoader = (NewlyHistogramLoader) loader;
        if (personLoader.request == null) {
            return;
        }
        if (result instanceof LoaderResult) {
            LoaderResult list = (LoaderResult) result;
            if (list.error) {
                // On error, the empty view asks for a retry tap and the activity handles the
                // failure.
                activity.getListController().getEmptyView().setText(R.string.touch_the_screen_to_retry);
                activity.handleLoadResult(loader, list);
            } else {
                activity.getListController().hideNoData();
                // A successful result is a StatisticsVo: its total fills the header count and its
                // persons are this page.
                StatisticsVo vo1 = (StatisticsVo) list.results;
                List<PersonStatisticsLineVo> lines = vo1.persons;
                updateCountText(vo1.total);
                if (lines == null) {
                    lines = new ArrayList<PersonStatisticsLineVo>();
                }
                // An empty page turns paging off so no further page is requested, until loadList
                // turns it on again.
                if (!CollectionUtils.isNotEmpty(lines)) {
                    activity.getListController().setPullLoadEnabled(false);
                }
                // startId 0 means a first page or refresh, so the old rows are dropped.
                if (personLoader.request.startId == 0) {
                    personLines.clear();
                }
                personLines.addAll(lines);

                activity.clearController();
            }
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click counts only when CollectionUtils.isValidPosition accepts the position; the list
        // index is then the position minus the header views.
        if (CollectionUtils.isValidPosition(position, (ListView) parent)) {
            PersonStatisticsLineVo line = personLines.get(position
                    - activity.getListController().getHeaderViewsCount());
            Intent intent = new Intent(activity, NewlyListActivity.class);
            List<Long> dates = new ArrayList<Long>();
            // The person's createdById becomes the single entry of the shared intentData.dates and
            // stays there until the see-all button clears it; name falls back to empty when
            // createBy is null.
            dates.add(line.createdById);
            intentData.dates = dates;
            intentData.clickDates = new ArrayList<Long>();
            if (departId > 0) {
                intentData.clickDates.add(departId);
            }
            intentData.name = line.createBy == null ? "" : line.createBy.name;
            intent.putExtra("data", intentData);
            activity.startActivity(intent);
        }
    }

    public void destroy() {
        // Tasks already submitted still run, and later loadGroupStatistics calls return early.
        executor.shutdown();
    }

    public BaseAdapter createListAdapter() {
        // The adapter wraps personLines itself, so in-place changes to that list are what it
        // shows; the type is fixed at creation.
        personAdapter = new PersonStatisticsAdapter(activity, personLines, intentData.type);
        return personAdapter;
    }

    public void updateButtonText() {
        // Each type gets its see-all label, and types outside 1 to 8 keep the button's current
        // text.
        switch (intentData.type) {
            case 1:
                seeAllButton.setText(activity.getString(R.string.see_all_custom));
                break;
            case 2:
                seeAllButton.setText(activity.getString(R.string.see_all_follow_up_record));
                break;
            case 3:
                seeAllButton.setText(activity.getString(R.string.see_all_business_opportunity));
                break;
            case 4:
                seeAllButton.setText(activity.getString(R.string.see_all_follow_up_record));
                break;
            case 5:
            case 6:
                seeAllButton.setText(activity.getString(R.string.see_all_order));
                break;
            case 7:
            case 8:
                seeAllButton.setText(activity.getString(R.string.see_all_bp));
                break;
            default:
                break;
        }
        seeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, NewlyListActivity.class);
                // The see-all click drops the person filter that an earlier row click put in
                // intentData.dates.
                intentData.dates = null;
                intent.putExtra("data", intentData);
                activity.startActivity(intent);
            }
        });
    }
}
