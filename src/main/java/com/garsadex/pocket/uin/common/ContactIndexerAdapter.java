/*
 * Shows contacts in a section-indexed list, one row per contact with an avatar, a name and a
 * department-plus-post line. Rows read from items2 by position. The avatar goes through the
 * ImageWorker given in setImageLoader, whose provider turns an index into a small contact picture.
 * Sorting and section letters come from each contact's name acronym through getSortName and
 * isSortable.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.adapters.SectionIndexAdapter;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.swipelib2.SwipeItem;
import com.garsadex.procuratorate.R;

import java.util.List;

public class ContactIndexerAdapter extends SectionIndexAdapter<Contact> {

    /**
     * Holds the last value passed to setSectionsVisible.
     */
    private boolean editable = false;
    /**
     * Set only by setImageLoader; getView dereferences it, so that call must come before any row
     * is drawn.
     */
    private ImageWorker imageFetcher;

    private Gson gson;

    public ContactIndexerAdapter(Context context, List<Contact> items) {
        super(context, items);
    }

    @Override
    public void setImageLoader(ImageWorker pictureLoader) {
        this.imageFetcher = pictureLoader;
        // The provider looks up the contact at the same index that getView passes, and a null
        // contact gets an empty thumb label.
        pictureLoader.setProvider(new ImageWorker.PictureProvider() {
            @Override
            public PictureInfo getPictureInfo(int index) {

                Contact contact = items2.get(index);
                PictureInfo info = PictureInfo.newContactSmall(contact != null ? contact.getThumbLabel() : "");
                if (gson == null) {
                    gson = new Gson();
                }
                return info;
            }
        });

    }

    @Override
    public void setSectionsVisible(boolean visible) {
        this.editable = visible;
        // Rebinds every visible row after the flag changes.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        // Views are looked up once per inflated row; the delete icon and section container are
        // hidden only here, so recycled rows keep them hidden.
        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = inflater.inflate(R.layout.item_indexer_contact, parent, false);

            holder.nameText = (TextView) convertView.findViewById(R.id.txt_contact_name);
            holder.headImage = (ImageView) convertView.findViewById(R.id.img_contact_head);
            holder.sectionText = (TextView) convertView.findViewById(R.id.txt_sections);
            holder.groupText = (TextView) convertView.findViewById(R.id.txt_contact_group);
            holder.sectionContainer = (FrameLayout) convertView.findViewById(R.id.frame_section_container);
            holder.lineImage = (ImageView) convertView.findViewById(R.id.img_line);
            holder.typeText = (TextView) convertView.findViewById(R.id.txt_type);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.img_del);
            holder.swipeItem = (SwipeItem)convertView.findViewById(R.id.swipe);
            holder.deleteText = (TextView) convertView.findViewById(R.id.privilege_item_right_delete);
            holder.deleteImage.setVisibility(View.GONE);
            holder.sectionContainer.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        Contact c = items2.get(position);

        // The picture info comes from the provider installed in setImageLoader, and the contact's
        // name is passed along with it.
        imageFetcher.displayImage(imageFetcher.getProvider().getPictureInfo(position), c.name, holder.headImage);
        holder.nameText.setText(c.getName());
            String department = c.getDepartment();
            String post = c.getPost();
            // Missing parts become empty strings, so department "Sales" with no post shows "Sales
            // " rather than "Sales null".
            department = department == null ? "" : department;
            post = post == null ? "" : post;
            // Closing the swipe item stops a recycled row from showing the previous contact's
            // swiped-open state.
            holder.swipeItem.close();
            holder.groupText.setText(department + " " + post);


        return convertView;
    }

    /**
     * 获取sortName.
     */

    @Override
    public String getSortName(int position) {
        // Unlike isSortable, this does no bounds or empty check, so callers should only ask for
        // valid positions.
        return items2.get(position).getNameAcronym();
    }
    @Override
    public boolean isSortable(int position) {
        // Returns true only when the position exists and its acronym is non-empty.
        return items2!=null&&items2.size()>position&&!TextUtils.isEmpty(items2.get(position).getNameAcronym());
    }

    /**
     * Caches the row's views in the convertView tag so getView skips repeated findViewById calls
     * on reuse.
     */
    public class ContactViewHolder {
        TextView nameText;
        ImageView headImage;
        TextView sectionText;
        TextView groupText;
        FrameLayout sectionContainer;
        ImageView lineImage;
        TextView typeText;
        ImageView deleteImage;
        TextView deleteText;
        SwipeItem swipeItem;
    }
}
