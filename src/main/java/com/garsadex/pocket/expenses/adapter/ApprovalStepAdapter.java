/*
 * Renders a vertical list of approval steps, one row per ApprovalStepEntity, each inflated from
 * expenses_approval_step. getView hands each position to bindItemView, which fills the avatar,
 * name and description from the step's Contact and adjusts the row by whether it is first, last or
 * in between. The first row's description is the submitter title from getTitle, which setTitle can
 * override. ApprovalStepEntity carries the contact and a checked flag and can travel through a
 * Parcel.
 */
package com.garsadex.pocket.expenses.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.procuratorate.R;

import java.util.List;

public class ApprovalStepAdapter extends BaseListAdapter<ApprovalStepAdapter.ApprovalStepEntity> {
    /**
     * Image fetcher from ImageWorker2, used for every avatar: it either loads the contact's small
     * picture or falls back to the default image.
     */
    private ImageWorker imageLoader2;
    // 发起人
    private String title;

    public ApprovalStepAdapter(Context context, List<ApprovalStepEntity> items2) {
        super(context, items2);
        imageLoader2 = new ImageWorker2(context).getImageFetcher();
    }

    /**
     * Returns the title given to setTitle, or the submit_expenses_title string when that is null
     * or empty, so the first row never shows a blank label.
     */
    public String getTitle() {
        return TextUtils.isEmpty(title) ? getStringRes(R.string.submit_expenses_title) : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindItemView(position, items2.get(position), convertView, parent);
    }

    /**
     * One approval step: the contact to show, which may be null and then renders as a placeholder
     * row, and a checked flag.
     */
    public static class ApprovalStepEntity implements Parcelable {
        public Contact contact;
        public boolean checked = false;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the Parcel constructor: contact first, then checked as a
            // single byte, 1 for true and 0 for false.
            dest.writeParcelable(this.contact, flags);
            dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        }

        public ApprovalStepEntity() {
        }

        protected ApprovalStepEntity(Parcel in) {
            this.contact = in.readParcelable(Contact.class.getClassLoader());
            // Any non-zero byte reads back as true.
            this.checked = in.readByte() != 0;
        }

        public static final Creator<ApprovalStepEntity> CREATOR = new Creator<ApprovalStepEntity>() {
            public ApprovalStepEntity createFromParcel(Parcel source) {
                return new ApprovalStepEntity(source);
            }

            public ApprovalStepEntity[] newArray(int size) {
                return new ApprovalStepEntity[size];
            }
        };
    }

    /**
     * 绑定审批步骤项：第一项显示标题，最后一项显示底部布局
     */
    private View bindItemView(final int position, ApprovalStepEntity entity, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call, so nothing carries over from an earlier binding.
        View v = inflater.inflate(R.layout.expenses_approval_step, parent, false);
        ImageView iv_head = (ImageView) v.findViewById(R.id.iv_img_head);
        TextView tv_opreator_name = (TextView) v.findViewById(R.id.tv_opreator_name);
        TextView tv_opreator_desc = (TextView) v.findViewById(R.id.tv_opreator_desc);
        LinearLayout ll_bottom_layout = (LinearLayout) v.findViewById(R.id.ll_bottom_layout);
        LinearLayout iconLayout = (LinearLayout) v.findViewById(R.id.ll_icon_layout);


        // Only a present contact that is not flagged as deleted gets a real row; otherwise the
        // else branch shows the default avatar, no tap action and the workflow_wu text.
        if (entity.contact != null
                && entity.contact.isDelete != IsDelete.YES) {

            tv_opreator_name.setText(entity.contact.name);

            if (entity.contact.isDelete() == IsDelete.YES) {
                imageLoader2.setDefaultImage(iv_head);
            } else {
                // A contact on leave keeps the name with the expenses_contact_leave_title text
                // appended.
                if (entity.contact.workStatus == WorkStatus.LEAVE) {
                    tv_opreator_name.setText(entity.contact.name + getStringRes(R.string.expenses_contact_leave_title));
                }
                PictureInfo sPathInfo = PictureInfo.newContactSmall(entity.contact.thumbLabel);
                imageLoader2.displayImage(sPathInfo, entity.contact.name,
                        iv_head);
            }
            // The server id is copied to a final local so the click listener can open that
            // person's detail page.
            final long serverId = entity.contact.serverId;
            iv_head.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any exception from opening the detail page is printed and swallowed, so a
                    // tap on the avatar does not crash the list.
                    try {
                        RosterNavigator.openPersonDetail(context,
                                serverId);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            });


            // Row 0 is the submitter and shows the title in orange; later rows show department and
            // post joined by a space, each null turned into an empty string, so a null department
            // with post Manager gives a leading space before Manager.
            if (position == 0) {
                tv_opreator_desc.setText(getTitle());
                tv_opreator_desc.setTextColor(context.getResources().getColor(R.color.expenses_ff7f00));
            } else {
                tv_opreator_desc.setText(emptyIfNull(entity.contact.department) + " " + emptyIfNull(entity.contact.post));
                tv_opreator_desc.setTextColor(context.getResources().getColor(R.color.workflow_999999));
            }

        } else {
            imageLoader2.setDefaultImage(iv_head);
            iv_head.setOnClickListener(null);
            tv_opreator_name.setText(R.string.workflow_wu);
            tv_opreator_desc.setText("");
        }

        // Only the last row shows the bottom layout; with a single item, row 0 is both first and
        // last and gets the title and the bottom layout.
        if (position == items2.size() - 1) {
            ll_bottom_layout.setVisibility(View.VISIBLE);
        } else {
            ll_bottom_layout.setVisibility(View.GONE);

        }

        // The icon column is pulled up by a negative top margin, expense_step_margin1 for the
        // first row and expense_step_margin2 for the rest; the cast requires the icon layout to
        // sit inside a RelativeLayout.
        if (position != 0) {

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iconLayout.getLayoutParams();
            lp.topMargin = -context.getResources().getDimensionPixelSize(R.dimen.expense_step_margin2);
            iconLayout.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iconLayout.getLayoutParams();
            lp.topMargin = -context.getResources().getDimensionPixelSize(R.dimen.expense_step_margin1);
            iconLayout.setLayoutParams(lp);

        }

        return v;
    }


    /**
     * Maps null to an empty string so the concatenation never prints the word null.
     */
    private String emptyIfNull(String str) {
        return str == null ? "" : str;
    }

}
