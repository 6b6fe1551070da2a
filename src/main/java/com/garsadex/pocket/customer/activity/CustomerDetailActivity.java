/*
 * Shows one customer's details and lets the user copy, call, message, forward or save them.
 * onCreate sets up views and reads the intent, then waits for the customer attribute configuration
 * to load. After that it either renders a Customer passed in the intent (load_local) or fetches
 * the visiting card by server id through loadVisitingCard. Both paths end in refreshView or
 * showDeletedState, which read the shared customerInfo field. Long clicks on forms and contact
 * rows go through showCopyMenu. The title bar's right button opens a dialog whose items lead to
 * forwardCustomer, copyCustomerInfo and saveToContacts.
 */
package com.garsadex.pocket.customer.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImJsonParser.ImCustomer;
import com.garsadex.pocket.IM.activity.ImMessageBuilder;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.callback.SendingListener.SendingChannel;
import com.garsadex.pocket.common.callback.SendingListener.SendingInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.customer.CustomerCacheManager;
import com.garsadex.pocket.customer.CustomerDetailItem;
import com.garsadex.pocket.customer.CustomerDetailItem.ContactActionListener;
import com.garsadex.pocket.customer.CustomerDetailTagItem.LongClickTagCallback;
import com.garsadex.pocket.customer.LongClickCallback;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.CustomerAttr;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc.CustomerLabelRecord;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerDetailVo;
import com.garsadex.pocket.customer.vo.CustomerDetailVo.CustomerDetailConverter;
import com.garsadex.pocket.customer.vo.CustomerDetailVo.CustomerContactVo;
import com.garsadex.pocket.customer.wedget.CustomerPropView;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.logics.contact.DataLoader;
import com.garsadex.pocket.logics.contact.DataLoader.LoaderOptions;
import com.garsadex.pocket.logics.contact.SearchableItem;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Sex;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog.OnItemSelectListener;
import com.garsadex.pocket.uin.common.MemberLayout;
import com.garsadex.pocket.uin.common.MemberLayout.ItemManager;
import com.garsadex.pocket.uin.widget.Form;
import com.garsadex.pocket.uin.widget.IconForm;
import com.garsadex.pocket.uin.widget.OrangeClassifyTitle;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.CollectionUtils2;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.FilterUtils.Filter2;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class CustomerDetailActivity extends BaseUmengStatisActivity implements View.OnClickListener, OnLongClickListener, ContactActionListener,
        LongClickTagCallback, LongClickCallback, LogicListener {
    /**
     * True when the intent carries the customer object itself. Then nothing is fetched, the
     * forward button stays hidden and the empty state cannot be retried.
     */
    private boolean loadLocal = false;

    private TitleBar titleBar;
    protected MemberLayout memberLayout;
    private IconForm mapForm;
    private TextImageNormalForm mNameForm, mAddressForm, mWebsistForm, mNumberForm, mNotesForm, mCreatTimeForm;
    private CustomerPropView propView;
    private TextView tryLoadView;
    private View detailView;
    private LinearLayout contactContainer, tagContainer;
    /**
     * The customer being shown. In local mode it is set from the intent; otherwise it is replaced
     * by each non-null delivery from the server, so a later empty delivery keeps the earlier
     * value.
     */
    private CustomerDetailVo customerInfo;
    private View contactRootView, tagTitleView;
    /**
     * Server id taken from the "customer_sid" extra, or -1 when the extra is absent.
     */
    private long customerSid;
    private OrangeClassifyTitle contactInfoTitle;
    /**
     * Only created by saveToContacts. It is kept in this field so that onDestroy can release it.
     */
    private DataLoader dataLoader;

    /**
     * Used for the label rows built in refreshView. They only offer plain copy, because the view
     * id passed to showCopyMenu is 0.
     */
    private OnLongClickListener formLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v instanceof TextImageNormalForm) {
                CharSequence text = null;
                TextImageNormalForm form = (TextImageNormalForm) v;
                text = (CharSequence) form.getValue();
                showCopyMenu(text, 0);
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);
        // initViews must run first, because the callback below reads loadLocal, customerSid and
        // customerInfo, which initViews sets from the intent.
        initViews();
        CustomerService.loadAttrVoAsync(new CompletionCallback() {
            @Override
            public void onComplete() {
            }

            @Override
            public <T> void deliver(CallbackInfo<T> sendingInfo) {
                // The attribute configuration has to be in CustomerCacheManager before rendering,
                // because refreshView uses it to decide which forms and label rows are visible.
                if (loadLocal) {
                    refreshView();
                } else {
                    loadVisitingCard();
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears MemberLayout's click lock each time the activity becomes visible again, for
        // example after coming back from a screen opened from the member strip.
        memberLayout.resetClickLock();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public String getPageName() {
        return getString(R.string.umengpage_customer_detail);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataLoader != null)
            dataLoader.release();
    }

    @Override
    public void onCall(String phone) {
        // Empty or null numbers are ignored. Otherwise dialing goes through a confirmation dialog
        // rather than calling straight away.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        IntentUtils.confirmDialPhone(this, phone.toString());
    }

    @Override
    public void onMessage(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        IntentUtils.sendSms(this, phone.toString());
    }

    /**
     * Asks CustomerService for the visiting card of customerSid. The listener can report a result
     * from the local channel or an error code, and each delivery decides which state the page
     * shows.
     */
    private void loadVisitingCard() {
        CustomerService.getCustomerVisitingCard(customerSid, new SendingListener() {
            @Override
            public <T> void deliver(final SendingInfo<T> sendingInfo) {
                // Drops results that arrive after the activity is finishing or destroyed, so no
                // view is touched after teardown.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }

                // Runs for every delivery that gets past the lifecycle check, before the
                // error/success branch.
                onRefresh();

                if (sendingInfo.error) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (isActivityDestroyed()) {
                                return;
                            }
                            // A deleted customer gets the disabled "deleted" message. Any other
                            // error re-renders whatever customerInfo already holds (or the retry
                            // prompt) and shows a toast for the code.
                            if (sendingInfo.errorCode == ErrorCodes.CUSTOMER_DELETED) {
                                showDeletedState();
                            } else {
                                refreshView();
                                new ErrorMessages().showErrorToast(CustomerDetailActivity.this, sendingInfo.errorCode);
                            }
                        }

                    });
                } else {
                    if (null != sendingInfo.data) {
                        customerInfo = (CustomerDetailVo) sendingInfo.data;
                    }
                    // If the local channel has nothing yet, only a progress indicator is shown and
                    // rendering waits for a later delivery. Any other case renders on the UI
                    // thread.
                    if (customerInfo == null && sendingInfo.channel == SendingChannel.LOCALE) {
                        showProgress(R.string.load_data);
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if(CustomerDetailActivity.this!=null&&!CustomerDetailActivity.this.isFinishing()){
                                    // The server can flag a customer as deleted inside a
                                    // successful response, and that case gets the same view as the
                                    // CUSTOMER_DELETED error.
                                    if (customerInfo != null && customerInfo.deleted) {
                                        showDeletedState();
                                    } else {
                                        refreshView();
                                    }
                                }

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Finds all views and wires their listeners. It also reads the intent extras that decide
     * between local rendering and a server fetch.
     */
    private void initViews() {

        tagTitleView = findViewById(R.id.linear_customer_tag);
        tagContainer = (LinearLayout) findViewById(R.id.tag_container);

        contactContainer = (LinearLayout) findViewById(R.id.container);
        propView = (CustomerPropView) findViewById(R.id.customer_prop);
        propView.setLongListener(this);
        tryLoadView = (TextView) findViewById(R.id.try_load);
        detailView = (View) findViewById(R.id.show_detail);
        // Details stay hidden until refreshView has a customer to show, so the first frame shows
        // neither stale nor empty forms.
        detailView.setVisibility(View.GONE);
        tryLoadView.setOnClickListener(this);
        contactInfoTitle = (OrangeClassifyTitle) findViewById(R.id.oct_contact_info_title);

        titleBar = TitleBar.create(this, this, this, this, R.string.detail, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                ImageButton.class, R.drawable.forward);
        memberLayout = (MemberLayout) findViewById(R.id.ml_member);
        mapForm = (IconForm) findViewById(R.id.if_custm_map);
        mNameForm = (TextImageNormalForm) findViewById(R.id.tinf_custm_name);
        mAddressForm = (TextImageNormalForm) findViewById(R.id.tinf_custm_address);
        mWebsistForm = (TextImageNormalForm) findViewById(R.id.tinf_custm_website);
        mNumberForm = (TextImageNormalForm) findViewById(R.id.tinf_custm_no);
        mNotesForm = (TextImageNormalForm) findViewById(R.id.tinf_custm_note);
        mCreatTimeForm = (TextImageNormalForm) findViewById(R.id.tinf_create_time);
        contactRootView = (View) findViewById(R.id.contact_root);
        loadLocal = getIntent().getBooleanExtra("load_local", false);
        // In local mode the parcelable "customer_obj" is converted straight into the detail VO,
        // and no server call is made later.
        if (loadLocal) {
            Customer customer = (Customer) getIntent().getParcelableExtra("customer_obj");
            customerInfo = CustomerDetailConverter.fromCustomer(customer);
        }
        customerSid = getIntent().getLongExtra("customer_sid", -1);
        
        mapForm.setOnClickListener(this);
        mapForm.setOnLongClickListener(this);
        mNameForm.setOnLongClickListener(this);
        mAddressForm.setOnLongClickListener(this);
        mWebsistForm.setOnLongClickListener(this);
        mNumberForm.setOnLongClickListener(this);
        mNotesForm.setOnLongClickListener(this);
        mCreatTimeForm.setOnLongClickListener(this);
        // The right-hand forward button starts hidden. refreshView only reveals it for customers
        // the current user may forward.
        titleBar.hideAuxView();
    }

    /**
     * 该客户已被删除
     */
    private void showDeletedState() {
        // The message view is disabled here, so tapping it does not start a reload the way the
        // retry prompt does.
        tryLoadView.setEnabled(false);
        tryLoadView.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.GONE);
        tryLoadView.setText(R.string.customer_delte);
    }

    /**
     * Puts customerInfo onto the screen. When it is null, the message view is shown instead: a
     * fixed "no info" text in local mode, or a tappable retry prompt otherwise.
     */
    private void refreshView() {
        if (customerInfo == null) {
            tryLoadView.setEnabled(true);
            tryLoadView.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.GONE);
            if (loadLocal) {
                tryLoadView.setText(R.string.no_customer_info);
                tryLoadView.setEnabled(false);
            } else {
                tryLoadView.setText(R.string.touch_the_screen_to_retry);
                tryLoadView.setEnabled(true);
            }
            return;
        } else {
            tryLoadView.setVisibility(View.GONE);
            detailView.setVisibility(View.VISIBLE);
        }

        // The forward button is hidden first and shown again only when a rule below matches. It is
        // never shown in local mode.
        titleBar.hideAuxView();
        boolean bDealEntityId = false;
        // A customer copied to the current user can always be forwarded, so the member scan is
        // skipped.
        if (customerInfo.ccToMe && !loadLocal) {
            titleBar.showAuxView();
            bDealEntityId = true;
        }
        if (!bDealEntityId && !loadLocal) {
            if (null != customerInfo.contactList && customerInfo.contactList.size() > 0) {
                // Otherwise the button appears only if the current user's id matches the serverId
                // of some non-null entry in contactList.
                long personId = MoaApplication.getInstance2().getCurrentUserId();
                for (Contact contact : customerInfo.contactList) {
                    if (contact != null && contact.serverId == personId) {
                        titleBar.showAuxView();
                        break;
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(customerInfo.name)) {
            mNameForm.setValue(customerInfo.name);
            mNameForm.setVisibility(View.VISIBLE);
        } else
            mNameForm.setVisibility(View.GONE);

        // The next three forms are shown only when their text is non-empty and the attribute cache
        // reports the matching id (12, 13 or 14). The introduction field fills mNumberForm and the
        // tag field fills mWebsistForm.
        if (!TextUtils.isEmpty(customerInfo.introduction) && CustomerCacheManager.getInstance().hasAttr(12)) {
            mNumberForm.setValue(customerInfo.introduction);
            mNumberForm.setVisibility(View.VISIBLE);
        } else
            mNumberForm.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(customerInfo.tag) && CustomerCacheManager.getInstance().hasAttr(13)) {
            mWebsistForm.setValue(customerInfo.tag);
            mWebsistForm.setVisibility(View.VISIBLE);
        } else
            mWebsistForm.setVisibility(View.GONE);


        if (!TextUtils.isEmpty(customerInfo.address)) {
            mAddressForm.setValue(customerInfo.address);
            mAddressForm.setVisibility(View.VISIBLE);
        } else
            mAddressForm.setVisibility(View.GONE);

        // The map row needs a position with a non-empty mapaddr. Tapping it uses the same position
        // in onClick.
        if (customerInfo.position == null || TextUtils.isEmpty(customerInfo.position.mapaddr))
            mapForm.setVisibility(View.GONE);
        else {
            mapForm.setVisibility(View.VISIBLE);
            mapForm.setValue(customerInfo.position.mapaddr);
        }

        if(CollectionUtils.isNotEmpty(customerInfo.properties)){
            propView.showProperties(customerInfo.properties, true);
        }else{
            propView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(customerInfo.note) && CustomerCacheManager.getInstance().hasAttr(14)) {
            mNotesForm.setValue(customerInfo.note);
            mNotesForm.setVisibility(View.VISIBLE);
        } else
            mNotesForm.setVisibility(View.GONE);


        // Label rows are rebuilt from scratch on every refresh, so repeated deliveries do not pile
        // up duplicates.
        tagContainer.removeAllViews();
        if (customerInfo.labelDoc != null && customerInfo.labelDoc.labelRecords != null && customerInfo.labelDoc.labelRecords.size() > 0) {
            int count = 0;
            for (CustomerLabelRecord record : customerInfo.labelDoc.labelRecords) {
                // A record gets a row only if it is non-null, has at least one child label, and
                // has a parent label whose id the cache recognises.
                if (record != null && record.childCustomerLabels != null && record.childCustomerLabels.size() > 0 && record.customerLabel != null && CustomerCacheManager.getInstance().hasLabel(record.customerLabel.id)) {
                    TextImageNormalForm form = new TextImageNormalForm(this);
                    form.setCenterDividerWidthAndWeight(getResources().getDimensionPixelSize(R.dimen.public_form_margin), 0);
                    form.setLeftWidthAndWeight(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                    form.setRightWidthAndWeight(0, 1);
                    form.setTopDividerIndent(true);
                    form.showTopDivider(true);
                    form.setNameTextColor(getResources().getColor(R.color.form_right_side_normal));
                    form.setValueTextColor(getResources().getColor(R.color.form_text_color_black));
                    form.setValueGravity(Gravity.LEFT);
                    form.setEditable(false);
                    form.setBackgroundColor(Color.WHITE);
                    form.setOnLongClickListener(formLongClickListener);
                    // The row title prefers the cached user attribute's name for that label id and
                    // falls back to the label's own name.
                    CustomerAttr attr = CustomerCacheManager.getInstance().getUserAttr(record.customerLabel.id);
                    if (attr != null) {
                        form.setName(attr.name);
                    } else {
                        if (record.customerLabel != null) {
                            form.setName(record.customerLabel.name);
                        }
                    }
                    if (record.childCustomerLabels != null) {
                        // Non-null child names are joined with single spaces and no trailing
                        // space. For example, children A, B and C give "A B C".
                        StringBuilder builder = new StringBuilder();
                        int size = 0;
                        for (CustomerLabelRecord child : record.childCustomerLabels) {
                            if (child != null) {
                                if (size == 0) {
                                    builder.append(child.customerLabel.name);
                                } else{
                                    builder.append(" ").append(child.customerLabel.name);
                                }
                                size++;
                            }
                        }
                        form.setValue(builder.toString());
                    }
                    tagContainer.addView(form, tagContainer.getChildCount());
                    count++;
                }
            }
            // The tag section title is hidden when no record produced a row, even if labelRecords
            // was non-empty.
            tagTitleView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        } else {
            tagTitleView.setVisibility(View.GONE);
        }

        // The creation time is always formatted as a date only, in the app's locale, for example
        // 2020-03-05, and the form is never hidden.
        mCreatTimeForm.setValue(TimeUtils.formatTime(customerInfo.createdTime, "yyyy-MM-dd", TimeUtils.getLocale()));
        List<CustomerContactVo> contacts = customerInfo.contacts;
        contactContainer.removeAllViews();
        if (contacts != null && contacts.size() > 0) {
            // Each non-null contact becomes a CustomerDetailItem view. This activity receives both
            // its call/message actions and its long-click callbacks.
            for (int index = 0; index < contacts.size(); index++) {
                CustomerContactVo item = contacts.get(index);
                if (null != item) {
                    CustomerDetailItem contactItem = new CustomerDetailItem();
                    contactItem.setContactActionListener(this);
                    contactItem.setLongClickCallback(this);
                    View childView = contactItem.createView(this, item, contactContainer);
                    // Numbered titles appear only when there are several contacts. The number
                    // follows the list position, so the second entry gets the contact_info text
                    // followed by 2, even if an earlier entry is null and skipped.
                    if (contacts.size() > 1) {
                        contactItem.setTitle(getString(R.string.contact_info) + (index + 1));
                    }
                    if (childView != null) {
                        contactContainer.addView(childView, contactContainer.getChildCount());
                    }
                }
            }
        }
        // The member strip is bound only when contactList has entries. Otherwise it keeps its
        // layout-defined visibility.
        if (CollectionUtils.isNotEmpty(customerInfo.contactList)) {
            bindMembers();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.view_title_right:
                // 显示三个item
                showOptionsDialog();
                break;
            // Retry hides the prompt and shows progress before fetching again. The result goes
            // through the same loadVisitingCard handling.
            case R.id.try_load:
                showProgress(R.string.load_data);
                tryLoadView.setVisibility(View.GONE);
                loadVisitingCard();
                break;
            case R.id.if_custm_map:
                if (customerInfo != null && null != customerInfo.position) {
                    // The location is passed as one string, "lon,lat,mapaddr", for example
                    // "116.3,39.9,Main St".
                    IntentManager.MiscIntents.startMapShareLocation(this, "", customerInfo.position.lon + "," + customerInfo.position.lat + ","
                            + customerInfo.position.mapaddr);
                }
                break;
        }
    }

    private void showOptionsDialog() {
        // The item order must match the cases below: 0 forwards, 1 copies the text, 2 saves to
        // contacts.
        MoaSelectDialog dialog = new MoaSelectDialog(this, R.string.card_type_no_braces, new String[] { getString(R.string.forward), getString(R.string.copy_visiting_card),
                getString(R.string.save_to_contacts) }, new OnItemSelectListener() {

            @Override
            public void onItemSelected(int which, String text) {
                switch (which) {
                // 转发到在线
                    case 0:
                        forwardCustomer();
                        break;
                    // 复制所有文字信息
                    case 1:
                        copyCustomerInfo();
                        break;
                    case 2:
                        saveToContacts();
                        break;
                    default:
                        break;
                }
            }
        });

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Builds an IM customer message from customerInfo and opens the forward-to-chat screen with
     * it. Only contacts that have a name appear in the message.
     */
    private void forwardCustomer() {
        ImCustomer imCustomer = new ImCustomer();
        imCustomer.customerName = customerInfo.name;
        imCustomer.customerSid = customerInfo.serverId;
        List<CustomerContactVo> result = filterNamedContacts(customerInfo.contacts);
        if (null != result && result.size() > 0) {
            // One named contact becomes "name (title)", or just the name when the title is empty.
            // For example, Li with title Manager gives "Li (Manager)".
            if (result.size() == 1) {
                CustomerContactVo item = result.get(0);
                if (null != item) {
                    imCustomer.contactName = item.name;
                    if (!TextUtils.isEmpty(item.title)) {
                        imCustomer.contactName += " (" + item.title + ")";
                    }
                }
            } else {
                // 多人名字
                String contactsName = "";
                // Several names are joined with "、" and nothing trails the last one, so Li and
                // Wang give "Li、Wang". When there are no named contacts, contactName is left
                // unset.
                for (int i = 0; i < result.size(); i++) {
                    CustomerContactVo item = result.get(i);
                    if (null != item) {
                        if (i == result.size() - 1) {
                            contactsName += item.name;
                        } else {
                            contactsName = contactsName + item.name + "、";
                        }
                    }
                }
                imCustomer.contactName = contactsName;
            }
        }

        IMBaseChatMessage chatMessage = ImMessageBuilder.buildCustomerMessage(imCustomer);
        chatMessage.setContentType(IMContentType.CUSTOMER);
        ArrayList<IMBaseChatMessage> chatMessages = new ArrayList<IMBaseChatMessage>();
        chatMessages.add(chatMessage);
        IntentManager.ChatIntents.startTransformChat(this, chatMessages);
    }

    /**
     * Puts the customer name followed by one text block per named contact on the clipboard. A
     * single contact uses the plain contact hint; several use numbered hints starting at 1.
     */
    private void copyCustomerInfo() {
        String copyText = customerInfo.name;
        List<CustomerContactVo> result = filterNamedContacts(customerInfo.contacts);
        if (null != result && result.size() > 0) {
            if (result.size() == 1) {
                copyText += buildContactText(result.get(0), getString(R.string.copy_contact));
            } else {
                for (int i = 0; i < result.size(); i++) {
                    CustomerContactVo item = result.get(i);
                    copyText += buildContactText(item, getString(R.string.copy_contact_num, (i + 1)));
                }
            }
        }

        ClipboardUtils.copy(copyText);
    }

    /**
     * Hands the customer's contacts to a fresh DataLoader, with this activity as its listener.
     * Contacts that have no search keys are left out of the list.
     */
    private void saveToContacts() {
        dataLoader = new DataLoader(this, this, this, this).build();
        List<SearchableItem> contactVos = new ArrayList<SearchableItem>();
        if (null != customerInfo.contacts) {
            // The contact VOs are added as SearchableItem, so removeEmptyItems can test them
            // through getSearchKeys.
            contactVos.addAll(customerInfo.contacts);
        }
        removeEmptyItems(contactVos);
        LoaderOptions loaderOptions = new LoaderOptions().setFlag(false);
        dataLoader.load(contactVos, loaderOptions);
    }

    private void removeEmptyItems(List<SearchableItem> list) {
        CollectionUtils2.removeMatching(list, new Filter2<SearchableItem>() {
            @Override
            public boolean matches(SearchableItem element) {
                // Matches items whose key list is null or empty, and removeMatching drops exactly
                // those.
                return !CollectionUtils.isNotEmpty(element.getSearchKeys());
            }
        });
    }

    /**
     * Formats one contact as lines that each start with "\n", using hint as the label before the
     * name. A null contact yields "", so the copied text just gets nothing for it.
     */
    private String buildContactText(CustomerContactVo vo, String hint) {
        String text = "";
        if (null == vo)
            return text;
        if (!TextUtils.isEmpty(vo.name)) {
            // With hint "Contact: ", name Li and title Manager, this gives "\nContact: Li
            // Manager". A title without a name goes on its own line instead.
            text = "\n" + hint + vo.name;
        }
        if (!TextUtils.isEmpty(vo.title)) {
            if (TextUtils.isEmpty(vo.name)) {
                text += "\n" + vo.title;
            } else {
                text += " " + vo.title;
            }

        }
        // Mobiles and landlines share one phone line, mobiles first. Each number is followed by a
        // space from joinStrings. Landlines alone get the same label.
        if (CollectionUtils.isNotEmpty(vo.mobiles)) {
            text += "\n" + getString(R.string.copy_phone) + joinStrings(vo.mobiles) + joinStrings(vo.phones);
        } else if (CollectionUtils.isNotEmpty(vo.phones)) {
            text += "\n" + getString(R.string.copy_phone) + joinStrings(vo.phones);
        }
        if (!TextUtils.isEmpty(vo.email)) {
            text += "\n" + getString(R.string.copy_email) + vo.email;
        }
        if (!TextUtils.isEmpty(vo.qq)) {
            text += "\n" + getString(R.string.copy_qq) + vo.qq;
        }
        if (!TextUtils.isEmpty(vo.wechat)) {
            text += "\n" + getString(R.string.copy_weixin) + vo.wechat;
        }
        if (!TextUtils.isEmpty(vo.weibo)) {
            text += "\n" + getString(R.string.copy_weibo) + vo.weibo;
        }
        if (!TextUtils.isEmpty(vo.fax)) {
            text += "\n" + getString(R.string.copy_fax) + vo.fax;
        }
        if (vo.sex != null) {
            // A non-null sex that is not MALE is written as female.
            text += "\n" + getString(R.string.copy_sex) + getString(vo.sex == Sex.MALE ? R.string.male : R.string.female);
        }
        if (vo.birthday != null) {
            text += "\n" + getString(R.string.copy_bir) + TimeUtils.formatDate(vo.birthday.getTime());
        }
        if (!TextUtils.isEmpty(vo.address)) {
            text += "\n" + getString(R.string.copy_address) + vo.address;
        }
        if (!TextUtils.isEmpty(vo.hobby)) {
            text += "\n" + getString(R.string.copy_hobby) + vo.hobby;
        }
        if (!TextUtils.isEmpty(vo.note)) {
            text += "\n" + getString(R.string.copy_note) + vo.note;
        }

        return text;
    }

    /**
     * Returns the non-null contacts that have a non-empty name, in their original order. A null or
     * empty input is returned as it is, so callers check for null before using the result.
     */
    private List<CustomerContactVo> filterNamedContacts(List<CustomerContactVo> oldList) {
        List<CustomerContactVo> result = new ArrayList<CustomerContactVo>();
        if (null == oldList || oldList.size() == 0) {
            return oldList;
        }
        for (CustomerContactVo item : oldList) {
            if (null != item) {
                if (!TextUtils.isEmpty(item.name)) {
                    result.add(item);
                }
            }
        }

        return result;
    }

    /**
     * Copies from a long-pressed view. A Form offers its own value. Any other view must carry, as
     * its tag, the Integer id of a child TextView whose text is offered.
     */
    @Override
    public boolean onLongClick(View view) {
        CharSequence text = null;
        if (view instanceof Form) {
            // 客户信息部分
            Form form = (Form) view;
            text = (CharSequence) form.getValue();
            showCopyMenu(text, 0);
        } else {
            // 联系人详细信息部分
            Integer contentId = null;
            // A tag that is not an Integer makes the cast fail. The exception is swallowed, and
            // the long press is still consumed without showing a menu.
            try{
                contentId = (Integer) view.getTag();
            }catch(Exception ignore){
                
            }
            if (null != contentId) {
                TextView textView = (TextView) view.findViewById(contentId);
                text = textView.getText();
                // The pressed view's id is passed on, and an id of 1 makes showCopyMenu add call
                // and message options for that text.
                showCopyMenu(text, view.getId());
            }
        }

        return true;
    }

    private void showCopyMenu(final CharSequence text, int viewId) {
        // viewId 1 adds dial and SMS after copy, for example on a phone row. Any other id offers
        // only copy, so cases 1 and 2 below can only be reached with a viewId of 1.
        String[] items = viewId == 1 ? new String[] { getString(R.string.copy), getString(R.string.send_call), getString(R.string.send_msg) }
                : new String[] { getString(R.string.copy) };
        MoaSelectDialog selectDialog = new MoaSelectDialog(this, R.string.operation, items, new OnItemSelectListener() {

            @Override
            public void onItemSelected(int which, String itemText) {
                switch (which) {
                    case 0:
                        ClipboardUtils.copy(text);
                        break;
                    case 1:
                        IntentUtils.confirmDialPhone(CustomerDetailActivity.this, text.toString());
                        break;
                    case 2:
                        IntentUtils.sendSms(CustomerDetailActivity.this, text.toString());
                        break;
                    default:
                        break;
                }
            }
        });
        selectDialog.setCancelable(true);
        selectDialog.show();
    }

    @Override
    public void onLongClickCallback(String string, final int id) {
        showCopyMenu(string, id);
    }

    // 绑定人员信息
    private void bindMembers() {
        // Sets up a read-only member strip: no add or delete items, no removal, and empty
        // add/delete texts.
        findViewById(R.id.member_layout).setVisibility(View.VISIBLE);
        memberLayout.setActivity(this);
        memberLayout.setImageWorker(imageCache);
        memberLayout.setCanSelfDelete(true);
        memberLayout.setItemManager(new ItemManager() {
            @Override
            public boolean shouldShowDeleteItem(List<Contact> existingContacts) {
                return false;
            }

            @Override
            public boolean shouldShowAddItem(List<Contact> existingContacts) {
                return false;
            }
        });
        memberLayout.setContactWatcher(new MemberLayout.ContactWatcher() {
            @Override
            public void onContactAdded(Contact newContact) {

            }

            @Override
            public void onContactRemoved(Contact contact) {

            }

            @Override
            public boolean canRemoveContact(Contact contact) {
                return false;
            }


        });
        memberLayout.setTextSetter(new MemberLayout.TextSetter() {
            @Override
            public String getAddText() {
                return "";
            }

            @Override
            public String getDeleteText() {
                return "";
            }
        });
        List<Contact> includeSelfList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(customerInfo.contactList)) {
            for (Contact contact : customerInfo.contactList) {
                // Null entries and contacts marked deleted are skipped. The current user is kept,
                // as the list's name says.
                if (contact == null || contact.isDelete == IsDelete.YES)
                    continue;
                includeSelfList.add(contact);
            }
        }
        memberLayout.setContacts(includeSelfList);
    }

    /**
     * Appends each string followed by one space, so ["a","b"] gives "a b ". A null or empty list
     * gives "".
     */
    private String joinStrings(List<String> names) {
        String txt = "";
        if (CollectionUtils.isNotEmpty(names)) {
            for (String name : names) {
                txt = txt + name + " ";
            }
        }
        return txt;
    }
}
