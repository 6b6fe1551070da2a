/*
 * Customer-detail tab strip with eight `TextView` slots, filled in order by `buildTabs` from
 * permission flags and purchased product statuses. Each tab reads "title count" and opens that
 * tab's screen for the host's customer. `initLayout` collects the slots and `init` stores the
 * activity and `TabHost`. `buildTabs` tags each used slot with a `TabItem`; `setNumber` and
 * `onClick` read those tags, so they affect only slots tagged by an earlier `buildTabs`. Counts
 * come from a `CustomerCount` chosen by tab id.
 */
package com.garsadex.pocket.customer.wedget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.customer.CustomerNavigator;
import com.garsadex.pocket.customer.pojo.CustomerCount;
import com.garsadex.pocket.customer.vo.CustomerDetailVo;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_ScFilterCond;
import com.garsadex.pocket.salesopp.activity.SalesOppFilterActivity;
import com.garsadex.pocket.schedule.ScheduleNavigator;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.uin.widget.DiyWidget;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustmInfoTab extends DiyWidget implements View.OnClickListener{

    /**
     * Starts as an empty count; `setNumber(null)` keeps the previous value.
     */
    private CustomerCount number = new CustomerCount();
    private Activity activity;
    private TabHost host ;
    private List<TextView> tabViews;
    private View secondLayout;

    public CustmInfoTab(Context context) {
        super(context);
    }

    public CustmInfoTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustmInfoTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustmInfoTab(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.diy_custm_info_tab;
    }

    @Override
    protected void initLayout(View rootView) {
        super.initLayout(rootView);
        // Slots are filled in this order. A slot missing from the layout is stored as null and
        // skipped everywhere else.
        int[] tabIds = new int[] {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5, R.id.tab6, R.id.tab7,R.id.tab8, };
        tabViews = new ArrayList<TextView>();
        for (int tabId : tabIds) {
            tabViews.add((TextView)findViewById(tabId));
        }
        secondLayout = findViewById(R.id.second_layout);
    }

    public void init(Activity activity, TabHost host) {
        this.activity = activity;
        this.host = host;
    }

    /**
     * Tabs are appended in a fixed order: ids 1001–1005, each only when its `authMap` key (81, 82,
     * 83, 84, 64) is true, then 1006 always, then 1007 and 1008 when their product is bought.
     * Example: with keys 81 and 83 true and the nearby product bought, the tabs are [1001, 1003,
     * 1006, 1007]. That makes a count of 4, so `second_layout` is hidden.
     */
    public void buildTabs(ProductStatus nearPStatus, ProductStatus photoPStatus,HashMap<Integer,Boolean> authMap) {
        List<TabItem> tabItems = new ArrayList<TabItem>();
        if (authMap!=null) {
            Boolean orderAuth = authMap.get(81);
            Boolean bpAuth = authMap.get(82);
            Boolean contractAuth = authMap.get(83);
            Boolean productAuth = authMap.get(84);
            Boolean salesOppAuth = authMap.get(64);

            if (orderAuth!=null&&orderAuth){
            	tabItems.add(new TabItem(1001, activity.getString(R.string.custm_tab_order)));
            }
            if (bpAuth!=null&&bpAuth){
            	tabItems.add(new TabItem(1002, activity.getString(R.string.custm_tab_bp)));
            }
            if (contractAuth!=null&&contractAuth){
            	tabItems.add(new TabItem(1003, activity.getString(R.string.custm_tab_contract)));
            }
            if (productAuth!=null&&productAuth){
            	tabItems.add(new TabItem(1004, activity.getString(R.string.custm_tab_product)));
            }
            if (salesOppAuth!=null&&salesOppAuth){
            	tabItems.add(new TabItem(1005, activity.getString(R.string.custm_tab_salesopp)));
            }

        }
        tabItems.add(new TabItem(1006, activity.getString(R.string.custm_tab_schedul)));
        if (nearPStatus != null&&nearPStatus.bought){
        	tabItems.add(new TabItem(1007, activity.getString(R.string.custm_tab_near)));
        }
        if (photoPStatus != null&&photoPStatus.bought){
        	tabItems.add(new TabItem(1008, activity.getString(R.string.custm_tab_photo)));
        }
        int count = tabItems.size();
        for (int i = 0; i < tabViews.size(); i++) {
            TextView textView = tabViews.get(i);
            if (textView == null){
            	AppLogger.info("CustmInfoTab", "textView == null");
            	continue;
            }
            // Slots beyond the built tabs become `INVISIBLE`, so they keep their space, and their
            // tag is cleared so clicks and counts ignore them.
            if (i < count){
                TabItem tabItem = tabItems.get(i);
                if (tabItem == null) {
                    textView.setVisibility(View.INVISIBLE);
                    textView.setTag(null);
                } else {
                    // A new tab shows "0" until `setNumber` supplies counts.
                    setTabText(textView, tabItem.title, null);
                    textView.setTag(tabItem);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                textView.setVisibility(View.INVISIBLE);
                textView.setTag(null);
            }
        }
        secondLayout.setVisibility(count <= 4 ? View.GONE : View.VISIBLE);
    }

    /**
     * Re-renders every tagged slot using the stored counts.
     */
    public void setNumber(CustomerCount number) {
        if (number != null)
            this.number = number;
        for (TextView textView : tabViews) {
            if (textView == null) continue;
            TabItem tabItem = (TabItem) textView.getTag();
            if (tabItem == null) continue;
            setTabText(textView, tabItem.title, getCount(tabItem.tabId, this.number));
        }
    }

    public CustomerCount getNumber() {
        return number;
    }

    /**
     * Untagged slots still get the listener; a tap on one only logs in `onClick`.
     */
    public void bindClick() {
        for (TextView textView : tabViews) {
            if (textView == null) continue;
            textView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        TabItem tabItem = (TabItem) v.getTag();
            if (tabItem == null) {
            	AppLogger.info("CustmInfoTab", "tabItem == null");
            	return;
            }
            // Ids 1001–1004 share the generic list screen; each remaining id opens its own screen.
            switch (tabItem.tabId) {
            case 1001:
            case 1002:
            case 1003:
            case 1004:
                openTab(tabItem);
                break;
            case 1005:
            	Intent intent = new Intent(activity,SalesOppFilterActivity.class);
            	PB_ScFilterCond sfc = new PB_ScFilterCond();
            	sfc.custmid = getCustmId();
            	// The sales-opportunity filter is passed as a serialized protobuf carrying only
            	// the customer id.
            	intent.putExtra("key_filter", sfc.toByteArray());
            	intent.putExtra("key_sales_title", activity.getString(R.string.sales_opportunity));
            	intent.putExtra("key_show_new", hasMembers());
            	intent.putExtra("key_customer_id",getCustmId());
            	activity.startActivity(intent);
            	break;
            case 1006:
                ScheduleNavigator.startCustmList(activity, getCustmId(),hasMembers());
                break;
            case 1007:
                CustomerNavigator.openNearby(activity, getCustmId(),getCustmDetail() == null ? null : getCustmDetail().position);
                break;
            case 1008:
                CustomerNavigator.openPhotoAttachments(activity, getCustmId(),hasMembers());
                break;
            default:
                break;
        }
    }

    // ///////////////////////////////////////
    //
    // Private
    //
    // ///////////////////////////////////////
    private void setTabText(TextView tab, String title, Long count) {
        if (tab == null) {
			return;
		}
        // A null count shows "0", and anything above 99 shows "99+". For example, 120 shows "title
        // 99+" and 7 shows "title 7".
        tab.setText(title + " " + (count == null ? "0" : (count > 99 ? "99+" : ("" + count))));
    }

    private void openTab(TabItem tabItem) {
        CustomerNavigator.openTabList(activity, getCustmId(), toTabIndex(tabItem.tabId), tabItem.title, getCount(tabItem.tabId, number),
        		getCustomerLine(),hasMembers());
    }

    /**
     * True when there is no host detail; otherwise true only if the detail has at least one
     * contact.
     */
    private boolean hasMembers() {
    	CustomerDetailVo detailVo = getCustmDetail();
    	return detailVo == null ? true : CollectionUtils.isNotEmpty(detailVo.contactList);
    }
    
    /**
     * A null `number`, or an id outside 1001–1008, gives 0.
     */
    private Long getCount(int iTab, CustomerCount number) {
        if (number == null) return 0L;

        return iTab == 1001 ? number.orderCount : 
        	iTab == 1002 ? number.bpCount  : 
        	iTab == 1003 ? number.contractCount : 
        	iTab == 1004 ? number.productCount : 
        	iTab == 1005 ? number.salesoppCount:
        	iTab == 1006 ? number.scheduleCount : 
        	iTab == 1007 ? number.nearCount : 
        	iTab == 1008 ? number.photoCount : Long.valueOf(0L);
    }

    /**
     * Maps 1001–1004 to 1–4; any other id falls back to 1.
     */
    private int toTabIndex(int tabId) {
        return tabId == 1001 ? 1 :
        	tabId == 1002 ? 2 :
        	tabId == 1003 ? 3 :
        	tabId == 1004 ? 4 : 1;
    }
    
    private CustomerDetailVo getCustmDetail(){
        return host == null ? null : host.getDetail();
    }
    
    private CustomerLineVo getCustomerLine() {
        return host == null ? null : host.getCustomerLine();
    }
    
    /**
     * 0 when `init` has not supplied a host.
     */
    private long getCustmId(){
        return host == null ? 0 : host.getCustomerId();
    }
    
    // ///////////////////////////////////////
    //
    // Class
    //
    // ///////////////////////////////////////
    public interface TabHost {
    	public long getCustomerId();
    	public CustomerDetailVo getDetail();
    	public CustomerLineVo getCustomerLine();
    }
    

    public class TabItem {
        public String title;
        public int tabId;

        public TabItem(int tabId, String title) {
            this.tabId = tabId;
            this.title = title;
        }
    }
}
