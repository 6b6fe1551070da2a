/*
 * Called with the new current contact; it clears the stored authorisation only when a different
 * owner was recorded, then records this contact.
 */
package com.garsadex.pocket.share;

import com.garsadex.pocket.roster.pojo.Contact;

/**
 * 当前用户变化时更新分享数据：保存的微博授权只属于原来的用户，换了用户就清空。
 */
public final class ShareServiceImpl {

    private ShareServiceImpl() {
    }

    public static void update(Contact contact) {
        if (contact == null) {
            return;
        }
        ShareCache cache = new ShareCache();
        long owner = cache.getOwner();
        if (owner != 0 && owner != contact.serverId) {
            cache.flush();
        }
        cache.setOwner(contact.serverId);
    }
}
