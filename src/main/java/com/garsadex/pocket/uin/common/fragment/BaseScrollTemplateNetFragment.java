/*
 * Abstract generic subclass of BaseScrollFragment that adds no members of its own.
 */
package com.garsadex.pocket.uin.common.fragment;

public abstract class BaseScrollTemplateNetFragment<T> extends BaseScrollFragment {
}
