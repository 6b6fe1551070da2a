/*
 * Backs a contact search list whose rows come from paged roster searches. getFilter hands out one
 * shared ContactFilter. Its performFiltering clears the list for a new trimmed keyword and passes
 * the keyword and offset to SearchTask, which queries SearchService for pages of ImConfig.maxCount
 * rows. KeywordSearchCallback drops responses for keywords other than lastConstraint, turns the
 * rows into Contacts and posts them to resultCallback, which appends new contacts and notifies.
 * loadMore repeats lastConstraint with loadingMore set and the current list size as the offset,
 * and getView binds each row according to whether chooserParams is present.
 */
package com.garsadex.pocket.roster.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.ToastHelper;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.util.TextViewUtils;
import com.garsadex.pocket.action.ImConfig;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserCheckBinder;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.pojo.CollectionRecently;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.roster.service.ContactAvatarService;
import com.garsadex.pocket.search.callback.SearchCallback;
import com.garsadex.pocket.search.dispatch.SearchSourceFactory.SearchParams;
import com.garsadex.pocket.search.module.SearchType;
import com.garsadex.pocket.search.service.SearchService;
import com.garsadex.pocket.search.vo.SearchResultVo;
import com.garsadex.pocket.search.vo.SearchRosterLineVo;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PersonSearchAdapter extends BaseAdapter implements Filterable {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * When null, rows use the old chooser behaviour (plain restriction label, selectedContact
     * checkbox); when set, rows get domain-limit labels and ChooserCheckBinder check state.
     */
    private ChooserParamHolder chooserParams;
    /**
     * Rows shown by the list: cleared through activity.runOnUiThread on a new keyword and appended
     * to only in resultCallback, so it grows page by page without duplicates.
     */
    private List<Contact> contacts;
    private ContactFilter contactFilter;
    private OnDataCallBackListener listener;
    // 用于同步搜索的
    private final Object lock = new Object();
    /**
     * Trimmed keyword of the latest non-paging filter call; getView also uses it to highlight
     * matches in names.
     */
    private String keyword;
    /**
     * Keyword of the most recent search sent; both KeywordSearchCallback and resultCallback
     * compare against it to drop answers for older keywords.
     */
    private String lastConstraint;
    // 用于查询分页
    private int resultOffset = 0;
    // 加载的条数
    private int loadedCount = 0;
    /**
     * Set by loadMore so the next performFiltering neither clears the list nor stops on an
     * unchanged keyword; performFiltering resets it at once.
     */
    private boolean loadingMore = false;
    /**
     * Read only by isFavorited; it starts empty, in which case no row is shown as favorited.
     */
    private List<CollectionRecently> recentList = new ArrayList<CollectionRecently>();
    // 为 true 时移除未激活的联系人
    private boolean autoLoadMore = false;
    // 是否显示CheckBox
    private boolean checkable = false;
    /**
     * In old chooser mode the row whose contact equals this one is shown checked.
     */
    public Contact selectedContact;
    /**
     * getView calls displayImage on this without a null check, so it must be set before the first
     * row is bound.
     */
    private ImageWorker imageLoader;

    // 是否排除自己
    private boolean excludeSelf = false;

    /**
     * When true, getView disables the checkbox on the row whose serverId equals the current user's
     * id.
     */
    public void setSelfExcluded(boolean excluded) {
        excludeSelf = excluded;
    }

    public void setImageLoader(ImageWorker imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * When true, each result batch is followed by removing every INIT contact from the whole list.
     */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /**
     * In old chooser mode this shows checkboxes; in both modes it hides the no-permission label.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * The filter, and with it the single SearchTask and its saved page, is built once here and
     * serves every query of this adapter.
     */
    public PersonSearchAdapter(Activity activity, ChooserParamHolder chooserParams, OnDataCallBackListener listener) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.listener = listener;
        this.chooserParams = chooserParams;
        contactFilter = new ContactFilter();
        contacts = new ArrayList<Contact>();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across searches or appended pages.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView avatar;
        TextView nameView;
        TextView groupView;
        TextView positionView;
        TextView unactivatedView;
        CheckBox checkBox;
        Button favoriteButton;
        TextView noPermitView;
        ViewHolder holder;

        View view = convertView;

        // A position beyond the current list still returns a view, inflated if needed and set to
        // GONE, instead of throwing.
        if (contacts != null && contacts.size() > position) {

            if (view == null) {

                view = inflater.inflate(R.layout.swipe_contact_mainview, null);

                avatar = (ImageView) view.findViewById(R.id.img_contact_head);

                // 修改头像左边距
                ViewGroup.LayoutParams params = avatar.getLayoutParams();
                // The 8dp left margin is set only when the row is inflated; recycled rows keep it.
                // At a density of 2.0 this gives 16 pixels.
                if (params instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) params).leftMargin = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            8,
                            activity.getResources().getDisplayMetrics());
                }
                nameView = (TextView) view.findViewById(R.id.txt_contact_name);
                groupView = (TextView) view.findViewById(R.id.txt_contact_group);
                positionView = (TextView) view.findViewById(R.id.position);
                unactivatedView = (TextView) view.findViewById(R.id.txt_unactivite);
                checkBox = (CheckBox) view.findViewById(R.id.check_choose);
                favoriteButton = (Button) view.findViewById(R.id.favorite_btn);
                noPermitView = (TextView) view.findViewById(R.id.tv_no_permit);

                holder = new ViewHolder();
                holder.avatar = avatar;
                holder.nameView = nameView;
                holder.groupView = groupView;
                holder.positionView = positionView;
                holder.unactivatedView = unactivatedView;
                holder.checkBox = checkBox;
                holder.favoriteButton = favoriteButton;
                holder.noPermitView = noPermitView;
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                avatar = holder.avatar;
                nameView = holder.nameView;
                groupView = holder.groupView;
                positionView = holder.positionView;
                unactivatedView = holder.unactivatedView;
                checkBox = holder.checkBox;
                favoriteButton = holder.favoriteButton;
                noPermitView = holder.noPermitView;

            }
            Contact contact = contacts.get(position);
            if (contact != null) {

                // 域内可见数规则展示
                if (chooserParams == null) {
                    // Without chooser params the label shows for restricted contacts using its
                    // layout text.
                    boolean novisibleContact = ContactAvatarService.isRestricted(contact);
                    noPermitView.setVisibility(novisibleContact ? View.VISIBLE : View.GONE);
                } else {
                    // policy check
                    if (chooserParams.isDomainLimitEnabled() && ContactAvatarService.isRestricted(contact)) {
                        // A restricted contact already in the chooser's cached list gets the "has
                        // added" wording; otherwise the plain domain-limit wording.
                        List<Contact> already = chooserParams.getCachedContacts();
                        // 已添加与未添加显示不同的文案
                        int resId = (already != null && already.contains(contact)) ? R.string.domain_limit_see_number_item_txt_has_add
                                : R.string.domain_limit_see_number_item_txt;
                        noPermitView.setText(resId);
                        noPermitView.setVisibility(View.VISIBLE);
                    } else {
                        noPermitView.setVisibility(View.GONE);
                    }
                }

                if (checkable) {
                    // Checkable lists never show the no-permission label, whatever the branch
                    // above decided.
                    noPermitView.setVisibility(View.GONE);
                }

                try {
                    // If building the highlighted name throws, the row falls back to the plain
                    // name.
                    nameView.setText(ClipboardUtils.getHighlightedName(contact, keyword, activity.getResources()
                            .getColor(R.color.at_blue)));
                } catch (Exception e) {
                    nameView.setText(contact.getName());
                }

                groupView.setText(!TextUtils.isEmpty(contact.getDepartment()) ? contact.getDepartment() : "");
                positionView.setText(!TextUtils.isEmpty(contact.getPost()) ? contact.getPost() : "");

                // The layout may lack the unactivated marker, hence the null check.
                if (unactivatedView != null) {
                    if (contact.workStatus == WorkStatus.INIT) {
                        unactivatedView.setVisibility(View.VISIBLE);
                    } else {
                        unactivatedView.setVisibility(View.GONE);
                    }
                }

                // INIT contacts are dimmed; the else branch restores full alpha and normal colors
                // because a recycled view may still carry the dimmed state.
                if (contact.getWorkStatus() != null && contact.getWorkStatus() == WorkStatus.INIT) {
                    // setAlpha is only called on API levels above Honeycomb.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                        avatar.setAlpha(0.5f);
                    }
                    nameView.setTextColor(activity.getResources().getColor(R.color.alpha_text_color_black_info));
                    positionView.setTextColor(activity.getResources().getColor(R.color.alpha_text_color_gray_info));
                    groupView.setTextColor(activity.getResources().getColor(R.color.alpha_text_color_gray_info));

                } else {
                    // 还原，不给复用补锅
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                        avatar.setAlpha(1.0f);
                    }
                    nameView.setTextColor(activity.getResources().getColor(R.color.text_color_black_info));
                    positionView.setTextColor(activity.getResources().getColor(R.color.text_color_gray_info));
                    groupView.setTextColor(activity.getResources().getColor(R.color.text_color_gray_info));
                }

                if (contact.pidType == PidType.ADMIN) {
                    // Runs after the name text is set above, because setText replaces whatever the
                    // view held.
                    TextViewUtils.appendAdminMark(activity, nameView);
                }

                bindCheckBox(holder, contact);

                avatar.setTag(position);

                PictureInfo info = PictureInfo.newContactSmall(contact.thumbLabel);
                // The thumbnail comes from thumbLabel; the contact name is passed along to the
                // loader with it.
                imageLoader.displayImage(info, contact.name, avatar);

                if (isFavorited(contact)) {
                    // Favorited rows get a disabled button; only the enabled button gets the
                    // contact as its tag for a click handler to read.
                    favoriteButton.setText(R.string.favorited);
                    favoriteButton.setEnabled(false);
                } else {
                    favoriteButton.setText(R.string.favorite);
                    favoriteButton.setEnabled(true);
                    favoriteButton.setTag(contact);
                }

                // Disabling is never undone here; bindCheckBox re-enables the box for reused
                // rows.
                if (excludeSelf) {
                    // Self is matched by serverId against the application's current user id.
                    long currentId = MoaApplication.getInstance2().getCurrentUserId();
                    if (contact.serverId == currentId) {
                        checkBox.setEnabled(false);
                    }
                }
            }

        } else {
            if (view == null) {
                // The hidden placeholder uses the same row layout so the list still gets a normal
                // view.
                view = inflater.inflate(R.layout.swipe_contact_mainview, null);
            }
            view.setVisibility(View.GONE);
        }

        return view;
    }

    public void setSelectedContact(Contact contact) {
        selectedContact = contact;
    }

    // 区分新旧联系人选择器处理CheckBox
    public void bindCheckBox(ViewHolder holder, Contact contact) {
        // old
        if (chooserParams == null) {
            // Both branches first re-enable and hide the box so no state leaks from a recycled
            // row.
            holder.checkBox.setEnabled(true);
            holder.checkBox.setVisibility(View.GONE);
            if (checkable) {
                // In old mode the box is visible only for checkable lists; INIT contacts keep the
                // space but hide it.
                holder.checkBox.setVisibility(View.VISIBLE);
                if (contact != null) {
                    holder.checkBox.setChecked(contact.equals(selectedContact));
                    if (contact.workStatus == WorkStatus.INIT) {
                        holder.checkBox.setVisibility(View.INVISIBLE);
                    }
                }

                // 选人选中已经添加过的,显示已选只可读
                if (MoaApplication.getContactsStatic().contains(contact)) {
                    // Contacts already in the application's static contact list are forced checked
                    // and read-only, overriding selectedContact.
                    holder.checkBox.setChecked(true);
                    holder.checkBox.setEnabled(false);
                }
            }
        } else {
            // new
            holder.checkBox.setEnabled(true);
            holder.checkBox.setVisibility(View.GONE);
            // In new mode INIT contacts get an invisible, unchecked, disabled box; all others take
            // their state from ChooserCheckBinder.
            if (contact.workStatus == WorkStatus.INIT) {
                holder.checkBox.setVisibility(View.INVISIBLE);
                holder.checkBox.setChecked(false);
                holder.checkBox.setEnabled(false);
            } else {
                ChooserCheckBinder.bind(chooserParams, holder.checkBox, contact);
            }
        }
    }

    /**
     * Caches the row's child views in the row's tag so getView looks them up only once per
     * inflated row.
     */
    private class ViewHolder {
        ImageView avatar;
        TextView nameView;
        TextView groupView;
        TextView positionView;
        TextView unactivatedView;
        CheckBox checkBox;
        Button favoriteButton;
        TextView noPermitView;
    }

    public void loadMore() {
        // Paging runs only with more than nine rows and when loadedCount is a multiple of
        // maxCount, that is, when every batch so far was full. With a maxCount of 20, 40 loaded
        // rows fetch again but 35 do not.
        if (contacts.size() > 9) {
            if (loadedCount % ImConfig.maxCount == 0) {
                // The offset is the displayed size, which can differ from loadedCount once
                // duplicates or INIT contacts were dropped.
                resultOffset = contacts.size();
                loadingMore = true;
                contactFilter.filter(lastConstraint);
            }
        }
    }

    @Override
    public Filter getFilter() {
        // Every call resets the paging counters, so callers are expected to fetch the filter anew
        // for each new query.
        resultOffset = 0;
        loadedCount = 0;
        return contactFilter;
    }

    private class ContactFilter extends Filter {
        private SearchTask searchTask;

        public ContactFilter() {
            // Created once, so the saved search page survives between filter runs.
            searchTask = new SearchTask(activity);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Trimming makes " ab" and "ab" the same keyword.
            String kw = constraint.toString().trim();

            if (!loadingMore) {
                if (keyword != null && keyword.equals(kw)) {
                    // An unchanged keyword outside paging returns empty results and sends no
                    // search.
                    return filterResults;
                }

                keyword = kw;
                // performFiltering runs on the filter's worker thread, so clearing the list and
                // notifying are posted to the UI thread.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        contacts.clear();
                        notifyDataSetChanged();
                    }
                });
            } else {
                loadingMore = false;
            }

            // The lock keeps the keyword comparison, the lastConstraint update and the search call
            // together when filter runs overlap.
            synchronized (lock) {
                if (!keyword.equals(lastConstraint)) {
                    // On the first search lastConstraint is null, equals returns false, and the
                    // listener hears of a keyword change.
                    listener.onKeywordChanged();
                }

                // A different keyword discards the saved page, so the next search
                // starts a new SearchPage at resultOffset instead of continuing the old one's
                // paging.
                if (keyword != null && lastConstraint != null) {
                    if (!keyword.equals(lastConstraint)) {
                        searchTask.searchResult = null;
                    }
                }

                // Updated before the search is sent so its response is recognised as current.
                lastConstraint = keyword;
                // The offset counts only when SearchTask has no saved page; while paging the same
                // keyword the saved page decides where the next page starts.
                searchTask.search(keyword, resultCallback, resultOffset);
            }
            return filterResults;
        }

        /**
         * Left empty because rows reach the list through resultCallback, not through
         * FilterResults.
         */
        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults filterResults) {
        }

        private SearchResultCallback resultCallback = new SearchResultCallback() {
            @Override
            public void onResultCallback(String keyword, List<Contact> list) {
                // Batches for a keyword other than lastConstraint are ignored entirely,
                // loadedCount included.
                if (keyword.equals(lastConstraint)) {
                    if (list != null) {
                        // Counts every received contact, before duplicates and INIT contacts are
                        // dropped; loadMore relies on this raw count.
                        loadedCount += list.size();

                        for (int i = 0; i < list.size(); i++) {
                            Contact result = list.get(i);
                            // Duplicates are detected with Contact.equals, so a contact returned
                            // on two pages is shown once.
                            if (!contacts.contains(result)) {
                                contacts.add(result);
                            }
                        }
                        if (autoLoadMore) {
                            removeInactive();
                        }

                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onDataCallback();
                        }
                    }
                }
            }
        };

        /**
         * Iterator removal is used so the list can shrink while it is walked.
         */
        public void removeInactive() {
            for (Iterator<Contact> itr = contacts.iterator(); itr.hasNext();) {
                if (itr.next().getWorkStatus() == WorkStatus.INIT) {
                    itr.remove();
                }
            }
        }
    }

    /**
     * Runs the searches; runOnUi, used below to deliver results, comes from ToastHelper.
     */
    private class SearchTask extends ToastHelper {
        /**
         * Page state from the last accepted response, passed back into SearchService to continue
         * paging; the filter sets it to null when the keyword changes.
         */
        SearchCallback.SearchPage searchResult;
        private SearchResultCallback callback;

        public SearchTask(Activity activity) {
            super(activity);
        }

        public void search(String keyword, final SearchResultCallback callback, int offset) {
            // Kept in a field because KeywordSearchCallback delivers results through this field,
            // not through the parameter.
            this.callback = callback;

            if (searchResult == null) {
                // For a new keyword with offset 0 the fresh page starts at index 0; an existing
                // page is reused unchanged.
                searchResult = new SearchCallback.SearchPage();
                searchResult.nextStartIndex = offset;
            }

            KeywordSearchCallback sfcallback = new KeywordSearchCallback();
            // Each request carries its own keyword so its results can be matched against
            // lastConstraint on delivery.
            sfcallback.keyword = keyword;

            // Each request asks for at most ImConfig.maxCount rows, the same size loadMore uses to
            // tell whether a batch was full.
            SearchParams params = new SearchParams.Builder().setLimit(ImConfig.maxCount).build();
            SearchService.search(SearchType.ROSTER, keyword, params, searchResult, sfcallback);
        }

        private class KeywordSearchCallback implements SearchCallback {
            public String keyword;

            @Override
            public void onResult(SearchCallback.SearchPage searchResult) {
                if (searchResult.error) {
                    // On error a toast is shown and the listener is still told the search ended,
                    // on the UI thread, though no rows arrive.
                    new ErrorMessages().showErrorToast(activity, searchResult.errorCode);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataCallback();
                        }
                    });

                } else {
                    // 判断已被覆盖的错误
                    if (lastConstraint != null && !lastConstraint.equals(searchResult.keyword)) {
                        // A response whose page keyword no longer matches is only logged; neither
                        // the saved page nor the list changes.
                        AppLogger.info("PersonSearchAdapter", "search key work changed , keyword = "
                                + searchResult.keyword + ",lastConstraint = " + lastConstraint);
                    } else {
                        SearchTask.this.searchResult = searchResult; // 分页使用

                        // The page is saved before its content is checked, so paging advances even
                        // when the page holds no rows.
                        SearchResultVo data = searchResult.vo;
                        if (data != null) {
                            List<SearchRosterLineVo> resultlist = data.rosterList;
                            if (resultlist != null) {

                                if (AppLogger.isDebug()) {
                                    Log.i("PersonSearchAdapter", "mode = " + searchResult.mode + "; data size = "
                                            + resultlist.size());
                                }

                                StringBuilder dataString = new StringBuilder("");
                                final List<Contact> result = new ArrayList<Contact>();
                                // Rows that are null or have no contact are skipped; the debug
                                // string lists only the kept contacts.
                                for (SearchRosterLineVo vo : resultlist) {
                                    if (vo != null && vo.contact != null) {
                                        result.add(vo.contact);
                                        dataString.append(vo.contact).append("; \t\r");
                                    }
                                }

                                if (AppLogger.isDebug()) {
                                    Log.i("PersonSearchAdapter", "data = " + dataString.toString());
                                }

                                // Delivery is posted to the UI thread because resultCallback
                                // changes the adapter's list and notifies it.
                                runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResultCallback(keyword, result);
                                    }
                                });

                            } else {
                                // With no roster list, or no result object below, the listener is
                                // told the search ended without any rows.
                                listener.onDataCallback();
                            }
                        } else {
                            listener.onDataCallback();
                        }
                    }
                }
            }
        }
    };

    /**
     * Favorites are matched by serverId; null entries or entries without a contact are skipped,
     * and an empty list yields false.
     */
    private boolean isFavorited(Contact contact) {
        boolean favorited = false;

        if (contact == null || recentList == null) {
            return favorited;
        }

        if (recentList.size() == 0) {
            return favorited;
        }

        for (int i = 0; i < recentList.size(); i++) {
            if (recentList.get(i) == null) {
                continue;
            }

            if (recentList.get(i).getContact() == null) {
                continue;
            }

            if (contact.getServerId() == recentList.get(i).getContact().getServerId()) {
                favorited = true;
                break;
            }
        }

        return favorited;
    }

    /**
     * onDataCallback follows each result batch as well as error or empty responses;
     * onKeywordChanged is called from performFiltering on the filter's worker thread, inside the
     * lock.
     */
    public static interface OnDataCallBackListener {
        public void onDataCallback();

        public void onKeywordChanged();
    }

    /**
     * The keyword travels with the contacts so the receiver can drop batches for keywords that are
     * no longer current.
     */
    public static interface SearchResultCallback {
        public void onResultCallback(String keyword, List<Contact> list);
    }

}
