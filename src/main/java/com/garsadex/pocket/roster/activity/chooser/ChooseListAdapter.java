/*
 * Backs a list whose items are each either a Group, shown with its name and member count, or a
 * Contact, shown with its name and post, both in the same row layout. The owner supplies an
 * optional image loader for avatars and a single flag that enables or disables every row. The
 * items list is kept by reference, so changes the caller makes to it appear after the adapter is
 * notified.
 */
package com.garsadex.pocket.roster.activity.chooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 部门页的列表：下级部门（名称与人数）和成员（头像、姓名、职位）。
 */
public class ChooseListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Object> items;
    /**
     * When this is null, the photo view is left untouched and no avatar is requested.
     */
    private ImageWorker imageCache;
    /** 能否点选（如更换管理员时无权限则不能） */
    private boolean canChange = true;
    private int groupCount;
    private int memberCount;

    public ChooseListAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    public void setImageCache(ImageWorker imageCache) {
        this.imageCache = imageCache;
    }

    public void setCanChange(boolean canChange) {
        this.canChange = canChange;
    }

    /** 部门数与成员数 */
    public void setCounts(int groupCount, int memberCount) {
        this.groupCount = groupCount;
        this.memberCount = memberCount;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row shares one enabled state; when it is false, ListView treats every row as
        // unclickable.
        return canChange;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only a missing one is inflated. Passing the parent with
        // attachToRoot false lets the row take its layout params from the parent without being
        // added to it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
        }
        ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView sub = (TextView) convertView.findViewById(R.id.department_post);
        Object o = items.get(position);
        // The item's class decides the row content: groups put their member count in the subtitle
        // slot, contacts their post.
        if (o instanceof Group) {
            Group g = (Group) o;
            name.setText(g.name);
            sub.setText(String.valueOf(g.memberCount));
            if (imageCache != null) {
                imageCache.displayImage(PictureInfo.newGroupSmall(g.thumbLabel), g.name, photo);
            }
        } else if (o instanceof Contact) {
            Contact c = (Contact) o;
            name.setText(c.name);
            // A null post becomes an empty string, so a recycled row does not keep the previous
            // contact's post.
            sub.setText(c.post == null ? "" : c.post);
            if (imageCache != null) {
                imageCache.displayImage(PictureInfo.newContactSmall(c.thumbLabel), c.name, photo);
            }
        }
        // This mirrors isEnabled, so the row's drawn state follows the same flag as its
        // clickability.
        convertView.setEnabled(canChange);
        return convertView;
    }
}
