/*
 * Shows and edits the carbon-copy list of an approval request, handed in through the launching
 * intent and handed back as the activity result. The members list is the one list that the
 * adapter, the thumbnail provider and the chooser callbacks all read and change, and it is
 * re-sorted whenever the adapter is told to refresh. An EditMode field decides which title-bar
 * buttons show and whether rows offer swipe-to-delete; the mode drops to Blank once only fixed
 * members remain. New members are picked through a shared roster chooser and merged back in
 * onNewIntent.
 */
package com.garsadex.pocket.workflow.activity.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.adapters.ContactSectionAdapter;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.swipelib2.SwipeItem;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 抄送页面
 */
public class ApplyCcToListActivity extends BaseImageCacheActivity implements AdapterView.OnItemClickListener {
    public static final String LOG_TAG = ApplyCcToListActivity.class.getSimpleName();

    protected ListView listView;
    protected MemberAdapter adapter;
    protected LayoutInflater inflater;
    protected SideBar sideBar;

    protected TitleBar titleBar;
    protected StringListPopup popupMenu;

    /**
     * Maps a list position to a small contact thumbnail by reading members at that index; getView
     * passes the adapter row position straight in.
     */
    public ImageWorker.PictureProvider pictureProvider = new ImageWorker.PictureProvider() {
        @Override
        public PictureInfo getPictureInfo(int position) {
            return PictureInfo.newContactSmall(members.get(position).thumbLabel);
        }
    };

    protected Gson gson = new Gson();
    /**
     * Current carbon-copy recipients; this list is given to the adapter, sorted in place and
     * returned to the caller on exit.
     */
    protected List<Contact> members = new ArrayList<Contact>();//成员
    /**
     * Recipients that cannot be removed; rows whose serverId matches one of these never show
     * delete controls.
     */
    protected List<Contact> fixedMembers = new ArrayList<Contact>();//固定的成员

    private class MemberViewHolder {
        ImageView topLine;
        ImageView deleteButton;
        ImageView photo;
        TextView nameView;
        TextView sectionView;
        TextView departmentView;
        TextView postView;
        View deleteHeader;
        TextView deleteText;
        Contact contact;
    }

    public enum EditMode {
        Blank,// 空白界面模式
        AddMember,// 增加模式
        DeleteMember;// 删除模式
    }

    /**
     * Current screen state; setMode applies it to the title bar, and getView and onItemClick read
     * it directly.
     */
    protected EditMode mode = EditMode.AddMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider must be set before the list is bound, because getView fetches it back with
        // imageCache.getProvider().
        imageCache.setProvider(pictureProvider);
        setContentView(R.layout.activity_show_copy_to_member);
        readIntentExtras();
        initTitleBar();
        initViews();
    }

    /**
     * Both lists are replaced by whatever the intent carries. A missing member extra leaves an
     * empty member list; a missing fixed extra leaves fixedMembers null, and later size checks
     * have to tolerate that.
     */
    protected void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            members = intent.getParcelableArrayListExtra("extra_copyto_member");
            fixedMembers = intent.getParcelableArrayListExtra("extra_copyto_fixed");
        }
        if (members == null) {
            members = new ArrayList<Contact>();
        }
    }

    protected void initTitleBar() {
        titleBar = TitleBar.create(this, this, this, this, R.string.cc,
                titleClickListener, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class,
                R.drawable.menu_shrink, TextView.class, R.string.team_finish);

        String[] array = new String[]{getString(R.string.admin_add_member), getString(R.string.remove_member)};
        popupMenu = new StringListPopup(this, array);

        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleBar.setRightItemResource(0, R.drawable.menu_shrink);
            }
        });

        popupMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int pos, String val) {
                // Entry 0 opens the contact chooser; entry 1 switches into delete mode and redraws
                // rows so their delete buttons show.
                switch (pos) {
                    case 0:
                        openChooser();
                        break;
                    case 1:
                        mode = EditMode.DeleteMember;
                        setMode(mode);
                        adapter.notifyDataSetChanged();
                        break;
                }
                // The menu icon is reset here as well as in the dismiss listener so it is restored
                // whichever item was picked.
                titleBar.setRightItemResource(0, R.drawable.menu_shrink);
                popupMenu.dismiss();
            }
        });
    }

    protected void initViews() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView = (ListView) findViewById(android.R.id.list);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        sideBar.setHead(false);

        // 设置适配器和点击事件
        adapter = new MemberAdapter(members);
        // Sorting after the adapter is built but before it is attached means the first layout
        // already shows spell order.
        Collections.sort(this.members, new ContactSpellComparator());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        sideBar.setListView(listView);

        // Because && binds tighter than ||, this reads as (both lists present and the same size)
        // or (both null). Example: 2 members and 2 fixed members gives Blank; 3 members and a null
        // fixed list gives AddMember.
        if (members != null && fixedMembers != null && members.size() == fixedMembers.size() || (members == null && fixedMembers == null))
            mode = EditMode.Blank;
        else
            mode = EditMode.AddMember;
        setMode(mode);
    }

    /**
     * Left item 0 is the back button, right item 0 the popup menu and right item 1 a text button.
     * Delete mode hides back and menu and relabels item 1 as finish; Blank hides the menu and
     * relabels item 1 as add member.
     */
    protected void setMode(EditMode newMode) {
        mode = newMode;
        if (newMode == EditMode.AddMember) {// 添加模式
            titleBar.showLeftItem(0);
            titleBar.showRightItem(0);
            titleBar.hideRightItem(1);
        } else if (newMode == EditMode.DeleteMember) {// 删除模式
            titleBar.hideLeftItem(0);
            titleBar.hideRightItem(0);
            titleBar.showRightItem(1);
            titleBar.setRightItemResource(1, R.string.finish);
        } else if (newMode == EditMode.Blank) {
            titleBar.showLeftItem(0);
            titleBar.hideRightItem(0);
            titleBar.setRightItemResource(1, R.string.admin_add_member);
            titleBar.showRightItem(1);
        }
    }

    /**
     * The one swipe row currently opened by its delete button; opening another row closes this one
     * first.
     */
    protected SwipeItem openSwipeItem;

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected class MemberAdapter extends ContactSectionAdapter {
        /**
         * Row whose swipe panel should be open in delete mode, or -1 for none; kept here so
         * recycled views open or reset correctly.
         */
        private int selectedPosition = -1;

        public MemberAdapter(List<Contact> items) {
            super(items);
        }

        @Override
        public void notifyDataSetChanged() {
            // Every refresh re-sorts the list before redrawing, so members added in onNewIntent
            // land in spell order. If the count then equals the fixed count, the screen drops to
            // Blank. Example: deleting the last removable member leaves only fixed ones, so Blank
            // is set.
            Collections.sort(contacts, new ContactSpellComparator());
            super.notifyDataSetChanged();
            if (contacts != null && fixedMembers != null && contacts.size() == fixedMembers.size() ||
                    contacts == null && fixedMembers == null) {
                mode = EditMode.Blank;
                setMode(mode);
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

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MemberViewHolder holder;
            if (convertView == null) {
                holder = new MemberViewHolder();
                convertView = inflater.inflate(R.layout.item_team_member_list_swipeview, null);
                bindViewHolder(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (MemberViewHolder) convertView.getTag();
            }

            // The row position is stored on the delete button so its click handler reads the
            // position of the row currently shown in this recycled view.
            holder.deleteButton.setTag(position);
            Contact item = contacts.get(position);
            imageCache.displayImage(imageCache.getProvider().getPictureInfo(position), item.name, holder.photo);
            holder.contact = item;


            final SwipeItem open = (SwipeItem) convertView;
            // Delete controls appear only in delete mode and never for fixed members; other rows
            // are reset so a recycled view does not stay open.
            if (mode == EditMode.DeleteMember && !isFixedMember(holder.contact)) {
                if (selectedPosition == position) {
                    open.open();
                } else {
                    open.reset();
                }
                holder.deleteButton.setVisibility(View.VISIBLE);

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Recording the position lets later getView calls reopen this row after it
                        // scrolls out and back.
                        selectedPosition = (Integer) v.getTag();
                        SwipeItem item = (SwipeItem) open;
                        item.open();// 显示caozuo
                        if (openSwipeItem != null && openSwipeItem != item) {
                            openSwipeItem.close();
                        }
                        openSwipeItem = item;
                    }
                });
                holder.deleteText.setOnClickListener(new View.OnClickListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(View v) {
                        if (openSwipeItem != null) {
                            openSwipeItem.close();
                        }
                        // The selection is cleared before removal because positions after the
                        // removed row shift down by one.
                        selectedPosition = -1;
                        contacts.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                });

            } else {
                holder.deleteButton.setVisibility(View.GONE);
                open.reset();
            }

            holder.nameView.setText(item.getName());
            String dpt = item.getDepartment();
            // A department starting with a slash has everything up to and including that first
            // slash dropped. Example: "/Legal/Office" becomes "Legal/Office".
            if (dpt != null && dpt.startsWith("/")) {
                dpt = dpt.substring(dpt.indexOf("/") + 1);
            }
            holder.departmentView.setText(dpt);
            holder.postView.setText(item.getPost());

            String name = item.getNameAcronym().toUpperCase(Locale.US);
            Character firstCharacter = null;
            if (!TextUtils.isEmpty(name)) {
                firstCharacter = name.toUpperCase(Locale.US).charAt(0);
            }
            // The first row always starts a section, so it gets a header and no top divider.
            if (position == 0) {
                holder.topLine.setVisibility(View.GONE);
                bindSectionHeader(holder.sectionView, name);
                holder.deleteHeader.setVisibility(View.VISIBLE);
            } else {
                String previousName = contacts.get(position - 1).getNameAcronym();
                Character previousFirstCharacter = null;
                if (!TextUtils.isEmpty(previousName)) {
                    previousFirstCharacter = previousName.toUpperCase(Locale.US).charAt(0);
                }
                // Each row is compared with the previous row's acronym initial. Missing acronyms
                // and non-letter initials count as one "#" group, so moving between them adds no
                // header.
                if (previousFirstCharacter == null && firstCharacter == null) {
                    holder.topLine.setVisibility(View.VISIBLE);
                    holder.sectionView.setVisibility(View.GONE);
                    holder.deleteHeader.setVisibility(View.GONE);
                } else if (previousFirstCharacter == null && firstCharacter != null) {
                    // Previous row had no acronym; a non-letter initial stays in the same "#"
                    // group, while a letter starts a new section.
                    if (CharacterUtils.isNonLetter(firstCharacter)) {
                        holder.topLine.setVisibility(View.VISIBLE);
                        holder.sectionView.setVisibility(View.GONE);
                        holder.deleteHeader.setVisibility(View.GONE);
                    } else {
                        holder.topLine.setVisibility(View.GONE);
                        bindSectionHeader(holder.sectionView, name);
                        holder.deleteHeader.setVisibility(View.VISIBLE);
                    }
                } else if (previousFirstCharacter != null && firstCharacter == null) {
                    // Current row has no acronym; it joins the "#" group unless the previous row
                    // started with a letter.
                    if (CharacterUtils.isNonLetter(previousFirstCharacter)) {
                        holder.topLine.setVisibility(View.VISIBLE);
                        holder.sectionView.setVisibility(View.GONE);
                        holder.deleteHeader.setVisibility(View.GONE);
                    } else {
                        holder.topLine.setVisibility(View.GONE);
                        bindSectionHeader(holder.sectionView, name);
                        holder.deleteHeader.setVisibility(View.VISIBLE);
                    }
                } else if (CharacterUtils.isNonLetter(firstCharacter) && CharacterUtils.isNonLetter(previousFirstCharacter)) {
                    holder.topLine.setVisibility(View.VISIBLE);
                    holder.sectionView.setVisibility(View.GONE);
                    holder.deleteHeader.setVisibility(View.GONE);
                } else if (!CharacterUtils.isNonLetter(firstCharacter) && CharacterUtils.isNonLetter(previousFirstCharacter)) {
                    holder.topLine.setVisibility(View.GONE);
                    bindSectionHeader(holder.sectionView, name);
                    holder.deleteHeader.setVisibility(View.VISIBLE);
                } else if (previousFirstCharacter != firstCharacter) {
                    holder.topLine.setVisibility(View.GONE);
                    bindSectionHeader(holder.sectionView, name);
                    holder.deleteHeader.setVisibility(View.VISIBLE);
                } else {
                    holder.topLine.setVisibility(View.VISIBLE);
                    holder.sectionView.setVisibility(View.GONE);
                    holder.deleteHeader.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Empty names and non-letter initials are labelled "#"; otherwise the first character is
         * upper-cased, so "zs" is labelled "Z".
         */
        public void bindSectionHeader(TextView view, String name) {
            view.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(name)) {
                view.setText("#");
            } else if (CharacterUtils.isNonLetter(name.charAt(0))) {
                view.setText("#");
            } else {
                view.setText(name.substring(0, 1).toUpperCase(Locale.US));
            }
        }

    }

    protected class ContactSpellComparator implements Comparator<Contact> {
        @Override
        public int compare(Contact o1, Contact o2) {
            return compareContacts(o1, o2);
        }

        /**
         * Nulls sort last. Each contact is keyed by its spell, or by its name acronym when it has no
         * spell. Contacts lacking both sort first.
         */
        public int compareContacts(Contact o1, Contact o2) {
            if (o1 == null && o2 != null) {
                return 1;
            } else if (o1 != null && o2 == null) {
                return -1;
            } else if (o1 == null && o2 == null) {
                return 0;
            }

            // String.compareTo orders keys by character value, so upper-case keys sort before
            // lower-case ones. Example: "wl" against "zs" gives a negative result, so the first
            // contact comes first.
            return sortKey(o1).compareTo(sortKey(o2));
        }

        private String sortKey(Contact c) {
            if (!TextUtils.isEmpty(c.spell)) {
                return c.spell;
            }
            return TextUtils.isEmpty(c.nameAcronym) ? "" : c.nameAcronym;
        }
    }

    protected View.OnClickListener titleClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_title_left: {
                    Intent intent = new Intent();
                    // Back in the title bar returns the edited list the same way as the system
                    // back key. The cast needs members to be an ArrayList, which both the intent
                    // extra and the fallback in readIntentExtras are.
                    intent.putParcelableArrayListExtra("extra_copyto_member", (ArrayList<? extends Parcelable>) ApplyCcToListActivity.this.members);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
                case R.id.view_title_right:
                    ApplyCcToListActivity.this.titleBar.setRightItemResource(0, R.drawable.menu_expand);
                    // The shift moves the popup left so its right edge lines up with the anchor's
                    // right edge, then 14 pixels further. Example: a 300-pixel popup under a
                    // 48-pixel button gives an offset of -266.
                    int offsetX = -ApplyCcToListActivity.this.popupMenu.getWidth() + v.getWidth() - 14;
                    ApplyCcToListActivity.this.popupMenu.showAsDropDown(v, offsetX, 0);
                    break;
                case R.id.view_title_right2:

                    // In Blank the second right button means add member; in any other mode it ends
                    // deletion and restores the back button and menu.
                    if (ApplyCcToListActivity.this.mode == EditMode.Blank) {
                        openChooser();
                    } else {
                        //取消删除
                        ApplyCcToListActivity.this.titleBar.hideRightItem(1);
                        ApplyCcToListActivity.this.titleBar.showLeftItem(0);
                        ApplyCcToListActivity.this.titleBar.showRightItem(0);
                        if (openSwipeItem != null)
                            openSwipeItem.close();
                        adapter.selectedPosition = -1;
                        mode = EditMode.AddMember;
                        // The refresh after leaving delete mode can still switch the screen to
                        // Blank if only fixed members are left.
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void bindViewHolder(MemberViewHolder holder, View convertView) {
        holder.topLine = (ImageView) convertView.findViewById(R.id.team_top_line);
        holder.deleteButton = (ImageView) convertView.findViewById(R.id.member_delete);
        holder.photo = (ImageView) convertView.findViewById(R.id.member_photo);
        holder.nameView = (TextView) convertView.findViewById(R.id.member_name);
        holder.departmentView = (TextView) convertView.findViewById(R.id.member_department);
        holder.sectionView = (TextView) convertView.findViewById(R.id.member_section);
        holder.postView = (TextView) convertView.findViewById(R.id.member_post);
        holder.deleteHeader = convertView.findViewById(R.id.team_member_item_right_delete_header);
        holder.deleteText = (TextView) convertView.findViewById(R.id.team_member_item_right_delete);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored in delete mode so they don't clash with swipe deletion; otherwise the
        // tapped row's contact opens by serverId.
        if (mode != EditMode.DeleteMember) {
            MemberViewHolder holder = (MemberViewHolder) view.getTag();
            if (holder != null && holder.contact != null) {
                Contact m = holder.contact;
                RosterNavigator.openPersonDetail(ApplyCcToListActivity.this, m != null ? m.serverId : 0);
            }
        }
    }

    /**
     * The shared chooser is cleared before launch so old selections don't leak in, and current
     * members are passed as cached contacts. The selection is read back from the same shared
     * chooser in onNewIntent.
     */
    public void openChooser() {
        MoaApplication.getInstance2().getRosterChooser().clear();
        ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
        builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL).
                setMaxNum(0).setChoiceMode(false).setEnabled(false).setActivity(this)
                .setTitle(getString(R.string.select_copyto)).setConfirmRequired(false).setSelectionType(ContactCheckState.TYPE_DISABLE)
                .setCachedContacts(members);

        ChooserParamHolder paramHolder = builder.build();
        Intent intent = new Intent(ApplyCcToListActivity.this, CommonChooseActivity.class);
        intent.putExtra("choose_param", paramHolder);
        startActivity(intent);
        ActivityUtils.applyTransition(ApplyCcToListActivity.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent with has_choose_type set to 1 counts as a finished choice; any other new
        // intent is logged and leaves the list unchanged.
        if (intent != null && intent.getIntExtra("has_choose_type", -1) == 1) {
            List<Contact> choosedContacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
            if (choosedContacts != null) {
                // Chosen contacts equal to existing entries are removed before all chosen ones are
                // appended, so a contact picked again is not listed twice.
                members.removeAll(choosedContacts);
                members.addAll(choosedContacts);
                adapter.notifyDataSetChanged();
            }
            // Both shared collections are cleared after use so the next chooser session starts
            // empty.
            MoaApplication.getInstance2().getRosterChooser().clear();
            MoaApplication.getInstance2().getPendingContacts().clear();
        } else {
            AppLogger.info(LOG_TAG, "add team member failure");
        }
        // The mode is worked out again here because adding members can move the screen out of
        // Blank.
        if (members != null && fixedMembers != null && members.size() == fixedMembers.size()
                || (members == null && fixedMembers == null))
            mode = EditMode.Blank;
        else
            mode = EditMode.AddMember;
        setMode(mode);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("extra_copyto_member", (ArrayList<? extends Parcelable>) ApplyCcToListActivity.this.members);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Matching is by serverId alone, so a separate Contact object with the same id still counts as
     * fixed.
     */
    private boolean isFixedMember(Contact contact) {
        if (fixedMembers != null) {
            for (Contact fixed : fixedMembers) {
                if (fixed.serverId == contact.serverId)
                    return true;
            }
        }
        return false;
    }
}
