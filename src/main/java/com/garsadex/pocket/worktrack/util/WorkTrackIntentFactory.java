/*
 * Builds the Intent that opens the shared contact chooser for work-track settings. The three
 * public entry points all end in build, which fills a ChooserParamHolder with fixed multi-choice
 * person options. They differ in how preselected contacts are treated: TYPE_NONE or TYPE_DISABLE.
 * The target activity is never started directly; it is named in the holder by class name and this
 * app's package.
 */
package com.garsadex.pocket.worktrack.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.List;

/**
 * 轨迹设置中打开选人界面的 Intent：选完后选人界面以 has_choose_type 打开目标页面，
 * 额外参数放在 request_bundle 中。
 */
public class WorkTrackIntentFactory {

    /**
     * Only static methods; never instantiated.
     */
    private WorkTrackIntentFactory() {
    }

    /**
     * 选人后进入 target；contacts 为预先选中的人，可再取消
     */
    public static Intent createIntent(Activity activity, Class<? extends Activity> target, String title,
            List<Contact> contacts, List<Group> groups, Bundle args, boolean canSelectGroup) {
        return build(activity, target, title, contacts, groups, args, canSelectGroup, ContactCheckState.TYPE_NONE);
    }

    /**
     * 只有标题的选人
     */
    public static Intent createSimpleIntent(Activity activity, Class<? extends Activity> target, String title) {
        // Without contacts, groups or args, no selection state, cached groups or request bundle is
        // set.
        return createIntent(activity, target, title, null, null, null, false);
    }

    /**
     * 给定位时间添加人员：contacts 为已在列表中的人，不能再选
     */
    public static Intent createTimeSelectIntent(Activity activity, Class<? extends Activity> target, String title,
            List<Contact> contacts, List<Group> groups, Bundle args, boolean canSelectGroup) {
        // Same as createIntent except for the check state, which marks the given contacts as
        // disabled.
        return build(activity, target, title, contacts, groups, args, canSelectGroup, ContactCheckState.TYPE_DISABLE);
    }

    private static Intent build(Activity activity, Class<? extends Activity> target, String title,
            List<Contact> contacts, List<Group> groups, Bundle args, boolean canSelectGroup,
            ContactCheckState checkState) {
        ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
        // The fixed options are: person chooser, multiple choice, current user shown, and groups
        // shown only when canSelectGroup is true.
        builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL).setFromType(0)
                .setShowGroups(canSelectGroup).setSingleChoice(false).setShowSelf(true)
                .setActivityClassAndPackage(target.getName(), activity.getPackageName())
                .setTitle(title);
        // The check state is applied only with a non-null contacts list. For a null list,
        // TYPE_NONE and TYPE_DISABLE build the same intent.
        if (contacts != null) {
            builder.setSelectionType(checkState).setSelectedContacts(contacts);
        }
        if (groups != null) {
            builder.setCachedGroups(groups);
        }
        ChooserParamHolder holder = builder.build();
        if (args != null) {
            // extras may be null after build, so it is created here and the bundle is still
            // stored.
            if (holder.extras == null) {
                holder.extras = new Bundle();
            }
            holder.extras.putBundle("request_bundle", args);
        }
        Intent intent = new Intent(activity, CommonChooseActivity.class);
        intent.putExtra("choose_param", holder);
        intent.putExtra("animType", true);
        // args travel twice under the same key: inside the holder's extras and directly on the
        // chooser intent.
        if (args != null) {
            intent.putExtra("request_bundle", args);
        }
        return intent;
    }
}
