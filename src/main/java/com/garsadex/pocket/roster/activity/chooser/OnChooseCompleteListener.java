/*
 * Both callbacks work on the shared selection kept in MoaApplication. Contacts are dropped through
 * its roster chooser, and groups through its pending-groups list plus the holder's selected
 * groups. Confirming delegates all result handling to ChooserFragmentFactory.finishChoose.
 */
package com.garsadex.pocket.roster.activity.chooser;

import android.app.Activity;
import android.view.View;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.roster.activity.chooser.fragments.ChooserFragmentFactory;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

/**
 * 已选栏的确定按钮与移除项：确定时结束选择并返回结果；从已选栏移除时同步取消该选择。
 */
public class OnChooseCompleteListener implements View.OnClickListener, SelectedContactsBar.OnItemRemovedListener {
    private final Activity activity;
    private final ChooserParamHolder holder;
    private final SelectedContactsBar bar;
    private final boolean animated;

    public OnChooseCompleteListener(Activity activity, ChooserParamHolder holder, SelectedContactsBar bar,
            boolean animated) {
        this.activity = activity;
        this.holder = holder;
        this.bar = bar;
        this.animated = animated;
    }

    @Override
    public void onClick(View v) {
        // Confirm does nothing while the bar is empty, unless the holder allows an empty result or
        // all members are chosen. A null holder or null bar skips this check and always finishes.
        if (holder != null && !holder.allowEmpty && bar != null && bar.getItems().isEmpty()
                && !ChooserFragmentFactory.isAllMembersChosen()) {
            return;
        }
        ChooserFragmentFactory.finishChoose(activity, true, holder);
        // The transition follows finishChoose, which finishes an Activity context, so the fade
        // replaces that closing animation.
        if (animated && activity != null) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onItemRemoved(Object obj) {
        if (obj instanceof Contact) {
            MoaApplication.getInstance2().getRosterChooser().remove((Contact) obj);
        } else if (obj instanceof Group) {
            // Groups live in two lists, the pending list and the holder's selection, so both are
            // updated. Contacts have a single store.
            MoaApplication.getInstance2().getPendingGroups().remove(obj);
            if (holder != null) {
                holder.getSelectedGroups().remove(obj);
            }
        }
    }
}
