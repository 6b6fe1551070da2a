/*
 * Draws the rows of the limit-see list and passes row taps and delete taps back to the activity by
 * position. getView reuses a ViewHolder and, for each row, sets the name according to the row
 * type, shows a section header when the type differs from the previous row, and fits the can-see
 * text into the available width. Delete mode is switched by the activity; it shows the delete
 * icons and narrows the text width. initWidths has to run before any row is drawn, since both
 * widths start at zero.
 */
package com.garsadex.pocket.roster.activity.limitsee;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.vo.LimitSeeNumberVo;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

public class LimitSeeSettingController {

    /**
     * Positions are the adapter positions stored in the holder when the row was last bound.
     */
    public static interface Listener {
        public void onClickItem(int position);
        public void onDeleteItem(int position);
    }

    private Listener listener;
    private boolean deleteMode = false;
    private int fullTextWidth;
    private int shortTextWidth;

    public void initWidths(Activity activity) {
        Resources resources = activity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The full width is the screen width minus 164dp, and delete mode takes another 42dp for
        // the icon. If those dp values come to 492 px and 126 px on a 1080 px screen, the widths
        // are 588 px and 462 px.
        fullTextWidth = metrics.widthPixels - DensityUtils.dpToPx(activity, 164);
        shortTextWidth = fullTextWidth - DensityUtils.dpToPx(activity, 42.0F);
    }

    protected LimitSeeNumberVo getItem(List<LimitSeeNumberVo> list, int position) {
        return list.get(position);
    }

    public View getView(Activity activity, List<LimitSeeNumberVo> list, int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_limit_see_number, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LimitSeeNumberVo vo = getItem(list, position);
        if (vo != null) {
            // A recycled view gets its current position and listener again on every bind, so a tap
            // reports the row it now shows.
            holder.position = position;
            holder.listener = listener;
            holder.deleteView.setOnClickListener(holder);
            holder.totalView.setOnClickListener(holder);
            // Type 1 rows show the contact's name and type 2 rows the group's name; a missing
            // object clears the text left over from the recycled view.
            if (vo.type == 1) {
                // contact
                if (vo.contact != null) {
                    holder.nameView.setText(vo.contact.name);
                } else {
                    holder.nameView.setText("");
                }
            } else if (vo.type == 2) {
                // group
                if (vo.group != null) {
                    holder.nameView.setText(vo.group.name);
                } else {
                    holder.nameView.setText("");
                }
            }
            bindRange(activity, vo, holder.rangeView, holder.rangeMoreView);
            holder.deleteView.setVisibility(isDeleteMode()? View.VISIBLE : View.GONE);

            // Rows are expected to be grouped by type. For types [1, 1, 2], headers appear at
            // positions 0 (contacts) and 2 (departments).
            if (isSectionStart(list, vo, position)) {
                holder.sectionView.setVisibility(View.VISIBLE);
                if (vo.type == 1) {
                    holder.sectionView.setText(R.string.contact);
                }
                if (vo.type == 2) {
                    holder.sectionView.setText(R.string.section_title_of_depart);
                }
            } else {
                holder.sectionView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public boolean isSectionStart(List<LimitSeeNumberVo> list, LimitSeeNumberVo vo, int position) {
        if(position == 0) {
            return true;
        }
        LimitSeeNumberVo lastVo = getItem(list, position - 1);
        // A null previous row gives no header.
        if (lastVo == null) {
           return false;
        }
        return lastVo.type != vo.type;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    private void bindRange(Activity activity, LimitSeeNumberVo vo, TextView rangeView, TextView rangeMoreView) {
        // The choice is made on the id lists, not the object lists; when both are empty the row
        // shows the text for all.
        if (CollectionUtils.isNotEmpty(vo.canSeePids) || CollectionUtils.isNotEmpty(vo.canSeeGids)) {
            String text = buildRangeText(activity, vo.canSeeGroups, vo.canSeeContacts);
            int width = isDeleteMode()? shortTextWidth : fullTextWidth;

            // Text that fits in three lines at the current width is shown whole. Otherwise it is
            // cut to two lines and a count line is shown, for example 4 groups and 10 people
            // joined by a comma.
            if (ClipboardUtils.fitsWithinLines(rangeView, width, 3, text)) {
                rangeView.setMaxLines(3);
                rangeView.setText(text);
                rangeMoreView.setVisibility(View.GONE);
            } else {
                rangeView.setText(text);
                rangeView.setMaxLines(2);
                rangeMoreView.setVisibility(View.VISIBLE);
                StringBuffer moreText = new StringBuffer();
                if (CollectionUtils.isNotEmpty(vo.canSeeGroups)) {
                    moreText.append(activity.getString(R.string.domain_limit_see_number_number_group, String.valueOf(vo.canSeeGroups.size())));
                }
                if (CollectionUtils.isNotEmpty(vo.canSeeContacts)) {
                    if (moreText.length() != 0) {
                        moreText.append(",");
                    }
                    moreText.append(activity.getString(R.string.domain_limit_see_number_number_people, String.valueOf(vo.canSeeContacts.size())));
                }
                rangeMoreView.setText(activity.getString(R.string.domain_limit_see_number_range_part_more, moreText.toString()));
            }
        } else {
            rangeView.setText(R.string.domain_limit_see_number_range_all);
            rangeMoreView.setVisibility(View.GONE);
        }
    }

    private String buildRangeText(Activity activity, List<Group> groups, List<Contact> contacts) {
        StringBuffer text = new StringBuffer();
        // divide stays true until the first name is written, so separators fall only between
        // names. Null entries are skipped, and groups come before contacts.
        boolean divide = true;
        if(CollectionUtils.isNotEmpty(groups)) {
            for (Group group : groups) {
                if (group == null) {
                    continue;
                }
                if (divide) {
                    divide = false;
                } else {
                    text.append("、");
                }
                text.append(group.name);
            }
        }
        if(CollectionUtils.isNotEmpty(contacts)) {
            for (Contact contact : contacts) {
                if (contact == null) {
                    continue;
                }
                if (divide) {
                    divide = false;
                } else {
                    text.append("、");
                }
                text.append(contact.name);
            }
        }
        return activity.getString(R.string.domain_limit_see_number_range_part, text.toString());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public static class ViewHolder implements View.OnClickListener {
        public View itemView;
        public TextView sectionView;
        public ImageView deleteView;
        public TextView nameView;
        public TextView rangeView;
        public TextView rangeMoreView;
        public View totalView;

        /**
         * Package fields set by getView on each bind and read in onClick.
         */
        int position;
        Listener listener;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            sectionView = (TextView)itemView.findViewById(R.id.privilege_member_section);
            deleteView = (ImageView)itemView.findViewById(R.id.privilege_member_delete);
            nameView = (TextView)itemView.findViewById(R.id.persion_name);
            rangeView = (TextView)itemView.findViewById(R.id.persion_range);
            rangeMoreView = (TextView)itemView.findViewById(R.id.persion_range_more);
            totalView = itemView.findViewById(R.id.total_view);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // A tap on the whole row opens that row's chooser, and the delete icon removes the
            // row. Both do nothing when no listener is set.
            if (id == R.id.total_view) {
                if (listener != null) {
                    listener.onClickItem(position);
                }
            } else if (id == R.id.privilege_member_delete) {
                if (listener != null) {
                    listener.onDeleteItem(position);
                }
            }
        }
    }
}
