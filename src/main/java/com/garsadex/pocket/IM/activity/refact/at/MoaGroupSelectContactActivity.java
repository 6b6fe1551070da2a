/*
 * Shows the members of one group, chosen by a server id from the intent, as a sorted list from
 * which the user picks one member or everyone, and hands the choice back to the caller through
 * setResult. Members come from AddMembersTask locally in newPageResult or from GroupService2 over
 * the network in newPageResultWith. Both paths drop the current user and sort by spell with
 * SpellComparator before posting. Once loading ends, onLoadFinished2 adds a search-bar header, an
 * all-members header and a side bar. A pick from the list, or from the search screen opened with
 * request code 10201, goes through onContactPicked into the extra return_data, while the
 * all-members row sets return_data_is_all.
 */
package com.garsadex.pocket.IM.activity.refact.at;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garsadex.moalib.SideBar;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.callback.AddMembersTask;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.roster.service.ParamName;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.pocket.uin.common.BaseListTemplateLocalAndNetActivity;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * 选择群成员（用于@），返回单个联系人或全体成员
 */
public class MoaGroupSelectContactActivity extends BaseListTemplateLocalAndNetActivity {

    public static final String TAG = MoaGroupSelectContactActivity.class.getSimpleName();

    /**
     * Kind of group, from extra_type with default 0; addAllMembersRow picks its label from it,
     * with 0, 1 and 2 each mapped to their own string and any other value falling back to a
     * generic one.
     */
    public int type;
    /**
     * Server id of the group whose members are loaded, from extra_server_id; it is -1 when the
     * extra is absent.
     */
    public long serverId;
    /**
     * Optional title from extra_title; onResume2 puts it in the title bar only when it is
     * non-empty.
     */
    public String title;
    protected SideBar sideBar;

    /**
     * The key is whatever wrapContact returns, which here is the contact itself.
     */
    @Override
    protected Object getItemKey(@NonNull Object obj) {
        return wrapContact((Contact) obj);
    }

    /**
     * Two rows count as duplicates when isSameContact finds them equal by Contact.equals.
     */
    @Override
    protected boolean isDuplicate(@NonNull Object old, @NonNull Object newObj) {
        return isSameContact((Contact) old, (Contact) newObj);
    }

    /**
     * Every exit runs through here, including a single pick, all members and cancel, so
     * ActivityUtils.onActivityFinish always follows the base finish.
     */
    @Override
    public void finish() {
        super.finish();
        ActivityUtils.onActivityFinish(this);
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    /**
     * These three extras are read before the base class parses the rest of the intent; if they are
     * missing, type stays 0, serverId -1 and title null.
     */
    @Override
    protected Intent parseIntentExtras(Intent intent) {
        type = intent.getIntExtra("extra_type", 0);
        serverId = intent.getLongExtra("extra_server_id", -1);
        title = intent.getStringExtra("extra_title");
        ActivityUtils.applyTransition(this);
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        if (!TextUtils.isEmpty(title)) {
            titleBar.setCenterText(title);
        }
    }

    /**
     * The headers are added in this order, so the search bar sits above the all-members row;
     * onItemClick uses getListHeaderCount to step past them.
     */
    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        addSearchBar();
        addAllMembersRow();
        initSideBar();
    }

    protected void initSideBar() {
        sideBar = new SideBar(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The side bar sits at the right edge, centred vertically and as tall as the root, and is
        // tied to this list view.
        params.gravity = Gravity.RIGHT | Gravity.CENTER;

        sideBar.setListView(getListView());
        sideBar.setHead(false);

        addToRoot(sideBar, params);
    }

    protected void addSearchBar() {
        View v = inflateView(R.layout.view_searchbar, getHeaderView(),
                false);
        v.setFocusableInTouchMode(true);
        v.setClickable(true);
        v.setFocusable(true);
        TextView et = (TextView) v
                .findViewById(R.id.search_input_edittext);
        if (et != null) {
            // The field only shows the at_search_person text; typing is not handled here, because
            // a tap on the bar opens a separate search screen.
            et.setText(getResources().getString(R.string.at_search_person));
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the server ids of the loaded members and skips null entries; the
                // LinkedHashSet drops repeated ids while keeping list order, and the set is passed
                // to the search screen.
                LinkedHashSet<Long> ids = new LinkedHashSet<Long>();
                List<Contact> list = getDataList();
                if (CollectionUtils.isNotEmpty(list)) {
                    for (Contact contact : list) {
                        if (contact != null) {
                            ids.add(contact.serverId);
                        }
                    }
                }

                // The request code 10201 must match the case in onActivityResult, which forwards
                // the chosen contact to onContactPicked.
                ChatNavigator.openSearchContacts(
                        MoaGroupSelectContactActivity.this, ids,
                        10201);
            }
        });
        addHeaderView(v);
    }

    /**
     * Builds a header row from the group-choose item layout with its line, checkbox, section
     * header and text drawables hidden, so only the label shows; a tap returns all members at
     * once.
     */
    protected void addAllMembersRow() {
        View v = inflateView(R.layout.item_costruct_group_choose,
                getHeaderView(), false);
        ImageView topline = (ImageView) v.findViewById(R.id.img_line);
        CheckBox cb = (CheckBox) v.findViewById(R.id.check_choose);
        TextView group = (TextView) v.findViewById(R.id.txt_contact_group);
        View view = v.findViewById(R.id.layout_sections);

        topline.setVisibility(View.GONE);
        cb.setVisibility(View.GONE);

        group.setCompoundDrawables(null, null, null, null);
        if (type == 1) {
            group.setText(R.string.all_discuss_member);
        } else if (type == 0) {
            group.setText(R.string.all_team_member);
        } else if (type == 2) {
            group.setText(R.string.all_group_member);
        } else {
            group.setText(R.string.all_member);
        }
        view.setVisibility(View.GONE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAllMembers();
            }
        });
        addHeaderView(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful 10201 result is handled; a cancelled search leaves this screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10201: {
                    if (data != null) {
                        Contact selectedContact = data
                                .getParcelableExtra("intent_for_result");
                        // onContactPicked ignores a null contact, so a result without
                        // intent_for_result also keeps the screen open.
                        onContactPicked(selectedContact);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.choose_group_member);
    }

    @Override
    public Object[] getTitleArgs() {
        // The left title button shows the cancel text; a tap reaches onLeftButtonClick, which
        // finishes without calling setResult.
        return new Object[]{TextView.class, R.string.cancel, TitleBar.LEFT_MARKER};
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected void onRightButtonClick() {
    }

    @Override
    protected BaseListAdapter<Contact> createAdapter() {
        // SectionAdapter lets the list also answer SectionIndexer queries over its rows.
        return new SectionAdapter(this, new ArrayList<Contact>());
    }

    @Override
    public long getItemId2(int position) {
        return position;
    }

    @Override
    protected View createItemView(int position, View convertView,
                                  ViewGroup parent, LayoutInflater inflater) {
        return PrivilegeMemberRow.PrivilegeMemberViewBinder.getView(this,
                getDataList(), position, convertView, parent, inflater, 0,
                imageCache);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
        // List positions count header rows; e.g. with the search bar and all-members row as the
        // only headers, position 2 maps to data index 0, while positions 0 and 1 give a negative
        // index and are ignored here.
        int headerSkip = position - getListHeaderCount();
        if (headerSkip >= 0 && CollectionUtils.isValidIndex(getDataList(), headerSkip)) {
            onContactPicked((Contact) getItem2(headerSkip));
        }
    }

    /**
     * Returns the contact in return_data with RESULT_OK and closes the screen; a null contact is
     * ignored and the screen stays open.
     */
    public void onContactPicked(Contact contact) {
        if (contact != null) {
            Intent data = new Intent();
            data.putExtra("return_data", contact);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * No contact is attached; the true flag alone marks the choice as every member.
     */
    public void finishWithAllMembers() {
        Intent data = new Intent();
        data.putExtra("return_data_is_all", true);
        setResult(RESULT_OK, data);
        finish();
    }


    @Override
    protected boolean isLocalEnabled() {
        return false;
    }

    @Override
    protected boolean isNetEnabled() {
        return false;
    }


    @Override
    protected TaskResult newPageResult(int page, @Nullable Object pageMark, BackgroundTask2 task) {
        // Loads members from local storage for serverId and treats a null list as empty; page 0
        // posts its result early only when it has rows, and the same result is returned either
        // way.
        List<Contact> members = new AddMembersTask().getLocalMembers(serverId);
        if (members == null) {
            members = new ArrayList<Contact>();
        }
        removeCurrentUser(members);
        Collections.sort(members, new SpellComparator());

        TaskResult taskResult = new TaskResult(false, 0, members, false);
        if (page == 0 && CollectionUtils.isNotEmpty(members)) {
            task.postResult(taskResult);
        }
        return taskResult;
    }

    @Override
    protected BaseListTemplateLocalAndNetActivity.TaskResult newPageResultWith(int page,
                                                                               @Nullable Object pageMark,
                                                                               BackgroundTask2 task,
                                                                               TaskResult cacheResult) {
        // Holds the callback's error flag, code and data; its fields are read right after
        // loadGroupMembers returns, so they reflect only what deliver has set by then.
        final OnReturnResultWithCode<List<Contact>> result = new OnReturnResultWithCode<List<Contact>>();
        // When offline, an error result is built from the holder's untouched fields and the server
        // is not contacted.
        if (!NetChangeReciver.isNetworkAvailable()) {
            return new TaskResult(true, result.errorCode, result.data, true);
        }

        ParamName paramName = new ParamName();
        paramName.needDetail = false;

        GroupService2 service = new GroupService2();
        service.loadGroupMembers(serverId, paramName, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                result.error = info.error;
                result.errorCode = info.errorCode;
                result.data = (List<Contact>) info.dataList;
                // The current user is removed and the list sorted only when data is non-empty, in
                // the same order as newPageResult.
                if (CollectionUtils.isNotEmpty(result.data)) {
                    removeCurrentUser(result.data);
                    Collections.sort(result.data, new SpellComparator());
                }
            }
        });
        // On error with a cached non-empty list, the cache is posted again and null is returned;
        // with no usable cache, the error result itself is posted and returned. On success the
        // network result is posted and returned.
        if (result.error) {
            if (cacheResult == null || !CollectionUtils.isNotEmpty(cacheResult.dataList)) {
                TaskResult netResult = new TaskResult(result.error,
                        result.errorCode, result.data, true);
                task.postResult(netResult);
                return netResult;
            } else {
                task.postResult(cacheResult);
                return null;
            }
        } else {
            TaskResult netResult = new TaskResult(result.error, result.errorCode, result.data,
                    true);
            task.postResult(netResult);
            return netResult;
        }
    }

    /**
     * Identity here; subclasses can override it to change the key used by getItemKey.
     */
    protected Object wrapContact(@NonNull Contact contact) {
        return contact;
    }

    @Override
    protected String getEmptyListText() {
        return null;
    }

    protected void removeCurrentUser(List<Contact> members) {
        if (!CollectionUtils.isNotEmpty(members)) {
            return;
        }
        // Matches the current contact by Contact.equals and removes only the first match; a list
        // without the current user is left unchanged.
        int index = members.indexOf(ApplicationUtils.getCurrentContact());
        if (index > -1) {
            members.remove(index);
        }
    }

    @Override
    protected void onBeforeLoad() {
    }

    protected boolean isSameContact(@NonNull Contact old, @NonNull Contact newContact) {
        // Two nulls count as the same and a single null never matches; otherwise Contact.equals
        // decides.
        if (old == null && newContact == null) {
            return true;
        }
        if (old != null && newContact != null) {
            return old.equals(newContact);
        }
        return false;
    }

    private class SectionAdapter
            extends
            BaseListActivity<Contact>.ListAdapter2 implements
            SectionIndexer {
        public SectionAdapter(Context context, List<Contact> array) {
            super(context, array);
        }

        @Override
        public Object[] getSections() {
            // The TreeSet keeps section characters unique and ascending, and '#' sorts before 'A'
            // to 'Z' by char code; e.g. the acronyms "wl", "" and "1x" give the sections '#' and
            // 'W'.
            Set<Character> sections = new TreeSet<Character>();
            int size = items2.size();
            for (int i = 0; i < size; i++) {
                Contact cacherAbstract = (Contact) items2.get(i);
                if (cacherAbstract == null) {
                    continue;
                }
                String spell = cacherAbstract.getNameAcronym();
                if (TextUtils.isEmpty(spell)) {
                    sections.add('#');
                } else {
                    char minC = spell.charAt(0);
                    if (Character.isLetter(minC))
                        sections.add(Character.toUpperCase(minC));
                    else
                        sections.add('#');
                }
            }
            return sections.toArray();

        }

        @Override
        public int getPositionForSection(int sectionChar) {
            int size = items2.size();
            for (int i = 0; i < size; i++) {
                String spell = ((Contact) items2.get(i)).getNameAcronym();
                if (35 != sectionChar) {
                    if (!TextUtils.isEmpty(spell)) {
                        char first = spell.toUpperCase(Locale.US).charAt(0);
                        if (first == sectionChar) {
                            return i;
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(spell)) {
                        return i;
                    }
                    if (!Character.isLetter(spell.toUpperCase(Locale.US).charAt(0))) {
                        return i;
                    }
                }

            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;

        }
    }

    /**
     * 比较拼音
     */
    public class SpellComparator implements Comparator<Contact> {

        @Override
        public int compare(Contact c1, Contact c2) {
            return compareSpell(c1, c2);
        }

        /**
         * Null contacts and null spells sort after all others; two such contacts are equal.
         */
        public int compareSpell(Contact c1, Contact c2) {
            if (((c1 == null) || (c1.spell == null)) && ((c2 == null) || (c2.spell == null))) {
                return 0;
            }
            if (((c1 == null) && (c2 != null)) ||
                    ((c1 != null) && c1.spell == null)) {
                return 1;
            }
            // Past these checks both spells are non-null, so String.compareTo orders them by char
            // code, case-sensitively; e.g. "li" against "wang" is negative, so "li" sorts first.
            if (((c1 != null) && (c2 == null)) ||
                    ((c2 != null) && (c2.spell == null)))
                return -1;
            else if (c2 == null)
                return 0;
            else
                return ((c1 == null) ? null : c1.spell)
                        .compareTo(c2 == null ? null : c2.spell);
        }
    }


}
