package com.garsadex.pocket;

import com.garsadex.pocket.roster.pojo.Contact;

/**
 * 当前会话。
 */
public class Session {

    public static Contact getCurrentContact() {
        return ApplicationUtils.getCurrentContact();
    }
}
