/*
 * Binds a row that shows a service item's members and opens a contact chooser when tapped. The
 * title becomes an all-members label or a headcount, and stays blank when members is not a List.
 * The chooser gets the same list, an all-members flag and the select mode given at construction.
 */
package com.garsadex.pocket.store.activity.controller.productused.subcontroller;

import android.view.View;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.store.activity.BaseStoreDetailActivity;
import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.procuratorate.R;

import java.util.List;

public class MemberListController extends BaseItemController {
    /**
     * Only passed on to the contact chooser; nothing else in this class reads it.
     */
    private int selectMode;

    public MemberListController(ProductInUseListActivity activity, int selectMode) {
        super(activity);
        this.selectMode = selectMode;
    }

    public void bind(ProductInUseListActivity.ViewHolder holder, final ServerItemInfo info) {
        holder.setTitle(R.string.expenses_export_staff);
        // The empty string replaces the resource title set just above, so the title stays blank
        // unless members is a List.
        holder.setTitle("");
        holder.setFirstClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (info.members != null && info.members instanceof List) {
                    List<Contact> list = (List<Contact>) info.members;
                    // a single contact with server id 1 stands for all members
                    boolean selectAll = list.size() == 1 && list.get(0).serverId == 1;
                    BaseStoreDetailActivity.startContactChooser(activity,
                            activity.getString(R.string.expenses_export_staff_select),
                            selectAll, list, selectMode);
                }
            }
        });

        if (info.members != null && info.members instanceof List) {
            List<Contact> list = (List<Contact>) info.members;
            // After the instanceof check the list cannot be null, so size is simply the list
            // length.
            int size = list == null ? 0 : list.size();
            if (size == 1 && list.get(0).serverId == 1) {
                holder.setTitle(activity.getString(R.string.all_member));
            } else {
                // For example, three contacts give 3 followed by the person unit string.
                holder.setTitle(size + activity.getString(R.string.person_title));
            }
        }
    }
}
