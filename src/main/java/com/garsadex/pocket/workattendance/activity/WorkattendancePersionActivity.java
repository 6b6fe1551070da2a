/*
 * Shows an alphabetized, sectioned list of people that the user can add to or remove from, and
 * hands the final list back through the application-wide roster chooser. Contacts arrive from that
 * shared chooser at start-up and after picking, are sorted by spell, and are copied into the
 * adapter by sortAndRefresh. A popup menu switches between adding, which launches a group or
 * person picker, and a delete mode in which rows show delete controls and leaving is blocked.
 * Exiting writes the list back into the chooser and returns RESULT_OK; returning from a person
 * detail screen reloads every contact from the database on a worker thread.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garsadex.moalib.SideBar;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.adapters.ContactSectionAdapter;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.swipelib2.SwipeItem;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class WorkattendancePersionActivity extends BaseImageCacheActivity implements AdapterView.OnItemClickListener {

    public static final String TAG = WorkattendancePersionActivity.class.getSimpleName();

    /**
     * The screen's working list. Every add, remove and reload edits this list first and then calls
     * sortAndRefresh to push a sorted copy to the adapter.
     */
    private ArrayList<Contact> contacts = new ArrayList<Contact>();

    private ListView listView;
    private ContactAdapter adapter;
    private SideBar sideBar;

    private LayoutInflater inflater;
    private TitleBar titleBar;
    private StringListPopup popupMenu;
    private SwipeItem swipeItem;

    public static enum MemberAction {
        AddMember, DeleteMember
    }

    /**
     * Chosen from the "extra_type" intent extra; it picks the title text and whether chooseMembers
     * opens the group picker or the person picker.
     */
    public int type;
    /**
     * Default when the intent carries no "extra_type"; any value other than TYPE_GROUP takes the
     * person-picker path in chooseMembers.
     */
    private final int TYPE_NORMAL = 0x001;
    private final int TYPE_GROUP = 0x002;

    /**
     * Gates several behaviours: in DeleteMember mode row taps, back and the left title button do
     * nothing, and getView shows delete controls.
     */
    private MemberAction memberAction = MemberAction.AddMember;

    private View.OnClickListener titleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_title_left:
                    saveAndExit();
                    break;
                case R.id.view_title_right:
                    // Flips the menu icon while the popup is open; the popup's dismiss listener
                    // sets it back.
                    titleBar.setRightItemResource(0, R.drawable.menu_expand);
                    // The x offset puts the popup's right edge just left of the button's right
                    // edge: popup 300 wide, button 48 wide gives -300 + 48 - 14 = -266, so the
                    // popup spans from 266 px left of the button to 34 px right of its left edge.
                    int baseWidth = -popupMenu.getWidth();
                    int buttonWidth = v.getWidth();
                    int constantNumber = -14;
                    baseWidth = baseWidth + buttonWidth + constantNumber;
                    popupMenu.showAsDropDown(v, baseWidth, 0);
                    break;
                case R.id.view_title_right2:
                    // The second right item ends delete mode: restore the menu button and back
                    // button, drop any opened row, and redraw the rows without delete controls.
                    titleBar.showRightItem(0);
                    titleBar.hideRightItem(1);
                    titleBar.showLeftItem(0);
                    adapter.selectedPosition = -1;
                    if (swipeItem != null) {
                        swipeItem.close();
                    }
                    memberAction = MemberAction.AddMember;
                    adapter.setContacts(contacts);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workattendance_persion);
        // The provider must be in place before any row is drawn, because getView asks
        // imageCache.getProvider() for each row's picture.
        imageCache.setProvider(pictureProvider);
        // readIntent also builds the title bar, popup and adapter, so it has to run before
        // loadContacts, whose sortAndRefresh uses the adapter.
        readIntent();
        loadContacts();
    }

    /**
     * Groups passed in through the "groups" extra; they are only forwarded to the group picker in
     * chooseMembers.
     */
    private ArrayList<Group> groups = new ArrayList<Group>();

    private void readIntent() {
        this.type = getIntent().getIntExtra("extra_type", TYPE_NORMAL);
        ArrayList<Group> listExtra = getIntent().getParcelableArrayListExtra("groups");
        if (listExtra != null) {
            groups.addAll(listExtra);
        }

        if (type == TYPE_NORMAL) {
            titleBar = TitleBar.create(this, this, this, this,
                R.string.look_result, titleClickListener, ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.menu_shrink, TextView.class,
                R.string.privilege_finish);
        } else {
            titleBar = TitleBar.create(this, this, this, this,
                R.string.attendance_except, titleClickListener, ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.menu_shrink, TextView.class,
                R.string.privilege_finish);
        }
        // Starts in add mode: right item 0 is the menu button, and right item 1, the finish text,
        // appears only while deleting.
        titleBar.hideRightItem(1);
        titleBar.showRightItem(0);

        listView = (ListView) findViewById(android.R.id.list);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        sideBar.setHead(false);
        String[] contentArray = {getString(R.string.admin_add_member), getString(R.string.remove_member)};
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupMenu = new StringListPopup(this, contentArray);
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                titleBar.setRightItemResource(0, R.drawable.menu_shrink);
            }
        });
        popupMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {

            @Override
            public void onItemSelected(int position, String content) {
                // Position 0 is the "add member" entry and position 1 the "remove member" entry,
                // matching the order of contentArray.
                switch (position) {
                    case 0:
                        memberAction = MemberAction.AddMember;
                        chooseMembers();
                        break;
                    case 1:
                        memberAction = MemberAction.DeleteMember;
                        adapter.setContacts(contacts);
                        adapter.notifyDataSetChanged();
                        // Hiding the back button keeps the user in delete mode until the finish
                        // item is pressed, since saveAndExit also refuses to run while deleting.
                        titleBar.hideLeftItem(0);
                        titleBar.showRightItem(1);
                        titleBar.hideRightItem(0);
                        break;
                    default:
                        break;
                }
                titleBar.setRightItemResource(0, R.drawable.menu_shrink);
                popupMenu.dismiss();
            }
        });

        adapter = new ContactAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        sideBar.setListView(listView);
    }

    /**
     * Copies whatever the shared chooser holds, then clears it so the same contacts are not added
     * a second time by a later read.
     */
    private void loadContacts() {
        contacts.addAll(MoaApplication.getInstance2().getRosterChooser().getContacts());
        sortAndRefresh();
        MoaApplication.getInstance2().getRosterChooser().clear();
    }

    private void sortAndRefresh() {
        Collections.sort(contacts, new ContactSpellComparator());
        adapter.setContacts(contacts);
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the shared chooser first, because the picker's result is read back from it in
     * onNewIntent or onActivityResult and appended to the current list.
     */
    public void chooseMembers() {
        if (type == TYPE_GROUP) {
            MoaApplication.getInstance2().getRosterChooser().clear();
            AppRouter.MiscIntents.startGiveGroups(this,
                getString(R.string.title_choose_member), groups, contacts,
                1, true);
        } else {
            MoaApplication.getInstance2().getRosterChooser().clear();
            ChooserParamHolder.Builder paramsBuilder = new ChooserParamHolder.Builder();
            // The current list is passed as the already-selected contacts with TYPE_DISABLE, so
            // people already present cannot be picked again.
            paramsBuilder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL).setFromType(0)
                .setShowGroups(false).setSingleChoice(false).setActivity(this).setShowSelf(false)
                .setSelectionType(ContactCheckState.TYPE_DISABLE).setSelectedContacts(contacts)
                .setTitle(getString(R.string.title_choose_member));
            Intent intent = new Intent(this, CommonChooseActivity.class);
            intent.putExtra("choose_param", paramsBuilder.build());
            intent.putExtra("animType", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Picker results come back through a new intent; only "has_choose_type" equal to 1 means
        // the shared chooser holds fresh picks to append.
        int hasChooseType = intent.getIntExtra("has_choose_type", 0);
        if (hasChooseType == 1) {
            contacts.addAll(MoaApplication.getInstance2().getRosterChooser().getContacts());
            sortAndRefresh();
            MoaApplication.getInstance2().getRosterChooser().clear();
        }
    }

    private class ViewHolder {
        ImageView topLine;
        ImageView deleteButton;
        ImageView photo;
        TextView nameView;
        TextView departmentView;
        TextView sectionView;
        TextView postView;
        TextView rightDeleteView;
        View headerDeleteView;
        Contact contact;

    }

    private class ContactSpellComparator implements Comparator<Contact> {

        @Override
        public int compare(Contact o1, Contact o2) {
            return compareSpell(o1, o2);
        }

        /**
         * Orders null contacts after non-null ones, then contacts with a null spell after those
         * with one, and otherwise uses String.compareTo on spell, so "li" comes before "wang".
         */
        public int compareSpell(Contact o1, Contact o2) {
            if (o1 == null && o2 != null) {
                return 1;
            }
            if (o1 != null && o2 == null) {
                return -1;
            }
            if (o2 == null && o1 == null) {
                return 0;
            }
            if (o1.spell == null && o2.spell == null)
                return 0;
            if (o1.spell != null && o2.spell == null)
                return -1;
            if (o1.spell == null && o2.spell != null)
                return 1;
            return o1.spell.compareTo(o2.spell);
        }
    }

    private class ContactAdapter extends ContactSectionAdapter {

        /**
         * Row whose swipe item is shown open in delete mode; -1 means none.
         */
        private int selectedPosition = -1;

        public ContactAdapter() {
            super(new ArrayList<Contact>());
        }

        /**
         * Replaces the list that getCount, getItem and getView read with the given items; a null
         * argument leaves it as it was.
         */
        public void setContacts(List<Contact> dataList) {
            if (dataList != null) {
                contacts.clear();
                contacts.addAll(dataList);
            }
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;

            if (convertView == null) {
                holder = new ViewHolder();
                if (inflater == null) {
                    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                view = inflater.inflate(R.layout.item_privilege_list_swipeview, null);
                bindViewHolder(holder, view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // The inflated row layout is cast straight to SwipeItem, so its root view must be a
            // SwipeItem.
            SwipeItem item = (SwipeItem) view;

            Contact contact = contacts.get(position);
            // The picture comes from pictureProvider, which indexes the activity's list by the
            // same position, so both lists must hold the same order.
            imageCache.displayImage(imageCache.getProvider().getPictureInfo(position),
                contact.name, holder.photo);

            holder.deleteButton.setTag(contact);
            holder.rightDeleteView.setTag(contact);
            holder.contact = contact;
            // Only the row at selectedPosition stays swiped open; every other row is reset,
            // including recycled views that were open for another contact.
            if (memberAction == MemberAction.DeleteMember) {
                if (selectedPosition == position) {
                    item.open();
                } else {
                    item.reset();
                }
                // Both delete controls carry the row's contact as their tag, so removal is by
                // object, not by position, and still works after the list is re-sorted.
                View.OnClickListener deleteListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (v.getTag() != null) {
                            WorkattendancePersionActivity.this.contacts.remove(v.getTag()); // the screen's list, which sortAndRefresh copies into the adapter's
                        }
                        sortAndRefresh();
                    }
                };
                View.OnClickListener rightdeleteListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (swipeItem != null) {
                            swipeItem.close();
                        }
                        // Clears the open row before the list shrinks, so a stale index does not
                        // open whatever contact moves into that position.
                        selectedPosition = -1;
                        if (v.getTag() != null) {
                            WorkattendancePersionActivity.this.contacts.remove(v.getTag());
                        }
                        sortAndRefresh();
                    }
                };

                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(deleteListener);
                holder.rightDeleteView.setOnClickListener(rightdeleteListener);
            } else {
                item.reset();
                holder.deleteButton.setVisibility(View.GONE);
            }

            holder.nameView.setText(contact.getName());
            String department = contact.getDepartment();
            // Strips one leading slash only: "/Office/Team" shows as "Office/Team", while
            // "Office/Team" is left as it is.
            if (department != null && department.startsWith("/")) {
                department = department.substring(department.indexOf("/") + 1);
            }
            holder.departmentView.setText(department);
            if (!TextUtils.isEmpty(contact.getPost())) {
                holder.postView.setText(contact.getPost());
            } else {
                holder.postView.setText("");
            }
            // An empty acronym falls back to "1", a non-letter, so such contacts are grouped under
            // the "#" section.
            String tmp = TextUtils.isEmpty(contact.getNameAcronym()) ? "1" : contact.getNameAcronym()
                .toUpperCase(Locale.US);
            char sectionLetter = tmp.toUpperCase(Locale.US).charAt(0);
            // A row shows a section header when it is first, when it is a letter after a
            // non-letter, or when its first letter differs from the previous row's. For acronyms
            // "zs" then "zl" both give 'Z', so the second row shows only a divider line; ""
            // followed by "ab" puts "A" above the second row.
            if (position == 0) {
                holder.topLine.setVisibility(View.GONE);
                setSectionLabel(holder.sectionView, tmp);
                holder.headerDeleteView.setVisibility(View.VISIBLE);
            } else {
                Contact prevContact = contacts.get(position - 1);
                String prevAcronym = prevContact.getNameAcronym();
                final char prevSection = (TextUtils.isEmpty(prevAcronym) ? "1" : prevAcronym).toUpperCase().charAt(0);
                // All non-letter initials share the single "#" section, so two in a row never
                // start a new header even if the characters differ.
                if (CharacterUtils.isNonLetter(sectionLetter) && CharacterUtils.isNonLetter(prevSection)) {
                    holder.topLine.setVisibility(View.VISIBLE);
                    holder.sectionView.setVisibility(View.GONE);
                    holder.headerDeleteView.setVisibility(View.GONE);
                } else if (!CharacterUtils.isNonLetter(sectionLetter) && CharacterUtils.isNonLetter(prevSection)) {
                    holder.topLine.setVisibility(View.GONE);
                    setSectionLabel(holder.sectionView, tmp);
                    holder.headerDeleteView.setVisibility(View.VISIBLE);
                } else if (prevSection != sectionLetter) {
                    holder.topLine.setVisibility(View.GONE);
                    setSectionLabel(holder.sectionView, tmp);
                    holder.headerDeleteView.setVisibility(View.VISIBLE);
                } else {
                    holder.topLine.setVisibility(View.VISIBLE);
                    holder.sectionView.setVisibility(View.GONE);
                    holder.headerDeleteView.setVisibility(View.GONE);
                }
            }

            return view;
        }

        public void setSectionLabel(TextView sectionView, String spell) {
            sectionView.setVisibility(View.VISIBLE);
            // Labels any non-letter first character as "#", otherwise shows the upper-cased first
            // character, so "wl" is labelled "W".
            if (CharacterUtils.isNonLetter(spell.charAt(0))) {
                sectionView.setText("#");
            } else {
                sectionView.setText(spell.substring(0, 1).toUpperCase(Locale.US));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while deleting so the swipe delete controls are the only way to act on
        // a row.
        if (memberAction == MemberAction.DeleteMember) {
            return;
        }

        ViewHolder tag = (ViewHolder) view.getTag();
        if (tag != null && tag.contact != null) {
            // Contacts marked deleted open the detail screen with -1 instead of their server id;
            // the others open with request code 2, which makes onActivityResult reload the list.
            if (tag.contact.isDelete != null && tag.contact.isDelete == IsDelete.YES) {
                RosterNavigator.openPersonDetail(this, -1L);
            } else {
                RosterNavigator.openPersonDetailForResult(this, tag.contact.serverId, 2);
            }
        } else {
            RosterNavigator.openPersonDetail(this, -1L);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        saveAndExit();
    }

    /**
     * 保存数据，退出页面
     */
    private void saveAndExit() {
        // Leaving is refused while in delete mode; the user must first press the finish item to
        // return to add mode.
        if (memberAction == MemberAction.DeleteMember) {
            return;
        }
        // Clearing before setSelected stops leftover chooser contacts from mixing into the list
        // handed back to the caller.
        MoaApplication.getInstance2().getRosterChooser().clear();
        MoaApplication.getInstance2().getRosterChooser().setSelected(contacts);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request code 1 pairs with the value 1 passed to startGiveGroups in chooseMembers;
            // the picked contacts are appended and the chooser cleared as in loadContacts.
            if (requestCode == 1) {
                contacts.addAll(MoaApplication.getInstance2().getRosterChooser().getContacts());
                sortAndRefresh();
                MoaApplication.getInstance2().getRosterChooser().clear();
            } else if (requestCode == 2) {
                // Code 2 follows a person detail screen; the database query runs off the UI thread
                // and only the final list swap runs back on it.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            List<Long> serverIds = new ArrayList<Long>();
                            // Null entries are skipped, so the reloaded list holds only contacts
                            // that listByServerIds returns for the remaining server ids.
                            for(Contact contact : contacts) {
                                if (contact != null) {
                                    serverIds.add(contact.serverId);
                                }
                            }
                            final List<Contact> fetched = new ContactDaoImpl().listByServerIds(serverIds);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // The list and adapter are only touched here on the UI thread;
                                    // if the query throws SQLException the current list is kept
                                    // unchanged.
                                    contacts.clear();
                                    contacts.addAll(fetched);
                                    sortAndRefresh();
                                }

                            });
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                    };

                }.start();

            }
        }
    }

    /**
     * Binds every ViewHolder field except contact, which getView fills in on each bind.
     */
    public void bindViewHolder(ViewHolder holder, View view) {
        holder.topLine = (ImageView) view.findViewById(R.id.privilege_top_line);
        holder.deleteButton = (ImageView) view.findViewById(R.id.privilege_member_delete);
        holder.photo = (ImageView) view.findViewById(R.id.privilege_member_photo);
        holder.nameView = (TextView) view.findViewById(R.id.privilege_member_name);
        holder.departmentView = (TextView) view.findViewById(R.id.privilege_member_department);
        holder.sectionView = (TextView) view.findViewById(R.id.privilege_member_section);
        holder.postView = (TextView) view.findViewById(R.id.privilege_member_post);
        holder.headerDeleteView = view.findViewById(R.id.privilege_item_right_delete_header);
        holder.rightDeleteView = (TextView) view.findViewById(R.id.privilege_item_right_delete);
    }

    ////////////////// 头像 //////////////////////////
    public ImageWorker.PictureProvider pictureProvider = new ImageWorker.PictureProvider() {
        @Override
        public PictureInfo getPictureInfo(int position) {
            // Each row's avatar is keyed by the thumb label of the contact at that position in the
            // activity's list.
            return PictureInfo.newContactSmall(contacts.get(position).getThumbLabel());
        }
    };
    private Gson gson12 = new Gson();
}
