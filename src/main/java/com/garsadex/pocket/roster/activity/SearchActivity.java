/*
 * Runs a contact search screen over a see-through window. Typed text, with '+' and '-' removed,
 * goes to PersonSearchAdapter's filter, and the adapter calls back so the list footer shows a
 * progress line, shows a no-result line, or hides; scrolling to the footer asks the adapter for
 * more. A tap on a result takes one of several paths chosen by intent extras read in onCreate:
 * toggling the contact in a ChooserParamHolder selection, confirming an admin transfer through
 * ContactNet, returning the contact as an activity result for the "wf" extra, or opening the
 * person's details. A broadcast receiver is registered in onResume and removed in onPause, and it
 * keeps a no-network header at the top of the list in step with connectivity and socket status.
 */
package com.garsadex.pocket.roster.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.connect.ConnectStatus;
import com.garsadex.pocket.connect.ConnectStatusManager;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.mine.activity.SucessAction;
import com.garsadex.pocket.roster.activity.chooser.ChooserCheckBinder;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.OnChooseCompleteListener;
import com.garsadex.pocket.roster.activity.chooser.SelectedContactsBar;
import com.garsadex.pocket.roster.activity.chooser.mode.ChoiceMode;
import com.garsadex.pocket.roster.activity.chooser.fragments.ChooserFragmentFactory;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.roster.service.ContactAvatarService;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

import java.util.List;

public class SearchActivity extends BaseFragmentActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /** The see-through window background set in onCreate is kept. */
    private boolean translucentPage;
    /**
     * Created anew by showProgressDialog whenever no dialog is showing, and dismissed by
     * dismissProgressDialog2 once the admin transfer answers.
     */
    protected ProgressDialog moveProgressDialog;

    private EditText searchInput;
    private Button cancelButton;
    private ListView listView;
    private TextView footerText;
    private ProgressBar footerProgress;

    private PersonSearchAdapter adapter;

    /**
     * Bar holding the current selection; built in initChooser from chooserParams and updated when
     * a contact is toggled in multi-choice mode.
     */
    private SelectedContactsBar chooser;
    private ImageWorker imageFetcher;

    /**
     * Read from the "choose_param" extra; null means a plain search rather than a chooser, which
     * changes both item clicks and finish().
     */
    private ChooserParamHolder chooserParams;

    /**
     * A new receiver is made on every onResume and unregistered in onPause, so one is live while
     * the screen is in front.
     */
    private NetworkStateReceiver receiver;

    /**
     * Starts from the "choosed_contact" extra and is given to the adapter; in the non-chooser
     * click path it is replaced by the tapped contact.
     */
    private Contact choosedContact;
    private String wfType;
    private ImageView clearButton;
    /**
     * Attached to the cancel button in onCreate; it just finishes the activity.
     */
    public View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Stays null until initFooter inflates it, and onCreate calls initFooter after the adapter and
     * its callbacks are created.
     */
    private View footerView = null;
    /**
     * True only when the "manager_change" int extra is 1; it turns on the adapter's auto load-more
     * and sends taps to the admin transfer dialog.
     */
    private boolean managerChange = false;

    /**
     * From "change_admin"; the adapter is told to exclude the current user, and taps on the
     * current user do nothing.
     */
    private boolean changeAdmin = false;

    // 无网络提示
    private View noNetHeader = null;
    /**
     * Guards showNoNetHeader so the header is added once; hideNoNetHeader clears it again.
     */
    private boolean noNetHeaderShown = false;
    /**
     * Queried by updateNoNetHeader; any status other than CONNECT_SUCCESS counts as offline.
     */
    private ConnectStatusManager connectStatus = new ConnectStatusManager();
    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text hides the list and the clear button; non-empty text shows the list before
            // filtering.
            if (s.length() > 0) {
                listView.setVisibility(View.VISIBLE);
            } else if (s.length() <= 0) {
                listView.setVisibility(View.INVISIBLE);
                clearButton.setVisibility(View.INVISIBLE);
            }
            if (s.length() > 0) {
                String aa;
                // '+' and '-' are stripped before filtering, e.g. "+86-1380" becomes "861380". If
                // nothing is left, e.g. "-+", the filter is not run and the list and clear button
                // are hidden.
                if (s.toString().contains("+") || s.toString().contains("-")) {
                    aa = s.toString().replaceAll("[+]", "").replaceAll("[-]", "");
                } else {
                    aa = s.toString();
                }
                if (!TextUtils.isEmpty(aa)) {
                    adapter.getFilter().filter(aa);
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.INVISIBLE);
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ededed")));
        }
        translucentPage = true;
        setContentView(R.layout.activity_search);
        // Order matters: initImageFetcher must run before initChooser, which hands imageFetcher to
        // the bar, and readIntentExtras must run before initChooser and the adapter setup, which
        // read chooserParams and the other extras.
        initImageFetcher();
        readIntentExtras();
        initChooser();

        TitleBar.create(this, this, this, this).setBackgroundColor2(getResources().getColor(R.color.searchbar_background));
        searchInput = (EditText) findViewById(R.id.edit_search_input);
        cancelButton = (Button) findViewById(R.id.btn_search_cancel);
        searchInput.setHint(R.string.contact_search_alert);
        searchInput.addTextChangedListener(searchTextWatcher);
        cancelButton.setOnClickListener(cancelClickListener);

        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnScrollListener(this);
        listView.setDivider(null);
        // Hides the soft keyboard on any touch of the list; returning false leaves the event to
        // the list, so scrolling and item clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtils2.hideKeyboard(SearchActivity.this);
                return false;
            }
        });

        // The adapter reports through two callbacks, both moved onto the UI thread.
        // onKeywordChanged shows the footer with a spinner and the retrieving text. onDataCallback
        // then either shows the no-result text without the spinner when the adapter is empty, or
        // hides the whole footer.
        adapter = new PersonSearchAdapter(this, chooserParams, new PersonSearchAdapter.OnDataCallBackListener() {
            @Override
            public void onDataCallback() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter.getCount() <= 0) {
                            footerProgress.setVisibility(View.GONE);
                            footerText.setText(R.string.no_result);
                        } else {
                            footerView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onKeywordChanged() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            footerView.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.VISIBLE);
                            footerText.setText(R.string.retrievefromserver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // These setters all run before setAdapter near the end of onCreate.
        this.adapter.setSelectedContact(choosedContact);
        this.adapter.setSelfExcluded(changeAdmin);
        adapter.setImageLoader(imageFetcher);
        adapter.setAutoLoadMore(managerChange);

        initFooter();
        listView.setOnItemClickListener(this);
        searchInput.requestFocus();
        // The keyboard is requested through a Handler 300 ms later rather than at once, with
        // SHOW_IMPLICIT; requestFocus above makes the search field its target.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);

        // updateNoNetHeader runs before setAdapter, so on older releases a no-network header can be added
        // while the list still has no adapter.
        updateNoNetHeader();
        // Checkable rows for "wf" are turned on before the adapter is attached.
        if ("wf".equals(wfType)) {
            adapter.setCheckable(true);
        }

        listView.setAdapter(adapter);

        // A tap on the root layout itself closes the screen.
        LinearLayout roolView = (LinearLayout) findViewById(R.id.root_view);
        roolView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView lvList = (ListView) findViewById(android.R.id.list);

        initClearButton();
        ActivityUtils.applyTransition(this);
    }

    /**
     * Clearing the text fires the watcher with empty text, which hides the list and this button.
     */
    private void initClearButton() {
        clearButton = (ImageView) findViewById(R.id.img_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
    }

    /**
     * Called once from onCreate and again by the receiver on each socket status broadcast.
     */
    public void updateNoNetHeader() {
        if (connectStatus.getStatus() == ConnectStatus.CONNECT_SUCCESS) {
            hideNoNetHeader();
        } else {
            showNoNetHeader();
        }
    }

    /**
     * The header view is inflated once and kept; any existing header is removed first, so the same
     * view is not added twice.
     */
    public void showNoNetHeader() {
        if (!noNetHeaderShown) {
            if (noNetHeader == null) {
                noNetHeader = LayoutInflater.from(this).inflate(R.layout.item_layout_nonet_header, listView, false);
            }

            if (listView.getHeaderViewsCount() > 0) {
                listView.removeHeaderView(noNetHeader);
            }

            // On SDK levels up to HONEYCOMB the adapter is detached, the header added, any
            // IllegalStateException from addHeaderView ignored, and the adapter attached again;
            // newer levels add the header directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                listView.addHeaderView(noNetHeader);
            } else {
                listView.setAdapter(null);
                try {
                    listView.addHeaderView(noNetHeader);
                } catch (IllegalStateException e) {
                }

                listView.setAdapter(adapter);
            }
            noNetHeaderShown = true;
        }

    }

    /**
     * Does nothing before the header has ever been inflated; otherwise it removes the header and
     * clears the flag so the next show adds it again.
     */
    public void hideNoNetHeader() {
        if (noNetHeader != null) {
            listView.removeHeaderView(noNetHeader);
            noNetHeaderShown = false;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Reads as (chooserParams != null && isIncludeAll()) || chooserParams == null: a plain
        // search, or a chooser with include-all set, gets ActivityUtils.onActivityFinish after the
        // normal finish.
        if (chooserParams != null && chooserParams.isIncludeAll() || chooserParams == null) {
            ActivityUtils.onActivityFinish(this);
        }
    }

    /**
     * Listens for both platform connectivity changes and the app's socket status broadcast; paired
     * with unregisterNetworkReceiver in onPause.
     */
    public void registerNetworkReceiver() {
        receiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(BroadcastActions.SOCKET_CONNECT_STATUS);
        this.registerReceiver(receiver, filter);
    }

    /**
     * Any exception from unregistering, such as for a receiver that is not registered, is printed
     * and ignored.
     */
    public void unregisterNetworkReceiver() {
        try {
            if (receiver != null) {
                this.unregisterReceiver(receiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Without chooserParams the bar only has its list hidden. With them, the bar is filled from
     * the params' selected groups and the choice mode's selected contacts, each passed with false.
     * Its listener is set twice: first a removal listener that refreshes the adapter, then an
     * OnChooseCompleteListener.
     */
    public void initChooser() {
        chooser = new SelectedContactsBar(this);
        chooser.setPictureLoader(imageFetcher);
        if (chooserParams != null) {
            // The bar's disable-when-empty setting follows isShowAll.
            chooser.setDisableWhenEmpty(chooserParams.isShowAll());
        }

        if (this.chooserParams != null) {
            chooser.setListVisible(false);
            chooser.setListener(new SelectedContactsBar.OnItemRemovedListener() {
                @Override
                public void onItemRemoved(Object item) {
                    adapter.notifyDataSetChanged();
                }
            });

            List<Group> selectedGroup = chooserParams.getSelectedGroups();
            for (Group group : selectedGroup) {
                chooser.addGroup(group, false);
            }

            List<Contact> selectedContact = chooserParams.getChoiceMode().getSelectedContacts();
            for (int i = 0; i < selectedContact.size(); i++) {
                Contact contact = selectedContact.get(i);
                chooser.toggleContact(contact, false);
            }
            chooser.setListener(new OnChooseCompleteListener(this, chooserParams, chooser, false));
        } else {
            chooser.setListVisible(false);
        }
    }

    /**
     * Must run before initChooser and the adapter setup, which both take imageFetcher.
     */
    private void initImageFetcher() {
        imageFetcher = new ImageWorker2(this).getImageFetcher();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Image loading resumes here and pauses in onPause, in step with the network receiver.
        imageFetcher.setPaused(false);
        registerNetworkReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageFetcher.setPaused(true);
        unregisterNetworkReceiver();
    }

    /**
     * A missing "manager_change" defaults to -1 and reads as false; a missing "change_admin" reads
     * as false.
     */
    public void readIntentExtras() {
        Intent intent = getIntent();
        chooserParams = intent.getParcelableExtra("choose_param");
        managerChange = intent.getIntExtra("manager_change", -1) == 1;

        wfType = intent.getStringExtra("wf");
        choosedContact = intent.getParcelableExtra("choosed_contact");
        changeAdmin = intent.getBooleanExtra("change_admin", false);
    }

    /**
     * The footer is inflated once and reused; any existing footer is removed before this one is
     * added. It starts hidden until the adapter's onKeywordChanged shows it.
     */
    public void initFooter() {
        if (footerView == null) {
            footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        }

        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }

        footerText = (TextView) footerView.findViewById(R.id.txt_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.probar_footer);
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

        // With changeAdmin set, a tap on the current user (matched by serverId) is ignored. The
        // item is read through the parent's adapter, which counts header rows. Any error here is
        // printed, and the tap goes on.
        if (changeAdmin) {
            try {
                Contact contact = (Contact) parent.getAdapter().getItem(position);
                long currentUserId = MoaApplication.getInstance2().getCurrentUserId();
                if (contact != null && contact.serverId == currentUserId) {
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Positions include header rows, so only positions from headers up to headers + count - 1
        // are items. E.g. with the no-network header and 10 results, positions 1 to 10 map to
        // adapter indexes 0 to 9, while position 0 (header) and 11 (footer) are ignored.
        if (position >= adapter.getCount() + listView.getHeaderViewsCount() || position < listView.getHeaderViewsCount()) {
            return;
        }
        Contact contact = (Contact) adapter.getItem(position - listView.getHeaderViewsCount());
        // Chooser path: contacts in INIT status or disabled by ChooserCheckBinder cannot be
        // picked, and the tap does nothing.
        if (chooserParams != null) {
            if (contact.getWorkStatus() == WorkStatus.INIT) {
                ;// 未激活的联系人不能选择
            } else if (ChooserCheckBinder.isDisabled(this.chooserParams, contact)) {
                ;
            } else {
                // In customize mode, picking a contact while all members are marked chosen first
                // empties the application's pending groups.
                if (chooserParams.getChooseType() == ChooserType.TYPE_CHOOSE_CUSTOMIZE
                        && ChooserFragmentFactory.isAllMembersChosen()) {
                    MoaApplication.getInstance2().getPendingGroups().clear();
                }
                // A limit of -1 means no cap. Otherwise a new contact is refused once the
                // selection reaches the limit, e.g. limit 3 with 3 selected; tapping one of those
                // 3 still toggles it off.
                if (chooserParams.getLimit() != -1) {
                    int maxNum = chooserParams.getLimit();
                    List<Contact> contacts = chooserParams.getChoiceMode().getSelectedContacts();

                    if (contacts.size() >= maxNum && !chooserParams.getChoiceMode().contains(contact)) { // 已经达到人数上限，不允许选择了

                        // The refusal message depends on the kind of limit. A non-contact limit
                        // shows the team or the group-chat message, chosen by getMaxNum. A contact
                        // limit shows the params' empty hint or, if that is empty, the
                        // most-contacts message with maxNum.
                        if (!ChooserFragmentFactory.isContactLimit(chooserParams)) {
                            if (chooserParams.getMaxNum() == 0) {
                                showToast(getString(R.string.team_numer_alert, 500));
                            } else {
                                showToastById(R.string.groupchat_numer_alert);
                            }
                        } else {
                            if (TextUtils.isEmpty(chooserParams.getEmptyHint())) {
                                showToast(getString(R.string.most_contact_alert, maxNum + ""));
                            } else {
                                showToast(chooserParams.getEmptyHint());
                            }
                        }

                    } else {

                        chooserParams.getChoiceMode().toggle(contact);
                        // Single choice ends the whole choose flow through ChooserFragmentFactory;
                        // multi-choice adds the change to the bar and only closes this search
                        // screen.
                        if (chooserParams.getChoiceMode().getMode() == ChoiceMode.SINGLE_CHOICE) {
                            ChooserFragmentFactory.finishChoose(this, true, chooserParams);
                        } else {
                            chooser.toggleContact(contact, true);
                            finish();
                        }
                    }
                } else {

                    // Same toggle-and-close step as above when no limit applies.
                    chooserParams.getChoiceMode().toggle(contact);
                    if (chooserParams.getChoiceMode().getMode() == ChoiceMode.SINGLE_CHOICE) {
                        ChooserFragmentFactory.finishChoose(this, true, chooserParams);
                    } else {
                        chooser.toggleContact(contact, true);
                        finish();
                    }

                }
            }
        } else {
            // Non-chooser path: the tapped contact is remembered, then the extras pick one of
            // three actions.
            this.choosedContact = contact;
            if (this.managerChange) {
                // Picking the current user as the new manager is only logged.
                if (contact.serverId != MoaApplication.getInstance2().getCurrentUserId()) {
                    showMoveConfirmDialog(contact);
                } else {
                    AppLogger.info("SearchActivity", "the same server id。");
                }

            } else if ("wf".equals(wfType)) {
                // For "wf", contacts in INIT status or already in the application-wide selection
                // are ignored; otherwise the contact is returned in the "contact" extra with
                // RESULT_OK.
                if ((contact.getWorkStatus() == WorkStatus.INIT) || MoaApplication.getSelectedContacts().contains(contact)) {
                    return;
                }
                adapter.setSelectedContact(contact);
                adapter.notifyDataSetChanged();
                Intent pData = new Intent();
                pData.putExtra("contact", contact);
                setResult(Activity.RESULT_OK, pData);
                finish();
            } else {
                // sid stays 0 if contact is null. ContactAvatarService.isRestricted still
                // receives the null contact.
                long sid = 0;
                if (contact != null) {
                    sid = contact.serverId;
                }

                // Restricted contacts get a centred tip instead of the detail page.
                if (ContactAvatarService.isRestricted(contact)) {
                    showCenterToastById(R.string.domain_limit_see_number_item_contatct_tip);
                } else {
                    RosterNavigator.openPersonDetail(SearchActivity.this, sid);
                }
            }
        }

    }

    @Override
    public void showToastById(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The footer's position equals the adapter count plus headers, so this fires when
        // scrolling stops with the footer as the last visible row. E.g. 1 header and 20 results
        // put the footer at position 21.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listView.getLastVisiblePosition() == adapter.getCount()
                + listView.getHeaderViewsCount()) {
            adapter.loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private void showProgressDialog() {
        // While a dialog is showing, a second call does nothing; otherwise a fresh dialog is made
        // and shown.
        if (moveProgressDialog == null || !moveProgressDialog.isShowing()) {
            moveProgressDialog = new ProgressDialog(this);
            moveProgressDialog.setMessage(getString(R.string.move_now));
            moveProgressDialog.show();
        }
    }

    private void dismissProgressDialog2() {
        // Skips dismissal once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        if (moveProgressDialog != null && moveProgressDialog.isShowing()) {
            moveProgressDialog.dismiss();
        }
    }

    /**
     * Null contacts are ignored. The confirm button dismisses the dialog and starts moveToContact;
     * cancel only dismisses.
     */
    private void showMoveConfirmDialog(final Contact contact) {
        if (contact == null) {
            return;
        }

        final MoaAlertDialog dialog = new MoaAlertDialog(this);
        dialog.setTitle(getString(R.string.move_right_to, contact.name));
        dialog.setMessage("");
        dialog.setNegativeText(getString(R.string.cancel));
        dialog.setNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismissDialog();

            }
        });
        dialog.setPositiveText(getString(R.string.ok));
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                moveToContact(contact);
            }
        });
        dialog.showDialog();
    }

    /**
     * The answer is handled on the UI thread. The progress dialog is closed, an error code is
     * turned into a toast, and success opens SucessAction with the contact's name; this screen
     * stays open either way.
     */
    private void moveToContact(final Contact contact) {
        if (contact == null) {
            return;
        }
        showProgressDialog();
        ContactNet.transferAdmin(contact.serverId, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog2();
                        if (info.error) {
                            Toast.makeText(SearchActivity.this, new ErrorMessages().resolveErrorString(SearchActivity.this, info.errorCode),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(SearchActivity.this, SucessAction.class);
                            intent.putExtra("name", contact.name);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    private class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or disconnected active network shows the header. A socket status broadcast
            // re-checks the socket state through updateNoNetHeader.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo == null || !activeNetInfo.isConnected()) {
                    showNoNetHeader();
                } else {
                    if (activeNetInfo.isConnected()) {
                        hideNoNetHeader();
                    }
                }
            } else if (BroadcastActions.SOCKET_CONNECT_STATUS.equals(intent.getAction())) {
                updateNoNetHeader();
            }
        }
    }
}
