package com.garsadex.pocket.login.activity;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;

/** Fetches the logged-in person from the server; null when the request fails. */
final class RemoteContactLoader {

    private RemoteContactLoader() {
    }

    static Contact load(long serverId) {
        if (serverId <= 0) {
            return null;
        }
        return ContactService.fetchContact(serverId);
    }
}
