/*
 * Renders a contact's avatar and name into views and builds its display text, treating a null
 * contact the same as one flagged deleted. displayContact and displayContactWithName first try
 * applyDeletedState. For a deleted contact the name gets a placeholder string and the avatar gets
 * the image worker's default; otherwise the small avatar is loaded and the name shown. In both
 * cases the avatar and name open person details when the server id is positive. The text helpers
 * add an off-status label for contacts on leave.
 */
package com.garsadex.pocket.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

public class ContactViewUtils {

    public static void setDeletedImage(ImageView iv, final TextView nameTv, ImageWorker imageWorker, final long contactServerId) {
        // The listener is attached before the default image, and a null view or a null image
        // worker is simply skipped.
        setDeletedClickListener(iv, nameTv, contactServerId);
        if (imageWorker != null && iv != null) {
            imageWorker.setDefaultImage(iv);
        }
    }
    /**
     * Shared by the deleted and live paths; it opens details from the server id alone, building a
     * Contact that carries only that id.
     */
    private static void setDeletedClickListener (ImageView iv, final TextView nameTv, final long contactServerId) {
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A server id of zero or below opens nothing, so the views stay clickable but do
                // nothing.
                if (contactServerId > 0) {
                    Contact c = new Contact();
                    c.serverId = contactServerId;
                    AppRouter.PersonDetailIntents.startPersonDetail(v.getContext(), c, true);
                }
            }
        };
        if (nameTv != null) {
            // This also overwrites the name with a placeholder, so callers showing a live name
            // must set it afterwards.
            nameTv.setText(R.string.null_str);
            nameTv.setOnClickListener(l);
        }
        if (iv != null) {
            iv.setOnClickListener(l);
        }
    }
    /**
     * A null contact counts as deleted, so callers that reach the non-deleted branch can safely
     * dereference the contact.
     */
    public static boolean isDeleted(Contact contact) {
        if (contact == null || contact.isDelete == IsDelete.YES) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * if below operations null means not used
     * @param iv
     * @param nameTv
     * @param imageWorker
     * @param ct
     * @param contactServerId
     * @return
     */
    public static boolean applyDeletedState(ImageView iv, final TextView nameTv, ImageWorker imageWorker, Contact ct, final long contactServerId) {
        if (isDeleted(ct)) {
            setDeletedImage(iv, nameTv, imageWorker, contactServerId);
            return true;
        } else {
            return false;
        }
    }
    /**
     * 联系人部分显示
     * 头像   名字
     * 返回的是是否被删除
     */
    public static boolean displayContact(View parent, ViewGroup container, ImageView iv,ImageWorker imageWorker, int sizeLimit, final TextView nameTv, Contact ct, final long contactServerId) {
        // Passes an empty name when ct is null; that case takes the deleted path anyway, so the
        // name is never shown.
        return displayContactWithName(parent, container, iv, imageWorker, sizeLimit, nameTv, ct, contactServerId, ct != null ? ct.getName() : "");
    }

    public static boolean displayContactWithName(View parent, ViewGroup container, ImageView iv,
            ImageWorker imageWorker, int sizeLimit, final TextView nameTv,
            Contact ct, final long contactServerId, String name) {
        if (applyDeletedState(iv, nameTv, imageWorker, ct, contactServerId)) {
            return true;
        } else {
            // Gives a live contact's avatar and name the same detail-opening listener; it also
            // writes the placeholder, which the setText below replaces.
            setDeletedClickListener(iv, nameTv, contactServerId);
            // ct is non-null here because isDeleted returned false.
            PictureInfo pictureInfo = PictureInfo.newContactSmall(ct.thumbLabel);
            if (imageWorker != null && iv != null) {
                //只下载小图
            	imageWorker.displayImageInView(pictureInfo, ct.name, iv, sizeLimit, parent, container, ct.thumbLabel);
            }

            // Must stay after setDeletedClickListener, or the placeholder it wrote would remain
            // visible.
            if (nameTv != null) {
                nameTv.setText(name);
            }
            return false;
        }
    }
    /**
     * 联系人名称显示
     */
    public static void setContactText(Context context, Contact ct, TextView contactTv) {
        if (contactTv == null) {
            return;
        }
        contactTv.setText(getContactDisplayName(context, ct));
    }

    /**
     * 联系人名称显示, TextImageNormalForm
     * @param context   Context
     * @param ct        Contact
     * @param formTv    TextImageNormalForm
     */
    public static void setContactForm(Context context, Contact ct, TextImageNormalForm formTv) {
        if (formTv == null) {
            return;
        }
        formTv.setValue(getContactDisplayName(context, ct));
    }

    /**
     * Example: a contact named A with work status LEAVE yields A followed by the off-status label
     * in parentheses; a deleted or null contact yields an empty string.
     */
    public static String getContactDisplayName(Context context, Contact ct) {
        String result = null;
        if (isDeleted(ct)) {
            result = "";
        }else {
            result = ct.workStatus == WorkStatus.LEAVE ? ct.name + "(" + context.getString(R.string.off_statued) + ")" : ct.name;
        }
        return result;
    }

    /**
     * 获得联系人名称显示文本
     * @param context
     * @param ct
     * @return
     */
    public static String getContactTitle(Context context, Contact ct) {
        // Same as getContactDisplayName, except a deleted or null contact gets the no-title string
        // instead of an empty one.
        String result = null;
        if (isDeleted(ct)) {
            result = context.getString(R.string.no_title);
        }else {
            result = ct.workStatus == WorkStatus.LEAVE ? ct.name + "(" + context.getString(R.string.off_statued) + ")" : ct.name;
        }
        return result;
    }
}
