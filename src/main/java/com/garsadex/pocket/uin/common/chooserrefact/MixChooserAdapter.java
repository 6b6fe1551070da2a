/*
 * Renders a mixed list of departments (Group or EmptyGroupMarker items) and contacts as two row
 * layouts with a checkbox on each contact. getItemViewType sorts each item into type 0 (contact)
 * or type 1 (department), and getView inflates and fills a holder for that type. It then sets the
 * divider line and the section header by comparing the item with its neighbours. Check state comes
 * from the shared roster chooser plus the list given through setSelectedContacts. Header counts
 * come from setCounts, and setImageFetcher must be called before any contact row is drawn because
 * getView dereferences the fetcher.
 */
package com.garsadex.pocket.uin.common.chooserrefact;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.RosterChooserAdapter;
import com.garsadex.pocket.roster.activity.chooser.ContactSelection;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人与部门混合选择适配器
 */
public class MixChooserAdapter extends BaseMixAdapter<Object> {

    /**
     * Shared selection taken from the application instance; getView asks it whether each
     * selectable contact is already chosen.
     */
    private ContactSelection chooserHelper;
    /**
     * Contacts in this list are drawn checked and disabled, so the user cannot clear them here.
     * The setter replaces the whole list, which must stay non-null because getView calls contains
     * on it.
     */
    private List<Contact> selectedContacts = new ArrayList<Contact>();

    /**
     * The counts shown in the section headers, for example "(3)"; they come only from setCounts
     * and are not derived from items.
     */
    private int deptCount;
    private int contactCount;

    /**
     * Used for every contact row's avatar, so it must be set before the first contact row is
     * bound.
     */
    private ImageWorker imageFetcher;

    /**
     * Instantiates a new mix chooser adapter.
     *
     * @param context the context
     * @param list    the list
     */
    public MixChooserAdapter(Context context, List<Object> list) {
        super(context, list);
        this.chooserHelper = MoaApplication.getInstance2().getRosterChooser();
    }

    public void setImageFetcher(ImageWorker imageFetcher) {
        this.imageFetcher = imageFetcher;

    }

    public void setSelectedContacts(List<Contact> selectedContacts) {
        this.selectedContacts = selectedContacts;
    }

    /**
     * The contact count comes first in the arguments, the reverse of the field order.
     */
    public void setCounts(int contactCount, int deptCount) {
        this.deptCount = deptCount;
        this.contactCount = contactCount;
    }

    /**
     * Stored as the row's tag so a recycled row skips findViewById. contactName and headImage are
     * filled only for contact rows.
     */
    private class ViewHolder {
        TextView contactName;
        ImageView headImage;
        TextView groupText;
        ImageView lineImage;
        FrameLayout layoutSections;
        TextView sectionText;
        CheckBox chooseCheck;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            switch (getItemViewType(position)) {
                case 0:
                    // Inside this block, contact rows get an 8dp left margin on the avatar,
                    // converted to pixels through the display density (density 2 gives 16px). The
                    // margin is applied only when the avatar sits in a RelativeLayout.
                    view = inflater.inflate(R.layout.item_costruct_user_choose, parent, false);
                    holder.contactName = (TextView) view.findViewById(R.id.txt_contact_name);
                    holder.headImage = (ImageView) view.findViewById(R.id.img_contact_head);
                    ViewGroup.LayoutParams headImageParam = holder.headImage.getLayoutParams();
                    if (headImageParam instanceof RelativeLayout.LayoutParams) {
                        ((RelativeLayout.LayoutParams) headImageParam).leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
                    }
                    break;
                case 1:
                    view = inflater.inflate(R.layout.item_costruct_group_choose, parent, false);
                    break;
                default:
                    // The unknown type is only logged here.
                    AppLogger.info("MixChooserAdapter", "can not distinguish the item view type! ");
                    break;
            }
            // These lookups run for both layouts. For types other than 0 and 1 the view is still
            // null here and this throws, so only items of type 0 or 1 may reach getView.
            holder.layoutSections = (FrameLayout) view.findViewById(R.id.layout_sections);
            holder.sectionText = (TextView) view.findViewById(R.id.txt_sections);
            holder.chooseCheck = (CheckBox) view.findViewById(R.id.check_choose);
            holder.groupText = (TextView) view.findViewById(R.id.txt_contact_group);
            holder.lineImage = (ImageView) view.findViewById(R.id.img_line);
            view.setTag(holder);
        } else {
            // Android hands back a recycled row of the same view type, so the tag always holds a
            // holder built for this layout.
            holder = (ViewHolder) view.getTag();
        }
        final Object contactEntity = items.get(position);
        // The divider is hidden where a department row is directly followed by a contact, because
        // the contact header starts there, and on the last row. For [Group, Contact] the line at
        // position 0 is hidden; for [Group, Group] it stays visible.
        if (position < items.size() - 1) {
            if (items.get(position + 1) instanceof Contact && (contactEntity instanceof Group || contactEntity instanceof RosterChooserAdapter.EmptyGroupMarker)) {
                holder.lineImage.setVisibility(View.GONE);
            } else {
                holder.lineImage.setVisibility(View.VISIBLE);
            }
        } else if (position == items.size() - 1) {
            holder.lineImage.setVisibility(View.GONE);
        }

        switch (getItemViewType(position)) {
            case 0:
                //联系人
                final Contact contact = (Contact) contactEntity;
                //处理部门
                String dept = contact.getDepartment();

                //去掉多级部门中的/
                if (!TextUtils.isEmpty(dept)) {
                    dept = dept.replace("/", "");
                }
                // The second text line shows the contact's post, or an empty string when there is
                // none.
                holder.groupText.setText(TextUtils.isEmpty(contact.getPost()) ? "" : contact.getPost());

                holder.contactName.setText(contact.getName());
                // The picture info is looked up by adapter position, so the fetcher's provider
                // must index the same list as items.
                imageFetcher.displayImage(imageFetcher.getProvider().getPictureInfo(position), contact.name, holder.headImage);
                // Contacts in INIT status are dimmed and their checkbox is hidden, which makes
                // them unselectable. Alpha is only set above HONEYCOMB.
                if (contact.getWorkStatus() == WorkStatus.INIT) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                        holder.headImage.setAlpha(0.5f);
                    }
                    holder.contactName.setTextColor(context.getResources().getColor(R.color.alpha_text_color_black_info));
                    holder.groupText.setTextColor(context.getResources().getColor(R.color.alpha_text_color_gray_info));
                    holder.chooseCheck.setVisibility(View.INVISIBLE);
                } else {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                        holder.headImage.setAlpha(1f);
                    }
                    // Colors and alpha are reset in both branches because a recycled row may still
                    // carry the dimmed look of an INIT contact.
                    holder.contactName.setTextColor(context.getResources().getColor(R.color.text_color_black_info));
                    holder.groupText.setTextColor(context.getResources().getColor(R.color.text_color_gray_info));
                    holder.chooseCheck.setVisibility(View.VISIBLE);
                    // The chooser's state is applied first. A contact in selectedContacts then
                    // overrides it to checked and disabled. The else branch must re-enable the
                    // box, or a recycled row would stay locked.
                    holder.chooseCheck.setChecked(chooserHelper.contains(contact));
                    if (selectedContacts.contains(contact)) {
                        holder.chooseCheck.setChecked(true);
                        holder.chooseCheck.setEnabled(false);
                    } else {
                        holder.chooseCheck.setEnabled(true);
                    }
                }
                break;
            case 1:
                //部门
                if (contactEntity instanceof Group) {
                    Group group = (Group) contactEntity;
                    holder.groupText.setText(group.getName());
                } else {
                    holder.groupText.setText("");
                }
                break;
        }

        // The first row always shows a header. If the list starts with a department, the header
        // reads the department title with deptCount (deptCount 3 gives "<dept_title>(3)");
        // otherwise it reads the contact title with contactCount.
        if (position == 0) {
            holder.layoutSections.setVisibility(View.VISIBLE);
            if (getItemViewType(position) == 1) {
                holder.sectionText.setText(context.getString(R.string.dept_title) + "(" + deptCount + ')');
            } else {
                holder.sectionText.setText(R.string.contact);
                holder.sectionText.append("(" + contactCount + ')');
            }
        } else {
            // Later rows show a header only at a department-to-contact boundary. The list is
            // therefore expected to hold all departments before all contacts, or the contact
            // header would repeat.
            holder.layoutSections.setVisibility(View.GONE);
            Object contactEntityLast = items.get(position - 1);
            //当由部门进入联系人的时候显示标题头
            if ((contactEntityLast instanceof Group && contactEntity instanceof Contact)
                    || (contactEntityLast instanceof RosterChooserAdapter.EmptyGroupMarker && contactEntity instanceof Contact)) {
                if (null != holder.layoutSections) {
                    holder.layoutSections.setVisibility(View.VISIBLE);
                }
                holder.sectionText.setVisibility(View.VISIBLE);
                holder.sectionText.setText(R.string.contact);
                holder.sectionText.append("(" + contactCount + ')');
            } else {
                if (null != holder.layoutSections) {
                    holder.layoutSections.setVisibility(View.GONE);
                }
            }

        }


        return view;
    }


    // 1为部门，0是联系人
    @Override
    public int getItemViewType(int position) {
        Object entity = items.get(position);
        if (entity instanceof Contact)
            return 0;
        else if (entity instanceof Group || entity instanceof RosterChooserAdapter.EmptyGroupMarker)
            return 1;
        else
            return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // This must match the two types getItemViewType returns for known items. The list view
        // then keeps separate recycle pools, and a recycled row always has its layout's views.
        return 2;
    }
}
