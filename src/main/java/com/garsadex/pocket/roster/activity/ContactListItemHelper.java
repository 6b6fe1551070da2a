/*
 * Fills one contact row for a list adapter and opens a contact's detail screen. getView reuses
 * convertView when one is passed, reading its child views from a ViewHolder stored in the view's
 * tag. When none is passed, it inflates item_contact. A null contact and a contact flagged as
 * deleted get the same placeholder: no_title text, an empty subtitle and a rounded default avatar.
 * Any other contact shows its name, department and post, and an avatar loaded through the supplied
 * ImageWorker.
 */
package com.garsadex.pocket.roster.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.procuratorate.R;

public class ContactListItemHelper {
    /**
     * Holds the three child views, looked up once per inflated row, so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        public ImageView photo;
        public TextView nameText;
        public TextView postText;
        
        public ViewHolder(View layout) {
            photo = (ImageView) layout.findViewById(R.id.photo);
            nameText = (TextView) layout.findViewById(R.id.name);
            postText = (TextView) layout.findViewById(R.id.department_post);
        }
    }
    
    public View getView(Contact contact, ImageWorker imageWorker, View convertView, ViewGroup parent, LayoutInflater inflater)
    {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // Assumes every recycled view was inflated here, because only those rows carry a
            // ViewHolder tag.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if(contact!=null)
        {
            if(contact.isDelete==IsDelete.YES){
                viewHolder.nameText.setText(R.string.no_title);
                // Clears the subtitle on purpose, since a recycled row may still show an earlier
                // contact's text.
                viewHolder.postText.setText("");
                Bitmap bitmap = BitmapUtils.decodeResource(MoaApplication.getInstance2().getResources(), R.drawable.ic_user_default);
                viewHolder.photo.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap));
            }else {
                viewHolder.nameText.setText(contact.name);
                String department = contact.department;
                if (TextUtils.isEmpty(department))
                    department = "";
                String post = contact.post;
                if (TextUtils.isEmpty(post))
                    post = "";
                StringBuilder departmentAndPost = new StringBuilder("");
                // The space is added only when a department exists. "Sales" and "Manager" give
                // "Sales Manager", an empty department gives "Manager", and both empty give an
                // empty subtitle.
                if (!TextUtils.isEmpty(department))
                    departmentAndPost.append(department).append(" ");
                departmentAndPost.append(post);
                viewHolder.postText.setText(departmentAndPost);
                // The avatar comes from the small contact picture built from thumbLabel, loaded
                // into this row's ImageView.
                imageWorker.displayImage(PictureInfo.newContactSmall(contact.thumbLabel), contact.name, viewHolder.photo);
            }
        }else{
            viewHolder.nameText.setText(R.string.no_title);
            viewHolder.postText.setText("");
            Bitmap bitmap = BitmapUtils.decodeResource(MoaApplication.getInstance2().getResources(), R.drawable.ic_user_default);
            viewHolder.photo.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap));
        }
        return convertView;
    }
    
    public void openContactDetail(Context context, Contact contact) {
        // A null contact does nothing; otherwise only the server id is used for navigation.
        if (contact != null) {
            RosterNavigator.openPersonDetail(context, contact.serverId);
        }
    }
}
