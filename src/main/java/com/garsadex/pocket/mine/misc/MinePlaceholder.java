/*
 * Empty class with no fields or methods.
 */
package com.garsadex.pocket.mine.misc;

public class MinePlaceholder {
}
