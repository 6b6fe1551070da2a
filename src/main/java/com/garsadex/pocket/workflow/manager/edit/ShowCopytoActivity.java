/*
 * Shows and edits the copy-to contacts of a workflow. The list arrives in the launching intent
 * under "extra_copyto_member", is sorted by spelling, and is shown in a sectioned, swipeable
 * ListView. A title-bar popup offers two actions: adding members, which opens a contact chooser
 * whose picks come back through onNewIntent from an application-wide roster chooser, or entering
 * delete mode, where each row exposes a delete action. The mode field is shared state that the
 * adapter reads on every row bind, so it must be set before notifyDataSetChanged is called.
 * Leaving through the left title button or Back returns the current list as the result with
 * RESULT_OK.
 */
package com.garsadex.pocket.workflow.manager.edit;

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
 * 工作流管理   编辑模式   审批人"抄送人"
 */
public class ShowCopytoActivity extends BaseImageCacheActivity implements  AdapterView.OnItemClickListener{
    /**
     * Caches one row's child views and the contact it shows. It is stored as the row's tag, so
     * recycled rows skip findViewById and onItemClick can reach the bound contact.
     */
    private class MemberViewHolder {
       
		Contact mContact;
        ImageView mTopLineView;
        ImageView mPhotoView;
        TextView mNameView;
        TextView mDepartmentView;
        TextView mPostView;
        ImageView mDeleteButton;
        TextView  mSectionView;
        View mHeaderView;
        TextView mDeleteText;
        
    }
    /**
     * Drives both the title-bar buttons and whether rows show delete controls; AddMember is the
     * starting mode.
     */
    public enum EditMode {
    	/*普通模式，可以添加*/
        AddMember,
        /*删除模式，可以删除*/
        DeleteMember
    };
    protected class MemberAdapter extends ContactSectionAdapter {

        /**
         * Position of the row whose swipe is held open in delete mode, or -1 for none. getView
         * reopens that row when it is rebound, so scrolling does not lose the open state.
         */
        private int selectedPosition = -1;

        public MemberAdapter(List<Contact> contacts) {
            super(contacts);
        }

        @Override
        public void notifyDataSetChanged() {
            // Re-sorts before every refresh so added or removed rows fall into spelling order,
            // which the section-header logic in getView depends on.
            Collections.sort(contacts, new SpellComparator());
            super.notifyDataSetChanged();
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

        /**
         * Shows the first character of text, upper-cased, as the section label, or "#" when text
         * is empty or starts with a non-letter. For example, "zhang" shows "Z" and "3d" shows "#".
         */
        public void setSectionText(TextView sectionView, String text) {
            sectionView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(text)) {
            	sectionView.setText("#");
            }else if( CharacterUtils.isNonLetter(text.charAt(0))){
            	sectionView.setText("#");
            }else{
            	String textSection = text.substring(0,1);
            	sectionView.setText(textSection.toUpperCase(Locale.US));
            }
        }
        
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			MemberViewHolder holder;
        	View view;
        	if (convertView == null) {
                holder = new MemberViewHolder();
                // Rows are inflated from a swipe layout; the cast to SwipeItem below relies on the
                // root view being one.
                view = inflater.inflate(R.layout.item_team_member_list_swipeview, null);
                bindMemberViews(holder, view);
                view.setTag(holder);
            } else {
                holder = (MemberViewHolder) convertView.getTag();
                view = convertView;
            }
        	// Stores the position on the delete button so its click handler reads the row it
        	// belongs to at click time.
        	holder.mDeleteButton.setTag(position);
            Contact contact = contacts.get(position);
            //加载头像
            imageCache.displayImage(imageCache.getProvider().getPictureInfo(position),contact.name,
                    holder.mPhotoView);
            holder.mContact = contact;
            
            final SwipeItem item = (SwipeItem) view;
            // In delete mode only the selected row stays open; every other row is reset so a
            // recycled view does not carry an open swipe into a different position.
            if(mode == EditMode.DeleteMember){
            	if(selectedPosition == position){
            		item.open();
            	}else{
            		item.reset();
            	}
            	holder.mDeleteButton.setVisibility(View.VISIBLE);
            	holder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectedPosition = (Integer) v.getTag();
						item.open();
						// Keeps at most one row swiped open: the previously opened row is closed
						// when another one opens.
						if(openedItem != null && openedItem != item){
							openedItem.close();
						}
						openedItem = item;
					}
				});
            	holder.mDeleteText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the open swipe, clears the selection, removes the bound contact,
						// then refreshes, which re-sorts and rebinds every row.
						if(openedItem != null){
							openedItem.close();
						}
						selectedPosition = -1;
						contacts.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
            }else{
            	// Outside delete mode the button is hidden and the swipe reset, so rows never show
            	// delete controls.
            	holder.mDeleteButton.setVisibility(View.GONE);
            	item.reset();
            }

            holder.mNameView.setText(contact.getName());

            // 去掉部门路径开头的斜杠
            String department = contact.getDepartment();
            // Because the string starts with "/", indexOf returns 0 and only that leading slash is
            // dropped: "/Legal/Office" becomes "Legal/Office".
            if (department != null && department.startsWith("/")) {
                int index = department.indexOf("/");
                department = department.substring(index + 1);
            }
            holder.mDepartmentView.setText(department);
            holder.mPostView.setText(contact.getPost());
            
            String acronym = contact.getNameAcronym().toUpperCase(Locale.US);
            
            // c stays null when the acronym is empty. Null and non-letter first characters both
            // belong to the "#" group below.
            Character c = null;
            
            if (!TextUtils.isEmpty(acronym)) {
            	c = acronym.toUpperCase(Locale.US).charAt(0);
            }
            
            // The first row always gets a section header and no top divider line.
            if (position == 0) {
                holder.mTopLineView.setVisibility(View.GONE);
                setSectionText(holder.mSectionView,acronym);
                holder.mHeaderView.setVisibility(View.VISIBLE);
            } else {
            	//上一项的首字母
            	Contact lastContact = contacts.get(position - 1);
            	String lastChar = lastContact.getNameAcronym();
                Character lastC = null;
                if (!TextUtils.isEmpty(lastChar)) {
                	lastC = lastChar.toUpperCase(Locale.US).charAt(0);
                }
                // From here on, a header is shown only when this row starts a new group compared
                // with the row above; otherwise the divider line shows instead. For example, "Z"
                // below "W" gets header "Z", and "Z" below "Z" gets a line.
                if (lastC == null && c == null) {
                    // special case
                    holder.mTopLineView.setVisibility(View.VISIBLE);
                    holder.mSectionView.setVisibility(View.GONE);
                    holder.mHeaderView.setVisibility(View.GONE);

                }
                else if (lastC == null && c != null){
                    if (CharacterUtils.isNonLetter(c)) {
                        holder.mTopLineView.setVisibility(View.VISIBLE);
                        holder.mSectionView.setVisibility(View.GONE);
                        holder.mHeaderView.setVisibility(View.GONE);
                    } else {
                        holder.mTopLineView.setVisibility(View.GONE);
                        setSectionText(holder.mSectionView,acronym);
                        holder.mHeaderView.setVisibility(View.VISIBLE);
                    }
                }else if (lastC != null && c == null) {
                    if (CharacterUtils.isNonLetter(lastC)) {
                        holder.mTopLineView.setVisibility(View.VISIBLE);
                        holder.mSectionView.setVisibility(View.GONE);
                        holder.mHeaderView.setVisibility(View.GONE);
                    } else {
                        holder.mTopLineView.setVisibility(View.GONE);
                        setSectionText(holder.mSectionView,acronym);
                        holder.mHeaderView.setVisibility(View.VISIBLE);
                    }
                } else {
                	if (CharacterUtils.isNonLetter(c) && CharacterUtils.isNonLetter(lastC)) {
                        // both "#"
                        holder.mTopLineView.setVisibility(View.VISIBLE);
                        holder.mSectionView.setVisibility(View.GONE);
                        holder.mHeaderView.setVisibility(View.GONE);
                    } else if (!CharacterUtils.isNonLetter(c) && CharacterUtils.isNonLetter(lastC)) {
                        holder.mTopLineView.setVisibility(View.GONE);
                        setSectionText(holder.mSectionView,acronym);
                        holder.mHeaderView.setVisibility(View.VISIBLE);
                    } else {
                        if (lastC != c) {
                            holder.mTopLineView.setVisibility(View.GONE);
                            setSectionText(holder.mSectionView,acronym);
                            holder.mHeaderView.setVisibility(View.VISIBLE);
                        } else {
                            holder.mTopLineView.setVisibility(View.VISIBLE);
                            holder.mSectionView.setVisibility(View.GONE);
                            holder.mHeaderView.setVisibility(View.GONE);
                        }
                    }
                }
            }
            return view;
		}
    }

    /**
     * Orders contacts by a spelling key and places null contacts after all non-null ones.
     */
    protected class SpellComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareContacts((Contact) o1, (Contact) o2);
        }

        public int compareContacts(Contact object1, Contact object2) {
            if (object1 == null && object2 != null) {
                return 1;
            }
            if (object1 != null && object2 == null) {
                return -1;
            }
            if (object1 == null && object2 == null) {
                return 0;
            }
            // 按spell优先, 无spell时按spell-short
            return sortKey(object1).compareTo(sortKey(object2));
        }

        /**
         * Uses spell first, then nameAcronym, then "" when both are empty, so a contact with
         * neither sorts ahead of any contact with a key.
         */
        private String sortKey(Contact c) {
            if (!TextUtils.isEmpty(c.spell)) {
                return c.spell;
            }
            return TextUtils.isEmpty(c.nameAcronym) ? "" : c.nameAcronym;
        }

    }
    
    public static final String TAG = ShowCopytoActivity.class.getSimpleName();

    protected LayoutInflater inflater;

    protected TitleBar titleBar;

    protected StringListPopup popupMenu;

    protected SideBar sideBar;

    protected ListView listView;

    /**
     * The single row currently swiped open, if any. It is shared by the adapter's click handlers
     * and the title-bar finish button, both of which close it.
     */
    protected SwipeItem openedItem;

    protected MemberAdapter adapter;

    protected EditMode mode = EditMode.AddMember;
    
    /**
     * Maps a row position to a small contact picture by indexing members, so it relies on members
     * matching the displayed order.
     */
    public ImageWorker.PictureProvider pictureProvider = new ImageWorker.PictureProvider() {

        @Override
        public PictureInfo getPictureInfo(int id) {
            return PictureInfo.newContactSmall(members.get(id).thumbLabel);
        }
    };
    protected Gson gson = new Gson();
   
    /**
     * The working copy-to list; readIntentExtras replaces it with the intent extra, and it is
     * returned to the caller on exit.
     */
    protected List<Contact> members = new ArrayList<Contact>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider is set before the views are built so the first getView calls can resolve
        // pictures.
        imageCache.setProvider(pictureProvider);
        setContentView(R.layout.activity_show_copy_to_member);
        // readIntentExtras must run before initViews, which hands members to the adapter.
        readIntentExtras();
        setupTitleBar();
        initViews();
    }
    
    protected void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
        	members = intent.getParcelableArrayListExtra("extra_copyto_member");
        }
    }
    protected void setupTitleBar() {

        titleBar = TitleBar.create(this, this, this, this, R.string.cc, titleClickListener,
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.menu_shrink, TextView.class, R.string.team_finish);
        String[] actions = { getString(R.string.admin_add_member), getString(R.string.remove_member) };
        popupMenu = new StringListPopup(this, actions);
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 弹窗关闭时，将标题栏右侧按钮恢复成收起的样式。
                titleBar.setRightItemResource(0, R.drawable.menu_shrink);
            }
        });

        // Starts with the collapsed menu icon showing and the finish button (right item 1) hidden.
        titleBar.setRightItemResource(0, R.drawable.menu_shrink);
        titleBar.hideRightItem(1);

        popupMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {

            @Override
            public void onItemSelected(int pos, String name) {

                // Item 0 opens the chooser. Item 1 switches to delete mode, swapping the back and
                // menu buttons for the finish button before rebinding the rows.
                switch (pos) {
                    case 0:
                        openMemberChooser();
                        break;
                    case 1:
                        titleBar.showRightItem(1);
                        titleBar.hideLeftItem(0);
                        titleBar.hideRightItem(0);
                        mode = EditMode.DeleteMember;
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }

                // In every case the menu icon returns to its collapsed look and the popup closes.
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
        adapter = new MemberAdapter(members);
        // Sorts once up front so the section headers are right on the first draw, before any
        // notifyDataSetChanged.
        Collections.sort(members, new SpellComparator());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        sideBar.setListView(listView);
        
        // Applies the starting mode's button visibility.
        setMode(mode);
    }

    protected void setMode(EditMode mode) {
        this.mode = mode;
        if (mode == EditMode.AddMember) {
            titleBar.showLeftItem(0);
            titleBar.showRightItem(0);
            titleBar.hideRightItem(1);
        } else if (mode == EditMode.DeleteMember) {
            titleBar.hideLeftItem(0);
            titleBar.hideRightItem(0);
            titleBar.showRightItem(1);
        }
    }

    protected View.OnClickListener titleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.view_title_left:
                    // The left button returns the current list as the result and closes the
                    // screen.
                    Intent data = new Intent();
                    data.putParcelableArrayListExtra("extra_copyto_member", (ArrayList<? extends Parcelable>) members);
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case R.id.view_title_right:
                    titleBar.setRightItemResource(0, R.drawable.menu_expand);
                    // Right-aligns the popup 14 px inside the anchor's right edge. For example, a
                    // 300-wide popup under a 100-wide button gives x = -300 + 100 - 14 = -214.
                    int x = -popupMenu.getWidth() + v.getWidth() - 14;
                    popupMenu.showAsDropDown(v, x, 0);
                    break;
                case R.id.view_title_right2:
                    // Finish leaves delete mode: it restores the buttons, closes any open swipe,
                    // and clears the selection before rebinding, so no row stays open.
                    titleBar.hideRightItem(1);
                    titleBar.showLeftItem(0);
                    titleBar.showRightItem(0);
                    if(openedItem != null){
                    	openedItem.close();
                    }
                    adapter.selectedPosition = -1;
                    mode = EditMode.AddMember;
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    public void bindMemberViews(MemberViewHolder viewHolder, View itemView) {
        viewHolder.mTopLineView = (ImageView) itemView.findViewById(R.id.team_top_line);
        viewHolder.mDeleteButton = (ImageView) itemView.findViewById(R.id.member_delete);
        viewHolder.mPhotoView = (ImageView) itemView.findViewById(R.id.member_photo);
        viewHolder.mNameView = (TextView) itemView.findViewById(R.id.member_name);
        viewHolder.mDepartmentView = (TextView) itemView.findViewById(R.id.member_department);
        viewHolder.mSectionView = (TextView) itemView.findViewById(R.id.member_section);
        viewHolder.mPostView = (TextView) itemView.findViewById(R.id.member_post);
        viewHolder.mHeaderView = (View) itemView.findViewById(R.id.team_member_item_right_delete_header);
        viewHolder.mDeleteText = (TextView) itemView.findViewById(R.id.team_member_item_right_delete);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps do nothing in delete mode; otherwise the tapped row's contact opens its detail
        // screen by serverId.
        if(mode != EditMode.DeleteMember){
            MemberViewHolder holder = (MemberViewHolder) view.getTag();
            if (holder != null && holder.mContact != null) {
            	Contact contact = holder.mContact;
            	long uid = contact != null ? contact.serverId : 0;
            	RosterNavigator.openPersonDetail(ShowCopytoActivity.this, uid);
            }
        }
    }

    public void openMemberChooser() {
        // The shared roster chooser is cleared first so the chooser starts empty, and the current
        // members are passed in as cached contacts.
        MoaApplication.getInstance2().getRosterChooser().clear();
        ChooserParamHolder holder = (new ChooserParamHolder.ChooserParamBuilder()).setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL).setMaxNum(0)
                .setChoiceMode(false).setEnabled(false).setActivity(this).setTitle(getString(R.string.select_copyto)).setConfirmRequired(false).setSelectionType(ContactCheckState.TYPE_DISABLE).setCachedContacts(members).build();
        Intent intent = new Intent(this, CommonChooseActivity.class);
        intent.putExtra("choose_param", holder);
        // The screen is opened with startActivity rather than for a result; the picks arrive later
        // through onNewIntent and the shared roster chooser.
        startActivity(intent);
        ActivityUtils.applyTransition(ShowCopytoActivity.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only a has_choose_type extra equal to 1 counts as a finished selection; any other intent
        // is logged as a failure.
        if (intent != null && intent.getIntExtra("has_choose_type", -1) == 1) {
            List<Contact> addMember = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
            if (addMember != null) {
                // Removing equal entries before adding keeps a re-picked contact from being listed
                // twice, as judged by Contact.equals.
                members.removeAll(addMember);
                members.addAll(addMember);
                adapter.notifyDataSetChanged();
            }
            // Clears the shared chooser and pending contacts so the next pick starts from nothing.
            MoaApplication.getInstance2().getRosterChooser().clear();
            MoaApplication.getInstance2().getPendingContacts().clear();
        } else {
            AppLogger.error(TAG, "add team member failure");
        }

    }

    @Override
    public void onBackPressed() {
	    // Back returns the list with RESULT_OK, just as the left title button does, so edits are
	    // kept when leaving this way too.
	    Intent data = new Intent();
	    data.putParcelableArrayListExtra("extra_copyto_member", (ArrayList<? extends Parcelable>) members);
	    setResult(RESULT_OK, data);
	    super.onBackPressed();
    }
    
}
