/*
 * Callback the sign-in fragment fires when a later location fix matches its first.
 */
package com.garsadex.pocket.legwork.activity;

public interface LocateListener {

    void onLocationStable();

}
