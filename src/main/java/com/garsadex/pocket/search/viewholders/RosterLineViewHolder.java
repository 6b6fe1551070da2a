/*
 * Shows a search row for a roster contact, adding contact-specific click handling on top of
 * ContactSearchViewHolder.
 */
package com.garsadex.pocket.search.viewholders;

import android.view.View;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.service.ContactAvatarService;
import com.garsadex.pocket.search.vo.SearchRosterLineVo;
import com.garsadex.procuratorate.R;

public class RosterLineViewHolder extends ContactSearchViewHolder {
    public RosterLineViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onItemClick(SearchRosterLineVo vo, String strHighlight) {
        super.onItemClick(vo, strHighlight);
        // After the base click handling, a restricted contact only gets a toast. An allowed
        // contact opens the person detail by serverId. A null contact is only logged, together
        // with the keyword.
        if (vo.contact != null) {
            if (ContactAvatarService.isRestricted(vo.contact)) {
                showToast(R.string.domain_limit_see_number_item_contatct_tip);
                return;
            }
            RosterNavigator.openPersonDetail(this.itemView.getContext(), vo.contact.serverId);
        } else {
            AppLogger.info("BaseSearchViewHolder", "searchRoster contact is null:" + vo + " keyWord:" + strHighlight);
        }

    }

    @Override
    public boolean shouldShowNoPermit() {
        return true;
    }
}
