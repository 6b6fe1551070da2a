/*
 * Declares a marker annotation type that has no elements.
 */
package com.garsadex.pocket.common.shadow.componet;

public @interface ShadowDirection {
}
