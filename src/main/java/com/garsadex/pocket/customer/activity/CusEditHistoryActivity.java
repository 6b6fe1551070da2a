/*
 * Shows a customer's change history as a paged list with pull-to-refresh. onCreate reads the
 * customer sid from the intent, binds historyItems to an EditHistoryAdapter and calls loadHistory.
 * loadHistory asks CustomerService for ten entries starting at nextCursor, then stores the page's
 * customerId as the next cursor. convertToItems turns each change entry into a HistoryItemVo
 * holding one display line per field detail, using getFieldLabel and addVisibleRangeChanges, and
 * the results are appended to historyItems, which the adapter reads. nextCursor is the shared
 * paging state: pull-down resets it to 0 and clears the list, pull-up continues from it, and a
 * cursor of 0 or less stops further loading.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.customer.net.CustomerChangeLog;
import com.garsadex.pocket.customer.net.CustomerChangeLog.CustomerChangeEntry;
import com.garsadex.pocket.customer.net.CustomerChangeLog.CustomerChangeEntry.CustomerChangeDetail;
import com.garsadex.pocket.customer.net.CustomerChangeLog.CustomerChangeEntry.CustomerChangeOperator;
import com.garsadex.pocket.customer.net.CustomerChangeLog.CustomerChangeEntry.CustomerChangeType;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.salesopp.activity.EditHistoryAdapter;
import com.garsadex.pocket.salesopp.vo.DeleteReasonVo;
import com.garsadex.pocket.salesopp.vo.HistoryItemVo;
import com.garsadex.pocket.salesopp.vo.VisibleRangeVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists one customer's edit history and pages through it on pull gestures; it also
 * handles the title bar click for leaving the screen.
 */
public class CusEditHistoryActivity extends BaseUmengStatisActivity implements OnClickListener,
        OnRefreshListener<ListView> {
    /**
     * Customer whose log is requested; it is 0 when the intent carries no "customer_sid" extra.
     */
    private long customerSid;
    /**
     * Backing list shared with historyAdapter; it is changed in place and followed by
     * notifyDataSetChanged, so it must stay the same list instance.
     */
    private List<HistoryItemVo> historyItems;
    private ListView listView;
    private EditHistoryAdapter historyAdapter;

    private TextView emptyView;
    private PullListView pullListView;
    /**
     * Paging cursor sent with each request. 0 means the first page, which decides whether a
     * progress dialog is shown and which completion call the callback makes; after each response
     * it holds the page's customerId.
     */
    private long nextCursor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view and the intent extras must be ready before the list and the first
        // request are set up below.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_activity_cus_history);

        TitleBar.create(this, this, this, this,
                R.string.history_customer_detail, this,
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);

        readExtras();

        historyItems = new ArrayList<HistoryItemVo>();
        pullListView = (PullListView) findViewById(R.id.pull);
        pullListView.setPullRefreshEnabled(true);
        // Load-more starts enabled and is switched off once a response returns a cursor of 0 or
        // less.
        pullListView.setPullLoadEnabled(true);
        pullListView.setOnRefreshListener(this);

        emptyView = (TextView) findViewById(R.id.txt_null_fresh);
        // Tapping the empty/error text retries from the current cursor; with a cursor of 0 this
        // also shows the progress dialog again.
        emptyView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadHistory(false);
            }
        });

        listView = (ListView) findViewById(android.R.id.list);
        listView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ededed")));
        historyAdapter = new EditHistoryAdapter(this, historyItems);
        // Hands the inherited imageCache to the adapter before it is attached to the list.
        historyAdapter.setImageLoader(imageCache);
        listView.setAdapter(historyAdapter);
        // First load: the cursor is 0 and isRefresh is false, so a progress dialog is shown and
        // the callback appends the first page.
        loadHistory(false);
        // Registered after the activity itself was set as refresh listener, so the gestures are
        // handled by this listener, the last one set.
        pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts paging from the first page and turns load-more back on, since
                // an earlier last page may have disabled it.
                nextCursor = 0;
                pullListView.setPullLoadEnabled(true);
                // isRefresh is true, so no progress dialog is shown and the callback clears the
                // old items before adding the new page.
                loadHistory(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Continues from the cursor saved by the previous response.
                loadHistory(false);
            }
        });
    }

    @Override
    public String getPageName() {
        return getString(R.string.umengpage_history_comunicate);
    }

    public void readExtras() {
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing; that 0 is sent to the service unchanged.
        this.customerSid = intent.getLongExtra("customer_sid", 0);
    }

    /**
     * Requests one page of ten log entries for customerSid at nextCursor. isRefresh decides
     * whether the list is replaced or extended, and whether a first-page load shows a progress
     * dialog. Example: start at 0 with the dialog shown; a reply with customerId 57 sets the
     * cursor to 57; a pull-up requests from 57; a reply with customerId 0 disables load-more.
     */
    public void loadHistory(final boolean isRefresh) {
        if (nextCursor == 0 && !isRefresh) {
            ProgressDialogUtils.showProgress(this, 0);
        }
        CustomerService.getOperationLogLine(customerSid, nextCursor, 10L, new RequestSingleCallbackImpl() {
            @Override
            public void onResult(Callback.CallbackInfo<?> info) {
                // Called on every result, success or error, so the pull-down header never stays
                // spinning.
                pullListView.onPullDownRefreshComplete();
                // Checked before the cursor is updated: a first-page request closes the dialog,
                // and a later page ends the pull-up footer instead.
                if (nextCursor == 0) {
                    ProgressDialogUtils.dismissProgress();
                } else {
                    pullListView.onPullUpRefreshComplete();
                }
                if (info.error) {
                    // UI work is skipped once the activity is finishing. The cursor and list are
                    // left as they were, so a retry repeats the same page.
                    if (!isFinishing()) {
                        emptyView.setVisibility(View.VISIBLE);
                        new ErrorMessages().showErrorToast(CusEditHistoryActivity.this, info.errorCode);
                    }
                    return;
                }

                pullListView.setLastUpdateTime(System.currentTimeMillis());
                emptyView.setVisibility(View.GONE);
                if (info.data != null) {
                    CustomerChangeLog page = (CustomerChangeLog) info.data;
                    // The page's customerId is used as the cursor for the next request; 0 or a
                    // negative value marks the last page.
                    nextCursor = page.customerId;
                    if (nextCursor <= 0) {
                        pullListView.setPullLoadEnabled(false);
                    }
                    // convertToItems also writes nextCursor and may disable load-more, using the
                    // same customerId.
                    List<HistoryItemVo> historyItemList = convertToItems(page);
                    // A refresh replaces the list; otherwise the page is appended after the items
                    // already shown.
                    if (isRefresh) {
                        historyItems.clear();
                    }
                    historyItems.addAll(historyItemList);
                    historyAdapter.notifyDataSetChanged();
                } else {
                    Log.i("CusEditHistoryActivity", "info.mt is null.");
                }

            }
        });
    }

    /**
     * Builds one HistoryItemVo per change entry. Each detail either adds its display line at once,
     * or is held back and added after the loop: non-ADD "post" and "addr", all "vranges",
     * "public_sea", and a DELETE of "customer". Held-back details also supply the remark that
     * becomes the item's reason. The returned list keeps the entries' order.
     */
    public List<HistoryItemVo> convertToItems(CustomerChangeLog page) {
        List<HistoryItemVo> rets = new ArrayList<HistoryItemVo>();
        nextCursor = page.customerId;
        if (nextCursor < 0) {
            pullListView.setPullLoadEnabled(false);
        }
        for (CustomerChangeEntry line : page.entries) {
            HistoryItemVo item = new HistoryItemVo();
            CustomerChangeOperator lineTxt = line.operator;
            item.operatorId = lineTxt.id;
            item.operatorContact = lineTxt.contact;
            // The log timestamp is turned into display text by TimeUtils.
            item.time = TimeUtils.formatTime(line.timestamp);

            List<CustomerChangeDetail> details = line.details;
            List<String> contentList = new ArrayList<String>();
            // An entry with null details still yields an item, with no contents and no reason.
            if (details != null) {
                CustomerChangeDetail addrDetail = null;
                CustomerChangeDetail postDetail = null;
                CustomerChangeDetail deleteCustomerDetail = null;
                CustomerChangeDetail publicSeaDetail = null;
                List<CustomerChangeDetail> rangeDetails = new ArrayList<CustomerChangeDetail>();
                for (CustomerChangeDetail debtail : details) {
                    // Only an added map location goes through the per-field path below; other post
                    // changes are worded after the loop.
                    if ("post".equals(debtail.field)&&debtail.fromType!=CustomerChangeType.ADD) {
                        postDetail = debtail;
                        continue;
                    }
                    if ("addr".equals(debtail.field)&&debtail.fromType!=CustomerChangeType.ADD) {
                        addrDetail = debtail;
                        continue;
                    }
                    // Visible-range details are collected so that all of them can be merged into
                    // one add line and one remove line.
                    if ("vranges".equals(debtail.field)) {
                        rangeDetails.add(debtail);
                        continue;
                    }
                    if ("public_sea".equals(debtail.field)) {
                        publicSeaDetail = debtail;
                        continue;
                    }
                    String value = "";
                    String field = "";
                    // only an added map location keeps its raw value
                    String rawValue = "";
                    // Only the first new value is used as the display value; the phone/mobile
                    // branch below joins all of them instead.
                    if (CollectionUtils.isNotEmpty(debtail.newValues)) {
                        value = debtail.newValues.get(0);
                    }
                    if ("contacts.sex".equals(debtail.field)) {
                        // Sex is stored as a code: "0", "1" and "2" map to the nothing, male and
                        // female strings, and any other value is shown as it is.
                        if ("0".equals(value)) {
                            value = getString(R.string.nothing);
                        } else if ("1".equals(value)) {
                            value = getString(R.string.male);
                        } else if ("2".equals(value)) {
                            value = getString(R.string.female);
                        }
                    } else if ("post".equals(debtail.field)) {
                        // The raw JSON is kept so that the ADD case can attach it to the item's
                        // rawValues, while the text shown becomes its "addr" member. If parsing
                        // fails, the raw JSON is shown.
                        rawValue = value;
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            if (jsonObject.has("addr")) {
                                value = jsonObject.getString("addr");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if ("followers".equals(debtail.field)) {
                        try {
                            // The value is a JSON array of objects. Their "name" members are
                            // joined with "、", and the trailing separator is dropped, so
                            // [{"name":"A"},{"name":"B"}] becomes "A、B". Entries without a name
                            // are skipped.
                            JSONArray followers = new JSONArray(value);
                            String tmp = "";
                            for (int i = 0; i < followers.length(); i++) {
                                JSONObject json = followers.getJSONObject(i);
                                if (json.has("name")) {
                                    tmp = tmp + json.getString("name") + "、";
                                }
                            }
                            if (tmp.length() > 0)
                                value = tmp.substring(0, tmp.length() - 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if ("customer".equals(debtail.field)) {
                        // A customer deletion is worded after the loop together with its remark;
                        // other customer changes continue with a label from getFieldLabel.
                        if (debtail.fromType==CustomerChangeType.DELETE) {
                            deleteCustomerDetail = debtail;
                            continue;
                        }
                    } else if("userdefine".equals(debtail.field)){
                        // For custom fields, the first old value is used as the field label, and
                        // getFieldLabel is not consulted for them below.
                        if(CollectionUtils.isNotEmpty(debtail.oldValues)){
                            field=debtail.oldValues.get(0);
                        }
                    } else if("contacts.birthday".equals(debtail.field)){
                        try {
                            // The value holds epoch milliseconds and is shown as a day-month-year
                            // date. Any parse or format failure blanks the value, but the label
                            // line is still produced.
                            value = TimeUtils.formatTime(Long.parseLong(value), getString(R.string.date_format_day_month_year), TimeUtils.getTimeZone());
                        } catch (Exception e) {
                            value="";
                        }
                    } else if("merge".equals(debtail.field)){
                        String oldCusName="";
                        if(CollectionUtils.isNotEmpty(debtail.oldValues)){
                            oldCusName=debtail.oldValues.get(0);
                        }
                        String newCusName = "";
                        if (CollectionUtils.isNotEmpty(debtail.newValues)) {
                            newCusName = debtail.newValues.get(0);
                        }
                        // A merge becomes one line naming the new and the old customer, and skips
                        // the type-based wording below.
                        contentList.add(getString(R.string.merge_history,newCusName,oldCusName));
                        continue;
                    }else if("contacts.mobiles".equals(debtail.field)||"contacts.phones".equals(debtail.field)){
                        StringBuilder sb=new StringBuilder();
                        if (CollectionUtils.isNotEmpty(debtail.newValues)) {
                            // Every number is listed, each followed by a space, so ["1","2"] is
                            // shown as "1 2 ".
                            for(String str:debtail.newValues){
                                sb.append(str).append(" ");
                            }
                        }
                        value=sb.toString();
                    } else if ("restore".equals(debtail.field)) {
                        // Setting the label to the raw field name makes the non-empty check below
                        // pass, so the RESTORE case can add its fixed text.
                        field = debtail.field;
                    }
                    // A COVER detail adds the cover line here and gets no label lookup. The COVER
                    // case in the switch is therefore reached only when the label was already set,
                    // such as for userdefine or restore.
                    if (debtail.fromType==CustomerChangeType.COVER) {
                        contentList.add(getString(R.string.corver_customer_info));
                    } else if (!"userdefine".equals(debtail.field) && TextUtils.isEmpty(field)) {
                        // Fields that getFieldLabel does not know yield an empty label, and such
                        // details add no line unless the PROPERTIES step below sets one.
                        field = getFieldLabel(getResources(), debtail.field,debtail.description);
                    }
                    if(debtail.toType==CustomerChangeType.PROPERTIES){
                        // 属性变更
                        try {
                            // The description must be a JSON object. Any failure here, including
                            // an Error, is only printed, and the label worked out above is kept.
                            JSONObject json = new JSONObject(debtail.description);
                            if (debtail.field == null) {
                                debtail.field = "";
                            }
                            if (json.has("prop_position")) {
                                int position = json.getInt("prop_position");
                                // Position 0 is a customer property: the customer word is prefixed
                                // unless the field name already contains it. For example, "Level"
                                // becomes customer word + "Level".
                                if (position == 0) {
                                    String customerStr = getString(R.string.app_name_customer);
                                    if (debtail.field.contains(customerStr)) {
                                        field = debtail.field;
                                    } else {
                                        field = customerStr + debtail.field;
                                    }
                                } else if (position == 1) {
                                    // Position 1 is a contact property, labelled contact person +
                                    // "(name)" + field. Without "contact_name" the prefix is
                                    // dropped, and only the field name remains.
                                    String contact = getString(R.string.contact_person);
                                    if (json.has("contact_name")) {
                                        contact += "(" + json.getString("contact_name") + ")";
                                    } else {
                                        contact = "";
                                    }
                                    field = contact + debtail.field;
                                }
                            }
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                    // Details with no label produce no line. This also covers change types that
                    // are not listed in the switch.
                    if(!TextUtils.isEmpty(field)){
                        switch (debtail.fromType) {
                        case COVER:
                            contentList.add(getString(R.string.corver_customer_info));
                            break;
                        case ADD:
                            // cusLog always contains ": ", so its emptiness check never fails. In
                            // practice the raw value is stored only for an added "post", keyed by
                            // the exact display line.
                            String cusLog=field + ": " + value;
                            String content=getString(R.string.add_field,cusLog);
                            
                            if (!TextUtils.isEmpty(cusLog)&&!TextUtils.isEmpty(rawValue)) {
                                item.rawValues.put(content, rawValue);
                            }
                            contentList.add(content);
                            break;
                        case DELETE:
                            contentList.add(getString(R.string.edit_field_null, field));
                            break;
                        case MODIFY:
                            if (CollectionUtils.isNotEmpty(debtail.newValues)) {
                                boolean isNew = true;
                                // A modify whose new values are all empty is shown as the field
                                // being cleared; otherwise the first value is shown.
                                for (String newStr : debtail.newValues) {
                                    if (!TextUtils.isEmpty(newStr)) {
                                        isNew = false;
                                        break;
                                    }
                                }
                                if (isNew) {
                                    contentList.add(getString(R.string.edit_field_null, field));
                                } else {
                                    contentList.add(getString(R.string.edit_field, field + ": " + value));
                                }
                            } else {
                                contentList.add(getString(R.string.edit_field_null, field));
                            }
                            break;
                        case REMOVE:
                            String valueTwo = "";
                            if (CollectionUtils.isNotEmpty(debtail.oldValues)) {
                                // A removal shows the first old value, or an empty string when
                                // there is none.
                                valueTwo = debtail.oldValues.get(0);
                            }

                            contentList.add(getString(R.string.cus_history_log, field, valueTwo));
                            break;
                        case RESTORE:
                            contentList.add(getString(R.string.restore_customer));
                            break;
                        }
                    }
                    
                }
                //可见范围合并到一起显示
                addVisibleRangeChanges(rangeDetails, contentList);
                

                // Each held-back detail below overwrites this remark in turn: address, then
                // customer deletion, then map location, then recycling to the public sea. The last
                // one present wins.
                String reason="";
                if (addrDetail != null) {
                    String value = "";
                    if (CollectionUtils.isNotEmpty(addrDetail.newValues)) {
                        value = addrDetail.newValues.get(0);
                    }
                    // An empty new address is shown as the address being cleared.
                    if(!TextUtils.isEmpty(value)){
                        contentList.add(getString(R.string.edit_addr, value));
                    }else{
                        contentList.add(getString(R.string.edit_addr_null));
                    }
                    reason=addrDetail.remark;
                }
                if (deleteCustomerDetail != null) {
                    if (CollectionUtils.isNotEmpty(deleteCustomerDetail.newValues)) {
                        String value = deleteCustomerDetail.newValues.get(0);
                    }
                    contentList.add(getString(R.string.delte_customer));
                    reason=deleteCustomerDetail.remark;
                }
                if (postDetail != null) {
                    // A changed location shows the "addr" member of its JSON; if that is missing
                    // or cannot be parsed, the location is left empty.
                    if(postDetail.fromType!=CustomerChangeType.DELETE){
                        String location = "";
                        if (CollectionUtils.isNotEmpty(postDetail.newValues)) {
                            String postJson = postDetail.newValues.get(0);
                            try {
                                JSONObject jsonObject = new JSONObject(postJson);
                                location = jsonObject.has("addr") ? jsonObject.getString("addr") : "";
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        contentList.add(getString(R.string.edit_locate, location));
                        reason=postDetail.remark;
                    }else{
                        contentList.add(getString(R.string.delete_locate));
                        reason=postDetail.remark;
                    }
                }
                if (publicSeaDetail != null) {
                    try {
                        String name = "";
                        // The first new value must be a JSON array of objects. An empty or
                        // malformed value throws JSONException, which is logged, and no public-sea
                        // line is added. name is the first element's "name".
                        JSONArray array = new JSONArray(CollectionUtils.isNotEmpty(publicSeaDetail.newValues) ? publicSeaDetail.newValues.get(0) : "");
                        JSONObject json;
                        // The assignment inside the condition keeps json for reuse in the CS_R2P
                        // case.
                        if (array.length() > 0 && (json = array.optJSONObject(0)).has("name")) {
                            name = json.getString("name");
                        }

                        String staffStr = "";
                        switch (publicSeaDetail.fromType) {
                            case CS_ALLOC:
                                contentList.add(getString(R.string.custm_edit_log_alloct_to_staff, name));
                                break;
                            case CS_GET:
                                contentList.add(getString(R.string.custm_edit_log_claim_from_ps, name));
                                break;
                            case CS_M2PS:
                                contentList.add(getString(R.string.custm_edit_log_move_2_ps, name));
                                break;
                            case CS_R2P:
                                // A move out of a public sea names the old sea, taken from the
                                // first old value, and all staff from the new values. The staff
                                // names are joined with the localized comma, with no separator
                                // after the last name.
                                array = new JSONArray(CollectionUtils.isNotEmpty(publicSeaDetail.oldValues) ? publicSeaDetail.oldValues.get(0) : "");
                                String oldPublicSeaName = "";
                                if (array.length() > 0) {
                                    json = array.optJSONObject(0);
                                    if (json.has("name")) {
                                        oldPublicSeaName = json.getString("name");
                                    }
                                }
                                array = new JSONArray(CollectionUtils.isNotEmpty(publicSeaDetail.newValues) ? publicSeaDetail.newValues.get(0) : "");
                                StringBuilder stringBuilder = new StringBuilder();
                                String splitStr = getString(R.string.comma);
                                if (array.length() > 0) {
                                    for (int j = 0; j < array.length() - 1; j++) {
                                        JSONObject jsonName = array.optJSONObject(j);
                                        stringBuilder.append(jsonName.getString("name"));
                                        stringBuilder.append(splitStr);
                                    }
                                    JSONObject jsonName = array.optJSONObject(array.length() - 1);
                                    stringBuilder.append(jsonName.getString("name"));
                                }
                                staffStr = stringBuilder.toString();
                                contentList.add(getString(R.string.custom_edit_log_remove_from_ps, oldPublicSeaName, staffStr));
                                break;
                            case CS_RECYCLE:
                                contentList.add(getString(R.string.custom_edit_log_recycle_2_ps, name));
                                // Of the public-sea moves, only recycling carries a remark into
                                // the item's reason.
                                reason=publicSeaDetail.remark;
                                break;
                            case CS_BACK:
                                contentList.add(getString(R.string.custom_edit_log_move_back_2_ps, name));
                                break;
                        }
                    } catch (JSONException e) {
                        AppLogger.error("CusEditHistoryActivity", e);
                    }
                }
                item.contents = contentList;
                // A reason is attached only when some remark is non-empty. Its wording follows
                // which details were held back: customer deletion first, then address only, map
                // location only, both of these, and finally the public-sea case.
                if(!TextUtils.isEmpty(reason)){
                    DeleteReasonVo deleteReason=new DeleteReasonVo();
                    if(deleteCustomerDetail!=null){
                        deleteReason.reason=getString(R.string.delte_reason)+reason;
                    }else if(addrDetail!=null&&postDetail==null){
                        deleteReason.reason=getString(R.string.addr_reason)+": "+reason;
                    }else if(addrDetail==null&&postDetail!=null){
                        deleteReason.reason=getString(R.string.map_position_reason)+": "+reason;
                        // For location changes the raw new location JSON is passed along with the
                        // reason.
                        if(CollectionUtils.isNotEmpty(postDetail.newValues)){
                            deleteReason.location=postDetail.newValues.get(0);
                        }
                    }else if(addrDetail!=null&&postDetail!=null){
                        deleteReason.reason=getString(R.string.all_change_reason)+": "+reason;
                        if(CollectionUtils.isNotEmpty(postDetail.newValues)){
                            deleteReason.location=postDetail.newValues.get(0);
                        }
                    }else if(publicSeaDetail!=null){
                        deleteReason.reason=getString(R.string.custm_edit_resean_hint, reason);
                    }
                    item.reason=deleteReason;
                }
                rets.add(item);
            }
        }

        return rets;
    }
    /**
     * Merges all visible-range details of one entry into at most two lines: one for additions and
     * one for removals. Each value is parsed by Gson as a VisibleRangeVo and shown by its name, or
     * shown as raw text when parsing throws JsonSyntaxException. For example, two added values
     * with names "A" and "B" give one add line with "A、B".
     */
    public void addVisibleRangeChanges(List<CustomerChangeDetail> rangeDetails, List<String> contentList){
    	String add = "";
    	String delete = "";
    	for (CustomerChangeDetail detail2 : rangeDetails) {
			// Every type other than DELETE counts as an addition, and empty values are skipped
			// there.
			if(detail2.fromType!=CustomerChangeType.DELETE){
				if (CollectionUtils.isNotEmpty(detail2.newValues)) {
					for (String v : detail2.newValues) {
						if (!TextUtils.isEmpty(v)) {
							try {
								VisibleRangeVo vo = new Gson().fromJson(v, VisibleRangeVo.class);
								add += (vo.name + "、");
							} catch (JsonSyntaxException e) {
								add = add + v + "、";
							}
						}
					}
				}
			}else{
				// Removals are also read from newValues, and empty values are not filtered here.
				if (CollectionUtils.isNotEmpty(detail2.newValues)) {
					for (String v : detail2.newValues) {
						try {
							VisibleRangeVo vo = new Gson().fromJson(v, VisibleRangeVo.class);
							delete += (vo.name + "、");
						} catch (JsonSyntaxException e) {
							delete = delete + v + "、";
						}
					}
				}
			}
		}
    	// The trailing "、" is cut before formatting, and a side with no names adds no line.
    	if(add.length() > 0){
    		contentList.add(getString(R.string.edit_visible_range, add.substring(0, add.length() - 1)));
    	}
    	if(delete.length() > 0){
    		contentList.add(getString(R.string.remove_visible_range, delete.substring(0, delete.length() - 1)));
    	}
    }
    
    /**
     * Maps a logged field key to its display label from res. For "contacts..." keys whose
     * defaultValue is JSON with "contact_name", contact + "(name)" is put in front of the label; a
     * parse failure only drops that prefix. For example, "contacts.mobiles" with
     * {"contact_name":"X"} gives contact string + "(X)" + mobile string. Unknown keys yield only
     * the prefix, or an empty string.
     */
    public String getFieldLabel(Resources res, String field,String defaultValue) {
        StringBuffer fieldStr = new StringBuffer();
        if (field.startsWith("contacts") && !TextUtils.isEmpty(defaultValue)) {
            try {
                JSONObject jsonObject = new JSONObject(defaultValue);
                if (jsonObject.has("contact_name")) {
                    fieldStr.append(res.getString(R.string.contact)).append("(").append(jsonObject.getString("contact_name")).append(")");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ("name".equals(field)) {
            fieldStr.append(res.getString(R.string.customer_his_name));
        } else if ("addr".equals(field)) {
            fieldStr.append(res.getString(R.string.address));
        } else if ("post".equals(field)) {
            fieldStr.append(res.getString(R.string.map_locate));
        } else if ("contacts.name".equals(field)) {
            fieldStr.append(res.getString(R.string.name));
        } else if ("contacts.mobiles".equals(field)) {
            fieldStr.append(res.getString(R.string.mobile));
        } else if ("contacts.phones".equals(field)) {
            fieldStr.append(res.getString(R.string.telephone));
        } else if ("contacts.titles".equals(field)) {
            fieldStr.append(res.getString(R.string.contact_post));
        } else if ("contacts.sex".equals(field)) {
            fieldStr.append(res.getString(R.string.sex_title));
        } else if ("contacts.ims".equals(field)) {
            fieldStr.append(res.getString(R.string.qq));
        } else if ("contacts.mails".equals(field)) {
            fieldStr.append(res.getString(R.string.customer_mails));
        } else if ("contacts.faxs".equals(field)) {
            fieldStr.append(res.getString(R.string.fax));
        } else if ("vranges".equals(field) || "range".equals(field)) {
            fieldStr.append(res.getString(R.string.visible_range));
        } else if ("followers".equals(field)) {
            fieldStr.append(res.getString(R.string.follow_people));
        } else if ("ctype".equals(field)) {
            fieldStr.append(res.getString(R.string.customer_type));
        } else if ("contacts.note".equals(field)) {
            fieldStr.append(res.getString(R.string.contacts_note));
        } else if ("custmno".equals(field)) {
            fieldStr.append(res.getString(R.string.cusno));
        } else if ("websites".equals(field)) {
            fieldStr.append(res.getString(R.string.websites));
        } else if ("introduction".equals(field)) {
            fieldStr.append(res.getString(R.string.customer_note));
        } else if ("contacts.address".equals(field)) {
            fieldStr.append(res.getString(R.string.contact_addr));
        } else if ("contacts.hobby".equals(field)) {
            fieldStr.append(res.getString(R.string.contact_hobby));
        } else if ("contacts.wechats".equals(field)) {
            fieldStr.append(res.getString(R.string.weixin));
        } else if ("contacts.weibos".equals(field)) {
            fieldStr.append(res.getString(R.string.weibo));
        }  else if("contacts.birthday".equals(field)){
            fieldStr.append(res.getString(R.string.contact_birth));
        }
        return fieldStr.toString();
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left button reacts; it closes the screen.
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The anonymous listener set in onCreate handles pull-down; this method of the interface does
     * nothing.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Loads the next page from the saved cursor, just like the anonymous listener.
        loadHistory(false);
    }

}
