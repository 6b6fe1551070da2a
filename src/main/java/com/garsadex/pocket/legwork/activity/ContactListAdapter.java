/*
 * Binds contact rows for a section-indexed list and adds an optional delete mode, in which the
 * user swipes a row open and then removes it. Subclasses decide which Contact sits at each
 * position through getContact, while head pictures come from a provider that reads the shared
 * items2 list by position. getView reuses row views through a ViewHolder tag, fills in the name,
 * department and post, the section header and the divider, and wires up the two-step delete taps.
 * setImageLoader must run before the first getView, because binding dereferences the loader.
 */
package com.garsadex.pocket.legwork.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.adapters.SectionIndexAdapter;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.swipelib2.SwipeItem;
import com.garsadex.procuratorate.R;

import java.util.List;

public abstract class ContactListAdapter<T> extends SectionIndexAdapter {
    /**
     * When true, each row shows its delete icon and gets the delete tap handlers;
     * setSectionsVisible toggles it.
     */
    private boolean deleteMode = false;
    /**
     * The one swipe row currently open; opening another row closes this one first, so at most one
     * row shows its delete button.
     */
    private SwipeItem openedItem = null;
    private ImageWorker imageLoader5;

    public ContactListAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public void setImageLoader(final ImageWorker imageLoader) {
        imageLoader5 = imageLoader;
        // The picture provider reads from the same items2 the adapter shows. Removals therefore
        // shift positions for both together.
        imageLoader5.setProvider(new ContactPictureProvider<Contact>(items2) {
            @Override
            public String getThumbLabel(Contact item) {
                // A null item yields a null label here instead of a NullPointerException.
                return (item != null) ? item.thumbLabel : null;
            }
        });
    }

    @Override
    public void setSectionsVisible(boolean visible) {
        // Despite the method name, the flag drives delete mode; the full refresh redraws every
        // visible row, so the icons appear or disappear together.
        this.deleteMode = visible;
        notifyDataSetChanged();
    }

    @Override
    public String getSortName(int position) {
        // The name acronym serves as the sort key, and isSortable checks the same value for
        // emptiness.
        return getContact(position).getNameAcronym();
    }

    @Override
    public boolean isSortable(int position) {
        // This returns true only when the acronym is non-empty, and only for positions
        // inside the list.
        return items2 != null && items2.size() > position && !TextUtils.isEmpty(getContact(position).getNameAcronym());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row inflates the layout once and caches its child views in the holder tag, so
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.item_indexer_contact, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.txt_contact_name);
            holder.headImage = (ImageView) convertView.findViewById(R.id.img_contact_head);
            holder.sectionText = (TextView) convertView.findViewById(R.id.txt_sections);
            holder.groupText = (TextView) convertView.findViewById(R.id.txt_contact_group);
            holder.sectionContainer = (FrameLayout) convertView.findViewById(R.id.frame_section_container);
            holder.lineImage = (ImageView) convertView.findViewById(R.id.img_line);
            holder.typeText = (TextView) convertView.findViewById(R.id.txt_type);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.img_del);
            holder.swipeItem = (SwipeItem) convertView.findViewById(R.id.swipe);
            holder.deleteText = (TextView) convertView.findViewById(R.id.privilege_item_right_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Contact contact = getContact(position);

        // 设置头像
        imageLoader5.displayImage(imageLoader5.getProvider().getPictureInfo(position), contact.name, holder.headImage);

        holder.nameText.setText(contact.getName());
        String department = contact.getDepartment();
        String post = contact.getPost();

        // A missing department or post becomes an empty string, so a contact with only a post
        // shows " Manager" with a leading space rather than "null Manager".
        department = department == null ? "" : department;
        post = post == null ? "" : post;
        // A recycled row may still be swiped open from its previous contact, so the swipe state is
        // cleared before rebinding.
        holder.swipeItem.reset();
        holder.groupText.setText((department + " " + post));
        bindSectionHeader(position, holder.sectionText, holder.sectionContainer);
        bindSectionDivider(position, holder.lineImage);
        if (deleteMode) {
            holder.deleteImage.setVisibility(View.VISIBLE);
            // Final copy so the anonymous listeners can reach this row's views.
            final ViewHolder holderAndroid = holder;
            holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes any other open row first, then records this one as the open row.
                    if (openedItem != null) openedItem.close();
                    holderAndroid.swipeItem.open();
                    openedItem = holderAndroid.swipeItem;
                    // The delete text gets its listener only after the icon tap, so deleting takes
                    // two taps, icon then text; the listener captures this row's contact, not its
                    // position.
                    holderAndroid.deleteText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // List.remove(Object) removes by equals from items2, which the picture
                            // provider also reads; the list is then redrawn and the removed
                            // contact is reported to the click listener.
                            items2.remove(contact);
                            notifyDataSetChanged();
                            if (contactClickListener != null) {
                                contactClickListener.onContactClick(contact);
                            }
                        }
                    });
                }
            });
        } else {
            holder.deleteImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Cached child views of one row, stored as that row's tag.
     */
    public class ViewHolder {
        TextView nameText;
        TextView groupText;
        TextView sectionText;
        TextView typeText;
        FrameLayout sectionContainer;
        ImageView headImage;
        ImageView lineImage;
        ImageView deleteImage;
        TextView deleteText;
        SwipeItem swipeItem;
    }

    /**
     * Subclasses map a list position to its Contact; getView, getSortName and isSortable all go
     * through this method.
     */
    public abstract Contact getContact(int pos);

    /**
     * Turns a list position into a small contact picture by reading the item at that position and
     * passing its thumb label to PictureInfo.newContactSmall.
     */
    public static abstract class ContactPictureProvider<T> extends ImageWorker.PictureProvider {

        private List<T> items;

        public ContactPictureProvider(List<T> items) {
            this.items = items;
        }

        public abstract String getThumbLabel(T value);

        @Override
        public PictureInfo getPictureInfo(int position) {
            // The list is read at call time, so removals from the shared list are seen; a position
            // outside it makes List.get throw IndexOutOfBoundsException.
            return PictureInfo.newContactSmall(getThumbLabel(items.get(position)));
        }

    }
}
