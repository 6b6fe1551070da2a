/*
 * Shows a list of people's legwork statistics for one day (type 2) or one month, fetched from
 * LegWorkRepository in pages. onCreate reads the intent extras and calls loadStatistics(0). From
 * chat, that uses the department and person fixed by the intent; otherwise it uses chosenDepart.
 * Both paths hand the response to onStatisticsLoaded, which merges the entries into the
 * controller's list, sorts them and rebuilds the header StatisticItem. statsVo keeps the last
 * response, which is sent with the next request and sets the next offset. maxValue keeps the
 * largest startTime seen, and each row's getId is scaled against it.
 */
package com.garsadex.pocket.legwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.transform.TransformMessageSender;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.legwork.LegWorkDateUtils;
import com.garsadex.pocket.legwork.LegWorkNavigator;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.legwork.vo.LegWorkCCGroupLineVo;
import com.garsadex.pocket.legwork.vo.LegWorkMemberVo;
import com.garsadex.pocket.legwork.vo.LegWorkMemberVo.MemberEntry;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.vo.DepartChooseGroup;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.subscribe.func.legwork_report.LegWrkReportActivity;
import com.garsadex.pocket.uin.common.CommonDepartChooseActivity;
import com.garsadex.pocket.uin.common.HistogramStatisticsActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LegwrkStatisticsActivity extends HistogramStatisticsActivity {

    /**
     * 时间
     */
    private long date;
    /**
     * 类型：2 为按日统计，其他按月统计
     */
    private int type = -1;
    /**
     * 是否从chat那边跳转过来
     */
    private boolean fromChat = false;
    /**
     * Largest MemberEntry.startTime seen across every load. It is only ever raised, never reset,
     * and StatisticsPersonItem.getId divides by it, so rows scale to zero until a positive
     * startTime arrives.
     */
    private long maxValue;
    /**
     * 所包含的全部下属用于跳转到ccdepartchoose选择部门使用
     */
    private ArrayList<LegWorkCCGroupLineVo> lineVos;

    /**
     * These three are set only when the intent marks the screen as opened from chat. Otherwise
     * departName stays null and both sids stay 0, yet personSid is still passed to openCustomers.
     */
    private String departName;
    private long departSid;
    private long personSid;
    /**
     * 包含分页信息，用于加载更多操作
     */
    private LegWorkMemberVo statsVo;

    /**
     * 选择的部门
     */
    private DepartChooseGroup chosenDepart;

    private View mapIcon;
    /**
     * Class name of the launching screen, compared with LegWrkReportActivity in initReportDate.
     */
    private String fromActivity;


    @Override
    public void setupTitleBar() {
        super.setupTitleBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras must be read first, because initReportDate, loadStatistics and the fromChat check
        // below all depend on type, date and fromChat.
        readIntentExtras();

        initReportDate();

        // 加载统计数据
        loadStatistics(0);

        if (!fromChat) {
            // Only the non-chat path fetches department lines, and their count decides whether the
            // title bar's right item is shown.
            loadLegworkLines();
        }
        // 地图按钮
        mapIcon = findViewById(R.id.map_icon);
        mapIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到地图界面
                openMap();
            }
        });
        checkMapIconConfig();
    }


    /**
     * 日报从消息界面跳转到详情界面的数据上报
     */
    private void initReportDate() {
        // The review button appears only on the daily view opened from LegWrkReportActivity. A
        // missing from_activity extra skips it.
        if((type == 2) && fromActivity != null) {
            // 来自日报详情界面时上报
            if(fromActivity.equals(LegWrkReportActivity.class.getName())) {
                controller.showReviewButton(date);
            }
        }
    }

    /**
     * 从intent中获取必要的参数
     */
    public void readIntentExtras() {
        Intent intent = getIntent();
        // Without a date extra the current time is used, so the range falls on today or on the
        // current month.
        date = intent.getLongExtra("date", System.currentTimeMillis());
        type = intent.getIntExtra("type", -1);
        fromChat = intent.getBooleanExtra("is_from_chat", false);
        if (fromChat) {
            departName = intent.getStringExtra("depart_name");
            departSid = intent.getLongExtra("depart_sid", -1);
            personSid = intent.getLongExtra("person_sid", -1);
        }
        fromActivity = intent.getStringExtra("from_activity");
    }

    /**
     * 根据type和date返回起始日期、截至日期的毫秒值，按日统计返回当天的起止，否则返回月的起始日期和截至日期
     * @return
     */
    public long[] getDateRange() {
        if (type == 2) {
            return LegWorkDateUtils.getDayRange(date);
        } else {
            return LegWorkDateUtils.getMonthRange(date);
        }
    }

    /**
     * 加载数据
     * @param offset 起始偏移地址
     */
    public void loadStatistics(final int offset) {
        if (fromChat) {
            loadChatStatistics(offset);
        } else {
            // The header item is built only for the first page; later pages reuse the one already
            // held by the controller.
            if (offset == 0) {
                StatisticItem item = new StatisticItem();
                String labelTxt = getString(R.string.legwrk_person);
                // No choice and the all-members group both give the bare label; any other group
                // name is appended in parentheses.
                if (chosenDepart == null || getString(R.string.all_member).equals(chosenDepart.groupName)) {
                    item.title = labelTxt;
                } else {
                    item.title = labelTxt + "(" + chosenDepart.groupName + ")";
                }
                item.subtitle = (type == 2) ? getString(R.string.legwrk_statistics_day) : getString(R.string.legwrk_statistics_month);
                addStatistic(item);
            }
            long[] range = getDateRange();
            long startTime = range[0];
            long endTime = range[1];

            int under = 20;
            if (offset <= 0) {
                showError("");
            }
            List<Long> depIds = new ArrayList<Long>();
            // Group id 0 is sent when no department has been chosen.
            depIds.add(chosenDepart == null ? 0 : chosenDepart.groupId);
            // The previous response's detail goes with every request and is null before the first
            // response. The fixed count 20 is passed alongside the offset.
            LegWorkRepository.getMemberStatistics(statsVo == null ? null : statsVo.detail,
                    startTime,
                    endTime,
                    depIds,
                    offset,
                    under,
                    new RequestSingleCallbackImpl() {
                        @Override
                        public void onResult(Callback.CallbackInfo<?> info) {
                            onStatisticsLoaded(offset, info);
                        }
                    });
            // The listener is attached again on every load. A click opens that person's screen
            // with the same date and a flag that is true for every type except 2.
            controller.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    if (CollectionUtils.isValidIndex(pos, controller.getItems())) {
                        ContactEntry entry = controller.getItems().get(pos);
                        if (entry.getContact() != null) {
                            long currentuid = entry.getContact().serverId;
                            String name = entry.getContact().name;
                            AppRouter.LegworkIntents.startLegwrkPersonal(LegwrkStatisticsActivity.this, date, name, currentuid, type != 2);
                        }
                    }
                }
            });
        }
    }

    /**
     * 消息界面点进来与外勤的数据加载
     * @param offset 起始偏移地址
     */
    public void loadChatStatistics(final int offset) {
        // This path checks offset <= 0, where loadStatistics checks offset == 0, so a negative
        // offset also rebuilds the header here.
        if (offset <= 0) {
            StatisticItem item = new StatisticItem();
            String labelTxt = getString(R.string.legwrk_person);
            if (TextUtils.isEmpty(departName) || getString(R.string.all_member).equals(departName)) {
                item.title = labelTxt;
            } else {
                item.title = labelTxt + "(" + departName + ")";
            }
            item.subtitle = (type == 2) ? getString(R.string.legwrk_statistics_day) : getString(R.string.legwrk_statistics_month);
            addStatistic(item);
        }
        long[] range = getDateRange();
        long startTime = range[0];
        long endTime = range[1];

        int under = 20;
        if (offset <= 0) {
            showError("");
        }

        List<Long> depIds = new ArrayList<Long>();
        depIds.add(departSid);
        // Unlike the department path, this request also carries personSid from the intent.
        LegWorkRepository.getPersonMemberStatistics(statsVo == null ? null : statsVo.detail,
                startTime,
                endTime,
                personSid,
                depIds,
                offset,
                under,
                new RequestSingleCallbackImpl() {
                    @Override
                    public void onResult(Callback.CallbackInfo<?> info) {
                        onStatisticsLoaded(offset, info);
                    }
                });
        controller.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                //选中了对应人，进入对应人的详情; 不带部门
                if (CollectionUtils.isValidIndex(pos, controller.getItems())) {
                    ContactEntry entry = controller.getItems().get(pos);
                    if (entry.getContact() != null) {
                        long currentuid = entry.getContact().serverId;
                        String name = entry.getContact().name;
                        AppRouter.LegworkIntents.startLegwrkPersonal(LegwrkStatisticsActivity.this, date, name, currentuid, type != 2);
                    }
                }
            }
        });
    }

    public void onStatisticsLoaded(int offset, Callback.CallbackInfo<?> info) {
        // The response can arrive after the screen has closed; nothing is touched then.
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }
        onRefresh();
        controller.getNoDataText().setVisibility(View.GONE);
        // On error, the no-data text becomes a retry that reloads from offset 0, and the list and
        // header stay as they were.
        if (info.error) {
            controller.getNoDataText().setVisibility(View.VISIBLE);
            controller.getNoDataText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadStatistics(0);
                }
            });
            return;
        }

        StatisticItem item = controller.getStatisticsData();
        LegWorkMemberVo memberVo = (LegWorkMemberVo) info.data;
        List<MemberEntry> entries = memberVo.members;
        List<ContactEntry> items = convertToItems(entries);
        // Raises maxValue to the largest startTime on this page. For example, startTimes 30 and
        // 120 with maxValue 100 leave it at 120.
        if (entries != null) {
            for (MemberEntry entry : entries) {
                if (entry.startTime > maxValue) {
                    maxValue = entry.startTime;
                }
            }
        }

        // The daily view formats the date with the month-year pattern and shows the day number as
        // footer. Other types use the year pattern and the month number.
        String formatDate = getString(type == 2 ? R.string.date_format_month_year : R.string.date_format_year);
        item.description = TimeUtils.formatTime(date, formatDate, TimeUtils.getTimeZone());
        String footerDateFormat;
        String footerHint;
        if (type == 2) {
            footerDateFormat = "d";
            footerHint = getString(R.string.unit_ri);
        } else {
            footerDateFormat = "M";
            footerHint = getString(R.string.unit_month);
        }
        item.footer = TimeUtils.formatTime(date, footerDateFormat, TimeUtils.getTimeZone());
        item.hint = footerHint;
        item.count = memberVo.memberCount;
        item.total = memberVo.flag;

        List<ContactEntry> list = controller.getItems();
        // Pull-to-load is disabled only when the response reports a totalCount of 0.
        if (memberVo.totalCount == 0) {
            controller.setPullLoadEnabled(false);
        } else {
            controller.setPullLoadEnabled(true);
        }

        // The first page replaces the list. Later pages append only entries not already present,
        // judged by StatisticsPersonItem.equals, which compares contacts.
        if (offset == 0) {
            list.clear();
            list.addAll(items);
        } else {
            controller.finishLoadMore();
            for (ContactEntry entry : items) {
                if (!list.contains(entry)) {
                    list.add(entry);
                }
            }
        }
        // Sorting after the merge orders rows from every loaded page together.
        sortItemsByValue();
        addStatistic(item);
        setupRightButton();
        // Stored last, so the next request and onStatisticChanged work from this response.
        statsVo = memberVo;
    }

    @Override
    public void onStatisticChanged() {
        // 统计项或列表还没加载时，暂不处理
        if (controller.getStatisticsData() == null || controller.getItems() == null) {
            return;
        }
        // Asks for more starting at the last response's totalCount, or at 0 before any response.
        loadStatistics(statsVo == null ? 0 : statsVo.totalCount);
    }

    public void sortItemsByValue() {
        Collections.sort(controller.getItems(), new Comparator<ContactEntry>() {
            @Override
            public int compare(ContactEntry lhs, ContactEntry rhs) {
                // Orders by sort value, highest first: lhs 5 and rhs 3 give -2, which places lhs
                // earlier.
                return -(int)(lhs.getSortValue() - rhs.getSortValue());
            }
        });
    }

    public void loadLegworkLines() {
        long[] range = getDateRange();
        LegWorkRepository.getCCGroupLines(range[0], range[1], new RequestSingleCallbackImpl() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Callback.CallbackInfo<?> info) {
                if (info.error) {
                    try {
                        new ErrorMessages().showErrorToast(LegwrkStatisticsActivity.this, info.errorCode);
                    } catch (Exception e) {
                    }
                } else {
                    // Lines flagged unresolved are removed before they are counted.
                    lineVos = (ArrayList<LegWorkCCGroupLineVo>) info.dataList;
                    if (lineVos == null) {
                        lineVos = new ArrayList<LegWorkCCGroupLineVo>();
                    }
                    Iterator<LegWorkCCGroupLineVo> iterator = lineVos.iterator();

                    while (iterator.hasNext()) {
                        LegWorkCCGroupLineVo legWorkCCGroupLineVo = iterator.next();
                        if (legWorkCCGroupLineVo.unresolved) {
                            iterator.remove();
                        }
                    }

                    // The title bar's first right item is shown only when two or more lines
                    // remain.
                    if (lineVos == null || lineVos.size() <= 1) {
                        controller.getTitleBar().hideRightItem(0);
                    } else {
                        controller.getTitleBar().showRightItem(0);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.view_title_left:
            finish();
            break;
        case R.id.view_title_right:
            // 跳转到部门选择页面
            Intent intent = new Intent(this, CommonDepartChooseActivity.class);
            // Request code 72 is matched in onActivityResult. The chooser gets the filtered lines
            // and the current group id, or 0 when none is chosen.
            intent.putParcelableArrayListExtra("departs", lineVos);
            intent.putExtra("cur_gid", chosenDepart == null ? 0 : chosenDepart.groupId);
            intent.putExtra("title_str", date);
            intent.putExtra("append_string", getString(R.string.business_outside));
            startActivityForResult(intent, 72);
            break;
        case R.id.img_forward:
            // Nothing is sent when no current contact is set.
            Contact contact = MoaApplication.getInstance2().getCurrentContact();
            if (contact == null) {
                break;
            }
            ImJsonParser.ImStatistics stats = new ImJsonParser.ImStatistics();
            stats.personSid = contact.serverId;
            stats.date = date;
            if (fromChat) {
                stats.departmentName = departName;
                stats.departmentSid = departSid;
            } else {
                // Group id 0 sends an empty department name.
                if(chosenDepart != null && chosenDepart.groupId != 0L) {
                    stats.departmentName = chosenDepart.groupName;
                } else {
                    stats.departmentName = "";
                }
                stats.departmentSid = chosenDepart == null ? 0 : chosenDepart.groupId;
            }
            // The message type string follows the same day-or-month split as the date range.
            stats.type = (type == 2) ? "customervisitsDayStatistics" : "customervisitsMonthStatistics";
            stats.content = getString(R.string.legwrk_customer_statistics, TimeUtils.formatDateText(date, type == 2));
            TransformMessageSender.sendStatistics(this, stats);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 72:
                if (data != null) {
                    DepartChooseGroup dvo = data.getParcelableExtra("choose_depart");
                    // Reloads from the first page only when the returned group differs from the
                    // current one.
                    if (!dvo.equals(chosenDepart)) {
                        chosenDepart = dvo;
                        loadStatistics(0);
                    }
                }
                break;
            }
        }
    }

    /**
     * 把列表转换为item
     * @param entries
     * @return
     */
    public List<ContactEntry> convertToItems(List<LegWorkMemberVo.MemberEntry> entries) {
        List<ContactEntry> list = new ArrayList<ContactEntry>();
        if (entries != null) {
            // 转换
            for (MemberEntry legWorkMember : entries) {
                // Each member becomes a row whose value is its startTime. Its text is the
                // formatted endTime duration, or null when endTime is not positive.
                StatisticsPersonItem item = new StatisticsPersonItem();
                item.value = legWorkMember.startTime;

                Contact person = new Contact();
                person.name = legWorkMember.name;
                person.thumbLabel = legWorkMember.label;
                person.serverId = legWorkMember.uid;
                item.person = person;
                item.durationText = legWorkMember.endTime > 0 ?
                        getString(R.string.leg_time_length) + ":" + LegwrkItemController.formatDurationText(LegwrkStatisticsActivity.this, legWorkMember.endTime) : null;

                list.add(item);
            }
        }
        return list;
    }

    public class StatisticsPersonItem extends ContactEntry {
        public Contact person;
        public String durationText;
        public long value;

        @Override
        public Contact getContact() {
            return person;
        }

        @Override
        public long getId() {
            if (maxValue != 0) {
                // Scales value against maxValue: value 50 with maxValue 100 gives 50*800/100/10 =
                // 40. Values from 0 to maxValue therefore fall in 0..80, and multiplying first
                // keeps the integer division from dropping to 0 early.
                return value * 800L / maxValue / 10;
            } else {
                return 0;
            }
        }

        @Override
        public long getSortValue() {
            return value;
        }

        /**
         * Returns the duration text, not the person's name.
         */
        @Override
        public String getName() {
            return durationText;
        }

        @Override
        public boolean equals(Object o) {
            // Two entries are equal when their contacts are equal, which lets onStatisticsLoaded
            // skip duplicates between pages.
            if (o instanceof ContactEntry) {
                return ((ContactEntry) o).getContact().equals(getContact());
            } else {
                return super.equals(o);
            }
        }
    }

    /**
     * 检测地图按钮是否购买
     */
    public void checkMapIconConfig() {
        // Only type 1 checks the product status. The icon is shown only if the result reports it
        // bought and the screen is still alive.
        if (type != 1) return;
        StoreService3.loadProductStatus(ConfigureModule.LEGWORK_MAP, new ResultCallback<ProductStatus>() {
            @Override
            public void onSuccess(final ProductStatus result, List<ProductStatus> hasIrregularity) {
                if (isFinishing() || isActivityDestroyed() || result == null || !result.bought) {
                    return;
                }
                // The view change is posted to the UI thread, since the callback's thread is not
                // assumed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mapIcon.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onError(int errCode) {

            }
        });
    }

    public void openMap() {
        long[] range = getDateRange();
        // The map gets the same start and end times as the statistics.
        LegWorkNavigator.openMapModel(this, range[0], range[1]);
    }

    /**
     * 统计页面的统计客户按钮
     */
    public void setupRightButton() {
        // Registered again after every load. The click passes the chat department, or else the
        // chosen group (0 when none), together with date, personSid and type.
        controller.setCustomerNumberClickable(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Long> departIds = new ArrayList<>();
                if (fromChat) {
                    departIds.add(departSid);
                } else {
                    departIds.add(chosenDepart == null ? 0 : chosenDepart.groupId);
                }
                LegWorkNavigator.openCustomers(LegwrkStatisticsActivity.this, date, personSid, departIds, type);
            }
        });
    }
}
