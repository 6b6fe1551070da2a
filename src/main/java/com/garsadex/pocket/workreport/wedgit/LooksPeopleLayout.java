/*
 * Shows one row of contact avatars in an eight-column grid, optionally ending in a trailing "more"
 * cell. fillContacts filters the given contacts and decides how many avatars fit and whether the
 * trailing cell is added. It then builds each cell through addContactView, addContactViewAt and
 * bindContactView. bindContactView tags each avatar image with its Contact, or with -1 for the
 * trailing cell, and onClick reads that tag back. A contact opens its detail page, while the
 * trailing cell passes lookIds to IntentManager.startWrkPeportLooksPeople, so lookIds is null
 * there unless setLookIds was called.
 */
package com.garsadex.pocket.workreport.wedgit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LooksPeopleLayout extends GridLayout implements View.OnClickListener {

    private List<Contact> contacts = new ArrayList<Contact>();
    /**
     * Kept equal to the grid's own column count by the setColumnCount override; fillContacts caps
     * the avatars by it and handles values below 8 differently.
     */
    private int columnCount = 8;//列数
    private int itemSpacing = 0;//item之间的  空隙
    /**
     * Passed unchanged to IntentManager.startWrkPeportLooksPeople when the trailing cell is
     * tapped.
     */
    public List<Long> lookIds;
    private LayoutInflater inflater;
    /**
     * Fetcher from ImageWorker2, used by bindContactView to load each avatar into its image view.
     */
    private ImageWorker imageLoader;
    private int grayColor = Color.parseColor("#777777");
    private boolean hidden = false;

    public LooksPeopleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LooksPeopleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public LooksPeopleLayout(Context context) {
        super(context);
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        inflater = LayoutInflater.from(getContext());

        DisplayMetrics disPlay = getResources().getDisplayMetrics();
        columnCount = 8;
        setColumnCount(columnCount);
        setRowCount(1);
        setOrientation(HORIZONTAL);
        int itemW = (int) (30 * disPlay.density);//30dip
        int leftx = (int) (17 * disPlay.density);//17dip,整个layout的左右间距
        int width = getResources().getDisplayMetrics().widthPixels - 2 * leftx;
        itemSpacing = getContext().getResources().getDimensionPixelSize(R.dimen.public_form_padding_right);
        // Spreads eight 30dp avatars over the screen width minus 17dp on each side, leaving (width
        // - 8*itemW)/7 pixels between neighbours; e.g. density 2 and 720px width give itemW 60,
        // width 652 and spacing (652-480)/7 = 24 after integer division.
        itemSpacing = ( width - (itemW * columnCount)) /(columnCount -1);

        setFocusable(true);
        setFocusableInTouchMode(true);

        imageLoader = new ImageWorker2(getContext()).getImageFetcher();

        if (contacts == null) {
            contacts = new ArrayList<Contact>();
            addContactView(null, -1);

        }

    }


    @Override
    public void setColumnCount(int columnCount) {
        super.setColumnCount(columnCount);
        this.columnCount = columnCount;
    }

    public void setLookIds(List<Long> lookIds) {
        this.lookIds = lookIds;
    }

    /**
     * Rebuilds every cell from scratch. The passed list itself loses its null and deleted contacts
     * through its iterator, so the caller sees the filtered list afterwards. A null or empty list
     * leaves the grid empty, without even the trailing cell.
     */
    public void fillContacts(List<Contact> contacts, boolean isFull) {
        removeAllViews();
        if (contacts == null || contacts.size() == 0)
            return;
        // 去掉空的和已删除的联系人
        Iterator<Contact> iterator = contacts.iterator();
        while (iterator.hasNext()) {
            Contact contact = iterator.next();
            if (contact == null || contact.isDelete() == IsDelete.YES) {
                iterator.remove();
            }
        }
        if (this.contacts != null) {
            this.contacts.clear();
        } else {
            this.contacts = new ArrayList<Contact>();
        }
        // 根据屏幕宽度分布
        int maxSize = contacts.size();

        // maxSize starts as min(size, columnCount).
        if (maxSize > columnCount)
            maxSize = columnCount;

        // With fewer than eight columns the list is non-empty here, so isFull always ends true and
        // the trailing cell is added. When contacts overflow, columnCount-1 of them are shown;
        // e.g. 5 columns and 9 contacts give 4 avatars plus the cell.
        if (columnCount < 8) {
            if (contacts.size() > 0) {
                if (contacts.size() > columnCount) { //全部的好友contacts.size() 大于 docu宽度...
                    maxSize = columnCount - 1; //得到非全部状态的 展示的Size数...
                    isFull = true;
                } else if (contacts.size() <= columnCount) { //好友contacts.size() <= docu宽度...
                    maxSize = contacts.size();
                    isFull = true;
                } else {
                    isFull = false;
                }
           } else {
                isFull = false;
            }
        }

        // With eight columns, a list of eight or more gives maxSize 8, and when isFull is true one
        // avatar yields its slot to the trailing cell: 10 contacts show 7 avatars plus the cell,
        // while with isFull false they show 8 avatars and no cell.
        if (maxSize==8&&isFull)
            maxSize--;


        for (int i = 0; i < maxSize; i++) {
            Contact contact3 = contacts.get(0);
                this.contacts.add(contact3);
                addContactView(contacts.get(i), i);//从前到后添加，超出maxSize的不添加
        }

        if (isFull) {
            // The trailing cell is marked by index -1, which bindContactView and onClick both
            // check.
            addContactView(null, -1);
        }
    }


    /**
     * index is the avatar's slot, or -1 for the trailing cell, and drives both padding and
     * tagging; position is the child index to insert at, and any negative value appends.
     */
    private void addContactViewAt(Contact contact, int index, int position) {
        GridLayout.LayoutParams param = new GridLayout.LayoutParams();
        View view = inflater.inflate(R.layout.item_looks_people_grid_layout, this, false);

        // Only slots other than -1 and 7 get right padding, so neither the eighth column nor the
        // trailing cell adds space past the end of the row.
        if (index == -1) {
            view.setPadding(0, 0, 0, 0);
        } else if (index == 7) {
            view.setPadding(0, 0, 0, 0);
        } else {
            view.setPadding(0, 0, itemSpacing, 0);
        }

        bindContactView(view, contact, index, position);
        if (position < 0) {
            addView(view, param);
        } else {
            addView(view, position, param);
        }
    }

    private void addContactView(Contact contact, int index) {
        addContactViewAt(contact, index, -1);
    }

    @SuppressLint("NewApi")
    public void bindContactView(View view, Contact contact, int index, int position) {
        view.setTag(index);
        ImageView imgHead = (ImageView) view.findViewById(R.id.img_head);
        ImageView imgMore = (ImageView) view.findViewById(R.id.img_head_more);
        // The image view, not the whole cell, carries the click listener and the tag that onClick
        // reads.
        imgHead.setOnClickListener(this);


        switch (index){
            case -1:
                imgHead.setTag(-1);
                imgHead.setBackgroundResource(R.drawable.more_bg);
                imgMore.setVisibility(View.VISIBLE);
                break;
            default:
                imgHead.setBackgroundDrawable(null);
                imgMore.setVisibility(View.GONE);
                imgHead.setTag(contact);
                PictureInfo pi = PictureInfo.newContactSmall(contact.getThumbLabel());
                imageLoader.displayImage(pi,contact.name,imgHead);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // The tapped image's tag decides the action.
        requestFocusFromTouch();
        Object obj = v.getTag();
        if (obj != null && (obj instanceof Contact)) {
            Contact head = (Contact) obj;
            // The contact's serverId is the id handed to the detail page.
            long rosterId = head != null ? head.serverId : 0L;
            RosterNavigator.openPersonDetail(getContext(), rosterId);
        }else {
            // Any tag other than a Contact is the Integer -1 set for the trailing cell, read back
            // through its string form.
            int value = Integer.parseInt(obj.toString());//调用添加人选人界面
            if (value == -1) {
                IntentManager.startWrkPeportLooksPeople(getContext(),lookIds,0L);
            }
        }
    }


}
