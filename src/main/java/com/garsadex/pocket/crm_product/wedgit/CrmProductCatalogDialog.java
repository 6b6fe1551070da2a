/*
 * Lets the user walk a product-class tree one level at a time and pick a class, the "all" entry or
 * the "no class" entry. Classes are first read from the local store on a background task and shown
 * with the path to the current selection. They are then reloaded from the network and redrawn, and
 * a selection that no longer exists is dropped and reported through OnCatalogSelectListener.
 * displayedCatalogs is what the adapter draws, while levelStack keeps one saved list per level
 * with currentLevel as the index of the top entry. Opening a row with children pushes a level, and
 * the back row pops one; rows without children go to OnCatalogPickListener.
 */
package com.garsadex.pocket.crm_product.wedgit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_product.pojo.CrmProductClass;
import com.garsadex.pocket.crm_product.service.CrmProductSyncService;
import com.garsadex.pocket.sangforwidget.BaseCatalogDialog;
import com.garsadex.pocket.ui.widget.ListViewForScrollView;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 产品模块特有的带有分类层级的Dialog
 */
@Deprecated
public class CrmProductCatalogDialog extends BaseCatalogDialog implements AdapterView.OnItemClickListener {
    private OnCloseClick closeListener;
    private OnCatalogPickListener pickListener;
    /**
     * listView
     */
    private ListViewForScrollView listView;
    /**
     * 返回到上一级按钮
     */
    private LinearLayout backLayout;

    /**
     * 显示条目
     */
    private List<CrmProductClass> displayedCatalogs = new ArrayList<>();
    /**
     * 所有的产品大类
     */
    private List<CrmProductClass> allCatalogs = new ArrayList<>();

    /**
     * Draws displayedCatalogs; it is created in bindList, so every notifyDataSetChanged call here
     * assumes bindList has already run.
     */
    private CatalogAdapter adapter;

    /**
     * The listener is called once the network reload has settled the selection, with null when the
     * selection was dropped.
     */
    public void setSelectListener(OnCatalogSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    private OnCatalogSelectListener selectListener;
    /**
     * 选中的产品大类
     */
    private CrmProductClass selectedCatalog;

    /**
     * 初始化路径
     */
    private List<CrmProductClass> initialPath;
    /**
     * 用来存每一级的列表
     */
    private List<List<CrmProductClass>> levelStack;
    /**
     * 当前的级数，从0开始计算
     */
    private int currentLevel;

    private TextView titleView;

    /**
     * selected marks the checked row and decides which level opens first; path, when not null,
     * takes precedence and is matched against loaded classes by findFirstMatch.
     */
    public CrmProductCatalogDialog(Context context, CrmProductClass selected, List<CrmProductClass> path) {
        super(context);
        this.setCanceledOnTouchOutside(false);
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The repeat-count check acts only on the first back-key event, so a held key does
                // not run this again; the context is cast to Activity, so it must be one.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    CrmProductCatalogDialog.this.dismiss();
                    ((Activity) context).finish();
                }
                // Returning false leaves the key event to the dialog's default handling as well.
                return false;
            }
        });

        this.selectedCatalog = selected;

        this.initialPath = path;

        // Starts empty; showCatalogPath or showFlatList fill it once classes are loaded.
        this.levelStack = new ArrayList<>();
    }

    @Override
    protected void initLayout(FrameLayout parent, LinearLayout tagLayout) {
        super.initLayout(parent, tagLayout);
        // closeView comes from the base class's initLayout, so super must run first.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
    }

    @Override
    protected Integer getTitleLayoutId() {
        return R.layout.view_title_filter_dialog;
    }

    @Override
    protected void initTitleView(View parent) {
        titleView = (TextView) parent.findViewById(R.id.tv_title_of_single_dialog);

    }

    @Override
    protected void initBottomView(View parent) {
        // do nothing
    }

    @Override
    protected void initContentView(View parent) {
        listView = (ListViewForScrollView) parent.findViewById(R.id.listView);
        backLayout = (LinearLayout) parent.findViewById(R.id.layout_back);
    }

    @Override
    protected Integer getFooterLayoutId() {
        return null;
    }

    /** The text of the dialog's title. */
    public void setDialogTitle(String title) {
        // Does nothing if called before initTitleView has found the title view.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setCloseListener(OnCloseClick closeListener) {
        this.closeListener = closeListener;
    }

    public void setPickListener(OnCatalogPickListener pickListener) {
        this.pickListener = pickListener;
    }

    /**
     * Needs listView and backLayout from initContentView, so it must run after the content views
     * are bound; it ends by starting the class load.
     */
    public void bindList() {
        adapter = new CatalogAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The back row's first visibility comes from the initial path or selection;
        // showCatalogPath and showFlatList may change it again once data arrives.
        if (initialPath != null) {
            if (initialPath.get(0).parent == null) {
                backLayout.setVisibility(View.GONE);
            } else {
                backLayout.setVisibility(View.VISIBLE);
            }
        } else if (selectedCatalog != null) {
            if (selectedCatalog.parent == null) {
                backLayout.setVisibility(View.GONE);
            } else {
                // A selection whose parentId is 0 sits at the top level, so there is nothing to go
                // back to.
                if(selectedCatalog.parentId == 0){
                    backLayout.setVisibility(View.GONE);
                }else {
                    backLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            backLayout.setVisibility(View.GONE);
        }

        // Popping discards the saved list for the current level and shows the one below it,
        // keeping levelStack's last index equal to currentLevel.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 移除最后一个后退一级
                levelStack.remove(currentLevel);
                currentLevel--;
                displayedCatalogs.clear();
                displayedCatalogs.addAll(levelStack.get(currentLevel));
                // The root level is saved without its synthetic rows, so the "all" row at the top
                // and the "no class" row at the end are added back each time.
                if (currentLevel <= 0) {
                    // 说明已经到了根
                    backLayout.setVisibility(View.GONE);
                    displayedCatalogs.add(0, createSpecialItem(0));
                    displayedCatalogs.add(createSpecialItem(-1));
                } else {
                    if (CollectionUtils.isNotEmpty(displayedCatalogs)) {
                        CrmProductClass temp = displayedCatalogs.get(0);
                        // The isFake check keeps a level that was saved with its "all of" row
                        // already in front, as showCatalogPath stores it, from getting a second
                        // one.
                        if (!temp.isFake && temp.parent != null) {
                            displayedCatalogs.add(0, createAllOfItem(temp.parent));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        loadRootCatalogs();
    }

    /**
     * A row with children opens its level; any other row, including the synthetic ones, is treated
     * as the user's pick.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CrmProductClass cpc = displayedCatalogs.get(position);
        if (CollectionUtils.isNotEmpty(cpc.children)) {
            displayedCatalogs.clear();
            displayedCatalogs.addAll(cpc.children);

            // The first child is taken before sorting, so the parentId check below looks at the
            // list as it was stored.
            CrmProductClass temp = displayedCatalogs.get(0);

            CrmProductClass.sortBySortId(displayedCatalogs);

            // For example, opening class 12 whose children have parentId 12 puts "all of" class 12
            // in front, so the class itself can still be picked at this level.
            if (temp.parentId == cpc.id) {
                displayedCatalogs.add(0, createAllOfItem(cpc));
            }
            adapter.notifyDataSetChanged();
            currentLevel++;
            // The raw children list is saved, without the "all of" row; the back handler re-adds
            // it when this level is shown again.
            levelStack.add(cpc.children);
            backLayout.setVisibility(View.VISIBLE);
        } else {
            if (pickListener != null) {
                // Position 0 is the "all" or "all of" row, so only then does the listener also
                // receive the whole displayed list as the path; other picks pass null.
                if (position == 0) {
                    pickListener.onCatalogPicked(displayedCatalogs.get(position), displayedCatalogs);
                } else {
                    pickListener.onCatalogPicked(displayedCatalogs.get(position), null);
                }
            }
        }
    }

    /**
     * Reads the locally stored classes off the UI thread and hands the result to onCatalogsLoaded
     * on the UI thread.
     */
    private void loadRootCatalogs() {
        new BackgroundTask2() {
            @Override
            protected Object doInBackground(Object[] params) {
                return loadCatalogs(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onCatalogsResult((Callback.CallbackInfo) result);
            }

            protected Callback.CallbackInfo<CrmProductClass> loadCatalogs(Object... params) {
                return CrmProductSyncService.getClassLocal();
            }

            protected void onCatalogsResult(Callback.CallbackInfo<CrmProductClass> callback) {
                onCatalogsLoaded(callback);
            }
        }.execute();
    }

    /**
     * Same flow as loadRootCatalogs, but fetches the classes from the network and routes the
     * result to onSharedCatalogsLoaded.
     */
    private void loadSharedCatalogs() {
        new BackgroundTask2() {
            @Override
            protected Object doInBackground(Object[] params) {
                return loadCatalogs(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onCatalogsResult((Callback.CallbackInfo) result);
            }

            protected Callback.CallbackInfo<CrmProductClass> loadCatalogs(Object... params) {
                return CrmProductSyncService.getClassNetSync();
            }

            protected void onCatalogsResult(Callback.CallbackInfo<CrmProductClass> callback) {
                onSharedCatalogsLoaded(callback);
            }
        }.execute();
    }

    /**
     * A null, failed or empty local result skips straight to the network load without drawing
     * anything.
     */
    private void onCatalogsLoaded(Callback.CallbackInfo<CrmProductClass> callback) {
        if (callback == null) {
            loadSharedCatalogs();
        } else if (callback.error) {
            loadSharedCatalogs();
        } else {
            // 读取成功
            List<CrmProductClass> temp = new ArrayList<>(callback.dataList);
            // The copy taken above keeps later changes to allCatalogs apart from the callback's
            // own list.
            if (CollectionUtils.isNotEmpty(temp)) {
                allCatalogs.clear();
                allCatalogs.addAll(temp);

                CrmProductClass root = new CrmProductClass();
                root.id = 0;

                // A synthetic root with id 0 gathers the top-level classes; the lists it returns
                // are what showCatalogPath searches for parents.
                List<CrmProductClass> root_childs = CrmProductClass.buildChildren(temp, 0, root);

                CrmProductClass.sortBySortId(root_childs);

                // Reset before showCatalogPath, which counts levels upward from zero as it
                // rebuilds levelStack.
                currentLevel = 0;
                // 显示初始路径
                if (initialPath == null) {
                    showCatalogPath(temp, root_childs, selectedCatalog);
                } else {
                    // 这里要去找到第一个匹配的路径
                    CrmProductClass first = findFirstMatch(allCatalogs, initialPath);
                    // If no element of the initial path is among the loaded classes, the dialog
                    // falls back to the selection passed in.
                    if (first != null) {
                        showCatalogPath(temp, root_childs, first);
                    } else {
                        showCatalogPath(temp, root_childs, selectedCatalog);
                    }
                }
                // The dialog is shown only after the local tree is drawn; the network load then
                // rebuilds the same lists.
                show();
                loadSharedCatalogs();
            } else {
                loadSharedCatalogs();
            }
        }
    }

    /**
     * Rebuilds the tree from the network result as onCatalogsLoaded does, but also clears a
     * selection or initial path that matches nothing in the new data; a failed or empty result
     * changes nothing.
     */
    private void onSharedCatalogsLoaded(Callback.CallbackInfo<CrmProductClass> callback) {
        if (callback != null && !callback.error) {
            // 读取成功
            List<CrmProductClass> temp = new ArrayList<>(callback.dataList);
            if (CollectionUtils.isNotEmpty(temp)) {
                allCatalogs.clear();
                allCatalogs.addAll(temp);

                CrmProductClass root = new CrmProductClass();
                root.id = 0;
                List<CrmProductClass> root_childs = CrmProductClass.buildChildren(temp, 0, root);

                CrmProductClass.sortBySortId(root_childs);

                currentLevel = 0;
                // 显示初始路径
                if (initialPath == null) {
                    // hasSelectedCatalog adds the "no class" entry to allCatalogs first, so a
                    // selection with id -1 still counts as present.
                    if (hasSelectedCatalog()) {
                        showCatalogPath(temp, root_childs, selectedCatalog);
                    } else {
                        selectedCatalog = null;
                        showCatalogPath(temp, root_childs, selectedCatalog);
                    }
                } else {
                    // 这里要去找到第一个匹配的路径
                    CrmProductClass first = findFirstMatch(allCatalogs, initialPath);
                    if (first != null) {
                        showCatalogPath(temp, root_childs, first);
                    } else {
                        // Clearing both makes the view fall back to the flat root list and reports
                        // no selection to the listener below.
                        initialPath = null;
                        selectedCatalog = null;
                        showCatalogPath(temp, root_childs, selectedCatalog);
                    }
                }
                if (selectListener != null) {
                    selectListener.onCatalogSelected(selectedCatalog);
                }
            }
        }
    }

    /**
     * Rebuilds levelStack from the root down to the selected class's level and shows that level;
     * with no selection, or when its parent cannot be found among roots, it shows the flat root
     * list instead.
     */
    private void showCatalogPath(List<CrmProductClass> catalogs, List<CrmProductClass> roots, CrmProductClass selected) {
        // 这里要去找到选中的分类的父分类是什么
        if (selected != null) {
            // The selected class's parent decides which level opens; the chain above it becomes
            // the lower entries of levelStack.
            CrmProductClass sp = CrmProductClass.findById(roots, selected.parentId);
            if (sp != null) {
                // The list built for sp.parentId is the level that holds the parent; it goes in
                // first and ends up just below the top after the reverse.
                List<CrmProductClass> temp = CrmProductClass.buildChildren(catalogs, sp.parentId, sp);
                levelStack.clear();
                levelStack.add(temp);

                long pid = sp.parentId;
                // Walks up through ancestors, adding each one's level. Example: selected C under B
                // (id 5, parentId 2) under A (id 2, parentId 0) adds B's level, then the top-level
                // list for parentId 0, and currentLevel becomes 1.
                while (pid > 0) {
                    CrmProductClass fp = CrmProductClass.findById(roots, pid);
                    if (fp != null) {
                        pid = fp.parentId;
                        List<CrmProductClass> sub = CrmProductClass.buildChildren(catalogs, fp.parentId, fp);
                        // An empty level is not pushed and does not raise currentLevel, so the
                        // index still matches the stack.
                        if (CollectionUtils.isNotEmpty(sub)) {
                            levelStack.add(sub);
                            currentLevel++;
                        }
                    } else { // find id is null , compatible catalogs tree lost a node
                        // A missing ancestor ends the walk, and only the levels found so far are
                        // kept.
                        pid = 0;
                    }
                }
                // The walk added levels from the bottom up; reversing puts the top-level list at
                // index 0, matching currentLevel counting from the root.
                Collections.reverse(levelStack);

                // The selected class's siblings: the list built for its own parentId.
                List<CrmProductClass> ps = CrmProductClass.buildChildren(catalogs, selected.parentId, sp);

                displayedCatalogs.clear();
                displayedCatalogs.addAll(ps);
                // 选中类别的同级别类别中第一个类别
                CrmProductClass tt = ps.get(0);
                // 设置当前层级的第一个表项
                if (tt.parent != null) {
                    // The "all of" row lets the parent itself be picked from this level.
                    displayedCatalogs.add(0, createAllOfItem(tt.parent));
                }
                adapter.notifyDataSetChanged();
                // 保存当前显示的层级
                List<CrmProductClass> cps = new ArrayList<>(displayedCatalogs);
                // A copy is saved, "all of" row included, so this level can be restored later; in
                // the example above the stack ends as [top, A's level, B's level] with
                // currentLevel 2.
                levelStack.add(cps);
                currentLevel++;

            } else {
                showFlatList(roots);
            }
        } else {
            showFlatList(roots);
        }

    }

    /**
     * Shows the top level with the "all" row first and the "no class" row last, and leaves only
     * that one level on the stack.
     */
    private void showFlatList(List<CrmProductClass> roots) {
        currentLevel = 0;
        displayedCatalogs.clear();
        levelStack.clear();
        // The same list object, not a copy, is saved as level 0.
        List<CrmProductClass> cloneList = roots;
        // 设置第一个表项
        levelStack.add(cloneList);
        // 设置起始的表项
        displayedCatalogs.add(0, createSpecialItem(0));
        displayedCatalogs.addAll(cloneList);
        displayedCatalogs.add(createSpecialItem(-1));
        adapter.notifyDataSetChanged();
        backLayout.setVisibility(View.GONE);
    }

    /**
     * Adds a "no class" entry to allCatalogs on each call before searching, then matches by id;
     * returns false whenever selectedCatalog is null.
     */
    public boolean hasSelectedCatalog() {
        CrmProductClass no = createSpecialItem(-1);
        // 加入默认的表项
        allCatalogs.add(no);
        if (CollectionUtils.isNotEmpty(allCatalogs) && selectedCatalog != null) {
            for (CrmProductClass c : allCatalogs) {
                if (c.id == selectedCatalog.id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches on id only, so different objects for the same class count as equal; false for a null
     * or empty list or a null item.
     */
    public boolean containsCatalog(List<CrmProductClass> temp, CrmProductClass item) {
        if (CollectionUtils.isNotEmpty(temp) && item != null) {
            for (CrmProductClass t : temp) {
                if (t.id == item.id) return true;
            }
        }
        return false;
    }

    /**
     * Index 0 is skipped; a path handed out by onItemClick holds the synthetic "all" or "all of"
     * row there. Returns the first later element whose id is among temp, or null.
     */
    public CrmProductClass findFirstMatch(List<CrmProductClass> temp, List<CrmProductClass> path) {
        if (CollectionUtils.isNotEmpty(path)) {
            for (int i = 1; i < path.size(); i++) {
                if (containsCatalog(temp, path.get(i))) {
                    return path.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Type 0 builds the "all classes" row with id 0, type -1 the "no class" row with id -1; any
     * other type returns a blank item. Both rows are fake and have no children, so tapping them is
     * a pick.
     */
    public CrmProductClass createSpecialItem(int type) {
        CrmProductClass special = new CrmProductClass();
        if (type == 0) {
            special.id = 0;
            special.name = getContext().getString(R.string.crm_product_all_catalog);
            special.sortId = 0;
            special.parentId = 0;
            special.children = null;
            special.parent = null;
            special.isFake = true;
        } else if (type == -1) {
            special.id = -1;
            special.name = getContext().getString(R.string.crm_product_no_catalog);
            special.sortId = 0;
            special.parentId = 0;
            special.children = null;
            special.parent = null;
            special.isFake = true;
        }

        return special;
    }

    /**
     * Builds the "all of <parent>" row: it carries the parent's id, sort id and parentId, so
     * picking it selects the parent and the adapter checks it when the parent is selected.
     */
    private CrmProductClass createAllOfItem(CrmProductClass parent) {
        CrmProductClass special = new CrmProductClass();
        special.id = parent.id;
        // With no children, a tap on this row takes the pick branch of onItemClick instead of
        // opening a level.
        special.children = null;
        special.parent = parent;
        special.isFake = true;
        special.name = getContext().getString(R.string.all_of) + parent.name;
        special.sortId = parent.sortId;
        special.parentId = parent.parentId;

        return special;
    }

    @Override
    protected Integer getContentLayoutId() {
        return R.layout.dialog_filter_single_layout;
    }

    @Override
    protected TextView getTitleView() {
        return titleView;
    }

    @Override
    public void addContent(View view) {
        contentContainer.addView(view);
    }

    public static interface OnCloseClick {
        public void onClick(View view);
    }

    public static interface OnCatalogPickListener {
        public void onCatalogPicked(CrmProductClass c, List<CrmProductClass> path);
    }

    public static interface OnCatalogSelectListener {
        public void onCatalogSelected(CrmProductClass selected);
    }

    /**
     * Draws each row of displayedCatalogs: an arrow for rows with children, and for the rest a
     * check mark and selectedColor on the selected class.
     */
    class CatalogAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return displayedCatalogs.size();
        }

        @Override
        public Object getItem(int position) {
            return displayedCatalogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever the displayed list changes.
            return position;
        }

        private int selectedColor = Color.parseColor("#FF5000");
        private int normalColor = Color.parseColor("#333333");

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row's holder when there is one, so views are looked up only when
            // a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_catalog_dialog_select, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                // 必须显示一整行
                holder.nameView.setSingleLine(true);
                holder.decorView = (ImageView) convertView.findViewById(R.id.iv_decor);
                holder.lineView = (ImageView) convertView.findViewById(R.id.line);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.position = position;
            holder.itemId = getItemId(position);

            CrmProductClass item = displayedCatalogs.get(position);
            // 设置名字
            holder.nameView.setText(item.name);
            // 设置展示
            if (CollectionUtils.isNotEmpty(item.children)) {
                // Rows with children are never shown as selected, even when their id matches
                // selectedCatalog.
                holder.decorView.setImageResource(R.drawable.arrow_share);
                holder.decorView.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(normalColor);
            } else {
                // 这里要显示选中符号
                if (selectedCatalog != null) {
                    // Matching by id means an "all of" row is checked when its parent class is the
                    // selection.
                    if (selectedCatalog.id == item.id) {
                        holder.decorView.setVisibility(View.VISIBLE);
                        holder.nameView.setTextColor(selectedColor);
                    } else {
                        holder.decorView.setVisibility(View.GONE);
                        holder.nameView.setTextColor(normalColor);
                    }
                    holder.decorView.setImageResource(R.drawable.list_item_check);
                } else {
                    // 当没有选中产品类型的时候，根级的第一项显示为选中
                    if (position == 0 && currentLevel == 0) {
                        // With no selection, the "all" row at position 0 of the root level shows
                        // as checked.
                        holder.decorView.setVisibility(View.VISIBLE);
                        holder.nameView.setTextColor(selectedColor);
                        holder.decorView.setImageResource(R.drawable.list_item_check);
                    } else {
                        holder.decorView.setVisibility(View.GONE);
                        holder.nameView.setTextColor(normalColor);
                    }
                }
            }

            // 为最后一行去掉子线
            if (position == displayedCatalogs.size() - 1) {
                // The divider under the last row is hidden, and recycled rows get it back when
                // they are no longer last.
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Holds the looked-up views of one row so recycled rows skip findViewById.
         */
        private class ViewHolder {
            public TextView nameView;
            public ImageView decorView;
            public ImageView lineView;
            public int position;
            public long itemId;
        }
    }
}
