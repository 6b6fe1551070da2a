/*
 * Shows one person's shifts for a week or month as a calendar grid at the top of the list, with
 * the person's shift types listed below it. newPageResult queries the table synchronously, keeps
 * every shift link except key -1, sorts them, and returns them as the list rows along with the
 * whole PwDetailVo. onExtraLoaded casts its extra to that detail and, on the UI thread, fills the
 * header views that onResume2 created, building grid cells through buildCellItems. dataType (0 for
 * week, 1 for month) decides both the query and how the grid's date range is worked out.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.service.PlanWorkAutoSwitch;
import com.garsadex.pocket.planwork.utils.PwCellUtils;
import com.garsadex.pocket.planwork.utils.PwDateUtils;
import com.garsadex.pocket.planwork.utils.PwPlanUtils;
import com.garsadex.pocket.planwork.utils.render.TableRenderer;
import com.garsadex.pocket.planwork.vo.PwDetailVo;
import com.garsadex.pocket.planwork.vo.PwRecordVo;
import com.garsadex.pocket.planwork.vo.PwShiftLinkVo;
import com.garsadex.pocket.planwork.vo.PwTableCellVo;
import com.garsadex.pocket.planwork.widget.grid.table.TableAdapter;
import com.garsadex.pocket.planwork.widget.grid.item.CellItem;
import com.garsadex.pocket.planwork.widget.grid.item.DisabledItem;
import com.garsadex.pocket.planwork.widget.grid.item.GrayTitleItem;
import com.garsadex.pocket.planwork.widget.grid.item.HeaderCellItem;
import com.garsadex.pocket.planwork.widget.grid.item.LinkedDayItem;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 个人表格汇总页
 */
public class PwStaffMyTableActivity extends BaseListTemplateNetActivity {
    /**
     * Read from the "extra_data" intent extra; when it is null, newPageResult returns a NO_RECORD
     * error and noDataTip stays unset.
     */
    private PwRecordVo recordVo;
    /**
     * 0 means week view and 1 means month view; the value defaults to 0 when the extra is missing,
     * and any other value makes buildCellItems return null, which hides the grid.
     */
    private int dataType;

    /**
     * Header views are rebuilt on each onResume2; onExtraLoaded does nothing while any of them is
     * still null.
     */
    private View headerView;
    private TextView dataText;
    private RecyclerView dataTable;
    /**
     * Created on the first onExtraLoaded for the current dataTable and reused by later loads.
     */
    private TableAdapter tableAdapter;

    /**
     * Holds the grid built by the latest load; it is null when the detail lacks the data the grid
     * needs.
     */
    private List<CellItem> cellItems;

    /** 本月暂无排班的提示 (列表为空时显示). */
    private String noDataTip;

    /**
     * Rows are keyed by whatever placeholderItem returns, which is null here.
     */
    @Override
    protected Object getItemKey(@NonNull Object o) {
        return placeholderItem((PwShiftLinkVo) o);
    }

    protected Object placeholderItem(@NonNull PwShiftLinkVo item) {
        return null;
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        recordVo = intent.getParcelableExtra("extra_data");
        dataType = intent.getIntExtra("extra_data_type", 0);
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        resetList();

        // A fresh header is inflated on every resume, and it stays hidden until onExtraLoaded has
        // data to show.
        headerView = inflateView(R.layout.view_pw_mytable_header, getHeaderView(), false);
        dataText = (TextView) headerView.findViewById(R.id.data_text);
        dataText.setVisibility(View.GONE);
        dataTable = (RecyclerView) headerView.findViewById(R.id.data_table);
        headerView.setVisibility(View.GONE);
        addHeaderView(headerView);

        // The period tip is the list's empty text: shown only while the month has no table (no
        // shift of this person), and only when a record with a period exists.
        if (recordVo != null && recordVo.times != null) {
            noDataTip = PwPlanUtils.formatPeriodTip(this, recordVo.times, dataType);
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.planwork_staff_use_my_table);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                TextView.class, R.string.look_all
        };
    }

    @Override
    protected void onLeftButtonClick() {
        this.finish();
    }

    @Override
    protected void onRightButtonClick() {
        PwNavigator.openTableAll(this, recordVo, dataType);
    }

    @Override
    protected boolean isLocalEnabled() {
        return false;
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }

    @Override
    protected BaseListTemplateNetActivity<PwShiftLinkVo>.TaskResult newPageResult(Object lastKey) {
        // Without a record there is nothing to query, so the load ends with an error and no rows.
        if (this.recordVo == null) {
            return new TaskResult(true, ErrorCodes.NO_RECORD, null);
        }

        // This call runs synchronously and its result is read right away, so it has to run off the
        // UI thread.
        Callback.CallbackInfo result = PlanWorkAutoSwitch.queryTable(
                recordVo.linkId,
                recordVo.id,
                dataType,
                ApplicationUtils.getServerId());
        // This stays empty if the query fails or the detail has no shift links, which leaves the
        // empty-list text showing.
        List<PwShiftLinkVo> shiftLinks = new ArrayList<PwShiftLinkVo>();

        PwDetailVo dataVo = null;
        if (!result.error) {
            dataVo = (PwDetailVo) result.data;
            if (dataVo != null && dataVo.shiftLinks != null) {
                Set<Map.Entry<Long, PwShiftLinkVo>> entries = dataVo.shiftLinks.entrySet();
                for (Map.Entry<Long, PwShiftLinkVo> entry : entries) {
                    // 跳过 id 为 -1 的班次
                    if (entry.getKey() == null || entry.getKey() != -1) {
                        shiftLinks.add(entry.getValue());
                    }
                }
                // Rows are listed in PwShiftLinkVo's natural order instead of the map's iteration
                // order.
                Collections.sort(shiftLinks);
            }
        }
        // dataVo is sent along with the rows and is null when the query failed; onExtraLoaded
        // casts its extra back to this type.
        return new TaskResult(result.error, result.errorCode, shiftLinks, dataVo);
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater l) {
        // Each row is drawn by TableRenderer from the sorted shift links.
        return TableRenderer.createView(this, getDataList(), position, convertView, parent, l, 1);
    }

    @Override
    public long getItemId2(int position) {
        PwShiftLinkVo item = (PwShiftLinkVo) getItem2(position);
        // Each row id is the shift link's id.
        return item.id;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    }

    @Override
    protected void onExtraLoaded(final Object extra) {
        // The extra can arrive off the UI thread, and views may only be changed on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwDetailVo dataVo = (PwDetailVo) extra;
                if (dataText == null || dataTable == null || headerView == null) {
                    return;
                }

                if (dataVo != null && dataVo.times != null) {
                    // The period text is refreshed only when the detail carries times.
                    dataText.setText(PwPlanUtils.formatTime(PwStaffMyTableActivity.this, dataVo.times, dataType));
                }

                if (tableAdapter == null) {
                    tableAdapter = new TableAdapter(PwStaffMyTableActivity.this, dataTable);
                }

                // A null result means the grid cannot be built, so the table is hidden and the
                // header still becomes visible.
                cellItems = buildCellItems(dataVo);
                if (cellItems == null) {
                    dataTable.setVisibility(View.GONE);
                } else {
                    tableAdapter.setItems(cellItems);
                    dataTable.setVisibility(View.VISIBLE);
                }

                headerView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getBackgroundColor() {
        return this.getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    @Override
    protected String getEmptyListText() {
        return noDataTip;
    }

    private List<CellItem> buildCellItems(PwDetailVo dataVo) {
        if (dataVo != null && dataVo.times != null
                && dataVo.shiftLinks != null
                && CollectionUtils.isNotEmpty(dataVo.lines) && CollectionUtils.isNotEmpty(dataVo.lines.get(0).cells)) {
            List<PwTableCellVo> pwCellVos = dataVo.lines.get(0).cells;
            List<CellItem> cellItems = new ArrayList<CellItem>();

            String[] weeks = getResources().getStringArray(R.array.week_time_arrrays);
            // Columns 5 and 6 get gray weekend titles and columns 0 to 4 plain ones; the string
            // array must hold at least seven entries.
            for (int i = 0; i < 7; i++) {
                if (i > 4) {
                    cellItems.add(new WeekendTitleItem(weeks[i]));
                } else {
                    cellItems.add(new WeekdayTitleItem(weeks[i]));
                }
            }

            Calendar startC = null;
            Calendar endC = null;
            if (dataType == 0) { // 周显
                // In week view the range comes straight from the detail's start and end times.
                startC = TimeUtils.toCalendar(dataVo.times.startTime);
                endC = TimeUtils.toCalendar(dataVo.times.endTime);
            } else if (dataType == 1) { // 月显
                startC = TimeUtils.getCalendar();
                // The day is set to 1 before the month changes so the calendar cannot roll over.
                // For example, if today is the 31st, switching to a 30-day month would otherwise
                // spill into the next month. Note that times.month is 1-based while Calendar.MONTH
                // is 0-based.
                startC.set(Calendar.DAY_OF_MONTH, 1);
                startC.set(Calendar.MONTH, dataVo.times.month - 1);
                startC.set(Calendar.YEAR, dataVo.times.year);
                endC = TimeUtils.getCalendar();
                endC.set(Calendar.DAY_OF_MONTH, 1);
                endC.set(Calendar.YEAR, dataVo.times.year);
                endC.set(Calendar.MONTH, dataVo.times.month - 1);
                // The last day is found only after year and month are set; a 30-day month gives 30
                // here.
                endC.set(Calendar.DAY_OF_MONTH, endC.getActualMaximum(Calendar.DAY_OF_MONTH));
            }

            if (startC == null) {
                // A dataType that is neither 0 nor 1 leaves startC null, so no grid is built.
                return null;
            }

            // This is the column of the first day. It sets the number of leading empties and
            // shifts the row-edge tests below. For example, with week = 2, day i = 5 gives (5+2)%7
            // == 0, so it starts a row, and i = 4 gives (4+2+1)%7 == 0, so it ends one.
            int week = TimeUtils.getDayOfWeek(startC) - 1;
            List<PwTableCellVo> cellList =
                    PwCellUtils.buildDayCells(pwCellVos, dataType, dataVo.times.startTime);
            // The loop assumes entry i is the day startTime + i days, and null entries are days
            // without a shift cell.
            for (int i = 0; i < cellList.size(); i++) {
                PwTableCellVo cellVo = cellList.get(i);
                if (cellVo == null) {
                    // A day without a shift shows only its day number, found by adding i whole
                    // days of 86400000 ms to the start time.
                    cellItems.add(new DateCellItem("" + PwDateUtils.getDayOfMonth(dataVo.times.startTime + i * 86400000L)));
                } else {
                    boolean start = (i + week) % 7 == 0;
                    boolean end = (i + week + 1) % 7 == 0;
                    boolean newBlock = isNewBlock(cellList, cellVo);
                    // Row edges count as empty neighbours too, so a run of shift cells is cut at
                    // each row boundary.
                    boolean pre = isPrevEmpty(cellList, cellVo) || start;
                    boolean text = isNextEmpty(cellList, cellVo) || end;
                    // The shift link can be missing from the map, and ShiftCellItem then gives a
                    // null name and color.
                    cellItems.add(new ShiftCellItem(String.valueOf(PwDateUtils.getDayOfMonth(cellVo.date)), dataVo.shiftLinks.get(cellVo.shiftId), start, end, newBlock, pre, text));
                }
            }

            // 首周前补空格，放在星期标题之后
            while (week-- > 0) {
                // Every empty is inserted at index 7, straight after the titles; since they are
                // all alike, their order does not matter. The post-decrement runs the loop exactly
                // week times.
                cellItems.add(7, new EmptyCellItem());
            }

            // 末周后补空格至周末
            int index = TimeUtils.getDayOfWeek(endC) - 1;
            // Adds 6 - index cells. For example, a last day in column 3 adds three empties
            // (columns 4, 5 and 6), and a last day in column 6 adds none.
            while (index++ != 6) {
                cellItems.add(new EmptyCellItem());
            }

            return cellItems;
        }
        return null;
    }

    /**
     * Finds vo's position with indexOf (the first equal element) and returns true when vo is
     * first, follows an empty day, or follows a different shift.
     */
    public boolean isNewBlock(List<PwTableCellVo> cellList, PwTableCellVo vo) {
        int i = cellList.indexOf(vo);
        i--;
        if (i < 0) return true;
        PwTableCellVo pre = cellList.get(i);
        if (pre == null) {
            return true;
        }
        return pre.shiftId != vo.shiftId;
    }

    /**
     * True when vo is the first entry or the entry before it is null.
     */
    public boolean isPrevEmpty(List<PwTableCellVo> cellList, PwTableCellVo vo) {
        int i = cellList.indexOf(vo);
        i--;
        return i < 0 ? true : cellList.get(i) == null;
    }

    /**
     * True when vo is the last entry or the entry after it is null.
     */
    public boolean isNextEmpty(List<PwTableCellVo> cellList, PwTableCellVo vo) {
        int i = cellList.indexOf(vo);
        i++;
        return i > cellList.size() - 1 ? true : cellList.get(i) == null;
    }

    /**
     * Title for columns 0 to 4 of the grid's first row.
     */
    private static class WeekdayTitleItem implements HeaderCellItem {
        private String text;

        public WeekdayTitleItem(String text) {
            this.text = text;
        }

        @Override
        public String getText() {
            return text;
        }
    }

    /**
     * Gray title for columns 5 and 6.
     */
    private static class WeekendTitleItem implements GrayTitleItem {
        private String text;

        public WeekendTitleItem(String text) {
            this.text = text;
        }

        @Override
        public String getText() {
            return text;
        }
    }

    /**
     * Padding cell placed before the first day and after the last day.
     */
    private static class EmptyCellItem implements com.garsadex.pocket.planwork.widget.grid.item.EmptyCellItem {
    }

    /**
     * Cell for a day without a shift; it shows only the day number.
     */
    private static class DateCellItem implements DisabledItem {
        private String text;

        public DateCellItem(String text) {
            this.text = text;
        }

        @Override
        public String getText() {
            return text;
        }
    }

    /**
     * Cell for a day with a shift. The row-edge and neighbour flags are fixed when buildCellItems
     * creates it, and only selected can change later.
     */
    private static class ShiftCellItem implements LinkedDayItem {
        private String text;
        private PwShiftLinkVo shiftLink;
        private boolean startOfWeek, endOfWeek;
        private boolean newBlock;
        private boolean prevEmpty, nextEmpty;
        private boolean selected;

        public ShiftCellItem(String text, PwShiftLinkVo shiftLink,
                             boolean startOfWeek, boolean endOfWeek,
                             boolean newBlock,
                             boolean prevEmpty, boolean nextEmpty) {
            this.text = text;
            this.shiftLink = shiftLink;
            this.startOfWeek = startOfWeek;
            this.endOfWeek = endOfWeek;
            this.newBlock = newBlock;
            this.prevEmpty = prevEmpty;
            this.nextEmpty = nextEmpty;
        }

        @Override
        public String getText() {
            return this.text;
        }

        @Override
        public String getShiftName() {
            // The link is null when the cell's shiftId was not in the detail's map.
            return this.shiftLink != null ? this.shiftLink.name : null;
        }

        @Override
        public String getColor() {
            return this.shiftLink != null ? this.shiftLink.color : null;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public boolean isStartOfWeek() {
            return this.startOfWeek;
        }

        @Override
        public boolean isEndOfWeek() {
            return this.endOfWeek;
        }

        @Override
        public boolean isNewBlock() {
            return newBlock;
        }

        @Override
        public boolean isPrevEmpty() {
            return prevEmpty;
        }

        @Override
        public boolean isNextEmpty() {
            return nextEmpty;
        }
    }
}
