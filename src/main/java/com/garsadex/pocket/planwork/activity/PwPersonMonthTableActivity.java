/*
 * Lets the user give one member a shift for each day of a month and returns the choices to the
 * caller. onResume2 builds the grid: seven weekday headers, cells made from PwCellUtils' month
 * beans, and EmptyCell padding, with every ShiftCell starting unassigned. Tapping a ShiftCell
 * opens ShiftSelectLayout; picking a shift stores it in that cell and sets shiftChanged. The shift
 * list comes from the intent or, when absent, from action 101, whose result is forwarded to the
 * callback installed by the latest cell tap. The ok button returns the list, the row and one shift
 * per day, but only once every day has a shift.
 */
package com.garsadex.pocket.planwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.planwork.activity.shift.ShiftDisplayFormat;
import com.garsadex.pocket.planwork.service.PwMonthDataLoader;
import com.garsadex.pocket.planwork.utils.PwActionUtils;
import com.garsadex.pocket.planwork.utils.PwCellUtils;
import com.garsadex.pocket.planwork.utils.PwDateUtils;
import com.garsadex.pocket.planwork.vo.PwDetailVo;
import com.garsadex.pocket.planwork.vo.PwShiftLinkVo;
import com.garsadex.pocket.planwork.vo.PwTableCellVo;
import com.garsadex.pocket.planwork.vo.PwTimesVo;
import com.garsadex.pocket.planwork.widget.ShiftSelectLayout;
import com.garsadex.pocket.planwork.widget.grid.cell.CellListeners.CellClickListener;
import com.garsadex.pocket.planwork.widget.grid.cell.PwCellAdapter;
import com.garsadex.pocket.planwork.widget.grid.item.CellItem;
import com.garsadex.pocket.planwork.widget.grid.item.DayItem;
import com.garsadex.pocket.planwork.widget.grid.item.DisabledItem;
import com.garsadex.pocket.planwork.widget.grid.item.EmptyCellItem;
import com.garsadex.pocket.planwork.widget.grid.item.HeaderCellItem;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 一人多班次选择
 */
public class PwPersonMonthTableActivity extends BaseActivity implements CellClickListener {

    private Contact member;
    private PwTimesVo times;
    /**
     * Available shifts; null until passed in or loaded by action 101, and edited in place by the
     * shift picker.
     */
    private ArrayList<PwShiftLinkVo> shiftLinks;
    /**
     * Row index from the caller, returned unchanged in the ok result so the caller can match the
     * answer; -1 when the extra is absent.
     */
    private int selectRow;//行

    private RecyclerView recyclerView;
    private PwCellAdapter adapter;
    private ShiftSelectLayout shiftSelectLayout;
    private TextView shiftHintView;
    /**
     * Grid items in adapter order: seven headers first, then padding and day cells; onCellClick
     * looks up a tapped cell by its index here.
     */
    private List<CellItem> cells;

    /**
     * Set only when a shift is picked for a day; it makes finish() go through PwActionUtils.c
     * instead of closing at once.
     */
    private boolean shiftChanged = false;//false-shiftLinks没变

    /**
     * Installed on each day tap and given the action 101 result so the open picker is refilled;
     * before the first tap it is null and the result is only stored.
     */
    private Callback callback;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        member = intent.getParcelableExtra("extra_member");
        times = intent.getParcelableExtra("extra_time");
        selectRow = intent.getIntExtra("extra_select_row",-1);
        // shiftLinks stays null when the extra is absent, and that null is what makes refreshData
        // load it.
        if (intent.hasExtra("extra_shift_data")) {
            shiftLinks = intent.getParcelableArrayListExtra("extra_shift_data");
        }
        return super.parseIntentExtras(intent);
    }

    @Override
    protected String getLoggingTag() {
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_pw_person_month_table;
    }

    @Override
    public boolean isTitleEnabled() {
        return false;
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.title_ok};
    }

    @Override
    public String getTitleText() {
        return getString(R.string.planwork_core_person_month_table_title, member.name, times.year, times.month);
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    public void finish() {
        // Unchanged: close at once, still returning the current shift list, which may have been
        // loaded or edited in the picker, under RESULT_FIRST_USER rather than RESULT_OK.
        if (!shiftChanged) {
            if (shiftLinks != null) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("extra_shift_data", shiftLinks);
                setResult(Activity.RESULT_FIRST_USER, intent);
            }
            super.finish();
        } else {
            // Changed: the result is set and the base finish called only inside the listener
            // handed to PwActionUtils.c; calling the base finish skips this override.
            PwActionUtils.c(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shiftLinks != null) {
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("extra_shift_data", shiftLinks);
                        setResult(Activity.RESULT_FIRST_USER, intent);
                    }
                    PwPersonMonthTableActivity.super.finish();
                }
            });
        }
    }

    @Override
    protected void onRightButtonClick() {
        // A single day without a shift blocks the ok result.
        if (!isFilledUp()) {
            showToast(R.string.planwork_core_person_month_table_no_fill_up_tip);
        } else {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("extra_shift_data", shiftLinks);
            intent.putExtra("extra_select_row", selectRow);
            // One shift per day in grid order, built by collectShiftLinks.
            intent.putExtra("extra_select_data", collectShiftLinks());
            setResult(RESULT_OK, intent);
            // Calls the base finish directly, so the shiftChanged check in the override is
            // skipped.
            super.finish();
        }
    }

    @Override
    public void onResume2() {
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        shiftSelectLayout = (ShiftSelectLayout) findViewById(R.id.cus_shift_select);
        shiftHintView = (TextView) findViewById(R.id.txt_bg_shift_select);
        // An empty listener still makes the hint view clickable, so taps on it are consumed and do
        // not reach the views beneath.
        shiftHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        shiftHintView.setVisibility(View.VISIBLE);

        adapter = new PwCellAdapter(this, recyclerView);
        adapter.setOnCellClickListener(this);

        // The table starts with no stored cells and an empty shift map, so every day cell built
        // from it has no shift yet.
        PwDetailVo detailVo = new PwDetailVo();
        detailVo.times = times;
        detailVo.cells = new ArrayList<PwTableCellVo>();
        detailVo.shiftLinks = new HashMap<Long, PwShiftLinkVo>();
        cells = buildCells(detailVo);
        adapter.setCells(cells);
    }

    @Override
    protected void refreshData() {
        // Loads only when the intent supplied no list; a list that was passed in or already loaded
        // is kept.
        if (shiftLinks == null) {
            loadShiftLinks();
        }
    }

    private void loadShiftLinks() {
        dispatchAction(101, 0);
    }

    @Override
    public Object runTask(int action, int subAction, Object... params) {
        switch (action) {
            case 101:
                return PwMonthDataLoader.load(0L, 0);
        }
        return null;
    }

    @Override
    public void onTaskResult(int action, int subAction, Object result) {
        switch (action) {
            case 101:
                CallbackInfo<ArrayList<PwShiftLinkVo>> callbackInfo = (CallbackInfo<ArrayList<PwShiftLinkVo>>) result;
                // On error the previous shiftLinks is kept; the callback gets the result either
                // way.
                if (!callbackInfo.error) {
                    shiftLinks = callbackInfo.data;
                }
                if(callback!=null){
                    callback.deliver(callbackInfo);
                }
                break;
        }
    }

    private List<CellItem> buildCells(PwDetailVo table) {
        // Returns null when the table, its times or its shift map is missing.
        if (table == null || table.times == null || table.shiftLinks == null) {
            return null;
        }
        List<CellItem> cells = new ArrayList<CellItem>();
        String[] weekScheme = getResources().getStringArray(R.array.week_time_arrrays);
        // The first seven items form the weekday header row, in the order of the resource array.
        for (int d = 0; d < 7; d++) {
            cells.add(new WeekdayCell(weekScheme[d]));
        }

        int firstDay = 1;
        List<PwTableCellVo> beans = PwCellUtils.buildMonthCells(PwDateUtils.getMonthStart(times), firstDay, table.times.startTime);

        int emptyColumns = PwCellUtils.getLeadingEmptyCount(table.times.startTime);
        for (int i = 0; i < beans.size(); i++) {
            PwTableCellVo cell = beans.get(i);
            // A null bean, or any of the first emptyColumns beans, becomes a disabled placeholder
            // instead of a day.
            if (cell == null || (emptyColumns > 0 && i < emptyColumns)) {//空
                // The label counts on from the start date: with startTime on the 5th and i = 2 the
                // text is "7".
                cells.add(new PlaceholderCell(PwDateUtils.getDayOfMonth(table.times.startTime) + i + ""));
            } else {
                // The map from onResume2 is empty, so the lookup gives null and the day starts
                // unassigned.
                cells.add(new ShiftCell(PwDateUtils.getDayOfMonth(cell.date) + "", table.shiftLinks.get(cell.shiftId)));
            }
        }

        Calendar start = TimeUtils.getCalendar();
        // The day is set to 1 before month and year so a current day past the target month's
        // length cannot roll over; on the 31st, setting February would otherwise move the date
        // into March.
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.MONTH, table.times.month - 1);
        start.set(Calendar.YEAR, table.times.year);
        Calendar end = TimeUtils.getCalendar();
        end.set(Calendar.DAY_OF_MONTH, 1);
        end.set(Calendar.YEAR, table.times.year);
        end.set(Calendar.MONTH, table.times.month - 1);
        // With the month fixed, the day becomes the month's last day, and its weekday decides the
        // trailing padding.
        end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));


        // pad the first week before the 1st and the last week after the month's end
        int dayInMoth = TimeUtils.getDayOfWeek(start) - 1;
        while (dayInMoth-- != 0) {
            // Each pad goes in at index 7, right after the header row; if getDayOfWeek gives 3 for
            // the 1st, two EmptyCells are inserted.
            cells.add(7, new EmptyCell());
        }

        dayInMoth = TimeUtils.getDayOfWeek(end) - 1;
        // Appends until the counter passes 6: a value of 4 for the last day adds two cells and
        // fills out the final row.
        while (dayInMoth++ != 6) {
            cells.add(new EmptyCell());
        }

        return cells;
    }

    @Override
    public void onCellClick(final int rowIndex, int row, int column, final CellItem cell) {
        // Headers, padding and placeholders carry no day, so taps on them do nothing.
        if (cell instanceof WeekdayCell || cell instanceof EmptyCell || cell instanceof PlaceholderCell) {
            return;
        }

        shiftHintView.setVisibility(View.GONE);
        // The Callback passed here reloads the shift list through action 101.
        PwActionUtils.showShiftSelect(shiftSelectLayout, shiftLinks, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> result) {
                loadShiftLinks();
            }
        }, new PwActionUtils.OnPwShiftClickListener() {
            @Override
            public void onClick(PwShiftLinkVo bean) {
                shiftChanged = true;
                // The picked shift is merged into the shared list before the tapped cell is
                // updated.
                PwActionUtils.updateShiftLinks(shiftLinks, bean);
                // rowIndex is used as the cell's index in cells; only a ShiftCell takes the shift.
                CellItem currCell = cells.get(rowIndex);
                if (currCell instanceof ShiftCell) {
                    ((ShiftCell) currCell).setShiftLink(bean);
                    adapter.clearSelection();
                    adapter.refresh();
                }
                shiftHintView.setVisibility(View.VISIBLE);
                shiftSelectLayout.hide();
            }
        }, new PwActionUtils.OnPwShiftLayoutListener() {

            @Override
            public void onShiftSelected(ShiftSelectLayout shiftSelectLayout2, PwShiftLinkVo newBean) {
                // Edited shifts replace the entry with the same id, and new ones are appended. If
                // shiftLinks is null here, a new list is started.
                boolean found = false;
                if (CollectionUtils.isNotEmpty(shiftLinks)) {
                    for (int i = 0; i < shiftLinks.size(); i++) {
                        if (shiftLinks.get(i).id == newBean.id) {
                            shiftLinks.set(i, newBean);
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    if (shiftLinks == null) {
                        shiftLinks = new ArrayList<PwShiftLinkVo>();
                    }
                    shiftLinks.add(newBean);
                }
                // The picker is refilled from the whole updated list, not just the changed entry.
                shiftSelectLayout2.setDatas(ShiftDisplayFormat.ShiftLinkAdapterHelper.buildLinkItems(PwPersonMonthTableActivity.this, shiftLinks));
            }
        });
        // Replaced on every tap, so a pending action 101 result reaches the picker opened last.
        callback = new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> result) {
                PwActionUtils.setShiftLinks(shiftSelectLayout, (CallbackInfo<ArrayList<PwShiftLinkVo>>) result);
            }
        };
    }

    private boolean isFilledUp() {
        // Returns true when no ShiftCell is unassigned, which includes a grid with no ShiftCell at
        // all.
        for (CellItem cell : cells) {
            if (cell instanceof ShiftCell) {
                if (((ShiftCell) cell).getShiftLink() == null) {
                    return false;
                }
            }
        }
        return true;
    }

    private ArrayList<PwShiftLinkVo> collectShiftLinks() {
        // This local list shadows the field, and the field is left unchanged.
        ArrayList<PwShiftLinkVo> shiftLinks = new ArrayList<PwShiftLinkVo>();
        for (CellItem cell : cells) {
            if (cell instanceof ShiftCell) {
                // One entry per ShiftCell in grid order, so the i-th entry belongs to the i-th day
                // cell.
                shiftLinks.add(((ShiftCell) cell).getShiftLink());
            }
        }
        return shiftLinks;
    }

    /**
     * Header cell that shows one label from the week array.
     */
    private static class WeekdayCell implements HeaderCellItem {

        private String label;

        public WeekdayCell(String label) {
            this.label = label;
        }

        @Override
        public String getText() {
            return label;
        }
    }

    /**
     * Disabled cell with a day-number label; onCellClick ignores it.
     */
    private static class PlaceholderCell implements DisabledItem {

        private String label;

        public PlaceholderCell(String label) {
            this.label = label;
        }

        @Override
        public String getText() {
            return label;
        }

    }

    /**
     * Blank padding before the 1st or after the month's last day.
     */
    private static class EmptyCell implements EmptyCellItem {

    }

    /**
     * Day cell holding its label, its assigned shift and the selected flag that the adapter reads
     * and writes.
     */
    private static class ShiftCell implements DayItem {
        private String label;
        private PwShiftLinkVo shiftLink;
        private boolean selected;

        public ShiftCell(String label, PwShiftLinkVo shiftLink) {
            this.label = label;
            this.shiftLink = shiftLink;
        }

        @Override
        public String getText() {
            return label;
        }

        @Override
        public String getShiftName() {
            // Name, description and color all come from the assigned shift and are null while the
            // day has none.
            return shiftLink != null ? shiftLink.name : null;
        }

        @Override
        public String getShiftDesc() {
            return shiftLink != null ? shiftLink.desc : null;
        }

        @Override
        public String getColor() {
            return shiftLink != null ? shiftLink.color : null;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setShiftLink(PwShiftLinkVo shiftLink) {
            this.shiftLink = shiftLink;
        }

        public PwShiftLinkVo getShiftLink() {
            return shiftLink;
        }
    }
}
