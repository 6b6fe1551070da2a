/*
 * Binds a roster search row through the parent class, then replaces its tap handling when the row
 * carries a contact and the view's context is an Activity. A tap puts that contact into an Intent,
 * sets it as the activity's result and finishes the activity. ViewHolderCreator builds this holder
 * for view type 19.
 */
package com.garsadex.pocket.search.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.search.vo.SearchRosterLineVo;

/**
 * Roster-style row that returns its contact to the calling screen when it is tapped.
 */
class ContactPickViewHolder extends ContactSearchViewHolder {
    ContactPickViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindClickListener(SearchRosterLineVo vo, String keywords) {
        // The parent binding runs first so the listener set below overrides any click listener it
        // installed; with no vo, no contact or a non-Activity context, the parent's behaviour
        // stays.
        super.bindClickListener(vo, keywords);

        final Context context = itemView.getContext();
        if (vo != null) {
            final Contact contact = vo.contact;
            if (contact != null && context instanceof Activity) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = (Activity) context;
                        // The contact goes under the key intent_for_result with RESULT_OK, and
                        // finish() hands it back to the screen that started this activity.
                        Intent intent = new Intent();
                        intent.putExtra("intent_for_result", contact);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                });
            }
        }
    }
}
