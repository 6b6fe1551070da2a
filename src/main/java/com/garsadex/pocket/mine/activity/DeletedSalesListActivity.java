/*
 * Lists deleted sales opportunities through the same BaseDeleteListActivity hooks as the
 * deleted-customer list, using SalesStageService.loadDeletedSales with extensionTag 15. Unlike
 * that list, the server does not send the paging cursor. After each page, currentSid is set to the
 * serverId of the last row held, or to 0 once the number of rows reaches itemIndex, the total
 * reported with the first page. restoreCustomer drops a restored row and lowers the count in the
 * title. showEmptyView is overridden to show a sales-specific message.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.HandlerCallback;
import com.garsadex.pocket.salesopp.reply.SalesStageService;
import com.garsadex.pocket.salesopp.vo.DeletedSalesVo;
import com.garsadex.pocket.salesopp.vo.DeletedSalesVo.DeletedSalesItemVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.ListIterator;

public class DeletedSalesListActivity extends BaseDeleteListActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initHeader() {
        // Same title bar layout as the other deleted list, titled with sales_deleted.
        titleBar =
                TitleBar.create(this,
                        this,
                        this,
                        this,
                        R.string.sales_deleted,
                        this,
                        ImageButton.class,
                        R.drawable.new_back_btn);
    }

    @Override
    protected void initData() {
        items = new ArrayList<>();
    }

    @Override
    protected void loadPage(int total) {
        // A total of 7 shows the title followed by "(7)"; a total of zero or less shows the title
        // alone.
        titleBar.setCenterTextValue(getString(R.string.sales_deleted)
                + (total > 0 ? "(" + total + ")" : ""));
    }

    @Override
    protected void fetchData() {
            // Cursor 0 asks for the first page.
            SalesStageService.loadDeletedSales(0, extensionTag, new Callback() {

                @Override
                public <T> void deliver(final CallbackInfo<T> info) {
                    // Nothing is done once the activity is finishing or destroyed.
                    if (isFinishing() || isActivityDestroyed()) {
                        return;
                    }

                    onRefresh();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!info.error) {
                                DeletedSalesVo data = (DeletedSalesVo) info.data;
                                // itemIndex holds the server's total, which decides below whether
                                // more pages exist.
                                itemIndex = data.count;
                                loadPage(itemIndex);

                                if(data.items == null || data.items.size() <= 0) {
                                    showEmptyView();
                                }

                                // Clearing first makes a refresh replace the rows rather than
                                // duplicate them.
                                items.clear();
                                items.addAll(data.items);

                                // The id of the last loaded item is the cursor for the next page
                                if (itemIndex == items.size()) {
                                    // With a total of 10 and 10 rows loaded there is nothing left,
                                    // so the cursor is 0.
                                    currentSid = 0;
                                } else {
                                    // With a total of 25 and 10 rows loaded, the cursor becomes
                                    // the serverId of the 10th row.
                                    currentSid = ((DeletedSalesItemVo) items.get(items.size() - 1)).serverId;
                                }
                                adapter.notifyDataSetChanged();

                            } else {
                                // On error the retry view replaces an empty list; rows already
                                // shown stay, and a toast reports the error code.
                                if (items.size() <= 0) {
                                    showRetryView();
                                } else {
                                    new ErrorMessages().showErrorToast(DeletedSalesListActivity.this, info.errorCode);
                                }
                            }

                            // Both pull indicators are ended whatever the outcome.
                            pullListView.onPullDownRefreshComplete();
                            pullListView.onPullUpRefreshComplete();
                        }
                    });
                }
            });
    }

    @Override
    protected void loadMore() {
        // A cursor of 0 means every row has been loaded, so paging stops without a request.
        if (currentSid == 0) {
            pullListView.onPullUpRefreshComplete();
            pullListView.setHasMoreData(false);
            return;
        }

            SalesStageService.loadDeletedSales(currentSid, extensionTag, new HandlerCallback() {

                @Override
                public void handleInfo(CallbackInfo<?> info) {
                    if (!info.error) {
                        DeletedSalesVo data = (DeletedSalesVo) info.data;
                        // The title follows this response's count. itemIndex is not changed, so
                        // the end test below still compares against the first page's total.
                        loadPage(data.count);

                        // An empty page marks the end of the list.
                        if (data.items == null || data.items.size() <= 0) {
                            pullListView.setHasMoreData(false);
                            return;
                        } else {
                            items.addAll(data.items);
                            // Continuing the total-25 example, a second page of 10 gives 20 rows
                            // and moves the cursor to the 20th row's serverId. A third page of 5
                            // gives 25 rows and drops the cursor to 0.
                            if (itemIndex != items.size() && CollectionUtils.isNotEmpty(items)) {
                                currentSid = ((DeletedSalesItemVo) items.get(items.size() - 1)).serverId;
                            } else {
                                currentSid = 0;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        new ErrorMessages().showErrorToast(DeletedSalesListActivity.this, info.errorCode);
                    }

                    pullListView.onPullUpRefreshComplete();
                }
            });
    }

    @Override
    protected void restoreCustomer(long sid) {
        // Removes only the first row whose serverId equals sid and lowers the count; with no match
        // the count stays the same.
        ListIterator it = items.listIterator();
        while (it.hasNext()) {
            long contactSid = ((DeletedSalesItemVo) it.next()).serverId;
            if (contactSid == sid) {
                it.remove();
                itemIndex -= 1;
                loadPage(itemIndex);
                break;
            }
        }
        if (items.size() <= 0) {
            showEmptyView();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void bindItem(Object type, ItemViewHolder holder) {
        DeletedSalesItemVo item = (DeletedSalesItemVo) type;
        holder.nameView.setText(item.name);

        // Sales rows never show the icon.
        holder.iconView.setVisibility(View.GONE);

        // The action line is built as in the customer list: the optional updater name, the
        // deleted_on text, then MM-dd within this year or yy-MM-dd otherwise.
        String action = (item.updatedByName == null ? "" : item.updatedByName + " ")
                + getString(R.string.deleted_on)
                + " "
                + (TimeUtils.isThisYear(item.updatedTime) ?
                TimeUtils.formatTime(item.updatedTime, "MM-dd") :
                TimeUtils.formatTime(item.updatedTime, "yy-MM-dd"));
        holder.actionView.setText(action);

        // The reason comes from the item's reason field.
        holder.reasonView.setText(getString(R.string.reason_for_delete) + " " + item.reason);
    }

    @Override
    protected void checkDetail(Object type) {
        DeletedSalesItemVo item = (DeletedSalesItemVo) type;
        Intent intent;

        intent = new Intent(this, SalesDeleteDetailActivity.class);
        intent.putExtra("load_local", true);
        intent.putExtra("customer_obj", (Parcelable) item.salesOpp);
        // The linked customer's name goes in the data extra, or an empty string when the
        // opportunity has no customer.
        intent.putExtra("data", item.salesOpp.customer == null ? "" : item.salesOpp.customer.name);
        startActivity(intent);
    }

    @Override
    protected void restoreItem(Object type) {
        DeletedSalesItemVo item = (DeletedSalesItemVo) type;

        Intent intent = new Intent(this, RestoreSalesActivity.class);
        intent.putExtra("extra_customer_sid_to_restore", item.serverId);
        // The hasFollowmen flag is passed under the followmen key, and the screen is started for a
        // result with request code 101.
        intent.putExtra("extra_customer_with_followmen", item.hasFollowmen);
        intent.putExtra("extra_customer_name", item.name);
        startActivityForResult(intent, 101);
    }

    @Override
    protected void initArgs() {
        // 15 is the tag passed to SalesStageService on every page request.
        extensionTag = 15;
    }

    @Override
    protected void showEmptyView() {
        // The text and visibility are set only when the empty view is not already showing, so
        // repeated calls do nothing.
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setText(R.string.no_deleted_sales);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
