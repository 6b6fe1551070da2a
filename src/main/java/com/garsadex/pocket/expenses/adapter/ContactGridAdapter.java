/*
 * Lays out a workflow's participants as a grid. Position 0 is one approvers cell, then comes one
 * cell per contact, then an optional trailing "+" cell. Outside code gets an adapter only through
 * ContactGridAdapterBuilder, which sets the add-button flag and the add listener. Each cell keeps
 * its position in view tags, and the click handlers resolve that position against the current
 * lists. Deleting a contact cell removes the contact from the list, refreshes the grid, and only
 * then calls deleteListener. Tapping a contact avatar opens that person's detail screen.
 */
package com.garsadex.pocket.expenses.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.expenses.wedgit.ImageAvatarView;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人grid adapter
 */
public class ContactGridAdapter extends BaseAdapter {

    /**
     * Both constructors are private, so this builder is the only way in from outside. It writes
     * fields directly and never refreshes, so build and configure before the adapter is attached.
     */
    public static class ContactGridAdapterBuilder {
        private ContactGridAdapter adapter;

        public ContactGridAdapterBuilder(Context context) {
            adapter = new ContactGridAdapter(context);
        }
        /**
         * When allName is non-empty, the approvers cell shows it in place of the default
         * all-members labels if there are no approvers.
         */
        public ContactGridAdapterBuilder(Context context,String allName) {
            adapter = new ContactGridAdapter(context,allName);
        }

        public ContactGridAdapterBuilder showAddButton(boolean showAddButton) {
            adapter.showAddButton = showAddButton;
            return this;
        }
        public ContactGridAdapterBuilder addListener(View.OnClickListener listener){
            adapter.addListener = listener;
            return this;
        }
        public ContactGridAdapter build() {
            return adapter;
        }
    }

    private LayoutInflater inflater;
    private Context context;
    /**
     * 全员标记
     */
    private String allName;

    /**
     * 审批人
     */
    private  List<Contact> approvers = new ArrayList<Contact> ();


    private ImageWorker imageWorker;
   /**
    * The contact at index i is shown at grid position i + 1, because position 0 is the approvers
    * cell.
    */
   private List<Contact> contacts = new ArrayList<Contact>();

    class ContactGridViewHolder {
        public ImageAvatarView avatar;
        public TextView name;
        public ImageView arrow;
        public View deleteBtn;
        public ImageView addBtn;
        /**
         * 点的描述
         */
        public TextView pointDesc;
        public ImageView point;
        public FrameLayout wrapCircle;
    }

    /**
     * 是否显示添加按钮
     */
    protected boolean showAddButton;
    /**
     * 添加点击事件
     */
    private View.OnClickListener addListener;
    /**
     * Called only after a contact has been removed and the grid refreshed, so getContacts already
     * shows the removal.
     */
    private View.OnClickListener deleteListener;


    public void setDeleteListener(View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    private ContactGridAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        imageWorker = new ImageWorker2(context).getImageFetcher();
        imageWorker.setPaused(false);
    }

    private ContactGridAdapter(Context context,String allName) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        imageWorker = new ImageWorker2(context).getImageFetcher();
        imageWorker.setPaused(false);
        this.allName = allName;
    }

    @Override
    public int getCount() {
        // The count is the contacts, plus the approvers cell, plus one if the add button shows.
        // For example, 3 contacts with the add button give 5: position 0 is approvers, positions 1
        // to 3 are contacts and position 4 is "+".
        int count = contacts.size();
        if (showAddButton) {
            count++;
        }
        return count+1;//+1表示审批人第一个
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void addContacts(List<Contact> newContacts) {
        if (CollectionUtils.isNotEmpty(newContacts)) {
            contacts.addAll(newContacts);
        }
        this.notifyDataSetChanged();
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts.clear();
        if (CollectionUtils.isNotEmpty(contacts)) {
            this.contacts.addAll(contacts);
        }
        this.notifyDataSetChanged();
    }
    /**
     * Copies the given elements into this adapter's own list, so later changes to the caller's
     * list do not show up.
     */
    public void setApprovers(List<Contact> approvers) {
        this.approvers.clear();
        if (CollectionUtils.isNotEmpty(approvers)) {
            this.approvers.addAll(approvers);
        }
        this.notifyDataSetChanged();
    }
    /**
     * Returns the live list, which the delete button also changes; a caller that changes it
     * directly must call notifyDataSetChanged itself.
     */
    public List<Contact> getContacts(){
        if(contacts == null){
            contacts = new ArrayList<Contact>();
        }
        return this.contacts;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactGridViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_expenses_layout, null);
            viewHolder = new ContactGridViewHolder();
            viewHolder.deleteBtn = convertView.findViewById(R.id.fl_delete);
            viewHolder.pointDesc = (TextView) convertView.findViewById(R.id.point_desc);
            viewHolder.point = (ImageView) convertView.findViewById(R.id.point);
            viewHolder.name = (TextView) convertView.findViewById(R.id.txt_name);
            viewHolder.avatar = (ImageAvatarView) convertView.findViewById(R.id.img_head);
            viewHolder.addBtn = (ImageView) convertView.findViewById(R.id.img_add);
            viewHolder.arrow = (ImageView)convertView.findViewById(R.id.img_arrow);
            viewHolder.wrapCircle = (FrameLayout)convertView.findViewById(R.id.wrap_circle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactGridViewHolder) convertView.getTag();
        }


        // Only the "+" cell sets a click on the circle, so it is cleared first; otherwise a
        // recycled cell would keep the add click.
        viewHolder.wrapCircle.setOnClickListener(null);
        if(position == 0){//审批人
            viewHolder.avatar.setVisibility(View.VISIBLE);
            viewHolder.addBtn.setVisibility(View.GONE);
            viewHolder.arrow.setVisibility(View.VISIBLE);
            viewHolder.avatar.setImageWorker(imageWorker);

            if (CollectionUtils.isNotEmpty(approvers)) {//有审批人
                // With exactly one approver, that person's name is shown; with several, a generic
                // label is shown and every approver goes to the avatar.
                String name = approvers.size() ==1? approvers.get(0).name : context.getString(R.string.approval_people);
                viewHolder.name.setText(name);
                viewHolder.avatar.setContacts(approvers);
            } else {//无审批人时显示全员
                // An unsaved Contact with only a name stands in for "everyone", so the avatar view
                // still gets a one-element list.
                ArrayList<Contact> all = new ArrayList<Contact> ();
                Contact allContact = new Contact();
                all.add(allContact);
                if (TextUtils.isEmpty(allName)) {
                    allContact.setName(context.getString(R.string.all_mem));
                    viewHolder.name.setText(R.string.all_member);
                } else {
                    allContact.setName(allName);
                    viewHolder.name.setText(allName);
                }
                viewHolder.avatar.setContacts(all);
            }

        }else if (position == this.getCount() - 1 && showAddButton) {//最后一个“+”
            // Position 0 is checked first, so the "+" cell is never the approvers cell. With no
            // contacts and the add button, the count is 2 and position 1 is "+".
            viewHolder.avatar.setVisibility(View.GONE);
            viewHolder.addBtn.setVisibility(View.VISIBLE);
            viewHolder.arrow.setVisibility(View.INVISIBLE);
            viewHolder.addBtn.setImageResource(R.drawable.icon_expense_add);
            viewHolder.pointDesc.setVisibility(View.GONE);
            viewHolder.point.setVisibility(View.GONE);
            viewHolder.name.setVisibility(View.VISIBLE);
            viewHolder.name.setText(R.string.approvaler);
            viewHolder.deleteBtn.setVisibility(View.GONE);
            viewHolder.name.setVisibility(View.VISIBLE);
            // The click checks the tag against the current count, so addListener fires only while
            // this cell is still the last one.
            viewHolder.wrapCircle.setTag(position);
            viewHolder.wrapCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag instanceof Integer) {
                        if ((int) tag == getCount()-1) {
                            if (showAddButton && addListener != null) {
                                addListener.onClick(v);
                            }
                        }
                    }
                }
            });

        }else{//联系人cell

            // Subtracting 1 maps the grid position back to the contacts index.
            Contact contact = contacts.get(position-1);
            ArrayList<Contact> singleContact = new ArrayList<Contact> ();
            singleContact.add(contact);
            viewHolder.avatar.setVisibility(View.VISIBLE);
            viewHolder.addBtn.setVisibility(View.GONE);
            viewHolder.avatar.setImageWorker(imageWorker);
            viewHolder.avatar.setContacts(singleContact);
            // A missing, deleted or on-leave contact shows the placeholder name, but the contact
            // is still handed to the avatar.
            if (contact == null || contact.isDelete == IsDelete.YES || contact.workStatus == WorkStatus.LEAVE) {
                viewHolder.name.setText(R.string.workflow_wu);
            } else {
                viewHolder.name.setText(contact.getName());
            }
            viewHolder.arrow.setVisibility(View.VISIBLE);
            viewHolder.pointDesc.setVisibility(View.VISIBLE);
            viewHolder.point.setVisibility(View.VISIBLE);
            viewHolder.name.setVisibility(View.VISIBLE);
            viewHolder.deleteBtn.setTag(position);

        }

        // The final visibility of delete and pointDesc is set here for every branch. The line
        // after this overrides the VISIBLE that a contact cell set for pointDesc, so only position
        // 0 shows it.
        viewHolder.deleteBtn.setVisibility(position == 0 || (position == this.getCount() - 1 && showAddButton)  ? View.GONE : View.VISIBLE);
        viewHolder.pointDesc.setVisibility(position == 0  ? View.VISIBLE : View.GONE);
        viewHolder.avatar.setTag(position);
        // The avatar click goes to addListener on the "+" cell. At position 0 it opens a profile
        // only when there is exactly one approver. Anywhere else it opens the contact at position
        // - 1, if that index is still valid.
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                if (tag instanceof Integer) {
                        int positon = (int)tag;
                        if (positon == getCount() - 1 && showAddButton && addListener != null) {
                            addListener.onClick(view);
                        } else if (positon == 0) {
                            if (approvers.size() == 1) {
                                RosterNavigator.openPersonDetailHideIm(view.getContext(), approvers.get(0).serverId, true);
                            }
                        } else {
                            int realPoistion = positon-1;
                            if (CollectionUtils.isValidIndex(realPoistion, contacts)) {
                                RosterNavigator.openPersonDetailHideIm(view.getContext(), contacts.get(realPoistion).serverId, true);
                            }
                        }
                }
            }
        });
        viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                if (tag instanceof Integer) {
                    int position = (int) tag;
                    // The tag holds the grid position, so 1 is subtracted to reach the contacts
                    // index; the refresh then rebinds the cells and renews every tag.
                    contacts.remove(position -1);//0索引是审批人
                    ContactGridAdapter.this.notifyDataSetChanged();
                    if (deleteListener != null) {
                        deleteListener.onClick(view);
                    }
                }
            }
        });
        return convertView;
    }
}
