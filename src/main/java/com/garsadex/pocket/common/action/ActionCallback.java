package com.garsadex.pocket.common.action;

/**
 * The action outcome callback, under the package the chooser screens import it from.
 */
public interface ActionCallback<T> extends com.garsadex.pocket.common.callback.ActionCallback<T> {
}
