/*
 * An abstract Android screen that lists contacts holding a privilege, sorts them with admins first
 * and then by spell, and draws section headers where the admin group or the initial letter
 * changes. onCreate builds the views and the popup menu, then calls the subclass's
 * loadPrivilegeInfo, which reports back through updateContactView to fill the adapter. The mode
 * field switches between AddMember, where rows open person details and members are added through
 * the chooser, and DeleteMember, where non-admin rows show a delete icon wired to
 * deleteClickListener and row taps are ignored. Title-bar right item 0 (menu button) and right
 * item 1 (Add/Finish text) swap visibility depending on the mode and on whether the list is empty.
 */
package com.garsadex.pocket.notify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.garsadex.pocket.common.adapters.AdminContactSectionAdapter;
import com.garsadex.pocket.mine.activity.LoginSelfSettingActivity;
import com.garsadex.pocket.roster.activity.PersonDetailActivity;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply loadPrivilegeInfo, handleIntent and onMemberRemoved; they also set
 * deleteClickListener and may fill adminContacts through collectAdmins.
 */
public abstract class BasePrivilegeAdminActivity extends BaseImageCacheActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * AddMember is the starting mode. Popup item 1 switches to DeleteMember, and the Finish text
     * button switches back.
     */
    public static enum OperationMode {
        AddMember, DeleteMember
    }

    /**
     * imageProvider looks up thumbnail labels in this list by position. It is a separate list from
     * the one the adapter draws from.
     */
    protected List<Contact> contacts = new ArrayList<Contact>();
    /**
     * Rows whose contact is in this list never get a delete icon. The check uses List.contains, so
     * it relies on Contact equality.
     */
    protected List<Contact> adminContacts = new ArrayList<Contact>();
    protected TitleBar titleBar;
    protected TextView headlineView;
    protected LinearLayout dataContainer;
    protected TextView tryLoadView;
    protected LayoutInflater inflater;
    protected SideBar sideBar;
    protected ContactAdapter adapter;
    protected StringListPopup popupMenu;
    /**
     * Created with the activity, so runnables posted by addContacts run on the thread that built
     * the activity.
     */
    private Handler handler = new Handler();

    protected View.OnClickListener deleteClickListener;

    protected OperationMode mode = OperationMode.AddMember;

    /**
     * Compared with the current text of right item 1 in onClick to tell an Add tap from a Finish
     * tap.
     */
    private String addText;
    private String finishText;

    public ImageWorker.PictureProvider imageProvider = new ImageWorker.PictureProvider() {

        @Override
        public PictureInfo getPictureInfo(int position) {
            return PictureInfo.newContactSmall(contacts.get(position).getThumbLabel());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because initViews looks up its views by id.
        setContentView(R.layout.activity_privilege_manage);
        imageCache.setProvider(imageProvider);

        initViews();
        initPopupMenu();
        // Runs last so the adapter and views already exist when the subclass reports its result
        // through updateContactView.
        loadPrivilegeInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to an existing instance go to the subclass.
        handleIntent(intent);
    }

    public void initViews() {
        titleBar = TitleBar.create(this, this, this, this, R.string.privilege_setting, this,
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                ImageButton.class, R.drawable.menu_shrink, TextView.class, R.string.privilege_finish);
        finishText = getString(R.string.privilege_finish);
        addText = getString(R.string.add);

        // Both right items start hidden; updateFinishButton later decides which one to show once
        // contacts arrive.
        titleBar.hideRightItem(1);
        titleBar.hideRightItem(0);

        headlineView = (TextView) findViewById(R.id.textViewHeadline);

        ListView listView = (ListView) this.findViewById(android.R.id.list);

        tryLoadView = (TextView) findViewById(R.id.try_load);
        dataContainer = (LinearLayout) findViewById(R.id.data_container);
        adapter = new ContactAdapter();
        sideBar = (SideBar) findViewById(R.id.sideBar);
        // The side bar starts without its head; addContacts turns it on after a delay.
        sideBar.setHead(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        sideBar.setListView(listView);
    }

    public void initPopupMenu() {
        // The array order matters: onItemSelected maps index 0 to adding and index 1 to removing.
        String[] menuArray = new String[] { getString(R.string.admin_add_member), getString(R.string.remove_member), };

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popupMenu = new StringListPopup(this, menuArray);
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the collapsed icon that onClick swapped to the expanded one when it
                // opened the popup.
                titleBar.setRightItemResource(0, R.drawable.menu_shrink);
            }
        });
        popupMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int itemIndex, String itemText) {
                switch (itemIndex) {
                    case 0:
                        mode = OperationMode.AddMember;
                        startChooseMember();
                        break;
                    case 1:
                        // Entering delete mode hides the menu and back buttons and shows the text
                        // button, which then reads Finish if updateFinishButton last saw a
                        // non-empty list. Redrawing the list makes getView add the delete icons.
                        mode = OperationMode.DeleteMember;
                        titleBar.hideRightItem(0);
                        titleBar.hideLeftItem(0);
                        titleBar.showRightItem(1);
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                titleBar.setRightItemResource(0, R.drawable.menu_shrink);
                popupMenu.dismiss();
            }
        });
    }

    /**
     * Overridable so a subclass can show its own message when the loaded list is empty.
     */
    protected int getNoPermissionResId() {
        return R.string.no_permission;
    }

    public void updateContactView(boolean success, List<Contact> contacts) {
        if (success) {
            // A null or empty result counts as having no permission. setContacts ignores null, so
            // a null list leaves the previous rows in the adapter.
            if (contacts == null || contacts.size() == 0) {
                dataContainer.setVisibility(View.GONE);
                tryLoadView.setVisibility(View.VISIBLE);
                tryLoadView.setText(getNoPermissionResId());
                // Clears any retry listener left from an earlier failure, so tapping the
                // no-permission text does not reload.
                tryLoadView.setOnClickListener(null);
            } else {
                dataContainer.setVisibility(View.VISIBLE);
                tryLoadView.setVisibility(View.GONE);
            }
            // updateFinishButton must run after setContacts, because it reads the adapter's new
            // row count.
            adapter.setContacts(contacts);
            updateFinishButton();
        } else {
            dataContainer.setVisibility(View.GONE);
            tryLoadView.setVisibility(View.VISIBLE);
            tryLoadView.setText(R.string.touch_the_screen_to_retry);
            // After a failure, tapping the retry view calls loadPrivilegeInfo again through onClick
            // (R.id.try_load).
            tryLoadView.setOnClickListener(this);
        }

    }

    public abstract void loadPrivilegeInfo();

    public abstract void handleIntent(Intent intent);

    public void startChooseMember() {
        // Shared chooser state and the static ChooserParamHolder are reset first so a previous
        // selection does not carry over.
        MoaApplication.getInstance2().getRosterChooser().clear();
        ChooserParamHolder.resetAll();
        ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
        // Current rows are passed as the already-selected contacts; getContacts hands over a copy
        // of the adapter list.
        builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL).setMode(0).setShowDepartment(false)
                .setSingleChoice(false).setActivity(this).setShowSearch(false)
                .setSelectionType(ContactCheckState.TYPE_DISABLE).setSelectedContacts(adapter.getContacts())
                .setTitle(getString(R.string.privilege_choose_member));
        Intent intent = new Intent(this, CommonChooseActivity.class);
        intent.putExtra("choose_param", builder.build());
        intent.putExtra("animType", true);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        switch (i) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.view_title_right:
                titleBar.setRightItemResource(0, R.drawable.menu_expand);
                int itemWidth = popupMenu.getWidth();
                int viewWidth = view.getWidth();
                // Right-aligns the popup 14 px inside the button. For example, with a popup width
                // of 300 and a button width of 80, xoff = -300 + 80 - 14 = -234, so the popup's
                // right edge sits 14 px left of the button's right edge.
                int xoff = -itemWidth + viewWidth - 14;
                popupMenu.showAsDropDown(view, xoff, 0);
                break;
            case R.id.try_load:
                loadPrivilegeInfo();
                break;
            case R.id.view_title_right2:
                // The same title view serves as both Add (empty list) and Finish (delete mode).
                // Finish restores the back and menu buttons, returns to AddMember, redraws the
                // rows without delete icons, and then lets updateFinishButton show Add again if
                // the list is now empty.
                if (((TextView) titleBar.getRightView(1)).getText().toString().equals(addText)) {
                    mode = OperationMode.AddMember;
                    startChooseMember();
                } else {
                    titleBar.hideRightItem(1);
                    titleBar.showLeftItem(0);
                    titleBar.showRightItem(0);
                    mode = OperationMode.AddMember;
                    adapter.notifyDataSetChanged();
                    updateFinishButton();
                }

                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In delete mode, row taps are swallowed so they cannot open a detail screen.
        if (mode == OperationMode.DeleteMember) {
            return;
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null || holder.contact == null) {
            return;
        }
        // The signed-in user's own row opens the self-settings screen. Every other row opens
        // PersonDetailActivity with the contact under the "contact" extra.
        if (holder.contact.getServerId() == MoaApplication.getInstance2().getCurrentUserId()) {
            Intent it = new Intent(BasePrivilegeAdminActivity.this, LoginSelfSettingActivity.class);
            startActivity(it);
        } else {
            Intent it = new Intent(BasePrivilegeAdminActivity.this, PersonDetailActivity.class);
            it.putExtra("contact", holder.contact);
            startActivity(it);
        }
    }

    /**
     * Only acts in AddMember mode, so it leaves delete-mode buttons untouched. With 0 rows, the
     * text item shows Add and the menu is hidden. With 1 or more rows, the menu shows and the
     * hidden text is preset to Finish for the next delete mode.
     */
    protected void updateFinishButton() {
        TextView tv = (TextView) titleBar.getRightView(1);
        if (mode == OperationMode.AddMember) {
            if (adapter.getContacts().size() == 0) {
                titleBar.showRightItem(1);
                titleBar.hideRightItem(0);
                tv.setText(R.string.add);
            } else {
                titleBar.showRightItem(0);
                titleBar.hideRightItem(1);
                tv.setText(R.string.privilege_finish);
            }
        }
    }

    /**
     * Stored as the row view's tag. contact is reassigned on every bind so onItemClick sees the
     * row's current contact.
     */
    private class ViewHolder {
        ImageView photoView;
        TextView nameView;
        TextView departmentView;
        TextView sectionView;
        TextView postView;
        ImageView topLine;
        ImageView bottomLine;
        ImageView deleteView;
        Contact contact;

    }

    /**
     * Called from getView for each non-admin row drawn in delete mode, so the same contact can be
     * passed many times as rows are redrawn or scrolled.
     */
    public abstract void onMemberRemoved(Contact member);

    public class ContactAdapter extends AdminContactSectionAdapter {

        public ContactAdapter() {
            // The adapter methods' this.contacts is the list held by AdminContactSectionAdapter,
            // which starts as this new empty list.
            super(new ArrayList<Contact>(), BasePrivilegeAdminActivity.this);
        }

        /**
         * Replaces all rows with a sorted copy of the argument; a null argument leaves the old
         * rows in place.
         */
        public void setContacts(List<Contact> contacts) {
            if (contacts != null) {
                this.contacts.clear();
                this.contacts.addAll(contacts);
                ContactComparator comparator = new ContactComparator();
                Collections.sort(this.contacts, comparator);
                notifyDataSetChanged();
            }
        }

        /**
         * Appends without checking for duplicates, then re-sorts. The finish button is updated
         * before the redraw, and the side bar is refreshed 200 ms later through handler.
         */
        public void addContacts(List<Contact> contacts) {
            if (contacts != null) {
                this.contacts.addAll(contacts);
                ContactComparator comparator = new ContactComparator();
                Collections.sort(this.contacts, comparator);
                updateFinishButton();
                notifyDataSetChanged();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        sideBar.setHead(true);
                        sideBar.refresh();
                        sideBar.requestLayout();
                    }
                }, 200);

            }
        }

        /**
         * Returns a fresh list, so callers cannot change the adapter's rows through it.
         */
        public List<Contact> getContacts() {
            List<Contact> contacts = new ArrayList<Contact>();
            contacts.addAll(this.contacts);
            return contacts;
        }

        /**
         * Removal relies on Contact equality. It does nothing for a null contact or an empty list.
         */
        public void removeContact(Contact contact) {
            if (contact != null && CollectionUtils.isNotEmpty(this.contacts)) {
                this.contacts.remove(contact);
                ContactComparator comparator = new ContactComparator();
                Collections.sort(this.contacts, comparator);
                notifyDataSetChanged();
            }
        }

        public int getCount() {
            return this.contacts.size();
        }

        public Object getItem(int position) {
            return this.contacts.get(position);
        }

        public long getItemId(int position) {
            // Row ids are just positions, so an id does not follow a contact after re-sorting.
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // A fallback for when getView runs before initPopupMenu has assigned inflater;
                // initViews attaches the adapter before that happens.
                if (inflater == null) {
                    inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                }
                convertView = inflater.inflate(R.layout.item_privilege_manage_show, null);
                bindViews(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The position tag is rewritten on every bind, because a recycled row may now show a
            // different position.
            holder.deleteView.setTag(position);
            Contact contact = this.contacts.get(position);
            holder.contact = contact;
            char headFlag = '-';
            // The else branch hides the icon explicitly so a recycled row from delete mode does
            // not keep it.
            if (mode == OperationMode.DeleteMember && !adminContacts.contains(contact)) {
                onMemberRemoved(contact);
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.deleteView.setOnClickListener(deleteClickListener);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }

            holder.nameView.setText(contact.getName());
            PictureInfo pictureInfo = PictureInfo.newContactSmall(contact.getThumbLabel());
            imageCache.displayImage(pictureInfo, contact.name, holder.photoView);

            String department = contact.getDepartment();
            // Drops only a leading slash. For example, "/Legal/Office" becomes "Legal/Office",
            // since indexOf("/") returns 0 and substring(1) follows.
            if (department != null && department.startsWith("/")) {
                department = department.substring(department.indexOf("/") + 1);
            }
            holder.departmentView.setText(department);
            holder.postView.setText(contact.getPost());

            // headFlag stays '-' when the acronym is empty. The previous row gets the same default
            // below.
            String cur = contact.getNameAcronym().toUpperCase(Locale.US);
            if (cur.length() > 0) {
                headFlag = cur.toUpperCase(Locale.US).charAt(0);
            }

            // A section header is shown where the admin group or the initial letter changes
            if (position == 0) {
                holder.topLine.setVisibility(View.GONE);
                setSectionText(holder.sectionView, cur, contact);
            } else {
                Contact preContact = this.contacts.get(position - 1);
                String pre = preContact.getNameAcronym();
                char preFlag = '-';
                if (pre.length() > 0) {
                    preFlag = pre.toUpperCase().charAt(0);
                }
                // Adjacent admins share the single admin header, so a divider is drawn instead.
                // Any admin/non-admin boundary always starts a new section.
                if (isAdmin(preContact) && isAdmin(contact)) {
                    holder.topLine.setVisibility(View.VISIBLE);
                    holder.sectionView.setVisibility(View.GONE);
                } else if (isAdmin(preContact) != isAdmin(contact)) {
                    holder.topLine.setVisibility(View.GONE);
                    setSectionText(holder.sectionView, cur, contact);
                } else if (CharacterUtils.isNonLetter(headFlag) && CharacterUtils.isNonLetter(preFlag)) {
                    holder.topLine.setVisibility(View.VISIBLE);
                    holder.sectionView.setVisibility(View.GONE);
                } else if (CharacterUtils.isNonLetter(headFlag) != CharacterUtils.isNonLetter(preFlag)) {
                    holder.topLine.setVisibility(View.GONE);
                    setSectionText(holder.sectionView, cur, contact);
                } else {
                    // Between two letter initials, a header appears only when the first letter
                    // changes. For example, "ZH" followed by "ZHAO" shares the Z section.
                    if (preFlag != headFlag) {
                        holder.topLine.setVisibility(View.GONE);
                        setSectionText(holder.sectionView, cur, contact);
                    } else {
                        holder.topLine.setVisibility(View.VISIBLE);
                        holder.sectionView.setVisibility(View.GONE);
                    }

                }
            }
            int len = this.contacts.size();
            // Only the final row draws the bottom line.
            if (len == position + 1) {
                holder.bottomLine.setVisibility(View.VISIBLE);
            } else {
                holder.bottomLine.setVisibility(View.GONE);
            }

            return convertView;
        }

        public boolean isAdmin(Contact contact) {
            // Null-safe, so a null neighbour counts as not an admin.
            return contact != null && (contact.pidType == PidType.ADMIN);
        }

        public void setSectionText(TextView tv, String data, Contact contact) {
            tv.setVisibility(View.VISIBLE);
            char headFlag = '-';

            if (data.length() > 0) {
                headFlag = data.charAt(0);
            }
            // The admin label takes priority over the letter. Otherwise, non-letter initials show
            // "#" and letters show their uppercase first character.
            if (contact != null && contact.pidType == PidType.ADMIN) {
                tv.setText(R.string.admin);
            } else if (CharacterUtils.isNonLetter(headFlag)) {
                tv.setText("#");
            } else {
                tv.setText(data.substring(0, 1).toUpperCase(Locale.US));
            }

        }

        private void bindViews(ViewHolder holder, View convertView) {
            holder.topLine = (ImageView) convertView.findViewById(R.id.privilege_top_line);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.privilege_member_delete);
            holder.photoView = (ImageView) convertView.findViewById(R.id.privilege_member_photo);
            holder.nameView = (TextView) convertView.findViewById(R.id.privilege_member_name);
            holder.departmentView = (TextView) convertView.findViewById(R.id.privilege_member_department);
            holder.sectionView = (TextView) convertView.findViewById(R.id.privilege_member_section);
            holder.postView = (TextView) convertView.findViewById(R.id.privilege_member_post);
            // Starts hidden; getView shows the header only on rows that begin a section.
            holder.sectionView.setVisibility(View.GONE);
            holder.bottomLine = (ImageView) convertView.findViewById(R.id.privilege_bottom_line);
        }
    }

    /**
     * Only appends admins, never clearing the list or skipping duplicates, so repeated calls with
     * the same contacts add them again. Null and empty lists are ignored.
     */
    public void collectAdmins(List<Contact> contacts) {
        if (CollectionUtils.isNotEmpty(contacts)) {
            for (Contact contact : contacts) {
                if (contact != null && contact.pidType == PidType.ADMIN) {
                    adminContacts.add(contact);
                }
            }
        }
    }

    /**
     * Orders admins first, then by spell; null contacts and null spells go last.
     */
    public class ContactComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            // The raw Comparator casts both arguments, so anything other than a Contact throws
            // ClassCastException.
            return compareContacts((Contact) lhs, (Contact) rhs);
        }

        public int compareContacts(Contact u1, Contact u2) {
            if (u1 == null && u2 == null) {
                return 0;
            } else if (u1 == null && u2 != null) {
                return 1;
            } else if (u1 != null && u2 == null) {
                return -1;
            }

            else if (u1.pidType == PidType.ADMIN && u2.pidType != PidType.ADMIN) {
                return -1;
            } else if (u1.pidType != PidType.ADMIN && u2.pidType == PidType.ADMIN) {
                return 1;
            } else if (u1.pidType == PidType.ADMIN && u2.pidType == PidType.ADMIN) {
                // Two admins compare as equal; because Collections.sort is stable, admins keep
                // their input order relative to each other.
                return 0;
            }

            else if (u1.spell != null && u2.spell == null) {
                return -1;
            } else if (u1.spell == null && u2.spell != null) {
                return 1;
            } else if (u1.spell == null && u2.spell == null) {
                return 0;
            } else {
                // Non-null spells use their own compareTo. For example, "li" sorts before "wang".
                return u1.spell.compareTo(u2.spell);
            }
        }
    }

}
