/*
 * Adapter that shows people who viewed a report as rows with a 40dp avatar and a name. Rows are
 * built in code and reused through convertView, with the avatar at child 0 and the name at child
 * 1. Avatars are loaded through an image worker created once per adapter.
 */
package com.garsadex.pocket.workreport.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.List;

/**
 * 看过汇报的人: 每行头像和姓名.
 */
public class LooksPeopleAdapter<T extends Contact> extends BaseAdapter {
    private final Activity activity;
    private final List<T> contacts;
    /**
     * Created once with the adapter and shared by every row for loading small contact avatars.
     */
    private final ImageWorker avatarWorker;

    public LooksPeopleAdapter(Activity activity, List<T> contacts) {
        this.activity = activity;
        this.contacts = contacts;
        this.avatarWorker = new ImageWorker2(activity).imageFetcher;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView and getItem are not called for it.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public T getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Converts dp to whole pixels for the current screen; for example, 40dp at density 2.0 gives
     * 80px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its children, so only a null convertView builds new views.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(15), dp(8), dp(15), dp(8));
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            ImageView avatar = new ImageView(activity);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(avatar, new LinearLayout.LayoutParams(dp(40), dp(40)));
            TextView name = new TextView(activity);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setTextColor(0xFF333333);
            name.setPadding(dp(12), 0, 0, 0);
            // Weight 1 with zero width makes the name fill the space left after the avatar.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        T contact = getItem(position);
        // Children are found by position, which relies on the avatar being added before the name.
        ImageView avatar = (ImageView) row.getChildAt(0);
        TextView name = (TextView) row.getChildAt(1);
        name.setText(contact == null ? "" : contact.getName());
        // A null contact gets an empty name and no image request, so a recycled row may still show
        // its previous avatar.
        if (contact != null) {
            avatarWorker.displayImage(PictureInfo.newContactSmall(contact.thumbLabel), contact.name, avatar);
        }
        return row;
    }
}
