/*
 * Maps a list position to the picture for that row, so image loading can index the same list the
 * rows use. A null list, an out-of-range position, or an item that is neither Contact nor Group
 * gives null.
 */
package com.garsadex.pocket.roster.activity.chooser.adapters;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.List;

/**
 * 按列表位置给出头像：联系人用联系人小头像，部门用部门小图标。
 */
public class ContactSelectionAdapter extends ImageWorker.PictureProvider {
    /**
     * Held by reference, so later changes to the caller's list show up by position.
     */
    private final List<?> items;

    public ContactSelectionAdapter(List<?> items) {
        this.items = items;
    }

    @Override
    public PictureInfo getPictureInfo(int pos) {
        if (items == null || pos < 0 || pos >= items.size()) {
            return null;
        }
        Object o = items.get(pos);
        if (o instanceof Contact) {
            return PictureInfo.newContactSmall(((Contact) o).thumbLabel);
        }
        if (o instanceof Group) {
            return PictureInfo.newGroupSmall(((Group) o).thumbLabel);
        }
        return null;
    }
}
