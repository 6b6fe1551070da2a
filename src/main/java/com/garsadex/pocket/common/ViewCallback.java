/*
 * Callbacks that let a view refresh and show error or other messages.
 */
package com.garsadex.pocket.common;

public interface ViewCallback {

    public void onRefresh();

    public void showError(String message);

    public void showMessage(String message);
}
