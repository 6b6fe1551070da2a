/*
 * Shows a grid of contact items, each an avatar and a name, optionally followed by an add item
 * tagged -1 and a delete item tagged -2. setContacts and refresh rebuild every child through
 * rebuildItems, addContactView and bindItemView. The contacts list is held by reference, so a
 * badge delete removes the entry from the caller's list. Tapping an avatar opens that person's
 * detail, the add item starts CommonChooseActivity, and the delete item or a long press turns on
 * delete mode, which shows a delete badge on each contact. setActivity and setImageWorker must be
 * called before contacts are bound.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.GridLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.anim.SimpleAnimatorListener;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.procuratorate.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * viewByContact gets an entry on every addContactView and loses one only when a badge delete
 * removes that contact. undeletableIds and selfServerId decide which contacts can ever get a
 * delete badge.
 */
public class MemberLayout extends GridLayout {
    // 最大成员数
    private int maxMember = Integer.MAX_VALUE;
    // 一个 item 的宽度
    private int itemWidth;
    // 列数
    private int columnCount;
    // 正常字体颜色
    private int normalColor = Color.parseColor("#777777");
    // 高亮字体颜色
    private int highlightColor;
    // 选择联系人窗口标题
    private String chooseTitle = "";

    // 记录联系人与其实际项视图的映射关系
    private Map<Contact, View> viewByContact = new HashMap<Contact, View>();

    // 可以删除自己
    private boolean selfDeletable;
    // 自己的服务器端id
    private long selfServerId;
    // 不可删除的联系人
    private Set<Long> undeletableIds = new HashSet<Long>();
    // 当前父afragmentActiviity
    private BaseFragmentActivity activity;
    // 图片加载器
    private ImageWorker imageWorker;

    private Context context;
    private LayoutInflater inflater;

    // 联系人集合
    private List<Contact> contacts;

    /**
     * 是否可以长按删除
     */
    private boolean longClickDelete;

    /**
     * Passed to the chooser as its maximum number when the add item is tapped. It is separate from
     * maxMember, which only limits how many items are displayed.
     */
    private int extensionTag;
    // 点击锁定
    private boolean clickLocked;

    /**
     * Optional. When it is absent or returns null, the item falls back to the built-in add or
     * delete string.
     */
    private TextSetter textSetter;

    /**
     * Without one, the add item is always shown and the delete item never is.
     */
    private ItemManager itemManager;

    private ContactWatcher contactWatcher;

    /**
     * Every constructor checks and sets this before calling initView, so initView runs only once
     * per instance.
     */
    private boolean initialized;
    /**
     * Set by highlightContacts or setHighlightColor and never cleared here. While it is true, the
     * first contact's name uses highlightColor and the other names use normalColor.
     */
    private boolean highlightActive;

    public interface TextSetter {
        String getAddText();

        String getDeleteText();
    }

    // 联系人监听器
    public static interface ContactWatcher {
        /**
         * Called after the contact has left both the list and the grid.
         */
        void onContactRemoved(Contact contact);

        /**
         * Called for every item added, including the add and delete items, for which the argument
         * is null.
         */
        void onContactAdded(Contact contact);

        /**
         * Asked before a badge tap removes a contact. Returning false leaves the list and the grid
         * unchanged.
         */
        boolean canRemoveContact(Contact contact);
    }

    /**
     * Both methods are asked on each rebuild, and the delete check is asked again after each
     * removal. The list passed in may be null if no contacts were set.
     */
    public static interface ItemManager {
        boolean shouldShowAddItem(List<Contact> contacts);

        boolean shouldShowDeleteItem(List<Contact> contacts);
    }

    public MemberLayout(Context context) {
        super(context);
        this.context = context;
        // initialized is always false at this point, so initView always runs; the two other
        // constructors follow the same pattern.
        if (!this.initialized) {
            this.initialized = true;
            initView();
        }
    }

    public MemberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (!this.initialized) {
            this.initialized = true;
            initView();
        }
    }

    public MemberLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        if (!this.initialized) {
            this.initialized = true;
            initView();
        }
    }

    // 初始化界面
    private void initView() {
        this.highlightColor = context.getResources().getColor(R.color.public_dotting_color);
        this.inflater = LayoutInflater.from(this.context);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        // Screens wider than 480 px get five columns and the others get four. The column count
        // must be set before itemWidth is computed below.
        if (displayMetrics.widthPixels > 480) {
            this.setColumnCount(5);
        } else {
            this.setColumnCount(4);
        }
        // The 43 dp avatar and the 17 dp padding are converted to pixels with the screen density.
        int headSize = (int) (43 * displayMetrics.density);
        int padding = (int) (17 * displayMetrics.density);
        // The width left after one avatar and two paddings is shared among the remaining columns.
        // Example: width 1080 and density 3 give head 129 and padding 51, so (1080 - 129 - 102) /
        // 4 = 212.
        itemWidth = (width - headSize - padding - padding) / (columnCount - 1);

        // This padding is chosen so that columnCount * itemWidth + 2 * sidePadding equals the
        // width before rounding. With the numbers above it is (510 - 1080 + 645) / 8 = 9, and 5 *
        // 212 + 18 = 1078.
        int sidePadding = (padding * (2 * columnCount) - width + headSize * columnCount) / (2 * columnCount - 2);
        int formPadding = context.getResources().getDimensionPixelSize(R.dimen.public_form_padding);
        this.setPadding(sidePadding, formPadding, sidePadding, formPadding);

        // Compared with each contact's serverId, so the user's own item gets no badge unless
        // setCanSelfDelete(true) was called.
        selfServerId = ApplicationUtils.getServerId();

        // Lets requestFocusFromTouch in the tap handler take focus while in touch mode.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    @Override
    public void setColumnCount(int columnCount) {
        // The columnCount field is kept in step because initView reads it right after calling
        // this.
        super.setColumnCount(columnCount);
        this.columnCount = columnCount;
    }

    /**
     * 设置activity
     */
    public void setActivity(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * 设置imgWorker
     */
    public void setImageWorker(ImageWorker imageWorker) {
        this.imageWorker = imageWorker;
    }

    /**
     * 设置联系人列表
     */
    public void setContacts(List<Contact> contacts) {
        // The list is stored by reference, not copied. Badge deletes remove entries from it, and
        // it is handed to the chooser as cached contacts.
        this.contacts = contacts;
        rebuildItems();
    }

    /**
     * 设置最大成员数
     */
    public void setMaxMember(int maxMember) {
        // Takes effect on the next rebuildItems, not on the current items.
        this.maxMember = maxMember;
    }

    public void setExtensionTag(int extensionTag) {
        this.extensionTag = extensionTag;
    }

    public void setItemManager(ItemManager itemManager) {
        this.itemManager = itemManager;
    }

    /**
     * 设置联系人监听器(用于监听联系人的添加和删除)
     */
    public void setContactWatcher(ContactWatcher contactWatcher) {
        this.contactWatcher = contactWatcher;
    }

    public void setTextSetter(TextSetter textSetter) {
        this.textSetter = textSetter;
    }

    /**
     * 设置是否可以删除自己
     */
    public void setCanSelfDelete(boolean flag) {
        selfDeletable = flag;
    }

    /**
     * 设置不可删除的联系人id列表
     */
    public void setUndeletableContacts(Set<Long> ids) {
        // IDs are added to the existing set and never replaced or removed. A null argument is
        // ignored. The set is matched against serverId.
        if (ids != null) {
            undeletableIds.addAll(ids);
        }
    }

    /**
     * 设置是否长按删除
     */
    public void setLongClickDelete(boolean longClickDelete) {
        // Read at the moment of the long press, so changing it takes effect without a rebuild.
        this.longClickDelete = longClickDelete;
    }

    /**
     * 设置选择联系人窗口标题
     */
    public void setChooseContactTitle(String title) {
        this.chooseTitle = title;
    }

    /**
     * 刷新界面
     */
    public void refresh() {
        rebuildItems();
    }

    /**
     * 重置点击锁定
     */
    public void resetClickLock() {
        // Must be called after an avatar or add tap, for example when the caller returns, or later
        // taps on those items are ignored.
        this.clickLocked = false;
    }

    /**
     * Avatars carry their Contact as the tag, while the add and delete items carry the Integer -1
     * or -2.
     */
    private class OnTagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MemberLayout.this.requestFocusFromTouch();
            Object obj = v.getTag();
            if (obj != null) {
                if (obj instanceof Contact) {// 普通具体联系人
                    // Only contact taps and add taps take the lock; taps on the delete item are
                    // never blocked.
                    if (clickLocked) {
                        return;
                    }
                    clickLocked = true;
                    Contact contact = (Contact) obj;
                    // 0 is passed when the contact has no serverId.
                    long ridertId = 0;
                    if (contact != null) {
                        if (contact.serverId != 0) {
                            ridertId = contact.serverId;
                        }
                    }
                    RosterNavigator.openPersonDetail(context, ridertId);
                } else {// 点击的是添加或者删除按钮
                    // Button tags are Integers set in bindItemView, so parsing their text gives -1
                    // or -2.
                    int tag = Integer.parseInt(obj.toString());

                    if (tag == -1) {// 添加按钮
                        if (clickLocked) {
                            return;
                        }
                        clickLocked = true;
                        // Leaves delete mode before opening the chooser, so no badges stay visible
                        // behind it.
                        if (deleteMode) {
                            hideDeleteButtons();
                        }
                        // Clears the shared chooser state before a new selection begins.
                        MoaApplication.getInstance2().getRosterChooser().reset();
                        ChooserParamHolder.ChooserParamBuilder paramsBuilder = new ChooserParamHolder.ChooserParamBuilder();
                        paramsBuilder
                                .setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL)
                                .setSelectionType(ContactCheckState.TYPE_DISABLE)
                                .setMaxNum(extensionTag).setActivity(activity)
                                .setCachedContacts(contacts)
                                .setChoiceMode(false)
                                .setEnabled(false)
                                .setShowAll(true)
                                .setConfirmRequired(false);
                        // Uses the activity from setActivity; the title travels under the
                        // "isChooseFollow" extra.
                        Intent intent = new Intent(activity, CommonChooseActivity.class);
                        intent.putExtra("choose_param", paramsBuilder.build());
                        intent.putExtra("animType", true);
                        intent.putExtra("isChooseFollow", chooseTitle);
                        activity.startActivity(intent);

                    } else if (tag == -2) {// 删除按钮
                        // The delete item toggles delete mode: the first tap shows badges with
                        // animation, and the next tap hides them.
                        if (deleteMode) {
                            hideDeleteButtons();
                        } else {
                            enterDeleteMode();
                        }
                    }
                }
            }
        }
    }

    /**
     * A single instance serves every avatar, so it reads all state from the fields at tap time.
     */
    private OnTagClickListener tagClickListener = new OnTagClickListener();
    // 是否是删除模式
    private boolean deleteMode;

    /**
     * 是否是删除模式
     */
    public boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * Does nothing unless highlighting is active. Example: with contacts A, B and the add item,
     * A's name is highlighted, B's is reset, and the loop stops at the add item.
     */
    private void refreshTextColors() {
        if (highlightActive) {
            int total = getChildCount();
            if (total >= 1) {
                for (int idx = 0; idx < total; idx++) {
                    View childView = getChildAt(idx);
                    Object obj = childView.getTag();
                    if (obj != null) {
                        // Contact items have the contact's id as their Integer tag, so only -1 and
                        // -2 count as buttons here.
                        if (!(obj instanceof Integer)
                                || (((Integer) obj).intValue() != -1 && ((Integer) obj).intValue() != -2)) {
                            if (idx == 0) {
                                ((TextView) childView.findViewById(R.id.txt_name)).setTextColor(highlightColor);
                            } else {
                                ((TextView) childView.findViewById(R.id.txt_name)).setTextColor(normalColor);
                            }
                        } else {
                            // Buttons come after all contacts, so the first one ends the scan.
                            return;
                        }
                    }
                }
            }
        }
    }

    public void highlightContacts() {
        highlightActive = true;
        // Reapplies the current colour and turns highlighting on.
        setHighlightColor(highlightColor);
    }

    public void setHighlightColor(final int color) {
        highlightColor = color;
        highlightActive = true;
        refreshTextColors();
    }

    /**
     * When highlighting is active, the first contact is highlighted and the others reset first, so
     * the colour set on the given contact afterwards stays.
     */
    public void setContactHighlighted(boolean flag, Contact c) {
        // The lookup uses Contact's equals and hashCode. A contact with no bound item leaves every
        // colour unchanged.
        View v = viewByContact.get(c);
        if (v != null) {
            if (highlightActive) {
                highlightContacts();
            }
            if (flag) {
                ((TextView) v.findViewById(R.id.txt_name)).setTextColor(highlightColor);
            } else {
                ((TextView) v.findViewById(R.id.txt_name)).setTextColor(normalColor);
            }
        }
    }

    // 刷新联系人界面
    private void rebuildItems() {
        // Every child is discarded and rebuilt from the list. The view map is not cleared, but
        // each contact's entry is overwritten when its item is added again.
        removeAllViews();
        int type = -1;
        if (contacts != null) {
            // Only the first maxMember contacts are shown. Because i never reaches
            // contacts.size(), the modulo below always gives i.
            int size = contacts.size() > maxMember ? maxMember : contacts.size();
            for (int i = 0; i < size; i++) {
                Contact contact = contacts.get(i % contacts.size());
                if (contact != null) {
                    // The contact's id becomes the item tag used by refreshTextColors and
                    // deleteClickListener.
                    type = contact.getId();
                    addContact(contact, type);
                }
            }
            // If delete mode was on before the rebuild, the badges are restored without animation.
            if (deleteMode) {
                showDeleteButtons(false);
            }
        }
        // Without an ItemManager the add item is always appended.
        if (itemManager != null) {
            if (itemManager.shouldShowAddItem(contacts)) {
                addContact(null, -1);
            }
        } else {
            addContact(null, -1);
        }
        // The delete item appears only when an ItemManager asks for it.
        if (itemManager != null) {
            if (itemManager.shouldShowDeleteItem(contacts)) {
                addContact(null, -2);
            }
        }
        setLongClickable(true);
        // Long presses on the grid itself are consumed with no action.
        setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Tapping the grid outside any avatar leaves delete mode.
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (deleteMode) {
                    hideDeleteButtons();
                }
            }
        });
    }

    /**
     * 添加联系人项,同时添加相关事件
     *
     * @param c         联系人
     * @param tag       对应标签（联系人为客户端唯一id）
     * @param panelPlan 插入位置，小于0时加到末尾
     */
    public void addContactView(Contact c, int tag, int panelPlan) {
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.width = itemWidth;
        // The layout is inflated against this grid without being attached; it is attached below
        // with lp.
        View layout = inflater.inflate(R.layout.item_grid_layout, MemberLayout.this, false);
        // Add and delete items have a null contact, so the null key maps to the most recently
        // added button.
        viewByContact.put(c, layout);
        // Binding happens before addView, so inside bindItemView getChildCount still excludes this
        // item when deciding whether it is the first one.
        bindItemView(layout, c, tag, panelPlan);

        // A negative position appends; otherwise the item is inserted at that index.
        if (panelPlan < 0) {
            addView(layout, lp);
        } else {
            addView(layout, panelPlan, lp);
        }

        if (contactWatcher != null) {
            contactWatcher.onContactAdded(c);
        }
    }

    /**
     * 添加联系人项,同时添加相关事件,默认加到末最
     */
    public void addContact(Contact c, int tag) {
        addContactView(c, tag, -1);
    }

    /**
     * 绑定联系人项控件事件
     */
    public void bindItemView(View itemView, Contact c, int tag, int panelPlan) {
        // The root tag is the Integer tag; the avatar tag below is the Contact, or the same
        // Integer for buttons.
        itemView.setTag(tag);
        ImageView imgHead = (ImageView) itemView.findViewById(R.id.img_head);
        TextView txtName = (TextView) itemView.findViewById(R.id.txt_name);
        imgHead.setOnClickListener(tagClickListener);
        switch (tag) {
            case -1:// 添加按钮
                imgHead.setTag(tag);
                imgHead.setImageResource(R.drawable.contact_add);
                imgHead.setBackgroundResource(R.drawable.shape_drawable_circle);
                // Button icons get 10 dp of padding inside the circle background.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                imgHead.setPadding(padding, padding, padding, padding);
                String addText = null;
                if (textSetter != null) {
                    addText = textSetter.getAddText();
                }
                if (addText != null) {
                    txtName.setText(addText);
                } else {
                    txtName.setText(R.string.add);
                }
                // Clears any long-press action so the view can be rebound as a button.
                imgHead.setOnLongClickListener(null);
                break;
            case -2:// 删除按钮
                imgHead.setTag(tag);
                imgHead.setImageResource(R.drawable.contact_delete);
                imgHead.setBackgroundResource(R.drawable.shape_drawable_circle);
                int deletePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                imgHead.setPadding(deletePadding, deletePadding, deletePadding, deletePadding);
                String delText = null;
                if (textSetter != null) {
                    delText = textSetter.getDeleteText();
                }
                if (delText != null) {
                    txtName.setText(delText);
                } else {
                    txtName.setText(R.string.delete);
                }
                imgHead.setOnLongClickListener(null);
                break;
            default:// 联系人
                imgHead.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // Without longClickDelete the press is consumed with no action. If delete
                        // mode is already on, false is returned and nothing is started.
                        boolean handled = true;
                        if (longClickDelete) {
                            handled = !deleteMode;
                            if (handled) {
                                enterDeleteMode();
                            }

                        }
                        return handled;
                    }
                });
                imgHead.setTag(c);
                // 加载联系人图像
                PictureInfo pictureInfo = PictureInfo.newContactSmall(c.getThumbLabel());
                // Requires setImageWorker to have been called before any contact is bound.
                imageWorker.displayImage(pictureInfo, c.name, imgHead);
                if (c.getName() != null) {
                    // Names of five or more characters are cut to three plus an ellipsis, so
                    // "ABCDEFG" shows as "ABC..."; a four-character name is shown whole.
                    if (c.getName().length() >= 5) {
                        txtName.setText(c.getName().substring(0, 3) + "...");
                    } else {
                        txtName.setText(c.getName());
                    }
                }
                if (highlightActive) {
                    // The item is the first contact either when it is inserted at 0 or when it is
                    // appended to an empty grid.
                    if (panelPlan == 0 || (panelPlan < 0 && getChildCount() == 0)) {
                        txtName.setTextColor(highlightColor);
                    } else {
                        txtName.setTextColor(normalColor);
                    }
                }
                break;
        }
    }

    /**
     * 隐藏删除按钮
     */
    public void hideDeleteButtons() {
        deleteMode = false;
        for (int i = 0; i < getChildCount(); i++) {
            View layout = getChildAt(i);
            final FrameLayout fl = (FrameLayout) layout.findViewById(R.id.fl_delete);
            ImageView imgHead = (ImageView) layout.findViewById(R.id.img_head);
            // Only contact items are considered; button avatars carry an Integer tag.
            if (imgHead.getTag() instanceof Contact) {
                Contact c = (Contact) imgHead.getTag();
                // Same eligibility rule as showDeleteButtons, so only badges that were shown get
                // shrunk.
                boolean visible = selfDeletable || c.serverId != selfServerId;
                if (!visible || undeletableIds.contains(c.serverId)) {
                    continue;
                }
                // The badge is made visible before shrinking from 1 to 0 on both axes, so the
                // animation plays even if it was already hidden.
                fl.setVisibility(View.VISIBLE);
                com.nineoldandroids.animation.ObjectAnimator fllt = com.nineoldandroids.animation.ObjectAnimator.ofFloat(fl, "scaleX", 1f, 0f);
                com.nineoldandroids.animation.ObjectAnimator fllr = com.nineoldandroids.animation.ObjectAnimator.ofFloat(fl, "scaleY", 1f, 0f);
                com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
                animatorSet.addListener(new SimpleAnimatorListener() {

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        super.onAnimationEnd(animation);
                        // Set to GONE only when the animation ends, so taps on the shrinking badge
                        // can still arrive.
                        fl.setVisibility(View.GONE);
                    }
                });
                animatorSet.play(fllr).with(fllt);
                animatorSet.start();
            }
        }
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The badge tag is the whole item layout, set in showDeleteButtons.
            View child = (View) v.getTag();

            ImageView imgHead = (ImageView) child.findViewById(R.id.img_head);
            Contact c = (Contact) imgHead.getTag();
            boolean canRemove = true;
            if (contactWatcher != null) {
                canRemove = contactWatcher.canRemoveContact(c);
            }
            if (canRemove) {
                // Removes the contact from the caller's list, from the view map and from the grid,
                // in that order.
                contacts.remove(c);
                viewByContact.remove(c);
                removeView(child);
                // 查找删除按钮，删除之后若不应再显示则将其移除
                View add = findViewWithTag(-2);
                if (add != null && itemManager != null && !itemManager.shouldShowDeleteItem(contacts)) {
                    removeView(add);
                }
                // A new first contact gets the highlight colour when the old first one was
                // removed.
                if (highlightActive && getChildCount() > 0) {
                    View firstChild = getChildAt(0);
                    Object obj = firstChild.getTag();
                    if (obj != null) {
                        if (!(obj instanceof Integer) || (((Integer) obj != -1) && ((Integer) obj != -2))) {
                            ((TextView) firstChild.findViewById(R.id.txt_name)).setTextColor(highlightColor);
                        }
                    }
                }
                // The watcher is told only after the list and the grid already reflect the
                // removal.
                if (contactWatcher != null) {
                    contactWatcher.onContactRemoved(c);
                }
            }
        }
    };

    /**
     * 显示删除按钮
     */
    public void showDeleteButtons(boolean animation) {
        // The flag is set before the loop, so a rebuild during delete mode re-shows the badges.
        deleteMode = true;
        for (int i = 0; i < getChildCount(); i++) {
            View layout = getChildAt(i);
            ImageView imgHead = (ImageView) layout.findViewById(R.id.img_head);
            Object obj = imgHead.getTag();
            if (obj instanceof Contact) {
                Contact c = (Contact) obj;
                // The user's own contact is skipped unless self-delete is allowed, and so is any
                // serverId in undeletableIds.
                boolean visible = selfDeletable || c.serverId != selfServerId;
                if (!visible || undeletableIds.contains(c.serverId)) {
                    continue;
                }
                FrameLayout fl = (FrameLayout) layout.findViewById(R.id.fl_delete);
                contacts.indexOf(c);
                // The badge carries its item layout so deleteClickListener can find both the
                // contact and the view to remove.
                fl.setTag(layout);
                fl.setOnClickListener(deleteClickListener);
                fl.setVisibility(View.VISIBLE);

                // When animated, each badge scales from 0 to 1 on both axes; otherwise it simply
                // appears.
                if (animation) {
                    com.nineoldandroids.animation.ObjectAnimator fllt = com.nineoldandroids.animation.ObjectAnimator.ofFloat(fl, "scaleX", 0f, 1f);
                    com.nineoldandroids.animation.ObjectAnimator fllr = com.nineoldandroids.animation.ObjectAnimator.ofFloat(fl, "scaleY", 0f, 1f);
                    com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
                    animatorSet.play(fllr).with(fllt);
                    animatorSet.start();
                }
            }
        }
    }

    /**
     * 进入删除模式
     */
    public void enterDeleteMode() {
        showDeleteButtons(true);
    }
}
