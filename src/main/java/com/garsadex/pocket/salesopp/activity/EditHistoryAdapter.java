/*
 * Renders each edit-history entry as a list row: the record time, one text row per recorded
 * change, an optional highlighted reason row, and the operator's name and avatar. getView first
 * copies alternate fields of the HistoryItemVo into the ones it displays, then rebuilds the row's
 * change container from scratch. Change rows whose text maps to a location string in the item's
 * searchMap are made clickable through bindAddress, as is the last change row when a delete reason
 * exists. On click, bindAddress opens a map screen for the encoded position.
 */
package com.garsadex.pocket.salesopp.activity;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.salesopp.vo.HistoryItemVo;
import com.garsadex.procuratorate.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑历史记录适配器
 */
public class EditHistoryAdapter extends BaseListAdapter<HistoryItemVo> {
    /**
     * Loader for operator avatars, supplied through setImageLoader. getView calls it for every row
     * that ContactViewUtils.applyDeletedState does not handle, so it must be set before such rows
     * render.
     */
    private ImageWorker avatarLoader;

    /**
     * Kept as an Activity so the click handlers can start the person-detail and map screens from
     * it.
     */
    private Activity activity;


    public EditHistoryAdapter(Activity context, List<HistoryItemVo> datas) {
        super(context, datas);
        activity = context;
    }

    @Override
    public void setImageLoader(ImageWorker imageLoader) {
        this.avatarLoader = imageLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse the holder stored in the view tag, so the four findViewById lookups
        // run only when a row is first inflated.
        HistoryViewHolder holder = null;
        if (convertView == null) {
            holder = new HistoryViewHolder();
            convertView = inflater.inflate(R.layout.item_cus_edit_history, parent, false);
            holder.recordTime = (TextView) convertView.findViewById(R.id.text_record_time);
            holder.userName = (TextView) convertView.findViewById(R.id.text_usr_name);
            holder.avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            holder.recordContainer = (LinearLayout) convertView.findViewById(R.id.record_container);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }

        // The fallbacks below write into the item itself, so their results persist across later
        // binds of the same item. A non-null contents always replaces changes.
        final HistoryItemVo item = items2.get(position);
        if (item.contents != null) {
            item.changes = item.contents;
        }
        if (item.contact == null) {
            item.contact = item.operatorContact;
        }
        if (item.deleteReason == null) {
            item.deleteReason = item.reason;
        }


        holder.recordTime.setText(item.time);

        // A recycled row still holds the previous item's change rows, so the container is emptied
        // before new ones are appended.
        holder.recordContainer.removeAllViews();
        String text = null;
        // item.changes is read without a null check, so each item needs changes or contents set.
        for (int j = 0; j < item.changes.size(); j++) {
            text = item.changes.get(j);
            View contentItem = inflater.inflate(R.layout.view_form_text, holder.recordContainer, false);
            TextView textContentView = (TextView) contentItem.findViewById(R.id.text_form_content);
            // Clears the compound drawable from the layout; bindAddress adds a right arrow back
            // only for rows with a non-empty address.
            textContentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textContentView.setText(text);
            // searchMap is keyed by the change text itself; a hit yields the location string that
            // bindAddress parses on click.
            if (item.searchMap.get(text) != null) {
                bindAddress(textContentView, item.searchMap.get(text));
            }
            holder.recordContainer.addView(contentItem);

            // Only the last change row is special. With no delete reason its divider img_line is
            // hidden. With one, the reason's location is bound to this row, and if that location
            // is non-empty its listener replaces any set from searchMap, since a view holds a
            // single click listener.
            if (j == item.changes.size() - 1) {
                if (item.deleteReason == null) {
                    contentItem.findViewById(R.id.img_line).setVisibility(View.GONE);
                } else {
                    bindAddress(textContentView, item.deleteReason.location);
                }

            }
        }

        // The delete reason gets an extra row after all changes, drawn at 14dip in orange so it
        // stands apart from the change rows.
        if (item.deleteReason != null) {
            View contentItem = inflater.inflate(R.layout.view_form_text, holder.recordContainer, false);
            TextView textContentView = (TextView) contentItem.findViewById(R.id.text_form_content);
            textContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textContentView.setTextColor(Color.parseColor("#ff6000"));
            textContentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textContentView.setText(item.deleteReason.reason);
            holder.recordContainer.addView(contentItem);
        }

        // When applyDeletedState returns false, the row shows the contact's name and small avatar,
        // and both become links to the person detail screen.
        if (!ContactViewUtils.applyDeletedState(holder.avatar, holder.userName, avatarLoader, item.contact, item.operatorId)) {
            holder.userName.setText(item.contact.name);
            PictureInfo picinfo = PictureInfo.newContactSmall(item.contact.thumbLabel);
            avatarLoader.displayImage(picinfo, item.contact.name, holder.avatar);

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Contact passed on carries only the displayed name, with operatorId as
                    // its server id.
                    Contact c = new Contact();
                    c.setName(item.contact.name);
                    c.setServerId(item.operatorId);
                    AppRouter.PersonDetailIntents.startPersonDetail(activity, c, true);
                }
            });
            holder.userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Contact c = new Contact();
                    c.setName(item.contact.name);
                    c.setServerId(item.operatorId);
                    AppRouter.PersonDetailIntents.startPersonDetail(activity, c, true);
                }
            });
        }

        return convertView;
    }

    /**
     * Does nothing for a null or empty string, so such rows get no arrow and no click handler.
     */
    public void bindAddress(TextView tv, final String addr) {
        if (!TextUtils.isEmpty(addr)) {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.contents_arrow, 0);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // addr here is still the captured parameter; the local declared just below
                        // shadows it only from that point on.
                        JSONObject obj = new JSONObject(addr);
                        String lon = "";
                        String lat = "";
                        String addr = "";
                        if (obj.has("addr")) {
                            addr = obj.getString("addr");
                        }
                        if (obj.has("lon")) {
                            lon = obj.getString("lon");
                        }
                        if (obj.has("lat")) {
                            lat = obj.getString("lat");
                        }
                        // Missing keys stay empty, e.g. {"lon":"113.9","lat":"22.5"} yields
                        // "113.9,22.5," as the location string.
                        String name = lon + "," + lat + "," + addr;
                        AppRouter.LocationIntents.startMapShareLocation(activity, "", name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }


    /**
     * Caches the row's child views in the view tag so recycled rows skip the lookups.
     */
    private class HistoryViewHolder {
        TextView recordTime;
        TextView userName;
        ImageView avatar;
        LinearLayout recordContainer;
    }
}
