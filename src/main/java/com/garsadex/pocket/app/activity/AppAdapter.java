/*
 * Feeds a RecyclerView with apps, shown either as a list or as a grid, framed by a header view at
 * position 0 and a footer view at the last position. setAppEntries, refresh and updateHandleCounts
 * relabel some built-in entries and pass the entries through
 * AppCenterService.sortAndGroupByCategory. rebuildItems then turns them into the flat items list,
 * where adapter position p maps to items index p-1. In grid mode that list also holds
 * section-title rows and blank padding cells that close each group's last row. getItemViewType
 * reads items to pick a row kind, createHolder inflates the matching layout, and bindHolder fills
 * in the name, description, badge, red dot and icon and routes taps to the OnAppClickListener.
 */
package com.garsadex.pocket.app.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.app.notifier.AppNotifier;
import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.app.pojo.AppConfig;
import com.garsadex.pocket.app.pojo.BuiltInAppInfo;
import com.garsadex.pocket.app.common.AppResources;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.listener.TouchFeedbackListener;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.store.constants.StoreModuleMapping;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.store.service.StoreFilterConfig;
import com.garsadex.pocket.uin.widget.ListSeparator;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Positions 1 to items.size() hold items; the adapter adds exactly two extra positions for the
 * header and footer.
 */
public class AppAdapter extends RecyclerView.Adapter {
    /**
     * View-type ids returned by getItemViewType and switched on in createHolder; TYPE_LIST_ITEM is
     * the type used for section-title rows.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_PADDING = 3;
    private static final int TYPE_FOOTER = 4;
    private static final int TYPE_LIST_ITEM = 5;
    private static final int TYPE_LIST_ITEM_HIDE_DETAIL = 6;
    private static final int TYPE_GRID_ITEM = 2;
    private static final int TYPE_SPECIAL_ITEM = 7;
    private Context context;
    private LayoutInflater inflater;
    private final RecyclerView recyclerView;
    /**
     * Rows actually displayed, rebuilt from appEntries on every data change; section and padding
     * rows have a null app.
     */
    private List<AppItem> items = new ArrayList<AppItem>();
    /**
     * Loads attachment icons asynchronously in bindIcon and also turns built-in icons to grayscale
     * in applyGray.
     */
    private final ImageWorker imageFetcher;
    private OnAppClickListener clickListener;
    /**
     * The adapter's own copy of the caller's entries; rebuildItems rewrites className and sortNo
     * on these entries in place.
     */
    private List<com.garsadex.pocket.app.item.AppItem> appEntries = new ArrayList<com.garsadex.pocket.app.item.AppItem>();
    private StoreFilterConfig storeFilter;
    /**
     * Its isEnabled() state selects between icon variants for servertype 85 entries; when null the
     * variant for the disabled state is used.
     */
    private AppNotifier appConfig;
    private boolean showSpecialIcon;
    /**
     * Set only by the grid constructor and used as a divisor in rebuildItems, so grid mode needs a
     * positive value.
     */
    private int columnCount;
    private View headerView;
    private View footerView;
    private boolean isList;
    /**
     * Running counts for the grid build, reset at its start; they are subtracted from items.size()
     * to get the number of grid cells placed so far.
     */
    private int sectionCount;
    private int specialCount;

    /**
     * Set to true by both constructors, so item rows take TYPE_GRID_ITEM unless it is changed
     * elsewhere.
     */
    private boolean showDesc;

    /**
     * List-mode constructor: columnCount stays 0, and rows use the list layouts together with
     * separator and short-line binding.
     */
    public AppAdapter(Context context, RecyclerView recyclerView, View headerView, View footerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageFetcher = new ImageWorker2(context, true).getImageFetcher();
        this.imageFetcher.setCompressFormat(Bitmap.CompressFormat.PNG);
        this.headerView = headerView;
        this.footerView = footerView;
        this.isList = true;
        this.showDesc = true;
    }

    /**
     * Grid-mode constructor: rebuildItems inserts section rows and pads each group to a multiple
     * of columnCount.
     */
    public AppAdapter(Context context, RecyclerView recyclerView, View headerView, View footerView, int columnCount) {
        this.context = context;
        this.recyclerView = recyclerView;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageFetcher = new ImageWorker2(context, true).getImageFetcher();
        this.imageFetcher.setCompressFormat(Bitmap.CompressFormat.PNG);
        this.headerView = headerView;
        this.footerView = footerView;
        this.isList = false;
        this.columnCount = columnCount;
        this.showDesc = true;
    }

    public void setStoreFilter(StoreFilterConfig storeFilter) {
        this.storeFilter = storeFilter;
    }

    public void setAppConfig(AppNotifier appConfig) {
        this.appConfig = appConfig;
    }

    /**
     * 设置是否显示特殊应用图标
     */
    public void setShowSpecialIcon(boolean showSpecialIcon) {
        this.showSpecialIcon = showSpecialIcon;
    }

    public boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * Callers must rule out position 0 first, as getItemViewType and bindHolder do: the index
     * there would be -1 and items.get would throw.
     */
    public boolean isPaddingPosition(int position) {
        return toItemIndex(position) < items.size() && items.get(toItemIndex(position)).isPadding;
    }

    /**
     * With an empty items list, getItemCount is 2, so position 1 is the footer.
     */
    public boolean isFooterPosition(int position) {
        return position == getItemCount() - 1;
    }

    public boolean isSectionPosition(int position) {
        return toItemIndex(position) < items.size() && items.get(toItemIndex(position)).isSection;
    }

    public boolean isSpecialPosition(int position) {
        return toItemIndex(position) < items.size() && items.get(toItemIndex(position)).isSpecial;
    }

    /**
     * Walks adapter positions 0 to min(position, items.size()) - 1 and counts those whose type is
     * TYPE_LIST_ITEM, which marks section rows.
     */
    public int countSectionsBefore(int position) {
        int ret = 0;
        for (int i = 0; i < position && i < items.size(); ++i) {
            if (getItemViewType(i) == TYPE_LIST_ITEM) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * Uses the same walk as countSectionsBefore but counts TYPE_SPECIAL_ITEM rows.
     */
    public int countSpecialBefore(int position) {
        int ret = 0;
        for(int i=0;i<position && i<items.size();i++) {
            if(getItemViewType(i) == TYPE_SPECIAL_ITEM) {
                ret++;
            }
        }
        return ret;
    }

    public int toItemIndex(int position) {
        return position - 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        } else if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        } else if (isPaddingPosition(position)) {
            return TYPE_PADDING;
        } else if (isSectionPosition(position)) {
            return TYPE_LIST_ITEM;
        } else if (isSpecialPosition(position)) {
            return TYPE_SPECIAL_ITEM;
        } else if (shouldShowDesc()) {
            return TYPE_GRID_ITEM;
        } else {
            return TYPE_LIST_ITEM_HIDE_DETAIL;
        }
    }

    @Override
    public int getItemCount() {
        // Always at least 2, because the header and footer occupy positions even when no entries
        // are set.
        int count = items == null ? 0 : items.size();
        return count + 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Header and footer wrap the views supplied to the constructor and skip the child lookups.
     * Section rows use the one-argument holder, whose root view is the title TextView.
     */
    public AppViewHolder createHolder(ViewGroup parent, int viewType) {
        AppViewHolder holder;
        if (viewType == TYPE_HEADER) {
            holder = new AppViewHolder(headerView, false);
        } else if (viewType == TYPE_PADDING) {
            holder = new AppViewHolder(inflater.inflate(R.layout.new_item_app_grid_empty_fragment,
                    parent, false), false);
        } else if (viewType == TYPE_FOOTER) {
            holder = new AppViewHolder(footerView, false);
        } else if (viewType == TYPE_LIST_ITEM) {
            holder = new AppViewHolder(
                    inflater.inflate(R.layout.view_app_grid_section, parent, false));
        } else if (viewType == TYPE_SPECIAL_ITEM) {
            // Item holders keep the parent group so that bindCommon can pass it on to
            // imageFetcher.displayImage.
            View specialView = inflater.inflate(R.layout.new_item_special_app_fragment, null);
            holder = new AppViewHolder(specialView, true);
            holder.parentGroup = parent;
        } else if (viewType == TYPE_GRID_ITEM) {
            // TYPE_GRID_ITEM covers item rows in both modes; isList picks the list or grid layout.
            View groupView = isList ?
                    inflater.inflate(R.layout.new_item_app_list_fragment, null) :
                    inflater.inflate(R.layout.new_item_app_grid_fragment, parent, false);
            holder = new AppViewHolder(groupView, true);
            holder.parentGroup = parent;
        } else {
            View groupView = inflater.inflate(R.layout.new_item_app_list_fragment_hide_detail, null);
            holder = new AppViewHolder(groupView, true);
            holder.parentGroup = parent;
        }
        return holder;
    }

    /**
     * Header, footer and padding rows need no binding, and section rows only get their title.
     * Every other row is an app entry.
     */
    public void bindHolder(final AppViewHolder holder, int position) {
        if (isHeaderPosition(position) || isFooterPosition(position) || isPaddingPosition(position)) {
            return;
        }

        if (isSectionPosition(position)) {
            bindSectionTitle(holder, position);
            return;
        }

        bindCommon(holder, position, holder.itemView, holder.parentGroup);

        if (isList) {
            bindSeparator(holder, position);
            bindShortLine(holder, position);
        }

        // The click handler reads holder.app when the tap happens, so it reports whichever app was
        // bound most recently.
        if (clickListener != null) {
            if (holder.clickableRoot != null) {
                holder.clickableRoot.setOnTouchListener(new TouchFeedbackListener());
                holder.clickableRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onAppClick(holder.app);
                    }
                });
                // When the layout has an inner clickable root, any listener left on the whole row
                // from an earlier bind is removed, so only the inner area responds.
                holder.itemView.setOnClickListener(null);
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onAppClick(holder.app);
                    }
                });
            }
        }
    }

    public List<com.garsadex.pocket.app.item.AppItem> getAppEntries() {
        return appEntries;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the adapter until the
     * next call.
     */
    public void setAppEntries(List<com.garsadex.pocket.app.item.AppItem> list) {
        this.appEntries.clear();
        this.appEntries.addAll(list);
        rebuildItems();
        notifyDataSetChanged();
    }

    public void refresh() {
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * List mode adds one row per entry; group headings appear through each entry's separator
     * rather than through separate rows.
     */
    private void rebuildItems() {
        items.clear();
        if (isList) {
            fillBuiltInLabels(appEntries);
            AppCenterService.sortAndGroupByCategory(appEntries);

            for (com.garsadex.pocket.app.item.AppItem entry : appEntries) {
                AppItem item = new AppItem();
                item.app = entry;
                items.add(item);
            }
        } else {
            // fillSpecialOrder runs before the sort so that the relabeled sortNo and className
            // take part in the ordering.
            fillSpecialOrder(appEntries);
            AppCenterService.sortAndGroupByCategory(appEntries);

            int total = appEntries.size();
            sectionCount = 0;
            specialCount = 0;
            int index;

            // Each group head is preceded by a section row. Special entries are counted but never
            // padded, while the other entries advance the grid-cell count.
            for(int i=0;i<total;i++) {
                com.garsadex.pocket.app.item.AppItem mAppEntry = appEntries.get(i);
                if (mAppEntry.isGroupHead) {
                    AppItem sectionItem = new AppItem();
                    sectionItem.isSection = true;
                    sectionItem.sectionTitle = mAppEntry.className;
                    items.add(sectionItem);
                    sectionCount++;
                }

                AppItem item = new AppItem();
                item.app = mAppEntry;
                if(mAppEntry.isSpecial) {
                    item.isSpecial = true;
                }
                items.add(item);
                if(item.isSpecial) {
                    specialCount++;
                } else {
                    /*
                         * 每个分组结束后要将最后一个图标前面的所有应用都补齐
                         */
                    int paddingSize;
                    // Counts the non-section, non-special rows so far, including earlier padding,
                    // minus one. For example, with 1 section, 0 specials and 6 entries,
                    // items.size() is 7 and index is 5.
                    index = items.size() - sectionCount - specialCount - 1;
                    // Continuing the example with columnCount 4: (5+1) % 4 = 2, so paddingSize = 4
                    // - 2 = 2 blank cells complete the row.
                    paddingSize = columnCount - ((index + 1) % columnCount);
                    // Padding is added only when the row is partly filled and this entry ends a
                    // run of cells: the next entry starts a group, the next entry is special, or
                    // this is the last entry.
                    if (((index + 1) % columnCount != 0) &&
                            ((i != total - 1 && appEntries.get(i + 1).isGroupHead)
                                    || ((i != total - 1) && appEntries.get(i + 1).isSpecial)
                                    || i == total - 1)) {
                        for (int k = 0; k < paddingSize; ++k) {
                            AppItem paddingItem = new AppItem();
                            paddingItem.isPadding = true;
                            items.add(paddingItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * For built-in entries with servertype 55, copies the app's className and no into the entry so
     * that the sort groups and orders them by those values.
     */
    private void fillBuiltInLabels(List<com.garsadex.pocket.app.item.AppItem> listAppItems) {
        if (CollectionUtils.isNotEmpty(listAppItems)) {
            for (com.garsadex.pocket.app.item.AppItem appEntry : listAppItems) {
                if (appEntry.app != null && appEntry.app.appType == App.AppType.BUILTIN && appEntry.app.builtInAppInfo != null && appEntry.app.builtInAppInfo.servertype == 55) {
                    appEntry.className = appEntry.app.className;
                    appEntry.sortNo = appEntry.app.no;
                }
            }
        }
    }

    // 将 servertype 为 55 且 no 为 225 的应用排在 servertype 为 54 的应用之后, 并使用其分组名
    private void fillSpecialOrder(List<com.garsadex.pocket.app.item.AppItem> listAppItems) {
        // Moves the servertype 55 entry whose no is 225 directly after the servertype 54 entry and
        // into that entry's group. If several entries match, the last one in list order wins.
        if (CollectionUtils.isNotEmpty(listAppItems)) {
            // -1 means no servertype 54 entry was found; a 54 entry whose own sortNo is -1 is
            // treated the same way.
            long sortNo = -1;
            String className = "";
            com.garsadex.pocket.app.item.AppItem mAppEntry = null;
            for (com.garsadex.pocket.app.item.AppItem appEntry : listAppItems) {
                if (appEntry.app != null && appEntry.app.appType == App.AppType.BUILTIN && appEntry.app.builtInAppInfo != null) {
                    if (appEntry.app.builtInAppInfo.servertype == 54) {
                        sortNo = appEntry.sortNo;
                        className = appEntry.className;
                    } else if (appEntry.app.builtInAppInfo.servertype == 55) {
                        if (appEntry.app.no == ((long) 225)) {
                            mAppEntry = appEntry;
                        }
                    }
                }
            }
            // fillBuiltInLabels must run before the override, because it would otherwise reset the
            // 225 entry, which is also servertype 55, to its own labels. Example: a 54 entry with
            // sortNo 10 gives the 225 entry sortNo 11.
            if (sortNo != -1 && mAppEntry != null) {
                fillBuiltInLabels(listAppItems);
                mAppEntry.sortNo = sortNo + 1;
                mAppEntry.className = className;
            } else {
                fillBuiltInLabels(listAppItems);
            }
        }
    }

    /**
     * A null or empty list changes nothing and triggers no redraw, so existing badge counts stay
     * as they are.
     */
    public void updateHandleCounts(List<com.garsadex.pocket.app.item.AppItem> handleCount) {
        if (CollectionUtils.isNotEmpty(handleCount)) {
            Map<Long, Integer> hashMap = new HashMap<Long, Integer>();
            for (com.garsadex.pocket.app.item.AppItem entry : handleCount) {
                // Keyed by appID; if an id appears twice, the later count wins.
                hashMap.put(entry.app.appID, entry.app.needHandleCount);
            }
            if (appEntries != null) {
                for (com.garsadex.pocket.app.item.AppItem appEntry : appEntries) {
                    if (hashMap.containsKey(appEntry.app.appID)) {
                        appEntry.app.needHandleCount = hashMap.get(appEntry.app.appID);
                    } else {
                        // Apps missing from the update have their pending count reset to 0, which
                        // hides their badge.
                        appEntry.app.needHandleCount = 0;
                    }
                }
            }

            rebuildItems();
            notifyDataSetChanged();
        }
    }

    /**
     * Only called for app rows, so items.get(...).app is non-null here.
     */
    private void bindCommon(AppViewHolder holder, int position, View convertView, ViewGroup parent) {
        com.garsadex.pocket.app.item.AppItem entry = items.get(toItemIndex(position)).app;

        holder.app = entry.app;

        bindIcon(holder, position, convertView, parent, entry);

        holder.nameView.setText(entry.app.appName);

        // The && binds tighter than ||, so the description is set either in list mode with
        // descriptions enabled, or on any special row.
        if (isList && shouldShowDesc() || isSpecialPosition(position)) {
            holder.descView.setText(entry.app.appDesc);
        }

        if (holder.handleView != null) {
            if (entry.app.needHandleCount <= 0) {
                holder.handleView.setVisibility(View.GONE);
            } else {
                holder.handleView.setVisibility(View.VISIBLE);
                holder.handleView.setText(formatBadgeCount(entry.app.needHandleCount));
            }
        }

        if (holder.redDot != null) {
            holder.redDot.setVisibility(entry.app.isSelected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Caps the badge text at two digits: 99 gives "99" and 100 or more gives "99+".
     */
    public String formatBadgeCount(int count) {
        if (count >= 100) {
            return "99+";
        }
        return "" + count;
    }

    /**
     * Special entries whose layout has a specialIcon get only the overlay icon. Every other entry
     * has iconView set from the built-in resource or the default icon, and an attachment may then
     * replace it.
     */
    private void bindIcon(
            AppViewHolder holder,
            int position,
            View convertView,
            ViewGroup parent,
            com.garsadex.pocket.app.item.AppItem entry) {
        // A special entry whose layout lacks specialIcon falls through to the normal iconView
        // branch.
        if(entry !=null && entry.isSpecial && holder.specialIcon !=null) {
            if(showSpecialIcon) {
                int iconResId;
                if (entry.app != null && entry.app.builtInAppInfo != null) {
                    // Variant ids passed to AppResources.getAppIcon differ per servertype; for 85
                    // the variant depends on appConfig.isEnabled().
                    switch (entry.app.builtInAppInfo.servertype) {
                        case 85:
                            iconResId = (appConfig != null && appConfig.isEnabled()) ? AppResources.getAppIcon((short) 85, (short) 3)
                                    : AppResources.getAppIcon((short) 85, (short) 2);
                            break;
                        case 152:
                            iconResId = AppResources.getAppIcon((short) 152, (short) 1);
                            break;
                        default:
                            // Other servertypes get an empty drawable, so no stale icon from a
                            // recycled view stays visible.
                            iconResId = com.jalnenix.pullrefresh.R.drawable.null_drawable;
                            break;
                    }
                    holder.specialIcon.setImageResource(iconResId);
                }

                // Shown even when app or builtInAppInfo is null, in which case the image is left
                // as it was.
                holder.specialIcon.setVisibility(View.VISIBLE);
            } else {
                holder.specialIcon.setVisibility(View.GONE);
            }
        } else if (holder.iconView != null) {
            App app = entry.app;

            // Built-in apps may be grayed; other apps get the default icon at full opacity with
            // normal text color.
            if (app.appType == App.AppType.BUILTIN) {
                bindBuiltInIcon(holder, entry);
            } else {
                setIconDrawable(holder.iconView,
                        R.drawable.v2__apps_ic__default, null, true);
                holder.iconView.setAlpha(1.0F);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.text_color_black_info_2));
            }

            // An attachment overrides the icon set just above: raw bytes are decoded directly, and
            // anything else is treated as a JSON picture descriptor for the image fetcher.
            if (app.attachment != null && app.attachment.attachInfo != null) {
                boolean isBitmap;
                // The bytes are decoded with the platform default charset before comparing with
                // "bin".
                isBitmap = new String(app.attachment.attachInfo).equals("bin");
                if (isBitmap && app.attachment.attachValue != null) {
                    Bitmap attachBitmap = loadAttachBitmap(app);
                    holder.iconView.setImageBitmap(attachBitmap);
                } else if (app.attachment.attachValue != null) {
                    ImJsonParser.ImPictureOrFile jsonObj =
                            ImJsonParser.ImPictureOrFile.parse(new String(app.attachment.attachValue));
                    // If the descriptor cannot be parsed, the row keeps the icon set earlier in
                    // this method.
                    if (jsonObj == null) {
                        return;
                    }
                    PictureInfo info = PictureInfo.newImageSmall(jsonObj.toString(), false);
                    info.isARGB8888 = true;
                    // Blocked apps load the picture in gray at 0.4 alpha with gray text, matching
                    // how built-in icons are grayed.
                    if (entry.app != null && isAppBlocked(String.valueOf(entry.app.appID))) {
                        info.isToGray = true;
                        info.alpha = 0.4f;
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_text));
                    } else {
                        info.isToGray = false;
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.text_color_black_info_2));
                    }
                    // Loading is asynchronous, and the position and views let the fetcher place
                    // the result in the right recycled row.
                    imageFetcher.displayImage(info, holder.iconView, position, convertView, parent, info.label);
                }
            }
        }
    }

    private Bitmap loadAttachBitmap(App appItem) {
        return BitmapUtils.bytes2Bimap(appItem.attachment.attachValue);
    }

    /**
     * hasQuantity is false when the app has an appConfig whose module is not visible under the
     * current storeFilter. That flag or a blocked app both make the icon gray and 0.4 opaque.
     */
    private void bindBuiltInIcon(AppViewHolder holder, com.garsadex.pocket.app.item.AppItem entry) {
        int iconResId;
        BuiltInAppInfo builtInAppItem = entry.app.builtInAppInfo;
        if (builtInAppItem != null) {
            ImageView imageView = holder.iconView;
            boolean hasQuantity = true;
            if (entry.app.appConfig != null && !StoreService3.isModuleVisible(StoreModuleMapping.getModule(entry.app.appConfig.function), storeFilter)) {
                hasQuantity = false;
            }
            String appId = String.valueOf(entry.app.appID);
            // Only servertype 85 takes the two-argument lookup, with variant 1 when appConfig is
            // enabled and 0 otherwise.
            iconResId = (builtInAppItem.servertype == 85
                    ? AppResources.getAppIcon((short) builtInAppItem.servertype, (appConfig != null && appConfig.isEnabled()) ? (short) 1 : 0)
                    : AppResources.getAppIcon((short) builtInAppItem.servertype));
            setIconDrawable(imageView,
                    iconResId, appId, hasQuantity);

            // setIconDrawable already turns the bitmap gray; the alpha and text color here
            // complete the faded look.
            if (shouldGray(appId, hasQuantity)) {
                imageView.setAlpha(0.4F);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_text));
            } else {
                imageView.setAlpha(1.0F);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.text_color_black_info_2));
            }
        }
    }

    /**
     * flag is passed on as hasAuthority, so false makes the icon gray regardless of appId.
     */
    private void setIconDrawable(ImageView iconView, int resId, String appId, boolean flag) {
        iconView.setImageDrawable(buildIconDrawable(resId, appId, flag));
    }

    /**
     * List mode only: the entry that heads a group shows its className above itself.
     */
    private void bindSeparator(AppViewHolder holder, int position) {
        com.garsadex.pocket.app.item.AppItem entry = items.get(toItemIndex(position)).app;
        if (entry.isGroupHead) {
            holder.separator.setVisibility(View.VISIBLE);
            holder.separator.setText(entry.className);
        } else {
            holder.separator.setVisibility(View.GONE);
        }
    }

    /**
     * Relies on the section holder's titleView being the row's root view.
     */
    private void bindSectionTitle(AppViewHolder holder, int position) {
        holder.titleView.setText(items.get(toItemIndex(position)).sectionTitle);
    }

    /**
     * The divider is hidden, with its space kept, under the last entry of each group and under the
     * final entry. For example, if index 3 is followed by a group head at index 4, row 3 hides its
     * line.
     */
    private void bindShortLine(AppViewHolder holder, int position) {
        if (toItemIndex(position) < items.size() - 1 && items.get(toItemIndex(position) + 1).app.isGroupHead) {
            holder.shortLine.setVisibility(View.INVISIBLE);
        } else if (toItemIndex(position) == items.size() - 1) {
            holder.shortLine.setVisibility(View.INVISIBLE);
        } else {
            holder.shortLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decodes a resource icon and grays it when shouldGray holds.
     */
    public BitmapDrawable buildIconDrawable(int resId, String appId, boolean hasAuthority) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap srcBitmap = BitmapUtils.decodeResource(context.getResources(), resId, options);
        Bitmap dstBitmap = applyGray(srcBitmap, appId, hasAuthority);
        return new BitmapDrawable(context.getResources(), dstBitmap);
    }

    private Bitmap applyGray(Bitmap bitmap, String appId, boolean hasAuthority) {
        return shouldGray(appId, hasAuthority) ? imageFetcher.toGrayscale(bitmap) : bitmap;
    }

    /**
     * A null or empty appId skips the blocked-app check, so only hasAuthority decides.
     */
    private boolean shouldGray(String appId, boolean hasAuthority) {
        return (!TextUtils.isEmpty(appId) && isAppBlocked(appId)) || (!hasAuthority);
    }

    /**
     * An app counts as blocked only when DomainService has a config for its id and that config's
     * module is not enabled; a missing map or entry means not blocked.
     */
    private boolean isAppBlocked(String appId) {
        // A new DomainService is created and its config map read on every call, which happens at
        // least once per bound row.
        Map<String, AppConfig> permittedAppMap = new DomainService().getAppConfig();
        if (permittedAppMap != null) {
            AppConfig appConfig = permittedAppMap.get(appId);
            if (appConfig != null) {
                return !StoreService3.isModuleEnabled(StoreModuleMapping.getModule(appConfig.function));
            }
        }
        return false;
    }

    /**
     * Read at bind time, so views bound before this call keep whatever handler they had.
     */
    public void setClickListener(OnAppClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnAppClickListener {
        void onAppClick(App app);
    }

    /**
     * Read both to choose the item view type and, in list mode, to decide whether to fill the
     * description.
     */
    public boolean shouldShowDesc() {
        return showDesc;
    }

    /**
     * Child views that a layout lacks stay null, which is why binding checks iconView, handleView,
     * redDot, specialIcon and clickableRoot before use.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        public App app;
        public ListSeparator separator;
        /**
         * Hides the superclass's itemView. The one-argument constructor leaves it null, and that
         * is safe only because section holders are bound through bindSectionTitle alone.
         */
        public View itemView;
        public ImageView iconView;
        public TextView nameView;
        public TextView descView;
        public TextView titleView;
        public TextView handleView;
        public ImageView shortLine;
        public View clickableRoot;
        public ViewGroup parentGroup;
        public ImageView specialIcon;
        public ImageView redDot;

        /**
         * Used for section rows; the cast requires the inflated section layout's root to be a
         * TextView.
         */
        public AppViewHolder(View view) {
            super(view);
            titleView = (TextView) view;
        }

        public AppViewHolder(View view, boolean init) {
            super(view);
            this.itemView = view;
            // The tag lets code that holds only the view get back to its holder.
            itemView.setTag(this);
            if (init) {
                clickableRoot = itemView.findViewById(R.id.fl_root_clickable);
                iconView = (ImageView) itemView.findViewById(R.id.app_icon);
                nameView = (TextView) itemView.findViewById(R.id.app_name);
                descView = (TextView) itemView.findViewById(R.id.app_desc);
                shortLine = (ImageView) itemView.findViewById(R.id.short_line);
                separator = (ListSeparator) itemView.findViewById(R.id.list_separator_class_name);
                handleView = (TextView) itemView.findViewById(R.id.app_need_handle);
                specialIcon = (ImageView) itemView.findViewById(R.id.iv_icon_of_special);
                redDot = (ImageView) itemView
                        .findViewById(R.id.iv_app_red_dot);
            }
        }
    }

    /**
     * One displayed row: a section title, a blank padding cell, or an app entry that may be
     * flagged special. Only app entries carry a non-null app.
     */
    public class AppItem {
        public com.garsadex.pocket.app.item.AppItem app;
        private String sectionTitle;
        private boolean isSection;
        private boolean isPadding;
        private boolean isSpecial;
    }
}
