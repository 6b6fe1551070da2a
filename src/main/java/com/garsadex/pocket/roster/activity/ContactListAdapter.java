/*
 * Shows a contact list in a RecyclerView as one header row followed by one row per contact, with a
 * drag handle on each contact row. Adapter position 0 is always the header, and position p ≥ 1
 * maps to contacts index p − 1, so every index conversion subtracts one. Touching a drag handle
 * asks dragListener to start a drag. Each completed move step is applied to the contacts list
 * through onItemMoved.
 */
package com.garsadex.pocket.roster.activity;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.common.DragSupport;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.procuratorate.R;

import java.util.Collections;
import java.util.List;

class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragSupport.ItemActionListener {

    /**
     * Used only to resolve the string and colour resources while binding.
     */
    private Context context;
    /**
     * Backing list that onItemMoved reorders, so the caller's list order follows the user's drags.
     */
    private List<Contact> contacts; // 成员列表
    final private int VIEW_TYPE_SECTION = 0; // 头
    final private int VIEW_TYPE_MEMBER = 1; // 成员
    final private int VIEW_TYPE_OTHER = 2;
    final private DragSupport.DragStartListener dragListener;
    private LayoutInflater inflater;
    private LinearLayoutManager layoutManager;
    /**
     * When false, the drag handle on every contact row is GONE; nothing in this class changes it.
     */
    private boolean checkable = true; // 能否拖动，默认可以拖动

    ContactListAdapter(Context context, List<Contact> contacts, DragSupport.DragStartListener dragListener, LinearLayoutManager layoutManager) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.contacts = contacts;
        this.dragListener = dragListener;
        this.layoutManager = layoutManager;
    }

    /**
     * Builds a holder only for the two view types that getItemViewType returns, using a different
     * layout for the header and for contact rows.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DragSortViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case VIEW_TYPE_SECTION: // 头
                view = inflater.inflate(R.layout.new_sections_layout, parent, false);
                viewHolder = new DragSortViewHolder(view);
                break;
            case VIEW_TYPE_MEMBER: // 成员
                view = inflater.inflate(R.layout.new_costruct_order_member_list_item, parent, false);
                viewHolder = new DragSortViewHolder(view);
                break;
        }
        return viewHolder;

    }

    /**
     * Only position 0 is a header; every other position is a contact row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_SECTION;
        }
        return VIEW_TYPE_MEMBER;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_SECTION: // 头
                DragSortViewHolder headViewHolder = (DragSortViewHolder) holder;
                // VIEW_TYPE_MEMBER is 1, so the argument reduces to getItemCount() − 1, which is
                // the number of contacts; with 3 contacts there are 4 items and the header shows
                // 3.
                headViewHolder.sectionsText.setText(context.getResources().getString(R.string.contact_count, getItemCount()-1-VIEW_TYPE_MEMBER+1));
                break;
            case VIEW_TYPE_MEMBER: // 成员
                final DragSortViewHolder viewHolder = (DragSortViewHolder) holder;
                // The offset reduces to position − 1, which skips the header; position 1 reads
                // contacts.get(0).
                Contact contact = contacts.get(position - 1 - VIEW_TYPE_MEMBER + 1);
                // The hint is cleared on every bind because holders are recycled between rows.
                viewHolder.contentText.setHint("");
                if (contact != null) {
                    viewHolder.contentText.setText(contact.name);
                    // Contacts whose workStatus is INIT are drawn in the translucent text colour,
                    // and all other statuses use the normal colour.
                    if (contact.workStatus == WorkStatus.INIT) {
                        viewHolder.contentText.setTextColor(context.getResources().getColor(R.color.alpha_text_color_black_info));
                    } else {
                        viewHolder.contentText.setTextColor(context.getResources().getColor(R.color.text_color_black_info));
                    }
                }
                viewHolder.dragImage.setVisibility(checkable ? View.VISIBLE : View.GONE);
                viewHolder.dragImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only the first touch-down on the handle starts the drag. Returning false
                        // leaves the event unconsumed.
                        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                            dragListener.onStartDrag(viewHolder);
                        }
                        return false;
                    }
                });

                break;
        }
    }

    @Override
    public int getItemCount() {
        // Reduces to contacts.size() + 1: the header plus one row per contact, so an empty list
        // still shows the header.
        return 1 + contacts.size() + VIEW_TYPE_MEMBER - 1;
    }

    /**
     * Swaps the two contacts and then notifies the view, so the data and the display move
     * together; positions are shifted by one to skip the header.
     */
    @Override
    public boolean onItemMoved(int fromPosition, int toPosition) {
        try {
            Collections.swap(contacts, fromPosition - 1, toPosition - 1);
            notifyItemMoved(fromPosition, toPosition);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onItemDismissed(int position) {
        // do nothing
    }
}
