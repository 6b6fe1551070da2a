/*
 * Shows a sorted member list for a privilege screen, with letter section headers, a side index bar
 * and title bar buttons that switch between adding and removing members. onCreate builds the views
 * and popup menu, then calls the subclass's loadData, whose result is expected through
 * showContacts; showContacts fills MemberAdapter and then sets the title buttons through
 * refreshActionButton. The mode field is shared state read by getView, onItemClick and
 * refreshActionButton, so each mode change is followed by notifyDataSetChanged to redraw the rows.
 * In delete mode each eligible row shows a delete icon wired to deleteClickListener and is passed
 * to handleContact as it is bound.
 */
package com.garsadex.pocket.notify.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.mine.activity.LoginSelfSettingActivity;
import com.garsadex.pocket.roster.activity.PersonDetailActivity;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PopupMenuWindow;
import com.garsadex.pocket.utils.CharUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 权限管理界面基类
 */
public abstract class BasePrivilegeActivity extends BaseImageCacheActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener{
    // 控件部分
    protected TextView headlineView;
    /**
     * Serves as both the empty-list message and the retry target; it is clickable only after a
     * failed load.
     */
    protected TextView tryLoadView;
    protected LinearLayout dataContainer;
    protected TitleBar titleBar;

    // 文字常量
    private String finishText;
    /**
     * Compared in onClick with the current text of title item 1 to tell the add state from the
     * finish state.
     */
    private String addText;

    // 侧边栏
    protected SideBar sideBar;

    // 布局渲染器
    protected LayoutInflater inflater;
    // 成员列表适配器
    protected MemberAdapter adapter;

    /**
     * pictureProvider indexes this list by position; the adapter rows come from its own items2
     * list instead.
     */
    protected List<Contact> contacts = new ArrayList<Contact>();

    /**
     * In delete mode, rows whose contact is in this list (by Contact.equals) get no delete icon
     * and are not passed to handleContact.
     */
    protected List<Contact> selectedContacts = new ArrayList<Contact>();

    // 弹出菜单
    protected PopupMenuWindow popupMenu;

    // 当前模式是添加成员还是删除成员
    protected PrivilegeMode mode = PrivilegeMode.AddMember;

    // 删除按钮的点击侦听
    protected android.view.View.OnClickListener deleteClickListener;

    // 图片参数提供器
    public ImageWorker.PictureProvider pictureProvider = new ImageWorker.PictureProvider() {

        @Override
        public PictureInfo getPictureInfo(int pos) {
            // Throws IndexOutOfBoundsException if pos is at or past the size of contacts.
            return PictureInfo.newContactSmall(contacts.get(pos).getThumbLabel());
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privilege_manage);

        imageCache.setProvider(pictureProvider);

        initViews();

        initPopupMenu();

        // Runs last because results reach showContacts, which touches dataContainer, tryLoadView
        // and adapter, all created in initViews.
        loadData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents delivered to an existing instance reach handleIntent here; onCreate does
        // not call it.
        handleIntent(intent);
    }

    // 初始化各控件
    public void initViews() {
        // 标题栏按钮
        titleBar = TitleBar
                .create(this, this, this, this, R.string.privilege_setting, this, ImageButton.class, R.drawable.new_back_btn,
                        TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.menu_shrink, TextView.class, R.string.privilege_finish);

        // 缓存两元素文字
        finishText = getString(R.string.privilege_finish);
        addText = getString(R.string.add);

        // 默认隐藏右侧两个按钮
        titleBar.hideRightItem(1);
        // Both right items stay hidden until refreshActionButton decides after the first load;
        // item 0 is the menu image and item 1 the text button, following the order passed to
        // TitleBar.create.
        titleBar.hideRightItem(0);
        // 标题
        headlineView = (TextView) findViewById(R.id.textViewHeadline);
        // 成员列表
        ListView memberList = (android.widget.ListView) findViewById(android.R.id.list);

        // 加载失败提示
        tryLoadView = (TextView) findViewById(R.id.try_load);

        // 数据面板整体
        dataContainer = (LinearLayout) findViewById(R.id.data_container);

        // 绑定内容
        adapter = new MemberAdapter();

        // 首字检索侧边栏控件
        sideBar = (SideBar) findViewById(R.id.sideBar);
        sideBar.setHead(false);
        memberList.setAdapter(adapter);
        memberList.setOnItemClickListener(this);

        // Lets the side bar scroll this list when a letter is touched.
        sideBar.setListView(memberList);
    }

    /**
     * 设置侧边栏可见性
     *
     * @param visible 是否显示侧边栏
     */
    public void setSideBarVisible(boolean visible) {

        if (sideBar != null) {
            // INVISIBLE keeps the bar's layout space, so hiding it does not change the list width.
            if (visible)
                sideBar.setVisibility(View.VISIBLE);
            else
                sideBar.setVisibility(View.INVISIBLE);

        }

    }

    // 初始化 弹出菜单
    public void initPopupMenu() {

        // The order matters: positions 0 and 1 in onItemSelected map to adding and removing
        // members.
        final String[] items = new String[]{getString(R.string.admin_add_member), getString(R.string.remove_member)};

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        popupMenu = new PopupMenuWindow(this, items);

        // 弹出窗口关闭时还原菜单图标
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                // Runs on every dismissal, including taps outside the popup, so the icon never
                // stays in its expanded state.
                titleBar.setRightItemResource(0, R.drawable.menu_shrink);

            }
        });

        // 按钮点击事件
        popupMenu.setOnMenuItemClickListener(new PopupMenuWindow.OnMenuItemClickListener() {

            @Override
            public void onItemSelected(int position, String item) {
                // Any other position only resets the icon and closes the menu.
                switch (position) {
                    case 0:
                        mode = PrivilegeMode.AddMember;
                        // 启动通用选择器
                        startMemberChooser();
                        break;

                    case 1:
                        mode = PrivilegeMode.DeleteMember;
                        // 设置标题栏状态
                        titleBar.hideRightItem(0);
                        // In delete mode the menu is hidden and disabled, leaving item 1 as the
                        // only way out; refreshActionButton has already set its text to the finish
                        // string whenever the list is non-empty.
                        titleBar.disableRightItem(0);
                        titleBar.showRightItem(1);

                        // 刷新列表
                        adapter.notifyDataSetChanged();
                        break;
                }

                // 修正菜单按钮图标
                titleBar.setRightItemResource(0, R.drawable.menu_shrink);

                popupMenu.dismiss();

            }

        });
    }

    // 列表为空时显示的提示文字
    protected int getEmptyTextRes() {
        // Subclasses can override this to show a different empty message.
        return R.string.no_permission;
    }

    /**
     * 显示并更新联系人列表
     *
     * @param isSuccess 是否加载成功
     * @param contactList 加载到的联系人
     */
    public void showContacts(boolean isSuccess, List<Contact> contactList) {
        if (isSuccess) {

            // On an empty success the click listener is cleared so tapping the message does not
            // retry; a null list leaves the adapter's old rows, since setContacts ignores null.
            if (contactList == null || contactList.size() == 0) {
                dataContainer.setVisibility(View.GONE);
                tryLoadView.setVisibility(View.VISIBLE);

                tryLoadView.setText(getEmptyTextRes());
                tryLoadView.setOnClickListener(null);

            } else {
                dataContainer.setVisibility(View.VISIBLE);
                tryLoadView.setVisibility(View.GONE);
            }
            adapter.setContacts(contactList);
            // Runs after setContacts so the empty check sees the new rows.
            refreshActionButton();
        } else {
            // A failure leaves the adapter rows and title buttons unchanged; the listener set
            // below sends taps to onClick's try_load case, which calls loadData again.
            dataContainer.setVisibility(View.GONE);
            tryLoadView.setVisibility(View.VISIBLE);
            tryLoadView.setText(R.string.touch_the_screen_to_retry);
            tryLoadView.setOnClickListener(this);
        }
    }

    public void startMemberChooser() {
        // Shared chooser state is reset before new parameters are built, so nothing from an
        // earlier choice carries over.
        MoaApplication.getInstance2().getRosterChooser().reset();
        ChooserParamHolder.resetAll();
        ChooserParamHolder.ChooserParamBuilder builder = new ChooserParamHolder.ChooserParamBuilder();
        // The current members are passed as a copy from getContacts, with selection type
        // TYPE_DISABLE.
        builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL).setMode(0)
                .setShowSelf(false).setSingleChoice(false).setActivity(this).setShowDepartment(false)
                .setSelectionType(ContactCheckState.TYPE_DISABLE)
                .setSelectedContacts(adapter.getContacts())
                .setTitle(getString(R.string.privilege_choose_member));
        Intent intent = new Intent(this, CommonChooseActivity.class);
        intent.putExtra("choose_param", builder.build());
        intent.putExtra("animType", true);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回键
            case R.id.view_title_left:
                this.finish();
                break;

            // 菜单按钮
            case R.id.view_title_right:
                // 切换按钮图标
                titleBar.setRightItemResource(0, R.drawable.menu_expand);
                // 弹出菜单 利用宽度差和当前控件的宽度 计算偏移量
                int xOffset = -popupMenu.getWidth() + v.getWidth() - 14;
                popupMenu.showAsDropDown(v, xOffset, 0);
                break;

            // 添加/完成按钮
            case R.id.view_title_right2:
                // 判断当前状态
                if (((TextView) titleBar.getRightView(1)).getText().toString().equals(addText)) {
                    // 启动成员选择
                    mode = PrivilegeMode.AddMember;
                    startMemberChooser();
                } else {
                    // 隐藏完成按钮
                    titleBar.hideRightItem(1);
                    // 恢复菜单按钮
                    titleBar.enableRightItem(0);
                    // 显示菜单按钮
                    titleBar.showRightItem(0);

                    // 切回添加模式
                    mode = PrivilegeMode.AddMember;
                    // 刷新列表
                    adapter.notifyDataSetChanged();

                    // Called after mode is back to AddMember, because refreshActionButton does
                    // nothing in DeleteMember mode.
                    refreshActionButton();
                }
                break;

            // 加载失败提示 点击重试
            case R.id.try_load:
                loadData();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 删除模式下不响应点击
        if (mode == PrivilegeMode.DeleteMember) {
            return;
        }
        // The tag is the MemberViewHolder set in createConvertView; contact is assigned only while
        // binding rows not marked deleted.
        MemberViewHolder holder = (MemberViewHolder) view.getTag();

        if (holder == null || holder.contact == null) {
            return;
        }
        // 判断是否是自己
        if (holder.contact.getServerId() == MoaApplication.getInstance2()
                .getCurrentUserId()) {
            startActivity(new Intent(BasePrivilegeActivity.this, LoginSelfSettingActivity.class));
        } else {
            // 打开联系详情
            Intent intent = new Intent(BasePrivilegeActivity.this,
                    PersonDetailActivity.class);
            intent.putExtra("contact", holder.contact);
            startActivity(intent);

        }
    }

    /**
     * 处理启动参数
     *
     * @param intent 新的启动参数
     */
    public abstract void handleIntent(Intent intent);

    /**
     * Called from getView for each visible row bound in delete mode that is not in
     * selectedContacts, and again every time that row is rebound.
     */
    public abstract void handleContact(Contact contact);

    public abstract void loadData();

    /**
     * Only acts in AddMember mode. Empty list: text item shown reading the add text and menu
     * hidden. Non-empty: menu shown and text item hidden, but its text is set to the finish string
     * so it reads correctly when delete mode shows it.
     */
    protected void refreshActionButton() {
        // 按钮状态处理
        TextView right2View = (TextView) titleBar.getRightView(1);
        // 添加模式下 根据成员是否为空切换按钮
        if (mode == PrivilegeMode.AddMember) {
            if (adapter.getContacts().size() == 0) {
                titleBar.showRightItem(1);
                titleBar.hideRightItem(0);

                // 文本切换
                right2View.setText(R.string.add);
            } else {
                titleBar.showRightItem(0);
                titleBar.hideRightItem(1);

                // 文本切换
                right2View.setText(R.string.privilege_finish);
            }
        }
    }

    // 按拼音排序 空值排在最后
    public class ContactComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            Contact contact1 = (Contact) o1;
            Contact contact2 = (Contact) o2;
            return compareContacts(contact1, contact2);
        }


        public int compareContacts(Contact contact, Contact contact2) {
            // Order: a null contact or null spell sorts after a set one, two unset ones are equal,
            // and set values use String.compareTo. Example: spell "li" against a null spell
            // returns -1, so "li" comes first.
            if ((contact == null || contact.spell == null)
                    && (contact2 == null || contact2.spell == null)) {
                return 0;
            } else if ((contact == null && contact2 != null) ||
                    (contact != null && contact.spell == null)) {
                return 1;
            } else if ((contact != null && contact2 == null) ||
                    (contact2 != null && contact2.spell == null)) {
                return -1;
            } else if (contact2 == null) {
                return 0;
            } else return contact.spell.compareTo(contact2.spell);
        }
    }

    /**
     * 成员列表适配器
     */
    public class MemberAdapter extends BaseListAdapter<Contact> {

        public MemberAdapter() {
            // Rows are read from items2, starting empty.
            super(new ArrayList<Contact>());
        }

        public void setContacts(List<Contact> item) {
            if (item != null) {
                // Replaces every row and then sorts by spell; null input is ignored, keeping the
                // old rows.
                items2.clear();
                items2.addAll(item);
                Collections.sort(items2, new ContactComparator());
                notifyDataSetChanged();
            }
        }

        public void addContacts(List<Contact> item) {
            if (item != null) {
                // Appended as given, with no check against rows already present.
                items2.addAll(item);
                Collections.sort(items2, new ContactComparator());
                // Runs after the append, so the button state reflects the new count.
                refreshActionButton();
                notifyDataSetChanged();
            }
        }

        public List<Contact> getContacts() {
            // Returns a copy, so callers can change the result without altering the adapter's
            // rows.
            List<Contact> newContacts = new ArrayList<Contact>();
            newContacts.addAll(items2);
            return newContacts;
        }

        public void removeContactAt(int position) {
            // position is the row index that getView stores in the delete icon's tag.
            if (items2 != null && items2.size() > position) {
                
                items2.remove(position);
                Collections.sort(items2, new ContactComparator());
                notifyDataSetChanged();
            }
        }

        public void removeContact(Contact c) {
            if (c != null && CollectionUtils.isNotEmpty(items2)) {
                // remove(Object) uses equals and drops only the first match.
                items2.remove(c);
                Collections.sort(items2, new ContactComparator());
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items2.size();
        }

        @Override
        public Contact getItem(int position) {
            return items2.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids change whenever rows shift.
            return position;
        }

        /**
         * 绑定显示首字母标题
         *
         * @param section 首字母标题控件
         * @param pinyin 名字首字母缩写
         */
        public void bindSectionText(TextView section, String pinyin) {
            section.setVisibility(View.VISIBLE);

            char myCharOne = '-';
            // An empty acronym falls back to '-', which avoids charAt on an empty string.
            if (pinyin.length() > 0) {
                myCharOne = pinyin.charAt(0);
            }
            if (CharUtils.isNotLetter(myCharOne)) {
                section.setText("#");
            } else {
                // Locale.US keeps the uppercase form the same on every device locale; for example,
                // 'i' maps to 'I' even under Turkish rules.
                section.setText(pinyin.substring(0, 1).toUpperCase(Locale.US));
            }
        }


        /**
         * 处理view
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MemberViewHolder viewHolder = null;

            if (convertView == null) {
                viewHolder = new MemberViewHolder();
                convertView = createConvertView(viewHolder);
            } else {
                // A recycled row keeps its old state, so each visible field below is reset on
                // every bind.
                viewHolder = (MemberViewHolder) convertView.getTag();
            }
            // 删除按钮记录位置
            viewHolder.deleteButton.setTag(position);

            Contact contact = items2.get(position);
            // Deleted contacts still count in getCount; their row is only hidden, and its holder,
            // line and header views are left as they were.
            if (contact.isDelete == IsDelete.YES) {
                convertView.setVisibility(View.GONE);
            } else {
                convertView.setVisibility(View.VISIBLE);
                // 保存Contact 以便于后续操作
                viewHolder.contact = contact;
                if (mode == PrivilegeMode.DeleteMember
                        && !selectedContacts.contains(contact)) {
                    handleContact(contact);
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                    viewHolder.deleteButton.setOnClickListener(deleteClickListener);

                } else {
                    // 删除按钮还原
                    viewHolder.deleteButton.setVisibility(View.GONE);
                }

                viewHolder.nameView.setText(contact.getName());

                PictureInfo info = PictureInfo.newContactSmall(contact.getThumbLabel());
                imageCache.displayImage(info, contact.name, viewHolder.photoView);

                String department = contact.getDepartment();
                // Strips one leading slash: "/A/B" becomes "A/B", since indexOf("/") is 0 here.
                if (department != null && department.startsWith("/")) {
                    department = department.substring(department.indexOf("/") + 1);
                }
                viewHolder.departmentView.setText(department);
                viewHolder.postView.setText(contact.getPost());

                String pinyin = contact.getNameAcronym().toUpperCase(Locale.US);
                char myCharOne = '-';
                if (pinyin.length() > 0) {
                    String cutString = pinyin.substring(0, 1);
                    myCharOne = cutString.toUpperCase(Locale.US).charAt(0);
                }
                // The first row always gets a header and no top line.
                if (position == 0) {
                    viewHolder.topLine.setVisibility(View.GONE);
                    bindSectionText(viewHolder.sectionView, pinyin);
                } else {
                    Contact preContact = items2.get(position - 1);
                    String prePinyin = preContact.getNameAcronym();
                    char preCharOne = '-';
                    if (prePinyin.length() > 0) {
                        String cutString = prePinyin.substring(0, 1);
                        preCharOne = cutString.toUpperCase().charAt(0);
                    }
                    // Two non-letter rows share the "#" group, so the current row gets a divider
                    // line and no header.
                    if (CharUtils.isNotLetter(myCharOne) && CharUtils.isNotLetter(preCharOne)) {
                        viewHolder.topLine.setVisibility(View.VISIBLE);
                        viewHolder.sectionView.setVisibility(View.GONE);
                    } else if (!CharUtils.isNotLetter(myCharOne) && CharUtils.isNotLetter(preCharOne)) {
                        viewHolder.topLine.setVisibility(View.GONE);
                        bindSectionText(viewHolder.sectionView, pinyin);
                    } else if (preCharOne != myCharOne) {
                        viewHolder.topLine.setVisibility(View.GONE);
                        bindSectionText(viewHolder.sectionView, pinyin);
                    } else {
                        viewHolder.topLine.setVisibility(View.VISIBLE);
                        viewHolder.sectionView.setVisibility(View.GONE);
                    }
                }
            }

            // The bottom line appears only on the last row and is set even for hidden rows.
            viewHolder.bottomLine.setVisibility(items2.size() == position + 1 ? View.VISIBLE : View.GONE);

            return convertView;
        }

        /**
         * 创建列表项视图并绑定到视图容器
         *
         * @param viewHolder 列表项的视图容器
         * @return 新建的列表项视图
         */
        private View createConvertView(MemberViewHolder viewHolder) {
            // Fetched here in case getView runs before initPopupMenu has set the inflater.
            if (inflater == null) {
                inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            }

            // With a null parent, the layout_* attributes on the item layout's root are not
            // applied.
            View view = inflater.inflate(R.layout.item_privilege_manage_show,
                    null);
            bindViews(viewHolder, view);
            view.setTag(viewHolder);
            return view;
        }

        /**
         * 绑定显示内容
         *
         * @param holder 视图容器
         * @param layout 列表项布局
         */
        private void bindViews(MemberViewHolder holder, View layout) {
            holder.topLine = (ImageView) layout
                    .findViewById(R.id.privilege_top_line);
            holder.deleteButton = (ImageView) layout
                    .findViewById(R.id.privilege_member_delete);
            holder.photoView = (ImageView) layout
                    .findViewById(R.id.privilege_member_photo);
            holder.nameView = (TextView) layout
                    .findViewById(R.id.privilege_member_name);
            holder.departmentView = (TextView) layout
                    .findViewById(R.id.privilege_member_department);
            holder.sectionView = (TextView) layout
                    .findViewById(R.id.privilege_member_section);
            holder.postView = (TextView) layout
                    .findViewById(R.id.privilege_member_post);
            // Headers start hidden; getView shows one through bindSectionText only where a new
            // group begins.
            holder.sectionView.setVisibility(View.GONE);

            // 底线
            holder.bottomLine = (ImageView) layout.findViewById(R.id.privilege_bottom_line);

        }
    }

    /**
     * Stored as each row view's tag; onItemClick reads contact from it to decide which screen to
     * open.
     */
    private class MemberViewHolder {
        ImageView topLine; // 顶线
        ImageView deleteButton; // 删除按钮
        ImageView photoView; // 头像
        TextView nameView; // 名字
        TextView departmentView; // 所在部门
        TextView postView; // 职位
        TextView sectionView; // 首字
        ImageView bottomLine; // 底线
        Contact contact; // 联系人
    }

    /**
     * 权限管理界面模式
     */
    public enum PrivilegeMode {
        /**
         * AddMember enables row taps and the add/finish logic in refreshActionButton; DeleteMember
         * shows delete icons and blocks row taps.
         */
        AddMember,      // 增加成员
        DeleteMember    // 删除成员
    }
}
