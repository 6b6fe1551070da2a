/*
 * Decides which hint screen to show through a chain of two loaders. startLoading runs the
 * permission loader. If it reports true, the hint page opens with the plain message and no link.
 * If it reports false, the contact loader runs and the page opens with a suggestion whose
 * contact-name part is a link that opens a chat. Each loader is destroyed once its result arrives,
 * and the resources from setResources are read only then, so they must be set before startLoading.
 */
package com.garsadex.pocket.uin.common;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.procuratorate.R;

/**
 * 该类用于启动一个智能提示提醒用户购买对应产品
 */
public class HintNotBuy implements LoaderManager.LoaderCallbacks {
    //是否有对应产品权限
    private boolean hasPermission;
    private int titleRes;
    private int messageRes;
    private int contactMessageRes;
    /**
     * Final with constant initializers, which makes them usable as switch case labels in
     * onLoadFinished.
     */
    final int permissionLoaderId = 1;
    final int contactLoaderId = 2;
    private BaseFragmentActivity activity;

    public HintNotBuy(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    public void setResources(int titleRes, int messageRes, int contactMessageRes) {
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.contactMessageRes = contactMessageRes;
    }

    public void startLoading() {
        activity.getSupportLoaderManager().initLoader(permissionLoaderId, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Both ids get a ContactDataLoader that is told its id; any other id gets no loader.
        if (id == permissionLoaderId || id == contactLoaderId) {
            return new ContactDataLoader(activity, null, id, this);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // A null result is logged and dropped, so no hint page opens.
        if (data == null) {
            AppLogger.error("error", " data is null, loader.id = " + loader.getId());
            return;
        }
        switch (loader.getId()) {
            case permissionLoaderId:
                if (activity == null) {
                    AppLogger.error("error", " FragmentActivity is null");
                    return;
                }
                // Destroying the loader stops it from delivering this result again later.
                activity.getSupportLoaderManager().destroyLoader(permissionLoaderId);
                // The cast expects a Boolean from the permission loader; the contact step checks
                // hasPermission again.
                hasPermission = (Boolean) data;
                if (this.hasPermission) {
                    //有权限，显示说明，不需要显示提示词
                    IntentManager.MiscIntents.startHint(activity, activity.getString(titleRes),
                            activity.getString(messageRes),
                            activity.getString(R.string.mass_texting_buy_suggestion_with_permission),
                            -1, 0, null, null);
                } else {
                    activity.getSupportLoaderManager().initLoader(contactLoaderId, null, this);
                }
                break;
            case contactLoaderId:
                if (activity == null) {
                    AppLogger.error("error", " FragmentActivity is null");
                    return;
                }
                activity.getSupportLoaderManager().destroyLoader(contactLoaderId);
                if (!(data instanceof Contact)) {
                    break;
                }
                Contact contact = (Contact) data;
                if (!hasPermission) {
                    // The link is the name plus suggestion 2, starting right after suggestion 1
                    // and its added space: if suggestion 1 with the space is 6 characters and the
                    // name plus suggestion 2 is 9, characters 6 to 14 become the link.
                    String suggest1 = activity.getString(R.string.mass_texting_buy_suggestion_1) + " ";
                    String name = contact.name;
                    String suggest2 = activity.getString(R.string.mass_texting_buy_suggestion_2);
                    String suggest3 = activity.getString(R.string.mass_texting_buy_suggestion_3);
                    String link = name + suggest2;
                    String suggest = suggest1 + link + suggest3;
                    IntentManager.MiscIntents.startHint(activity, activity.getString(titleRes),
                            activity.getString(contactMessageRes),
                            suggest,
                            suggest1.length(),
                            link.length(), new OpenChatOnClick(), contact);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * 点击提示打开对应聊天窗口
     */
    public static class OpenChatOnClick implements HintActivity.LinkClickListener {
        @Override
        public void onLinkClick(HintActivity activity, Object contact) {
            new ChatNavigator().openContactChat(activity, (Contact) contact, new int[]{67108864});
        }
    }
}
