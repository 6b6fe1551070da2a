/*
 * Shows a GridController-driven RecyclerView filled with a fixed sample set of cells and toasts
 * what is reported for any tapped cell. createItems adds cells in order: seven header cells, two
 * blank cells, five disabled day labels, 26 selectable days and two trailing blanks, 42 items in
 * all. The four nested item classes adapt plain strings and a selected flag to the grid's item
 * interfaces.
 */
package com.garsadex.pockettest.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.garsadex.pocket.planwork.widget.grid.core.GridController;
import com.garsadex.pocket.planwork.widget.grid.core.GridView;
import com.garsadex.pocket.planwork.widget.grid.item.CellItem;
import com.garsadex.pocket.planwork.widget.grid.item.DayItem;
import com.garsadex.pocket.planwork.widget.grid.item.DisabledItem;
import com.garsadex.pocket.planwork.widget.grid.item.EmptyCellItem;
import com.garsadex.pocket.planwork.widget.grid.item.HeaderCellItem;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class TestPlanGridActivity extends Activity{

    private RecyclerView recyclerView;
    private GridController adapter;
    private List<CellItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_plan_table);

        recyclerView = (RecyclerView) findViewById(R.id.rv);
        adapter = new GridController(this,recyclerView);

        items = createItems();
        adapter.setItems(items);
        adapter.setOnCellClickListener(new GridView.CellClickListener() {
            @Override
            public void onCellClick(int linearIndex, int row, int col, CellItem item) {
                // The row, column and linear index come from the grid. The item is printed with
                // Object's default toString, because none of the item classes override it.
                Toast.makeText(TestPlanGridActivity.this,"linearIndex = " + linearIndex + "  row = " + row + "  col = " + col + "  item = " + item, Toast.LENGTH_LONG).show();
            }
        });
    }

    private List<CellItem> createItems() {

        List<CellItem> items = new ArrayList<>();

        // headers
        for (int i = 0; i < 7; i++) {
            // Header texts are "0" to "6".
            items.add(new NamedItem( i + ""));
        }

        // empty cells
        for(int i= 0; i < 2; i++){
            items.add(new BlankItem());
        }

        // days
        int dayCount = 1;
        // dayCount runs on through both loops, so the disabled labels are "1" to "5" and the
        // selectable days are "6" to "31".
        for(int i = 0; i < 5; i++){
            items.add(new LabelItem(dayCount + ""));
            dayCount++;
        }
        for(int i = 0; i < 26; i++){
            items.add(new SelectableItem(dayCount + ""));
            dayCount++;
        }

        // empty cells
        for(int i= 0; i < 2; i++){
            items.add(new BlankItem());
        }

        return items;
    }

    /**
     * Header cell whose displayed text is the name given at construction.
     */
    private static class NamedItem implements HeaderCellItem {

        private String name;

        public NamedItem(String name) {
            this.name = name;
        }

        @Override
        public String getText() {
            return name;
        }
    }

    /**
     * Padding cell with no data; it only marks a position as empty.
     */
    private static class BlankItem implements EmptyCellItem {
    }

    /**
     * Day cell shown as disabled, carrying only its label.
     */
    private static class LabelItem implements DisabledItem {

        private String label;

        public LabelItem(String label) {
            this.label = label;
        }

        @Override
        public String getText() {
            return label;
        }
    }

    /**
     * Day cell with a mutable selected flag that starts false; its shift name and description are
     * always null.
     */
    private static class SelectableItem implements DayItem {

        private String label;
        private boolean selected;

        public SelectableItem(String label) {
            this.label = label;
        }

        @Override
        public String getText() {
            return label;
        }

        @Override
        public String getShiftName() {
            return null;
        }

        @Override
        public String getShiftDesc() {
            return null;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
