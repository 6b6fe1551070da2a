/*
 * Shows a sorted, sectioned list of contacts and lets the user add members through a chooser or
 * remove them in a delete mode. Subclasses supply the data through loadData and pass it to
 * showContacts, which fills the inner ContactAdapter. The adapter sorts rows by each contact's
 * full spell, and the side bar jumps between letter groups. The mode field is shared by the
 * title-bar handlers and getView: it decides whether rows show delete buttons and whether taps
 * open a person's details. The adapter's list is saved into the instance state and restored on
 * recreation.
 */
package com.garsadex.pocket.uin.common;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsadex.moalib.SideBar;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.adapters.ContactSectionAdapter;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.AppRouter.MiscIntents;
import com.garsadex.pocket.mine.activity.LoginSelfSettingActivity;
import com.garsadex.pocket.roster.activity.PersonDetailActivity;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.activity.chooser.ChooserParams;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses must implement loadData, handleIntent and onContactSelected, and may set
 * deleteClickListener and ignoredContacts before entering delete mode.
 */
public abstract class BaseSideBarActivity extends BaseImageCacheActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 权限列表
     */
    protected ArrayList<Contact> contacts = new ArrayList<Contact>();

    //删除模式下不显示删除按钮的联系人
    protected ArrayList<Contact> ignoredContacts = new ArrayList<Contact>();

    /**
     * AddMember is the normal browsing state; DeleteMember shows delete buttons on rows and blocks
     * opening details.
     */
    protected MemberMode mode = MemberMode.AddMember;
    protected ContactAdapter adapter;
    /**
     * Attached to every visible delete button in delete mode; each button's tag holds its row
     * position.
     */
    protected View.OnClickListener deleteClickListener;

    /**
     * Set once in onCreate when a saved bundle exists; readExtras then skips the intent extras and
     * restoreState supplies the title.
     */
    private boolean restored;
    private Class fromActivity;

    private Class returnActivity;
    private String selectDoneText;
    private String addText;

    protected TitleBar titleBar;
    protected TextView headlineView;
    protected SideBar sideBar;
    protected TextView retryView;
    protected LinearLayout dataContainer;
    protected StringListPopup actionPopup;
    protected LayoutInflater layoutInflater;
    protected String title;
    /**
     * Builds the small contact picture from the thumb label at the given index of contacts.
     */
    public ImageWorker.PictureProvider pictureProvider = new ImageWorker.PictureProvider() {
        @Override
        public PictureInfo getPictureInfo(int position) {
            return PictureInfo.newContactSmall(contacts.get(position).getThumbLabel());
        }
    };

    /**
     * The order matters: the provider is set before any row can load an image, extras are read
     * before initViews so the title can show, and restoreState needs the adapter and title bar
     * that initViews creates.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_privilege_manage);
        if (bundle != null) {
            this.restored = true;
        }
        imageCache.setProvider(pictureProvider);
        // On a first start this reads the title that initViews then applies to the title bar.
        readExtras(getIntent());
        initViews();
        initPopup();
        // With a null bundle this does nothing.
        restoreState(bundle);
        // Always called, even after a restore, so the restored list may be replaced when the
        // subclass's data arrives.
        loadData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Right item 0 is the menu image button and right item 1 is a text button; both start hidden
     * until updateTitleButtons runs after data arrives.
     */
    public void initViews() {
        titleBar = TitleBar.create(
                this,
                this,
                this,
                this,
                R.string.store_professional_staff_in_use,
                this,
                ImageButton.class,
                R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER,
                ImageButton.class,
                R.drawable.menu_shrink,
                TextView.class,
                R.string.privilege_finish
        );
        if (title != null) {
            titleBar.setCenterText(title);
        }
        // Cached so onClick can tell which role the text button is playing by comparing its text.
        selectDoneText = this.getString(R.string.privilege_finish);
        addText = this.getString(R.string.add);
        titleBar.hideRightItem(1);
        titleBar.hideRightItem(0);

        headlineView = (TextView) findViewById(R.id.textViewHeadline);
        ListView listview = (ListView) findViewById(android.R.id.list);

        retryView = (TextView) this.findViewById(R.id.try_load);
        dataContainer = (LinearLayout) this.findViewById(R.id.data_container);

        adapter = new ContactAdapter();
        sideBar = (SideBar) this.findViewById(R.id.sideBar);
        sideBar.setHead(false);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        sideBar.setListView(listview);
    }

    /**
     * The popup items are indexed 0 for adding and 1 for removing, matching the switch below.
     */
    public void initPopup() {
        String[] menuNames = new String[]{
                this.getString(R.string.admin_add_member),
                this.getString(R.string.remove_member),
        };
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        actionPopup = new StringListPopup(this, menuNames);
        // Puts the shrink icon back however the popup closes, since opening it switched to the
        // expand icon.
        actionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleBar.setRightItemResource(0, R.drawable.menu_shrink);
            }
        });
        actionPopup.setItemSelectListener(new StringListPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int position, String value) {
                switch (position) {
                    case 0:
                        mode = MemberMode.AddMember;
                        openMemberChooser();
                        break;
                    case 1:
                        // Hides the menu and back buttons and shows the text button, which still
                        // reads "finish" from updateTitleButtons; redrawing the list makes getView
                        // show delete buttons.
                        mode = MemberMode.DeleteMember;
                        titleBar.hideRightItem(0);
                        titleBar.hideLeftItem(0);
                        titleBar.showRightItem(1);
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                titleBar.setRightItemResource(0, R.drawable.menu_shrink);
                actionPopup.dismiss();
            }
        });
    }

    /**
     * 当条数为空时需要获得的提示文字，子类根据情况重写该函数
     */
    protected int getEmptyTextResId() {
        return R.string.store_professional_nostaff_in_use;
    }

    /**
     * On success with no rows, shows the empty text with no click action; on failure, shows the
     * retry text and makes it clickable, which reaches the try_load case in onClick.
     */
    public void showContacts(boolean success, List<Contact> showContacts) {
        if (success) {
            if (showContacts == null || showContacts.size() == 0) {
                dataContainer.setVisibility(View.GONE);
                retryView.setVisibility(View.VISIBLE);
                retryView.setText(getEmptyTextResId());
                retryView.setOnClickListener(null);
            } else {
                dataContainer.setVisibility(View.VISIBLE);
                retryView.setVisibility(View.GONE);
            }
            // A null list leaves the adapter's rows as they were, since setContacts ignores null,
            // but the empty message still shows.
            adapter.setContacts(showContacts);
            updateTitleButtons();
        } else {
            dataContainer.setVisibility(View.GONE);
            retryView.setVisibility(View.VISIBLE);
            retryView.setText(R.string.touch_the_screen_to_retry);
            retryView.setOnClickListener(this);
        }
    }

    /**
     * Called from getView for each row drawn in delete mode that is not in ignoredContacts, so it
     * can run many times per contact as rows scroll.
     */
    public abstract void onContactSelected(Contact contact);

    public abstract void loadData();

    public abstract void handleIntent(Intent intent);

    /**
     * 打开选择成员界面
     */
    public void openMemberChooser() {
        // Clears any chooser state left from an earlier use before building fresh parameters.
        ChooserParamHolder.resetAll();
        ChooserParams chooserParams = new ChooserParams(this, 0, getString(R.string.privilege_choose_member));
        chooserParams.enableSearch = true;
        chooserParams.confirmRequired = false;
        chooserParams.singleChoice = canSelectMembers();
        chooserParams.selectionType = ContactCheckState.TYPE_DISABLE;
        // Passes a copy of the current rows as the chooser's contact list, with selection type
        // TYPE_DISABLE.
        chooserParams.contactList = adapter.getContacts();
        MiscIntents.startChooserFromParam(this, (ChooserParamHolder) chooserParams);
    }

    /**
     * 是否支持选择员工
     */
    protected boolean canSelectMembers() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id, so the title bar, the retry text and any other view using this
        // listener all land here.
        switch (view.getId()) {
            case R.id.view_title_left: {
                // 左边的取消键
                finishWithResult();
                break;
            }
            case R.id.view_title_right: {
                titleBar.setRightItemResource(0, R.drawable.menu_expand);

                // Shifts the drop-down left so its right edge sits 14 pixels left of the button's
                // right edge; for a popup 300 wide under a 100-wide button the offset is -214.
                int xoffset = -actionPopup.getWidth() + view.getWidth() - 14;
                actionPopup.showAsDropDown(view, xoffset, 0);
                break;
            }
            // The text button reads "add" when the list is empty; any other text means it is the
            // finish button shown in delete mode.
            case R.id.view_title_right2: {
                TextView textView = (TextView) this.titleBar.getRightView(1);
                if (textView.getText().toString().equals(addText)) {
                    mode = MemberMode.AddMember;
                    openMemberChooser();
                    return;
                }
                // Leaves delete mode: restores the back and menu buttons, redraws rows without
                // delete buttons, then lets updateTitleButtons choose the buttons for the current
                // row count.
                titleBar.hideRightItem(1);
                titleBar.showLeftItem(0);
                titleBar.showRightItem(0);
                mode = MemberMode.AddMember;
                adapter.notifyDataSetChanged();
                updateTitleButtons();
                break;
            }
            // Only reachable after a failed load, when showContacts made the retry text clickable.
            case R.id.try_load: {
                loadData();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reports how many contacts are shown under the key "num_code_select_person"; back and the
     * title's back button both finish this way with RESULT_OK.
     */
    protected void finishWithResult() {
        Intent intent = new Intent();
        if (adapter != null) {
            intent.putExtra("num_code_select_person", adapter.getContacts().size());
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 单击列表项
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 删除模式下不能转发至详情
        if (mode == MemberMode.DeleteMember) {
            return;
        }
        // The tag is the ViewHolder set in getView, so the row's contact is the one last bound to
        // it.
        final ViewHolder tag = (ViewHolder) view.getTag();
        if (tag != null && tag.contact != null) {
            // Tapping the current user's own entry opens the self-settings screen instead of the
            // person detail screen.
            if (tag.contact.getServerId() == MoaApplication.getInstance2().getCurrentUserId()) {
                startActivity(new Intent(this, LoginSelfSettingActivity.class));
            } else {
                Intent intent = new Intent(this, PersonDetailActivity.class);
                intent.putExtra("contact", tag.contact);
                startActivity(intent);
            }
        }
    }

    /**
     * Only acts in AddMember mode: with no rows it shows the text button as "add", otherwise it
     * shows the menu and hides the text button; in delete mode the buttons are left as they are.
     */
    protected void updateTitleButtons() {
        TextView textView = (TextView) this.titleBar.getRightView(1);
        if (this.mode == MemberMode.AddMember) {
            if (adapter.getContacts().size() == 0) {
                titleBar.showRightItem(1);
                titleBar.hideRightItem(0);
                textView.setText(R.string.add);
            } else {
                titleBar.showRightItem(0);
                titleBar.hideRightItem(1);
                textView.setText(R.string.privilege_finish);
            }
        }
    }

    @Override
    public void onBackPressed() {
        this.finishWithResult();
    }

    /**
     * Reads extras only on a first start; after a restore the fields stay null and the title comes
     * from the saved bundle instead.
     */
    protected Intent readExtras(Intent intent) {
        if (!isRestored()) {
            this.fromActivity = (Class) intent.getSerializableExtra("extra_from_activity");
            this.returnActivity = (Class) intent.getSerializableExtra("extra_return_to_activity");
            this.title = intent.getStringExtra("extra_activity_title");
        }
        return intent;
    }

    /**
     * Both this and isRecreated return the same flag.
     */
    protected final boolean isRestored() {
        return restored;
    }

    protected final boolean isRecreated() {
        return restored;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves a copy of the adapter's rows under "data" and the title under "title"; an empty or
        // null title is not saved.
        if (adapter != null) {
            ArrayList<Contact> array = new ArrayList<Contact>();
            array.addAll(adapter.getContacts());
            outState.putParcelableArrayList("data", array);
            if (!TextUtils.isEmpty(title)){
                outState.putString("title", title);
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after initViews, so the adapter and title bar exist here.
     */
    protected void restoreState(Bundle bundle) {
        if (bundle != null) {
            ArrayList<Contact> data = bundle.getParcelableArrayList("data");
            if (data != null && adapter != null) {
                adapter.setContacts(data);
            }

            // Replaces any title with the saved one; with no saved title this sets the field to
            // null and the title bar keeps its text.
            title = bundle.getString("title");
            if (!TextUtils.isEmpty(title)){
                titleBar.setCenterText(title);
            }
        }
    }

    /**
     * views container for contact adapter.
     */
    private class ViewHolder {
        ImageView topLine;
        ImageView deleteButton;
        TextView sectionView;
        TextView nameView;
        TextView departmentView;
        TextView postView;
        ImageView photo;
        Contact contact;
        ImageView bottomLine;
    }

    /**
     * 联系人AnapterList的数据加载和装配类
     */
    public class ContactAdapter extends ContactSectionAdapter {
        /**
         * Starts with an empty list owned by the adapter; setContacts fills it and keeps it
         * sorted.
         */
        public ContactAdapter() {
            super(new ArrayList<Contact>());
        }

        /**
         * Copies the given rows in, so later changes to the caller's list do not reach the
         * adapter.
         */
        public void setContacts(List<Contact> listContact) {
            if (listContact != null) {
                this.contacts.clear();
                this.contacts.addAll(listContact);
                // first sort this list
                Collections.sort(this.contacts, new ContactSpellComparator());
                this.notifyDataSetChanged();
            }
        }

        /**
         * Returns a new list each call, so callers cannot change the adapter's rows through it.
         */
        public List<Contact> getContacts() {
            ArrayList<Contact> list = new ArrayList<Contact>();
            list.addAll(this.contacts);
            return list;
        }

        /**
         * The list the adapter shows (not a copy; an ArrayList), sorted by full spelling.
         */
        public List<Contact> getData() {
            return this.contacts;
        }

        /**
         * An index at or beyond the size is ignored; negative indexes are not checked.
         */
        public void removeContact(int removePostion) {
            if (null != this.contacts && this.contacts.size() > removePostion) {
                this.contacts.remove(removePostion);
                // Removing one element keeps the order, so this sort leaves the list as it was.
                Collections.sort(this.contacts, new ContactSpellComparator());
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return this.contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return this.contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is re-sorted or shortened.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses row views through the ViewHolder stored as the view's tag; the inflater is
            // created here if initPopup has not run yet.
            if (convertView == null) {
                holder = new ViewHolder();
                if (layoutInflater == null) {
                    layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                convertView = layoutInflater.inflate(R.layout.item_privilege_manage_show, null);
                bindViews(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Set on every bind so a reused row's delete button reports its current position.
            holder.deleteButton.setTag(position);
            Contact contact = this.contacts.get(position);

            // Rows marked deleted stay in the list and the count but are hidden, and their holder
            // keeps the contact from its last bind.
            if (contact.isDelete == IsDelete.YES) {
                convertView.setVisibility(View.GONE);
            } else {
                convertView.setVisibility(View.VISIBLE);

                holder.contact = contact;
                // Only contacts outside ignoredContacts get a delete button and reach
                // onContactSelected.
                if (mode == MemberMode.DeleteMember && !ignoredContacts.contains(contact)) {
                    onContactSelected(contact);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.deleteButton.setOnClickListener(deleteClickListener);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                }
                holder.nameView.setText(contact.getName());
                PictureInfo pictureInfo = PictureInfo.newContactSmall(contact.getThumbLabel());
                imageCache.displayImage(pictureInfo, contact.name, holder.photo);
                // A leading slash is dropped, so "/Sales/East" shows as "Sales/East".
                String departments = contact.getDepartment();
                if (departments != null) {
                    if (departments.startsWith("/")) {
                        departments = departments.substring(departments.indexOf("/") + 1);
                    }
                }
                holder.departmentView.setText(departments);
                holder.postView.setText(contact.getPost());
                // An empty acronym gives '-', which the section code treats as a non-letter.
                String aAcronym = contact.getNameAcronym().toUpperCase(Locale.US);
                char acronymA = '-';
                if (aAcronym.length() > 0) {
                    acronymA = aAcronym.toUpperCase(Locale.US).charAt(0);
                }
                // 与上一项首字母比较，决定是否显示分组标题
                String bAcronym;
                char acronymB;
                // The first row always shows a section title and no top line.
                if (position == 0) {
                    holder.topLine.setVisibility(View.GONE);
                    this.setSectionText(holder.sectionView, aAcronym);
                } else {
                    bAcronym = this.contacts.get(position - 1).getNameAcronym();
                    acronymB = '-';
                    if (bAcronym.length() > 0) {
                        acronymB = bAcronym.toUpperCase().charAt(0);
                    }

                    // A row shows a section title when its first letter differs from the previous
                    // row's, or when it has a letter and the previous row does not. For example,
                    // previous "ZS" gives 'Z' and current "LI" gives 'L', so an "L" title is
                    // shown; two non-letter rows share one "#" group with a top line between them.
                    if (CharacterUtils.isNonLetter(acronymA) && CharacterUtils.isNonLetter(acronymB)) {
                        holder.topLine.setVisibility(View.VISIBLE);
                        holder.sectionView.setVisibility(View.GONE);
                    } else if (!CharacterUtils.isNonLetter(acronymA) && CharacterUtils.isNonLetter(acronymB)) {
                        holder.topLine.setVisibility(View.GONE);
                        this.setSectionText(holder.sectionView, aAcronym);
                    } else {
                        if (acronymB != acronymA) {
                            holder.topLine.setVisibility(View.GONE);
                            this.setSectionText(holder.sectionView, aAcronym);
                        } else {
                            holder.topLine.setVisibility(View.VISIBLE);
                            holder.sectionView.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // Only the last position shows the bottom line.
            holder.bottomLine.setVisibility(this.contacts.size() == position + 1 ? View.VISIBLE : View.GONE);
            return convertView;
        }

        /**
         * Shows "#" for a non-letter or empty acronym, otherwise the acronym's first character in
         * upper case; "li" shows "L".
         */
        public void setSectionText(TextView field, String acronym) {
            field.setVisibility(View.VISIBLE);
            char a = '-';
            if (acronym.length() > 0) {
                a = acronym.charAt(0);
            }
            if (CharacterUtils.isNonLetter(a)) {
                field.setText("#");
            } else {
                field.setText(acronym.substring(0, 1).toUpperCase(Locale.US));
            }
        }

        /**
         * The section title starts hidden so that only getView decides when it shows.
         */
        private void bindViews(ViewHolder holder, View convertView) {
            holder.topLine = (ImageView) convertView.findViewById(R.id.privilege_top_line);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.privilege_member_delete);
            holder.photo = (ImageView) convertView.findViewById(R.id.privilege_member_photo);
            holder.nameView = (TextView) convertView.findViewById(R.id.privilege_member_name);
            holder.departmentView = (TextView) convertView.findViewById(R.id.privilege_member_department);
            holder.sectionView = (TextView) convertView.findViewById(R.id.privilege_member_section);
            holder.postView = (TextView) convertView.findViewById(R.id.privilege_member_post);
            holder.sectionView.setVisibility(View.GONE);
            holder.bottomLine = (ImageView) convertView.findViewById(R.id.privilege_bottom_line);
        }
    }

    /**
     * Compares by each contact's spell field with String.compareTo, so the order is by code point
     * and is case-sensitive.
     */
    public class ContactSpellComparator implements Comparator {
        // 按名字的全拼排序
        @Override
        public int compare(Object objA, Object objB) {
            return this.compareSpell((Contact) objA, (Contact) objB);
        }

        /**
         * For example, a contact with spell "li" sorts before one whose spell is null, because the
         * second test returns 1 when the first contact has no spell.
         */
        public int compareSpell(Contact a, Contact b) {
            // Null contacts or a null spell sort to the end; two such contacts are equal.
            if ((a == null || a.spell == null) && (b == null || b.spell == null)) {
                return 0;
            } else if (a == null && b != null || (a != null && a.spell == null)) {
                return 1;
            } else if ((a != null && b == null) || (b != null && b.spell == null)) {
                return -1;
            } else if (b == null) {
                return 0;
            } else {
                // Both contacts and both spells are non-null here, so "li" against "zhang" gives a
                // negative result and "li" comes first.
                return a.spell.compareTo(b.spell);
            }
        }

    }

    /**
     * The value decides how title-bar clicks, row taps and row drawing behave.
     */
    public enum MemberMode {
        /**
         * add member.
         */
        AddMember,
        /**
         * delete member.
         */
        DeleteMember
    }
}
