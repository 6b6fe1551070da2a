package com.garsadex.pocket.login.data;

/** Text shared between screens by static reference (written and read by parcelable entities). */
public final class LoginData {

    public static String sharedText;

    private LoginData() {
    }
}
