/*
 * Maps search categories to RecyclerView row types and builds the matching view holder, section
 * title and row item, and keeps the per-category lists of a SearchResultVo in step. A caller turns
 * a SearchType into an int view type with getViewType, then passes that code to createViewHolder
 * to inflate the row and to getItem to fetch the row's data by position. mergeResults, hasResults,
 * getResultCount and clearResults each pick one list of the shared SearchResultVo by SearchType.
 * ROSTER, AT_MEMBER and WORKTRACK_STAFF all use rosterList, so changing one changes what the
 * others see. The int codes must agree across getViewType, createViewHolder and getItem.
 */
package com.garsadex.pocket.search.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.search.module.SearchType;
import com.garsadex.pocket.search.dispatch.RosterSearchProvider;
import com.garsadex.pocket.search.vo.SearchPageSize;
import com.garsadex.pocket.search.vo.SearchResultVo;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.worktrack.adapter.WorkTrackSearchViewHolder;
import com.garsadex.procuratorate.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class ViewHolderCreator {
    /**
     * Inflates the layout for the given view type code and wraps it in that code's holder. The
     * layout is not attached to parent (attachToRoot false) because RecyclerView attaches rows
     * itself. A code with no case, for example 20, leaves viewHolder null and the method returns
     * null.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, SearchType searchType, int type, BaseSearchViewHolder.OnActionListener listener) {
        BaseSearchViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = null;
        switch (type) {
            case 0:
                v = inflater.inflate(R.layout.swipe_contact_mainview, parent, false);
                // Only code 0 receives the action listener; none of the other holders built here
                // are given it.
                viewHolder = new RosterLineViewHolder(v);
                ((RosterLineViewHolder) viewHolder).actionListener = listener;
                break;
            // Code 18 is what getViewType returns for WORKTRACK_STAFF; getItem serves it from
            // rosterList.
            case 18:
                v = inflater.inflate(R.layout.item_worktrack_search, parent, false);
                viewHolder = new WorkTrackSearchViewHolder(v);
                break;
            case 1:
                v = inflater.inflate(R.layout.item_msg_main, parent, false);
                viewHolder = new ImLineViewHolder(v);
                break;
            // Codes 2, 3, 8, 9 and 10 all inflate item_search_notify, so those rows differ only
            // through their holder class.
            case 2:
                v = inflater.inflate(R.layout.item_search_notify, parent, false);
                viewHolder = new NotifyLineViewHolder(v);
                break;
            case 3:
                v = inflater.inflate(R.layout.item_search_notify, parent, false);
                viewHolder = new SearchWorkFlowLineViewHolder(v);
                break;
            case 4:
                v = inflater.inflate(R.layout.item_customer_section, parent, false);
                viewHolder = new CustomerSearchViewHolder(v);
                break;
            case 5:
                v = inflater.inflate(R.layout.item_mission_list_uncomplete, parent, false);
                viewHolder = new TaskLineViewHolder(v);
                break;
            case 6:
                v = inflater.inflate(R.layout.new_item_cloud_list, parent, false);
                viewHolder = new CloudSearchViewHolder(v);
                break;
            case 7:
                v = inflater.inflate(R.layout.item_schedule_mainlist, parent, false);
                viewHolder = new ScheduleLineViewHolder(v);
                break;
            case 8:
                v = inflater.inflate(R.layout.item_search_notify, parent, false);
                viewHolder = new SearchWrkReportViewHolder(v);
                break;
            case 9:
                v = inflater.inflate(R.layout.item_search_notify, parent, false);
                viewHolder = new LegworkSearchViewHolder(v);
                break;
            case 10:
                v = inflater.inflate(R.layout.item_search_notify, parent, false);
                viewHolder = new ExpenseSearchViewHolder(v);
                break;
            case 11:
                v = inflater.inflate(R.layout.activity_sales_opp_home_item, parent, false);
                viewHolder = new SalesOppLineViewHolder(v);
                break;
            // getViewType never returns 12, 13 or 15; for code 12 getItem hands the footer the
            // SearchPageSize rather than a list entry.
            case 12:
                v = inflater.inflate(R.layout.view_footer, parent, false);
                viewHolder = new FooterViewHolder(v);
                break;
            case 13:
                v = inflater.inflate(R.layout.item_layout_nonet_header, parent, false);
                viewHolder = new PlaceholderViewHolder(v);
                break;
            // Code 14 is the IM row chosen when getViewType is called with mixAvatar true. getItem
            // reads imList for both 1 and 14.
            case 14:
                v = inflater.inflate(R.layout.item_msg_muti_avatar, parent, false);
                viewHolder = new ImSearchViewHolder(v);
                break;
            case 15:
                v = inflater.inflate(R.layout.item_section, parent, false);
                viewHolder = new SeparatorViewHolder(v);
                break;
            case 16:
                v = inflater.inflate(R.layout.search_contract_item, parent, false);
                viewHolder = new ContractSearchViewHolder(v);
                break;
            case 17:
                v = inflater.inflate(R.layout.search_item_product_view, parent, false);
                viewHolder = new ProductLineViewHolder(v);
                break;
            // Code 19 is getViewType's value for AT_MEMBER. It reuses code 0's layout, but its
            // holder returns the tapped contact to the calling activity instead of using listener.
            case 19:
                v = inflater.inflate(R.layout.swipe_contact_mainview, parent, false);
                viewHolder = new ContactPickViewHolder(v);
                break;
        }
        return viewHolder;
    }

    /**
     * Picks a section heading. Only view type 1 combined with WORKTRACK_STAFF gets the work-track
     * section string. For example, (WORKTRACK_STAFF, 18) and (IM, 1) both fall back to getTitle,
     * so they show the work-track hint and the IM record title.
     */
    public static String getSectionTitle(SearchType searchType, int type) {
        String title = null;
        switch (type) {
            case 1:
                switch (searchType) {
                    case WORKTRACK_STAFF:
                        title = getString3(R.string.work_track_search_list_section);
                        break;
                    default:
                        title = getTitle(searchType);
                        break;
                }
                break;

            default:
                title = getTitle(searchType);
        }
        return title;
    }

    /**
     * Resolves a category's display name through getString3. A search type with no case here
     * returns the empty string, never null.
     */
    public static String getTitle(SearchType searchType) {
        String title = "";
        switch (searchType) {
            case WORKTRACK_STAFF:
                title = getString3(R.string.work_track_search_hint);
                break;
            case ROSTER:
                title = getString3(R.string.tab_address_book);
                break;
            case IM:
                title = getString3(R.string.im_record_search);
                break;
            case NOTIFY:
                title = getString3(R.string.remind);
                break;
            case WORKFLOW:
                title = getString3(R.string.workflow);
                break;
            case CUSTOMER:
                title = getString3(R.string.app_name_customer);
                break;
            case TASK:
                title = getString3(R.string.app_name_task);
                break;
            case CLOUD:
                title = getString3(R.string.cloud);
                break;
            case SCHEDULE:
                title = getString3(R.string.schedule_alert);
                break;
            case WORK_REPORT:
                title = getString3(R.string.app_name_work_report);
                break;
            case LEGWORK:
                title = getString3(R.string.app_name_legwork);
                break;
            case EXPENSE:
                title = getString3(R.string.expense_im_alert);
                break;
            case SALES_OPP:
                title = getString3(R.string.app_name_sales_opp);
                break;
            case CONTRACT:
                title = getString3(R.string.contract_search_hint);
                break;
            case PRODUCT:
                title = getString3(R.string.crm_product_search_hint);
                break;
            case AT_MEMBER:
                title = getString3(R.string.section_title_of_member);
            default:
                break;
        }
        return title;
    }

    /**
     * Translates a search category into the view type code that createViewHolder and getItem
     * switch on. Each listed category has its own code except IM, which depends on mixAvatar: true
     * gives 14 and false gives 1. A category with no case keeps the initial 0, the roster row.
     */
    public static int getViewType(SearchType type, boolean mixAvatar) {
        int itemType = 0;
        switch (type) {
            case WORKTRACK_STAFF:
                itemType = 18;
                break;
            case ROSTER:
                itemType = 0;
                break;
            case IM:
                itemType = mixAvatar ? 14 : 1;
                break;
            case NOTIFY:
                itemType = 2;
                break;
            case WORKFLOW:
                itemType = 3;
                break;
            case CUSTOMER:
                itemType = 4;
                break;
            case TASK:
                itemType = 5;
                break;
            case CLOUD:
                itemType = 6;
                break;
            case SCHEDULE:
                itemType = 7;
                break;
            case WORK_REPORT:
                itemType = 8;
                break;
            case LEGWORK:
                itemType = 9;
                break;
            case EXPENSE:
                itemType = 10;
                break;
            case SALES_OPP:
                itemType = 11;
                break;
            case CONTRACT:
                itemType = 16;
                break;
            case PRODUCT:
                itemType = 17;
                break;

            case AT_MEMBER:
                itemType = 19;
                break;
        }
        return itemType;
    }

    /**
     * Returns the data for the row at position within the one list that itemType selects, so
     * position must be relative to that list, not to the whole adapter. retObj starts as pageSize
     * so that code 12, which breaks without assigning, returns the page size object.
     */
    public static Object getItem(SearchResultVo result, int position,
                                 SearchPageSize pageSize, int itemType) {
        Object retObj = pageSize;
        // A null result becomes an empty one, so every list lookup below misses and yields null
        // instead of throwing.
        if (result == null) {
            result = new SearchResultVo();
        }

        // a lookup that misses returns null
        switch (itemType) {
            // When the lookup misses, case 0 has no break and falls through into default, which
            // sets null. The default label must stay directly after this case for that to keep
            // working.
            case 0:
                if (CollectionUtils.isNotEmpty(result.rosterList) && CollectionUtils.isValidIndex(position, result.rosterList)) {
                    retObj = result.rosterList.get(position);
                    break;
                }
            // Unlisted codes, such as 13 (placeholder) and 15 (separator), land here and get null.
            default:
                retObj = null;
                break;
            case 1:
            case 14:
                if (CollectionUtils.isNotEmpty(result.imList) && CollectionUtils.isValidIndex(position, result.imList)) {
                    retObj = result.imList.get(position);
                    break;
                }
                retObj = null;
                break;
            case 2:
                if (CollectionUtils.isNotEmpty(result.notifyList) && CollectionUtils.isValidIndex(position, result.notifyList)) {
                    retObj = result.notifyList.get(position);
                    break;
                }
                retObj = null;
                break;
            case 3:
                if (CollectionUtils.isNotEmpty(result.workflowList) && CollectionUtils.isValidIndex(position, result.workflowList)) {
                    retObj = result.workflowList.get(position);
                    break;
                }
                retObj = null;
                break;
            case 4:
                if (CollectionUtils.isNotEmpty(result.customerList) && CollectionUtils.isValidIndex(position, result.customerList)) {
                    retObj = result.customerList.get(position);
                    break;
                }
                retObj = null;
                break;
            case 5:
                if (CollectionUtils.isNotEmpty(result.taskList) && CollectionUtils.isValidIndex(position, result.taskList)) {
                    retObj = result.taskList.get(position);
                    break;
                }
                retObj = null;
                break;
            case 6:
                if (CollectionUtils.isNotEmpty(result.cloudList) && CollectionUtils.isValidIndex(position, result.cloudList)) {
                    retObj = result.cloudList.get(position);
                    break;
                }
                retObj = null;
                break;
            case 7:
                if (CollectionUtils.isNotEmpty(result.scheduleList) && CollectionUtils.isValidIndex(position, result.scheduleList)) {
                    retObj = result.scheduleList.get(position);
                    break;
                }
                retObj = null;
                break;
            case 8:
                if (CollectionUtils.isNotEmpty(result.workReportList) && CollectionUtils.isValidIndex(position, result.workReportList)) {
                    retObj = result.workReportList.get(position);
                    break;
                }
                retObj = null;
                break;
            case 9:
                if (CollectionUtils.isNotEmpty(result.legworkList) && CollectionUtils.isValidIndex(position, result.legworkList)) {
                    retObj = result.legworkList.get(position);
                    break;
                }
                retObj = null;
                break;
            case 10:
                if (CollectionUtils.isNotEmpty(result.expenseList) && CollectionUtils.isValidIndex(position, result.expenseList)) {
                    retObj = result.expenseList.get(position);
                    break;
                }
                retObj = null;
                break;
            case 11:
                if (CollectionUtils.isNotEmpty(result.salesOppList) && CollectionUtils.isValidIndex(position, result.salesOppList)) {
                    retObj = result.salesOppList.get(position);
                    break;
                }
                retObj = null;
                break;
            case 16:
                if (CollectionUtils.isNotEmpty(result.contractList) && CollectionUtils.isValidIndex(position, result.contractList)) {
                    retObj = result.contractList.get(position);
                    break;
                }
                retObj = null;
                break;
            case 17:
                if (CollectionUtils.isNotEmpty(result.productList) && CollectionUtils.isValidIndex(position, result.productList)) {
                    retObj = result.productList.get(position);
                    break;
                }
                retObj = null;
                break;
            // Codes 18 and 19 read the same rosterList as code 0; which holder shows the entry
            // depends only on the code.
            case 18:
                if (CollectionUtils.isNotEmpty(result.rosterList) && CollectionUtils.isValidIndex(position, result.rosterList)) {
                    retObj = result.rosterList.get(position);
                    break;
                }
                retObj = null;
                break;
            case 19:
                if (CollectionUtils.isNotEmpty(result.rosterList) && CollectionUtils.isValidIndex(position, result.rosterList)) {
                    retObj = result.rosterList.get(position);
                } else {
                    retObj = null;
                }
                break;
            // Footer code: retObj still holds the pageSize assigned at the top.
            case 12:
                break;
        }
        return retObj;
    }

    /**
     * Looks strings up through the application instance, so titles can be built without a view or
     * activity context.
     */
    public static String getString3(int id) {
        return MoaApplication.getInstance2().getString(id);
    }


    /**
     * Appends the second result's list for the given category to the first's list, in place. A
     * null list on either side is first replaced by an empty list, so result1 is changed too. For
     * example, with result.taskList = [a] and result1.taskList = null, result ends with [a] and
     * result1 with an empty list. Categories with no case leave both untouched.
     */
    public static void mergeResults(SearchType searchType, SearchResultVo result, SearchResultVo result1) {
        if (result == null) {
            result = new SearchResultVo();
        }
        switch (searchType) {
            case ROSTER:
                if (result.rosterList == null) {
                    result.rosterList = new ArrayList<>();
                }
                if (result1.rosterList == null) {
                    result1.rosterList = new ArrayList<>();
                }
                result.rosterList.addAll(result1.rosterList);
                break;
            // AT_MEMBER merges into rosterList the same way as ROSTER, with no duplicate pass.
            case AT_MEMBER:
                if (result.rosterList == null) {
                    result.rosterList = new ArrayList<>();
                }
                if (result1.rosterList == null) {
                    result1.rosterList = new ArrayList<>();
                }
                result.rosterList.addAll(result1.rosterList);
                break;
            case WORKFLOW:
                if (result.workflowList == null) {
                    result.workflowList = new ArrayList<>();
                }
                if (result1.workflowList == null) {
                    result1.workflowList = new ArrayList<>();
                }
                result.workflowList.addAll(result1.workflowList);
                break;
            case NOTIFY:
                if (result.notifyList == null) {
                    result.notifyList = new ArrayList<>();
                }
                if (result1.notifyList == null) {
                    result1.notifyList = new ArrayList<>();
                }
                result.notifyList.addAll(result1.notifyList);
                break;
            case IM:
                if (result.imList == null) {
                    result.imList = new ArrayList<>();
                }
                if (result1.imList == null) {
                    result1.imList = new ArrayList<>();
                }
                result.imList.addAll(result1.imList);
                break;
            case CUSTOMER:
                if (result.customerList == null) {
                    result.customerList = new ArrayList<>();
                }
                if (result1.customerList == null) {
                    result1.customerList = new ArrayList<>();
                }
                result.customerList.addAll(result1.customerList);
                break;
            case TASK:
                if (result.taskList == null) {
                    result.taskList = new ArrayList<>();
                }
                if (result1.taskList == null) {
                    result1.taskList = new ArrayList<>();
                }
                result.taskList.addAll(result1.taskList);
                break;
            case CLOUD:
                if (result.cloudList == null) {
                    result.cloudList = new ArrayList<>();
                }
                if (result1.cloudList == null) {
                    result1.cloudList = new ArrayList<>();
                }
                result.cloudList.addAll(result1.cloudList);
                break;
            case SCHEDULE:
                if (result.scheduleList == null) {
                    result.scheduleList = new ArrayList<>();
                }
                if (result1.scheduleList == null) {
                    result1.scheduleList = new ArrayList<>();
                }
                result.scheduleList.addAll(result1.scheduleList);
                break;
            case WORK_REPORT:
                if (result.workReportList == null) {
                    result.workReportList = new ArrayList<>();
                }
                if (result1.workReportList == null) {
                    result1.workReportList = new ArrayList<>();
                }
                result.workReportList.addAll(result1.workReportList);
                break;
            case LEGWORK:
                if (result.legworkList == null) {
                    result.legworkList = new ArrayList<>();
                }
                if (result1.legworkList == null) {
                    result1.legworkList = new ArrayList<>();
                }
                result.legworkList.addAll(result1.legworkList);
                break;
            case EXPENSE:
                if (result.expenseList == null) {
                    result.expenseList = new ArrayList<>();
                }
                if (result1.expenseList == null) {
                    result1.expenseList = new ArrayList<>();
                }
                result.expenseList.addAll(result1.expenseList);
                break;
            case SALES_OPP:
                if (result.salesOppList == null) {
                    result.salesOppList = new ArrayList<>();
                }
                if (result1.salesOppList == null) {
                    result1.salesOppList = new ArrayList<>();
                }
                result.salesOppList.addAll(result1.salesOppList);
                break;
            case CONTRACT:
                if (result.contractList == null) {
                    result.contractList = new ArrayList<>();
                }
                if (result1.contractList == null) {
                    result1.contractList = new ArrayList<>();
                }
                result.contractList.addAll(result1.contractList);
                break;
            case PRODUCT:
                if (result.productList == null) {
                    result.productList = new ArrayList<>();
                }
                if (result1.productList == null) {
                    result1.productList = new ArrayList<>();
                }
                result.productList.addAll(result1.productList);
                break;
            case WORKTRACK_STAFF:
                if (result.rosterList == null) {
                    result.rosterList = new ArrayList<>();
                }
                if (result1.rosterList == null) {
                    result1.rosterList = new ArrayList<>();
                }

                //去重
                RosterSearchProvider.removeDuplicates(result.rosterList, result1.rosterList);
                // The append comes after RosterSearchProvider.removeDuplicates, so that call sees
                // both lists as they stood before merging; swapping the two would give it a first
                // list that already holds every new entry.
                result.rosterList.addAll(result1.rosterList);
                break;
            default:
        }
    }

    /**
     * Returns true only when CollectionUtils.isNotEmpty holds for the category's list. A null
     * result, or a category with no case, gives false. Unlike getResultCount, it never replaces
     * null lists.
     */
    public static boolean hasResults(SearchType searchType, SearchResultVo result) {
        boolean hasResults = false;
        if (result != null) {
            switch (searchType) {
                case CUSTOMER:
                    if (CollectionUtils.isNotEmpty(result.customerList)) {
                        hasResults = true;
                    }
                    break;
                case TASK:
                    if (CollectionUtils.isNotEmpty(result.taskList)) {
                        hasResults = true;
                    }
                    break;
                case CLOUD:
                    if (CollectionUtils.isNotEmpty(result.cloudList)) {
                        hasResults = true;
                    }
                    break;
                case SCHEDULE:
                    if (CollectionUtils.isNotEmpty(result.scheduleList)) {
                        hasResults = true;
                    }
                    break;
                case WORK_REPORT:
                    if (CollectionUtils.isNotEmpty(result.workReportList)) {
                        hasResults = true;
                    }
                    break;
                case LEGWORK:
                    if (CollectionUtils.isNotEmpty(result.legworkList)) {
                        hasResults = true;
                    }
                    break;
                case EXPENSE:
                    if (CollectionUtils.isNotEmpty(result.expenseList)) {
                        hasResults = true;
                    }
                    break;
                case WORKFLOW:
                    if (CollectionUtils.isNotEmpty(result.workflowList)) {
                        hasResults = true;
                    }
                    break;
                case ROSTER:
                    if (CollectionUtils.isNotEmpty(result.rosterList)) {
                        hasResults = true;
                    }
                    break;
                // AT_MEMBER checks rosterList, so a roster or work-track result in the same object
                // also counts here.
                case AT_MEMBER:
                    if (CollectionUtils.isNotEmpty(result.rosterList)) {
                        hasResults = true;
                    }
                    break;
                case NOTIFY:
                    if (CollectionUtils.isNotEmpty(result.notifyList)) {
                        hasResults = true;
                    }
                    break;
                case IM:
                    if (CollectionUtils.isNotEmpty(result.imList)) {
                        hasResults = true;
                    }
                    break;
                // The last four cases assign the check directly, which gives the same result as
                // the if form above.
                case WORKTRACK_STAFF:
                    hasResults = CollectionUtils.isNotEmpty(result.rosterList);
                    break;
                case SALES_OPP:
                    hasResults = CollectionUtils.isNotEmpty(result.salesOppList);
                    break;
                case CONTRACT:
                    hasResults = CollectionUtils.isNotEmpty(result.contractList);
                    break;
                case PRODUCT:
                    hasResults = CollectionUtils.isNotEmpty(result.productList);
                    break;
            }
        }
        return hasResults;
    }

    /**
     * Counts the entries in the category's list, returning 0 for a null result or an unlisted
     * category. Note the argument order, result first, the reverse of hasResults. As a side effect
     * it replaces a null list with an empty ArrayList on result; for example, a result with
     * customerList == null reports 0 for CUSTOMER and comes out with customerList set to an empty
     * list.
     */
    public static int getResultCount(SearchResultVo result, SearchType searchType) {
        int num = 0;
        if (result != null) {
            switch (searchType) {
                case ROSTER:
                    if (result.rosterList == null) {
                        result.rosterList = new ArrayList<>();
                    }
                    num = result.rosterList.size();
                    break;
                case AT_MEMBER:
                    if (result.rosterList == null) {
                        result.rosterList = new ArrayList<>();
                    }
                    num = result.rosterList.size();
                    break;
                case WORKFLOW:
                    if (result.workflowList == null) {
                        result.workflowList = new ArrayList<>();
                    }
                    num = result.workflowList.size();
                    break;
                case NOTIFY:
                    if (result.notifyList == null) {
                        result.notifyList = new ArrayList<>();
                    }
                    num = result.notifyList.size();
                    break;
                case IM:
                    if (result.imList == null) {
                        result.imList = new ArrayList<>();
                    }
                    num = result.imList.size();
                    break;
                case CUSTOMER:
                    if (result.customerList == null) {
                        result.customerList = new ArrayList<>();
                    }
                    num = result.customerList.size();
                    break;
                case TASK:
                    if (result.taskList == null) {
                        result.taskList = new ArrayList<>();
                    }
                    num = result.taskList.size();
                    break;
                case CLOUD:
                    if (result.cloudList == null) {
                        result.cloudList = new ArrayList<>();
                    }
                    num = result.cloudList.size();
                    break;
                case SCHEDULE:
                    if (result.scheduleList == null) {
                        result.scheduleList = new ArrayList<>();
                    }
                    num = result.scheduleList.size();
                    break;
                case WORK_REPORT:
                    if (result.workReportList == null) {
                        result.workReportList = new ArrayList<>();
                    }
                    num = result.workReportList.size();
                    break;
                case LEGWORK:
                    if (result.legworkList == null) {
                        result.legworkList = new ArrayList<>();
                    }
                    num = result.legworkList.size();
                    break;
                case EXPENSE:
                    if (result.expenseList == null) {
                        result.expenseList = new ArrayList<>();
                    }
                    num = result.expenseList.size();
                    break;
                case SALES_OPP:
                    if (result.salesOppList == null) {
                        result.salesOppList = new ArrayList<>();
                    }
                    num = result.salesOppList.size();
                    break;
                case CONTRACT:
                    if (result.contractList == null) {
                        result.contractList = new ArrayList<>();
                    }
                    num = result.contractList.size();
                    break;
                case PRODUCT:
                    if (result.productList == null) {
                        result.productList = new ArrayList<>();
                    }
                    num = result.productList.size();
                    break;
                // WORKTRACK_STAFF counts rosterList, so its count matches ROSTER and AT_MEMBER for
                // the same result object.
                case WORKTRACK_STAFF:
                    if (result.rosterList == null)
                        result.rosterList = new ArrayList<>();
                    num = result.rosterList.size();
                    break;
            }
        }

        return num;
    }

    /**
     * Empties a category by assigning a new list rather than calling clear(), so any reference to
     * the old list held elsewhere keeps its entries. A null result or an unlisted category leaves
     * everything as it was.
     */
    public static void clearResults(SearchResultVo result, SearchType type) {
        if (result != null) {
            switch (type) {
                case ROSTER:
                    result.rosterList = new ArrayList<>();
                    break;
                case AT_MEMBER:
                    result.rosterList = new ArrayList<>();
                    break;
                case NOTIFY:
                    result.notifyList = new ArrayList<>();
                    break;
                case WORKFLOW:
                    result.workflowList = new ArrayList<>();
                    break;
                case IM:
                    result.imList = new ArrayList<>();
                    break;
                case CUSTOMER:
                    result.customerList = new ArrayList<>();
                    break;
                case TASK:
                    result.taskList = new ArrayList<>();
                    break;
                case CLOUD:
                    result.cloudList = new ArrayList<>();
                    break;
                case SCHEDULE:
                    result.scheduleList = new ArrayList<>();
                    break;
                case WORK_REPORT:
                    result.workReportList = new ArrayList<>();
                    break;
                case LEGWORK:
                    result.legworkList = new ArrayList<>();
                    break;
                case EXPENSE:
                    result.expenseList = new ArrayList<>();
                    break;
                case SALES_OPP:
                    result.salesOppList = new ArrayList<>();
                    break;
                case CONTRACT:
                    result.contractList =new ArrayList<>();
                    break;
                case PRODUCT:
                    result.productList =new ArrayList<>();
                    break;
                // ROSTER, AT_MEMBER and WORKTRACK_STAFF share rosterList, so clearing any one of
                // them empties what the other two report.
                case WORKTRACK_STAFF:
                    result.rosterList = new ArrayList<>();
                    break;
            }
        }
    }

    /**
     * Source-retention marker with no members; it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StringType {}
}
