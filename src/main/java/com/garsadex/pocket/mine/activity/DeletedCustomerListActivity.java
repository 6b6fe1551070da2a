/*
 * Lists deleted customers by filling in the hooks of BaseDeleteListActivity. fetchData loads the
 * first page with cursor 0 and replaces items, while loadMore appends further pages. Each page
 * uses the token the server returned as currentSid, and a cursor of 0 ends paging. itemIndex holds
 * the total count shown in the title through loadPage, and restoreCustomer lowers it when a row is
 * removed after a restore. initArgs sets extensionTag to 30, which both requests pass to
 * CustomerService.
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
import com.garsadex.pocket.customer.activity.CustomerDetailActivity;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerHistoryVo;
import com.garsadex.pocket.customer.vo.CustomerHistoryVo.CustomerHistoryItemVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.ListIterator;

public class DeletedCustomerListActivity extends BaseDeleteListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initHeader() {
        // The activity itself is passed as the title bar's context and listeners; the left control
        // is an ImageButton with the back drawable.
        titleBar =
                TitleBar.create(this,
                        this,
                        this,
                        this,
                        R.string.customers_deleted,
                        this,
                        ImageButton.class,
                        R.drawable.new_back_btn);
    }

    @Override
    protected void initData() {
        items = new ArrayList<>();
    }

    /**
     * A total of 12 gives the title followed by "(12)"; a total of zero or less shows the title
     * alone.
     */
    @Override
    protected void loadPage(int total) {
        titleBar.setCenterTextValue(getString(R.string.customers_deleted)
                + (total > 0 ? "(" + total + ")" : ""));
    }

    @Override
    protected void fetchData() {
        // Cursor 0 asks for the first page.
        CustomerService.getDeleteCustomerLine(0, extensionTag, new Callback() {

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
                            CustomerHistoryVo data = (CustomerHistoryVo) info.data;
                            // itemIndex takes the server's total count, not the size of this page.
                            itemIndex = data.count;
                            loadPage(itemIndex);

                            // The server token becomes the cursor for loadMore; a token of 0 tells
                            // loadMore there is nothing more.
                            currentSid = data.token;

                            if(data.items == null || data.items.size() <= 0) {
                                showEmptyView();
                            }

                            // Clearing first makes a refresh replace the rows instead of appending
                            // duplicates.
                            items.clear();
                            items.addAll(data.items);
                            adapter.notifyDataSetChanged();
                        } else {
                            // On error the retry view replaces an empty list; rows already shown
                            // stay, and a toast reports the error code.
                            if (items.size() <= 0) {
                                showRetryView();
                            } else {
                                new ErrorMessages().showErrorToast(DeletedCustomerListActivity.this, info.errorCode);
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
        // A cursor of 0 means the last page was already loaded, so paging stops without a request.
        if (currentSid == 0) {
            pullListView.onPullUpRefreshComplete();
            pullListView.setHasMoreData(false);
            return;
        }

        CustomerService.getDeleteCustomerLine(currentSid, extensionTag, new HandlerCallback() {

            @Override
            public void handleInfo(CallbackInfo<?> info) {
                if (!info.error) {
                    CustomerHistoryVo data = (CustomerHistoryVo) info.data;
                    // The title follows the count in this response, while itemIndex keeps the
                    // value from the first page.
                    loadPage(data.count);

                    currentSid = data.token;

                    // An empty page marks the end of the list.
                    if (data.items == null || data.items.size() <= 0) {
                        pullListView.setHasMoreData(false);
                        return;
                    } else {
                        items.addAll(data.items);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    new ErrorMessages().showErrorToast(DeletedCustomerListActivity.this, info.errorCode);
                }

                pullListView.onPullUpRefreshComplete();
            }
        });
    }

    @Override
    protected void restoreCustomer(long sid) {
        // Removes only the first row whose serverId equals sid and lowers the count, so a title
        // ending in (5) becomes (4); if no row matches, the count stays the same.
        ListIterator it = items.listIterator();
        while (it.hasNext()) {
            long contactSid = ((CustomerHistoryItemVo) it.next()).serverId;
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
        CustomerHistoryItemVo item = (CustomerHistoryItemVo) type;
        holder.nameView.setText(item.name);

        // The icon is shown only for items that have detail.
        if (item.hasDetail) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        // Builds "<updatedByName> <deleted_on> <date>", dropping the name part when it is null.
        // The date uses MM-dd within the current year and yy-MM-dd otherwise.
        String action = (item.updatedByName == null ? "" : item.updatedByName + " ")
                + getString(R.string.deleted_on)
                + " "
                + (TimeUtils.isThisYear(item.updatedTime) ?
                TimeUtils.formatTime(item.updatedTime, "MM-dd") :
                TimeUtils.formatTime(item.updatedTime, "yy-MM-dd"));
        holder.actionView.setText(action);

        holder.reasonView.setText(getString(R.string.reason_for_delete) + " " + item.description);
    }

    @Override
    protected void checkDetail(Object type) {
        CustomerHistoryItemVo item = (CustomerHistoryItemVo) type;
        Intent intent = new Intent(this, CustomerDetailActivity.class);
        // The detail screen is handed the deleted customer object directly, with load_local set to
        // true.
        intent.putExtra("load_local", true);
        intent.putExtra("customer_obj", (Parcelable) item.customer);
        startActivity(intent);
    }

    @Override
    protected void restoreItem(Object type) {
        CustomerHistoryItemVo item = (CustomerHistoryItemVo) type;

        Intent intent = new Intent(this, RestoreCustomerActivity.class);
        // The restore screen receives the sid, the hasTags flag under the followmen key, and the
        // name. It is started for a result with request code 101.
        intent.putExtra("extra_customer_sid_to_restore", item.serverId);
        intent.putExtra("extra_customer_with_followmen", item.hasTags);
        intent.putExtra("extra_customer_name", item.name);
        startActivityForResult(intent, 101);
    }

    @Override
    protected void initArgs() {
        // 30 is the tag passed to CustomerService on every page request.
        extensionTag = 30;
    }
}
