/*
 * Shows one paged list of a customer's records, picked by the tab type in the intent.
 * parseIntentExtras reads the extras and builds the agent for that type, and every other override
 * reads that agent. The base list template drives the paging: newPageResult asks the agent for the
 * page after a key, and the agent also checks duplicates, draws rows and handles row clicks and
 * the title's add button. A callback given to the agent reloads the list on the UI thread each
 * time it reports, unless the screen is finishing.
 */
package com.garsadex.pocket.customer.activity.info;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.customer.activity.info.agent.BaseAgent;
import com.garsadex.pocket.customer.activity.info.agent.BpAgent;
import com.garsadex.pocket.customer.activity.info.agent.ContractAgent;
import com.garsadex.pocket.customer.activity.info.agent.OrderAgent;
import com.garsadex.pocket.customer.activity.info.agent.ProductAgent;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.procuratorate.R;

/**
 * One record list of a customer (opened from a tab of the customer info screen, see
 * CustomerNavigator.openTabList): tab type 1 orders, 2 payments received, 3 contracts, 4 products.
 * The agent of the tab pages the rows, draws them and handles clicks and the add button.
 */
public class CustmTabListActivity extends BaseListTemplateNetActivity<Object> {

    private long customerId;
    private int tabType;
    private String title;
    private boolean showAdd;
    private BaseAgent agent;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // A missing id gives 0, and that 0 is what the agent gets.
        customerId = intent.getLongExtra("key_custom_id", 0L);
        tabType = intent.getIntExtra("key_tab_type", 1);
        title = intent.getStringExtra("key_title");
        showAdd = intent.getBooleanExtra("extra_show_add", false);
        // createAgent passes customerId into the agent, so customerId has to be read before this
        // line.
        agent = createAgent(tabType);
        agent.setCustomerLineVo((CustomerLineVo) intent.getParcelableExtra("key_custom_vo"));
        // A change reported for this customer's records reloads the list from the first page.
        agent.setCallback(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // The callback can arrive on any thread, so the refresh is posted to the UI
                // thread, and isFinishing skips it once the screen is closing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            refreshData();
                        }
                    }
                });
            }
        });
        return super.parseIntentExtras(intent);
    }

    private BaseAgent createAgent(int type) {
        // 2 gives BpAgent, 3 ContractAgent and 4 ProductAgent; 1 and any other value give
        // OrderAgent, so a type of 7 opens orders.
        switch (type) {
            case 2:
                return new BpAgent(this, customerId);
            case 3:
                return new ContractAgent(this, customerId);
            case 4:
                return new ProductAgent(this, customerId);
            case 1:
            default:
                return new OrderAgent(this, customerId);
        }
    }

    @Override
    public String getTitleText() {
        // A missing title extra leaves the title bar text empty instead of null.
        return title == null ? "" : title;
    }

    @Override
    public Object[] getTitleArgs() {
        // With showAdd, an add image button follows the back button and LEFT_MARKER; without it
        // only the back button is shown.
        if (showAdd) {
            return new Object[] { ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                    ImageButton.class, R.drawable.title_add };
        }
        return new Object[] { ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER };
    }

    @Override
    protected void onListReady() {
        super.onListReady();
        // The agent supplies a color resource id, which is resolved here once the list view
        // exists.
        getListView().setBackgroundColor(getResources().getColor(agent.getBackgroundColor()));
    }

    @Override
    protected String getEmptyListText() {
        return agent.getEmptyHint();
    }

    @Override
    protected boolean isLocalEnabled() {
        return true;
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }

    /**
     * The agents page after the last row shown, so the row itself is the key of the next page.
     */
    @Override
    protected Object getItemKey(@NonNull Object item) {
        return item;
    }

    @Override
    protected TaskResult newPageResult(@Nullable Object key) {
        // A null key asks for the first page; any other key is the last row shown and asks for the
        // page after it.
        boolean more = key != null;
        // For a later page the agent is asked first, and when it has no more the result is no
        // error and no rows, without calling loadData.
        if (more && !agent.canLoadMore()) {
            return new TaskResult(false, 0, null);
        }
        OnReturnResultWithCode<Object> result = agent.loadData(key, tabType, more);
        // A null answer from the agent counts as an error with code 0.
        if (result == null) {
            return new TaskResult(true, 0, null);
        }
        return new TaskResult(result.error, result.errorCode, result.dataList);
    }

    @Override
    protected boolean isDuplicate(@NonNull Object left, @NonNull Object right) {
        // Rows the base template finds duplicate by this test are not added twice; what counts as
        // the same row depends on the agent.
        return agent.isSameItem(left, right);
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        // The raw row at the position goes through agent.getItem before the agent draws it for
        // this tab type.
        return agent.getView(agent.getItem(getItem2(position)), tabType, convertView, parent, inflater);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null row at the clicked position is ignored; otherwise the agent gets the row as
        // agent.getItem converts it.
        Object item = parent.getItemAtPosition(position);
        if (item != null) {
            agent.onClickItem(agent.getItem(item));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the view with id view_title_right goes to the agent's add action; every other
        // click, such as back, goes to the base class.
        if (v.getId() == R.id.view_title_right) {
            agent.onClickAdd();
        } else {
            super.onClick(v);
        }
    }
}
