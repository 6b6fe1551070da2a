/*
 * Supplies the customer-label options for a FilterBar page and turns the user's multi-selection
 * back into a CustomerLabelDoc. The page-level onLoad compares its own version with
 * CustomerCacheManager.CustomerCache.labelAllVersion. It then either shows the cached records or
 * calls loadLabels, which fetches through CustomerService.loadAttrVoCached and rebuilds records on
 * the UI thread. The child-level onLoad expands the parent record at filterIndex into an
 * "unlimited" entry plus its children, and onItemsSelected maps the chosen positions back onto
 * those children in currentLabels. commitSelection snapshots currentLabels into savedLabels so
 * later selections can be reported as changed or not through labelRecordsEqual. setActivity must
 * be called before any load, and setFilterBar before any load that passes a holder.
 */
package com.garsadex.pocket.customer;

import com.garsadex.pocket.base.LoadingSaveActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.customer.pojo.CustomerAttr;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc.CustomerLabelRecord;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerAttrVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class CustomerLabelFilterLoader implements FilterBar.ChildOptionsLoader,
        FilterBar.MultiSelectListener, FilterBar.OnSectionBinder {
    private FilterBar filterBar;
    private LoadingSaveActivity activity;
    /**
     * Starts at the cache version so a first onLoad with a null records still loads, and a
     * later cache bump triggers a reload.
     */
    private int version = CustomerCacheManager.CustomerCache.labelAllVersion;
    private VersionResetListener versionResetListener;
    /**
     * Parent label records used as the page options. Null until the first successful delivery;
     * each later delivery clears and refills this same list in place rather than replacing it.
     */
    private List<Object> records;
    /**
     * Rebuilt from scratch by every onItemsSelected call and emptied by clearSelection or by a
     * cache version change.
     */
    protected CustomerLabelDoc currentLabels = new CustomerLabelDoc();
    /**
     * Snapshot taken by commitSelection; it is the baseline that onItemsSelected compares against
     * to decide the changed flag.
     */
    protected CustomerLabelDoc savedLabels = new CustomerLabelDoc();

    private LabelsLoadedListener labelsLoadedListener;

    public CustomerLabelFilterLoader() {
    }

    public void setVersionListener(VersionResetListener listener) {
        versionResetListener = listener;
    }

    public void setLabelsLoadedListener(LabelsLoadedListener listener) {
        labelsLoadedListener = listener;
    }

    /**
     * 获取当前标签数据的版本号
     */
    public int getVersion() {
        return version;
    }

    /**
     * 获取当前标签数据
     */
    public List<Object> getRecords() {
        return records;
    }

    public void setActivity(LoadingSaveActivity activity) {
        this.activity = activity;
    }

    public void setFilterBar(FilterBar filterBar) {
        this.filterBar = filterBar;
    }


    /* --------------------------- FilterBar.ChildOptionsLoader 相关 ------------------------------- */
    @Override
    public void onLoad(FilterBar.ChildOptionsHolder section, int filterIndex, int sectionIndex) {
        if (records != null && records.size() > 0) {
            // 标签下拉时有父标签、子标签的概念，所以这里要排除父标签，只把子标签数据装入列表中
            CustomerLabelDoc.CustomerLabelRecord customerLabels = (CustomerLabelDoc.CustomerLabelRecord) records.get(filterIndex);

            List<Object> pages = new ArrayList<>();

            // 加入“不限”的选项
            CustomerLabelDoc.CustomerLabelRecord noLabel = new CustomerLabelDoc.CustomerLabelRecord();
            // The "unlimited" entry takes slot 0 with id -1, so every child shifts by one;
            // onItemsSelected subtracts this offset.
            noLabel.customerLabel = new CustomerLabelDoc.CustomerLabel(-1, activity.getString(R.string.unlimited));
            pages.add(noLabel);

            // Example: children [A, B] give pages [unlimited(-1), A, B], so option position 2 is
            // child index 1, B.
            pages.addAll(customerLabels.childCustomerLabels);
            section.showOptions(pages, null, filterIndex, sectionIndex);
        } else {
            // With no records yet, the section is told to show nothing rather than fail on
            // records.get.
            section.showOptions(null, null, filterIndex, sectionIndex);
        }
    }

    @Override
    public void retry(FilterBar.ChildOptionsHolder section, int filterIndex, int sectionIndex) {
    }

    @Override
    public void onReload(FilterBar.ChildOptionsHolder section, int filterIndex, int sectionIndex) {
    }

    @Override
    public void onLoad(final FilterBar.FilterOptionsHolder holder, final int filterIndex) {
        // A cache version that differs from the one last loaded drops the current selection,
        // because it refers to the old records. The version field itself changes only after a
        // successful delivery in loadLabels.
        if (version != CustomerCacheManager.CustomerCache.labelAllVersion) {
            currentLabels.labelRecords.clear();
            if (versionResetListener != null) {
                versionResetListener.resetVersion(CustomerCacheManager.CustomerCache.labelAllVersion);
            }
        }

        // Stale or missing data is loaded with notifyOnComplete so the holder learns when loading
        // ends.
        if (records == null || CustomerCacheManager.CustomerCache.labelAllVersion != version) {
            loadLabels(holder, filterIndex, true);
            AppLogger.info("CustmFilterLabelLoader", "LabelRecord version in Activity is  [ " + version + " ];    LabelRecord version in cache is [ " + CustomerCacheManager.CustomerCache.labelAllVersion + " ]");
        } else {
            // Fresh data is shown at once, then refreshed with a null holder. deliver still clears
            // and refills records in place, but it skips markDataChanged and setOptions.
            holder.setOptions(records, Integer.valueOf(-1), filterIndex);
            loadLabels(null, filterIndex, false);
            AppLogger.info("CustmFilterLabelLoader", "LabelRecord version in Activity is  [ " + version + " ];    LabelRecord version in cache is [ " + CustomerCacheManager.CustomerCache.labelAllVersion + " ]\npages == null");
        }
    }

    @Override
    public void retry(final FilterBar.FilterOptionsHolder holder, final int filterIndex) {
        // Retry loads with a holder but without completion notify; the holder still gets
        // setOptions from deliver.
        loadLabels(holder, filterIndex, false);
    }

    @Override
    public void onReload(final FilterBar.FilterOptionsHolder holder, final int filterIndex) {
    }

    /**
     * 加载标签数据并更新列表
     * param holder         需要在加载完成后通知界面时传入，否则可为<b>null</b>;
     * param filterBarPageIndex    筛选栏的页下标
     * param notifyOnComplete  传入true表示在加载完成回调时通知holder;
     */
    private void loadLabels(final FilterBar.FilterOptionsHolder holder, final int filterBarPageIndex, final boolean notifyOnComplete) {
        // The callback may see deliver and onComplete in either order. completed records whether
        // onComplete ran first, and each callback reposts its work to the UI thread.
        CustomerService.loadAttrVoCached(new CompletionCallback() {
            private boolean completed;

            @Override
            public void onComplete() {
                completed = true;
                if (notifyOnComplete) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the UI notification once the activity is going away, so no
                            // view of a dead screen is touched.
                            if (activity.isFinishing() || activity.isActivityDestroyed()) {
                                return;
                            }

                            if (holder != null) holder.onLoadComplete(filterBarPageIndex);
                        }
                    });
                }
            }

            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same guard as in onComplete: nothing, not even records, is changed after
                        // the activity is finishing or destroyed.
                        if (activity.isFinishing() || activity.isActivityDestroyed()) return;
                        if (info.error) {
                            // On error, records and version stay as they were, so the next onLoad
                            // tries again.
                            if (holder != null) holder.onFailed(info.errorCode, filterBarPageIndex);
                        } else {
                            // The payload is expected to be a CustomerAttrVo; any other type fails
                            // this cast.
                            CustomerAttrVo cav = (CustomerAttrVo) info.data;
                            // 清空标签列表、防止有新、旧数据缓存问题
                            if (records != null) {
                                records.clear();
                            }
                            // An empty or null payload leaves records cleared (possibly still
                            // null) and does not update version, so the next onLoad loads
                            // again.
                            if (cav == null || cav.labelRecords == null) {
                                return;
                            }

                            if (records == null) {
                                records = new ArrayList<>();
                            }

                            // Null means no attrs came back, which the loop below treats as
                            // removing every record that has a label.
                            Set<Integer> excludeLabelIds = null;
                            // 整合标签被禁用逻辑，这里得到所有被禁用id
                            if (cav.attrs != null) {
                                excludeLabelIds = new HashSet<>();
                                for (CustomerAttr attr : cav.attrs) {
                                    // Example: attrs {type 3 onOff 0, type 5 onOff 1} give
                                    // excludeLabelIds {3}. A record whose label id is 3 is dropped
                                    // and one with id 5 is kept.
                                    if (attr.onOff == 0) {
                                        excludeLabelIds.add(attr.attrType);
                                    }
                                }
                            }
                            ListIterator<CustomerLabelDoc.CustomerLabelRecord> iterator = cav.labelRecords.listIterator();
                            while (iterator.hasNext()) {
                                // 移除被禁用的标签；没有属性信息时移除所有带标签的记录
                                CustomerLabelRecord next = iterator.next();
                                // Records without a customerLabel are always kept, since there is
                                // no id to test.
                                if (next.customerLabel == null) {
                                    continue;
                                }
                                if (excludeLabelIds == null || excludeLabelIds.contains(next.customerLabel.id)) {
                                    // Removal works on the delivered cav.labelRecords list itself,
                                    // and only that filtered list is passed on below.
                                    iterator.remove();
                                }
                            }

                            // A listener takes over filling records and may reorder or add to it.
                            // Without one, the filtered records are appended in their delivered
                            // order.
                            if (labelsLoadedListener != null) {
                                labelsLoadedListener.onLabelsLoaded(records, cav.labelRecords);
                            } else {
                                records.addAll(cav.labelRecords);
                            }

                            if (holder != null) {
                                // 通知filterBar有数据更新
                                filterBar.markDataChanged(filterBarPageIndex);
                            }

                            // Both branches push the refreshed list to the holder, whether or not
                            // onComplete has already run.
                            if (completed) {
                                if (holder != null) {
                                    holder.setOptions(records, -1, filterBarPageIndex);
                                }
                            } else {
                                if (holder != null) {
                                    holder.setOptions(records, -1, filterBarPageIndex);
                                }

                            }
                            // Marks the data as current. The next onLoad then takes the cached
                            // branch until the cache version moves again.
                            CustomerLabelFilterLoader.this.version = CustomerCacheManager.CustomerCache.labelAllVersion;
                        }
                    }
                });
            }
        });
    }

    /* ------------------------- FilterBar.MultiSelectListener 相关 ----------------------------- */
    @Override
    public void onItemsSelected(Map<Integer, Integer[]> indexes, int sectionIndex, int filterIndex) {
        // Keys are parent positions in records, and values are option positions in that parent's
        // child section, where 0 is "unlimited". Example: {1: [2, 3]} selects children 1 and 2 of
        // the record at position 1; {0: [0]} selects nothing for parent 0.
        if (indexes != null) {
            Set<Map.Entry<Integer, Integer[]>> entries = indexes.entrySet();

            // Each call replaces the whole selection instead of merging with the previous one.
            currentLabels.labelRecords.clear();
            for (Map.Entry<Integer, Integer[]> entry : entries) {
                CustomerLabelDoc.CustomerLabelRecord labelRecord = new CustomerLabelDoc.CustomerLabelRecord();
                List<CustomerLabelDoc.CustomerLabelRecord> childLabels = new ArrayList<>();
                List<Object> labels = getRecords();
                Integer index = entry.getKey();
                // Keys outside the current records are ignored, so a selection made before a
                // reload that shrank the list is simply left out.
                if (index != null && index < labels.size()) {
                    CustomerLabelRecord customerLabelRecord = (CustomerLabelRecord) labels.get(index);
                    Integer[] values = entry.getValue();
                    // 判断是否是“不限”
                    if (values.length == 1 && values[0] == 0) {
                        continue;
                    }
                    for (Integer value : values) {
                        // 由于filterBar中，“不限”的选项占据位置0，所以需要减去偏移量1，才是下标
                        CustomerLabelDoc.CustomerLabelRecord childLabelRecord = customerLabelRecord.childCustomerLabels.get(value - 1);
                        childLabels.add(childLabelRecord);
                    }
                    labelRecord.customerLabel = customerLabelRecord.customerLabel;
                    labelRecord.childCustomerLabels = childLabels;
                    currentLabels.labelRecords.add(labelRecord);
                }
            }

            // changed is true whenever the new selection differs from the last commitSelection
            // snapshot, ignoring record order.
            if (labelSelectedListener != null) {
                boolean equal = labelRecordsEqual(currentLabels.labelRecords, savedLabels.labelRecords);
                labelSelectedListener.onLabelSelected(currentLabels, !equal);
            }
        }
    }

    public interface LabelSelectedListener {
        /**
         * 当用户选定某个标签时回调
         *
         * @param labels  当前标签数据
         * @param changed 是否发生了改变
         */
        void onLabelSelected(CustomerLabelDoc labels, boolean changed);
    }

    private LabelSelectedListener labelSelectedListener;

    public void setLabelSelectedListener(LabelSelectedListener listener) {
        labelSelectedListener = listener;
    }

    /**
     * 保存当前选择的标签，用于之后判断选择是否发生改变
     */
    public void commitSelection() {
        // Copies the record references into savedLabels' own list, so a later clear of
        // currentLabels leaves the snapshot intact.
        savedLabels.labelRecords.clear();
        savedLabels.labelRecords.addAll(currentLabels.labelRecords);
    }

    /**
     * 清空已选择的标签
     */
    public void clearSelection() {
        // savedLabels is kept, so the next selection is still compared against the last commit.
        currentLabels.labelRecords.clear();
    }

    /**
     * 返回是否有选择标签
     */
    public boolean hasSelection() {
        return currentLabels != null && CollectionUtils.isNotEmpty(currentLabels.labelRecords);
    }

    /**
     * 获取当前所选择的标签
     */
    public CustomerLabelDoc getCurrentLabels() {
        return currentLabels;
    }

    /**
     * 不分顺序进行标签判断相等
     *
     * @param current 当前选中的标签
     * @param saved   以前保存的标签
     */
    public static boolean labelRecordsEqual(List<CustomerLabelRecord> current, List<CustomerLabelRecord> saved) {
        // An empty or null list on both sides counts as equal. The checks below then return false
        // when only one side is null and the other is non-empty.
        if ((current == null || current.size() <= 0) && (saved == null || saved.size() <= 0)) {
            // 两者皆为空
            return true;
        } else if (current == null) {
            return false;
        } else if (saved == null) {
            return false;
        }
        boolean isEqual = false;
        // Lists of different sizes are never equal. With equal sizes, each current record must
        // find a saved record that is equal and has equal children.
        if (current.size() == saved.size()) {
            for (CustomerLabelRecord currentRecord : current) {
                List<CustomerLabelRecord> currentChildren = currentRecord.childCustomerLabels;
                // Reset for every current record, so the final value reflects only the last record
                // checked or the one that failed.
                isEqual = false;

                for (CustomerLabelRecord savedRecord : saved) {
                    if (currentRecord.equals(savedRecord)) {
                        List<CustomerLabelRecord> savedChildren = savedRecord.childCustomerLabels;

                        boolean childsEqual = false;
                        // 子标签都为空时视为相等，否则比较子标签
                        if ((savedChildren == null || savedChildren.size() <= 0) && (currentChildren == null || currentChildren.size() <= 0)) {
                            childsEqual = true;
                        } else if (savedChildren != null && currentChildren != null) {
                            // List.equals is order-sensitive, so children [x, y] against [y, x] do
                            // not match, although parent order does not matter.
                            childsEqual = currentChildren.equals(savedChildren);
                        }
                        if (childsEqual) {
                            // 子标签相等、父标签相等、则认为一组标签相等
                            isEqual = true;
                            break;
                        }
                        // 子标签不相等时继续在saved中查找
                    }
                }
                // Stopping here leaves isEqual false, which is the result returned.
                if (!isEqual) {
                    // 如果在saved完全找不到，则确定是有不一样
                    break;
                }
            }
        } else {
            isEqual = false;
        }
        return isEqual;
    }

    public interface VersionResetListener {
        /**
         * 重置客户标签版本
         *
         * @param version 客户标签版本id号
         */
        void resetVersion(int version);
    }

    /**
     * 当标签被加载进来调用
     */
    public interface LabelsLoadedListener {
        /**
         * 标签加载成功后回调。
         * 如果业务上有需要按某些优先级置于某个位置等操作，需要加入到{@code records}中，默认情况如果没有设置此监听接口，会将{@code newOrigin}添加到{@code records}中
         *
         * @param records   更新的标签
         * @param newOrigin 加载得到的原始标签数据
         */
        void onLabelsLoaded(List<Object> records, List<CustomerLabelRecord> newOrigin);
    }
}
