/*
 * Exercises MonthlyTableController and WeeklyTableController on one PocketRecyclerView, using
 * sample data made from the 888 strings "0" to "887". Both controllers are built up front, and the
 * weekly one is set up first. The menu item "switch" re-runs setup of the other controller, and
 * "grid" opens TestPlanGridActivity. Each TableSource cuts the strings into rows of eight: the
 * first cell of a row is its header, the rest are its items, and row 0 becomes the group header.
 * Tapping the title center either writes a random number into string 9 and pushes it into the
 * weekly source, or refreshes the monthly table.
 */
package com.garsadex.pockettest.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.garsadex.pocket.planwork.widget.table.controller.MonthlyTableController;
import com.garsadex.pocket.planwork.widget.table.controller.OnItemSelectListener;
import com.garsadex.pocket.planwork.widget.table.controller.TableSource;
import com.garsadex.pocket.planwork.widget.table.controller.WeeklyTableController;
import com.garsadex.pocket.planwork.widget.item.AddItem2;
import com.garsadex.pocket.planwork.widget.table.model.item.ColoredItem;
import com.garsadex.pocket.planwork.widget.item.DualTextItem;
import com.garsadex.pocket.planwork.widget.item.MemberItem;
import com.garsadex.pocket.planwork.widget.item.PairItem;
import com.garsadex.pocket.planwork.widget.item.SimpleItem;
import com.garsadex.pocket.planwork.widget.item.TypedItem;
import com.garsadex.pocket.planwork.widget.shift.model.ShiftItemList;
import com.garsadex.pocket.planwork.widget.tree.ItemGroup;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.ViewProvider;
import com.garsadex.pocket.uin.common.WindowHost;
import com.garsadex.pocket.uin.widget.PocketRecyclerView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TestPlanTableActivity extends Activity implements View.OnClickListener,ViewProvider,WindowHost {

    private PocketRecyclerView recyclerView;
    private MonthlyTableController listHelper;
    private WeeklyTableController gridHelper;
    /**
     * Both sources keep this same list, so the change onClick makes at index 9 is visible to
     * whichever source reads it next.
     */
    private List<String> items = new ArrayList<String>();
    /**
     * True while the weekly setup is the one last applied. "switch" picks the other setup first
     * and only then flips the flag.
     */
    private boolean listMode = true;
    /**
     * Kept so onClick can call setSelectedRow. It is assigned in setupGridView, which onCreate
     * runs, so it is non-null before any tap.
     */
    private TableSource gridData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_plan_table);
        // Center title taps are enabled so they reach onClick as R.id.view_title_center.
        TitleBar titleBar = TitleBar.create(this, this, null, this, R.string.just_test, this);
        titleBar.setCenterClickable(true);

        for (int i = 0; i < 888; i++) {
            items.add(i + "");
        }

        recyclerView = (PocketRecyclerView) findViewById(R.id.rv);

        // Both controllers are built on the same recyclerView before either one is set up.
        initGridHelper();
        initListHelper();

        setupGridView();

    }

    private void setupListView() {
        // Setup runs in a fixed order: setUp, range, data source, then the selection listener.
        listHelper.setUp();
        listHelper.updateRange(1,2);
        listHelper.setModel(new PlanListData(items));
        listHelper.setOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(int linearIndex, int row, int col, TypedItem item) {
                Toast.makeText(TestPlanTableActivity.this,"linearIndex = " + linearIndex + "  row = " + row + "  col = " + col + "  item = " + item, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setupGridView() {
        gridHelper.setUp();
        gridHelper.updateRange(1,3);
        // A new PlanGridData replaces the old one on every weekly setup, so later setSelectedRow
        // calls act on the current source.
        gridData = new PlanGridData(items);
        gridHelper.setModel(gridData);
        gridHelper.setOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(int linearIndex, int row, int col, TypedItem item) {
                Toast.makeText(TestPlanTableActivity.this,"linearIndex = " + linearIndex + "  row = " + row + "  col = " + col + "  item = " + item, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initListHelper() {
        listHelper = new MonthlyTableController(this, recyclerView, true);
    }

    private void initGridHelper() {
        gridHelper = new WeeklyTableController(this, recyclerView,true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items are matched by their title text, so these strings must stay the same as those
        // added in onCreateOptionsMenu.
        if (item.getTitle().equals("switch")) {
            if (listMode) {
                setupListView();
            } else {
                setupGridView();
            }
            listMode = !listMode;
            return true;
        }else if(item.getTitle().equals("grid")){
            Intent intent = new Intent(this,TestPlanGridActivity.class);
            startActivity(intent);
            return true;
        }
        return false;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("switch");
        menu.add("grid");
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_center:
                if (listMode) {
                    // Writes a value from 0 to 99 into string 9, then rebuilds only the cell at
                    // linear position 9 from that string before refreshing.
                    items.set(9, (new Random().nextInt(100)) + "");
                    gridData.setSelectedRow(9);
                    gridHelper.refresh();
                } else {
                    listHelper.refresh();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public View getView2(int id) {
        return findViewById(id);
    }

    @Override
    public Window getWindow2() {
        return TestPlanTableActivity.this.getWindow();
    }

    @Override
    public WindowManager getWindowManager2() {
        return TestPlanTableActivity.this.getWindowManager();
    }



    /**
     * Monthly data source whose rows are rebuilt, with fresh random colors, on every getModel
     * call.
     */
    private static class PlanListData extends TableSource {

        private int[] colors = {0x33F60000, 0x330000F6, 0x3300F600};

        private List<String> items;

        public PlanListData(List<String> items) {
            this.items = items;
        }

        @Override
        public ItemGroup getModel() {
            ItemGroup group = new ItemGroup();
            group.children = new ArrayList<ShiftItemList>(11);
            Random random = new Random();
            // 888 / 8 gives 111 rows of eight strings; integer division would drop any leftover
            // strings.
            for (int i = 0; i < items.size() / 8; i++) {
                ShiftItemList inner = new ShiftItemList();
                for (int j = 0; j < 8; j++) {
                    if (j == 0) {
                        if (i == 0) {
                            inner.header = MemberItem.getInstance();
                        } else {
                            inner.header = new TextCell(items.get(i * 8 + j));
                        }
                    } else {
                        if (i == 0) {

                            inner.addItem(new PairCell(items.get(i * 8 + j),items.get(i * 8 + j)));
                        } else {

                            // From row 3 on, a row has only its header and one add cell, because
                            // the loop breaks at j == 1; rows 1 and 2 get seven colored cells
                            // each.
                            if(i > 2){
                                inner.addItem(AddItem2.getInstance());
                                break;
                            } else{
                                inner.addItem(new ColoredCell(items.get(i * 8 + j),
                                        colors[random.nextInt(3)]));
                            }
                        }
                    }
                }
                if (i == 0) {
                    group.header = inner;
                } else {
                    group.children.add(inner);
                }
            }
            return group;
        }

        @Override
        public int getSelectedPosition() {
            // Fixed at 8, the first string of row 1.
            return 8;
        }

        @Override
        public void setSelectedRow(int position) {

        }
    }


    /**
     * Weekly data source. It keeps the group it last built so setSelectedRow can replace single
     * cells in place.
     */
    private static class PlanGridData extends TableSource {

        private ItemGroup model;

        private int[] colors = {0x33F60000, 0x330000F6, 0x3300F600};

        private List<String> items;

        public PlanGridData(List<String> items) {
            this.items = items;
        }

        @Override
        public ItemGroup getModel() {
            ItemGroup group = new ItemGroup();
            // Stored so setSelectedRow edits the group returned by the latest getModel call.
            model = group;
            group.children = new ArrayList<ShiftItemList>(11);
            Random random = new Random();
            for (int i = 0; i < items.size() / 8; i++) {
                ShiftItemList inner = new ShiftItemList();
                for (int j = 0; j < 8; j++) {
                    if (j == 0) {
                        if (i == 0) {
                            inner.header = MemberItem.getInstance();
                        } else {
                            inner.header = new TextCell(items.get(i * 8 + j));
                        }
                    } else {
                        if (i == 0) {
                            inner.addItem(new SplitCell(items.get(i * 8 + j),items.get(i * 8 + j)));
                        } else {
                            inner.addItem(new ColoredCell(items.get(i * 8 + j),
                                    colors[random.nextInt(3)]));
                        }
                    }
                }
                if (i == 0) {
                    group.header = inner;
                } else {
                    group.children.add(inner);
                }
            }
            return group;
        }

        @Override
        public int getSelectedPosition() {
            return 8;
        }

        @Override
        public void setSelectedRow(int position) {
            // Positions run over each row's header followed by its items, counting row 0 first.
            // For example, with 8 cells per row, position 9 falls in the first child row (8 to
            // 15); it is not that row's start, so item 9 - 8 - 1 = 0 is replaced. A position at a
            // row's start replaces that row's header instead.
            int rowCount = model.header.getCount();
            // The new cell text is read from the shared list, so onClick's update to index 9
            // appears here; the position must be a valid index into items.
            String text = items.get(position);
            if (position >= rowCount) {
                int start = 0;
                start += rowCount;
                for (ShiftItemList row : model.children) {
                    int count = row.getCount();
                    if (position < start + count) {
                        if (position == start) {
                            TextCell cell = new TextCell(text);
                            row.setHeader(cell);
                        } else {
                            ColoredCell cell = new ColoredCell(text,
                                    colors[new Random().nextInt(3)]);
                            row.setItem(position - start - 1, cell);
                        }
                        break;
                    }
                    // A position past the last row matches no row, and the loop ends without
                    // changing anything.
                    start += count;
                }
            } else {
                if (position == 0) {
                    MemberItem header = MemberItem.getInstance();
                    model.header.setHeader(header);
                } else {
                    ColoredCell cell = new ColoredCell(text,
                            colors[new Random().nextInt(3)]);
                    model.header.setItem(position - 1, cell);
                }
            }
        }
    }

    /**
     * Header cell that displays a single text label.
     */
    private static class TextCell extends SimpleItem {
        private String text;

        public TextCell(String text) {
            this.text = text;
        }

        @Override
        public String getLabel() {
            return text;

        }
    }

    private static class ColoredCell  extends ColoredItem {
        private String text;
        private int color;

        public ColoredCell(String text, int color) {
            this.text = text;
            this.color = color;
        }

        @Override
        public String getText() {
            return text;
        }

        /**
         * The color value is returned as the view type, so each of the three colors gives a
         * different type.
         */
        @Override
        public int getViewType() {
            return color;
        }
    }

    /**
     * Two-text cell used in the monthly group header row; it has the same shape as SplitCell but a
     * different base class.
     */
    private static class  PairCell extends DualTextItem{

        private String first;
        private String second;

        public PairCell(String first, String second){
            this.first = first;
            this.second = second;
        }

        @Override
        public String getFirstText() {
            return first;
        }

        @Override
        public String getSecondText() {
            return second;
        }
    }

    /**
     * Two-text cell used in the weekly group header row.
     */
    private static class SplitCell extends PairItem{

        private String first;
        private String second;

        public SplitCell(String first, String second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public String getFirstText() {
            return first;
        }

        @Override
        public String getSecondText() {
            return second;
        }
    }

}
