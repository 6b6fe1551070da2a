/*
 * Long-press menu whose first item toggles earpiece playback and whose second starts multi-select.
 * The first label is chosen from the stored setting_earpiece_model preference when the menu is
 * built. The toggle reads the preference again, so it always flips the currently stored value.
 * forwardMessage is overridden to call TransformMessageHelper.loadVoiceBytes on the message before
 * forwarding it.
 */
package com.garsadex.pocket.IM.activity.menu;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.refact.AbsChatActivity;
import com.garsadex.pocket.IM.activity.transform.TransformMessageHelper;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * 听筒模式菜单
 */
public class EarpieceMenu extends ChatMenuBase {

    private boolean earpieceMode = false;

    public EarpieceMenu(AbsChatActivity activity) {
        super(activity);
    }

    @Override
    protected void buildItems() {
        earpieceMode = new PreferenceStore(activity).getBoolean("setting_earpiece_model");
        // The label names the action a tap will take: not_ear_model when the preference is on,
        // ear_model when it is off.
        items = new String[]{activity.getResources().getString(earpieceMode ? R.string.not_ear_model : R.string.ear_model),
                activity.getResources().getString(R.string.more_longclick)};
    }

    @Override
    protected void onMenuSelected(int itemIndex, int position) {
        switch (itemIndex) {
            case 0:
                toggleEarpiece();
                break;
            case 1:
                startEdit(position);
                break;
            default:
                break;
        }
    }

    public void toggleEarpiece() {
        // The stored mode is read again at click time rather than using the field; the opposite
        // value is passed to setEarpieceMode.
        earpieceMode = new PreferenceStore(activity).getBoolean("setting_earpiece_model");
        activity.setEarpieceMode(!earpieceMode);
    }

    @Override
    protected void forwardMessage(int position) {
        // Unlike the base version, contents are not checked for emptiness and the extension and
        // mention data are left as they are. A null item just returns.
        IMBaseChatMessage oldMessage = (IMBaseChatMessage) activity.getAdapter().getItem(position);
        if (oldMessage == null) {
            return;
        }
        TransformMessageHelper.loadVoiceBytes(oldMessage);
        ArrayList<IMBaseChatMessage> list = new ArrayList<IMBaseChatMessage>();
        list.add(oldMessage);
        AppRouter.ChatIntents.startTransformChat(activity, list);
    }

}
