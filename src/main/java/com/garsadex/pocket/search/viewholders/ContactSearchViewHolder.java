/*
 * Abstract base for contact rows. initViews looks up the views and pushes the head image 8dp in
 * from the left. bindAvatar fills in the keyword-highlighted name, the optional no-permit marker,
 * the avatar, department and post, and the unactivated tag. Contacts in the INIT state are dimmed,
 * and a suffix is appended for admin contacts. Nothing beyond the click listener is bound when the
 * row has no contact.
 */
package com.garsadex.pocket.search.viewholders;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.roster.service.ContactAvatarService;
import com.garsadex.pocket.search.vo.SearchRosterLineVo;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

/**
 * 联系人
 */
public abstract class ContactSearchViewHolder extends BaseSearchViewHolder<SearchRosterLineVo> {

    public ImageView headImage;
    public TextView nameText;

    public TextView groupText;

    public TextView positionText;

    public TextView unactivatedText;

    public View noPermitView;

    /**
     * Subclasses return true to show noPermitView; with the default false that view's visibility
     * is never touched here.
     */
    public boolean shouldShowNoPermit() {
        return false;
    }

    public ContactSearchViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews(View itemView) {
        headImage = (ImageView) itemView.findViewById(R.id.img_contact_head);
        final ViewGroup.LayoutParams params = headImage.getLayoutParams();
        // The margin is only applied when the head image sits in a RelativeLayout; other parent
        // layouts keep their own margins.
        if (params instanceof RelativeLayout.LayoutParams) {
            final RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) params;
            int left = DensityUtils.dpToPx(itemView.getResources(), 8);
            rparams.leftMargin = left;
        }

        // Some row layouts may not contain this view, in which case findViewById returns null;
        // that is why bindAvatar checks it for null.
        unactivatedText = (TextView) itemView.findViewById(R.id.txt_unactivite);

        nameText = (TextView) itemView.findViewById(R.id.txt_contact_name);
        groupText = (TextView) itemView.findViewById(R.id.txt_contact_group);

        positionText = (TextView) itemView.findViewById(R.id.position);

        noPermitView = itemView.findViewById(R.id.tv_no_permit);
    }

    @Override
    public void bindClickListener(SearchRosterLineVo t, String keyword) {
        // Delegates unchanged, so contact rows use the base click handler that calls onItemClick.
        super.bindClickListener(t, keyword);
    }

    @Override
    public void bindAvatar(SearchRosterLineVo t, String keyword, ImageWorker imageWorker) {
        super.bindAvatar(t, keyword, imageWorker);

        final Context context = itemView.getContext();
        // Start binding data.
        {
            if (t.contact != null) {
                Contact contact = t.contact;
                // setname
                try {
                    // Any Exception or Error from building the highlighted name falls back to the
                    // plain name, so the row is never left without a name.
                    nameText.setText(ClipboardUtils.getHighlightedName(contact, keyword, context.getResources()
                            .getColor(R.color.color_red_orange)));
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    nameText.setText(contact.getName());
                }
                // Visibility follows ContactAvatarService.isRestricted for every bind, so a
                // recycled row does not keep a stale marker.
                if (shouldShowNoPermit()) {
                    noPermitView.setVisibility(ContactAvatarService.isRestricted(contact) ? View.VISIBLE : View.GONE);
                }
                // set head icon
                imageWorker.displayImage(PictureInfo.newContactSmall(contact.getThumbLabel()), contact.name, headImage);
                // set group

                groupText.setText(
                        TextUtils.isEmpty(contact.getDepartment()) ? "" : contact.getDepartment());

                positionText.setText(TextUtils.isEmpty(contact.getPost())?"":contact.getPost());

                // set unactivated tag
                if (unactivatedText != null) {
                    // Both the INIT and non-INIT branches set visibility, because recycled rows
                    // otherwise keep the previous contact's tag.
                    if (contact.workStatus == WorkStatus.INIT) {
                        unactivatedText.setVisibility(View.VISIBLE);
                    } else {
                        unactivatedText.setVisibility(View.GONE);
                    }
                }
                {
                    // Every view's alpha and colours are set in both branches for the same
                    // recycling reason; the alpha call is skipped on HONEYCOMB (API 11) and older.
                    if (contact.getWorkStatus() == WorkStatus.INIT) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                            headImage.setAlpha(0.5f);
                        }

                        nameText.setTextColor(context.getResources().getColor(R.color.alpha_text_color_black_info));
                        positionText.setTextColor(context.getResources().getColor(R.color.alpha_text_color_gray_info));
                        groupText.setTextColor(context.getResources().getColor(R.color.alpha_text_color_gray_info));
                    } else {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                            headImage.setAlpha(1f);
                        }

                        nameText.setTextColor(context.getResources().getColor(R.color.text_color_black_info));
                        positionText.setTextColor(context.getResources().getColor(R.color.text_color_gray_info));
                        groupText.setTextColor(context.getResources().getColor(R.color.text_color_gray_info));
                    }
                }
                // The admin suffix is appended after the name has been set, so it follows the
                // highlighted text; setting the name afterwards would wipe it.
                if (t.contact.pidType == PidType.ADMIN) {
                    nameText.append(context.getResources().getString(R.string.privilege_manager_append));
                }
            }
        }
    }

}
