/*
 * Empty marker interface with no members.
 */
package com.garsadex.pocket.bitmapfun;

public interface ImageTag {
}
